/*
 * Builds the whole layout in code: a white, rounded card 300 dp wide holding a title, a message
 * capped at 12 lines and two equal-weight buttons. Each show variant first sets the texts and OK
 * handler through setTexts, then sets up the cancel button and cancelability, then shows. A later
 * call on the same instance overwrites the earlier texts and listeners. A null listener makes its
 * button simply dismiss. A given listener replaces that dismiss, so the dialog stays open unless
 * the listener dismisses it.
 */
package com.elvanix.patient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvanix.patient.R;

/**
 * 版本更新提示框：可选更新有取消和确定两个按钮，强制更新只有确定
 */
public class UpdateDialog extends Dialog {

    public interface OKListener {
        void onOk(Dialog dialog);
    }

    public interface CancelListener {
        void onCanceled(Dialog dialog);
    }

    private TextView tvTitle;
    private TextView tvMsg;
    private Button btnCancel;
    private Button btnOk;

    public UpdateDialog(Context context) {
        super(context, R.style.DrakDialogStyle);
        // Every size below is in dp, converted to pixels with the display density.
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * d);
        root.setPadding(pad, pad, pad, (int) (12 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * d);
        root.setBackground(bg);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setPadding(0, 0, 0, (int) (12 * d));
        root.addView(tvTitle);

        tvMsg = new TextView(context);
        tvMsg.setTextSize(15);
        tvMsg.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        tvMsg.setMaxLines(12);
        // ScrollingMovementMethod lets the capped message scroll by touch instead of being cut
        // off.
        tvMsg.setMovementMethod(new ScrollingMovementMethod());
        root.addView(tvMsg);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, (int) (16 * d), 0, 0);
        btnCancel = new Button(context);
        btnOk = new Button(context);
        btnOk.setTextColor(context.getResources().getColor(R.color.color_bg_app));
        // A zero width with weight 1 gives each button half of the row. When cancel is GONE, the
        // OK button takes the full row.
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        // The content width is fixed at 300 dp, and the height follows the content.
        setContentView(root, new ViewGroup.LayoutParams((int) (300 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show(String title, String msg, CancelListener cancelListener, OKListener okListener) {
        // An optional update with the default Chinese button texts, "later" and "update now".
        show(title, msg, "以后再说", "立即更新", cancelListener, okListener);
    }

    public void show(String title, String msg, String cancelText, String okText,
                     final CancelListener cancelListener, final OKListener okListener) {
        setTexts(title, msg, okText, okListener);
        btnCancel.setText(cancelText);
        // Made visible again because an earlier showNoCancel on the same instance may have hidden
        // it.
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCanceled(UpdateDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        // Restores the back-key and outside-touch cancelling that showNoCancel turns off.
        setCancelable(true);
        show();
    }

    /**
     * 强制更新：没有取消按钮，返回键也不能关闭
     */
    public void showNoCancel(String title, String msg, OKListener okListener) {
        setTexts(title, msg, "立即更新", okListener);
        // Back and outside touches are off too, so the OK button is the only way out.
        btnCancel.setVisibility(View.GONE);
        setCancelable(false);
        show();
    }

    private void setTexts(String title, String msg, String okText, final OKListener okListener) {
        tvTitle.setText(title);
        // A null or empty title hides the title row instead of leaving a blank line.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvMsg.setText(msg);
        btnOk.setText(okText);
        // The click listener is replaced on each show, so only the latest OK listener fires.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOk(UpdateDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }
}
