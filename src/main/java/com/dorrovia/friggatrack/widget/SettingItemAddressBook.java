/*
 * Address row with a title, an optional required marker, a tappable address text, an address-book
 * icon and a delete icon. The text is set from outside, and setText shows or hides the delete icon
 * to match it. Clicks on the text and on the address-book icon are forwarded to callbacks together
 * with a bindView supplied by the caller.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.IViewClick;

public class SettingItemAddressBook extends LinearLayout {

    private boolean isRequired;
    private String title;
    private int maxLength;
    private boolean isValid = true;
    private String errorMsg = "";
    private String rule = "";
    private ImageView imgAddressBook;
    private TextView tvAddress;
    private ImageView imgDel;

    public SettingItemAddressBook(Context context) {
        super(context);
        initViews(context);
    }

    public SettingItemAddressBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the shared SettingShipmentItem attributes by index: 2 is the required flag, 3 the
        // title and 1 the maximum length, with 200 as the default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingShipmentItem);
        isRequired = a.getBoolean(2, false);
        title = a.getString(3);
        maxLength = a.getInt(1, 200);
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_item_addressbook, this, true);
        ImageView imgRequired = findViewById(R.id.imgRequired);

        // This only ever makes the marker visible; otherwise the layout's own visibility stands.
        if (isRequired) {
            imgRequired.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.title)).setText(title);

        tvAddress = findViewById(R.id.tvAddress);

        imgAddressBook = findViewById(R.id.imgAddressBook);
        imgDel = findViewById(R.id.imgDel);
    }

    public void setText(String value) {
        tvAddress.setText(value);
        // Null and empty text both hide the delete icon with GONE, which also frees its space.
        if (value != null && !value.isEmpty()) {
            imgDel.setVisibility(VISIBLE);
        } else {
            imgDel.setVisibility(GONE);
        }
    }

    public void setOnAddressBookClickListener(final IViewClick.OnAddressBookClickListener onAddressBookClickListener, final View bindView) {
        imgAddressBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindView is passed instead of the icon, so the callback knows which target it
                // acts on.
                onAddressBookClickListener.onAddressBookClick(bindView);
            }
        });
    }

    public void setOnAddressInputClickListener(final IViewClick.OnAddressInputClickListener onAddressInputClickListener, final View bindView) {
        tvAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same bindView pattern as the address-book icon.
                onAddressInputClickListener.onAddressInputClick(bindView);
            }
        });
    }

    public void setOnAddressDelClickListener(final OnClickListener listener) {
        imgDel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the delete icon itself as the view, so the listener must be non-null by
                // the time the icon is clicked.
                listener.onClick(v);
            }
        });
    }
}
