/*
 * A login screen that also lets a user look up a tracking device without logging in, by typed id,
 * scanned barcode or NFC tag. Email and password go to the login presenter, while every device
 * lookup goes through deviceModel.publicDeviceCheck, whose answer is posted to mHandler and
 * handled on the main thread in processDeviceCheckResult. When the NFC dialog is open, that answer
 * drives a chain: read basic tag data, check the device, read full data, upload an event and
 * filtered sensor data, then open the tag detail when the dialog is dismissed. Outside the dialog,
 * a background tag read started by enableNfcBackgroundFeedback fills the id field and runs the
 * same check, which then navigates straight to a detail query. The flags isNfcJumpingDetail and
 * isNfcClicked are shared by these callbacks and reset by dialog cancel and onRestart.
 */
package com.dorrovia.friggatrack.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.LocationBean;
import com.dorrovia.friggatrack.bean.TagBasicDataBean;
import com.dorrovia.friggatrack.bean.TagDataUploadBean;
import com.dorrovia.friggatrack.bean.TagEventUploadBean;
import com.dorrovia.friggatrack.bean.TagSensorBean;
import com.dorrovia.friggatrack.callback.ILocation;
import com.dorrovia.friggatrack.callback.INfc;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.ILoginPresenter;
import com.dorrovia.friggatrack.presenter.impl.LoginImpl;
import com.dorrovia.friggatrack.response.DeviceCheckResponse;
import com.dorrovia.friggatrack.thirdparty.zxing.activity.CaptureActivity;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HintDialog;
import com.dorrovia.friggatrack.utils.LanguageUtils;
import com.dorrovia.friggatrack.utils.PermissionUtils;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.ILoginView;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.List;
import java.util.Locale;

/**
 * The activity passes itself as the listener to the NFC base class and to the device model, so
 * results of each step come back into the callback methods below.
 */
