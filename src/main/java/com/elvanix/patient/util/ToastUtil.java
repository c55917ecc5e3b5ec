/*
 * Shows short or long toasts from a given Context, or a short one from the instance
 * MyApplication.getsInstance returns when the caller has no Context.
 */
package com.elvanix.patient.util;

import android.content.Context;
import android.widget.Toast;

import com.elvanix.patient.MyApplication;

/**
 * 吐司工具类
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 没有 Context 时使用应用的 Context
     */
    public static void show(String msg) {
        showToast(MyApplication.getsInstance(), msg);
    }
}
