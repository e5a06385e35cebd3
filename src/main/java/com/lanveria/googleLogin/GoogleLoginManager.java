/*
 * Signs the user in with Google and reports the outcome to Lua through LuaCallManager. getInstance
 * builds the singleton on first use, which needs ContextManager's activity and registers an
 * activity-result listener. login starts the Identity sign-in intent, and its result comes back
 * through that listener to handleSignInResult or onCancel. Lua receives {"result":1} with token
 * and uid on success, 0 on failure and -1 on cancel. Each reply goes to the callback id stored by
 * the latest login call.
 */
package com.lanveria.googleLogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.googleLoginLib.R;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginManager {
    /**
     * volatile ensures the object is fully built before other threads can see it through the
     * unlocked first check.
     */
    private static volatile GoogleLoginManager INSTANCE;
    /**
     * This field is static and each login overwrites it. If a second login starts before the first
     * result arrives, both results go to the second key.
     */
    private static int callbackId;
    /**
     * Fixed when the class loads; onActivityResult ignores results that carry any other code.
     */
    private static final int RC_SIGN_IN = Constants.getRequestCode();
    private GoogleSignInClient mGoogleSignInClient;

    public static GoogleLoginManager getInstance(){
        if(INSTANCE == null){
            synchronized (GoogleLoginManager.class){
                // The second check under the lock stops two threads that both passed the first
                // check from each building an instance.
                if(INSTANCE == null){
                    INSTANCE = new GoogleLoginManager();
                }
            }
        }
        return INSTANCE;
    }

    private GoogleLoginManager(){
        initialize();
    }

    private void initialize(){
        String clientId = ContextManager.getInstance().getActivity().getString(R.string.google_oauth_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(ContextManager.getInstance().getActivity(), gso);

        // The constructor runs once, so only one listener is added for the singleton.
        Cocos2dxHelper.addOnActivityResultListener((requestCode, resultCode, data) -> onActivityResult(requestCode, resultCode, data));
    }

    private boolean onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == RC_SIGN_IN) {
            // Result codes other than canceled and OK send nothing to Lua.
            if(resultCode == Activity.RESULT_CANCELED){
                onCancel();
            }else if(resultCode == Activity.RESULT_OK){
                handleSignInResult(data);
            }
        }
        return false;
    }

    /**
     * If the sign-in intent cannot be obtained or started, the error is logged and Lua gets
     * result 0.
     */
    public void login(int callbackKey){
        callbackId = callbackKey;
        Activity activity = ContextManager.getInstance().getActivity();
        GetSignInIntentRequest request = GetSignInIntentRequest.builder()
                .setServerClientId(activity.getString(R.string.google_oauth_client_id))
                .build();

        Identity.getSignInClient(activity)
                .getSignInIntent(request)
                .addOnSuccessListener((PendingIntent result) -> {
                    try {
                        // The picker's outcome arrives through the activity's result handling,
                        // which reaches onActivityResult above with RC_SIGN_IN.
                        activity.startIntentSenderForResult(result.getIntentSender(), RC_SIGN_IN,
                                null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("GoogleLoginManager", "Google Sign-in failed");
                        onFailed(e);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("GoogleLoginManager", "Google Sign-in failed", e);
                    onFailed(e);
                });
    }

    public void logout(){
        // Signs out through the client built in initialize; no result is sent to Lua.
        mGoogleSignInClient.signOut();
    }

    private void handleSignInResult(Intent data) {
        JSONObject resultJson = new JSONObject();
        try {
            // Throws ApiException when the intent carries no usable credential, and that becomes a
            // result-0 reply.
            SignInCredential credential = Identity.getSignInClient(ContextManager.getInstance().getActivity()).getSignInCredentialFromIntent(data);

            resultJson.put("token", credential.getGoogleIdToken());
            resultJson.put("uid", credential.getId());
            resultJson.put("result", 1);

            LuaCallManager.callLua(callbackId, resultJson.toString());
        } catch (ApiException | JSONException e) {
            onFailed(e);
        }
    }

    private static void onFailed(Exception e){
        e.printStackTrace();
        JSONObject resultJson = new JSONObject();
        try{
            resultJson.put("result",0);
        }catch (JSONException e1){
            e1.printStackTrace();
        }
        LuaCallManager.callLua(callbackId, resultJson.toString());
    }

    private static void onCancel(){
        JSONObject resultJson = new JSONObject();

        try {
            resultJson.put("result",-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LuaCallManager.callLua(callbackId, resultJson.toString());
    }
}
