// Stand-in for Play Install Referrer's ReferrerDetails.
package com.android.installreferrer.api;

/**
 * Lacks the library's instant-app flag, install version and server-side timestamps.
 */
public class ReferrerDetails {
    private final String installReferrer;
    private final long clickSeconds;
    private final long beginSeconds;

    ReferrerDetails(String installReferrer, long clickSeconds, long beginSeconds) {
        this.installReferrer = installReferrer;
        this.clickSeconds = clickSeconds;
        this.beginSeconds = beginSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return beginSeconds;
    }
}
