/* Stand-in for xUtils 2 (com.lidroid.xutils) LogUtils: android.util.Log with the caller as tag, behind switches. */
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    public static String customTagPrefix = "";
    public static boolean allowD = true, allowE = true, allowI = true;

    public static void d(String content) {
        if (allowD) Log.d(tag(), content);
    }

    public static void e(String content) {
        if (allowE) Log.e(tag(), content);
    }

    /** "Class.method(L:line)" of the caller, after customTagPrefix and a colon when that is set. */
    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        String tag = name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
        return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
    }
}
