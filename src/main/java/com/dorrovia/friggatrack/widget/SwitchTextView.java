/*
 * Adds a click listener to the parent's btnSwitch. On each tap it first passes getDataType() and
 * the switch's new state to the registered ISwichTextClick. It then calls the plain listener with
 * this view as the source. Either one may be null, and each setter keeps only the latest one.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.ISwichTextClick;

/**
 * A SettingAlertSwitch whose user taps (not setChecked) are reported: first to the
 * ISwichTextClick with the data type and the new state, then to the click listener.
 */
public class SwitchTextView extends SettingAlertSwitch {
    private View.OnClickListener clickListener;
    private ISwichTextClick clickCallback;

    public SwitchTextView(Context context) {
        super(context);
        // init needs btnSwitch to exist once the parent constructor returns; if it doesn't,
        // setOnClickListener throws NullPointerException.
        init();
    }

    public SwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final CompoundButton btnSwitch = findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    // A click listener runs after the switch has toggled, so isChecked already
                    // gives the new state.
                    clickCallback.clickCallback(getDataType(), btnSwitch.isChecked());
                }
                if (clickListener != null) {
                    clickListener.onClick(SwitchTextView.this);
                }
            }
        });
    }

    public void setBtnSwitchListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void registClickCallback(ISwichTextClick callback) {
        this.clickCallback = callback;
    }
}
