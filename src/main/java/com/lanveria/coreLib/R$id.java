package com.lanveria.coreLib;

/**
 * Integer resource ids for view ids, resolved through Resources.
 */
public final class R$id {
    public static final int container = 2131230821;
    public static final int imgAnim = 2131230850;
    public static final int text = 2131230932;
}
