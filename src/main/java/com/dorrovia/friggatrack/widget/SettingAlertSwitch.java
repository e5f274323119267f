/*
 * A settings row that inflates a layout containing a Switch and a title into this LinearLayout. It
 * forwards the switch's check changes to one listener that can be replaced. It also carries a
 * data-type string for the caller; the row itself never reads it.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;

public class SettingAlertSwitch extends LinearLayout {
    private Switch btnSwitch;
    private CompoundButton.OnCheckedChangeListener listener;
    private String dataType;

    public SettingAlertSwitch(Context context) {
        super(context);
        initViews(context);
    }

    public SettingAlertSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true makes the inflated views children of this row, so findViewById on this
        // finds them.
        inflater.inflate(R.layout.setting_alert_switch, this, true);

        btnSwitch = findViewById(R.id.btnSwitch);
        // Forwarding through a field lets the listener be set or replaced after construction;
        // until then changes are ignored.
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    public void setBtnSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return btnSwitch.isChecked();
    }

    /**
     * Changing the state from code also reaches the forwarded listener, as Switch reports
     * programmatic changes.
     */
    public void setChecked(boolean checked) {
        btnSwitch.setChecked(checked);
    }

    public void setTitle(String title) {
        // Looks the title view up on each call instead of caching it.
        TextView textView = findViewById(R.id.tvTitle);
        textView.setText(title);
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
