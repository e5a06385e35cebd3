// Stand-in for Google Sign-In's client: signOut is logged and counted for a test to read.
package com.google.android.gms.auth.api.signin;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static volatile int signOutCount;

    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        Log.i("GoogleSignInClient", "signOut");
        signOutCount++;
        return Task.forResult(null);
    }
}
