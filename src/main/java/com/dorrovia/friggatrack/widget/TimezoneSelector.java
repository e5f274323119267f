/*
 * A read-only field for choosing a time zone row of TimezoneArray.data through a single-choice
 * dialog, opened on focus gain or tap, which writes the row's column 1 into the field. getOffset
 * maps the shown text back to the same row and parses its column 2 as a float, so the field text
 * is the only state linking the dialog and the offset.
 */
package com.dorrovia.friggatrack.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.TimezoneListItemAdapter;
import com.dorrovia.friggatrack.constants.TimezoneArray;
import com.dorrovia.friggatrack.utils.Utils;

public class TimezoneSelector extends LinearLayout implements DialogInterface.OnClickListener {
    private EditText edtValue;

    public TimezoneSelector(Context context) {
        super(context);
        initViews(context);
    }

    public TimezoneSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingShipmentTimezone);
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.timezone_selector, this, true);

        //settings value.
        edtValue = findViewById(R.id.value);
        edtValue.setInputType(InputType.TYPE_NULL);
        edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showTimezonePickerDialog();
                }
            }
        });

        edtValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezonePickerDialog();
            }
        });
    }

    public void setText(String text) {
        this.edtValue.setText(text);
    }

    public String getText() {
        return this.edtValue.getText().toString().trim();
    }

    public float getOffset(){
        String selectedText = getText();
        // An empty field yields 0 without searching.
        if (selectedText.isEmpty()){
            return 0;
        }
        // The first row whose column 1 equals the trimmed text wins; e.g. a matching row with
        // "5.5" in column 2 returns 5.5f. A null offset or no matching row returns 0, and
        // non-numeric offset text makes Float.parseFloat throw NumberFormatException.
        for (int i = 0;i < TimezoneArray.data.length;i++){
            if (selectedText.equals(TimezoneArray.data[i][1])){
                String offset = TimezoneArray.data[i][2];
                if (offset != null){
                    return Float.parseFloat(offset);
                }
                break;
            }
        }
        return 0;
    }

    private void showTimezonePickerDialog() {
        TimezoneListItemAdapter adapter = new TimezoneListItemAdapter(getContext());
        // As in getOffset, rows match by text; an unmatched field checks row 0 but leaves the
        // adapter's selection unmarked.
        int position = 0;
        String selectedText = Utils.getEditText(edtValue);
        for (int i = 0;i < TimezoneArray.data.length;i++){
            if (selectedText.equals(TimezoneArray.data[i][1])){
                position = i;
                adapter.setSelectedPosition(i);
                break;
            }
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(adapter, position, this)
                .create().show();
    }

    /**
     * which indexes TimezoneArray.data directly, so the adapter's rows must follow that array's
     * order.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = TimezoneArray.data[which][1];
        edtValue.setText(text);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
