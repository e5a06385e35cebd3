package com.lanveria.coreLib;

/**
 * Integer resource id for a style, resolved through Resources.
 */
public final class R$style {
    public static final int DialogTheme = 2131624102;
}
