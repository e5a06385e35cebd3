package com.lanveria.admobileLib;

/**
 * Integer resource ids for string resources, resolved through Resources.
 */
public final class R$string {
    public static final int af_key = 2131558427;
    public static final int facebook_app_id = 2131558473;
}
