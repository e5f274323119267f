/*
 * A titled text field with an optional required marker, hint and length cap from layout
 * attributes. After each edit it checks the text against the regular expression from setRule,
 * stores the result in isValid and shows or clears the error. setValid lets callers force the
 * state. setInputTypeNumber swaps the length cap for InputFilterMinMax, which blocks edits that
 * cannot lead to a number in range.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.utils.UIUtils;

import java.util.regex.Pattern;

public class SettingShipmentItem extends LinearLayout {
    private boolean isRequired;
    private String title;
    private String hint;
    private int maxLength;
    private boolean isValid = true;
    private String errorMsg = "";
    private String rule = "";

    private EditText edtValue;

    public SettingShipmentItem(Context context) {
        super(context);
        initViews(context);
    }

    public SettingShipmentItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices follow this styleable: 2 required flag, 3 title, 0 hint, 1 maximum length, 200
        // when unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingShipmentItem);
        isRequired = a.getBoolean(2, false);
        title = a.getString(3);
        hint = a.getString(0);
        maxLength = a.getInt(1, 200);
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_shipment_item, this, true);

        //settings required.
        ImageView requiredImage = findViewById(R.id.imgRequired);
        if (isRequired) {
            requiredImage.setVisibility(View.VISIBLE);
        }

        //settings title.
        TextView title = findViewById(R.id.title);
        title.setText(this.title);

        //settings value.
        edtValue = findViewById(R.id.value);
        // An unset or empty hint leaves the layout's own hint in place.
        if (hint != null && !hint.isEmpty()) {
            edtValue.setHint(hint);
        }
        // setMaxLength after construction replaces this filter with one of the new limit.
        InputFilter[] maxFilters = new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        };
        edtValue.setFilters(maxFilters);
        edtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Format checking runs only when both a rule and an error text are set; otherwise
                // isValid keeps its last value, possibly from setValid.
                if (!rule.isEmpty() && !errorMsg.isEmpty()) {
                    //validate input format.
                    isValid = Pattern.matches(rule, s.toString());
                    edtValue.setError(isValid ? null : UIUtils.getErrorMsg(getContext(), errorMsg));
                }

                // For an empty required field this replaces the message above: cleared when
                // isValid is true, the required text when false, so with no rule an empty field
                // shows no error unless setValid(false) was called.
                if (isRequired && s.toString().isEmpty()) {
                    edtValue.setError(isValid ? null : UIUtils.getErrorMsg(getContext(),
                            getContext().getString(R.string.setting_value_required)));
                }
            }
        });
    }

    public void setText(String text) {
        this.edtValue.setText(text);
    }

    /**
     * Surrounding whitespace is trimmed, so a field of spaces reads as empty.
     */
    public String getText() {
        return this.edtValue.getText().toString().trim();
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        this.isValid = valid;
        edtValue.setError(isValid ? null : UIUtils.getErrorMsg(getContext(), errorMsg));
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        edtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setErrorMsg(String errMsg) {
        this.errorMsg = errMsg;
    }

    /**
     * Takes effect on the next edit; text already in the field is not re-checked.
     */
    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setInputType(int type) {
        this.edtValue.setInputType(type);
    }

    public void setInputTypeNumber(int min, int max) {
        edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces every filter, including the length cap; a later setMaxLength drops this range
        // filter again.
        edtValue.setFilters(new InputFilter[]{ new InputFilterMinMax(min, max)});
    }

    /**
     * Rejects an edit when the field's text after the edit does not parse to an int in range, or
     * to the start of one.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Replaces dest[dstart, dend) with source[start, end), so the value checked is the
                // text the field would hold; e.g. "1" then "2" checks 12.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString());
                // Trace for 10 to 100 with input 1: low 1, high 1 misses 10, then low 10, high 19
                // reaches it, so the edit stays; input 0 or a negative fails low > 0 and is
                // rejected. long keeps high * 10 + 9 from overflowing.
                if (isInRange(min, max, input))
                    return null;
                // A value under the minimum stays while more digits can still bring it into range,
                // e.g. "1" toward 15 in 10 to 100.
                for (long low = input, high = input; low > 0 && low <= Math.max(min, max); low *= 10, high = high * 10 + 9)
                    if (high >= Math.min(min, max))
                        return null;
            } catch (NumberFormatException nfe) { }
            // An empty string drops the inserted characters; a pure deletion has an empty source,
            // so it goes through even when the rest no longer parses.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Bounds may come in either order and are inclusive; (100, 10, 50) and (10, 100, 50)
            // are both true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
