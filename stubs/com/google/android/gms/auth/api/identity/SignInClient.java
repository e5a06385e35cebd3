// Stand-in for Google Identity's SignInClient: the sign-in screen is an Activity started for a
// result; the credential is read from the Intent it returns (extras "id_token" and "id").
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.identity.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_ID = "id";
    /** Set by a test to play Play services refusing the request; null gives the intent. */
    public static Exception signInIntentFailure;
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<PendingIntent> getSignInIntent(GetSignInIntentRequest request) {
        Intent intent = new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, request.serverClientId);
        Log.i("SignInClient", "getSignInIntent " + intent);
        if (signInIntentFailure != null) return Task.forException(signInIntentFailure);
        return Task.forResult(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            throw new ApiException("no sign-in credential in the result");
        }
        return new SignInCredential(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN));
    }
}
