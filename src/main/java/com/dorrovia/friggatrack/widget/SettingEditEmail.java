/*
 * Compound row that inflates an email input and an add/remove icon, and tracks whether the current
 * text looks like an email address. A text watcher re-checks the text after every edit, stores the
 * result in isValid and shows or clears an error on the field, and isValid() reports that stored
 * result. The icon's image follows setFirst, and icon clicks are forwarded with this whole widget
 * as the view.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.text.Editable;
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

public class SettingEditEmail extends LinearLayout {

    private EditText email;
    private ImageView imageView;
    /**
     * Selects the icon in setFirst: add when true, remove when false.
     */
    private boolean isFirst;
    /**
     * Starts true, so an untouched, empty field counts as valid.
     */
    private boolean isValid = true;

    public SettingEditEmail(Context context) {
        super(context);
        initViews(context);
    }

    public SettingEditEmail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_edit_email, this, true);
        email = findViewById(R.id.edtEmail);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailR = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
                // Empty text counts as valid, so a blank row is not flagged.
                isValid = s.toString().isEmpty() || Pattern.matches(emailR, s.toString());
                email.setError(isValid ?
                        null : UIUtils.getErrorMsg(getContext(), context.getString(R.string.setting_correct_email_requied)));
            }
        });
        imageView = findViewById(R.id.imgAddOrRemove);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void setFirst(boolean first) {
        isFirst = first;
        if (isFirst) {
            imageView.setImageResource(R.mipmap.add);
        } else {
            imageView.setImageResource(R.mipmap.remove);
        }

    }

    public boolean isFirst() {
        return isFirst;
    }

    public void showIcon(boolean isShow) {
        if (isShow) {
            imageView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row keeps its width.
            imageView.setVisibility(INVISIBLE);
        }
    }

    public String getValue() {
        return email.getText().toString().trim();
    }

    public void setValue(String value) {
        // value must be non-null; setting the text fires the watcher, so isValid is recomputed for
        // the new text.
        email.setText(value.trim());
    }

    public void setAddOrRemoveListener(final OnClickListener listener) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this widget rather than the icon, so the listener can identify the row.
                listener.onClick(SettingEditEmail.this);
            }
        });
    }

    public boolean isValid() {
        return isValid;
    }
}
