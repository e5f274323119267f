/*
 * Edits a tracking device's settings: shipment text fields, per-sensor alert switches and
 * thresholds, reporting and reading intervals, and up to three email and three SMS recipients.
 * onCreate reads a QueryDetailResponse from the intent extra "device_detail", builds the presenter
 * with it, wires the views and then asks the presenter for the device parameters. The presenter
 * answers through the IDeviceSettingView update methods, which rebuild the matching views. Saving
 * gathers the current view state and per-field validity flags into a DeviceDetailBean and passes
 * it to presenter.setParams. On success the screen closes; on failure an error toast is shown.
 * Email and SMS rows live in lists kept parallel to their container layouts, and getSensors pairs
 * alert switches with threshold views by child index.
 */
package com.dorrovia.friggatrack.view.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.BaseValueBean;
import com.dorrovia.friggatrack.bean.BaseValueBeanAngle;
import com.dorrovia.friggatrack.bean.BaseValueBeanCO2;
import com.dorrovia.friggatrack.bean.DeviceDetailBean;
import com.dorrovia.friggatrack.bean.ShipmentDetailBean;
import com.dorrovia.friggatrack.callback.IIntervalSelect;
import com.dorrovia.friggatrack.presenter.IDeviceSettingPrestener;
import com.dorrovia.friggatrack.presenter.impl.DeviceSettingPresenterImpl;
import com.dorrovia.friggatrack.response.QueryDetailResponse;
import com.dorrovia.friggatrack.response.ShipmentDetail;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.view.IDeviceSettingView;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;
import com.dorrovia.friggatrack.widget.AbstractAlertThreshold;
import com.dorrovia.friggatrack.widget.AlertThresholdAngle;
import com.dorrovia.friggatrack.widget.AlertThresholdCO2;
import com.dorrovia.friggatrack.widget.AlertThresholdViewFactory;
import com.dorrovia.friggatrack.widget.PleaseWaitDialog;
import com.dorrovia.friggatrack.widget.SettingAlertSwitch;
import com.dorrovia.friggatrack.widget.SettingEditEmail;
import com.dorrovia.friggatrack.widget.SettingEditSms;
import com.dorrovia.friggatrack.widget.SettingIntervalSelector;
import com.dorrovia.friggatrack.widget.SettingShipmentItem;
import com.dorrovia.friggatrack.widget.SettingShipmentTime;
import com.dorrovia.friggatrack.widget.SettingShipmentTimezone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view half of the presenter pair: the presenter fills the screen through the
 * overridden update methods and shows progress through the dialog methods.
 */
public class DeviceSettingActivity extends BaseActivity implements IDeviceSettingView {

    /**
     * Caps on recipient rows; once a list reaches its cap, the add icon on its first row is
     * hidden.
     */
    private final int MAX_EMAIL_COUNT = 3;
    private final int MAX_SMS_COUNT = 3;
    /**
     * Set once in onCreate and checked for null there, so later methods can use it; it supplies
     * the device id for the title, getParams and the saved bean.
     */
    private QueryDetailResponse mDetail;

    private IDeviceSettingPrestener presenter;

    /**
     * Kept in the same order as the children of its layout; index 0 is the first row, which
     * carries the title and the add icon.
     */
    private final ArrayList<SettingEditEmail> emailList = new ArrayList<>();
    private final ArrayList<SettingEditSms> smsList = new ArrayList<>();

    /**
     * Keyed by alert data type and filled in updateAlertNotification; getSensors reads the checked
     * state from here.
     */
    private final Map<String, SettingAlertSwitch> alertSwitchesByType = new LinkedHashMap<>();

