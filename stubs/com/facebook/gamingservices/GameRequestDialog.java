// Stand-in for the Facebook SDK's game request dialog: starts the Facebook app's request activity
// for a result; the result's "to" extra holds the chosen recipients.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookDialog;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog extends FacebookDialog<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xface + 2;

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, ACTION, REQUEST_CODE);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected void putContent(Intent intent, GameRequestContent content) {
        intent.putExtra("message", content.getMessage()).putExtra("data", content.getData());
    }

    @Override
    protected Result parseResult(Intent data) {
        String[] to = data.getStringArrayExtra("to");
        if (to != null) return new Result(Arrays.asList(to));
        ArrayList<String> list = data.getStringArrayListExtra("to");
        return new Result(list != null ? list : new ArrayList<>());
    }
}
