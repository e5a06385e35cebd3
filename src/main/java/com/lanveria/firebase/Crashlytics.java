/*
 * Sends user ids, version keys, log lines and exceptions to Firebase Crashlytics. reportLuaCrash
 * reads a JSON error report from the Lua side and sets the user and shown-version keys. It then
 * records a Throwable whose message is the Lua error text. When that text holds a bracketed
 * "file":line location, the Throwable gets a single stack frame naming that file, line and
 * function. Parse failures in initCustomKey are only printed.
 */
package com.lanveria.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Crashlytics {

    public static void setUserId(String uid)
    {
        FirebaseCrashlytics.getInstance().setUserId(uid);
        // The id is set both as the Crashlytics user and as a "user_id" custom key.
        FirebaseCrashlytics.getInstance().setCustomKey("user_id",uid);
    }

    public static void initCustomKey(String param){
        try {
            JSONObject jsonObject = new JSONObject(param);
            // optString yields "" for a missing member, so absent fields set their keys to empty
            // text.
            String userId = jsonObject.optString("userId");
            String showVersionName = jsonObject.optString("showVersionName");
            String versionName = jsonObject.optString("versionName");

            FirebaseCrashlytics.getInstance().setCustomKey("version_name",versionName);
            FirebaseCrashlytics.getInstance().setCustomKey("user_id",userId);
            FirebaseCrashlytics.getInstance().setCustomKey("show_version_name",showVersionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void recordLog(String log){
        FirebaseCrashlytics.getInstance().log(log);
    }

    public static void reportCrash(String param){
        // Text of zero or one character is not reported.
        if(param.length() > 1){
            Throwable throwable = new Throwable(param);
            reportCrash(throwable);
        }
    }

    public static void reportCrash(Throwable throwable){
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    //{"type":"host| kuafu","addVersionName":"1","showVersionName":"3.1.0","versionName":"3.1.0","engineVersion":"v3.17.2-cxlua2.0.83","dataVersion":"2","userId":"0","errMsg":"output:\n[string \"src/com/edo/MainScene.lua\"]:2956: attempt to index global '_targetCard' (a nil value)\nstack traceback:\n[string \"src/com/edo/MainScene.lua\"]:2956: in function '_G.MainScene:ctor'\nsrc/components.lua:196: in function <src/components.lua:170>\n(...tail calls...)\nxlua/tolua.lua:166: in function <...x/tolua.lua:158>\n[string \"xlua/tolua.lua\"]:32: in function '_G.display.newScene'\nsrc/EntrySceneManager.lua:196: in function <src/EntrySceneManager.lua:184>\n\n'display.newScene()' call failed.","extendData":""}
    public static void reportLuaCrash(String param){
        try{
            JSONObject jsonParam = new JSONObject(param);
            // optInt gives 0 when userId is missing or not a number, and here the key is stored as
            // an int.
            int userId = jsonParam.optInt("userId");
            FirebaseCrashlytics.getInstance().setCustomKey("user_id",userId);
            String showVersion = jsonParam.optString("showVersionName");
            FirebaseCrashlytics.getInstance().setCustomKey("show_version_name",showVersion);
            String errMsg = jsonParam.optString("errMsg");
            // The location is the first line that matches, so an "output:" header line is passed
            // over. The whole message stays as the exception text.
            String[] errorStrings = errMsg.split("\\n");
            Throwable throwable = new Throwable(errMsg);

            if(errorStrings.length >= 1){
                String errFile, errLine, errDesc;
                // The groups are the quoted path, the line digits and the rest of that line.
                // Because "." stops at line breaks, the sample above yields
                // "src/com/edo/MainScene.lua", "2956" and ": attempt to index global ..." from the
                // first error line.
                String pattern = "\\[.+\"(.+)\"]:(\\d+)(.+)";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(errMsg);

                if(m.find()){
                    errFile = m.group(1);
                    errLine = m.group(2);
                    errDesc = m.group(3); //描述

                    String simpleFile = "";
                    int idx = errFile.lastIndexOf("/");
                    if(idx != -1){
                        // The name starts after the slash, so "src/a/B.lua" gives "B.lua". A
                        // path without "/" leaves it empty.
                        simpleFile = errFile.substring(idx + 1);
                    }
                    // Looks up the traceback entry for the same line number, so "2956: in function
                    // '_G.MainScene:ctor'" gives errFunc "_G.MainScene:ctor". Without such an
                    // entry, errFunc stays empty.
                    String pattern2 = errLine + ": in function '(.+)'";
                    Pattern r2 = Pattern.compile(pattern2);
                    Matcher m2 = r2.matcher(errMsg);
                    String   errFunc = "";
                    if(m2.find())
                        errFunc = m2.group(1);
                    // The frame uses the full path as class, the function as method and the short
                    // name as file. A line number too large for int throws here, and the catch
                    // below records that exception instead.
                    StackTraceElement stackTraceElement = new StackTraceElement(errFile, errFunc, simpleFile, Integer.parseInt(errLine));
                    StackTraceElement[] stackTraceElements = {stackTraceElement};
                    throwable.setStackTrace(stackTraceElements);

                }
            }
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