    //appar första radenmed title b ok, lägg till plusknapp, 2 nyar plus knapp 3a plus knapp.
    //iff plus kanpp så läggs new rad. de nya raderna har - ikon att remove.
    private final View.OnClickListener onAddOrRemoveIconClicked = new View.OnClickListener() {
        // One listener is shared by every row: the first row's icon adds a row, and the icon on
        // any other row removes that row.
        @Override
        public void onClick(View v) {
            if (v instanceof SettingEditEmail) {
                SettingEditEmail ed = (SettingEditEmail) v;
                if (ed.isFirst()) {
                    addEditEmail("");
                } else {
                    removeEditEmail(ed);
                }
            } else if (v instanceof SettingEditSms) {
                SettingEditSms esm = (SettingEditSms) v;
                if (esm.isFirst()) {
                    // A new SMS row starts with the literal prefix "+86" and an empty number, the
                    // same default used when no numbers are loaded.
                    addEditSms("+86", "");
                } else {
                    removeEditSms(esm);
                }
            }
        }
    };

    /**
     * Each broadcast flips the stored temperature unit between 0 and 1, so 0 becomes 1 and any
     * other value becomes 0; it is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver tempUnitChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Storage.getTempUnit() == 0) {
                Storage.setTempUnit(1);
            } else {
                Storage.setTempUnit(0);
            }
            linearLayoutThreshold.getChildCount();
        }
    };

    private SettingShipmentItem ssiShipmentId;
    private SettingShipmentItem ssiAssetId;
    private SettingShipmentItem ssiGoods;
    private SettingShipmentItem ssiVehicle;
    private SettingShipmentItem ssiCarrier;
    private SettingShipmentItem ssiReceiver;
    private SettingShipmentItem ssiDeparture;
    private SettingShipmentItem ssiArrival;
    private SettingShipmentTime sstDepartureTime;
    private SettingShipmentTime sstArrivalTime;
    private SettingShipmentTimezone ssiTimeZone;
    private SettingShipmentItem ssiPersonalRef;

    private GridLayout gridLayoutReceiveAlert;
    private LinearLayout linearLayoutThreshold;
    private SettingIntervalSelector sisReport;
    private SettingIntervalSelector sisRead;
    private LinearLayout linearLayoutEmail;
    private LinearLayout linearLayoutSms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: the views are looked up before getParams runs, because the
        // update callbacks write into the fields set in initViews.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_device_settings);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Serializable data = getIntent().getSerializableExtra("device_detail");
        mDetail = data == null? null: (QueryDetailResponse)data;
        // Returning right after finish skips the presenter, the views and the receiver
        // registration when no detail was passed.
        if (mDetail == null) {
            finish();
            return;
        }

        presenter = new DeviceSettingPresenterImpl(this, mDetail);

        initViews();
        initTitleBar();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrovia.friggatrack.action.TEMP_UNIT_CHANGED");
        registerReceiver(tempUnitChangedReceiver, filter);

        // Runs last, once every field the update callbacks touch has been assigned.
        presenter.getParams(mDetail.getDeviceId());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onCreate returned early; the catch absorbs it.
        try {
            if (tempUnitChangedReceiver != null) {
                unregisterReceiver(tempUnitChangedReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        // FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus ahead of its children, so the
        // first input field does not take focus when the screen opens.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        //shipmentInfo
        ssiShipmentId = findViewById(R.id.ssiShipmentId);
        // Each setMaxLength is a per-field character limit; goods, the two time widgets and the
        // time zone get no limit here.
        ssiShipmentId.setMaxLength(50);
        ssiShipmentId.setErrorMsg(getString(R.string.setting_shipmentid_error));
        ssiAssetId = findViewById(R.id.ssiAssetId);
        ssiAssetId.setMaxLength(15);
        ssiGoods = findViewById(R.id.ssiGoods);
        ssiVehicle = findViewById(R.id.ssiVehicle);
        ssiVehicle.setMaxLength(10);
        ssiCarrier = findViewById(R.id.ssiCarrier);
        ssiCarrier.setMaxLength(64);
        ssiReceiver = findViewById(R.id.ssiReceiver);
        ssiReceiver.setMaxLength(64);
        ssiDeparture = findViewById(R.id.ssiDeparture);
        ssiDeparture.setMaxLength(32);
        ssiArrival = findViewById(R.id.ssiArrival);
        ssiArrival.setMaxLength(32);

        sstDepartureTime = findViewById(R.id.ssiDepartureTime);
        sstArrivalTime = findViewById(R.id.ssiArrivalTime);
        ssiTimeZone = findViewById(R.id.ssiTimeZone);

        ssiPersonalRef = findViewById(R.id.ssiPersonalRef);
        ssiPersonalRef.setMaxLength(128);

        //thresholds
        linearLayoutThreshold = findViewById(R.id.linearLayoutThreshold);

        sisReport = findViewById(R.id.intervalReporting);
        sisReport.setErrorMsg(getString(R.string.setting_report_interval_error));
        sisRead = findViewById(R.id.intervalReading);
        sisRead.setErrorMsg(getString(R.string.setting_read_interval_error));

        // Together the two listeners keep report interval >= read interval. For example, with read
        // at 10, picking report 5 gives 5 >= 10 false and marks the report invalid; picking 15
        // marks the report valid and also clears read and re-runs its error check.
        sisReport.setSelectListener(new IIntervalSelect.OnIntervalSelectListener() {
            @Override
            public void onSelected(int value) {
                boolean reportValid = value >= sisRead.getValue();
                sisReport.setValid(reportValid);
                if (reportValid) {
                    sisRead.setValid(true);
                    sisRead.checkError();
                }
            }
        });
        sisRead.setSelectListener(new IIntervalSelect.OnIntervalSelectListener() {
            @Override
            public void onSelected(int value) {
                // This mirrors the report listener: with report at 60, picking read 120 marks read
                // invalid, and picking 30 marks both valid.
                boolean readValid = value <= sisReport.getValue();
                sisRead.setValid(readValid);
                if (readValid) {
                    sisReport.setValid(true);
                    sisReport.checkError();
                }
            }
        });

        linearLayoutEmail = findViewById(R.id.linearLayoutEmail);
        linearLayoutSms = findViewById(R.id.linearLayoutSms);


        TextView tvSave = findViewById(R.id.tvSave);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The back icon closes the screen without saving; the title shows the device id from mDetail.
     */
    private void initTitleBar() {
        ImageView imageView = findViewById(R.id.imgBack);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = findViewById(R.id.tvTitle);
        textView.setText(mDetail.getDeviceId());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void updateShipmentDetails(ShipmentDetail shipmentDetail) {
        if (shipmentDetail != null) {
            ssiShipmentId.setText(shipmentDetail.getShipmentId());
            ssiAssetId.setText(shipmentDetail.getAssetId());
            ssiGoods.setText(shipmentDetail.getContent());
            ssiVehicle.setText(shipmentDetail.getVehicle());
            ssiCarrier.setText(shipmentDetail.getFreighter());
            ssiReceiver.setText(shipmentDetail.getRecipient());
            ssiDeparture.setText(shipmentDetail.getFrom());
            ssiArrival.setText(shipmentDetail.getTo());
            sstDepartureTime.setCurrentTime(shipmentDetail.getPredicatedStart());
            sstArrivalTime.setCurrentTime(shipmentDetail.getPredicatedEnd());
            ssiTimeZone.setText(shipmentDetail.getTimeZone());
            ssiPersonalRef.setText(shipmentDetail.getPersonal());
        }

    }


    @Override
    public void updateAlertNotification(List<AlertSwitchVO> receiveAlert) {
        if (receiveAlert == null) {
            return;
        }
        int rowCount = (receiveAlert.size() + 1) /2;
        gridLayoutReceiveAlert = findViewById(R.id.gridLayoutReceiveAlert);
        // The grid is rebuilt on every call, so its child order equals the list order; getSensors
        // relies on that order to pair each switch with its threshold view.
        gridLayoutReceiveAlert.removeAllViews();
        gridLayoutReceiveAlert.setRowCount(rowCount);
        gridLayoutReceiveAlert.setColumnCount(2);
        for (int i = 0, size = receiveAlert.size(); i < size; i++) {
            AlertSwitchVO vo = receiveAlert.get(i);
            SettingAlertSwitch sas = new SettingAlertSwitch(this);

            sas.setTitle(vo.getTitle());
            sas.setChecked(vo.isReceiveAlert());
            sas.setDataType(vo.getDataType());

            // alertSwitchesByType is never cleared here, so entries from an earlier call stay until the same data
            // type is put again.
            alertSwitchesByType.put(vo.getDataType(), sas);

            GridLayout.Spec rowSpec = GridLayout.spec(i/2, 1f);
            GridLayout.Spec columnSpec = GridLayout.spec(i%2, 1f);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec, columnSpec);
            gridLayoutReceiveAlert.addView(sas, lp);
        }
    }

