/*
 * Validates mainland mobile numbers with an anchored pattern and forwards emptiness checks to
 * BaseActivity.isEmpty.
 */
package com.elvanix.patient.util;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class CheckStrUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 中国大陆 11 位手机号：1 开头，第二位 3-9
     */
    public static boolean isMobileNO(String mobiles) {
        // Null returns false instead of throwing; "13812345678" matches, while "12812345678" fails
        // on its second digit.
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /**
     * 与 BaseActivity.isEmpty 相同：null、""、"null" 或只有空白
     */
    public static boolean isEmpty(String input) {
        return BaseActivity.isEmpty(input);
    }
}
