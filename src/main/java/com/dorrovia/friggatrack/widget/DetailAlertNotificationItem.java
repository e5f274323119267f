/*
 * Compound row view that inflates an alert notification layout into itself and exposes setters for
 * its title text and on-state image. Both constructors run the same inflation, so the two child
 * views are found before any setter can be called.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;

public class DetailAlertNotificationItem extends LinearLayout  {
    private String title;
    private TextView tvTitle;
    private ImageView imgOn;

    public DetailAlertNotificationItem(Context context) {
        super(context);
        initViews(context);
    }

    public DetailAlertNotificationItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    private void initViews(Context context){
        // Passing this with attach set to true makes this LinearLayout the parent of the inflated
        // row, so the findViewById calls below search those children.
        LayoutInflater.from(context).inflate(R.layout.alert_notification_item, this, true);
        tvTitle = findViewById(R.id.title);
        imgOn = findViewById(R.id.on);
    }

    public void setTvTitle(String title){
        tvTitle.setText(title);
    }

    public void setImgOnSrc(int srcResId){
        imgOn.setImageResource(srcResId);
    }
}