    @Override
    public void updateThreshold(List<AlertThresholdVO> thresholdVOList) {
        linearLayoutThreshold.removeAllViews();
        for (AlertThresholdVO vo: thresholdVOList) {
            AbstractAlertThreshold at = AlertThresholdViewFactory.createThresholdView(this, vo);
            if (at != null) {
                linearLayoutThreshold.addView(at);
            }
        }
    }

    @Override
    public void updateInterval(int reportInterval, int[] reportLimit, int readInterval, int[] readLimit, int delayInterval) {
        sisReport.setValid(reportInterval >= readInterval);
        sisReport.setValue(reportInterval);
        sisReport.setRange(reportLimit);
        sisRead.setValid(readInterval <= reportInterval);
        sisRead.setRange(readLimit);
        sisRead.setValue(readInterval);
    }


    @Override
    public void updateWorkTime(int[] workTime) {

    }

    @Override
    public void updateNotifyMail(String[] notifyMail) {
        emailList.clear();
        linearLayoutEmail.removeAllViews();
        if (notifyMail.length > 0) {
            for (String email : notifyMail) {
                addEditEmail(email);
            }
        } else {
            addEditEmail("");
        }
    }

    /**
     * Holds the dialog returned by show so that setProgressMsg and cancelProgressDialog act on
     * that same dialog.
     */
    private ProgressDialog progress;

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


