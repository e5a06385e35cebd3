// Stand-in for the Youme voice SDK: logs each call, keeps it in `calls`, and reports events to the listener.
package com.youme.voiceengine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YouMeVoiceAPI {
    public interface Listener {
        void onEvent(String event, int code);
    }

    // Each call as "name|args", in order, for a test to read.
    public static final List<String> calls = new ArrayList<>();
    private static Listener listener;

    private static void record(String call) {
        Log.d("YouMeVoiceAPI", call);
        calls.add(call);
    }

    public static void init(String appKey, Listener l) {
        record("init|" + appKey);
        listener = l;
    }

    public static void joinRoom(String userId, String roomId) {
        record("joinRoom|" + userId + "," + roomId);
        report("joined", 0);
    }

    public static void leaveRoom() {
        record("leaveRoom|");
        report("left", 0);
    }

    public static void setMicrophoneOpen(boolean open) {
        record("setMicrophoneOpen|" + open);
    }

    public static void setSpeakerOpen(boolean open) {
        record("setSpeakerOpen|" + open);
    }

    // The voice server's answer; a test calls it to play other events such as "failed".
    public static void report(String event, int code) {
        if (listener != null) {
            listener.onEvent(event, code);
        }
    }
}
