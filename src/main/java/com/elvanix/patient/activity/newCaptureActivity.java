/*
 * Hosts lib_zxing's CaptureFragment and turns its outcome into an activity result. initView
 * attaches the fragment with an analyze callback. Every exit except the back button goes through
 * finishWith, which packs a type and a text into the result Intent and always uses RESULT_OK. The
 * caller therefore tells success from failure by result_type, not by the result code.
 */
package com.elvanix.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.elvanix.patient.R;
import com.elvanix.patient.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 扫描二维码: the scanner of lib_zxing's capture part. A decoded code comes back as result_type
 * RESULT_SUCCESS with the text in result_string, a failed one as RESULT_FAILED; the manual-entry
 * button comes back as success with the text "1".
 */
public class newCaptureActivity extends BaseActivity {

    @OnClick(R.id.capture_back)
    public void back(View view) {
        defaultFinish();
    }

    @OnClick(R.id.capture_manual)
    public void manual(View view) {
        // Manual entry is told apart from a scanned code only by this text.
        finishWith(CodeUtils.RESULT_SUCCESS, "1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_capture);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        CaptureFragment captureFragment = new CaptureFragment();
        // The callback is set before the fragment is attached, so no decode can finish without a
        // listener.
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                finishWith(CodeUtils.RESULT_SUCCESS, result);
            }

            @Override
            public void onAnalyzeFailed() {
                // Failure still finishes with RESULT_OK; only result_type marks it, and the text
                // is empty.
                finishWith(CodeUtils.RESULT_FAILED, "");
            }
        });
        // commit is asynchronous, so the scanner attaches after onCreate has returned.
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_container, captureFragment).commit();
    }

    /**
     * Single exit path for both results: the result is set before finish, so the caller always
     * receives both extras.
     */
    private void finishWith(int type, String text) {
        Intent intent = new Intent();
        intent.putExtra(CodeUtils.RESULT_TYPE, type);
        intent.putExtra(CodeUtils.RESULT_STRING, text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