    @Override
    public void updateSameShipmentCnt(int sameShipmentCnt) {

    }

    /**
     * Only the row added to an empty list becomes the first row with the title. For example,
     * adding the third row brings the size to 3 and hides the first row's add icon; a call on a
     * full list adds nothing and just hides the icon again.
     */
    private void addEditEmail(String email) {
        if (emailList.size() < MAX_EMAIL_COUNT) {
            SettingEditEmail ed = new SettingEditEmail(this);
            if (emailList.isEmpty()) {
                ed.setFirst(true);
                ed.setTitle(getString(R.string.email));
            }
            ed.setValue(email);
            ed.setAddOrRemoveListener(onAddOrRemoveIconClicked);
            emailList.add(ed);
            linearLayoutEmail.addView(ed);
        }
        if (emailList.size() >= MAX_EMAIL_COUNT) {
            emailList.get(0).showIcon(false);
        }
    }


    /**
     * Only non-first rows reach here through the shared listener, so index 0 is still the first
     * row afterwards, and the count is now below the cap, so its add icon is shown again.
     */
    private void removeEditEmail(SettingEditEmail ed) {
        linearLayoutEmail.removeView(ed);
        emailList.remove(ed);
        if (emailList.size() < MAX_EMAIL_COUNT) {
            emailList.get(0).showIcon(true);
        }
    }

    @Override
    public void updateNotifySms(String[] smsArray, String[] smsPrefix) {
        smsList.clear();
        linearLayoutSms.removeAllViews();
        if (smsArray.length > 0) {
            for (int i = 0, size=smsArray.length; i < size; i++) {
                String sms = smsArray[i];
                addEditSms(smsPrefix[i], sms);
            }
        } else {
            addEditSms("+86", "");
        }
    }

    /**
     * This follows the email rule: the first row gets the phone title, and once three rows exist
     * the first row's add icon is hidden.
     */
    private void addEditSms(String prefix, String sms) {
        if (smsList.size() < MAX_SMS_COUNT) {
            SettingEditSms ed = new SettingEditSms(this);
            if (smsList.isEmpty()) {
                ed.setFirst(true);
                ed.setTitle(getString(R.string.setting_cell_phone));
            }
            ed.setPrefix(prefix);
            ed.setSms(sms);
            ed.setAddOrRemoveListener(onAddOrRemoveIconClicked);
            smsList.add(ed);

            linearLayoutSms.addView(ed);
        }
        if (smsList.size() >= MAX_SMS_COUNT) {
            smsList.get(0).showIcon(false);
        }
    }


