/*
 * Holds at most one loading dialog for the whole process. showPD dismisses the previous dialog
 * before creating a new one on an Activity, and dismiss drops the reference either way.
 */
package com.elvanix.patient.util;

import android.app.Activity;
import android.content.Context;

import com.elvanix.patient.view.dialog.DialogLoading;

/**
 * 全局唯一的加载圈弹窗
 */
public class ProgressDialogUtil {
    private static ProgressDialogUtil instance;
    private DialogLoading dialog;

    public static synchronized ProgressDialogUtil getInstance() {
        if (instance == null) {
            instance = new ProgressDialogUtil();
        }
        return instance;
    }

    /**
     * 显示加载圈；先关掉上一个。只有 Activity 能承载弹窗窗口，其他 Context 不显示
     */
    public void showPD(Context context) {
        dismiss();
        // A finishing activity gets no dialog, although the previous dialog has still been
        // dismissed.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new DialogLoading(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 没有显示时什么也不做
     */
    public void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the window of a destroyed activity is already gone
                e.printStackTrace();
            }
            // The reference is dropped even when dismiss threw, so the dialog and its activity are
            // not kept referenced here.
            dialog = null;
        }
    }
}
