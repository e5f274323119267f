/*
 * Compound row for a phone number split into a country prefix and a number, with an add/remove
 * icon. The prefix field takes no typing. Focusing or clicking it opens a single-choice dialog
 * over the country_code string array, and the widget itself receives the dialog click to copy the
 * chosen prefix back. A text watcher on the number stores a length check in isValid and shows or
 * clears the field error. The icon follows setFirst, and its clicks are forwarded with this widget
 * as the view.
 */
package com.dorrovia.friggatrack.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.CountryCodeListItemAdapter;
import com.dorrovia.friggatrack.utils.UIUtils;

public class SettingEditSms extends LinearLayout implements DialogInterface.OnClickListener {

    private EditText edtPrefix;
    private EditText edtSms;
    /**
     * Each entry is split on a comma, and only entries with exactly two parts are used, the second
     * part being the prefix text.
     */
    private final String[] countryCodes;
    private ImageView imageView;
    private boolean isFirst;
    private boolean isValid = true;

    public SettingEditSms(Context context) {
        super(context);
        countryCodes = context.getResources().getStringArray(R.array.country_code);
        initViews(context);
    }

    public SettingEditSms(Context context, AttributeSet attrs) {
        super(context, attrs);
        countryCodes = context.getResources().getStringArray(R.array.country_code);
        initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_edit_sms, this, true);
        imageView = findViewById(R.id.imgAddOrRemove);
        edtPrefix = findViewById(R.id.edtSmsPrefix);
        // TYPE_NULL keeps the soft keyboard from opening, so the prefix changes only through the
        // picker or setPrefix.
        edtPrefix.setInputType(InputType.TYPE_NULL);
        // The focus listener covers the first tap, which in touch mode only gives focus and fires
        // no click; the click listener covers later taps made while the field is already focused.
        edtPrefix.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showPrefixPickerDialog();
                }
            }
        });
        // Default prefix until setPrefix or the picker replaces it.
        edtPrefix.setText("+86");
        edtPrefix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrefixPickerDialog();
            }
        });
        edtSms = findViewById(R.id.edtSms);
        edtSms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                // Empty is allowed; otherwise the raw text must be 5 to 14 characters inclusive.
                // Example: 4 characters fail, 5 and 14 pass, 15 fail.
                isValid = (length == 0) || (length >= 5 && length <= 14);
                edtSms.setError(isValid ?
                        null : UIUtils.getErrorMsg(getContext(), context.getString(R.string.setting_sms_error)));
            }
        });
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
        if (isFirst) {
            imageView.setImageResource(R.mipmap.add);
        } else {
            imageView.setImageResource(R.mipmap.remove);
        }
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void setPrefix(String prefix) {
        edtPrefix.setText(prefix);
    }

    public void setSms(String sms) {
        edtSms.setText(sms);
    }

    public String getPrefix() {
        return edtPrefix.getText().toString().trim();
    }

    public String getSms() {
        return edtSms.getText().toString().trim();
    }

    public void showIcon(boolean isShow) {
        if (isShow) {
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(INVISIBLE);
        }
    }

    private void showPrefixPickerDialog() {
        ListAdapter adapter = new CountryCodeListItemAdapter(getContext(), countryCodes);

        String currSelected = edtPrefix.getText().toString().trim();

        // Preselects the entry whose prefix part equals the current text. Row 0 stays selected
        // when the text is empty or nothing matches.
        int selection = 0;
        if (!currSelected.isEmpty()) {
            for (int i = 0, countryCodesLength = countryCodes.length; i < countryCodesLength; i++) {
                String countryCode = countryCodes[i];
                String[] splits = countryCode.split(",");
                if (splits.length == 2 && splits[1].equals(currSelected)) {
                    selection = i;
                    break;
                }
            }
        }

        // This widget is the click callback, so onClick below receives the chosen row index.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(adapter, selection, this)
                .create();
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is used directly as an index into countryCodes, so the adapter's rows must follow
        // that array's order.
        String selectedCountryCode = countryCodes[which];
        String[] splits = selectedCountryCode.split(",");
        if (splits.length == 2) {
            edtPrefix.setText(splits[1]);
        }

        // Single-choice items do not close the dialog by themselves, so it is dismissed here after
        // the prefix is copied.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setAddOrRemoveListener(final OnClickListener listener) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null listener is tolerated, and icon clicks then do nothing.
                if (listener != null) {
                    listener.onClick(SettingEditSms.this);
                }
            }
        });
    }

    public boolean isValid() {
        return isValid;
    }
}
