/*
 * Shows one tracking device's detail screen, either for a live device or for a finished report,
 * chosen by the flags in the DetailExtraPOJO passed under DETAIL_EXTRA. onCreate looks up and
 * wires the views once. onStart either renders a detail response passed in the extras or asks the
 * detail presenter to fetch one, and the presenter answers through updateViews, which stores it in
 * mDetail and refreshes every section. The date ranges for PDF export and Bluetooth printing live
 * in shared Date fields: updateSummary seeds them, the date pickers change them, and the PDF and
 * print handlers read them. Print data comes back from a second presenter through initBt.
 */
package com.dorrovia.friggatrack.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.pojo.DetailExtraPOJO;
import com.dorrovia.friggatrack.presenter.IDeviceDetailPresenter;
import com.dorrovia.friggatrack.presenter.impl.BtPrintDetailPresenterImpl;
import com.dorrovia.friggatrack.presenter.impl.DeviceDetailPresenterImpl;
import com.dorrovia.friggatrack.response.BtPrintResponse;
import com.dorrovia.friggatrack.response.QueryDetailResponse;
import com.dorrovia.friggatrack.response.ShipmentDetail;
import com.dorrovia.friggatrack.thirdparty.datepicker.DatePickDialog;
import com.dorrovia.friggatrack.thirdparty.datepicker.OnChangeLisener;
import com.dorrovia.friggatrack.thirdparty.datepicker.OnSureLisener;
import com.dorrovia.friggatrack.thirdparty.datepicker.bean.DateType;
import com.dorrovia.friggatrack.utils.LanguageUtils;
import com.dorrovia.friggatrack.utils.PermissionUtils;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IBtPrintView;
import com.dorrovia.friggatrack.view.IDeviceDetailView;
import com.dorrovia.friggatrack.view.bean.AlarmDataItem;
import com.dorrovia.friggatrack.view.bean.AlarmDataItemAngle;
import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.DeviceInfo;
import com.dorrovia.friggatrack.view.bean.Interval;
import com.dorrovia.friggatrack.widget.CommonTitleBar;
import com.dorrovia.friggatrack.widget.DataValueAlert;
import com.dorrovia.friggatrack.widget.DataValueAlertAngle;
import com.dorrovia.friggatrack.widget.DetailAlertNotificationItem;
import com.dorrovia.friggatrack.widget.DetailTitleContentAngleView;
import com.dorrovia.friggatrack.widget.DetailTitleContentView;
import com.dorrovia.friggatrack.widget.MarqueeTextView;
import com.dorrovia.friggatrack.widget.TimezoneSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the view for both presenters, through the IDeviceDetailView callbacks (updateViews,
 * showStartJourney, showEndJourney) and IBtPrintView's initBt. It is also the one click listener
 * shared by the four jump buttons and the two running-range fields.
 */
public class DeviceDetailActivity extends BaseActivity implements IDeviceDetailView, View.OnClickListener, IBtPrintView {

    /**
     * Intent extra key under which callers put a serializable DetailExtraPOJO; when the extra is
     * absent, onCreate falls back to an empty one.
     */
    public static final String DETAIL_EXTRA = "detail_extra";

    /**
     * The grid placement code below computes row and column with a literal 2, so this value and
     * those divisions have to change together.
     */
    private final int COLUMNS_PER_ROW = 2;    // number of data item in one row

    private View intervalView; // Custom time interval for Bluetooth printing
    /**
     * Range for the report PDF and for Bluetooth printing. For reports updateSummary sets it from
     * the summary; in live mode the start follows startDate. The print dialog and the report PDF
     * handler default a still-null start to 24 hours before now.
     */
    private Date btStartDate; // Bluetooth printing start time;
    /**
     * Set from the summary's upper bound for reports; otherwise left null until the print dialog
     * or the report PDF handler defaults it to now.
     */
    private Date btEndDate; // Bluetooth printing end time;
    private EditText etBtTimeStart;
    private EditText etBtTimeEnd;
    private DatePickDialog pickBtStartDialog;  // Bluetooth start time selector
    private DatePickDialog pickBtEndDialog;  // Bluetooth end time selector
    private EditText btPrintInterval;

    /* Boundary time */
    private Date boundedDate; // Lower time boundary
    /**
     * Both boundaries stay null until updateSummary finds a summary with a start point. Once set,
     * the picker change callbacks keep start times at or after the lower bound and end times at or
     * before the upper one, and the pickers' year ranges are based on them.
     */
    private Date unboundedDate; // Upper time boundary

    /**
     * Only looked up in report mode, and only written by updateReportTitle under the same report
     * check.
     */
    private TextView tvReportDeviceId;  // Report device ID
    private GridLayout gridLayoutData;  // Data and Alert values
    private GridLayout gridLayoutNotifications;
    private LinearLayout layoutSummary; // Summary
    private DetailTitleContentView dtcvShipmentId, dtcvAssetId, dtcvContent, dtcvVehicle,
            dtcvFreighter, dtcvRecipient, dtcvDeviceRoute, dtcvTimezone, dtcvCompany, dtcvDuration, dtcvPersonalRef;
    private LinearLayout linearLayoutThreshold; // Alert threshold

    private TextView tvReportingInterval;   // Reporting interval (minute)
    private TextView tvRecordingInterval;   // Recording interval (minute)
    private ImageView imgBattery;   // Battery icon
    private TextView tvVoltage; // Battery voltage
    private MarqueeTextView tvRemainDays;   // Battery remaining days
    private LinearLayout layoutEndJourney;  // End Journey Layout
    private Button btnStartJourney;   // Start journey button
    private Button btPrinter; // Print to Bluetooth printer

    /**
     * Set true by the touch listener while a drag moves the button and cleared 100 ms after the
     * finger lifts, so the click that follows a drag is ignored by the print click listener.
     */
    private boolean isBtnMoving;    // Whether floating button follows the fingers moving
    /**
     * Last detail response passed to updateViews and null until then. Every update helper and
     * click handler checks it before reading it.
     */
    private QueryDetailResponse mDetail;
    private CommonTitleBar titleBar;

    /**
     * Running-PDF range. updateSummary sets the start from the summary's lower bound or from now,
     * and the end to now. The pickers then replace either one only with a value that keeps start
     * <= end.
     */
    private Date startDate;    // Start time
    private Date endDate;      // End time
    private EditText etTimeStart;
    private EditText etTimeEnd;
    private DatePickDialog pickStartDialog;  // Start time selector
    private DatePickDialog pickEndDialog;  // End time selector

    /**
     * Never null after onCreate. Its isLogin and isReport flags decide which sections and buttons
     * are shown.
     */
    private DetailExtraPOJO detailExtraPOJO;
    private IDeviceDetailPresenter deviceDetailPresenter;  // Detailed Presenter
    private BtPrintDetailPresenterImpl btPrintDetailPresenter;  // Bluetooth Detailed Presenter

