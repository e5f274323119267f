/*
 * Collects a sender or receiver contact (name, phone and address) and returns it to the calling
 * activity in the address_book result extra. The is_sender extra chooses the titles and colours,
 * and an incoming address_book extra pre-fills the form. Text watchers re-run addressIsValid on
 * every edit to enable or disable the save button. Saving either returns the entry at once or,
 * when the save checkbox is ticked, first hands it to the presenter and returns it from the add
 * callback. On every resume it queries the address book model and lists the result, and tapping a
 * listed entry returns that entry immediately.
 */
package com.dorrovia.friggatrack.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.AddressListItemAdapter;
import com.dorrovia.friggatrack.adapter.CountryCodeListItemAdapter;
import com.dorrovia.friggatrack.callback.IViewClick;
import com.dorrovia.friggatrack.model.AddressBookModelImpl;
import com.dorrovia.friggatrack.model.IAddressBookModel;
import com.dorrovia.friggatrack.presenter.IAddressBookAddModifyPresenter;
import com.dorrovia.friggatrack.presenter.impl.AddressBookAddModifyPresenterImpl;
import com.dorrovia.friggatrack.response.AddressBook;
import com.dorrovia.friggatrack.response.GetAddressBookResponse;
import com.dorrovia.friggatrack.utils.UIUtils;
import com.dorrovia.friggatrack.view.IAddressBookView;

