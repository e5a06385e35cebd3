/*
 * Converts density-independent pixels to screen pixels for the current display.
 */
package com.lanveria.utils;

import com.lanveria.context.ContextManager;

public class ConfigUtil {

    /**
     * dp to pixels by the display's density.
     */
    public static int getX(int dp) {
        float density = ContextManager.getInstance().getApplicationContext()
                .getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values, so 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }
}
