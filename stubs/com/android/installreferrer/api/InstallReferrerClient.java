// Stand-in for Play Install Referrer's client: SERVICE_UNAVAILABLE until a test sets the store's
// referrer details, then OK with those details.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class InstallReferrerClient {
    private static volatile ReferrerDetails details;

    public interface InstallReferrerResponse {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
    }

    // A null url clears the details (service unavailable again).
    public static void setReferrerDetails(String url, long clickSeconds, long beginSeconds) {
        details = url == null ? null : new ReferrerDetails(url, clickSeconds, beginSeconds);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        int code = details == null ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK;
        Log.i("InstallReferrerClient", "startConnection -> " + code);
        listener.onInstallReferrerSetupFinished(code);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return details;
    }

    public void endConnection() {
        Log.i("InstallReferrerClient", "endConnection");
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
