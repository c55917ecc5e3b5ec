/*
 * Starts and finishes activities with the app's slide animations, and reads the installed version
 * name.
 */
package com.elvanix.patient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvanix.patient.R;

/**
 * 页面跳转工具类，与 BaseActivity 中同名方法的动画一致
 */
public class IntentUtil {

    public static void openActivity(Activity activity, Class<?> pClass) {
        openActivity(activity, pClass, null);
    }

    public static void openActivity(Activity activity, Class<?> pClass, Bundle bundle) {
        Intent intent = new Intent(activity, pClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        // overridePendingTransition must come right after startActivity to apply to that
        // transition; it uses the right-in and left-out resources.
        activity.overridePendingTransition(R.anim.screen_right_in, R.anim.screen_left_out);
    }

    public static void defaultFinish(Activity activity) {
        activity.finish();
        // Uses the mirrored resource pair of openActivity.
        activity.overridePendingTransition(R.anim.screen_left_in, R.anim.screen_right_out);
    }

    /**
     * 当前版本名，获取失败时为空串
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
