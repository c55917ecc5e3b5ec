/*
 * A dialog that shows a phone number with call and cancel buttons inside a root layout. The whole
 * view is built in the constructor, before onCreate, which only sets the window animation. Tapping
 * the root or the cancel button dismisses; btnCall is public and gets no listener here, so the
 * caller must attach the call action.
 */
package com.elvanix.patient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvanix.patient.R;

/**
 *
 * 拨打电话弹窗
 */
public class CallDialog extends Dialog {
    String callNumber;
    private Button btnNo;
    private TextView calNumber;
    public LinearLayout llRoot;
    public Button btnCall;
    public LinearLayout ll_dialog;

    public CallDialog(Context context, int theme) {
        super(context, theme);
    }

    public CallDialog(Context context, String number) {
        // Applies the dark style first, then builds the view at once, so the number is already
        // shown before show() is called.
        this(context, R.style.DrakDialogStyle);
        initView(context,number);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.AlphaDialogStyle);

    }

    private void initView(Context context, String number) {
        View v = View.inflate(context, R.layout.view_call_dialog, null);

        btnCall = (Button) v.findViewById(R.id.btn_call);
        btnNo = (Button) v.findViewById(R.id.btn_no);
        calNumber = (TextView) v.findViewById(R.id.call_number);
        llRoot = (LinearLayout) v.findViewById(R.id.ll_root);
        ll_dialog = (LinearLayout) v.findViewById(R.id.ll_dialog);

        calNumber.setText(number);
        // An empty listener makes the inner panel clickable, so taps on it are consumed there
        // instead of reaching llRoot and closing the dialog.
        ll_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(v);
    }

}
