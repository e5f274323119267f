/*
 * Keeps the message and each button's text and listener in fields filled by chained setters, then
 * reads them once in onCreate to fill the layout. Because onCreate runs on the first show, setters
 * called after that no longer change the views.
 */
package com.dorrovia.friggatrack.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;

/**
 * Message dialog with a cancel and a confirm button, built by chained setters before show().
 * A button whose text is never set is hidden; one without a listener just closes the dialog.
 */
public class CustomDialog extends Dialog {
    /**
     * All of these are null until set; a null message leaves the text view empty.
     */
    private String message;
    private String cancelText;
    private String confirmText;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public CustomDialog(Context context) {
        super(context, R.style.ShowCustomerDialog);
    }

    public CustomDialog setsMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomDialog setsCancel(String text, View.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public CustomDialog setsConfirm(String text, View.OnClickListener listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        if (getWindow() != null) {
            // The dialog takes 85% of the screen width (e.g. 1080 px gives 918 px) and as much
            // height as its content needs.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        bindButton((Button) findViewById(R.id.btnDialogCancel), cancelText, cancelListener);
        bindButton((Button) findViewById(R.id.btnDialogConfirm), confirmText, confirmListener);
    }

    private void bindButton(Button button, String text, final View.OnClickListener listener) {
        // Only null hides the button; an empty string still shows a button with no text.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that is given replaces the default close, so it must call dismiss
                // itself if the dialog should go away.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
