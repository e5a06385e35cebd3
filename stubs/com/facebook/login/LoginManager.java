// Stand-in for the Facebook SDK's LoginManager: login starts the Facebook app's login activity for
// a result; its extras "access_token", "user_id", "expires" (epoch ms) become the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final String ACTION = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) ->
                CallbackManager.deliver(callback, resultCode, data, LoginManager::toResult,
                        FacebookAuthorizationException::new));
    }

    /**
     * Permissions go unchecked here; the Facebook SDK throws FacebookException if any is a publish
     * permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION).setPackage("com.facebook.katana")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the access token is cleared here; the Facebook SDK's logOut also clears the current
     * profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    // Without "access_token" the result holds no token.
    private static LoginResult toResult(Intent data) {
        String token = data.getStringExtra("access_token");
        if (token == null) return new LoginResult(null);
        AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"),
                new Date(data.getLongExtra("expires", 0)));
        AccessToken.setCurrentAccessToken(accessToken);
        return new LoginResult(accessToken);
    }
}
