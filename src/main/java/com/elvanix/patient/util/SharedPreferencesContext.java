/*
 * Keeps the application Context, taken from whatever Context init receives, in a static field.
 */
package com.elvanix.patient.util;

import android.content.Context;

/**
 * 保存应用的 Context，供 SharedPreferences 使用
 */
public class SharedPreferencesContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
