package com.lanveria.utils;

import android.os.Bundle;

import java.util.Map;

public class BundleUtil {

    /**
     * Each value goes into the Bundle as a string.
     */
    public static Bundle map2Bundle(Map<?, ?> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return bundle;
    }
}
