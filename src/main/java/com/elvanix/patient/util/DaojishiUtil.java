/*
 * Shows a countdown in a TextView: a CountDownTimer fires every second for time seconds, writes
 * the remaining whole seconds (taken modulo 60) into the text, and restores the prompt text when
 * done.
 */
package com.elvanix.patient.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class DaojishiUtil {
    /**
     * @param time 时间为秒
     */
    public static void showDaojishi2(int time, final TextView tv) {

        new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int theLastTime = (int) (millisUntilFinished / 1000 % 60);
                tv.setText("倒计时：" + theLastTime);
            }

            @Override
            public void onFinish() {
                // when the countdown finished
                tv.setText("获取验证码");

            }
        }.start();
    }
}