public class LoginActivity extends BaseNFCActivity
        implements ILoginView, INfc.OnTagDataReadListener, IDeviceModel.OnDeviceCheckListener,
        INfc.OnTagBasicDataReadListener, IDeviceModel.OnDataUploadListener, ILocation.OnLocationListener, IDeviceModel.OnEventUploadedListener, INfc.OnTagTerNoReadListener {
    /**
     * Request code for CaptureActivity, matched in onActivityResult; the camera permission request
     * uses the separate code 2.
     */
    private final int REQUEST_SCAN = 0;
    /**
     * Starts false, so the first tap on the visibility toggle shows the password in plain text.
     */
    private boolean showPass;
    private ImageView imgShowPass;
    private EditText edtTrackShipment = null;
    private EditText edtEmail = null;
    private EditText edtPassword = null;
    private ILoginPresenter loginPresenter;

    /**
     * Set when the NFC button is tapped and cleared by the dismiss and cancel listeners installed
     * in initViews.
     */
    private boolean isNfcClicked;
    private AlertDialog mNoticeDialog;

    private IDeviceModel deviceModel;

    /**
     * Latest answer from publicDeviceCheck, stored before the result message is posted;
     * processDeviceCheckResult, nfcDataReadedSuccess (for filtering) and nfcDataReadedFailed (for
     * the id) read it later.
     */
    private DeviceCheckResponse deviceCheckResponse;

    /**
     * Message codes that tell mHandler which of the two result handlers to run.
     */
    private static final int MSG_DEVICE_CHECK_RESULT = 1;
    private static final int MSG_DATA_UPLOADED_RESULT = 2;

    /**
     * True once a flow has started or scheduled a detail query; nfcTerNoReadedSuccess ignores
     * background tag reads while it is set, so one tap cannot launch two detail screens.
     */
    private boolean isNfcJumpingDetail;
    /**
     * Running state taken from the tag's basic data and passed on to publicUploadData.
     */
    private boolean tagIsRunning;

    private Button btnTempUnitSwitcher;

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper, and the process methods run on the UI thread whatever thread the model callback
     * used.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The keys "success" and "code" are written by onDeviceCheckResult and onDataUploaded;
            // a missing key would read as false or 0.
            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("success");
            int code = bundle.getInt("code");

            // Any other message code is ignored.
            switch (msg.what) {
                case MSG_DEVICE_CHECK_RESULT:
                    processDeviceCheckResult(success, code);
                    break;
                case MSG_DATA_UPLOADED_RESULT:
                    processDataUploaded(success, code);
                    break;
            }
        }
    };

    /**
     * Null until an NFC basic read succeeds, for example after a typed query; event uploads carry
     * it as is, and the realtime temperature is only copied when it is non-null.
     */
    private TagBasicDataBean mTagBasicDataBean;
    /**
     * Last location from onReveiveLocation; uploads pass it even when no location has arrived yet
     * and it is still null.
     */
    private LocationBean mLocationBean;
    private TextView tv_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();

        // initViews runs first, so the fields used by updateVersion and updateBtnTempUnitText are
        // set before the presenter exists.
        deviceModel = new DeviceModelImpl();
        loginPresenter = new LoginImpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // When the user comes back from another screen and no NFC dialog is open, the detail flag
        // is cleared and background tag reading is turned on again, so the next tap can navigate.
        if (!nfcDialogIsShow()) {
            isNfcJumpingDetail = false;
            enableNfcBackgroundFeedback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        edtTrackShipment = findViewById(R.id.edtTrackShipment);
        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        btnTempUnitSwitcher = findViewById(R.id.btnTempUnitSwitcher);
        tv_signup = findViewById(R.id.tv_signup);

        // Changing the temperature unit asks for confirmation; only OK calls the presenter, and
        // Cancel does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(R.string.change_temp_unit_title);
                builder.setMessage(R.string.change_temp_unit_content);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginPresenter.changeTempUnit();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        };
        btnTempUnitSwitcher.setOnClickListener(onClickListener);

        imgShowPass = findViewById(R.id.imgShowPass);

        Button btnChangeLanguage = findViewById(R.id.btnChangeLanguage);
        btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, SelectLanguageActivity.class);
                startActivity(i);
            }
        });

        Button btnQuery = findViewById(R.id.btnQuery);
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnQueryClick();
            }
        });

        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoticeDialog(getString(R.string.signup_note));
            }
        });

        // Background tag reading starts as soon as the views are set up.
        enableNfcBackgroundFeedback();

        // Default dismiss behaviour; processDeviceCheckResult and processDataUploaded install
        // other dismiss listeners that open the detail query.
        setOnNfcDismissListener(new INfc.OnNfcDismissListener() {
            @Override
            public void nfcDismiss() {
                isNfcClicked = false;
            }
        });

        // Cancelling the NFC dialog resets both flags and resumes background reading, so a tag tap
        // again goes to nfcTerNoReadedSuccess.
        this.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isNfcJumpingDetail = false;
                isNfcClicked = false;

                enableNfcBackgroundFeedback();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Waits 500 ms on the main looper, then sets the base-class state for background feedback,
     * selects command status 1 and enables reader mode, with this activity registered as the
     * terminal-number listener.
     */
    private void enableNfcBackgroundFeedback() {
        // Captured in a local because inside the anonymous Runnable `this` would refer to the
        // Runnable.
        INfc.OnTagTerNoReadListener  listener = this;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isVisibleToUser = true;
                setOnTagTerNoReadListener(listener);
                canNfcFeedbackBackground = true;
                mNfcCommandStatus = 1;
                enableReaderMode(true);
            }
        }, 500);
    }

    /**
     * Builds the dialog once and reuses it; on first show msg is the title, while later calls set
     * it as the message instead. Because it is not cancelable, only the confirm button closes it.
     */
    private void showNoticeDialog(String msg) {
        if (mNoticeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.signup_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mNoticeDialog.cancel();
                        }
                    });

            View view = View.inflate(this, R.layout.signup_note_dialog, null);
            TextView tvWebsite = view.findViewById(R.id.tvWebsite);
            // A China locale shows one address and any other locale the other; the copy icon
            // copies whichever text is shown.
            tvWebsite.setText(LanguageUtils.getLocale() == Locale.CHINA ? "https://cloud-cn.example/" :
                    "https://cloud.example/");
            ImageView imgCopy = view.findViewById(R.id.imgCopy);
            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.CopyToClipboard(LoginActivity.this, tvWebsite.getText().toString());
                    HintDialog.successDialog(LoginActivity.this, getString(R.string.copy_ok));
                }
            });
            builder.setView(view);
            mNoticeDialog = builder.show();

        } else {
            if (!mNoticeDialog.isShowing()) {
                mNoticeDialog.show();
            }
            mNoticeDialog.setMessage(msg);
        }
    }

    /**
     * Five list items map positions 0 to 4 onto the vendor net values "frigga", "pre", "dev",
     * "test" and "native"; changeVersion runs after every pick, even for a position outside that
     * range, which stores nothing.
     */
    private void showBottomNetSheet() {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder
                .addItem("外网")
                .addItem("预服务器")
                .addItem("82内部网络")
                .addItem("82外部网络")
                .addItem("本地")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        switch (position) {
                            case 0:
                                Storage.setVendorNet("frigga");
                                break;
                            case 1:
                                Storage.setVendorNet("pre");
                                break;
                            case 2:
                                Storage.setVendorNet("dev");
                                break;
                            case 3:
                                Storage.setVendorNet("test");
                                break;
                            case 4:
                                Storage.setVendorNet("native");
                                break;
                        }
                        loginPresenter.changeVersion();
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void updateVersion(String version) {
        TextView tvVersion = findViewById(R.id.version);
        tvVersion.setText(version);
    }

    @Override
    public void updateBtnTempUnitText(String s) {
        btnTempUnitSwitcher.setText(s);
    }

    /**
     * The result comes back through onDeviceCheckResult; with no NFC dialog open,
     * processDeviceCheckResult takes the branch that navigates to detail.
     */
    private void onBtnQueryClick() {
        String shipmentNum = Utils.getEditText(edtTrackShipment);
        deviceModel.publicDeviceCheck(shipmentNum, this);
    }

    /**
     * The View parameter matches the signature Android requires for layout onClick handlers.
     */
    public void onBtnLoginClick(View view) {
        String email = Utils.getEditText(edtEmail);
        String password = Utils.getEditText(edtPassword);

        loginPresenter.doLogin(email, password);
    }


    /**
     * Hidden mode uses the text class with the password variation, and visible mode sets only the
     * visible-password variation.
     */
    public void onBtnSwitchPasswordVisibleClick(View view) {
        if (showPass) {
            showPass = false;
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imgShowPass.setImageResource(R.mipmap.hide_pass);
        } else {
            showPass = true;
            edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imgShowPass.setImageResource(R.mipmap.show_pass);
        }
        Editable etext = edtPassword.getText();
        // Moves the cursor to the end, so typing continues after the existing characters once the
        // input type has changed.
        Selection.setSelection(etext, etext.length());
    }

    /**
     * Without camera permission the scanner is not opened; the request uses code 2, and
     * onRequestPermissionsResult launches the scanner if it is granted.
     */
    public void onBtnScanClick(View view) {
        if (PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(this, CaptureActivity.class),
                    REQUEST_SCAN);
        } else {
            PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 2, R.string.scan_permission);
        }
    }

    /**
     * Command status 0 plus the basic-data listener makes the next tag read report through
     * nfcBasicDataReadedSuccess instead of the terminal-number path; location is requested here so
     * mLocationBean can be filled before uploads.
     */
    public void onBtnNfcClick(View view) {
        isNfcClicked = true;

        mNfcCommandStatus = 0;
        setOnTagBasicDataReadListener(LoginActivity.this);

        nfcDialog();

        setNfcScanedDismiss(false);
        startGetLocation();
        setOnLocationListener(LoginActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the camera request in onBtnScanClick; other codes are passed to the base
        // class.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CaptureActivity.class),
                        REQUEST_SCAN);
            } else {
                Toast.makeText(this, getString(R.string.scan_permission), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void forgotPassword(View view) {
        Intent i = new Intent(this, ForgotPasswordActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN:
                if (resultCode == RESULT_OK) {
                    String terId = data.getStringExtra("barCode");
                    // Only ids of 8 or 14 characters are accepted: "12345678" is queried at once,
                    // while a 10-character code only shows the invalid-id toast.
                    if (terId.length() == 8 || terId.length() == 14) {
                        edtTrackShipment.setText(terId);
                        Editable etext = edtTrackShipment.getText();
                        Selection.setSelection(etext, etext.length());
                        onBtnQueryClick();
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_invalid_device_id), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void nfcBasicDataStartScan() {
        setProgressBar(20, getString(R.string.nfc_notice_start_scan));
    }

    @Override
    public void nfcBasicDataReadedSuccess(final TagBasicDataBean basicData) {
        tagIsRunning = basicData.isRunning();

        setTitle(getString(R.string.nfc_notice_read_ing));

        setProgressBar(25, getString(R.string.nfc_start_check_device_status_hint));

        mTagBasicDataBean = basicData;

        deviceModel.publicDeviceCheck(basicData.getTerNo(), this);
    }

    @Override
    public void nfcBasicDataReadedFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onDeviceCheckResult(boolean success, int code, DeviceCheckResponse deviceCheckResponse) {
        // Stored in a field for the handler to read; a second result arriving before the first is
        // handled would replace it.
        this.deviceCheckResponse = deviceCheckResponse;
        Message message = new Message();
        message.what = MSG_DEVICE_CHECK_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putBoolean("success", success);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * On failure the error goes into the dialog's progress or a failure hint. On success with the
     * dialog open, an inactive device gets a success event and opens detail on dismiss, a
     * frequently read device stops with a notice, and otherwise the full data read starts. Without
     * the dialog, device type 1 uses query and every other type uses queryPublicTagDetail.
     */
    private void processDeviceCheckResult(boolean success, int code) {
        if (success) {
            int deviceType = deviceCheckResponse.getDeviceType();
            final String terNo = deviceCheckResponse.getTerNo();
            boolean isActive = deviceCheckResponse.isActive();

            if (nfcDialogIsShow()) {
                edtTrackShipment.setText(terNo);

                // An inactive device is not read further; the event is uploaded with type 3 and
                // success true.
                if (!isActive) {
                    TagEventUploadBean eventBean = new TagEventUploadBean(terNo,
                            3, true, 0, null,
                            mTagBasicDataBean, mLocationBean);
                    deviceModel.publicUploadEvent(eventBean, this);

                    isNfcJumpingDetail = true;

                    setOnNfcDismissListener(new INfc.OnNfcDismissListener() {
                        @Override
                        public void nfcDismiss() {
                            loginPresenter.queryPublicTagDetail(terNo, true);
                        }
                    });
                    // Set just before setProgressBar(100, ...), here and in processDataUploaded,
                    // the two places that end an NFC flow with a detail query on dismiss.
                    nfcScanEndDismissNfcDialog = true;
                    setProgressBar(100, true, ErrorMsg.get(this, code));
                } else {
                    if (deviceCheckResponse.isFrequentlyRead()) {
                        setProgressBar(100, false, getString(R.string.nfc_read_frequently));
                    } else {
                        startGetLocation();
                        setProgressBar(70, getString(R.string.nfc_read_data_ing_hint));
                        // Switching from the status 0 set in onBtnNfcClick to 9, with the data
                        // listener registered, makes the next instruction's result arrive in
                        // nfcDataReadedSuccess or nfcDataReadedFailed.
                        mNfcCommandStatus = 9;
                        this.setOnTagDataReadListener(this);
                        nextTurnSendInstruct();
                    }
                }
            } else {
                isNfcJumpingDetail = true;

                if (deviceType == 1) {
                    loginPresenter.query(terNo);
                } else {
                    loginPresenter.queryPublicTagDetail(terNo, true);
                }
            }
        } else {
            if (nfcDialogIsShow()) {
                setProgressBar(100, false, ErrorMsg.get(this, code));
            } else {
                HintDialog.failedDialog(this, ErrorMsg.get(this, code));
            }
        }
    }

    @Override
    public void nfcDataStartScan() {

    }

    @Override
    public void nfcDataReadedSuccess(String terNo, TagDataUploadBean tagDatas) {
        notifyNfcNoNeed();
        setProgressBar(80, getString(R.string.nfc_upload_data_ing_hint));

        /** event SUCCESS is UPLOAD FIRST, fetch filtered data wont affect success event state**/
        TagEventUploadBean eventUploadBean = new TagEventUploadBean(terNo,
                3, true, 0, null,
                mTagBasicDataBean, mLocationBean);

        deviceModel.publicUploadEvent(eventUploadBean, LoginActivity.this);

        // Readings are filtered against the device check response before upload; the realtime
        // temperature comes from the earlier basic read when there was one.
        List<TagSensorBean> filteredDatas = Utils.filterUploadedDatas(deviceCheckResponse, tagDatas.getTagSensorBeans());

        if (mTagBasicDataBean != null)
            tagDatas.setRealtimeTemp(mTagBasicDataBean.getTemp());

        // If filtering leaves nothing, the upload is skipped and a success with code -1 is sent,
        // so the dialog still finishes through processDataUploaded.
        if (filteredDatas.size() > 0) {
            deviceModel.publicUploadData(terNo, tagIsRunning, tagDatas, mLocationBean, LoginActivity.this);
        } else {
            onDataUploaded(true, -1);
        }
    }

    @Override
    public void nfcDataReadedFailed(int errorCode, String errorMsg) {
        // A failed read still uploads an event, with success false and the reader's error code and
        // message, and then opens detail using the id that processDeviceCheckResult put into
        // edtTrackShipment.
        TagEventUploadBean eventUploadBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(),
                3, false, errorCode, errorMsg,
                mTagBasicDataBean, mLocationBean);
        deviceModel.publicUploadEvent(eventUploadBean, LoginActivity.this);

        isNfcJumpingDetail = true;
        disNFCDialog();
        loginPresenter.queryPublicTagDetail(edtTrackShipment.getText().toString(), true);
    }

    @Override
    public void onDataUploaded(boolean success, int code) {
        // Same hand-off as onDeviceCheckResult, so the final UI step runs on the main thread.
        Message message = new Message();
        message.what = MSG_DATA_UPLOADED_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putBoolean("success", success);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void onReveiveLocation(boolean success, LocationBean locationBean, int code) {
        // Stored whatever the success flag is, so a later failed callback replaces an earlier bean
        // with the one it passes.
        mLocationBean = locationBean;
    }

    /**
     * Success and code are not looked at: the dialog always ends at 100 as a success, and detail
     * for the id in the text field opens on dismiss.
     */
    private void processDataUploaded(boolean success, int code) {
        isNfcJumpingDetail = true;

        setOnNfcDismissListener(new INfc.OnNfcDismissListener() {
            @Override
            public void nfcDismiss() {
                loginPresenter.queryPublicTagDetail(edtTrackShipment.getText().toString(), true);
            }
        });
        nfcScanEndDismissNfcDialog = true;
        setProgressBar(100, true, null);
    }

    @Override
    public void onEventUploadedResult(boolean success, int code) {

    }

    @Override
    public void nfcTerNoStartScan() {

    }

    @Override
    public void nfcTerNoReadedFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void nfcTerNoReadedSuccess(String terMac) {
        // Background reads act only when no detail navigation is pending and no NFC dialog is
        // open; the same 8-or-14-character rule as the scanner applies, and a valid id goes
        // through the non-dialog branch of processDeviceCheckResult.
        if (!isNfcJumpingDetail && !nfcDialogIsShow())
        {
            if (terMac.length() == 8 || terMac.length() == 14) {
                edtTrackShipment.setText(terMac);
                Editable etext = edtTrackShipment.getText();
                Selection.setSelection(etext, etext.length());
                onBtnQueryClick();
            } else {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_invalid_device_id), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
