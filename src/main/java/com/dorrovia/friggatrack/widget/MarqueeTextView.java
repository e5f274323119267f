/*
 * The constructor sets up a single-line marquee that repeats forever.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text that scrolls when it is too long. It reports itself focused so the marquee
 * runs without the view taking real focus.
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat forever.
        setMarqueeRepeatLimit(-1);
        // Being selected, together with isFocused always returning true, starts the marquee
        // without any user action.
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