    private void removeEditSms(SettingEditSms ed) {
        linearLayoutSms.removeView(ed);
        smsList.remove(ed);
        if (smsList.size() < MAX_SMS_COUNT) {
            smsList.get(0).showIcon(true);
        }
    }


    /**
     * Blank rows are dropped, so the rows "a", "" and "b" give a two-element array; validity is
     * checked separately over every row, blanks included.
     */
    private String[] getEmailArray() {
        ArrayList<String> strList = new ArrayList<>();
        for (SettingEditEmail ed : emailList) {
            String value = ed.getValue();
            if (!value.isEmpty()) {
                strList.add(value);
            }
        }
        return strList.toArray(new String[0]);
    }

    private boolean isEmailValid() {
        for (SettingEditEmail ed : emailList) {
            if (!ed.isValid()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Uses the same non-empty-number test as getSms, so prefix i always pairs with number i. The
     * '+' is stripped, so "+86" is sent as "86".
     */
    private String[] getSmsPrefix() {
        ArrayList<String> strList = new ArrayList<>();
        for (SettingEditSms ed : smsList) {
            if (!ed.getSms().isEmpty()) {
                strList.add(ed.getPrefix().replace("+",""));
            }
        }
        return strList.toArray(new String[0]);
    }

    /**
     * Removes every '+' from the typed number as well, and rows with an empty number are skipped.
     */
    private String[] getSms() {
        ArrayList<String> strList = new ArrayList<>();
        for (SettingEditSms ed : smsList) {
            if (!ed.getSms().isEmpty()) {
                strList.add(ed.getSms().replace("+",""));
            }
        }
        return strList.toArray(new String[0]);
    }

    private boolean isSmsValid() {
        for (SettingEditSms ed : smsList) {
            if (!ed.isValid()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Nothing is blocked here when input is invalid; each validity flag travels in the bean, and
     * the start delay is always flagged valid.
     */
    private void save() {
        ShipmentDetailBean shipmentDetail = getShipment();
        List<BaseValueBean> sensors = getSensors();
        String[] notifyMail = getEmailArray();
        boolean emailValid = isEmailValid();
        String[] notifyPhone = getSms();
        boolean smsValid = isSmsValid();
        String[] smsPrefix = getSmsPrefix();
        int reportInterval = sisReport.getValue();
        boolean reportValid = sisReport.isValid();
        int readInterval = sisRead.getValue();
        boolean readValid = sisRead.isValid();

        DeviceDetailBean bean = new DeviceDetailBean(mDetail.getDeviceId());
        bean.setShipmentDetail(shipmentDetail);
        bean.setSensors(sensors);
        bean.setNotifyMail(notifyMail);
        bean.setEmailValid(emailValid);

        bean.setNotifySmsPrefix(smsPrefix);
        bean.setNotifySms(notifyPhone);
        bean.setSmsValid(smsValid);

        bean.setReportInterval(reportInterval);
        bean.setReportValid(reportValid);
        bean.setReadInterval(readInterval);
        bean.setReadValid(readValid);
        bean.setStartDelayValid(true);

        // Inside the anonymous listener, 'this' would refer to the listener, so the activity is
        // captured in a local for finish and the toast.
        DeviceSettingActivity activity = this;
        presenter.setParams(bean, true, new IDeviceSettingPrestener.OnSetParamsListener() {
            @Override
            public void onResult(boolean success, int error) {
                if (success) {
                    activity.finish();
                } else {
                    ErrorMsg.showToast(activity, error);
                }
            }
        });
    }

    /**
     * Only the shipment id's validity is recorded on the bean; the departure and arrival times
     * come back from their widgets as long values.
     */
    private ShipmentDetailBean getShipment() {
        String shipmentId = ssiShipmentId.getText();
        String assetId = ssiAssetId.getText();
        String content = ssiGoods.getText();
        String vehicle = ssiVehicle.getText();
        String freighter = ssiCarrier.getText();
        String recipient = ssiReceiver.getText();
        // Fields this screen does not edit are sent as empty strings, and tripMode is sent as 0.
        String receiverTel = "";
        String sender = "";
        String senderTel = "";
        String from = ssiDeparture.getText();
        String to = ssiArrival.getText();
        String timeZone = ssiTimeZone.getText();
        String company = "";
        long departureTime = sstDepartureTime.getTime();
        long predicatedEnd = sstArrivalTime.getTime();
        String personal = ssiPersonalRef.getText();
        int tripMode = 0;
        String tripAwb = "";
        String tripContainerNbr = "";
        String tripFlightNbr = "";

        ShipmentDetailBean bean = new ShipmentDetailBean(shipmentId, assetId, content, vehicle, freighter,
                recipient, receiverTel, sender, senderTel, from, to, timeZone, company, departureTime,
                predicatedEnd, personal, tripMode, tripAwb, tripContainerNbr, tripFlightNbr);
        bean.setShipmentIdValid(ssiShipmentId.isValid());
        return bean;

    }

    private List<BaseValueBean> getSensors() {
        // Switches and thresholds are paired by position. If the counts differ, for example 4
        // switches and 3 thresholds, an empty list is returned and no sensor settings are sent.
        List<BaseValueBean> values = new ArrayList<>();
        int alertSwitchCount = gridLayoutReceiveAlert.getChildCount();
        int thresholdCount = linearLayoutThreshold.getChildCount();
        if (alertSwitchCount != thresholdCount) {
            return values;
        }

        for (int i = 0; i < thresholdCount; i++) {
            View view = linearLayoutThreshold.getChildAt(i);
            View switchView = gridLayoutReceiveAlert.getChildAt(i);

            // A pair is added only when both children have the expected widget types.
            if (view instanceof AbstractAlertThreshold && switchView instanceof SettingAlertSwitch) {
                SettingAlertSwitch sas = (SettingAlertSwitch) switchView;
                AbstractAlertThreshold aat = (AbstractAlertThreshold) view;

                String dataType = sas.getDataType();
                // The switch is looked up again by data type in alertSwitchesByType, so a type that is missing
                // from the map is skipped. When two alert rows share a data type, the later one
                // overwrote the earlier in the map.
                SettingAlertSwitch alertSwitch = alertSwitchesByType.get(dataType);
                if (alertSwitch != null) {
                    boolean alert = alertSwitch.isChecked();
                    float maxValue = aat.getMaxValue();
                    float minValue = aat.getMinValue();
                    boolean maxValueValid = aat.maxValueValid();
                    boolean minValueValid = aat.minValueValid();

                    BaseValueBean sensorValue = new BaseValueBean(dataType, Float.MAX_VALUE, 0, 0,
                            alert, maxValue, minValue, maxValueValid, minValueValid);
                    // An exact class comparison is used, so only those two widget classes get the
                    // richer beans. The angle bean adds the X and Y alert flags and maximums plus
                    // an overall alert, and the CO2 bean adds the widget's mode.
                    if (aat.getClass() == AlertThresholdAngle.class) {
                        AlertThresholdAngle ata = (AlertThresholdAngle) aat;
                        sensorValue = new BaseValueBeanAngle(dataType, Float.MAX_VALUE, 0, 0,
                                alert, maxValue, minValue, maxValueValid, minValueValid,
                                ata.getAlertX(), 0, ata.getMaxXValue(),
                                ata.getAlertY(), 0, ata.getMaxYValue(), ata.getAlert());

                    } else if (aat.getClass() == AlertThresholdCO2.class) {
                        AlertThresholdCO2 atco2 = (AlertThresholdCO2)aat;
                        sensorValue = new BaseValueBeanCO2(dataType, Float.MAX_VALUE, 0, 0,
                                alert, maxValue, minValue, maxValueValid, minValueValid, atco2.getMode());

                    }

                    // Each built bean is added in threshold order, so the list matches the
                    // on-screen order of the threshold views.
                    values.add(sensorValue);
                }
            }
        }

        return values;
    }

}