public class AddressAddOrModifyActivity extends BaseActivity implements IViewClick.OnAddressClickListener, IAddressBookView {
    private final String TAG = "AddressAddOrModify";
    private boolean isSender;
    /**
     * Entry passed in for editing, or null when none was given. It is read only to pre-fill the
     * form.
     */
    private AddressBook addressBookBefore;
    /**
     * Entry built when save is pressed. It is kept in a field because add() must return it after
     * the presenter responds.
     */
    private AddressBook addressBookAfter;
    private CheckBox cbSaveAddressBook;
    private TextView tvHeadTitle;
    private View layoutCircle;
    private TextView tvTitle;
    private TextView tvSenderReceiver;
    private EditText etName;
    private TextView tvPrefix;
    private EditText etTel;
    private EditText etAddress;
    private TextView tvClear;
    private Button btnSave;
    private ListView lvAddressBook;
    private IAddressBookAddModifyPresenter addressBookPresenter;
    private IAddressBookModel addressBookModel;
    /**
     * Entries from the country_code array. Each is expected to have two comma-separated parts, and
     * the second part is the prefix shown in tvPrefix.
     */
    private String[] countryCodes;
    private AddressListItemAdapter addressListItemAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_add_modify);
        countryCodes = getResources().getStringArray(R.array.country_code);
        Intent intent = getIntent();
        // Defaults to the sender layout when the extra is absent.
        isSender = intent.getBooleanExtra("is_sender", true);
        addressBookBefore = (AddressBook) intent.getSerializableExtra("address_book");

        // Must run after the extras are read, because view setup branches on isSender and
        // pre-fills from addressBookBefore.
        initView();
        initTitleBar();

        addressBookPresenter = new AddressBookAddModifyPresenterImpl(this, this);
        addressBookModel = new AddressBookModelImpl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so the history list is queried again each
        // time the screen comes back.
        queryHistory();
    }

    private void initView() {
        cbSaveAddressBook = findViewById(R.id.cbSaveAddressBook);
        tvHeadTitle = findViewById(R.id.tvHeadTitle);
        layoutCircle = findViewById(R.id.layoutCircle);
        tvTitle = findViewById(R.id.tvTitle);
        tvSenderReceiver = findViewById(R.id.tvSenderReceiver);
        etName = findViewById(R.id.etName);
        tvPrefix = findViewById(R.id.tvPrefix);
        etTel = findViewById(R.id.etTel);
        etAddress = findViewById(R.id.etAddress);
        tvClear = findViewById(R.id.tvClear);
        btnSave = findViewById(R.id.btnSave);
        lvAddressBook = findViewById(R.id.lvAddressBook);

        addressListItemAdapter = new AddressListItemAdapter(this, this);
        lvAddressBook.setAdapter(addressListItemAdapter);

        // Save starts disabled; only the pre-fill below or a watcher that sees valid input turns
        // it on.
        btnSave.setEnabled(false);
        if (isSender) {
            tvHeadTitle.setText(getString(R.string.address_sender_title));
            layoutCircle.setBackgroundResource(R.drawable.circle_black_shape);
            tvTitle.setText(getString(R.string.address_sender_s));
            tvSenderReceiver.setText(getString(R.string.address_sender));
        } else {
            tvHeadTitle.setText(getString(R.string.address_receiver_title));
            layoutCircle.setBackgroundResource(R.drawable.circle_red_shape);
            tvTitle.setText(getString(R.string.address_receiver_r));
            tvSenderReceiver.setText(getString(R.string.address_receiver));
        }

        if (addressBookBefore != null) {
            etName.setText(addressBookBefore.getName());

            // Phone is stored as "<country code>_<number>"
            String dbPhone = addressBookBefore.getPhone();
            // The stored phone is "<code>_<number>", e.g. "44_2071234567" becomes prefix "+44" and
            // number "2071234567". Any value that does not split into exactly two parts leaves
            // both fields untouched.
            if (dbPhone != null && dbPhone.split("_").length == 2) {
                tvPrefix.setText("+" + addressBookBefore.getPhone().split("_")[0]);
                etTel.setText(addressBookBefore.getPhone().split("_")[1]);
            }

            etAddress.setText(addressBookBefore.getAddress());

            // The watchers are attached further down, so the setText calls above do not fire them,
            // and save is enabled directly here. The click handler re-checks addressIsValid before
            // building an entry.
            btnSave.setEnabled(true);
        }

        // Name and address are capped at 64 characters. The phone has no filter and its length is
        // checked by its watcher instead.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        etAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        etTel.setInputType(InputType.TYPE_CLASS_PHONE);

        tvPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void afterTextChanged(Editable s) {
                // The address content never affects validity, but editing it still refreshes the
                // button state.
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
            public void afterTextChanged(Editable s) {
                int len = s.toString().length();
                // Accepts 5 to 14 characters, the same range addressIsValid uses, e.g. 4 digits
                // shows the error and 5 clears it.
                boolean validate = (len >= 5 && len <= 14);
                // An empty phone is allowed, so no error is set for it.
                if (len > 0) {
                    etTel.setError(validate ? null :
                            UIUtils.getErrorMsg(getApplication(), getApplication().getString(R.string.setting_sms_error)));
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
            public void afterTextChanged(Editable s) {
                btnSave.setEnabled(addressIsValid());
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing leaves tvPrefix alone, so the chosen country code stays for the next
                // entry.
                etName.setText("");
                etTel.setText("");
                etAddress.setText("");

                btnSave.setEnabled(false);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                // The leading plus is stripped so that the stored phone becomes "<code>_<number>",
                // e.g. "+44" and "2071234567" give "44_2071234567".
                String prefix = tvPrefix.getText().toString().trim().replace("+", "");
                String tel = etTel.getText().toString().trim();
                String address = etAddress.getText().toString().trim();

                // Validity is checked again at click time, and nothing happens if it fails.
                if (addressIsValid()) {
                    addressBookAfter = new AddressBook();
                    addressBookAfter.setName(name);

                    // The phone is left unset when either part is empty. Since addressIsValid
                    // requires a prefix whenever a number is present, this happens only when the
                    // number is empty.
                    if (!prefix.isEmpty() && !tel.isEmpty()) {
                        addressBookAfter.setPhone(prefix + "_" + tel);
                    }
                    addressBookAfter.setAddress(address);

                    // When the box is unticked, the entry is returned without being stored. When
                    // it is ticked, the presenter stores it first and the result arrives through
                    // add().
                    if (!cbSaveAddressBook.isChecked()) {
                        addressCallback(addressBookAfter);
                    } else {
                        addressBookPresenter.add(addressBookAfter);
                    }
                }
            }
        });
    }

    private void showPrefixPickerDialog() {
        CountryCodeListItemAdapter countryCodeListItemAdapter = new CountryCodeListItemAdapter(this, countryCodes);
        // Falls back to the first country when the prefix is empty or matches no entry.
        int selectedIndex = 0;
        String prefix = tvPrefix.getText().toString().trim();

        if (!prefix.isEmpty()) {
            for (int i = 0; i < countryCodes.length; i++) {
                String[] split = countryCodes[i].split(",");

                // Only entries with exactly two comma-separated parts can match, and the
                // comparison uses the whole prefix text as currently shown.
                if (split.length == 2 && split[1].equals(prefix)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        AlertDialog dlg = new AlertDialog.Builder(this)
                .setSingleChoiceItems(countryCodeListItemAdapter, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] split = countryCodes[which].split(",");

                        if (split.length == 2) {
                            // Entries without exactly two parts are ignored and leave the prefix
                            // unchanged, but the dialog still closes.
                            tvPrefix.setText(split[1]);
                        }

                        // Dismissing right after a pick means one tap both selects and confirms.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();

        dlg.show();
    }

    private void initTitleBar() {
        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressAddOrModifyActivity.this.finish();
            }
        });
    }

    /**
     * A name is always required. An empty phone is accepted, but a non-empty one also needs a
     * prefix and a length of 5 to 14. For example, name "Ann" with no phone passes, while "Ann"
     * with "+44" and "1234" fails on length. The address is not checked.
     */
    private boolean addressIsValid() {
        String name = etName.getText().toString().trim();
        String prefix = tvPrefix.getText().toString().trim().replace("+", "");
        String tel = etTel.getText().toString().trim();
        boolean validate = (tel.length() >= 5 && tel.length() <= 14);

        if (!tel.isEmpty()) {
            if (!name.isEmpty() && !prefix.isEmpty() && validate) {
                return true;
            }
        } else {
            if (!name.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hands the entry back to the caller under address_book with RESULT_OK and closes this screen.
     * It is used for a direct save, a presenter save and a tapped history entry alike.
     */
    private void addressCallback(AddressBook addressBook) {
        Intent intent = new Intent();
        intent.putExtra("address_book", addressBook);
        AddressAddOrModifyActivity.this.setResult(Activity.RESULT_OK, intent);
        AddressAddOrModifyActivity.this.finish();
    }

    @Override
    public void onAddressClick(AddressBook address) {
        addressCallback(address);
    }

    @Override
    public void add(boolean result) {
        addressCallback(addressBookAfter);
    }

    @Override
    public void modify() {

    }

    private void queryHistory() {
        // The model is called with an empty string and the numbers 0 and 2, and its listener
        // receives the response.
        addressBookModel.list("", 0, 2, new IAddressBookModel.OnListListener() {
            @Override
            public void onLoadComplete(boolean success, int errCode, final GetAddressBookResponse resp) {
                // A failed query leaves the list with its previous contents.
                if (success) {
                    // The adapter is updated inside a Runnable posted to getHandler() rather than
                    // directly in the callback. resp is final so that the Runnable can read it.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            addressListItemAdapter.notifyDataSetChanged(resp.getData());
                        }
                    });
                }
            }
        });
    }
}
