/*
 * A loading dialog whose spinner view is inflated in onCreate using the context saved at
 * construction. onCreate gives the CircularProgress four colours in a fixed order, and the
 * one-argument constructor applies the LightDialog style.
 */
package com.elvanix.patient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.elvanix.patient.R;
import com.elvanix.patient.view.CircularProgress;

/**
 * 加载圈弹窗
 */
public class DialogLoading extends Dialog {
    private Context context;
    private CircularProgress circularProgress;

    public DialogLoading(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * onCreate inflates with the stored context, which both constructors set.
     */
    public DialogLoading(Context context) {
        super(context, R.style.LightDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in onCreate rather than in the constructor, so the layout is inflated
        // only when the dialog is first created.
        View v = View.inflate(context, R.layout.view_circulaprogress_dialog_loading, null);
        circularProgress = (CircularProgress) v.findViewById(R.id.CircularProgress);
        // The progress view receives these four colour resources in exactly this order through
        // setColors.
        int[] colors = new int[]{
                context.getResources().getColor(R.color.color_title_bg_11),
                context.getResources().getColor(R.color.color_title_bg_66),
                context.getResources().getColor(R.color.color_title_bg_aa),
                context.getResources().getColor(R.color.color_title_bg)
        };
        circularProgress.setColors(colors);
        setContentView(v);

    }
}
