/*
 * Thin wrapper over BaseActivity.checkNet. checkNetWhenPost returns the same answer but also shows
 * a toast when no network is available, so callers can simply stop on false.
 */
package com.elvanix.patient.http;

import android.content.Context;

import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.ToastUtil;

/**
 * 网络状态检查
 */
public class MyHttpUtil {

    public static boolean isNetworkAvailable(Context context) {
        return BaseActivity.checkNet(context);
    }

    /**
     * 请求前检查网络，没有网络时提示
     */
    public static boolean checkNetWhenPost(Context context) {
        boolean available = isNetworkAvailable(context);
        if (!available) {
            ToastUtil.showToast(context, "没有可用网络...");
        }
        return available;
    }
}
