/*
 * Provides a screen that edits a tag's shipment, alert and notification settings and starts tags
 * over NFC, either one given tag or a batch. onCreate picks one of three modes from intent extras:
 * edit settings (isSetting), start one given tag (startTagNeedParamsFill), or batch start. The
 * presenters then fill the form through the IDeviceSettingView update callbacks. save() gathers
 * the form with prepareData() and either pushes parameters at once or opens the NFC dialog. Each
 * tapped tag then runs a callback chain: basic read, server device check, start command or data
 * read and upload, parameter sync, then a bind upload whose result returns through mHandler. The
 * fields mSettingValues, deviceCheckResponse, mBasicDataBean, tagNos and originCount carry state
 * between these callbacks and bound the batch.
 */
package com.dorrovia.friggatrack.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.BaseValueBean;
import com.dorrovia.friggatrack.bean.DeviceDetailBean;
import com.dorrovia.friggatrack.bean.LocationBean;
import com.dorrovia.friggatrack.bean.ShipmentDetailBean;
import com.dorrovia.friggatrack.bean.TagBasicDataBean;
import com.dorrovia.friggatrack.bean.TagDataUploadBean;
import com.dorrovia.friggatrack.bean.TagEventUploadBean;
import com.dorrovia.friggatrack.bean.TagSensorBean;
import com.dorrovia.friggatrack.callback.IIntervalSelect;
import com.dorrovia.friggatrack.callback.ILocation;
import com.dorrovia.friggatrack.callback.INfc;
import com.dorrovia.friggatrack.callback.IViewClick;
import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.pojo.CargoExtraPOJO;
import com.dorrovia.friggatrack.presenter.IDeviceSettingPrestener;
import com.dorrovia.friggatrack.presenter.ITagSettingPresenter;
import com.dorrovia.friggatrack.presenter.impl.TagSettingPresenterImpl;
import com.dorrovia.friggatrack.response.AddressBook;
import com.dorrovia.friggatrack.response.DeviceCheckResponse;
import com.dorrovia.friggatrack.response.ShipmentDetail;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;
import com.dorrovia.friggatrack.thirdparty.zxing.activity.CaptureActivity;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HintDialog;
import com.dorrovia.friggatrack.utils.PermissionUtils;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IDeviceSettingView;
import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;
import com.dorrovia.friggatrack.view.bean.NfcStartParams;
import com.dorrovia.friggatrack.view.bean.Notification;
import com.dorrovia.friggatrack.widget.AbstractAlertThreshold;
import com.dorrovia.friggatrack.widget.AlertThresholdViewFactory;
import com.dorrovia.friggatrack.widget.PleaseWaitDialog;
import com.dorrovia.friggatrack.widget.SettingAlertSwitch;
import com.dorrovia.friggatrack.widget.SettingEditEmail;
import com.dorrovia.friggatrack.widget.SettingEditSms;
import com.dorrovia.friggatrack.widget.SettingIntervalSelector;
import com.dorrovia.friggatrack.widget.SettingItemAddressBook;
import com.dorrovia.friggatrack.widget.SettingItemWithScan;
import com.dorrovia.friggatrack.widget.SettingSelector;
import com.dorrovia.friggatrack.widget.SettingShipmentItem;
import com.dorrovia.friggatrack.widget.SettingShipmentTime;
import com.dorrovia.friggatrack.widget.SettingShipmentTimezone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity implements every NFC, device-model, location and click callback itself, so it is
 * passed as the listener to deviceModel, to the NFC base class and to its widgets, and all steps
 * share its fields.
 */
