/*
 * Checks push tag and alias strings against an allowed character set, and reports connectivity by
 * delegating to BaseActivity.checkNet.
 */
package com.elvanix.patient.push;

import android.content.Context;
import android.text.TextUtils;

import com.elvanix.patient.util.BaseActivity;

import java.util.regex.Pattern;

/**
 * 推送别名与网络的检查
 */
public class ExampleUtil {
    // letters, digits, Chinese characters and _!@#$&*+=.|
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA5\\w!@#$&*+=.|]+$");

    /**
     * 别名/标签只能含字母、数字、汉字和 _!@#$&*+=.|
     */
    public static boolean isValidTagAndAlias(String s) {
        // Null and empty both fail; otherwise every character must be in the class, because the
        // pattern is anchored at both ends.
        return !TextUtils.isEmpty(s) && TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        return BaseActivity.checkNet(context);
    }
}
