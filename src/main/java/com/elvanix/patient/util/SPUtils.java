/*
 * Stores and reads single values in one private preferences file. The typed setter or getter is
 * chosen from the runtime class of the value or of the default.
 */
package com.elvanix.patient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装：按值的类型存取，全部存在同一个文件中
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按 value 的类型保存；其他类型和 null 存为字符串（null 存为 "null"）
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Doubles and other objects are stored as their string form, so a later get with a
            // Double default returns a String, not a Double.
            editor.putString(key, String.valueOf(value));
        }
        // commit writes to disk before returning, so each put is a separate synchronous write.
        editor.commit();
    }

    /**
     * 按默认值的类型读取，所以 get(k,"") 得到 String，get(k,0) 得到 Integer，get(k,false) 得到 Boolean
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Strings, null and any other default are read as strings: with a Double default of 1.5,
        // an absent key reads "1.5". A default whose type differs from the stored value makes
        // SharedPreferences throw ClassCastException.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        // remove also commits synchronously.
        sp(context).edit().remove(key).commit();
    }
}