public class TagSettingActivity extends BaseNFCActivity implements IDeviceSettingView,
        INfc.OnTagStartListener, INfc.OnTagDataReadListener,
        IDeviceModel.OnDeviceCheckListener, IDeviceModel.OnDataUploadListener,
        ILocation.OnLocationListener, IDeviceModel.OnBindUploadedListener,
        IDeviceModel.OnEventUploadedListener, INfc.OnTagBasicDataReadListener,
        IViewClick.OnSettingScanClickListener, IViewClick.OnAddressBookClickListener,
        IViewClick.OnAddressInputClickListener {

    /**
     * What codes for mHandler: code 1 carries a bind upload result in its Bundle, and code 2 asks
     * to open the NFC dialog. Both are sent from callbacks and dispatched in handleMessage.
     */
    private static final int MSG_BIND_UPLOAD_RESULT = 1;
    private static final int MSG_SHOW_NFC_DIALOG = 2;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Code 0 is taken by
     * the cargo list and checked before these, so these codes must stay nonzero.
     */
    private final int REQUEST_SCAN_SHIPMENT = 10;
    private final int REQUEST_SCAN_AWB = 11;
    private final int REQUEST_SCAN_CONTAINER_NBR = 12;
    private final int REQUEST_SCAN_FLIGHT_NBR = 13;
    private final int REQUEST_SELECT_SENDER_ADDRESS = 14;
    private final int REQUEST_SELECT_RECEIVER_ADDRESS = 15;
    private final int REQUEST_INPUT_SENDER_ADDRESS = 16;
    private final int REQUEST_INPUT_RECEIVER_ADDRESS = 17;
    /**
     * Caps on email and SMS rows. The add methods stop creating rows at 3 and hide the first row's
     * add icon once the cap is reached.
     */
    private final int MAX_EMAIL_COUNT = 3;
    private final int MAX_SMS_COUNT = 3;
    /**
     * The two fields hold separate TagSettingPresenterImpl instances over the same mDetail.
     * presenter loads, checks and sets parameters, and tagSettingPrestener loads the default
     * product model and same-shipment counts.
     */
    private IDeviceSettingPrestener presenter;
    private ITagSettingPresenter tagSettingPrestener;

    //Shipment
    private SettingItemWithScan ssiShipmentId;
    private SettingShipmentItem ssiAssetId;
    private SettingShipmentItem ssiGoods;
    private SettingShipmentItem ssiVehicle;
    private SettingShipmentItem ssiCarrier;
    /**
     * The widget shows only the contact name, while senderInfo keeps name, phone and address for
     * getShipment.
     */
    private SettingItemAddressBook senderAddressBook;         //select or input
    private SettingItemAddressBook receiverAddressBook;
    private SettingShipmentTime sstDepartureTime;         //Planned departure time
    private SettingShipmentTime sstArrivalTime;           //Planned arrival time
    private SettingShipmentTimezone ssiTimeZone;
    private SettingItemWithScan ssiAwb;
    private SettingItemWithScan ssiContainerNbr;
    private SettingItemWithScan ssiFlightNbr;
    private SettingSelector shipmentModeSelector;
    private SettingShipmentItem ssiPersonalRef;
    private LinearLayout linearLayoutThreshold;

    private SettingIntervalSelector sisRead;
    private SettingIntervalSelector sisStartDelay;
    private LinearLayout linearLayoutEmail;
    private LinearLayout linearLayoutSms;

    private IDeviceModel deviceModel;
    /**
     * Result of the last server device check. Once it is set, prepareData uses its terminal number
     * in start modes, and the NFC callbacks read it for event and bind uploads.
     */
    private DeviceCheckResponse deviceCheckResponse;
    //For locate
    private LocationBean mLocationBean;
    private ProgressDialog progress;
    /**
     * True when editing an existing tag's settings and false for both start modes. When the extra
     * is absent it stays true.
     */
    private boolean isSetting = true;
    /**
     * In start mode, true when one given tag from device_detail must be started. The scanned tag
     * must then match its device id, and the screen closes after one successful bind.
     */
    private boolean startTagNeedParamsFill = false;
    /**
     * Basic data from the last NFC read. onBindUploadedResult takes the terminal number from it,
     * and it is cleared when a basic read fails.
     */
    private TagBasicDataBean mBasicDataBean;
    /**
     * Snapshot of the form taken in onDeviceCheckResult, so the parameters synced to a tag are
     * those present when that tag was checked.
     */
    private DeviceDetailBean mSettingValues;

    private final ArrayList<SettingEditEmail> emailList = new ArrayList<>();
    private final ArrayList<SettingEditSms> smsList = new ArrayList<>();
    /**
     * Alert switches keyed by data type, in insertion order. getSensors reads each switch's
     * checked state from here, and a later put with the same type replaces the earlier entry.
     */
    private final Map<String, SettingAlertSwitch> alertSwitchesByType = new LinkedHashMap<>();
    private GridLayout gridLayoutReceiveAlert;
    private CustomDialog exceedLimitDialog;
    private QueryTagDetailResponse mDetail;
    /**
     * Last list passed to updateThreshold. initThreshold reads its temp entry for the allowed min
     * and max range.
     */
    private List<AlertThresholdVO> defaultThresholds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_settings);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        // isSetting defaults to true and the fill flag to false, so an intent without these extras
        // opens the edit-settings mode.
        isSetting = intent.getBooleanExtra("tag_is_setting", true);
        startTagNeedParamsFill = intent.getBooleanExtra("tag_start_need_params_fill", false);
        // Edit mode and single-tag start both need an existing detail. Without it the activity
        // finishes before any view or receiver is set up, while batch start works from an empty
        // detail.
        if (isSetting || startTagNeedParamsFill) {
            mDetail = (QueryTagDetailResponse) intent.getSerializableExtra("device_detail");
            if (mDetail == null) {
                finish();
                return;
            }
        } else {
            mDetail = new QueryTagDetailResponse();
        }
        deviceModel = new DeviceModelImpl();
        presenter = new TagSettingPresenterImpl(this, this.mDetail);
        tagSettingPrestener = new TagSettingPresenterImpl(this, mDetail);


        // initViews must run first because initTagDefaultData writes into ssiTimeZone, which
        // initViews looks up.
        initViews();
        initTagDefaultData();
        initTitleBar();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorrovia.friggatrack.action.TEMP_UNIT_CHANGED");
        // Registered here and unregistered in onDestroy. While the activity lives, each broadcast
        // flips the stored temperature unit.
        registerReceiver(tempUnitChangedReceiver, intentFilter);

        // Edit mode and single-tag start load the tag's current parameters through
        // presenter.getParams. Batch start loads only the default product model, and both results
        // arrive through the update callbacks.
        if (isSetting) {
            presenter.getParams(mDetail.getDeviceId());
        } else {
            if (startTagNeedParamsFill) {
                presenter.getParams(mDetail.getDeviceId());
            } else {
                tagSettingPrestener.getDefaultProductModel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try covers the early-finish path in onCreate, where the activity finishes before
        // registerReceiver runs. unregisterReceiver throws IllegalArgumentException for a receiver
        // that was never registered.
        try {
            if (tempUnitChangedReceiver != null) {
                unregisterReceiver(tempUnitChangedReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Initialize control instances
    private Button btnCargoName;

    private Button btnStart;
    private View layoutCargoSelect;
    private View loyoutStart;
    private View layoutIntervalRoot;
    /**
     * Terminal numbers bound in the current start run. The save and start buttons reset it,
     * onBindUploadedResult appends to it without duplicates, and changeCount counts it.
     */
    private List<String> tagNos;
    /**
     * Start time sent with the bind upload. It is the timestamp from nfcStartSuccess, or the bound
     * time read from a tag that was already running.
     */
    private long tagStartTime;
    /**
     * Whether the last scanned tag reported itself running. It steers onDeviceCheckResult and
     * makes the setParams callback skip its own bind upload.
     */
    private boolean tagIsRunning;
    private SettingShipmentItem batchStartCnt;
    private CheckBox cbAutoGen;

    private void initViews() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        // FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus ahead of its input children.
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

        ssiShipmentId = findViewById(R.id.ssiShipmentId);
        ssiShipmentId.setMaxLength(50);
        ssiShipmentId.setErrorMsg(getString(R.string.setting_shipmentid_error));
        ssiShipmentId.setOnScanClickListener(this, ssiShipmentId);

        batchStartCnt = findViewById(R.id.batchStartCnt);
        // Batch size field accepting 1 to 10000. Its text is the limit read by save, changeCount,
        // popNfcDialog and updateSameShipmentCnt.
        batchStartCnt.setInputTypeNumber(1, 10000);
        // Only batch start shows the batch size. The other modes hide it, and save then skips its
        // check in single-tag start.
        if (!isSetting && !startTagNeedParamsFill) {
            batchStartCnt.setVisibility(View.VISIBLE);
            batchStartCnt.setErrorMsg(getString(R.string.setting_value_required));
        } else {
            batchStartCnt.setVisibility(View.GONE);
        }

        cbAutoGen = findViewById(R.id.cbAutoGen);
        cbAutoGen.setChecked(false);
        // When checked, the shipment id becomes read-only and is filled with DW plus the current
        // time in milliseconds, e.g. a time of 12345 gives DW12345. Unchecking re-enables editing
        // but keeps the generated text.
        cbAutoGen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ssiShipmentId.setEnable(!isChecked);
                if (isChecked) {
                    long currentTimeMillis = System.currentTimeMillis();
                    ssiShipmentId.setText("DW" + currentTimeMillis);
                }
            }
        });
        ssiAssetId = findViewById(R.id.ssiAssetId);
        ssiAssetId.setMaxLength(15);
        ssiGoods = findViewById(R.id.ssiGoods);
        ssiVehicle = findViewById(R.id.ssiVehicle);
        ssiVehicle.setMaxLength(10);
        ssiCarrier = findViewById(R.id.ssiCarrier);
        ssiCarrier.setMaxLength(64);
        senderAddressBook = findViewById(R.id.senderAddressBook);
        senderAddressBook.setOnAddressBookClickListener(this, senderAddressBook);
        senderAddressBook.setOnAddressInputClickListener(this, senderAddressBook);
        // Deleting clears both the shown name and senderInfo, so getShipment then sends an empty
        // sender name, phone and address.
        senderAddressBook.setOnAddressDelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senderInfo = null;
                senderAddressBook.setText("");
            }
        });

        receiverAddressBook = findViewById(R.id.receiverAddressBook);
        receiverAddressBook.setOnAddressBookClickListener(this, receiverAddressBook);
        receiverAddressBook.setOnAddressInputClickListener(this, receiverAddressBook);
        receiverAddressBook.setOnAddressDelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiverInfo = null;
                receiverAddressBook.setText("");
            }
        });
        sstDepartureTime = findViewById(R.id.ssiDepartureTime);
        sstArrivalTime = findViewById(R.id.ssiArrivalTime);

        shipmentModeSelector = findViewById(R.id.shipmentModeSelector);
        // Trip mode values 1 to 4 are paired with the labels by position, and getShipment sends
        // the selected value as tripMode.
        shipmentModeSelector.setValuesAndLabels(new int[]{1, 2, 3, 4}, new String[]{getString(R.string.shipment_mode_air), getString(R.string.shipment_mode_sea), getString(R.string.shipment_mode_road), getString(R.string.shipment_mode_cold_store)});

        ssiAwb = findViewById(R.id.ssiAwb);
        ssiAwb.setMaxLength(64);
        ssiAwb.setOnScanClickListener(this, ssiAwb);
        ssiAwb.setHint(getString(R.string.setting_awb));
        ssiContainerNbr = findViewById(R.id.ssiContainerNbr);
        ssiContainerNbr.setMaxLength(64);
        ssiContainerNbr.setOnScanClickListener(this, ssiContainerNbr);
        ssiContainerNbr.setHint(getString(R.string.setting_container_nbr));
        ssiFlightNbr = findViewById(R.id.ssiFlightNbr);
        ssiFlightNbr.setMaxLength(64);
        ssiFlightNbr.setOnScanClickListener(this, ssiFlightNbr);
        ssiFlightNbr.setHint(getString(R.string.setting_flight_nbr));
        ssiTimeZone = findViewById(R.id.ssiTimeZone);
        ssiPersonalRef = findViewById(R.id.ssiPersonalRef);
        ssiPersonalRef.setMaxLength(128);

        linearLayoutThreshold = findViewById(R.id.linearLayoutThreshold);
        sisStartDelay = findViewById(R.id.intervalStartDelay);
        sisStartDelay.setErrorMsg(getString(R.string.setting_report_interval_error));
        sisRead = findViewById(R.id.intervalReading);
        sisRead.setErrorMsg(getString(R.string.setting_read_interval_error));

        // Any start-delay selection marks the field valid again after an earlier failed check.
        sisStartDelay.setSelectListener(new IIntervalSelect.OnIntervalSelectListener() {
            @Override
            public void onSelected(int v) {
                sisStartDelay.setValid(true);
            }
        });

        // A new read interval resets both selectors to valid and re-runs the start-delay error
        // check.
        sisRead.setSelectListener(new IIntervalSelect.OnIntervalSelectListener() {
            @Override
            public void onSelected(int value) {
                sisRead.setValid(true);
                sisStartDelay.setValid(true);
                sisStartDelay.checkError();
            }
        });
        linearLayoutEmail = findViewById(R.id.linearLayoutEmail);
        linearLayoutSms = findViewById(R.id.linearLayoutSms);

        //TextView右上角，保存;tag start
        TextView textView = findViewById(R.id.tvSave);
        layoutCargoSelect = findViewById(R.id.layoutCargoSelect);
        btnCargoName = findViewById(R.id.btnCargoName);

        loyoutStart = findViewById(R.id.loyoutStart);
        btnStart = findViewById(R.id.btnStart);

        layoutIntervalRoot = findViewById(R.id.layoutIntervalRoot);

        // The save control resets tagNos before save(false), so each run counts bound tags from
        // zero. In start modes the same control is relabelled as the start action.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagNos = new ArrayList<>();
                save(false);
            }
        });
        // Edit mode hides the start button and the interval selectors, and both start modes show
        // them.
        if (isSetting) {
            loyoutStart.setVisibility(View.GONE);
            layoutIntervalRoot.setVisibility(View.GONE);
        } else {
            textView.setText(R.string.console_tag_start);
            loyoutStart.setVisibility(View.VISIBLE);
            layoutIntervalRoot.setVisibility(View.VISIBLE);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Clear list
                    tagNos = new ArrayList<>();
                    save(false);
                }
            });
        }
        // The cargo list is opened with request code 0, which onActivityResult checks before the
        // other codes.
        btnCargoName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagSettingActivity.this, CargoListActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }


    /**
     * In batch start only, the time zone field is preset from the device's default zone id passed
     * through Utils.checkTimeZone. The other modes take the zone from the loaded shipment.
     */
    public void initTagDefaultData() {
        if (!isSetting && !startTagNeedParamsFill) {
            String localTimeZone = TimeZone.getDefault().getID();
            ssiTimeZone.setText(Utils.checkTimeZone(localTimeZone));
        }
    }

    /**
     * Rebuilds the threshold and switch rows from a cargo's alerts, handling only the temp type.
     * The allowed range starts at -30 to 50 and is replaced by the temp entry of
     * defaultThresholds. The current bounds start at 0 to 40 and are replaced by the cargo's temp
     * alert. Example: a temp alert of 2 to 8 with a prior range of -20 to 60 gives one row 2..8
     * within -20..60 and one switch.
     */
    private void initThreshold(List<Alert> alerts) {
        List<AlertThresholdVO> thresholdVOList = new ArrayList<>();
        List<IDeviceSettingView.AlertSwitchVO> alertSwitchVOList = new ArrayList<>();


        float minThreshold = -30;
        float maxThreshold = 50;
        if (null != defaultThresholds) {
            for (AlertThresholdVO vo : defaultThresholds) {
                if ("temp".equals(vo.getDataType())) {
                    minThreshold = vo.getMinRange();
                    maxThreshold = vo.getMaxRange();
                    break;
                }
            }
        }

        float currentMinValue = 0;
        float currentMaxValue = 40;
        if (mDetail != null) {
            // A switch is added only when a temp alert exists. With none, the grid is emptied
            // while one threshold row remains, and getSensors then returns an empty list because
            // the child counts differ.
            for (Alert alert : alerts) {
                if (alert.getType().equals("temp")) {
                    currentMinValue = alert.getMin();
                    currentMaxValue = alert.getMax();
                    alertSwitchVOList.add(new IDeviceSettingView.AlertSwitchVO(alert.getType(), Sensor.getDataTypeName(this, alert.getType()), alert.receiveAlert()));
                    break;
                }
            }
        }
        //Default 0-40
        thresholdVOList.add(new AlertThresholdVO("temp", currentMinValue, currentMaxValue, minThreshold, maxThreshold, true));
        updateThreshold(thresholdVOList);

        updateAlertNotification(alertSwitchVOList);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cargo selection replaces the form's cargo name, temp thresholds and notification
        // contacts with the cargo's values.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            CargoExtraPOJO extra = (CargoExtraPOJO) data.getSerializableExtra("cargo_extra");
            btnCargoName.setText(extra.getName());
            initThreshold(extra.getAlerts());
            Notification notification = extra.getNotification();
            if (null != notification) {
                String str_emails = notification.getEmails();
                if (!TextUtils.isEmpty(str_emails)) {
                    String[] array_emails = str_emails.split(",");
                    updateNotifyMail(array_emails);
                }
                String str_smss = notification.getSms();
                String str_smsPrefix = notification.getSmsprefix();
                // SMS numbers and prefixes are comma lists paired by position. They are applied
                // only when both are present and equal in count, so 2 numbers with 1 prefix leave
                // the SMS rows unchanged.
                if (!TextUtils.isEmpty(str_smss) && !TextUtils.isEmpty(str_smsPrefix)) {
                    String[] array_smsss = str_smss.split(",");
                    String[] array_smsPrefix = str_smsPrefix.split(",");
                    if (array_smsss.length == array_smsPrefix.length) {
                        updateNotifySms(array_smsss, array_smsPrefix);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            String barCode = data.getStringExtra("barCode");
            AddressBook addressBook = (AddressBook) data.getSerializableExtra("address_book");
            switch (requestCode) {
                case REQUEST_SCAN_SHIPMENT:
                    ssiShipmentId.setText(barCode);
                    break;
                case REQUEST_SCAN_AWB:
                    ssiAwb.setText(barCode);
                    break;
                case REQUEST_SCAN_CONTAINER_NBR:
                    ssiContainerNbr.setText(barCode);
                    break;
                case REQUEST_SCAN_FLIGHT_NBR:
                    ssiFlightNbr.setText(barCode);
                    break;
                // Select and input results are handled alike: the returned contact replaces the
                // stored one and its name is shown.
                case REQUEST_SELECT_RECEIVER_ADDRESS:
                case REQUEST_INPUT_RECEIVER_ADDRESS:
                    receiverInfo = addressBook;
                    receiverAddressBook.setText(addressBook.getName());
                    break;
                case REQUEST_SELECT_SENDER_ADDRESS:
                case REQUEST_INPUT_SENDER_ADDRESS:
                    senderInfo = addressBook;
                    senderAddressBook.setText(addressBook.getName());
                    break;
            }
        }
    }

    private void initTitleBar() {
        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.tvTitle);
        // The title shows the device id held in mDetail.
        textView.setText(mDetail.getDeviceId());
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void updateShipmentDetails(ShipmentDetail shipment) {
        if (shipment != null) {
            ssiShipmentId.setText(shipment.getShipmentId());
            ssiAssetId.setText(shipment.getAssetId());
            ssiGoods.setText(shipment.getContent());
            ssiVehicle.setText(shipment.getVehicle());
            ssiCarrier.setText(shipment.getFreighter());
            senderAddressBook.setText(shipment.getSender());
            receiverAddressBook.setText(shipment.getRecipient());
            sstDepartureTime.setCurrentTime(shipment.getPredicatedStart());
            sstArrivalTime.setCurrentTime(shipment.getPredicatedEnd());
            ssiTimeZone.setText(shipment.getTimeZone());
            ssiPersonalRef.setText(shipment.getPersonal());

            shipmentModeSelector.setValue(shipment.getTripMode());
            ssiAwb.setText(shipment.getTripAwb());
            ssiContainerNbr.setText(shipment.getTripContainerNbr());
            ssiFlightNbr.setText(shipment.getTripFlightNbr());

            // Sender and receiver contacts are rebuilt from the shipment, so a save without
            // reopening the address screens still sends the loaded names, phones and addresses.
            senderInfo = new AddressBook();
            senderInfo.setName(shipment.getSender());
            senderInfo.setPhone(shipment.getSenderTel());
            senderInfo.setAddress(shipment.getFrom());

            receiverInfo = new AddressBook();
            receiverInfo.setName(shipment.getRecipient());
            receiverInfo.setPhone(shipment.getRecipientTel());
            receiverInfo.setAddress(shipment.getTo());
        }
    }

    @Override
    public void updateAlertNotification(List<AlertSwitchVO> alerts) {
        // A null list leaves the current grid untouched, while an empty list clears it.
        if (alerts == null) return;
        int rowCount = (alerts.size() + 1) / 2;
        gridLayoutReceiveAlert = findViewById(R.id.gridLayoutReceiveAlert);
        gridLayoutReceiveAlert.removeAllViews();
        gridLayoutReceiveAlert.setRowCount(rowCount);
        gridLayoutReceiveAlert.setColumnCount(2);
        for (int i = 0, len = alerts.size(); i < len; i++) {
            AlertSwitchVO alert = alerts.get(i);
            SettingAlertSwitch settingAlertSwitch = new SettingAlertSwitch(this);
            settingAlertSwitch.setTitle(alert.getTitle());
            settingAlertSwitch.setChecked(alert.isReceiveAlert());
            settingAlertSwitch.setDataType(alert.getDataType());
            alertSwitchesByType.put(alert.getDataType(), settingAlertSwitch);

            GridLayout.Spec rowSpec = GridLayout.spec(i / 2, 1f);
            GridLayout.Spec columnSpec = GridLayout.spec(i % 2, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            gridLayoutReceiveAlert.addView(settingAlertSwitch, layoutParams);
        }
    }

    @Override
    public void updateThreshold(List<AlertThresholdVO> thresholds) {
        // The list is kept as defaultThresholds for later initThreshold calls. A threshold the
        // factory returns no view for is skipped, so the threshold rows can be fewer than the
        // switches.
        this.defaultThresholds = thresholds;
        linearLayoutThreshold.removeAllViews();
        for (AlertThresholdVO thresholdVO : thresholds) {
            AbstractAlertThreshold sat = AlertThresholdViewFactory.createThresholdView(this, thresholdVO);
            if (sat != null) linearLayoutThreshold.addView(sat);
        }
    }

    private int originCount = 0;

    @Override
    public void updateSameShipmentCnt(int originCnt) {
        final Message message = new Message();
        message.what = MSG_SHOW_NFC_DIALOG;
        // Kept in originCount so that changeCount and popNfcDialog include earlier tags in the
        // running total.
        originCount = originCnt;
        int max = 0;
        String text = batchStartCnt.getText();
        if (text != null && !text.isEmpty()) {
            max = Integer.parseInt(batchStartCnt.getText());
        }
        final int maxFinal = max;
        if (originCnt >= maxFinal) {
            if (exceedLimitDialog != null) {
                exceedLimitDialog = null;
            }
            exceedLimitDialog = new CustomDialog(TagSettingActivity.this);
            final int finalOriginCnt = originCnt;
            exceedLimitDialog.setsMessage(getString(R.string.tag_exceed_batch_limit, maxFinal))
                    .setsCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exceedLimitDialog.dismiss();
                        }
                    }).setsConfirm(getString(R.string.text_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exceedLimitDialog.dismiss();
                            batchStartCnt.setText(finalOriginCnt + 1 + "");
                            mHandler.sendMessage(message);
                        }
                    })
                    .show();
        } else {
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void updateInterval(int realtimeReport, int[] reportLimit, int batchReport, int[] bacthLimit, int startDelay) {
        sisStartDelay.setValid(true);
        sisStartDelay.setValue(startDelay);

        // Start delay can be chosen from 0 to 120, which is 121 entries. The read interval range
        // and value come from the batch limits the presenter supplies.
        int[] startRange = new int[121];
        for (int i = 0; i <= 120; i++) {
            startRange[i] = i;
        }
        sisStartDelay.setRange(startRange);

        sisRead.setValid(true);
        sisRead.setRange(bacthLimit);
        sisRead.setValue(batchReport);
    }

    @Override
    public void updateWorkTime(int[] workTime) {
        sisRead.setWorkTime(workTime);
    }

    @Override
    public void updateNotifyMail(String[] emailArray) {
        // Replaces all email rows. An empty array still leaves one blank first row, so the add
        // icon stays reachable, and addEditEmail drops rows beyond MAX_EMAIL_COUNT.
        emailList.clear();
        linearLayoutEmail.removeAllViews();
        if (emailArray.length > 0) {
            for (String email : emailArray) {
                addEditEmail(email);
            }
        } else {
            addEditEmail("");
        }
    }

    @Override
    public void showProgressDialog() {
        progress = PleaseWaitDialog.show(this);
    }

    @Override
    public void setProgressMsg(String msg) {
        PleaseWaitDialog.setMessage(progress, msg);
    }

    @Override
    public void cancelProgressDialog() {
        PleaseWaitDialog.cancel(progress);
    }

    /**
     * Only the first row gets the title and the first flag. That flag makes its icon add a row,
     * while the icons of other rows remove their own row. Once 3 rows exist the first row's add
     * icon is hidden, and removeEditEmail shows it again.
     */
    private void addEditEmail(String email) {
        if (emailList.size() < MAX_EMAIL_COUNT) {
            SettingEditEmail view = new SettingEditEmail(this);
            if (emailList.isEmpty()) {
                view.setFirst(true);
                view.setTitle(getString(R.string.email));
            }
            view.setValue(email);
            view.setAddOrRemoveListener(onAddOrRemoveIconClicked);
            emailList.add(view);
            linearLayoutEmail.addView(view);
        }
        if (emailList.size() >= MAX_EMAIL_COUNT) {
            emailList.get(0).showIcon(false);
        }
    }

    /**
     * Shared by email and SMS rows: the clicked view's type picks the list, and its first flag
     * picks add or remove. New SMS rows start with the prefix +86 and no number.
     */
    private final View.OnClickListener onAddOrRemoveIconClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof SettingEditEmail) {
                SettingEditEmail view = (SettingEditEmail) v;
                if (view.isFirst()) {
                    addEditEmail("");
                } else {
                    removeEditEmail(view);
                }
            } else if (v instanceof SettingEditSms) {
                SettingEditSms view = (SettingEditSms) v;
                if (view.isFirst()) {
                    addEditSms("+86", "");
                } else {
                    removeEditSms(view);
                }
            }
        }
    };

    /**
     * Only non-first rows are removed. After a removal the count is below 3, so the first row's
     * add icon is shown again.
     */
    private void removeEditEmail(SettingEditEmail v) {
        linearLayoutEmail.removeView(v);
        emailList.remove(v);
        if (emailList.size() < MAX_EMAIL_COUNT) {
            emailList.get(0).showIcon(true);
        }
    }

    @Override
    public void updateNotifySms(String[] smsArray, String[] prefixArray) {
        // Numbers and prefixes are paired by index, so prefixArray must be at least as long as
        // smsArray. onActivityResult checks for equal lengths before calling.
        smsList.clear();
        linearLayoutSms.removeAllViews();
        if (smsArray.length > 0) {
            for (int i = 0, len = smsArray.length; i < len; i++) {
                addEditSms(prefixArray[i], smsArray[i]);
            }
        } else {
            addEditSms("+86", "");
        }
    }

    private void addEditSms(String prefix, String sms) {
        if (smsList.size() < MAX_SMS_COUNT) {
            SettingEditSms view = new SettingEditSms(this);
            if (smsList.isEmpty()) {
                view.setFirst(true);
                view.setTitle(getString(R.string.setting_cell_phone));
            }
            view.setPrefix(prefix);
            view.setSms(sms);
            view.setAddOrRemoveListener(onAddOrRemoveIconClicked);
            smsList.add(view);
            linearLayoutSms.addView(view);
        }
        if (smsList.size() >= MAX_SMS_COUNT) {
            smsList.get(0).showIcon(false);
        }
    }

    private void removeEditSms(SettingEditSms v) {
        linearLayoutSms.removeView(v);
        smsList.remove(v);
        if (smsList.size() < MAX_SMS_COUNT) {
            smsList.get(0).showIcon(true);
        }
    }

    /**
     * Blank rows are skipped, so the array can be shorter than the row count, and an all-blank
     * form gives an empty array.
     */
    private String[] getEmailArray() {
        List<String> emails = new ArrayList<>();
        for (SettingEditEmail emailView : emailList) {
            String email = emailView.getValue();
            if (!email.isEmpty()) {
                emails.add(email);
            }
        }
        return emails.toArray(new String[0]);
    }

    /**
     * One invalid row fails the whole list. prepareData passes the result along for
     * presenter.checkParams.
     */
    private boolean isEmailValid() {
        for (SettingEditEmail view : emailList) {
            if (!view.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prefixes are taken only from rows with a number, in the same order as getSms, so both arrays
     * stay aligned by index. The plus sign is stripped, e.g. +44 becomes 44.
     */
    private String[] getSmsPrefix() {
        List<String> list = new ArrayList<>();
        for (SettingEditSms view : smsList) {
            if (!view.getSms().isEmpty()) {
                list.add(view.getPrefix().replace("+", ""));
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Uses the same row filter as getSmsPrefix, and any plus sign inside the number is removed
     * too.
     */
    private String[] getSms() {
        List<String> list = new ArrayList<>();
        for (SettingEditSms view : smsList) {
            if (!view.getSms().isEmpty()) {
                list.add(view.getSms().replace("+", ""));
            }
        }
        return list.toArray(new String[0]);
    }

    private boolean isSmsValid() {
        for (SettingEditSms view : smsList) {
            if (!view.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Entry for the save, start and more actions; next is true only from the NFC dialog's more
     * button. Edit mode pushes parameters directly once checkParams passes. Start modes need a
     * nonzero batch size unless one given tag is being started, and then open the NFC dialog. A
     * first batch start with a shipment id first asks how many tags already use it, and the answer
     * returns through updateSameShipmentCnt.
     */
    private void save(boolean next) {
        DeviceDetailBean details = prepareData();
        if (!presenter.checkParams(details)) return;
        if (isSetting) {
            setParams(details);
        } else {
            String text = batchStartCnt.getText();
            // Empty text or 0 marks the batch field invalid, which blocks the batch start and
            // shows a hint.
            if (text == null || text.isEmpty() || Integer.parseInt(text) == 0) {
                batchStartCnt.setValid(false);
            } else {
                batchStartCnt.setValid(true);
            }

            if (batchStartCnt.isValid() || startTagNeedParamsFill) {
                String shipmentId = details.getShipmentDetail().getShipmentId();
                if (startTagNeedParamsFill || shipmentId == null || shipmentId.isEmpty()) {
                    popNfcDialog();
                } else if (next) {
                    popNfcDialog();
                } else {
                    tagSettingPrestener.getSameShipmentCnt(shipmentId);
                }
            } else {
                if (!batchStartCnt.isValid()) {
                    HintDialog.textDialog(this, getString(R.string.batch_start_count_required_tip));
                }
            }
        }
    }

    /**
     * Shows the position of the next tag against the batch size and ends the run once that
     * position exceeds it. Example: originCount 2, one bound tag and size 4 show 4 against 4.
     * After another bind, 2 + 2 + 1 = 5 > 4 closes the NFC dialog and shows the finished message.
     */
    private void changeCount() {
        int max = 0;
        String text = batchStartCnt.getText();
        if (text != null && !text.isEmpty()) {
            max = Integer.parseInt(batchStartCnt.getText());
        }
        setCountSign(originCount + tagNos.size() + 1, max);
        if (originCount + tagNos.size() + 1 > max) {
            disNFCDialog();
            HintDialog.successDialog(TagSettingActivity.this, getString(R.string.tag_start_finished));
        }
    }

    /**
     * Opens the NFC dialog for the next tag unless earlier tags alone already exceed the batch
     * size. It first starts location, resets the command status to 0 and sets the basic-data
     * listener, so the first read of a tapped tag reaches nfcBasicDataReadedSuccess. In batch mode
     * it also shows the count and enables the more option, which re-enters save(true) and skips
     * the same-shipment query.
     */
    private void popNfcDialog() {
        int max = 0;
        String text = batchStartCnt.getText();
        if (text != null && !text.isEmpty()) {
            max = Integer.parseInt(batchStartCnt.getText());
        }
        if (originCount > max) {
            disNFCDialog();
            HintDialog.successDialog(TagSettingActivity.this, getString(R.string.tag_start_finished));
        } else {

            startGetLocation();
            setOnLocationListener(this);
            mNfcCommandStatus = 0;
            setOnTagBasicDataReadListener(this);
            setNfcScanedDismiss(false);
            errorIsOk = false;
            nfcDialog();
            if (!startTagNeedParamsFill) {
                changeCount();
                nextTimeNeedMore(true);
            }
            setOnMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save(true);
                }
            });
        }
    }

    /**
     * Collects the whole form into one DeviceDetailBean, with each part's validity flag, for
     * checkParams and setParams. The report interval is filled with the read interval and always
     * marked valid. In start modes the terminal number comes from the last device check when one
     * exists, and otherwise from mDetail.
     */
    private DeviceDetailBean prepareData() {
        ShipmentDetailBean shipment = getShipment();
        List<BaseValueBean> beans = getSensors();
        String[] notifyEmails = getEmailArray();
        boolean emailValid = isEmailValid();
        String[] notifySmss = getSms();
        boolean smsValid = isSmsValid();
        String[] notifySmsPrefix = getSmsPrefix();
        int startDelay = sisStartDelay.getValue();
        boolean startDelayValid = sisStartDelay.isValid();
        int readInterval = sisRead.getValue();
        boolean readValid = sisRead.isValid();
        String terNo = mDetail.getDeviceId();
        if (!isSetting) {
            if (deviceCheckResponse != null) {
                terNo = deviceCheckResponse.getTerNo();
            }
        }
        DeviceDetailBean details = new DeviceDetailBean(terNo);
        details.setShipmentDetail(shipment);
        details.setSensors(beans);
        details.setNotifyMail(notifyEmails);
        details.setEmailValid(emailValid);
        details.setNotifySmsPrefix(notifySmsPrefix);
        details.setNotifySms(notifySmss);
        details.setSmsValid(smsValid);
        details.setReportInterval(readInterval);
        details.setReportValid(true);
        details.setReadInterval(readInterval);
        details.setReadValid(readValid);
        details.setStartDelay(startDelay);
        details.setStartDelayValid(startDelayValid);
        return details;
    }

    private void setParams(DeviceDetailBean details) {
        TagSettingActivity activity = this;
        // The callback depends on mode. Edit mode returns SETTING_ACTIVITY_RESULT_CODE and closes
        // on success, or shows a toast on failure. In start modes a running tag returns early
        // because onDataUploaded already uploads its binding. For a newly started tag, failure
        // ends the progress bar, and success moves it to 85 and uploads the binding with
        // tagStartTime.
        presenter.setParams(details, isSetting, new IDeviceSettingPrestener.OnSetParamsListener() {
            @Override
            public void onResult(boolean success, int errorCode) {
                if (isSetting) {
                    if (success) {
                        Intent data = new Intent();
                        setResult(Constant.SETTING_ACTIVITY_RESULT_CODE, data);
                        activity.finish();
                    } else {
                        ErrorMsg.showToast(activity, errorCode);
                    }
                } else {
                    if (tagIsRunning) {
                        return;
                    }
                    if (!success) {
                        setProgressBar(100, false, ErrorMsg.get(activity, errorCode));
                        return;
                    }
                    setProgressBar(85, getString(R.string.nfc_start_bind_sync_hint));
                    //Start tag binding
                    deviceModel.uploadBind(details.getDeviceId(), tagStartTime, true, mLocationBean, activity);
                }
            }
        });
    }

    private AddressBook senderInfo;
    private AddressBook receiverInfo;

    /**
     * Reads every shipment field. Contact parts come from senderInfo and receiverInfo, with empty
     * strings when none is chosen. The ShipmentDetailBean constructor takes its arguments by
     * position, so the sender and receiver values must keep this order.
     */
    private ShipmentDetailBean getShipment() {
        String shipmentId = ssiShipmentId.getText();
        String assetId = ssiAssetId.getText();
        String goods = ssiGoods.getText();
        String vehicle = ssiVehicle.getText();
        String carrier = ssiCarrier.getText();
        String receiverName = receiverInfo != null ? receiverInfo.getName() : "";
        String receiverAddress = receiverInfo != null ? receiverInfo.getAddress() : "";
        String receiverPhone = receiverInfo != null ? receiverInfo.getPhone() : "";
        String senderName = senderInfo != null ? senderInfo.getName() : "";
        String senderPhone = senderInfo != null ? senderInfo.getPhone() : "";
        String senderAddress = senderInfo != null ? senderInfo.getAddress() : "";

        int tripMode = shipmentModeSelector.getValue();
        String tripAwb = ssiAwb.getText();
        String tripContainerNbr = ssiContainerNbr.getText();
        String tripFlightNbr = ssiFlightNbr.getText();
        String timezone = ssiTimeZone.getText();
        String personal = ssiPersonalRef.getText();
        long departureTime = sstDepartureTime.getTime();
        long arrivalTime = sstArrivalTime.getTime();
        ShipmentDetailBean details = new ShipmentDetailBean(shipmentId, assetId, goods, vehicle, carrier, receiverName, receiverPhone, senderName, senderPhone, senderAddress, receiverAddress, timezone, "", departureTime, arrivalTime, personal, tripMode, tripAwb, tripContainerNbr, tripFlightNbr);
        details.setShipmentIdValid(ssiShipmentId.isValid());
        return details;
    }

    /**
     * Pairs each alert switch with the threshold row at the same index, so both containers must
     * list sensors in the same order. If their child counts differ, an empty list is returned.
     * Each bean gets the switch state looked up by data type, the threshold max and min with their
     * validity, and the fixed values Float.MAX_VALUE, 0 and 0.
     */
    private List<BaseValueBean> getSensors() {
        List<BaseValueBean> sensors = new ArrayList<>();
        int switchesSize = gridLayoutReceiveAlert.getChildCount();
        int thresholdsSize = linearLayoutThreshold.getChildCount();
        if (switchesSize != thresholdsSize) {
            return sensors;
        }

        for (int i = 0; i < thresholdsSize; i++) {
            View switchView = gridLayoutReceiveAlert.getChildAt(i);
            View thresholdView = linearLayoutThreshold.getChildAt(i);

            if (switchView instanceof SettingAlertSwitch && thresholdView instanceof AbstractAlertThreshold) {
                SettingAlertSwitch switchItem = (SettingAlertSwitch) switchView;
                AbstractAlertThreshold thresholdItem = (AbstractAlertThreshold) thresholdView;

                String dataType = switchItem.getDataType();
                SettingAlertSwitch saSwitch = alertSwitchesByType.get(dataType);

                if (saSwitch != null) {
                    boolean receivedAlert = saSwitch.isChecked();
                    float max = thresholdItem.getMaxValue();
                    float min = thresholdItem.getMinValue();
                    boolean maxValid = thresholdItem.maxValueValid();
                    boolean minValid = thresholdItem.minValueValid();
                    BaseValueBean bean = new BaseValueBean(dataType, Float.MAX_VALUE, 0, 0, receivedAlert, max, min, maxValid, minValid);
                    sensors.add(bean);
                }
            }
        }

        return sensors;
    }

    @Override
    public void nfcBasicDataStartScan() {
        // First NFC step: the progress bar moves to 20 while the tag's basic data is read.
        setProgressBar(20, getString(R.string.nfc_notice_start_scan));
    }

    //Get basic data
    @Override
    public void nfcBasicDataReadedSuccess(TagBasicDataBean bean) {
        // When one given tag is being started, a tag with a different terminal number ends the
        // attempt before any server call. Otherwise the running flag and basic data are stored,
        // and the server device check continues in onDeviceCheckResult.
        if (startTagNeedParamsFill) {
            if (mDetail != null) {
                if (!mDetail.getDeviceId().equals(bean.getTerNo())) {
                    setProgressBar(100, false, getString(R.string.err_device_not_same));
                    return;
                }
            }
        }

        setTitle(getString(R.string.nfc_notice_start_ing));
        tagIsRunning = bean.isRunning();
        mBasicDataBean = bean;
        deviceModel.deviceCheck(bean.getTerNo(), TagSettingActivity.this);
        setProgressBar(25, getString(R.string.nfc_start_check_device_status_hint));
    }

    @Override
    public void nfcBasicDataReadedFailed(int errorCode, String errorMsg) {
        // After a failed basic read, later event uploads carry no basic data.
        mBasicDataBean = null;
    }

    //Check device
    @Override
    public void onDeviceCheckResult(boolean checkResult, int errorCode, DeviceCheckResponse check) {
        Log.i("TagSetting", "onDeviceCheckResult success = " + checkResult + "  code = " + errorCode);
        deviceCheckResponse = check;
        // The form is captured now with the checked terminal number, and the later setParams calls
        // for this tag use this snapshot.
        mSettingValues = prepareData();
        // A failed check or a tag unknown to the account ends with an error. A running tag that
        // the server lists as active is not started again. A running tag not listed as active has
        // its stored data read under status 9 first. A stopped tag is started under status 7 only
        // if starting is allowed and the phone clock is accurate.
        if (checkResult) {
            if (check.isExistBelowAccount()) {
                if (tagIsRunning) {
                    if (check.isActive()) {
                        setProgressBar(100, false, getString(R.string.nfc_notice_start_running_hint));
                    } else {
                        setProgressBar(55 + 15, getString(R.string.nfc_read_data_ing_hint));
                        mNfcCommandStatus = 9;
                        setOnTagDataReadListener(this);
                        nextTurnSendInstruct();
                    }
                } else {
                    if (check.isAllowStart()) {
                        if (check.isPhoneTimeIsAccurate()) {
                            setProgressBar(60, getString(R.string.nfc_start_begin_hint));
                            // The read interval is multiplied by 60 into readIntervalSeconds, so
                            // 15 gives 900, and the start delay is passed as chosen.
                            int readIntervalSeconds = mSettingValues.getReadInterval() * 60;
                            NfcStartParams startParams = new NfcStartParams(readIntervalSeconds, mSettingValues.getStartDelay());
                            setNfcStartParams(startParams);
                            mNfcCommandStatus = 7;
                            setOnTagStartListener(this);
                            nextTurnSendInstruct();
                        } else {
                            setProgressBar(100, false, getString(R.string.err_tag_phone_time_not_accurate));
                        }
                    } else {
                        setProgressBar(100, false, getString(R.string.err_start_is_not_allowed));
                    }
                }
            } else {
                setProgressBar(100, false, getResources().getString(R.string.err_tag_not_found));
            }
        } else {
            setProgressBar(100, false, ErrorMsg.get(this, errorCode));
        }
    }

    @Override
    public void nfcDataStartScan() {

    }

    //Get data
    @Override
    public void nfcDataReadedSuccess(String terNo, TagDataUploadBean bean) {
        // Handles data read from a tag that was already running. Only samples the server does not
        // hold yet are uploaded, and with none left onDataUploaded is called directly. The tag's
        // bound time becomes tagStartTime for the bind upload, and an event of type 3 is uploaded
        // in either case.
        setProgressBar(80, getString(R.string.nfc_start_data_upload));
        List<TagSensorBean> newSensors = Utils.filterUploadedDatas(deviceCheckResponse, bean.getTagSensorBeans());
        if (mBasicDataBean != null) {
            // The live temperature from the basic read is attached to the upload when a basic read
            // succeeded.
            bean.setRealtimeTemp(mBasicDataBean.getTemp());
        }
        tagStartTime = bean.getBounded();
        if (newSensors.size() > 0) {
            deviceModel.uploadData(terNo, tagIsRunning, bean, mLocationBean, TagSettingActivity.this);
        } else {
            onDataUploaded(true, 0);
        }
        TagEventUploadBean event = new TagEventUploadBean(terNo, 3, true, 0, null, mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(event, this);
    }

    @Override
    public void onEventUploadedResult(boolean success, int code) {

    }

    @Override
    public void nfcDataReadedFailed(int errorCode, String errorMsg) {

        // deviceCheckResponse is set by this point, since the data-read listener is only
        // registered from onDeviceCheckResult.
        TagEventUploadBean event = new TagEventUploadBean(deviceCheckResponse.getTerNo(), 3, false, errorCode, errorMsg, mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(event, this);
        setProgressBar(100, false, getString(R.string.nfc_read_data_fail_hint) + ":" + errorMsg);
    }

    //Upload data
    @Override
    public void onDataUploaded(boolean success, int errorCode) {
        // For a running tag this syncs the parameters and also uploads the binding, because the
        // setParams callback returns early when tagIsRunning is true.
        if (success) {
            notifyNfcNoNeed();
            setProgressBar(80, getString(R.string.nfc_start_params_sync_hint));
            setParams(mSettingValues);
            deviceModel.uploadBind(deviceCheckResponse.getTerNo(), tagStartTime, true, mLocationBean, TagSettingActivity.this);
        } else {
            setProgressBar(100, false, ErrorMsg.get(this, errorCode));
        }
    }

    @Override
    public void nfcStartScan() {

    }

    //Start
    @Override
    public void nfcStartSuccess(long timestamp) {
        // The start timestamp is stored before setParams, whose success callback sends it with the
        // bind upload. A start event of type 1 with the same time is uploaded alongside.
        setProgressBar(80, getString(R.string.nfc_start_params_sync_hint));
        tagStartTime = timestamp;
        setParams(mSettingValues);
        TagEventUploadBean event = new TagEventUploadBean(deviceCheckResponse.getTerNo(), 1, true, 0, null, mBasicDataBean, mLocationBean);
        event.setTime(timestamp);
        deviceModel.uploadEvent(event, this);

    }

    @Override
    public void nfcStartFailed(int errorCode, String errorMsg) {
        // A failed start ends the progress bar and uploads a type 1 event carrying the error code
        // and message.
        setProgressBar(100, false, errorMsg);
        TagEventUploadBean event = new TagEventUploadBean(deviceCheckResponse.getTerNo(), 1, false, errorCode, errorMsg, mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(event, this);
    }

    //Location result
    @Override
    public void onReveiveLocation(boolean success, LocationBean locationBean, int errorCode) {
        // Stored whatever the success flag is, so later uploads use the latest location bean
        // delivered.
        mLocationBean = locationBean;
    }

    //Binding event return
    @Override
    public void onBindUploadedResult(final boolean success, final int code) {

        // A successful bind adds the tag once to tagNos, which changeCount counts. The result then
        // goes through mHandler, so precessBindUploadedResult runs on the handler's thread.
        if (success && !tagNos.contains(mBasicDataBean.getTerNo())) {
            tagNos.add(mBasicDataBean.getTerNo());
        }

        final Message message = new Message();
        message.what = MSG_BIND_UPLOAD_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putBoolean("success", success);
        message.setData(bundle);
        mHandler.sendMessage(message);

    }

    /**
     * Final step for each tag. In batch mode the success is shown, and changeCount either waits
     * for the next tag or ends the run. For a single given tag, reader mode is turned off, and the
     * activity finishes when the NFC dialog is dismissed after the scan ends.
     */
    private void precessBindUploadedResult(boolean uploadResult, int errorCode) {
        if (!uploadResult) {
            setProgressBar(100, false, ErrorMsg.get(this, errorCode));
            return;
        }
        if (!startTagNeedParamsFill) {
            setProgressBar(100, true, null);
            changeCount();
        } else {
            disableReaderMode();
            setOnNfcDismissListener(new INfc.OnNfcDismissListener() {
                @Override
                public void nfcDismiss() {
                    finish();
                }
            });
            nfcScanEndDismissNfcDialog = true;
            setProgressBar(100, true, null);
        }
    }


    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the activity. Each case dispatches one message code.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case MSG_BIND_UPLOAD_RESULT:
                    precessBindUploadedResult(bundle.getBoolean("success"), bundle.getInt("code"));
                    break;
                case MSG_SHOW_NFC_DIALOG:
                    popNfcDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Handles the four scan fields: the view id picks the request code and the scanner texts.
        // Without camera permission the scanner does not open and permission is requested with
        // code 2, so the user must tap again after granting it. An unmatched id keeps request code
        // -1, and startActivityForResult with a negative code delivers no result.
        int requestId = -1;
        String title = getString(R.string.scan_title);
        String tip = getString(R.string.scan_title);
        switch (v.getId()) {
            case R.id.ssiShipmentId:
                requestId = REQUEST_SCAN_SHIPMENT;
                title = getString(R.string.scan_shipment_title);
                tip = getString(R.string.scan__shipment_tip);
                break;
            case R.id.ssiAwb:
                requestId = REQUEST_SCAN_AWB;
                title = getString(R.string.scan_awb_title);
                tip = getString(R.string.scan_awb_tip);
                break;
            case R.id.ssiContainerNbr:
                requestId = REQUEST_SCAN_CONTAINER_NBR;
                title = getString(R.string.scan_container_nbr_title);
                tip = getString(R.string.scan_container_nbr_tip);
                break;
            case R.id.ssiFlightNbr:
                requestId = REQUEST_SCAN_FLIGHT_NBR;
                title = getString(R.string.scan_flight_nbr_title);
                tip = getString(R.string.scan_flight_nbr_tip);
                break;
            default:
                break;
        }
        if (PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("scan_item_title", title);
            intent.putExtra("scan_item_tip", tip);
            startActivityForResult(intent, requestId);
        } else {
            PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 2
                    , R.string.scan_permission);
        }
    }

    @Override
    public void onAddressBookClick(View bindView) {
        // The bound widget's id chooses the sender or receiver request code, so onActivityResult
        // knows which contact to replace.
        int id = -1;
        switch (bindView.getId()) {
            case R.id.senderAddressBook:
                id = REQUEST_SELECT_SENDER_ADDRESS;
                break;
            case R.id.receiverAddressBook:
                id = REQUEST_SELECT_RECEIVER_ADDRESS;
                break;
        }
        startActivityForResult(new Intent(mContext, AddressBookActivity.class), id);
    }

    @Override
    public void onAddressInputClick(View bindView) {
        // The current contact, which may be null, is passed along with an is_sender flag set for
        // each side.
        Intent intent = new Intent(mContext, AddressAddOrModifyActivity.class);
        int id = -1;
        switch (bindView.getId()) {
            case R.id.senderAddressBook:
                id = REQUEST_INPUT_SENDER_ADDRESS;
                intent.putExtra("is_sender", true);
                intent.putExtra("address_book", senderInfo);
                break;
            case R.id.receiverAddressBook:
                id = REQUEST_INPUT_RECEIVER_ADDRESS;
                intent.putExtra("is_sender", false);
                intent.putExtra("address_book", receiverInfo);
                break;
        }
        startActivityForResult(intent, id);
    }

    //Toggle the stored temperature unit when the unit changes
    private final BroadcastReceiver tempUnitChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two values occur here: 0 becomes 1, and any other value becomes 0.
            if (Storage.getTempUnit() == 0) {
                Storage.setTempUnit(1);
            } else {
                Storage.setTempUnit(0);
            }

            linearLayoutThreshold.getChildCount();
        }
    };


}