    /**
     * The layout has to be set before initViews looks up its children. The presenters are created
     * after initViews, so the listeners wired there only reach them once the user acts. A detail
     * response carried in the extras is handed to the detail presenter here and rendered in
     * onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devcie_detail);

        detailExtraPOJO = (DetailExtraPOJO) getIntent().getSerializableExtra(DETAIL_EXTRA);
        // A missing extra yields an empty POJO, so the later isReport, isLogin and
        // getDetailResponse calls always have an object to read.
        if (detailExtraPOJO == null) {
            detailExtraPOJO = new DetailExtraPOJO();
        }
        initViews();
        deviceDetailPresenter = new DeviceDetailPresenterImpl(this, detailExtraPOJO.getDetailResponse());
        // The print presenter gets this activity both as its context and as its IBtPrintView,
        // which receives results through initBt.
        btPrintDetailPresenter = new BtPrintDetailPresenterImpl(this, this);
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the jump buttons and the two running-range fields; which action runs
        // is chosen by the clicked view's id.
        boolean isReport = detailExtraPOJO.isReport();

        // Until a detail has arrived, every click here is ignored, including taps that would open
        // the running-range pickers.
        if (mDetail == null) {  // mDetail not fetched from Server
            return;
        }
        // The timestamp passed on is the summary's upper bound, or Constant.INVALID_LONG when the
        // detail has no summary.
        QueryDetailResponse.Summary summary = mDetail.getSummary();
        long timestamp;
        if (summary != null) {
            timestamp = summary.getUnbounded();
        } else {
            timestamp = Constant.INVALID_LONG;
        }

        switch (v.getId()) {
            case R.id.btnJumpToChart:
                // Reports pass the status saved with the report in the extras; live devices pass
                // the current status from the detail.
                deviceDetailPresenter.gotoChart(isReport, isReport ? detailExtraPOJO.getReportStatus() : mDetail.getStatus(), timestamp);
                break;
            case R.id.btnJumpToMessage:
                deviceDetailPresenter.gotoMessage();
                break;
            case R.id.btnJumpToRoute:
                // Only a report limits the route to the summary's end time; a live device always
                // passes INVALID_LONG.
                if (isReport) {
                    deviceDetailPresenter.gotoRoute(timestamp);
                } else {
                    deviceDetailPresenter.gotoRoute(Constant.INVALID_LONG);
                }
                break;
            case R.id.btnJumpToReports:
                deviceDetailPresenter.gotoReports();
                break;
            case R.id.et_time_start: {
                // The picker is built on first use if initViews has not built it. setDate loads
                // the current startDate each time the picker opens.
                if (pickStartDialog == null) {
                    pickStartDialog = initDatePickDialog(etTimeStart);
                }
                if (pickStartDialog != null) {
                    pickStartDialog.setDate(startDate);
                    pickStartDialog.show();
                }
                break;
            }
            case R.id.et_time_end: {
                if (pickEndDialog == null) {
                    pickEndDialog = initDatePickDialog(etTimeEnd);
                }
                if (pickEndDialog != null) {
                    pickEndDialog.setDate(endDate);
                    pickEndDialog.show();
                }
                break;
            }

        }
    }

    /**
     * Looks up views and wires listeners once, then sets visibility by mode. Report mode shows the
     * report header and the report PDF button. Live mode shows the running-range PDF row.
     * Anonymous users have most sections hidden unless the detail's public limits turn them back
     * on. Helpers called from updateViews, such as updateSummary and the journey setters, can
     * later change what is set here.
     */
    private void initViews() {
        boolean isLogin = detailExtraPOJO.isLogin();
        boolean isReport = detailExtraPOJO.isReport();
        // The response from the extras is only used here for the anonymous-user limits; a response
        // fetched later by the presenter does not rerun these visibility rules.
        QueryDetailResponse detailResponse = detailExtraPOJO.getDetailResponse();

        gridLayoutData = findViewById(R.id.gridLayoutData);
        gridLayoutNotifications = findViewById(R.id.gridLayoutNotifications);

        LinearLayout layoutRunning = findViewById(R.id.layoutReportRunning);
        //region titleBar
        if (showBatteryInfo()) {
            //battery info
            imgBattery = findViewById(R.id.imgBattery);
            // Battery views are only looked up for live devices. In report mode these fields stay
            // null, and updateBatteryInfo hides the layout instead of writing to them.
            tvVoltage = findViewById(R.id.tvVoltage);
            tvRemainDays = findViewById(R.id.tvRemainDays);
        } else {
            LinearLayout layoutBattery = findViewById(R.id.layoutBattery);
            layoutBattery.setVisibility(View.GONE);
        }
        //endregion

        //region Button
        if (isReport) {
            // Report mode hides the running-range row, shows the report header with an icon for
            // the report's result status, and wires the report PDF button.
            layoutRunning.setVisibility(View.GONE);
            //Report PDF
            RelativeLayout layoutReportTitle = findViewById(R.id.layoutReportTitle);
            layoutReportTitle.setVisibility(View.VISIBLE);

            ImageView imgReportResult = findViewById(R.id.imgReportResult);//report success/failed results
            imgReportResult.setImageResource(Utils.getReportStatusIcon(detailExtraPOJO.getReportStatus()));
            tvReportDeviceId = findViewById(R.id.tvReportDeviceId);

            Button btnPdf = findViewById(R.id.btnPDF);
            btnPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPdfButtonClick();
                }
            });
        } else {
            layoutRunning.setVisibility(View.VISIBLE);
            //Running PDF
            etTimeStart = findViewById(R.id.et_time_start);
            etTimeStart.setOnClickListener(this);

            // The start picker is built before any click, so the lazy creation in onClick is only
            // a fallback.
            if (pickStartDialog == null) {
                pickStartDialog = initDatePickDialog(etTimeStart);
            }
            etTimeEnd = findViewById(R.id.et_time_end);
            etTimeEnd.setOnClickListener(this);
            if (pickStartDialog == null) {
                pickStartDialog = initDatePickDialog(etTimeEnd);
            }

            Button btnPdf = findViewById(R.id.btnRunningPDF);
            btnPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRunningPdfButtonClick();
                }
            });
        }

        // The four jump buttons share the icon helper and this activity's onClick; the action is
        // chosen there by view id.
        Button btnJumpToChart = findViewById(R.id.btnJumpToChart);
        setButtonIcon(btnJumpToChart, R.mipmap.chart);
        btnJumpToChart.setOnClickListener(this);

        Button btnJumpToMsg = findViewById(R.id.btnJumpToMessage);
        setButtonIcon(btnJumpToMsg, R.mipmap.message);
        btnJumpToMsg.setOnClickListener(this);

        Button btnJumpToRoute = findViewById(R.id.btnJumpToRoute);
        setButtonIcon(btnJumpToRoute, R.mipmap.route);
        btnJumpToRoute.setOnClickListener(this);

        Button btnJumpToReports = findViewById(R.id.btnJumpToReports);
        setButtonIcon(btnJumpToReports, R.mipmap.reports);
        // The reports list is only offered to logged-in users viewing a live device; otherwise the
        // button is removed from the layout.
        if (isLogin && !isReport) {
            btnJumpToReports.setOnClickListener(this);
        } else {
            btnJumpToReports.setVisibility(View.GONE);
        }

        //endregion

        //region Summary
        layoutSummary = findViewById(R.id.layoutSummary); //summary
        //endregion

        //region Detail
        dtcvShipmentId = findViewById(R.id.dtcvShipmentId);
        dtcvAssetId = findViewById(R.id.dtcvAssetId);
        dtcvContent = findViewById(R.id.dtcvContent);
        dtcvVehicle = findViewById(R.id.dtcvVehicle);
        dtcvFreighter = findViewById(R.id.dtcvFreighter);
        dtcvRecipient = findViewById(R.id.dtcvRecipient);
        dtcvDeviceRoute = findViewById(R.id.dtcvDeviceRoute);
        dtcvTimezone = findViewById(R.id.dtcvTimezone);
        dtcvCompany = findViewById(R.id.dtcvCompany);
        dtcvDuration = findViewById(R.id.dtcvDuration);
        dtcvPersonalRef = findViewById(R.id.dtcvPersonalRef);
        //endregion
        //region Threshold
        linearLayoutThreshold = findViewById(R.id.linearLayoutThreshold);
        //endregion
        //region Interval
        tvReportingInterval = findViewById(R.id.tvReportingInterval);
        tvRecordingInterval = findViewById(R.id.tvRecordingInterval);
        //endregion

        layoutEndJourney = findViewById(R.id.layoutEndJourney);
        // Both journey buttons ask for confirmation in a dialog before the presenter is called.
        // Their visibility is set later from the device info by setEndJourneyVisibility and
        // setStartJourneyVisibility.
        Button btnEndJourney = findViewById(R.id.btnEndJourney);
        btnEndJourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndJourneyDialog();
            }
        });

        btnStartJourney = findViewById(R.id.btnStartJourney);
        btnStartJourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartJourneyDialog();
            }
        });

        //region bluetooth printer
        btPrinter = findViewById(R.id.btPrinter);
        // Besides this click listener, initFloat adds a touch listener that lets the user drag the
        // button around the screen.
        btPrinter.setOnClickListener(btPrinterOnClickListener);
        initFloat();
        //endregion

        if (!isLogin) {  // Anonymous user
            // Anonymous user: the chart, message and route buttons, the running row, the summary
            // and four info sections are hidden first. Each comes back only if the extras' detail
            // response carries public limits that allow it. With no response or no limits, they
            // all stay hidden.
            btnJumpToChart.setVisibility(View.GONE);
            layoutRunning.setVisibility(View.GONE);
            btnJumpToMsg.setVisibility(View.INVISIBLE);
            btnJumpToRoute.setVisibility(View.GONE);
            layoutSummary.setVisibility(View.GONE);

            View layoutShipment = findViewById(R.id.layoutShipment);
            View layoutAlertNotification = findViewById(R.id.layoutAlertNotification);
            View layoutThreshold = findViewById(R.id.layoutThreshold);
            View layoutInterval = findViewById(R.id.layoutInterval);

            layoutShipment.setVisibility(View.GONE);
            layoutAlertNotification.setVisibility(View.GONE);
            layoutThreshold.setVisibility(View.GONE);
            layoutInterval.setVisibility(View.GONE);

            if (detailResponse != null) {
                // Each public-limit flag controls one item. The chart flag also controls the
                // Bluetooth print button, so an anonymous viewer can print only when charts are
                // allowed.
                QueryDetailResponse.PubLicLimit pubLicLimit = detailResponse.getPublicLimit();
                if (pubLicLimit != null) {
                    //描点
                    if (pubLicLimit.isShowChart()) {
                        btnJumpToChart.setVisibility(View.VISIBLE);
                        btPrinter.setVisibility(View.VISIBLE);
                    } else {
                        btnJumpToChart.setVisibility(View.GONE);
                        btPrinter.setVisibility(View.GONE);
                    }
                    //报告PDF
                    if (pubLicLimit.isShowExportPdf()) {
                        layoutRunning.setVisibility(View.VISIBLE);
                    } else {
                        layoutRunning.setVisibility(View.GONE);
                    }
                    if (pubLicLimit.isShowMsg()) {
                        btnJumpToMsg.setVisibility(View.VISIBLE);
                    } else {
                        btnJumpToMsg.setVisibility(View.GONE);
                    }
                    if (pubLicLimit.isShowRoute()) {
                        btnJumpToRoute.setVisibility(View.VISIBLE);
                    } else {
                        btnJumpToRoute.setVisibility(View.GONE);
                    }
                    if (pubLicLimit.isShowSummary()) {
                        layoutSummary.setVisibility(View.VISIBLE);
                    } else {
                        layoutSummary.setVisibility(View.GONE);
                    }
                    if (pubLicLimit.isShowShipment()) {
                        layoutShipment.setVisibility(View.VISIBLE);
                    } else {
                        layoutShipment.setVisibility(View.GONE);
                    }
                    if (pubLicLimit.isShowNotification()) {
                        layoutAlertNotification.setVisibility(View.VISIBLE);
                    } else {
                        layoutAlertNotification.setVisibility(View.GONE);
                    }
                    if (pubLicLimit.isShowThreshold()) {
                        layoutThreshold.setVisibility(View.VISIBLE);
                    } else {
                        layoutThreshold.setVisibility(View.GONE);
                    }
                    if (pubLicLimit.isShowInterVal()) {
                        layoutInterval.setVisibility(View.VISIBLE);
                    } else {
                        layoutInterval.setVisibility(View.GONE);
                    }
                }
            }
        } else {  // User login
            // Logged-in users always get the print button, in both live and report mode.
            btPrinter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a year-to-minute picker whose callbacks switch on the id of callbackView, so one
     * factory serves the running range, the Bluetooth range and the journey start time. The change
     * callback only enables or disables OK. The sure callback stores the date and writes it into
     * callbackView in the format from Utils.curTimeFormat.
     */
    private DatePickDialog initDatePickDialog(final EditText callbackView) {
        DatePickDialog pickDialog = new DatePickDialog(this);

        //设置类型
        pickDialog.setType(DateType.TYPE_YMDHM);
        //设置消息体的显示格式，日期格式
        pickDialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        pickDialog.setOnChangeLisener(new OnChangeLisener() {
            @Override
            public void onChanged(Date date) {
                // The change callbacks toggle OK on the dialog held in the field for that id, not
                // on the local pickDialog, so each field has to hold the dialog this call returns
                // before its picker is scrolled. They also read endDate, startDate, btEndDate and
                // btStartDate, which must already be set by then.
                switch (callbackView.getId()) {
                    case R.id.et_time_start: {
                        // Start: OK only if the time is not after endDate and, when a lower
                        // boundary exists, not before it. Example: a boundary at 08:00 and endDate
                        // at 12:00 allow 08:00 through 12:00, so 07:59 disables OK.
                        boolean isOkEnable = date.getTime() <= endDate.getTime();
                        pickStartDialog.setOkEnable(isOkEnable);
                        if (isOkEnable && boundedDate != null) {
                            isOkEnable = date.getTime() >= boundedDate.getTime();
                            pickStartDialog.setOkEnable(isOkEnable);
                        }
                        break;
                    }
                    case R.id.et_time_end: {
                        // End: the time must lie between startDate and the current moment, and
                        // also not after the upper boundary when one is known.
                        boolean isOkEnable = date.getTime() >= startDate.getTime() && date.getTime() <= new Date().getTime();
                        pickEndDialog.setOkEnable(isOkEnable);
                        if (isOkEnable && unboundedDate != null) {
                            isOkEnable = date.getTime() <= unboundedDate.getTime();
                            pickEndDialog.setOkEnable(isOkEnable);
                        }
                        break;
                    }
                    case R.id.etExpBTime: {
                        // The journey start may be at most 30 days in the past, and future times
                        // pass. The product is 2 592 000 000 ms; the final 1000L makes the last
                        // multiplication long, because in int it would exceed Integer.MAX_VALUE (2
                        // 147 483 647).
                        boolean isOkEnable = date.getTime() >= (new Date().getTime() - (30 * 24 * 60 * 60 * 1000L));
                        expBTimeDialog.setOkEnable(isOkEnable);
                        break;
                    }
                    case R.id.et_bt_time_start: {
                        // The Bluetooth start and end use the same rules as the running range,
                        // applied to btStartDate and btEndDate with the same boundaries.
                        boolean isBtOkEnable = date.getTime() <= btEndDate.getTime();
                        pickBtStartDialog.setOkEnable(isBtOkEnable);
                        if (isBtOkEnable && boundedDate != null) {
                            isBtOkEnable = date.getTime() >= boundedDate.getTime();
                            pickBtStartDialog.setOkEnable(isBtOkEnable);
                        }
                        break;
                    } case R.id.et_bt_time_end: {
                        boolean isBtOkEnable = date.getTime() >= btStartDate.getTime() && date.getTime() <= new Date().getTime();
                        pickBtEndDialog.setOkEnable(isBtOkEnable);
                        if (isBtOkEnable && unboundedDate != null) {
                            isBtOkEnable = date.getTime() <= unboundedDate.getTime();
                            pickBtEndDialog.setOkEnable(isBtOkEnable);
                        }
                        break;
                    }
                }
            }
        });
        //设置点击确定按钮回调
        pickDialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // On OK a start or end date is kept only if the order still holds. Otherwise the
                // old value stays and is written back, so the field always shows the value
                // actually stored.
                switch (callbackView.getId()) {
                    case R.id.et_time_start: {
                        if (date.getTime() <= endDate.getTime()) {
                            startDate = date;
                        }
                        callbackView.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(startDate));
                        break;
                    }
                    case R.id.et_time_end: {
                        if (date.getTime() >= startDate.getTime()) {
                            endDate = date;
                        }
                        callbackView.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(endDate));
                        break;
                    }
                    case R.id.etExpBTime: {
                        // The journey start time is stored without a range check; it is the
                        // field's text that showStartJourneyDialog later parses.
                        expBDate = date;
                        callbackView.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(expBDate));
                        break;
                    }
                    case R.id.et_bt_time_start: {
                        if (date.getTime() <= btEndDate.getTime()) {
                            btStartDate = date;
                        }
                        callbackView.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(btStartDate));
                        break;
                    }
                    case R.id.et_bt_time_end: {
                        if (date.getTime() >= btStartDate.getTime()) {
                            btEndDate = date;
                        }
                        callbackView.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(btEndDate));
                        break;
                    }
                }

            }
        });
        return pickDialog;
    }// end of initDatePickDialog()
    /**
     * Picker and chosen time for the journey start. showStartJourneyDialog replaces the picker
     * each time the start dialog opens.
     */
    private DatePickDialog expBTimeDialog;
    private Date expBDate;

    /**
     * A single confirmation dialog; only OK calls endJourney on the presenter, and Cancel just
     * closes it.
     */
    private void showEndJourneyDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.detail_section_end);
        builder.setMessage(R.string.detail_end_dialog_content);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deviceDetailPresenter.endJourney();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * When the device info asks for a start time, the first dialog carries the time and timezone
     * fields, and its OK opens a second confirmation. Otherwise OK starts the journey at once with
     * time 0. The time sent is in epoch seconds, shifted to the chosen zone.
     */
    private void showStartJourneyDialog() {
        final boolean shouldShowStartTime = shouldShowStartTime();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.detail_section_start);
        if (shouldShowStartTime) {
            builder.setMessage(R.string.detail_start_tip);
        } else {
            builder.setMessage(R.string.detail_start_question);
        }
        View expDateView = View.inflate(this, R.layout.startjourney_pop_view, null);
        final EditText etExpBTime = expDateView.findViewById(R.id.etExpBTime);

        // 时区选择
        final TimezoneSelector etTimezoneSelector = expDateView.findViewById(R.id.etTimezoneSelector);
        // The timezone field defaults to Asia/Shanghai when the app locale is simplified Chinese
        // and to UTC otherwise.
        if (LanguageUtils.getLocale()== Locale.SIMPLIFIED_CHINESE){
            etTimezoneSelector.setText("Asia/Shanghai");
        } else {
            etTimezoneSelector.setText("UTC");
        }

        // A new picker is made each time this dialog opens and is stored in expBTimeDialog, the
        // field the change callback uses to toggle OK.
        expBTimeDialog= initDatePickDialog(etExpBTime);
        etExpBTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expBTimeDialog != null) {
                    expBTimeDialog.show();
                }
            }
        });
        expBTimeDialog.setTitle(R.string.start_journey_time_title);
        // The time view is attached only when a start time is wanted, though the picker is built
        // either way.
        if (shouldShowStartTime) {
            builder.setView(expDateView);
        }
        builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (shouldShowStartTime) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DeviceDetailActivity.this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle(R.string.detail_section_start);
                    builder.setMessage(R.string.detail_start_question);
                    // In this second dialog the confirming action sits on the negative button with
                    // the OK label, and the positive button with the Cancel label does nothing.
                    // Keep each handler with its label when editing.
                    builder.setNegativeButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String dateStr = etExpBTime.getText().toString();
                            // 时区选择
                            float zOffset=etTimezoneSelector.getOffset();
                            long expTime=0;
                            // An empty field leaves expTime at 0, the same value the path without
                            // a start time sends.
                            if (!dateStr.isEmpty()) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Utils.curTimeFormat());
                                try {
                                    // The result is in epoch seconds, not milliseconds. The picked
                                    // text is parsed in the device's default zone, then shifted so
                                    // that it is read as wall time in the zone from the selector.
                                    // For example, on a device at UTC+8 (raw offset 28 800 000 ms)
                                    // with "UTC" selected (offset 0), the parsed seconds gain 28
                                    // 800 - 0 = 28 800 s. The fraction of the selected offset is
                                    // kept, so 5.75 (Kathmandu) counts as 20 700 s.
                                    expTime = simpleDateFormat.parse(dateStr).getTime() / 1000 + (TimeZone.getDefault().getRawOffset() / 1000 - (int) (zOffset * 60 * 60));
                                } catch (ParseException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            // The device id comes from the stored detail, not from the extras.
                            deviceDetailPresenter.startJourney(mDetail.getDeviceId(),
                                    expTime);

                        }
                    });
                    builder.setPositiveButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                } else {
                    deviceDetailPresenter.startJourney(mDetail.getDeviceId(), 0);
                }

            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Configure icon for function-area button
     */
    private void setButtonIcon(Button btn, int resId) {
        int iconSize = getResources().getDimensionPixelSize(R.dimen.dd_button_icon_w);
        if (btn != null) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, iconSize, iconSize);
            btn.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Runs on every start. A screen opened without a detail response fetches it again each time it
     * comes back to the foreground, while one given a response re-renders that same response.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (detailExtraPOJO.getDetailResponse() == null) {
            deviceDetailPresenter.getDeviceDetail(detailExtraPOJO.getDeviceId(), detailExtraPOJO.getOrderId());
        } else {
            updateViews(detailExtraPOJO.getDetailResponse());
        }
    }

    /**
     * Configure titleBar according to different request
     */
    private void initTitleBar() {
        boolean isLogin = detailExtraPOJO.isLogin();
        boolean isReport = detailExtraPOJO.isReport();

        // Called from every updateViews, so the title and setup icon follow the latest detail.
        titleBar = findViewById(R.id.commonTitleBar);
        if (isReport) {
            titleBar.setTitle(getString(R.string.report));
        } else {
            titleBar.setTitle(detailExtraPOJO.getDeviceId());
        }

        // The settings icon appears only for a logged-in user on a live device whose device info
        // has settings enabled; any missing part hides it.
        boolean isSetupVisible = (mDetail != null && mDetail.getDeviceInfo() != null && mDetail.getDeviceInfo().getSettingEnable());
        if (isLogin && !isReport && isSetupVisible) {  // login user
            titleBar.showSetupIcon(true).setImgBtnSetupListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceDetailPresenter.gotoSetting();
                }
            });
        } else {
            titleBar.showSetupIcon(false);
        }

        // Switching the temperature unit re-renders the whole screen from mDetail, so every value
        // is rebuilt after the unit changes.
        titleBar.registerTempUnitChangeListener(new CommonTitleBar.OnTempUnitChangeListener() {
            @Override
            public void onChange() {
                updateViews(mDetail);
            }
        });
    }

    /**
     * Interface for presenters to update data
     */
    @Override
    public void updateViews(QueryDetailResponse detailResponse) {
        // A null response leaves the screen and mDetail unchanged. mDetail is stored first because
        // each helper reads the field rather than the argument. initTitleBar must run before
        // updateTitleBar, because it is what assigns titleBar.
        if (detailResponse == null) {
            return;
        }

        this.mDetail = detailResponse;

        //trip info view
        initTitleBar();
        updateTitleBar();
        updateSensorValues();
        updateBatteryInfo();
        updateShipmentDetails();
        updateAlertThreshold();
        updateAlertNotifications();
        updateInterval();
        updateReportTitle();
        updateSummary();
        setEndJourneyVisibility();
        setStartJourneyVisibility();
    }

    private void updateTitleBar() {
        boolean isRunning = !detailExtraPOJO.isReport();

        if (mDetail == null) {
            return;
        }

        if (isRunning) {  // Running
            // Live devices show an icon for the current status; reports hide the status icon.
            titleBar.setImgStatus(Utils.getDeviceStatusIcon(mDetail.getStatus(), 1));
        } else {
            titleBar.showStatusIcon(false);
        }
    }

    /**
     * Seeds the date ranges used by the PDF and print features and, for reports, fills the summary
     * list. Live mode hides the summary and sets the running range from the summary's lower bound,
     * or now, up to now. Report mode shows the report's start and end and the highest and lowest
     * value of each data type, and takes the Bluetooth range and both boundaries from the summary.
     */
    private void updateSummary() {
        boolean isReport = detailExtraPOJO.isReport();

        if (mDetail == null) {
            return;
        }

        // Rows from the previous update are cleared first, so repeated updates do not stack
        // summary entries.
        layoutSummary.removeAllViews();

        QueryDetailResponse.Summary summary = mDetail.getSummary();
        // Live mode and reports without a summary both land here. A report without a summary keeps
        // its ranges unset, and the report PDF and print handlers then default them to the last 24
        // hours.
        if (summary == null || !isReport) { // Summary
            layoutSummary.setVisibility(View.GONE);

            if (isReport) { // Report without summary: nothing more to set
                return;
            }

            if (summary != null) {
                Long bounded = summary.getBounded();
                // Set the current time when there is no start point
                if (bounded.longValue() != Constant.INVALID_LONG) {
                    boundedDate = new Date(summary.getBounded());
                    startDate = new Date(summary.getBounded());
                } else {
                    startDate = new Date();
                }
            } else {
                startDate = new Date();
            }
            // The Bluetooth start follows the running start. The Bluetooth end stays unset here
            // and is defaulted to now when the print dialog opens.
            btStartDate = startDate;
            etTimeStart.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(startDate));
            if (pickStartDialog == null) {
                pickStartDialog = initDatePickDialog(etTimeStart);
            }
            pickStartDialog.setTitle(getString(R.string.datepicker_select_start_title));
            pickStartDialog.setStartDate(startDate);  // Initial time

            //结束选择器
            endDate = new Date();
            // The end always starts at the moment of this update, so each refresh moves it forward
            // to now.
            etTimeEnd.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(endDate));
            if (pickEndDialog == null) {
                pickEndDialog = initDatePickDialog(etTimeEnd);
            }
            pickEndDialog.setTitle(getString(R.string.datepicker_select_end_title));
            pickEndDialog.setStartDate(endDate);
            //计算年数范围
            Calendar calendar = Calendar.getInstance();
            // Year range: the start year comes from the lower boundary or from now, the end year
            // from the upper boundary or from now. The start picker gets the difference and the
            // end picker its negative. Example: a lower boundary two years back and no upper one
            // give 2 and -2.
            if (boundedDate != null) {
                calendar.setTime(boundedDate);
                pickStartDialog.setYearLimitBaseDate(boundedDate);
            } else {
                calendar.setTime(new Date());
                pickStartDialog.setYearLimitBaseDate(new Date());
            }
            int minYear = calendar.get(Calendar.YEAR);
            if (unboundedDate != null) {
                calendar.setTime(unboundedDate);
                pickEndDialog.setYearLimitBaseDate(unboundedDate);
            } else {
                calendar.setTime(new Date());
                pickEndDialog.setYearLimitBaseDate(new Date());
            }
            int maxYear = calendar.get(Calendar.YEAR);
            int yearLimit = maxYear - minYear;

            pickStartDialog.setYearLimt(yearLimit);
            pickEndDialog.setYearLimt(-yearLimit);
        } else { // Report
            layoutSummary.setVisibility(View.VISIBLE);

            DetailTitleContentView durationView = new DetailTitleContentView(this);
            durationView.setTitle(getString(R.string.detail_summary_duration));
            // The period takes two rows: the start with a trailing ~ here, and the end in an
            // untitled row below.
            durationView.setContent(Utils.getDateTimeStringLong4(summary.getBounded()) + " ~");
            layoutSummary.addView(durationView);

            // Reports fix both boundaries and the Bluetooth range to the summary's span, so the
            // print pickers start on exactly the reported period.
            boundedDate = new Date(summary.getBounded());
            btStartDate = boundedDate;
            DetailTitleContentView durationView2 = new DetailTitleContentView(this);
            durationView2.setContent(Utils.getDateTimeStringLong4(summary.getUnbounded()));
            layoutSummary.addView(durationView2);
            unboundedDate = new Date(summary.getUnbounded());
            btEndDate = unboundedDate;

            Map<String, QueryDetailResponse.Summary.Extreme> extremeData = summary.getExtremeData();
            // One highest row and one lowest row per data type, in the map's iteration order;
            // types with a null entry are skipped.
            for (String dataType : extremeData.keySet()) {
                QueryDetailResponse.Summary.Extreme extreme = extremeData.get(dataType);

                if (extreme != null) {
                    DetailTitleContentView tempView = new DetailTitleContentView(this);
                    String typeName = Sensor.getDataTypeName(this, dataType);
                    tempView.setTitle(getString(R.string.detail_summary_highest) + " " + typeName);
                    tempView.setContent(getValueDateString(this, dataType, extreme.getHighest().getVal(), extreme.getHighest().getTime()));
                    layoutSummary.addView(tempView);

                    DetailTitleContentView tempView2 = new DetailTitleContentView(this);
                    tempView2.setTitle(getString(R.string.detail_summary_lowest) + " " + typeName);
                    tempView2.setContent(getValueDateString(this, dataType, extreme.getLowest().getVal(), extreme.getLowest().getTime()));
                    layoutSummary.addView(tempView2);
                }
            }
        }
    }

    /**
     * Joins the value string, the unit string right after it, then a space and the formatted time
     * in parentheses.
     */
    private String getValueDateString(Context context, String dataType, float val, long time) {
        StringBuilder sb = new StringBuilder();
        sb.append(Sensor.getValueString(context, dataType, val))
                .append(Sensor.getUnitString(dataType))
                .append(" (").append(Utils.getDateTimeStringLong4(time)).append(")");
        return sb.toString();
    }

    /**
     * Set Title
     */
    private void updateReportTitle() {
        boolean isReport = detailExtraPOJO.isReport();

        if (mDetail == null) {
            return;
        }

        // tvReportDeviceId is only looked up in report mode, so this check also keeps live mode
        // away from the null field.
        if (isReport) {   // report device_ID
            tvReportDeviceId.setText(getString(R.string.detail_report_device_id, mDetail.getDeviceId()));
        }
    }

    /**
     * Set sensor data
     */
    private void updateSensorValues() {
        if (mDetail == null) {
            return;
        }

        /**
         * Set sensor data and alert values
         */
        Map<String, AlarmDataItem> alarmDataMap = mDetail.getAlarmData();

        // Rebuilds the data grid from the detail's alarm data, two cells per row in map order and
        // skipping null entries. An odd count is padded with a blank cell so the last row also has
        // two cells.
        int view_index = 0; // row index of a data view
        int itemCounter = 0; // Number of data views

        // Count number of data views
        for (AlarmDataItem item : alarmDataMap.values()) {
            if (item != null) {
                itemCounter++;
            }
        }

        // Rows round up: (n + 1) / 2 gives 3 rows for 5 items and 2 for 4. With no items the grid
        // gets 0 rows and no cells.
        int rowCount = (itemCounter + 1) / COLUMNS_PER_ROW; // Rows needed for filling data view

        int mLayoutMargin = getResources().getDimensionPixelSize(R.dimen.dva_layout_margin);

        gridLayoutData.removeAllViews();
        gridLayoutData.setRowCount(rowCount);
        gridLayoutData.setColumnCount(COLUMNS_PER_ROW);
        itemCounter = 0;
        for (String dataType : alarmDataMap.keySet()) {
            AlarmDataItem alarmData = alarmDataMap.get(dataType); // data value & alert count

            if (alarmData != null) {

                LinearLayout view;
                // Only items whose class is exactly AlarmDataItemAngle and that are not
                // single-axis get the three-value angle view; any other class takes the plain
                // path.
                if (alarmData.getClass() == AlarmDataItemAngle.class && !((AlarmDataItemAngle) alarmData).getOneAxis()) {   // Angle sensor data
                    view = new DataValueAlertAngle(this);// create angle data view
                    // set angle and alert values
                    // setText(x, y, overall angle)
                    ((DataValueAlertAngle) view).setImgDataTypeSrc(dataType);
                    AlarmDataItemAngle alarmDataItemAngle = (AlarmDataItemAngle) alarmData;
                    ((DataValueAlertAngle) view).setText(
                            Sensor.getValueWithUnit(this, dataType, alarmDataItemAngle.getCurrentValX()),
                            Sensor.getValueWithUnit(this, dataType, alarmDataItemAngle.getCurrentValY()),
                            Sensor.getValueWithUnit(this, dataType, alarmData.getCurrentVal()));
                    // Overall alert count
                    ((DataValueAlertAngle) view).setTvAlertCount(alarmData.getAlarmCount().getUpper() + alarmData.getAlarmCount().getLower());
                } else {  // other sensor's data
                    view = new DataValueAlert(this);   // create data view
                    ((DataValueAlert) view).setImgDataTypeSrc(dataType);
                    ((DataValueAlert) view).setText(Sensor.getValueWithUnit(this, dataType, alarmData));
                    ((DataValueAlert) view).setTvAlertCount(alarmData.getAlarmCount().getUpper() + alarmData.getAlarmCount().getLower());
                }

                // Fill data view
                view_index = itemCounter / 2;   // each row fills two data views
                // The row and column count only non-null items, so gaps in the map leave no holes.
                // Example: the fifth kept item (itemCounter 4) goes to row 2, column 0.
                GridLayout.Spec rowSpec = GridLayout.spec(view_index, 1f);
                GridLayout.Spec colSpec = GridLayout.spec(itemCounter % 2, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
                // Only the first row gets a top margin, while every cell gets a bottom margin, so
                // rows are one margin apart.
                if (view_index == 0) {
                    layoutParams.topMargin = mLayoutMargin;
                }
                layoutParams.bottomMargin = mLayoutMargin;
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dva_layout_height);
                view.setGravity(Gravity.CENTER);
                gridLayoutData.addView(view, layoutParams);
                // Next grid
                itemCounter++;
            }
        }

        // Add empty view
        if ((itemCounter % 2) != 0) {
            // With 3 items itemCounter ends at 3, so the blank cell goes to row 1, column 1, next
            // to the third item.
            view_index = itemCounter / 2;   // each row fills two data views
            GridLayout.Spec rowSpec = GridLayout.spec(view_index, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(itemCounter % 2, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            if (view_index == 0) {
                layoutParams.topMargin = mLayoutMargin;
            }
            layoutParams.bottomMargin = mLayoutMargin;
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dva_layout_height);
            // The blank cell is a plain data view with its alarm image hidden, so it takes space
            // without showing values.
            DataValueAlert emptyView = new DataValueAlert(this);
            emptyView.setImgAlarmVisibility(false);
            emptyView.setGravity(Gravity.CENTER);
            gridLayoutData.addView(emptyView, layoutParams);
        }
    }

    /**
     * Set battery information
     */
    private void updateBatteryInfo() {
        if (mDetail == null) {
            return;
        }

        DeviceInfo deviceInfo = mDetail.getDeviceInfo();

        if (showBatteryInfo() && deviceInfo != null) {
            // Icon thresholds: 0 to 25 picks the 25 icon, 26 to 50 the 50 icon, and 51 to 75 the
            // 75 icon. Anything else, including negatives and values over 75, keeps the full icon.
            // Example: 60 gives battery_75.
            int voltage = deviceInfo.getVoltage();
            float days = deviceInfo.getWorkTimeLeft();
            int resId = R.mipmap.battery_100;

            if (voltage >= 0 && voltage <= 25) {
                resId = R.mipmap.battery_25;
            } else if (voltage > 25 && voltage <= 50) {
                resId = R.mipmap.battery_50;
            } else if (voltage > 50 && voltage <= 75) {
                resId = R.mipmap.battery_75;
            }

            imgBattery.setImageResource(resId);
            tvVoltage.setText(Utils.getVoltageString(voltage));

            // The low-battery flag wins over the day count, and a day count of -1 leaves the text
            // empty.
            String daysLeft = "";
            if (deviceInfo.getIsLowBat()) {
                daysLeft = getString(R.string.battery_low);
            } else if (days != -1) {
                // The plural form is chosen from the truncated whole number, while the float
                // itself is the format argument, so 1.5 days selects the form for 1.
                daysLeft = getResources().getQuantityString(R.plurals.detail_battery_days, (int)days, days);
            }

            tvRemainDays.setText(daysLeft);
        } else {
            // Reports and responses without device info hide the battery row; in report mode the
            // battery fields were never looked up.
            LinearLayout layoutBattery = findViewById(R.id.layoutBattery);
            layoutBattery.setVisibility(View.GONE);
        }
    }

    /**
     * Set Shipment Details
     */
    private void updateShipmentDetails() {
        if (mDetail == null) {
            return;
        }

        // Nothing is cleared when the response has no shipment detail, so the rows keep what they
        // showed before.
        ShipmentDetail shipmentDetail = mDetail.getShipmentDetail();
        if (shipmentDetail != null) {
            dtcvShipmentId.setContent(shipmentDetail.getShipmentId());
            dtcvAssetId.setContent(shipmentDetail.getAssetId());
            dtcvContent.setContent(shipmentDetail.getContent());
            dtcvVehicle.setContent(shipmentDetail.getVehicle());
            dtcvFreighter.setContent(shipmentDetail.getFreighter());
            dtcvRecipient.setContent(shipmentDetail.getRecipient());

            String from = shipmentDetail.getFrom();
            String to = shipmentDetail.getTo();

            // The route row is blank only when both ends are empty; otherwise the two ends are
            // joined with " ~ ".
            if (TextUtils.isEmpty(from) && TextUtils.isEmpty(to)) {
                dtcvDeviceRoute.setContent("");
            } else {
                dtcvDeviceRoute.setContent(from + " ~ " + to);
            }

            dtcvTimezone.setContent(shipmentDetail.getTimeZone());
            dtcvCompany.setContent(shipmentDetail.getCompany());

            long predictedStart = shipmentDetail.getPredicatedStart();
            long predictedEnd = shipmentDetail.getPredicatedEnd();

            // The planned period is blank only when both ends equal Constant.INVALID_LONG; if just
            // one is set, both are still formatted.
            if (predictedStart == Constant.INVALID_LONG && predictedEnd == Constant.INVALID_LONG) {
                dtcvDuration.setContent("");
            } else {
                dtcvDuration.setContent(Utils.getDateTimeStringLong2(predictedStart) + " ~ " + Utils.getDateTimeStringLong2(predictedEnd));
            }

            dtcvPersonalRef.setContent(shipmentDetail.getPersonal());
        }
    }

    /**
     * Set alert threshold
     */
    private void updateAlertThreshold() {
        if (mDetail == null) {
            return;
        }

        // Cleared on every update, then one row is added per alert whose type has a threshold
        // option, in the order of the alert list.
        linearLayoutThreshold.removeAllViews();

        // Create alert threshold
        List<Alert> alerts = mDetail.getAlerts();
        if (alerts != null) {
            for (Alert alert : alerts) {
                if (!Sensor.noThresholdOption(alert.getType())) {
                    // Single-axis alerts show one max/min string. Other alerts show the X, Y and
                    // overall limits with their alert flags.
                    if (alert.isOneAxis()) {    // Single-axis sensor
                        DetailTitleContentView tempView = new DetailTitleContentView(this);
                        tempView.setTitle(Sensor.getDataTypeName(this, alert.getType()));
                        String modeValue = Sensor.getThresholdString(this, alert.getType(), alert.getMax(), alert.getMin());
                        // The type name is matched exactly and case-sensitively; only co2 gets its
                        // mode appended.
                        if (alert.getType().equals("co2")) {
                            modeValue += "    " + Sensor.getCo2ModeString(this, alert.getMode());
                        }
                        tempView.setContent(modeValue);
                        linearLayoutThreshold.addView(tempView);
                    } else {    // Multi-axis angle sensor
                        DetailTitleContentAngleView tempAngleView = new DetailTitleContentAngleView(this);
                        tempAngleView.setTitle(Sensor.getDataTypeName(this, alert.getType()));
                        // The unit gets a leading space here and is appended to each of the three
                        // formatted limits.
                        String unitString = " " + Sensor.getUnitString(alert.getType());
                        tempAngleView.setAngle(
                                alert.getAlertX(),
                                Sensor.formatSensorValue(alert.getType(), alert.getMaxX()) + unitString,
                                alert.getAlertY(),
                                Sensor.formatSensorValue(alert.getType(), alert.getMaxY()) + unitString,
                                alert.getAlert(),
                                Sensor.formatSensorValue(alert.getType(), alert.getMax()) + unitString);
                        linearLayoutThreshold.addView(tempAngleView);
                    }
                }
            }
        }
    }

    /**
     * Set alert notifications
     */
    private void updateAlertNotifications() {
        if (mDetail == null) {
            return;
        }

        // Cleared even when there are no alerts. The same threshold-option filter as
        // updateAlertThreshold is used, so both sections list the same alert types.
        gridLayoutNotifications.removeAllViews();

        DetailAlertNotificationItem tempNotification;
        List<Alert> datalist = mDetail.getAlerts();
        if (datalist == null) {
            return;
        }
        List<Alert> alerts = new ArrayList<>();

        for (Alert value : datalist) {   // Only alerts with a threshold option
            if (!Sensor.noThresholdOption(value.getType())) {
                alerts.add(value);
            }
        }

        int mAlertMargin = getResources().getDimensionPixelSize(R.dimen.dva_layout_margin);
        int itemCounter = alerts.size();
        for (int i = 0; i < itemCounter; i++) {
            Alert tempAlert = alerts.get(i);
            tempNotification = new DetailAlertNotificationItem(this);
            tempNotification.setTvTitle(Sensor.getDataTypeName(this, tempAlert.getType()));
            // The on or off icon follows whether this alert is set to be received.
            boolean isChecked = tempAlert.receiveAlert();
            tempNotification.setImgOnSrc(isChecked ? R.mipmap.on : R.mipmap.off);

            // Same placement rule as the data grid: item 3 goes to row 1, column 1. No blank cell
            // pads an odd count here.
            int row_index = i / 2;  // Two notification items in one row
            GridLayout.Spec rowSpec = GridLayout.spec(row_index, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(i % 2, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            if (row_index == 0) {
                layoutParams.topMargin = mAlertMargin;
            }
            layoutParams.bottomMargin = mAlertMargin;
            gridLayoutNotifications.addView(tempNotification, layoutParams);
        }
    }

    /**
     * Set recording and reporting interval
     */
    private void updateInterval() {
        if (mDetail == null) {
            return;
        }

        Interval interval = mDetail.getInterval();

        // A missing interval object leaves the old text. Each interval is shown as a count of
        // minutes, with the plural form chosen from that count.
        if (interval != null) {
            int report = interval.getReport();
            int record = interval.getRead();
            tvReportingInterval.setText(getResources().getQuantityString(R.plurals.num_minutes, report, report));
            tvRecordingInterval.setText(getResources().getQuantityString(R.plurals.num_minutes, record, record));
        }
    }

    /**
     * Battery details belong to the live view only. initViews and updateBatteryInfo both use this
     * test, so they agree on which battery fields were looked up.
     */
    private boolean showBatteryInfo() {
        return !detailExtraPOJO.isReport();
    }

    /**
     * These three checks each read one flag from the device info and return false until a detail
     * with device info has arrived.
     */
    private boolean shouldShowEndJourney() {
        if (mDetail != null && mDetail.getDeviceInfo() != null) {
            return mDetail.getDeviceInfo().isSupportEndJourney();

        }
        return false;
    }

    private boolean shouldShowStartJourney() {
        if (mDetail != null && mDetail.getDeviceInfo() != null) {
            return mDetail.getDeviceInfo().isSupportStartJourney();
        }
        return false;
    }

    private boolean shouldShowStartTime() {
        if (mDetail != null && mDetail.getDeviceInfo() != null) {
            return mDetail.getDeviceInfo().isShouldShowStartTime();
        }
        return false;
    }


    /**
     * Set end journey button visibility
     */
    private void setEndJourneyVisibility() {
        if (shouldShowEndJourney()) {
            layoutEndJourney.setVisibility(View.VISIBLE);
        } else {
            layoutEndJourney.setVisibility(View.GONE);
        }
    }

    /**
     * Set start journey button visibility
     */
    private void setStartJourneyVisibility() {
        if (shouldShowStartJourney()) {
            btnStartJourney.setVisibility(View.VISIBLE);
        } else {
            btnStartJourney.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEndJourney(boolean shouldShowEndJourney) {
        // Stores the flag in the cached device info when there is one, so a later re-render sees
        // it, and then reapplies setEndJourneyVisibility.
        if (mDetail != null && mDetail.getDeviceInfo() != null) {
            mDetail.getDeviceInfo().setShouldShowEnd(shouldShowEndJourney);
        }
        setEndJourneyVisibility();
    }


    @Override
    public void showStartJourney(boolean shouldShowStartJourney) {
        // Unlike showEndJourney, visibility comes straight from the argument, and only when device
        // info exists; otherwise the button keeps its state.
        if (mDetail != null && mDetail.getDeviceInfo() != null) {
            mDetail.getDeviceInfo().setShouldShowStart(shouldShowStartJourney);
            btnStartJourney.setVisibility(shouldShowStartJourney ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens PdfActivity for the report with the login state, order id, device id, and the
     * Bluetooth range in epoch milliseconds. Without storage write permission it asks for it with
     * request code 3, and onRequestPermissionsResult builds the same intent once that is granted.
     */
    private void onPdfButtonClick() {
        if (mDetail == null) {
            return;
        }
        // A report without a summary has no range yet; the print dialog's default range is used.
        if (btStartDate == null) {
            // 24*60*60*1000 is 86 400 000 ms, one day before now; int arithmetic is enough because
            // this is below Integer.MAX_VALUE.
            btStartDate = new Date(new Date().getTime() - 24*60*60*1000);
        }
        if (btEndDate == null) {
            btEndDate = new Date();
        }
        boolean hasPermission = PermissionUtils.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasPermission) {
            Intent intent = new Intent(this, PdfActivity.class);

            intent.putExtra("is_login", detailExtraPOJO.isLogin());
            intent.putExtra("order_id", detailExtraPOJO.getOrderId());  // order_id
            intent.putExtra("deviceId", mDetail.getDeviceId());  // device_id
            intent.putExtra("is_report", true);
            intent.putExtra("startTime", btStartDate.getTime());
            intent.putExtra("endTime", btEndDate.getTime());

            startActivity(intent);
        } else {
            PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3, R.string.pdf_write_storage_permission);
        }
    }

    /**
     * Generate PDF for running Data.
     */
    private void onRunningPdfButtonClick() {
        // The running range is set by updateSummary, so this returns until the first detail has
        // been rendered. Unlike the report path, no order id is sent.
        if (mDetail == null || startDate == null || endDate == null) {
            return;
        }
        boolean hasPermission = PermissionUtils.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasPermission) {
            Intent intent = new Intent(this, PdfActivity.class);
            intent.putExtra("is_login", detailExtraPOJO.isLogin());
            intent.putExtra("startTime", startDate.getTime());
            intent.putExtra("endTime", endDate.getTime());
            intent.putExtra("deviceId", mDetail.getDeviceId());  // device_id
            intent.putExtra("is_report", false);

            startActivity(intent);
        } else {
            PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3, R.string.pdf_write_storage_permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isReport = detailExtraPOJO.isReport();

        // Request code 3 is the one both PDF handlers use; other codes go to the base class.
        if (requestCode == 3) {
            // Only the first result is checked, since one permission is requested. The intent
            // repeats what the matching click handler sends for the current mode, and reads the
            // same range fields, which that handler has already checked or defaulted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(this, PdfActivity.class);
                boolean isLogin = detailExtraPOJO.isLogin();
                intent.putExtra("deviceId", mDetail.getDeviceId());
                intent.putExtra("is_login", isLogin);

                if (isReport) { // Report
                    intent.putExtra("order_id", detailExtraPOJO.getOrderId());
                    intent.putExtra("is_report", true);
                    intent.putExtra("startTime", btStartDate.getTime());
                    intent.putExtra("endTime", btEndDate.getTime());
                } else {    // Running Data
                    intent.putExtra("startTime", startDate.getTime());
                    intent.putExtra("endTime", endDate.getTime());
                    intent.putExtra("is_report", false);
                }

                startActivity(intent);

            } else {    // Permission denied, show message and do nothing.
                // A denial only shows the permission message as a short toast.
                Toast.makeText(this, getString(R.string.pdf_write_storage_permission), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Click event for Bluetooth printing
     */
    private final View.OnClickListener btPrinterOnClickListener = new View.OnClickListener() {
        // Opens the print dialog: a message naming what will be printed, an interval field, and a
        // start and end picker. OK asks the print presenter for data, which comes back through
        // initBt. A click right after a drag, before a detail exists, or with no device id does
        // nothing.
        @Override
        public void onClick(View v) {
            Log.i("kiki", "click bt button isBtnMoving :" + isBtnMoving);

            if (isBtnMoving) {
                return;
            }
            if (mDetail == null) {
                return;
            }
            String deviceId = mDetail.getDeviceId();
            int deviceStatus = mDetail.getStatus();
            // Only reports carry an order id; live devices send null.
            String reportOrderId = (detailExtraPOJO.isReport() ? detailExtraPOJO.getOrderId() : null);

            if (deviceId == null) {
                return;
            }

            String optional;
            // A status other than -1 or 0 selects the text for current data, while -1 and 0 select
            // the text for last data. A report order id overrides both and selects the report
            // text.
            if (deviceStatus != -1 && deviceStatus != 0) {
                optional = getString(R.string.bt_print_current);
            } else {
                optional = getString(R.string.bt_print_last);
            }

            // Report order
            if (reportOrderId != null) {
                optional = getString(R.string.bt_print_report);
            }

            // Final copies are needed because the anonymous OK listener captures them.
            final String terNo = deviceId, orderId = reportOrderId;
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailActivity.this, 5);
            builder.setTitle(R.string.bt_print_title);
            builder.setMessage(getString(R.string.bt_print_make_sure, optional));

            // A new interval view and new pickers are built on every click, replacing the previous
            // ones in the fields. The chosen dates in btStartDate and btEndDate carry over from
            // one dialog to the next.
            intervalView = View.inflate(DeviceDetailActivity.this,R.layout.btprint_time_interval, null);
            btPrintInterval = intervalView.findViewById(R.id.timeInterval);

            // Bluetooth Printing Interval Selector
            etBtTimeStart = intervalView.findViewById(R.id.et_bt_time_start);
            // The picker must be assigned to pickBtStartDialog before it is shown, since its
            // change callback toggles OK through that field.
            pickBtStartDialog = initDatePickDialog(etBtTimeStart);
            etBtTimeStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pickBtStartDialog != null) {
                        pickBtStartDialog.show();
                    }
                }
            });
            // Default time
            if (btStartDate == null) {
                btStartDate = new Date(new Date().getTime() - 24*60*60*1000); // 24*60*60*1000 = default (ms) = 1 Day.
            }

            etBtTimeStart.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(btStartDate));
            pickBtStartDialog.setTitle(getString(R.string.datepicker_select_start_title));
            pickBtStartDialog.setStartDate(btStartDate);  // set intiial time

            etBtTimeEnd = intervalView.findViewById(R.id.et_bt_time_end);
            pickBtEndDialog = initDatePickDialog(etBtTimeEnd);
            etBtTimeEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pickBtEndDialog != null) {
                        pickBtEndDialog.show();
                    }
                }
            });

            // Default time
            if (btEndDate == null) {
                btEndDate = new Date();
            }

            etBtTimeEnd.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(btEndDate));
            pickBtEndDialog.setTitle(getString(R.string.datepicker_select_end_title));
            pickBtEndDialog.setStartDate(btEndDate);  // set initial time

            // Set time limit
            Calendar calendar = Calendar.getInstance();
            // Same year-range rule as the running pickers in updateSummary, based on the
            // boundaries or on now.
            if (boundedDate != null) {
                calendar.setTime(boundedDate);
                pickBtStartDialog.setYearLimitBaseDate(boundedDate);
            } else {
                calendar.setTime(new Date());
                pickBtStartDialog.setYearLimitBaseDate(new Date());
            }
            int minYear = calendar.get(Calendar.YEAR);
            if (unboundedDate != null) {
                calendar.setTime(unboundedDate);
                pickBtEndDialog.setYearLimitBaseDate(unboundedDate);
            } else {
                calendar.setTime(new Date());
                pickBtEndDialog.setYearLimitBaseDate(new Date());
            }
            int maxYear = calendar.get(Calendar.YEAR);
            int yearLimit = maxYear - minYear;

            pickBtStartDialog.setYearLimt(yearLimit);
            pickBtEndDialog.setYearLimt(-yearLimit);
            builder.setView(intervalView);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Initiate Bluetooth printing
                    if (BluetoothAdapter.getDefaultAdapter() == null) {
                        Toast.makeText(DeviceDetailActivity.this, R.string.bt_not_support, Toast.LENGTH_SHORT).show();
                    } else {
                        // The interval text is parsed as base 10, and an empty field sends 0. The
                        // range is sent in epoch milliseconds.
                        String intervalStr = btPrintInterval.getText().toString();
                        btPrintDetailPresenter.getBtPrintDetail(
                                terNo,
                                orderId,
                                btStartDate.getTime(),
                                btEndDate.getTime(),
                                intervalStr.isEmpty() ? 0 : Integer.parseInt(intervalStr, 10));
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    };

    /**
     * Transfer the data from Server to Bluetooth Printer
     */

    @Override
    public void initBt(BtPrintResponse btPrintBean) {
        // Presenter callback with the print data. The data is put into the intent under bt_data
        // and BluetoothListActivity is started, unless the device has no Bluetooth adapter, in
        // which case only a toast is shown.
        Intent btIntent = new Intent(DeviceDetailActivity.this, BluetoothListActivity.class);
        btIntent.putExtra("bt_data", btPrintBean);

        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Toast.makeText(DeviceDetailActivity.this, R.string.bt_not_support, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(btIntent);
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Makes the print button draggable. The screen size is read once here, so the clamp uses the
     * size from when the screen was built. The listener returns false, so the button still handles
     * the touch itself and performs its normal click; the click listener uses isBtnMoving to tell
     * drags from taps.
     */
    private void initFloat() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        btPrinter.setOnTouchListener(new View.OnTouchListener() {

            private int lastX;
            private int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // ACTION_DOWN records the raw screen position that the first move is measured
                    // from.
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves use raw screen deltas since the last event. Example: the finger
                        // going from x 300 to x 312 gives dx 12, shifting both left and right
                        // edges by 12 px. A move with no delta keeps the flag false, so a still
                        // tap still clicks.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        if (dx == 0 && dy == 0) {
                            isBtnMoving = false;
                        } else {
                            isBtnMoving = true;
                        }

                        // New edges come from the current layout, so each event moves the view
                        // only by its own delta.
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
                        // The button is clamped to the screen, with the edge pinned and the
                        // opposite side set one view width or height away. screenWidth and
                        // screenHeight come from the display metrics, so this clamps to the full
                        // screen rather than to the parent.
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }

                        // The right and bottom checks run after the left and top ones, so a view
                        // larger than the screen ends pinned to the right and bottom edges.
                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - v.getWidth();
                        }
                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - v.getHeight();
                        }
                        v.layout(l, t, r, b);
                        // The reference point is updated after each move, so the next delta is
                        // measured from this event.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The flag is cleared on a separate thread 100 ms after the finger lifts,
                        // so the click that follows ACTION_UP still sees a drag and is ignored.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                    isBtnMoving = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;
                }
                return false;
            }
        });
    }
}
