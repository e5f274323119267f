/*
 * Two static helpers: one builds coloured error text, the other passes a handler through to
 * MyApplication.
 */
package com.dorrovia.friggatrack.utils;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.dorrovia.friggatrack.MyApplication;
import com.dorrovia.friggatrack.R;

/**
 * Small UI helpers shared by the widgets and screens.
 */
public final class UIUtils {

    /**
     * Error text for EditText.setError, coloured so it stays readable on the light error popup
     * whatever the theme's text colour is.
     */
    public static CharSequence getErrorMsg(Context context, String msg) {
        SpannableString text = new SpannableString(msg);
        // The span runs from 0 to the text's length, so every character gets the colour.
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * The handler the NFC worker replies to; it is kept in MyApplication (getHandler).
     */
    public static void setHandler(Handler handler) {
        // This class keeps no copy of the handler; it lives only in MyApplication.
        MyApplication.setHandler(handler);
    }
}
