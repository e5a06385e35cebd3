package com.lanveria.utils;

public class ClassUtils {

    /**
     * Whether a class of that name can be loaded (optional modules are checked this way).
     */
    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
