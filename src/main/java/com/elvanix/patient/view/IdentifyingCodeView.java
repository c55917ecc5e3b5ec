/*
 * A single-line EditText capped at 14 characters by a length filter. The default hint is set only
 * when the layout supplies none, and getTextContent returns the text with surrounding whitespace
 * trimmed.
 */
package com.elvanix.patient.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry field for a device's 14-character code: one line, at most 14 characters.
 */
public class IdentifyingCodeView extends EditText {

    public IdentifyingCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        if (getHint() == null) {
            setHint("请输入14位设备编号");
        }
    }

    public String getTextContent() {
        return getText().toString().trim();
    }
}
