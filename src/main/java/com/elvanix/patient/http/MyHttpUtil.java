package com.elvanix.patient.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvanix.patient.util.ToastUtil;

/**
 * 网络状态检查
 */
public class MyHttpUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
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
