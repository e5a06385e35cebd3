package com.lanveria.googleLoginLib;

/**
 * Holds the integer resource id of the OAuth client id string, not the string itself.
 */
public final class R$string {

    public static final int google_oauth_client_id = 2131558482;
}
