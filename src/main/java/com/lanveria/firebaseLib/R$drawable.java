package com.lanveria.firebaseLib;

/**
 * Drawable ids used for the notification icons in LanveriaFCMService.
 */
public final class R$drawable {
    public static final int push = 2131165339; // 0x7f07009b
    public static final int whirte_icon = 2131165344; // 0x7f0700a0
}
