/*
 * Colours an activity's status bar from a colour resource once tinting has been switched on: the
 * flag set through setStatusBarTintEnabled gates every later setStatusBarTintResource call, and
 * that call does nothing below API 21.
 */
package com.elvanix.patient.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean enabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 以颜色资源给状态栏着色；未启用时不做任何事
     */
    public void setStatusBarTintResource(int res) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their bar
        // unchanged.
        if (!enabled || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent bar ignores its colour from API 21 on, so the window draws the bar itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(res));
    }
}
