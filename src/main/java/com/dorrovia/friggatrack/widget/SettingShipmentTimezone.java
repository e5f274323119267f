/*
 * A titled read-only field that picks a time zone label from TimezoneArray.data through a
 * single-choice dialog opened on focus gain or tap. The dialog preselects the row whose column 1
 * equals the field text, and the click callback writes the chosen row's column 1 back and
 * dismisses the dialog. It inflates the same layout as the shipment text item, reusing its title,
 * marker and value views.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.TimezoneListItemAdapter;
import com.dorrovia.friggatrack.constants.TimezoneArray;
import com.dorrovia.friggatrack.utils.Utils;

public class SettingShipmentTimezone extends LinearLayout implements DialogInterface.OnClickListener {
    private boolean isRequired;
    private String title;
    private EditText edtValue;

    public SettingShipmentTimezone(Context context) {
        super(context);
        initViews(context);
    }

    public SettingShipmentTimezone(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingShipmentTimezone);
        isRequired = a.getBoolean(0, false);
        title = a.getString(1);
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_shipment_item, this, true);

        //settings required.
        ImageView required = findViewById(R.id.imgRequired);
        if (isRequired) {
            required.setVisibility(View.VISIBLE);
        }

        //settings time title.
        TextView title = findViewById(R.id.title);
        title.setText(this.title);

        //settings value.
        edtValue = findViewById(R.id.value);
        // TYPE_NULL stops typed input, so the text changes only through setText or the dialog.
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

    private void showTimezonePickerDialog() {
        TimezoneListItemAdapter adapter = new TimezoneListItemAdapter(getContext());
        // Row 0 is checked when the text matches no row, e.g. an empty field; only a match also
        // marks the adapter's selected row.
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
     * which is used as a row index into TimezoneArray.data, so the adapter must list rows in that
     * array's order.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = TimezoneArray.data[which][1];
        edtValue.setText(text);
        // Dismissing here closes the dialog as soon as a row is chosen, with no confirm button.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
