/*
 * Edits one address-book entry, either starting blank (is_add true, the default) or filled from
 * the address_book extra. A phone is kept as a country prefix and a number joined by an
 * underscore, and is split back into the prefix label and the number field on load. Each field's
 * text watcher re-runs addressIsValid to enable or disable Save, and Save builds a new entry and
 * passes it to the presenter's add or modify. The presenter reports back through add and modify,
 * which set RESULT_OK and close, so the list screen reloads.
 */
package com.dorrovia.friggatrack.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.CountryCodeListItemAdapter;
import com.dorrovia.friggatrack.presenter.IAddressBookAddModifyPresenter;
import com.dorrovia.friggatrack.presenter.impl.AddressBookAddModifyPresenterImpl;
import com.dorrovia.friggatrack.response.AddressBook;
import com.dorrovia.friggatrack.utils.UIUtils;
import com.dorrovia.friggatrack.view.IAddressBookView;

public class AddressBookAddOrModifyActivity extends BaseActivity implements IAddressBookView {
    private final String TAG = "AddressBookAddOrModify";
    private boolean isAdd;
    private AddressBook addressBook;
    private IAddressBookAddModifyPresenter addressBookPresenter;
    private EditText etName;
    private EditText etTel;
    private EditText etAddress;
    private TextView tvClear, tvPrefix, tvTitle;
    /**
     * Loaded from the country_code array resource; each entry is split on commas, and its second
     * field is the prefix that gets shown.
     */
    private String[] countryCodes;
    private Button btnSave;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_add_modify);
        countryCodes = getResources().getStringArray(R.array.country_code);
        context = this;
        Intent intent = getIntent();
        // A missing extra counts as add mode.
        isAdd = intent.getBooleanExtra("is_add", true);
        // Null in add mode; in modify mode this entry's id is used when saving.
        addressBook = (AddressBook) intent.getSerializableExtra("address_book");
        initView();
        initTitleBar();
        addressBookPresenter = new AddressBookAddModifyPresenterImpl(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        etName = findViewById(R.id.etName);
        tvPrefix = findViewById(R.id.tvPrefix);
        etTel = findViewById(R.id.etTel);
        etAddress = findViewById(R.id.etAddress);
        tvClear = findViewById(R.id.tvClear);
        btnSave = findViewById(R.id.btnSave);
        // Save stays disabled until the fields pass addressIsValid; an entry passed in from the
        // list starts with Save enabled.
        btnSave.setEnabled(false);
        if (isAdd)
            tvTitle.setText(getString(R.string.address_book_add));
        else
            tvTitle.setText(getString(R.string.address_book_modify));

        if (addressBook != null) {
            etName.setText(addressBook.getName());
            // The phone is split only when it has exactly one underscore, e.g. "1_55501" gives
            // prefix "+1" and number "55501"; otherwise both fields keep their layout defaults.
            if (!TextUtils.isEmpty(addressBook.getPhone()) && addressBook.getPhone().split("_").length == 2) {
                tvPrefix.setText("+" + addressBook.getPhone().split("_")[0]);
                etTel.setText(addressBook.getPhone().split("_")[1]);
            }
            etAddress.setText(addressBook.getAddress());
            btnSave.setEnabled(true);
        }
        // Name and address are each capped at 64 characters.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        etAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        etTel.setInputType(InputType.TYPE_CLASS_PHONE);

        tvPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrefixPickerDialog();
            }
        });

        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnSave.setEnabled(addressIsValid());
            }
        });
        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty phone skips the error check because a phone is optional; otherwise 5 to
                // 14 characters clears the error, and e.g. 4 shows it.
                int length = editable.toString().length();
                if (length > 0) {
                    boolean isValid = length >= 5 && length <= 14;
                    etTel.setError(isValid ? null : UIUtils.getErrorMsg
                            (getApplication(),
                                    getApplication().getString(R.string.setting_sms_error)));
                }
                btnSave.setEnabled(addressIsValid());
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnSave.setEnabled(addressIsValid());
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setText("");
                etTel.setText("");
                etAddress.setText("");
                // Save is disabled directly, since an empty name never passes addressIsValid.
                btnSave.setEnabled(false);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString().trim();
                // The prefix label carries a plus sign, which is stripped so the stored phone
                // holds only the code.
                String completePrefix = tvPrefix.getText().toString().trim().replace("+", "");
                String phoneNum = etTel.getText().toString().trim();
                String address = etAddress.getText().toString().trim();
                // Validity is checked again before the entry is built.
                if (addressIsValid()) {
                    AddressBook addressBook = new AddressBook();
                    addressBook.setName(name);
                    // The phone is set only when both parts are present; otherwise no phone is
                    // assigned to the new entry.
                    if (!completePrefix.isEmpty() && !phoneNum.isEmpty())
                        addressBook.setPhone(completePrefix + "_" + phoneNum);
                    addressBook.setAddress(address);
                    // Add mode sends the new entry; modify mode sends it together with the id of
                    // the entry received in onCreate.
                    if (isAdd)
                        addressBookPresenter.add(addressBook);
                    else addressBookPresenter.modify(AddressBookAddOrModifyActivity.this.addressBook.getId(), addressBook);
                }
            }
        });
    }

    private void showPrefixPickerDialog() {
        CountryCodeListItemAdapter dialogAdapter = new CountryCodeListItemAdapter(this, countryCodes);
        String currentPrefix = tvPrefix.getText().toString().trim();
        // Falls back to the first entry when the prefix is empty or matches none.
        int checkedItem = 0;
        if (!currentPrefix.isEmpty()) {
            for (int i = 0; i < countryCodes.length; i++) {
                String[] countryItem = countryCodes[i].split(",");
                if (countryItem.length == 2) {
                    // Compares the entry's second field with the displayed prefix text exactly,
                    // plus sign included.
                    if (countryItem[1].equals(currentPrefix)) {
                        checkedItem = i;
                        break;
                    }
                }
            }
        }
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(dialogAdapter, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String[] countryItem = countryCodes[i].split(",");
                        // Entries without exactly two fields leave the prefix unchanged, but the
                        // dialog still closes.
                        if (countryItem.length == 2)
                            tvPrefix.setText(countryItem[1]);
                        if (dialogInterface != null)
                            dialogInterface.dismiss();
                    }
                }).create().show();
    }


    /**
     * The name is required and the phone is optional, but a typed phone needs a prefix and 5 to 14
     * characters after trimming. E.g. name "A" with phone "1234" fails, while "12345" passes when
     * a prefix is set.
     */
    private boolean addressIsValid() {
        String name = etName.getText().toString().trim();
        String prefix = tvPrefix.getText().toString().trim().replace("+", "");
        String phoneNum = etTel.getText().toString().trim();
        boolean phoneIsValid = phoneNum.length() >= 5 && phoneNum.length() <= 14;
        if (phoneNum.isEmpty()) {
            return !name.isEmpty();
        } else {
            return !name.isEmpty() && !prefix.isEmpty() && phoneIsValid;
        }
    }

    private void addressCallback() {
        // RESULT_OK with an empty intent tells the list screen to reload.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void initTitleBar() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void add(boolean isSuccess) {
        // A failed add keeps the form open for another try.
        if (isSuccess)
            addressCallback();
    }

    @Override
    public void modify() {
        // Modify closes without checking a success flag.
        addressCallback();
    }
}
