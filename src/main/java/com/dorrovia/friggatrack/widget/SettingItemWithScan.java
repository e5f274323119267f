/*
 * Single-line text row with a title, an optional required marker, a hint, a length limit and a
 * scan icon. Once both a regex rule and an error message are set, each edit matches the whole text
 * against the rule, stores the result in isValid and shows or clears the error. Scan icon clicks
 * are forwarded with a bindView supplied by the caller, and setEnable switches the icon and the
 * field together.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.IViewClick;
import com.dorrovia.friggatrack.utils.UIUtils;

import java.util.regex.Pattern;

public class SettingItemWithScan extends LinearLayout {

    private boolean isRequired;
    private String title;
    private int maxLength;
    private EditText edtValue;
    /**
     * Stays true until a rule and a message are both set and the text changes; setting the rule
     * alone does not re-check text already present.
     */
    private boolean isValid = true;
    private String errorMsg = "";
    private String rule = "";
    private View imgScan;
    private String hint;

    public SettingItemWithScan(Context context) {
        super(context);
        initViews(context);
    }

    public SettingItemWithScan(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same attribute indices as the address row, plus index 0 for the hint; the length default
        // of 200 feeds the filter in initViews.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingShipmentItem);
        isRequired = a.getBoolean(2, false);
        title = a.getString(3);
        hint = a.getString(0);
        maxLength = a.getInt(1, 200);
        a.recycle();
        initViews(context);
    }

    public void setText(String text) {
        // Fires the text watcher, so a configured rule is checked against the new text.
        edtValue.setText(text);
    }

    public String getText() {
        // The rule is matched against the untrimmed text, while this returns it trimmed.
        return edtValue.getText().toString().trim();
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Replaces the field's filters with a length filter using the new limit.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        edtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_item_with_scan, this, true);
        ImageView imgRequired = findViewById(R.id.imgRequired);

        if (isRequired) {
            imgRequired.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.title)).setText(title);

        edtValue = findViewById(R.id.value);
        if (hint != null && !hint.isEmpty()) {
            edtValue.setHint(hint);
        }
        // Assigning a new filter array replaces any filters set in the layout.
        edtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edtValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both must be non-empty; otherwise isValid keeps its last value. Pattern.matches
                // needs the entire text to match, so the rule [0-9]+ rejects 12a.
                if (!rule.isEmpty() && !errorMsg.isEmpty()) {
                    isValid = Pattern.matches(rule, s.toString());
                    edtValue.setError(isValid ? null : UIUtils.getErrorMsg(getContext(), errorMsg));
                }
            }
        });

        imgScan = findViewById(R.id.imgScan);
    }

    public void setInputType(int inputType) {
        edtValue.setInputType(inputType);
    }

    public void setOnScanClickListener(final IViewClick.OnSettingScanClickListener onScanClickListener, final View bindView) {
        imgScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes bindView rather than the icon, so the callback can tell which row asked
                // for a scan.
                onScanClickListener.onClick(bindView);
            }
        });
    }

    /**
     * Turns off scanning and typing together.
     */
    public void setEnable(boolean enable) {
        imgScan.setEnabled(enable);
        edtValue.setEnabled(enable);
    }

    public void setHint(String hint) {
        edtValue.setHint(hint);
    }
}
