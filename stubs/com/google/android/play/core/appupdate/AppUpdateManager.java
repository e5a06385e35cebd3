// Stand-in for Play Core's AppUpdateManager: no update (UPDATE_NOT_AVAILABLE) until a test sets
// another availability.
package com.google.android.play.core.appupdate;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    private static volatile int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    public static void setUpdateAvailability(int updateAvailability) {
        availability = updateAvailability;
    }

    AppUpdateManager() {
    }

    /**
     * Answers at once from the static value; the real manager asks Google Play.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        Log.i("AppUpdateManager", "getAppUpdateInfo -> " + availability);
        return Task.forResult(new AppUpdateInfo(availability));
    }
}
