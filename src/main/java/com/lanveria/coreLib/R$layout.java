package com.lanveria.coreLib;

/**
 * Integer resource ids for layouts, resolved through Resources.
 */
public final class R$layout {
    public static final int lanveria_toast = 2131427356;
    public static final int progress = 2131427387;
}
