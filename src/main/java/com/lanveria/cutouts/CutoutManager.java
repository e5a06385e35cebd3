/*
 * Finds where a display cutout sits on the current Activity's screen and sends its side code, size
 * and centre to Lua when the side changes. On API 28 and up, requestCutoutInfo reads the
 * activity's window insets and classifies the cutout's bounding rects into a side code. Only when
 * that code changes does it call notifyConfigChanged, which sends the values under callback key
 * -11.
 */
package com.lanveria.cutouts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CutoutManager {
    private static volatile CutoutManager INSTANCE = null;

    /**
     * The side starts at 3, so a first reading that also gives 3 sends nothing to Lua.
     */
    private int mCutoutSide = 3;
    private int mCutoutWidth;
    private int mCutoutHeight;
    private int mCutoutCenterX;
    private int mCutoutCenterY;
    private boolean hasCutouts = true;

    private CutoutManager() {
    }

    public static CutoutManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CutoutManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CutoutManager();
                }
            }
        }
        return INSTANCE;
    }

    public void requestCutoutInfo() {
        if (!hasCutouts) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            updateCutoutInfo();
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void updateCutoutInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Display display = ContextManager.getInstance().getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        WindowInsets windowInsets = ContextManager.getInstance().getActivity().getWindow().getDecorView().getRootWindowInsets();
        // With null insets or a null cutout, the stored state is left as it is and nothing is
        // sent.
        if (null == windowInsets)
            return;
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (null == displayCutout)
            return;
        List<Rect> rectList = displayCutout.getBoundingRects();
        // With an empty rect list the widths stay 0 and the side is unchanged, so no notification
        // follows.
        int cutoutSideNew = mCutoutSide;
        mCutoutWidth = 0;
        mCutoutHeight = 0;
        // Side codes: 3 left, 4 right, 5 top-left, 6 bottom-left, 7 top-right, 8 bottom-right
        for (Rect rect : rectList) {
            // Width and height are running maxima over all rects, but the side and centre are
            // recomputed for each rect, so the last rect decides the side.
            mCutoutWidth = Math.max(Math.abs(rect.right - rect.left), mCutoutWidth);
            mCutoutHeight = Math.max(Math.abs(rect.bottom - rect.top), mCutoutHeight);
            int sbHeight = getStatusBarHeight();
            // The centre is this rect's left/top plus half the running maximum. For example, on a
            // 1080x2400 screen a rect spanning x 400..520 and y 0..80 gives centre (460, 40). That
            // is in the upper half and left of 540, so the side is 5.
            mCutoutCenterX = rect.left + mCutoutWidth / 2;
            mCutoutCenterY = rect.top + mCutoutHeight / 2;
            if (mCutoutCenterY < screenHeight / 2) {
                if (mCutoutCenterX < screenWidth / 2)
                    cutoutSideNew = 5;
                else
                    cutoutSideNew = 7;
            } else if (mCutoutCenterY > screenHeight / 2) {
                if (mCutoutCenterX < screenWidth / 2)
                    cutoutSideNew = 6;
                else
                    cutoutSideNew = 8;
            } else {
                // This branch is reached only when the centre sits exactly on the integer vertical
                // midpoint. A left edge farther in than the cutout width counts as the right side.
                if (rect.left > mCutoutWidth) {
                    cutoutSideNew = 4;
                } else {
                    cutoutSideNew = 3;
                }
            }
        }
        Log.d("Avery ", "mCutoutSide = " + cutoutSideNew);
        if (cutoutSideNew != mCutoutSide) {
            mCutoutSide = cutoutSideNew;
            notifyConfigChanged();
        }
    }

    @SuppressLint("DiscouragedApi")
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name and returns 0 if it is not
        // found.
        Resources resources = ContextManager.getInstance().getApplicationContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void notifyConfigChanged() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FRINGE_SIDE", mCutoutSide);
            jsonObject.put("FRINGE_MARGIN", mCutoutWidth);
            jsonObject.put("FRINGE_HEIGHT", mCutoutHeight);
            jsonObject.put("FRINGE_CENTER_X", mCutoutCenterX);
            jsonObject.put("FRINGE_CENTER_Y", mCutoutCenterY);
            // A JSONException from any put skips the Lua call entirely.
            LuaCallManager.callLua(-11, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
