/*
 * Logs at debug or error level with a tag taken from the caller object's class.
 */
package com.elvanix.patient.util;

import android.util.Log;

/**
 * 日志工具类，以调用者的类名为 tag
 */
public class LogUtil {

    private static String tag(Object src) {
        if (src == null) {
            return "LogUtil";
        }
        String name = src.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the full binary name is used for them.
        return name.length() > 0 ? name : src.getClass().getName();
    }

    public static void d(Object src, String msg) {
        Log.d(tag(src), msg);
    }

    public static void e(Object src, String msg) {
        Log.e(tag(src), msg);
    }
}
