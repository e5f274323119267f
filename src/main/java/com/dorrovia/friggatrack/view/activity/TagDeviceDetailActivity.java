/*
 * Shows one tag device's detail screen and runs its NFC end-journey flow. initViews binds the
 * layout once. onStart then asks the presenter for the detail unless a response came with the
 * intent, picking the public, normal or report query from the extra's login and report flags.
 * updateViews fans each response out to the update methods that fill the grids, chart, table,
 * shipment, contact and summary sections. updateSummary also sets the start, end, bounded and
 * unbounded dates shared by the date pickers, PDF export and Bluetooth print dialog. Ending a
 * journey is a callback chain: NFC basic read, server device check, tag data read and upload, end
 * command, then unbind upload, whose result reaches the UI through mHandler.
 */
package com.dorrovia.friggatrack.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.BasePagerAdapter;
import com.dorrovia.friggatrack.adapter.FileListItemAdapter;
import com.dorrovia.friggatrack.adapter.MyFragmentPagerAdapter;
import com.dorrovia.friggatrack.adapter.TagDataListItemAdapter;
import com.dorrovia.friggatrack.bean.LocationBean;
import com.dorrovia.friggatrack.bean.TagBasicDataBean;
import com.dorrovia.friggatrack.bean.TagDataUploadBean;
import com.dorrovia.friggatrack.bean.TagEventUploadBean;
import com.dorrovia.friggatrack.bean.TagSensorBean;
import com.dorrovia.friggatrack.callback.ILocation;
import com.dorrovia.friggatrack.callback.INfc;
import com.dorrovia.friggatrack.callback.IThumbnail;
import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.pojo.TagDetailExtraPOJO;
import com.dorrovia.friggatrack.presenter.ITagDeviceDetailPresenter;
import com.dorrovia.friggatrack.presenter.impl.BtPrintDetailPresenterImpl;
import com.dorrovia.friggatrack.presenter.impl.TagDeviceDetailPresenterImpl;
import com.dorrovia.friggatrack.response.BtPrintResponse;
import com.dorrovia.friggatrack.response.DeviceCheckResponse;
import com.dorrovia.friggatrack.response.FileListResponse;
import com.dorrovia.friggatrack.response.ShipmentDetail;
import com.dorrovia.friggatrack.response.TimeValue;
import com.dorrovia.friggatrack.response.chart.ChartData;
import com.dorrovia.friggatrack.response.chart.Threshold;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;
import com.dorrovia.friggatrack.thirdparty.datepicker.DatePickDialog;
import com.dorrovia.friggatrack.thirdparty.datepicker.OnChangeLisener;
import com.dorrovia.friggatrack.thirdparty.datepicker.OnSureLisener;
import com.dorrovia.friggatrack.thirdparty.datepicker.bean.DateType;
import com.dorrovia.friggatrack.utils.CollectionUtils;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.PermissionUtils;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IBtPrintView;
import com.dorrovia.friggatrack.view.ITagDeviceDetailView;
import com.dorrovia.friggatrack.view.bean.AlarmDataItem;
import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.DeviceInfo;
import com.dorrovia.friggatrack.view.bean.Interval;
import com.dorrovia.friggatrack.view.bean.Notification;
import com.dorrovia.friggatrack.widget.CommonTitleBar;
import com.dorrovia.friggatrack.widget.DataValueAlert;
import com.dorrovia.friggatrack.widget.DetailAlertNotificationItem;
import com.dorrovia.friggatrack.widget.DetailTitleContentView;
import com.dorrovia.friggatrack.widget.ImagePreviewDialog;
import com.dorrovia.friggatrack.widget.Indicator;
import com.dorrovia.friggatrack.widget.MyMarkerView;
import com.dorrovia.friggatrack.widget.TitleLineChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TagDeviceDetailActivity extends BaseNFCActivity implements ITagDeviceDetailView,
        View.OnClickListener, IBtPrintView,
        ILocation.OnLocationListener, INfc.OnTagBasicDataReadListener,
        IDeviceModel.OnDataUploadListener, IDeviceModel.OnDeviceCheckListener,
        INfc.OnTagDataReadListener, IDeviceModel.OnUnBindUploadedListener,
        IDeviceModel.OnEventUploadedListener, INfc.OnTagEndListener{

    /**
     * Position of the chart page in the views list built in initViews. DATA matches the table
     * page, which is added second and so sits at position 1.
     */
    private static final int CHART = 0;
    public static final int DATA = 1;
    /**
     * The only message code mHandler dispatches. onUnBindUploadedResult sends it with the success
     * flag and error code packed into the message bundle.
     */
    private static final int MSG_UNBIND_UPLOAD_RESULT = 1;
    private CommonTitleBar titleBar;
    private ScrollView scrollView;
    private EditText etTimeStart;
    private EditText etTimeEnd;
    private EditText etBtTimeStart;
    private EditText etBtTimeEnd;
    /**
     * startDate and endDate bound the running PDF export. The bt pair bounds the Bluetooth print
     * request. updateSummary seeds all four from the summary, and the picker onSure callbacks
     * change them only when the new value keeps start no later than end.
     */
    private Date startDate;
    private Date endDate;
    private Date btStartDate;
    private Date btEndDate;
    private ViewPager mViewPager;
    private Indicator indicator;
    /**
     * Last file list received from the presenter. It is replaced on every updateFileList call and
     * handed to the file list adapter.
     */
    private List<QueryTagDetailResponse.FileInfo> mFileList;
    private TitleLineChart chartView;
    private GridLayout gridLayoutData;
    private GridLayout gridLayoutNotifications;

    /**
     * Both grids place item i at row i / COLUMNS_PER_ROW and column i % COLUMNS_PER_ROW. With 2
     * columns, item 3 lands at row 1, column 1.
     */
    private final int COLUMNS_PER_ROW = 2; //GridLayout每行显示的数据项个数
    private int currentTab = 0;
    private ITagDeviceDetailPresenter deviceDetailPresenter;
    private DetailTitleContentView dtcvShipmentId;
    private DetailTitleContentView dtcvShipmentIndex;
    private DetailTitleContentView dtcvAssetId;
    private DetailTitleContentView dtcvContent;
    private DetailTitleContentView dtcvVehicle;
    private DetailTitleContentView dtcvFreighter;
    private DetailTitleContentView dtcvRecipient;
    private DetailTitleContentView dtcvRecipientTel;
    private DetailTitleContentView dtcvRecipientAddress;
    private DetailTitleContentView dtcvSender;
    private DetailTitleContentView dtcvSenderTel;
    private DetailTitleContentView dtcvSenderAddress;
    private DetailTitleContentView dtcvTripMode;
    private DetailTitleContentView dtcvTripAwb;
    private DetailTitleContentView dtcvContainerNbr;
    private DetailTitleContentView dtcvFlightNbr;
    private DetailTitleContentView dtcvTimezone;
    private DetailTitleContentView dtcvCompany;
    private DetailTitleContentView dtcvDuration;
    private DetailTitleContentView dtcvPersonalRef;
    private LinearLayout layoutSummary;
    private LinearLayout linearLayoutThreshold;
    private LinearLayout linearLayoutEmail;
    private LinearLayout layoutFileList;
    private ListView listFiles;
    private FileListItemAdapter mFileListAdapter;
    private TextView tvReportDeviceId;
    private TextView tvStartDelayInterval;
    private TextView tvRecordingInterval;
    private ImageView imgBattery;
    private ImageButton imgBtnCamera;
    private TextView tvVoltage;
    private TextView tvRemainDays;
    private LinearLayout layoutEndJourney;
    private Button btnStartJourney;
    private IDeviceModel deviceModel;
    /**
     * Latest detail response. It stays null until updateViews receives a non-null response, and
     * most click handlers and update methods return early while it is null.
     */
    private QueryTagDetailResponse mDetail;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    private DatePickDialog pickEndDialog;
    private DatePickDialog pickStartDialog;
    private DatePickDialog pickBtEndDialog;
    private DatePickDialog pickBtStartDialog;

    private TagDataListItemAdapter mDataListAdapter;
    /**
     * Scroll offset of the file list inside the ScrollView. It is built up in onWindowFocusChanged
     * and used by onActivityResult to scroll to the files after a successful upload.
     */
    private int fileListPosition;
    private View layoutNoResult;

    /**
     * Carries the device id, order id, login and report flags, and optionally a preloaded
     * response. It is never null after onCreate, and onActivityResult may swap it for the copy
     * returned by the upload screen.
     */
    private TagDetailExtraPOJO detailExtraPOJO;
    private Button btPrinter;
    private BtPrintDetailPresenterImpl btPrintDetailPresenter;
    /**
     * Bound and unbound times of the tag taken from the summary. They stay null when the summary
     * holds no valid time. They cap the start pickers from below and the end pickers from above,
     * and they set the year limits.
     */
    private Date boundedDate;
    private Date unboundedDate;
    private View intervalView;
    private EditText btPrintInterval;
    /**
     * Routes the unbind upload result into precessUnBindUploadedResult on the thread that created
     * the activity, which is the UI thread. The result can then touch the progress bar and NFC
     * dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Any other message code is ignored. The bundle keys "success" and "code" must match
            // those written in onUnBindUploadedResult.
            switch (msg.what) {
                case MSG_UNBIND_UPLOAD_RESULT:
                    boolean success = bundle.getBoolean("success");
                    int code = bundle.getInt("code");
                    precessUnBindUploadedResult(success, code);
                    break;
            }
        }
    };

    /**
     * Final step of the end-journey chain. It clears isEndTag whatever the outcome. On failure it
     * closes the progress at 100 with the message ErrorMsg maps from the server code.
     */
    private void precessUnBindUploadedResult(boolean success, int code) {
        isEndTag = false;
        if (success) {
            setOnNfcDismissListener(new INfc.OnNfcDismissListener() {
                @Override
                public void nfcDismiss() {
                    deviceDetailPresenter.queryTagDetail(detailExtraPOJO.getDeviceId());
                }
            });
            // On success the detail reload is deferred to the NFC dialog's dismiss callback, so
            // the refreshed status is fetched only after the dialog goes away.
            nfcScanEndDismissNfcDialog = true;
            setProgressBar(100, true, null);
        } else {
            setProgressBar(100, false, ErrorMsg.get(TagDeviceDetailActivity.this, code));
        }
    }

    /**
     * Reads the detail_extra, binds the views, then builds both presenters. initViews must run
     * first because it creates deviceModel and the views the presenter callbacks update.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_detail);

        Intent intent = getIntent();
        // A missing extra becomes an empty object, so the later calls on detailExtraPOJO do not
        // need a null check.
        detailExtraPOJO = (TagDetailExtraPOJO) intent.getSerializableExtra("detail_extra");
        if (detailExtraPOJO == null)
            detailExtraPOJO = new TagDetailExtraPOJO();

        initViews();
        // The presenter receives the preloaded response, which may be null when only a device id
        // was passed in.
        deviceDetailPresenter = new TagDeviceDetailPresenterImpl(this, detailExtraPOJO.getDetailResponse());
        btPrintDetailPresenter = new BtPrintDetailPresenterImpl(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("kiki", "TagDeviceDetailActivity onResume: ");
    }

    /**
     * Loads the detail on every start. Because updateViews stores each response back into
     * detailExtraPOJO, a return to this screen re-renders the cached response instead of querying
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Without a cached response one of three queries is chosen. Guests always get the public
        // query, even if the report flag is set. Logged-in users get the report query only when
        // the report flag is set, and the normal query otherwise.
        if (detailExtraPOJO.getDetailResponse() == null) {
            if (!detailExtraPOJO.isLogin()) {
                deviceDetailPresenter.queryPublicTagDetail(detailExtraPOJO.getDeviceId());
            } else if (!detailExtraPOJO.isReport()) {
                deviceDetailPresenter.queryTagDetail(detailExtraPOJO.getDeviceId());
            } else {
                deviceDetailPresenter.queryTagReportDetail(detailExtraPOJO.getDeviceId(), detailExtraPOJO.getOrderId());
            }
        } else {
            updateViews(detailExtraPOJO.getDetailResponse());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // titleBar is only assigned in initTitleBar after a detail has arrived, so a restart
        // before the first response skips the unit icon refresh.
        if (titleBar != null) {
            titleBar.refreshUnitIcon();
        }
    }

    @Override
    public void onClick(View v) {
        detailExtraPOJO.isReport();
        // Clicks are ignored until a detail is loaded, because the pickers rely on startDate and
        // endDate, which updateSummary sets during updateViews.
        if (mDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnJumpToReports://导航到Reports
                deviceDetailPresenter.gotoReports();
                break;
            case R.id.btnJumpToRoute://导航到Route
                deviceDetailPresenter.gotoMessage();
                break;
            case R.id.et_time_start://开始时间选择器
                // Picker dialogs are created lazily and reused. setDate resets each one to the
                // currently kept date before it is shown, so an unconfirmed change from last time
                // does not carry over.
                if (pickStartDialog == null) {
                    pickStartDialog = initDatePickDialog(etTimeStart);
                }
                if (pickStartDialog != null) {
                    pickStartDialog.setDate(startDate);
                    pickStartDialog.show();
                }
                break;
            case R.id.et_time_end://结束时间选择器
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sums the top offsets of the sections laid out above the file list to get its position in
        // the scroll content. onActivityResult passes this value to smoothScrollTo.
        fileListPosition += findViewById(R.id.commonTitleBar).getTop();
        fileListPosition += findViewById(R.id.layoutBattery).getTop();
        fileListPosition += findViewById(R.id.layoutReportTitle).getTop();
        fileListPosition += findViewById(R.id.gridLayoutData).getTop();
        fileListPosition += findViewById(R.id.layoutReportRunning).getTop();
        fileListPosition += findViewById(R.id.viewPager).getTop();
        fileListPosition += findViewById(R.id.layoutJump).getTop();
        fileListPosition += findViewById(R.id.layoutSummary).getTop();
        fileListPosition += findViewById(R.id.layoutShipment).getTop();
    }

    /**
     * Binds views and listeners, builds the chart and table pager, and sets section visibility
     * from the login and report flags and, for guests, the public limits of the passed-in
     * response. It runs once from onCreate.
     */
    private void initViews() {
        deviceModel = new DeviceModelImpl();
        boolean isLogin = detailExtraPOJO.isLogin();
        boolean isReport = detailExtraPOJO.isReport();
        QueryTagDetailResponse detailResponse = detailExtraPOJO.getDetailResponse();
        // 内容滑动视图
        scrollView = findViewById(R.id.scrollView);
        // ViewPager视图组件
        mViewPager = findViewById(R.id.viewPager);
        // ViewPager指示器
        indicator = findViewById(R.id.indicator);
        // 为ViewPager准备子视图列表
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        // 趋势图
        chartView = new TitleLineChart(this);
        chartView.setDataType("temp");
        chartView.setTitle(Sensor.getDataTypeName(this, "temp"));
        // 数据表格
        View viewData = inflater.inflate(R.layout.list_tag_data, null);
        mDataListAdapter = new TagDataListItemAdapter(this);
        ListView listData = viewData.findViewById(R.id.listData);
        // On down or move events the list asks the enclosing ScrollView not to intercept, so the
        // nested data list can scroll by itself. Returning false leaves the event to the
        // ListView's normal handling.
        listData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        listData.setAdapter(mDataListAdapter);
        // 图和表加入到数组
        final List<View> views = new ArrayList<View>();
        // The add order fixes the page positions: chart at 0 and data table at 1. The indicator
        // total and the CHART and DATA values follow from this order.
        views.add(chartView);
        views.add(viewData);
        // 设置指示器总数
        indicator.setTotalIndex(views.size());
        // 创建ViewPager适配器
        BasePagerAdapter pagerAdapter = new BasePagerAdapter(views);
        // ViewPager加载数据
        mViewPager.setAdapter(pagerAdapter);
        // Only page selection matters here. It moves the indicator dot to the selected page index.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 更新指示器
                indicator.setCurrentIndex(position);
            }
        });

        // 照相按钮
        imgBtnCamera = findViewById(R.id.imgBtnCamera);
        // Opens the upload screen with request code 200, handled in onActivityResult. The click
        // reads mDetail, and updateViews makes this button visible only after mDetail is set, for
        // logged-in users when an order id is present.
        imgBtnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagDeviceDetailActivity.this, FileUploadDialogActivity.class);
                intent.putExtra("deviceId", mDetail.getDeviceId());
                intent.putExtra("order_id", mDetail.getOrderId());
                intent.putExtra("detail_extra",detailExtraPOJO);
                startActivityForResult(intent, 200);
            }
        });

        // 文件列表
        layoutFileList = findViewById(R.id.layoutFileList);
        listFiles = findViewById(R.id.listFiles);
        layoutNoResult = findViewById(R.id.layoutNoResult);
        // Tapping a thumbnail previews the image from its URL. The image name passed to the
        // callback is not used.
        mFileListAdapter = new FileListItemAdapter(this, new IThumbnail() {
            @Override
            public void clickCallback(String imageUrl, String imageName) {
                ImagePreviewDialog mDialog = new ImagePreviewDialog(TagDeviceDetailActivity.this, imageUrl, true);
                mDialog.show();
            }
        });
        listFiles.setAdapter(mFileListAdapter);
        // 当前值
        gridLayoutData = findViewById(R.id.gridLayoutData);
        gridLayoutNotifications = findViewById(R.id.gridLayoutNotifications);
        LinearLayout layoutRunning = findViewById(R.id.layoutReportRunning);
        // Battery views are looked up only outside report mode. In report mode these fields stay
        // null, and updateBatteryInfo checks the same condition before using them.
        if (showBatteryInfo()) {
            // 电池信息
            imgBattery = findViewById(R.id.imgBattery);
            tvVoltage = findViewById(R.id.tvVoltage);
            tvRemainDays = findViewById(R.id.tvRemainDays);
        } else {
            findViewById(R.id.layoutBattery).setVisibility(View.GONE);
        }

        // Report mode hides the running range controls, shows the report title with its status
        // icon, and wires the report PDF button. Running mode wires the start and end fields and
        // the running PDF button instead.
        if (isReport) {
            layoutRunning.setVisibility(View.GONE);
            findViewById(R.id.layoutReportTitle).setVisibility(View.VISIBLE);
            ImageView imgReportResult = findViewById(R.id.imgReportResult);
            imgReportResult.setImageResource(Utils.getReportStatusIcon(detailExtraPOJO.getReportStatus()));

            tvReportDeviceId = findViewById(R.id.tvReportDeviceId);
            Button btnPDF = findViewById(R.id.btnPDF);
            btnPDF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPdfButtonClick();
                }
            });
        } else {
            // Both time fields route clicks to onClick, which shows the matching picker.
            layoutRunning.setVisibility(View.VISIBLE);
            etTimeStart = findViewById(R.id.et_time_start);
            etTimeStart.setOnClickListener(this);
            if (pickStartDialog == null) {
                pickStartDialog = initDatePickDialog(etTimeStart);
            }
            etTimeEnd = findViewById(R.id.et_time_end);
            etTimeEnd.setOnClickListener(this);
            if (pickStartDialog == null) {
                pickStartDialog = initDatePickDialog(etTimeEnd);
            }
            Button btnPDF = findViewById(R.id.btnRunningPDF);
            btnPDF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRunningPdfButtonClick();
                }
            });
        }

        // 底部导航按钮
        Button btnJumpToRoute = findViewById(R.id.btnJumpToRoute);
        setButtonIcon(btnJumpToRoute, R.mipmap.route);
        btnJumpToRoute.setOnClickListener(this);
        Button btnJumpToReports = findViewById(R.id.btnJumpToReports);
        setButtonIcon(btnJumpToReports, R.mipmap.reports);
        // The Reports shortcut exists only for logged-in users outside report mode. In every other
        // case the button is hidden.
        if (isLogin && !isReport) {
            btnJumpToReports.setOnClickListener(this);
        } else {
            btnJumpToReports.setVisibility(View.GONE);
        }
        // Summary
        layoutSummary = findViewById(R.id.layoutSummary);
        // shipment详情
        dtcvShipmentId = findViewById(R.id.dtcvShipmentId);
        dtcvShipmentIndex = findViewById(R.id.dtcvShipmentIndex);
        dtcvAssetId = findViewById(R.id.dtcvAssetId);
        dtcvContent = findViewById(R.id.dtcvContent);
        dtcvVehicle = findViewById(R.id.dtcvVehicle);
        dtcvFreighter = findViewById(R.id.dtcvFreighter);
        dtcvRecipient = findViewById(R.id.dtcvRecipient);
        dtcvRecipientTel = findViewById(R.id.dtcvRecipientTel);
        dtcvRecipientAddress = findViewById(R.id.dtcvRecipientAddress);
        dtcvSender = findViewById(R.id.dtcvSender);
        dtcvSenderTel = findViewById(R.id.dtcvSenderTel);
        dtcvSenderAddress = findViewById(R.id.dtcvSenderAddress);
        dtcvTripMode = findViewById(R.id.dtcvTripMode);
        dtcvTripAwb = findViewById(R.id.dtcvTripAwb);
        dtcvContainerNbr = findViewById(R.id.dtcvContainerNbr);
        dtcvFlightNbr = findViewById(R.id.dtcvFlightNbr);
        dtcvTimezone = findViewById(R.id.dtcvTimezone);
        dtcvCompany = findViewById(R.id.dtcvCompany);
        dtcvDuration = findViewById(R.id.dtcvDuration);
        dtcvPersonalRef = findViewById(R.id.dtcvPersonalRef);
        // 报警阈值
        linearLayoutThreshold = findViewById(R.id.linearLayoutThreshold);
        // 电子邮件
        linearLayoutEmail = findViewById(R.id.linearLayoutEmail);
        // 间隔
        tvStartDelayInterval = findViewById(R.id.tvStartDelayInterval);
        tvRecordingInterval = findViewById(R.id.tvRecordingInterval);
        // end Journey
        layoutEndJourney = findViewById(R.id.layoutEndJourney);
        // Start Journey
        btnStartJourney = findViewById(R.id.btnStart);

        // Starts a journey by opening TagSettingActivity in start mode with request code 201.
        // onActivityResult then reloads the detail to pick up the new state.
        btnStartJourney.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until a detail with a non-empty device id is loaded, because the
                // settings screen is built from mDetail.
                if(mDetail==null ||mDetail.getDeviceId().isEmpty()){
                    return;
                }


                Intent i = new Intent(mContext, TagSettingActivity.class);
                i.putExtra("device_detail", mDetail);
                i.putExtra("tag_is_setting", false);
                i.putExtra("tag_start_need_params_fill", true);
                startActivityForResult(i, 201);

            }
        });

        Button btnEndJourney = findViewById(R.id.btnEndJourney);
        // Entry point of the end-journey chain. It marks the flow active, listens for the NFC
        // basic data read, resets the command status, opens the NFC dialog and starts location.
        // The chain continues in nfcBasicDataReadedSuccess.
        btnEndJourney.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEndTag = true;
                setOnTagBasicDataReadListener(TagDeviceDetailActivity.this);
                // The command status is set to 0 here, to 9 before the tag data read in
                // onDeviceCheckResult, and to 8 before the end command in onDataUploaded.
                mNfcCommandStatus = 0;
                nfcDialog();
                setNfcScanedDismiss(false);
                startGetLocation();
                setOnLocationListener(TagDeviceDetailActivity.this);
            }
        });

        // 生成报告并通过蓝牙打印
        btPrinter = findViewById(R.id.btPrinter);
        // The print button is also draggable through initFloat. The click listener checks
        // isBtnMoving so that releasing a drag does not open the print dialog.
        btPrinter.setOnClickListener(btPrinterOnClickListener);
        initFloat();
        // Guests first lose every detailed section. initViews then reads the public limits only
        // from the response passed in the intent and turns each section back on by its flag.
        // Without that response, the sections hidden here stay hidden.
        if (!isLogin) {
            layoutRunning.setVisibility(View.GONE);
            btnJumpToRoute.setVisibility(View.GONE);
            layoutSummary.setVisibility(View.GONE);
            View layoutShipmemt = findViewById(R.id.layoutShipment);
            View layoutAlertNotification = findViewById(R.id.layoutAlertNotification);
            View layoutThreshold = findViewById(R.id.layoutThreshold);
            View layoutInterval = findViewById(R.id.layoutInterval);
            layoutShipmemt.setVisibility(View.GONE);
            layoutAlertNotification.setVisibility(View.GONE);
            layoutThreshold.setVisibility(View.GONE);
            layoutInterval.setVisibility(View.GONE);
            if (detailResponse != null) {
                QueryTagDetailResponse.PubLicLimit publicLimit = detailResponse.getPublicLimit();
                if (publicLimit != null) {
                    if (publicLimit.isShowChart()) {
                        mViewPager.setVisibility(View.VISIBLE);
                        indicator.setVisibility(View.VISIBLE);
                    } else {
                        mViewPager.setVisibility(View.GONE);
                        indicator.setVisibility(View.GONE);
                    }

                    // The export flag controls both the print button and the running range row,
                    // including its PDF button. It also overrides the hiding of layoutRunning
                    // above.
                    if (publicLimit.isShowExportPdf()) {
                        btPrinter.setVisibility(View.VISIBLE);
                        layoutRunning.setVisibility(View.VISIBLE);
                    } else {
                        btPrinter.setVisibility(View.GONE);
                        layoutRunning.setVisibility(View.GONE);
                    }

                    if (publicLimit.isShowRoute()) {
                        btnJumpToRoute.setVisibility(View.VISIBLE);
                    } else {
                        btnJumpToRoute.setVisibility(View.GONE);
                    }

                    if (publicLimit.isShowSummary()) {
                        layoutSummary.setVisibility(View.VISIBLE);
                    } else {
                        layoutSummary.setVisibility(View.GONE);
                    }

                    // The shipment flag also decides whether the uploaded file list is shown.
                    if (publicLimit.isShowShipment()) {
                        layoutFileList.setVisibility(View.VISIBLE);
                        layoutShipmemt.setVisibility(View.VISIBLE);
                    } else {
                        layoutFileList.setVisibility(View.GONE);
                        layoutShipmemt.setVisibility(View.GONE);
                    }

                    if (publicLimit.isShowNotification()) {
                        layoutAlertNotification.setVisibility(View.VISIBLE);
                    } else {
                        layoutAlertNotification.setVisibility(View.GONE);
                    }

                    if (publicLimit.isShowThreshold()) {
                        layoutThreshold.setVisibility(View.VISIBLE);
                    } else {
                        layoutThreshold.setVisibility(View.GONE);
                    }

                    if (publicLimit.isShowInterVal()) {
                        layoutInterval.setVisibility(View.VISIBLE);
                    } else {
                        layoutInterval.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            btPrinter.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a year-month-day-hour-minute picker for one field and branches on that field's id, so
     * the same factory serves four fields. The callbacks use the pickStartDialog, pickEndDialog,
     * pickBtStartDialog and pickBtEndDialog fields rather than the local dialog, so each dialog
     * must be stored in its field before the user changes a date.
     */
    private DatePickDialog initDatePickDialog(final EditText callbackView) {
        DatePickDialog pickDialog = new DatePickDialog(TagDeviceDetailActivity.this);
        pickDialog.setType(DateType.TYPE_YMDHM);
        pickDialog.setMessageFormat("yyyy-MM-dd HH:mm");
        pickDialog.setOnChangeLisener(new OnChangeLisener() {
            @Override
            public void onChanged(Date date) {
                switch (callbackView.getId()) {
                    case R.id.et_time_start: {
                        // OK is enabled for a start date no later than the end date and not before
                        // the bound time. Example: with the bound at 10:00 and the end at 15:00,
                        // choosing 09:00 disables OK and choosing 12:00 enables it.
                        boolean okEnable = date.getTime() <= endDate.getTime();
                        pickStartDialog.setOkEnable(okEnable);
                        if (okEnable) {
                            if (boundedDate != null) {
                                pickStartDialog.setOkEnable(date.getTime() < boundedDate.getTime() ? false : true);
                            }
                        }
                        break;
                    }
                    case R.id.et_time_end: {
                        // OK is enabled for an end date no earlier than the start, not in the
                        // future, and not after the unbound time when one is known.
                        boolean okEnable = date.getTime() >= startDate.getTime() && date.getTime() <= new Date().getTime();
                        pickEndDialog.setOkEnable(okEnable);
                        if (okEnable) {
                            if (unboundedDate != null) {
                                pickEndDialog.setOkEnable(date.getTime() > unboundedDate.getTime() ? false : true);
                            }
                        }
                        break;
                    }
                    case R.id.et_bt_time_start: {
                        boolean okEnable = date.getTime() <= btEndDate.getTime();
                        pickBtStartDialog.setOkEnable(okEnable);
                        if (okEnable) {
                            if (boundedDate != null) {
                                pickBtStartDialog.setOkEnable(date.getTime() < boundedDate.getTime() ? false : true);
                            }
                        }
                        break;
                    }
                    case R.id.et_bt_time_end: {
                        boolean okEnable = date.getTime() >= btStartDate.getTime() && date.getTime() <= new Date().getTime();
                        pickBtEndDialog.setOkEnable(okEnable);
                        if (okEnable) {
                            if (unboundedDate != null) {
                                pickBtEndDialog.setOkEnable(date.getTime() > unboundedDate.getTime() ? false : true);
                            }
                        }
                        break;
                    }
                }
            }
        });
        // Confirming rechecks the order against the other end of the range. A date that would
        // invert the range is dropped and the previous value stays. The field then shows whichever
        // value was kept.
        pickDialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                switch (callbackView.getId()) {
                    case R.id.et_time_start:
                        if (date.getTime() <= endDate.getTime()) {
                            startDate = date;
                        }
                        // Running fields use a fixed hour-first pattern. The Bluetooth fields use
                        // the pattern from Utils.curTimeFormat, matching the dialog's initial
                        // text.
                        callbackView.setText(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(startDate));
                        break;
                    case R.id.et_time_end:
                        if (date.getTime() >= startDate.getTime()) {
                            endDate = date;
                        }
                        callbackView.setText(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(endDate));
                        break;
                    case R.id.et_bt_time_start:
                        if (date.getTime() <= btEndDate.getTime()) {
                            btStartDate = date;
                        }
                        callbackView.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(btStartDate));
                        break;
                    case R.id.et_bt_time_end:
                        if (date.getTime() >= btStartDate.getTime()) {
                            btEndDate = date;
                        }
                        callbackView.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(btEndDate));
                        break;
                }
            }
        });
        return pickDialog;
    }

    /**
     * Scales the icon to a square of the dimension's pixel size and puts it on the left of the
     * button. setCompoundDrawables draws a drawable only within bounds already set, which is why
     * setBounds must come first.
     */
    private void setButtonIcon(Button btn, int resId) {
        int iconWH = getResources().getDimensionPixelSize(R.dimen.dd_button_icon_w);
        if (btn != null) {
            Drawable icon = getResources().getDrawable(resId);
            icon.setBounds(0, 0, iconWH, iconWH);
            btn.setCompoundDrawables(icon, null, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is the file upload screen. On success the file list is reloaded and the
        // page scrolls to it. A returned detail_extra replaces the current one. Without a result
        // intent nothing changes.
        if (requestCode == 200 && data != null) {
            boolean uploadResult = data.getBooleanExtra("upload_result", false);
            if (uploadResult) {
                // The file list is reloaded only when the detail has an order id, but the scroll
                // to the file list happens either way.
                if (mDetail.getOrderId() != null) {
                    deviceDetailPresenter.getFileList(mDetail.getDeviceId(), mDetail.getOrderId());
                }
                scrollView.smoothScrollTo(0, fileListPosition);
            }
            // A returned extra replaces the current one. mDetail and the shown views are not
            // refreshed here.
            TagDetailExtraPOJO returnedExtra = (TagDetailExtraPOJO) data.getSerializableExtra("detail_extra");
            if (returnedExtra != null) {
                detailExtraPOJO = returnedExtra;
            }
        } else if (requestCode == 201) {
            if (!detailExtraPOJO.isLogin()) {
                deviceDetailPresenter.queryPublicTagDetail(detailExtraPOJO.getDeviceId());
            } else if (!detailExtraPOJO.isReport()) {
                deviceDetailPresenter.queryTagDetail(detailExtraPOJO.getDeviceId());
            } else {
                deviceDetailPresenter.queryTagReportDetail(detailExtraPOJO.getDeviceId(), detailExtraPOJO.getOrderId());
            }
        }
    }

    //使用查询结果初始化标题栏
    private void initTitleBar() {
        // Runs on every updateViews. The title shows "report" in report mode and the device id
        // otherwise, and the setup icon and unit change listener are set again each time.
        boolean isLogin = detailExtraPOJO.isLogin();
        boolean isReport = detailExtraPOJO.isReport();
        // 标题栏
        titleBar = findViewById(R.id.commonTitleBar);
        if (isReport) {
            titleBar.setTitle(getString(R.string.report));
        } else {
            titleBar.setTitle(detailExtraPOJO.getDeviceId());
        }
        boolean isSetting = false;
        if (mDetail!=null && mDetail.getDeviceInfo() != null) {
            isSetting = mDetail.getDeviceInfo().getSettingEnable();
        }
        // The setup icon appears only for a logged-in user outside report mode whose device info
        // enables settings. Example: logged in, not a report, settingEnable false hides it.
        boolean showSetupIcon = !isLogin || isReport || !isSetting ? false : true;
        if (showSetupIcon) {
            titleBar.showSetupIcon(true).setImgBtnSetupListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter's gotoSetting decides whether navigation is allowed. When it
                    // is, settings open in edit mode with request code 201 so the detail reloads
                    // on return.
                    if (deviceDetailPresenter.gotoSetting()) {
                        if(mDetail==null ||mDetail.getDeviceId().isEmpty()){
                            return;
                        }

                        Intent i = new Intent(mContext, TagSettingActivity.class);
                        i.putExtra("device_detail", mDetail);
                        i.putExtra("tag_is_setting", true);
                        startActivityForResult(i, 201);
                    }
                }
            });
        } else {
            titleBar.showSetupIcon(false);
        }
        // A temperature unit change re-renders the whole page from the stored mDetail. Values
        // converted to Fahrenheit are always recomputed from the response data.
        titleBar.registerTempUnitChangeListener(new CommonTitleBar.OnTempUnitChangeListener() {
            @Override
            public void onChange() {
                updateViews(mDetail);
            }
        });
    }


    /**
     * Null responses are ignored and the current screen stays. A non-null response becomes mDetail
     * and is cached in the extra, so later onStart calls render it without querying.
     */
    @Override
    public void updateViews(QueryTagDetailResponse t) {
        if (t != null) {
            mDetail = t;
            detailExtraPOJO.setDetailResponse(t);
            if (mDetail.getOrderId() != null) {
                deviceDetailPresenter.getFileList(mDetail.getDeviceId(), mDetail.getOrderId());
                if (detailExtraPOJO.isLogin()) {
                    imgBtnCamera.setVisibility(View.VISIBLE);
                }
            }
            // initTitleBar must precede updateTitleBar because it assigns titleBar. The file list
            // request only starts here, and its result arrives separately through updateFileList.
            initTitleBar();
            updateTitleBar();
            updateSensorValues();
            updateBatteryInfo();
            updateLineChart();
            updateDataTable();
            updateShipmentDetails();
            updateAlertThreshold();
            updateAlertEmail();
            updateAlertNotifications();
            updateInterval();
            updateReportTitle();
            updateSummary();
            setEndJourneyVisibility();
            setStartJourneyVisibility();
        }
    }

    /**
     * Replaces the file list and toggles the no-result view for an empty list, then sizes the
     * ListView to fit every row. Otherwise the ListView, placed inside the ScrollView, would not
     * show all of its rows.
     */
    @Override
    public void updateFileList(FileListResponse t) {
        if (t != null) {
            mFileList = t.getFileList();
            if (mFileList.size() == 0) {
                layoutNoResult.setVisibility(View.VISIBLE);
            } else {
                layoutNoResult.setVisibility(View.GONE);
            }
            mFileListAdapter.notifyDataSetChanged(mFileList);
            // 解决ScrollView中套ListView只显示一行高度的问题
            int totalHeight = 0;
            // Each row is built through the adapter and measured with zero specs, which measure it
            // unconstrained, to sum the natural heights. Example: 3 rows of 100 px with a 2 px
            // divider give 300 + 2 * 2 = 304 px.
            for (int i = 0; i < mFileListAdapter.getCount(); i++) {
                View listItem = mFileListAdapter.getView(i, null, listFiles);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listFiles.getLayoutParams();
            params.height = totalHeight + (listFiles.getDividerHeight() * (mFileList.size() - 1));
            listFiles.setLayoutParams(params);
        }
    }


    private void updateTitleBar() {
        // Report mode hides the status icon. Otherwise the icon comes from the device status
        // through Utils.getDeviceStatusIcon.
        boolean showStatusIcon = !detailExtraPOJO.isReport();
        if (mDetail == null) {
            return;
        }

        if (showStatusIcon) {
            int status = mDetail.getStatus();
            titleBar.setImgStatus(Utils.getDeviceStatusIcon(status, 2));
        } else {
            titleBar.showStatusIcon(false);
        }
    }

    /**
     * Rebuilds the summary rows and also derives the date range shared by the pickers, PDF export
     * and print dialog. With no summary both ends of the running range become the current time.
     */
    private void updateSummary() {
        boolean isReport = detailExtraPOJO.isReport();
        if (mDetail == null) {
            return;
        }
        // Rows are added dynamically, so the old ones are cleared first to avoid duplicates on
        // re-render.
        layoutSummary.removeAllViews();
        // Summary
        QueryTagDetailResponse.Summary summary = mDetail.getSummary();
        if (summary != null) {
            // MEASUREMENT TIMES
            DetailTitleContentView dtcvMeasurementTimes = new DetailTitleContentView(this);
            dtcvMeasurementTimes.setTitle(getString(R.string.tag_detail_summary_mesurement_times));
            // Shown as data count over total limit, for example "120/1000".
            dtcvMeasurementTimes.setContent(summary.getDataCount() + "/" + summary.getTotalLimit());
            layoutSummary.addView(dtcvMeasurementTimes);
            // STARTED/Duration
            DetailTitleContentView dtcvStarted = new DetailTitleContentView(this);

            // Report mode shows the bound to unbound span across two rows, the second without a
            // title. Running mode shows only the start time, left empty when the bound time is the
            // invalid marker.
            if (isReport) {
                dtcvStarted.setTitle(getString(R.string.detail_summary_duration));
                dtcvStarted.setContent(Utils.getFormatDateString(summary.getBounded(), "HH:mm:ss dd/MM/yyyy") + " ~");
                layoutSummary.addView(dtcvStarted);
                dtcvStarted = new DetailTitleContentView(this);
                dtcvStarted.setContent(Utils.getFormatDateString(summary.getUnbounded(), "HH:mm:ss dd/MM/yyyy"));

            } else {
                dtcvStarted.setTitle(getString(R.string.tag_detail_summary_started));
                if (summary.getBounded() == Constant.INVALID_LONG) {
                    dtcvStarted.setContent("");
                } else {
                    dtcvStarted.setContent(Utils.getFormatDateString(summary.getBounded(), "HH:mm:ss dd/MM/yyyy"));
                }
            }
            layoutSummary.addView(dtcvStarted);
            // Highest
            // Lowest
            // Highest Count
            // Lowest Count
            Map<String, QueryTagDetailResponse.Summary.Extreme> extremeData = summary.getExtremeData();
            // Adds four rows per data type with an extreme entry: highest value with its time,
            // lowest value with its time, and the upper and lower alarm counts. The rows follow
            // the map's iteration order.
            for (String dataType : extremeData.keySet()) {
                QueryTagDetailResponse.Summary.Extreme extreme = extremeData.get(dataType);
                if (extreme != null) {
                    DetailTitleContentView dtcvHighest = new DetailTitleContentView(this);
                    Sensor.getDataTypeName(this, dataType);
                    dtcvHighest.setTitle(getString(R.string.tag_detail_summary_highest));
                    dtcvHighest.setContent(getValueDateString(this, dataType, extreme.getHighest().getVal(), extreme.getHighest().getTime()));
                    layoutSummary.addView(dtcvHighest);

                    DetailTitleContentView dtcvLowest = new DetailTitleContentView(this);
                    dtcvLowest.setTitle(getString(R.string.tag_detail_summary_lowest));
                    dtcvLowest.setContent(getValueDateString(this, dataType, extreme.getLowest().getVal(), extreme.getLowest().getTime()));
                    layoutSummary.addView(dtcvLowest);

                    DetailTitleContentView dtcvHighestCount = new DetailTitleContentView(this);
                    dtcvHighestCount.setTitle(getString(R.string.tag_detail_summary_highest_count));
                    dtcvHighestCount.setContent(extreme.getAlarmCount().getUpper() + "");
                    layoutSummary.addView(dtcvHighestCount);

                    DetailTitleContentView dtcvLowestCount = new DetailTitleContentView(this);
                    dtcvLowestCount.setTitle(getString(R.string.tag_detail_summary_lowest_count));
                    dtcvLowestCount.setContent(extreme.getAlarmCount().getLower() + "");
                    layoutSummary.addView(dtcvLowestCount);
                }
            }
            // A valid bound time becomes both the range start and boundedDate. Otherwise the start
            // is the current time and boundedDate keeps its earlier value, which is null if no
            // valid time was ever seen.
            Long starttime = summary.getBounded();
            if (starttime != Constant.INVALID_LONG) {
                startDate = new Date(starttime);
                boundedDate = startDate;
            } else {
                startDate = new Date();
            }
            btStartDate = startDate;
            Long endTime = summary.getUnbounded();
            // The end needs a valid and positive unbound time. Example: unbound 0 gives endDate =
            // now and leaves unboundedDate untouched. The print range copies both ends.
            if (endTime != Constant.INVALID_LONG && endTime > 0) {
                endDate = new Date(endTime);
                unboundedDate = endDate;
            } else {
                endDate = new Date();
            }

            btEndDate = endDate;


            // Only running mode has the time fields and their pickers, so report mode stops after
            // setting the dates.
            if (!isReport) {
                etTimeStart.setText(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(startDate));
                if (pickStartDialog == null) {
                    pickStartDialog = initDatePickDialog(etTimeStart);
                }
                pickStartDialog.setTitle(getString(R.string.datepicker_select_start_title));
                pickStartDialog.setStartDate(startDate);

                etTimeEnd.setText(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(endDate));
                if (pickEndDialog == null) {
                    pickEndDialog = initDatePickDialog(etTimeEnd);
                }
                pickEndDialog.setTitle(getString(R.string.datepicker_select_end_title));
                pickEndDialog.setStartDate(endDate);

                // Year limits come from the bound year, or the current year, and the unbound year,
                // or the current year. The start picker gets +span and the end picker gets -span.
                // Example: bound in year Y and no unbound time in year Y+2 gives 2 and -2.
                Calendar calendar = Calendar.getInstance();

                if (boundedDate != null) {

                    calendar.setTime(boundedDate);
                    pickStartDialog.setYearLimitBaseDate(boundedDate);
                } else {
                    calendar.setTime(new Date());
                    pickStartDialog.setYearLimitBaseDate(new Date());
                }
                int startYear = calendar.get(Calendar.YEAR);

                if (unboundedDate != null) {
                    calendar.setTime(unboundedDate);
                    pickEndDialog.setYearLimitBaseDate(unboundedDate);
                } else {
                    calendar.setTime(new Date());
                    pickEndDialog.setYearLimitBaseDate(new Date());
                }
                int endYear = calendar.get(Calendar.YEAR);

                int yearSpan = endYear - startYear;
                pickStartDialog.setYearLimt(yearSpan);
                pickEndDialog.setYearLimt(-yearSpan);
            }
        } else {
            startDate = new Date();
            endDate = new Date();
        }
    }

    /**
     * Formats "value unit (time)", with the value text from Sensor.getValueString and the time
     * from Utils.getDateTimeStringLong4.
     */
    private String getValueDateString(Context context, String dataType, float val, long time) {
        return Sensor.getValueString(context, dataType, val) + Sensor.getUnitString(dataType) + " (" + Utils.getDateTimeStringLong4(time) + ")";
    }

    private void updateReportTitle() {
        boolean isReport = detailExtraPOJO.isReport();
        if (mDetail == null) {
            return;
        }
        if (isReport) {
            tvReportDeviceId.setText(getString(R.string.detail_report_device_id, mDetail.getDeviceId()));
        }
    }

    /**
     * Rebuilds the current-value grid. Only non-null alarm items count toward the size, items fill
     * cells row by row, and an odd count gets a blank filler cell.
     */
    private void updateSensorValues() {
        if (mDetail == null) {
            return;
        }
        gridLayoutData.removeAllViews();
        // mAlarmDataValues
        Map<String, AlarmDataItem> mAlarmDataValues = mDetail.getAlarmData();
        int itemCount = 0;
        for (AlarmDataItem item : mAlarmDataValues.values()) {
            if (item != null) {
                itemCount++;
            }
        }
        // Ceiling division. Example: 5 items give (5 + 1) / 2 = 3 rows, and 4 items give 2 rows.
        int rowCount = (itemCount + COLUMNS_PER_ROW - 1)
                / COLUMNS_PER_ROW;
        int margin = getResources().getDimensionPixelSize(R.dimen.dva_layout_margin);

        gridLayoutData.setRowCount(rowCount);
        gridLayoutData.setColumnCount(COLUMNS_PER_ROW);
        int index = 0;
        for (String dataType : mAlarmDataValues.keySet()) {
            AlarmDataItem item = mAlarmDataValues.get(dataType);
            if (item != null) {
                DataValueAlert dva = new DataValueAlert(this);
                dva.setImgDataTypeSrc(dataType);
                dva.setText(Sensor.getValueWithUnit(this, dataType, item.getCurrentVal()));
                // The badge shows the total alarm count, upper plus lower. Example: 2 upper and 3
                // lower alarms show 5.
                dva.setTvAlertCount(item.getAlarmCount().getUpper() + item.getAlarmCount().getLower());
                int row = index / COLUMNS_PER_ROW;
                GridLayout.Spec rowSpec = GridLayout.spec(row, 1f);
                GridLayout.Spec colSpec = GridLayout.spec(index % COLUMNS_PER_ROW, 1f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        rowSpec, colSpec);
                // Only the first row gets a top margin. Later rows are spaced by the bottom margin
                // of the row above.
                if (row == 0) {
                    params.topMargin = margin;
                }
                params.bottomMargin = margin;
                params.height = getResources().getDimensionPixelSize(R.dimen.dva_layout_height);
                dva.setGravity(Gravity.CENTER);
                gridLayoutData.addView(dva, params);
                index++;
            }
        }

        // With an odd count the last row has one empty cell. A blank item without an alarm image
        // fills it. Example: 5 items put the filler at row 2, column 1.
        boolean needExtraItem = (itemCount % COLUMNS_PER_ROW == 0) ? false
                : true;
        if (needExtraItem) {
            int row = itemCount / COLUMNS_PER_ROW;
            GridLayout.Spec rowSpec = GridLayout.spec(row, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(itemCount % COLUMNS_PER_ROW, 1f);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    rowSpec, colSpec);
            if (row == 0) {
                params.topMargin = margin;
            }
            params.bottomMargin = margin;
            params.height = getResources().getDimensionPixelSize(R.dimen.dva_layout_height);
            DataValueAlert dva = new DataValueAlert(this);
            dva.setImgAlarmVisibility(false);
            dva.setGravity(Gravity.CENTER);
            gridLayoutData.addView(dva, params);
        }
    }

    /**
     * Picks the battery icon by voltage range and fills the voltage and remaining-days text.
     * Report mode or a missing device info hides the battery section.
     */
    private void updateBatteryInfo() {
        if (mDetail == null) {
            return;
        }
        DeviceInfo devInfo = mDetail.getDeviceInfo();
        if (showBatteryInfo() && devInfo != null) {
            int voltage = devInfo.getVoltage();
            float workTimesLeft = devInfo.getWorkTimeLeft();
            int batteryResId = R.mipmap.battery_100;
            // Ranges are inclusive at the top. Example: 25 gives battery_25, 60 gives battery_75,
            // and 80 or any negative value keeps battery_100.
            if (voltage >= 0 && voltage <= 25) {
                batteryResId = R.mipmap.battery_25;
            } else if (voltage > 25 && voltage <= 50) {
                batteryResId = R.mipmap.battery_50;
            } else if (voltage > 50 && voltage <= 75) {
                batteryResId = R.mipmap.battery_75;
            }
            imgBattery.setImageResource(batteryResId);
            tvVoltage.setText(Utils.getVoltageString(voltage));
            String remainDays = "";
            // The low-battery flag wins over the day count. A work time of -1 leaves the text
            // empty.
            if (devInfo.getIsLowBat()) {
                remainDays = getString(R.string.battery_low);
            } else if(workTimesLeft != -1) {
                // The integer part picks the plural form while the float itself is the format
                // argument. Example: 1.5 selects the quantity 1 form.
                remainDays = getResources().getQuantityString(R.plurals.detail_battery_days, (int)workTimesLeft, workTimesLeft);
            }
            tvRemainDays.setText(remainDays);

        } else {
            LinearLayout layoutBattery = findViewById(R.id.layoutBattery);
            layoutBattery.setVisibility(View.GONE);
        }
    }

    /**
     * Always plots the "temp" series. Axes are set up first, then the data sets and threshold
     * lines, then a marker bound to the same data, and invalidate redraws the chart with all of
     * it.
     */
    private void updateLineChart() {

        if (chartView == null) {
            return;
        }

        // Without chart data the chart keeps whatever it last drew.
        ChartData data = mDetail.getDatas();
        if (data != null) {
            String dataType = "temp";
            LineChart lineChart = chartView.getLineChart();

            setupLineChart(lineChart, dataType, data);
            drawDataLine(lineChart, dataType, data);
            drawLimitLines(lineChart, dataType, data);

            MyMarkerView myMarkerView = new MyMarkerView(this, R.layout.my_marker_view, lineChart, dataType, data);
            lineChart.setMarker(myMarkerView);
            lineChart.invalidate();
        }
    }

    /**
     * Feeds the table with Celsius data as-is. For Fahrenheit it builds converted copies of the
     * values and threshold, so mDetail keeps Celsius and later unit switches always convert from
     * the original values.
     */
    private void updateDataTable() {
        if (mDetail == null) {
            return;
        }
        ChartData data = mDetail.getDatas();
        if (data != null) {
            int tempUnit = Sensor.getTempUnit();
            // Unit value 1 is treated as Fahrenheit, the same test used by the chart methods.
            boolean bFahrenheit = (tempUnit == 1);
            List<TimeValue> timeValues = data.getData();
            if (!bFahrenheit) {
                mDataListAdapter.notifyDataSetChanged(timeValues, data.getThreshold());
            } else {
                List<TimeValue> adapterTimeValues = new ArrayList<>();
                for (TimeValue timeValue : timeValues) {
                    TimeValue adapterTimeValue = new TimeValue();
                    adapterTimeValue.setVal(Sensor.c2f(timeValue.getVal()));
                    adapterTimeValue.setTime(timeValue.getTime());
                    adapterTimeValues.add(adapterTimeValue);
                }
                Threshold adapterThreshold = new Threshold();
                adapterThreshold.setMax(Sensor.c2f(data.getThreshold().getMax()));
                adapterThreshold.setMin(Sensor.c2f(data.getThreshold().getMin()));
                mDataListAdapter.notifyDataSetChanged(adapterTimeValues, adapterThreshold);
            }
        }
    }


    /**
     * Computes the y-axis range from the data and threshold, then applies it in initChart.
     * Float.MAX_VALUE means "no value" throughout, both for gap points in the data and for unset
     * extremes.
     */
    private void setupLineChart(LineChart lineChart, final String dataType, ChartData data) {

        boolean bTemperature = dataType.equals("temp") || dataType.equals("subTemp");
        int tempUnit = Sensor.getTempUnit();
        boolean bFahrenheit = bTemperature && (tempUnit == 1);
        if (lineChart == null) {
            return;
        }

        ValueFormatter xAxisValueFormatter = null;
        ValueFormatter yAxisValueFormatter = null;
        float yAxisMin = 0;
        float yAxisMax = 0;

        if (data != null) {
            List<TimeValue> timeValueList = data.getData();
            // Both start at the marker. The first real value sets both, so a series with only gap
            // points keeps both at the marker.
            float dataMin = Float.MAX_VALUE;
            float dataMax = Float.MAX_VALUE;
            if (timeValueList != null) {
                int count = timeValueList.size();
                for (int i = 0; i < count; i++) {
                    TimeValue timeValue = timeValueList.get(i);
                    if (timeValue != null) {
                        float val = timeValue.getVal();
                        if (val == Float.MAX_VALUE) {
                            continue;
                        }
                        if (dataMax == Float.MAX_VALUE) {
                            dataMax = val;
                            dataMin = val;
                        } else if (dataMax < val) {
                            dataMax = val;
                        } else if (dataMin > val) {
                            dataMin = val;
                        }
                    }
                }

                // Converts only real extremes, so the marker survives and is still recognized by
                // getMin/MaxAvailableFloat.
                if (bFahrenheit) {
                    if (dataMin != Float.MAX_VALUE) {
                        dataMin = Sensor.c2f(dataMin);
                    }
                    if (dataMax != Float.MAX_VALUE) {
                        dataMax = Sensor.c2f(dataMax);
                    }
                }
                if (count > 0) {
                    // X values are list indices, as drawDataLine creates entries at index i, so
                    // the label maps an index back to that point's time. Out-of-range values get
                    // an empty label.
                    xAxisValueFormatter = new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            if (value >= 0 && value < count) {
                                TimeValue timeValue = timeValueList.get((int) value);
                                if (timeValue != null) {
                                    return Utils.getDateTimeStringShort(timeValue.getTime());
                                }
                            }
                            return "";
                        }
                    };

                    final Context context = this;
                    // Y labels use the sensor text for "openBox" and the raw float otherwise. Both
                    // formatters stay null when the list is empty.
                    yAxisValueFormatter = new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            if (dataType.equals("openBox")) {
                                return Sensor.getValueString(context, "openBox", value);
                            } else {
                                return value + "";
                            }

                        }
                    };
                }
            }
            // The threshold is converted with the same rule as the data so both share one scale.
            Threshold threshold = data.getThreshold();
            float thresholdMin;
            float thresholdMax;
            if (threshold != null) {
                thresholdMax = threshold.getMax();
                if (bFahrenheit) {
                    thresholdMax = Sensor.c2f(thresholdMax);
                }
                thresholdMin = threshold.getMin();
                if (bFahrenheit) {
                    thresholdMin = Sensor.c2f(thresholdMin);
                }
            } else {
                thresholdMin = Float.MAX_VALUE;
                thresholdMax = Float.MAX_VALUE;
            }
            // Types that use only a max threshold start at 0. Otherwise the lower of threshold min
            // and data min is used: a positive value is clamped to 0 and a negative one gets 10%
            // headroom. Example: -10 gives -11 and 5 gives 0.
            if (!Sensor.onlyUseThreadholdMax(dataType)) {
                float yAxis = getMinAvailableFloat(thresholdMin, dataMin);
                if (yAxis != Float.MAX_VALUE) {
                    if (yAxis > 0) {
                        yAxis = 0;
                    } else {
                        yAxis *= 1.1f;
                    }
                }
                yAxisMin = yAxis;
            } else {
                yAxisMin = 0;
            }
            // The higher of threshold max and data max, padded away from the data. Example: 30
            // gives 33, and -20 gives -18 because of the 0.9 factor.
            float yAxis = getMaxAvailableFloat(thresholdMax, dataMax);
            if (yAxis != Float.MAX_VALUE) {
                if (yAxis > 0) {
                    yAxis *= 1.1f;
                } else {
                    yAxis *= 0.9f;
                }
            }
            yAxisMax = yAxis;
        }
        // Also runs when data is null, then with a 0 to 0 range and no formatters.
        initChart(lineChart, dataType, yAxisMax, yAxisMin, xAxisValueFormatter, yAxisValueFormatter);
    }

    /**
     * Turns the series into line data sets, starting a new set after each gap point so no line
     * crosses a gap. Null entries are skipped without splitting. Example: [1, 2, gap, 3] gives
     * sets {(0,1), (1,2)} and {(3,3)}.
     */
    private void drawDataLine(LineChart lineChart, String dataType, ChartData data) {

        String dataTypeName = Sensor.getDataTypeName(this, dataType);
        boolean bTemperature = dataType.equals("temp") || dataType.equals("subTemp");
        int tempUnit = Sensor.getTempUnit();
        boolean bFahrenheit = bTemperature && (tempUnit == 1);
        boolean bOpenBox = dataType.equals("openBox");

        if (lineChart == null) {
            return;
        }
        LineData lineData = new LineData();

        if (data != null) {
            List<TimeValue> timeValueList = data.getData();
            if (!CollectionUtils.isEmpty(timeValueList)) {
                int count = timeValueList.size();
                int i = 0;
                // 加入多个LineDataSet
                while (i < count) {
                    // Outer loop: skips leading nulls and gaps until a real point starts a new
                    // segment.
                    TimeValue timeValue = timeValueList.get(i);
                    if (timeValue == null) {
                        i++;
                        continue;
                    }
                    if (timeValue.getVal() == Float.MAX_VALUE) {
                        // 跳点
                        i++;
                        continue;
                    }

                    // 绘制趋势图
                    List<Entry> entries = new ArrayList<>();
                    // Inner loop: collects one segment until a gap point or the end of the list.
                    while (i < count) {
                        timeValue = timeValueList.get(i);
                        if (timeValue == null) {
                            i++;
                            continue;
                        }
                        // The gap point is consumed before leaving, so the outer loop resumes
                        // right after it.
                        if (timeValue.getVal() == Float.MAX_VALUE) {
                            // 跳点
                            i++;
                            break;
                        }
                        float val = timeValue.getVal();
                        if (bFahrenheit) {
                            val = Sensor.c2f(val);
                        }
                        // Keeping the list index as x leaves the x formatter able to look the time
                        // up again.
                        entries.add(new Entry(i, val));

                        // For "openBox" every point becomes its own one-point set, so the states
                        // appear as separate circles rather than a joined line.
                        if (bOpenBox && entries.size() > 0) {
                            LineDataSet set = new LineDataSet(entries, dataTypeName);
                            LineDataSet.Mode mode = bOpenBox ? LineDataSet.Mode.CUBIC_BEZIER : LineDataSet.Mode.LINEAR;
                            initLineDataSet(set, Color.BLUE, mode);
                            lineData.addDataSet(set);
                            entries = new ArrayList<>();
                        }
                        i++;
                    }
                    // Other types emit the collected segment as one linear set once the inner loop
                    // ends.
                    if (!bOpenBox && entries.size() > 0) {
                        LineDataSet set = new LineDataSet(entries, dataTypeName);
                        LineDataSet.Mode mode = bOpenBox ? LineDataSet.Mode.CUBIC_BEZIER : LineDataSet.Mode.LINEAR;
                        initLineDataSet(set, Color.BLUE, mode);
                        lineData.addDataSet(set);
                    }
                }
            }
        }
        // Setting null when nothing was collected clears any lines left from an earlier render.
        if (lineData.getDataSetCount() > 0) {
            lineChart.setData(lineData);
        } else {
            lineChart.setData(null);
        }
    }

    /**
     * Draws red dashed threshold lines on the left axis in the same unit as the data. The caller
     * passes non-null data.
     */
    private void drawLimitLines(LineChart lineChart, String dataType, ChartData data) {
        boolean bTemperature = dataType.equals("temp") || dataType.equals("subTemp");
        int tempUnit = Sensor.getTempUnit();
        boolean bFahrenheit = bTemperature && (tempUnit == 1);
        if (lineChart != null) {
            // 画阈值(Limit Line)
            lineChart.getAxisLeft().removeAllLimitLines();
            // Old limit lines were removed just above, so repeated renders after unit changes do
            // not stack lines.
            Threshold threshold = data.getThreshold();
            float thresholdMin;
            float thresholdMax;
            if (threshold != null) {
                thresholdMax = threshold.getMax();
                if (bFahrenheit) {
                    thresholdMax = Sensor.c2f(thresholdMax);
                }
                thresholdMin = threshold.getMin();
                if (bFahrenheit) {
                    thresholdMin = Sensor.c2f(thresholdMin);
                }
            } else {
                thresholdMin = Float.MAX_VALUE;
                thresholdMax = Float.MAX_VALUE;
            }
            // Only real thresholds are drawn. The min line is skipped for types that use only the
            // max threshold, matching the axis rule in setupLineChart.
            if (thresholdMax != Float.MAX_VALUE) {
                addLimitLineToChart(lineChart, thresholdMax);
            }
            if (!Sensor.onlyUseThreadholdMax(dataType)) {
                if (thresholdMin != Float.MAX_VALUE) {
                    addLimitLineToChart(lineChart, thresholdMin);
                }
            }
        }
    }

    /**
     * Styles the chart and fixes both axes. X starts at 0 with step 1 to match index-based
     * entries, and Y gets the computed fixed range with vertical scaling turned off.
     */
    private void initChart(LineChart lineChart, String dataType, float yAxisMax, float yAxisMin, ValueFormatter xAxisValueFormatter, ValueFormatter yAxisValueFormatter) {
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        lineChart.setDragEnabled(true);
        lineChart.setTouchEnabled(true);

        // 获取X轴
        XAxis xAxis = lineChart.getXAxis();
        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();
        // X轴绘制在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 设置X轴坐标之间最小间隔
        xAxis.setAxisMinimum(0f);
        // A step of 1 keeps labels on whole indices, so the x formatter always receives values
        // that map to list positions.
        xAxis.setGranularity(1f);
        // 不绘制网格线
        xAxis.setDrawGridLines(false);
        // X轴X轴标签格式
        xAxis.setValueFormatter(xAxisValueFormatter);
        // 设置标签数
        xAxis.setLabelCount(4, true);
        // Four labels are forced at even spacing, and the first and last are kept inside the chart
        // edges.
        xAxis.setAvoidFirstLastClipping(true);

        // 设置Y轴最大值和最小值
        leftAxis.setAxisMaximum(yAxisMax);
        // Fixed bounds stop the library from auto-scaling the axis, so the threshold lines always
        // stay in view.
        leftAxis.setAxisMinimum(yAxisMin);
        leftAxis.setGranularity(1f);
        // 绘制网格虚线
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        // Y轴标签格式
        leftAxis.setValueFormatter(yAxisValueFormatter);

        // 不绘制右侧Y轴
        rightAxis.setEnabled(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        // 不允许Y轴进行缩放
        lineChart.setScaleYEnabled(false);

        Description desc = new Description();
        desc.setEnabled(false);
        lineChart.setDescription(desc);
    }

    /**
     * Adds one red dashed limit line, 2 wide, at the given value on the left axis.
     */
    private void addLimitLineToChart(LineChart lineChart, float lineValue) {
        YAxis leftAxis = lineChart.getAxisLeft();
        // Limit Line
        LimitLine limitLine = new LimitLine(lineValue);
        limitLine.enableDashedLine(10f, 10f, 0f);
        limitLine.setLineWidth(2f);
        limitLine.setLineColor(Color.RED);
        leftAxis.addLimitLine(limitLine);
    }

    /**
     * Applies the shared set style: colored circles without holes, no value labels and no fill. A
     * null mode falls back to cubic Bezier.
     */
    private void initLineDataSet(LineDataSet set, int color, LineDataSet.Mode drawMode) {

        // 线宽
        set.setLineWidth(1f);
        // 线上点
        set.setDrawCircles(true);
        set.setCircleColor(color);
        set.setCircleRadius(3f);
        set.setDrawCircleHole(false);
        // 线上的值
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        // 填充曲线下方
        set.setDrawFilled(false);
        // 表单项格式
        set.setFormLineWidth(1f);
        set.setFormSize(15f);
        // 曲线颜色
        set.setColor(color);
        if (drawMode == null) {
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            set.setMode(drawMode);
        }
    }

    /**
     * Fills the shipment rows. The trip index row is hidden when the index is 0 or less, and the
     * recipient and sender rows are rearranged by which parts are present.
     */
    private void updateShipmentDetails() {
        if (mDetail == null) {
            return;
        }
        ShipmentDetail shipmentDetail = mDetail.getShipmentDetail();
        if (shipmentDetail != null) {
            dtcvShipmentId.setContent(shipmentDetail.getShipmentId());
            if (shipmentDetail.getTripIndex() > 0) {
                dtcvShipmentIndex.setContent(shipmentDetail.getTripIndex() + "");
            } else {
                dtcvShipmentIndex.setVisibility(View.GONE);
            }
            dtcvAssetId.setContent(shipmentDetail.getAssetId());
            dtcvContent.setContent(shipmentDetail.getContent());
            dtcvVehicle.setContent(shipmentDetail.getVehicle());
            dtcvFreighter.setContent(shipmentDetail.getFreighter());
            // The recipient content set here is overwritten by the branch rules below whenever
            // they set the same row.
            dtcvRecipient.setContent(shipmentDetail.getRecipient());
            //recipient
            String recipient = shipmentDetail.getRecipient();
            String recipientTel = Utils.formatTelStr(shipmentDetail.getRecipientTel());
            String to = shipmentDetail.getTo();
            boolean isEmptyRecipient = TextUtils.isEmpty(recipient);
            boolean isEmptyAddress = TextUtils.isEmpty(to);
            boolean isEmptyTel = TextUtils.isEmpty(recipientTel);
            // With both name and address present, a missing phone moves the address into the phone
            // row and hides the address row. Example: name "A", address "B" and no phone show "A"
            // and then "B".
            if (!isEmptyRecipient && !isEmptyAddress) {
                if (!isEmptyRecipient && !isEmptyAddress && isEmptyTel) {
                    dtcvRecipient.setVisibility(View.VISIBLE);
                    dtcvRecipient.setContent(recipient);
                    dtcvRecipientTel.setVisibility(View.VISIBLE);
                    dtcvRecipientTel.setContent(to);
                    dtcvRecipientAddress.setVisibility(View.GONE);
                } else {
                    if (!isEmptyRecipient) {
                        dtcvRecipient.setVisibility(View.VISIBLE);
                        dtcvRecipient.setContent(recipient);
                    }
                    if (!isEmptyTel) {
                        dtcvRecipientTel.setVisibility(View.VISIBLE);
                        dtcvRecipientTel.setContent(recipientTel);
                    }
                    if (!isEmptyAddress) {
                        dtcvRecipientAddress.setVisibility(View.VISIBLE);
                        dtcvRecipientAddress.setContent(to);
                    }
                }
            } else {
                // When name or address is missing, the name row shows the name, or the address if
                // there is no name. The phone and address rows are hidden.
                if (!isEmptyRecipient) {
                    dtcvRecipient.setVisibility(View.VISIBLE);
                    dtcvRecipient.setContent(recipient);
                } else if (!isEmptyAddress) {
                    dtcvRecipient.setVisibility(View.VISIBLE);
                    dtcvRecipient.setContent(to);
                }

                dtcvRecipientTel.setVisibility(View.GONE);
                dtcvRecipientAddress.setVisibility(View.GONE);
            }
            //sender
            String sender = shipmentDetail.getSender();
            String senderTel = Utils.formatTelStr(shipmentDetail.getSenderTel());
            String from = shipmentDetail.getFrom();
            // With no sender name or phone, the sender row shows the from address and the other
            // rows are hidden. Otherwise each non-empty part gets its own row, and rows for empty
            // parts keep their earlier visibility.
            if (TextUtils.isEmpty(sender) && TextUtils.isEmpty(senderTel)) {
                dtcvSender.setVisibility(View.VISIBLE);
                dtcvSender.setContent(from);
                dtcvSenderTel.setVisibility(View.GONE);
                dtcvSenderAddress.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(sender)) {
                    dtcvSender.setVisibility(View.VISIBLE);
                    dtcvSender.setContent(sender);
                }
                if (!TextUtils.isEmpty(senderTel)) {
                    dtcvSenderTel.setVisibility(View.VISIBLE);
                    dtcvSenderTel.setContent(senderTel);
                }
                if (!TextUtils.isEmpty(from)) {
                    dtcvSenderAddress.setVisibility(View.VISIBLE);
                    dtcvSenderAddress.setContent(from);
                }
            }
            dtcvTripMode.setContent(Utils.getTripModeStr(this, shipmentDetail.getTripMode()));
            dtcvTripAwb.setContent(shipmentDetail.getTripAwb());
            dtcvContainerNbr.setContent(shipmentDetail.getTripContainerNbr());
            dtcvFlightNbr.setContent(shipmentDetail.getTripFlightNbr());
            dtcvTimezone.setContent(shipmentDetail.getTimeZone());
            dtcvCompany.setContent(shipmentDetail.getCompany());
            // The duration is blank only when both predicted times are invalid. If just one is
            // invalid, it is still formatted.
            long start = shipmentDetail.getPredicatedStart();
            long end = shipmentDetail.getPredicatedEnd();
            if (start == Constant.INVALID_LONG && end == Constant.INVALID_LONG) {
                dtcvDuration.setContent("");
            } else {
                dtcvDuration.setContent(Utils.getDateTimeStringLong2(start) + " ~ "
                        + Utils.getDateTimeStringLong2(end));
            }
            dtcvPersonalRef.setContent(shipmentDetail.getPersonal());
        }
    }

    /**
     * One row per alert: data type name and threshold text built from its max and min.
     */
    private void updateAlertThreshold() {
        if (mDetail == null) {
            return;
        }
        linearLayoutThreshold.removeAllViews();
        List<Alert> alerts = mDetail.getAlerts();
        if (alerts != null) {
            for (Alert alert : alerts) {
                DetailTitleContentView dtcv = new DetailTitleContentView(this);
                dtcv.setTitle(Sensor.getDataTypeName(this, alert.getType()));
                dtcv.setContent(Sensor.getThresholdString(this, alert.getType(), alert.getMax(), alert.getMin()));
                linearLayoutThreshold.addView(dtcv);
            }
        }
    }

    /**
     * Lists the alert emails, then the SMS numbers with prefixes. Only the first row of each group
     * has a title, so later rows sit under it. An empty string still splits into one empty entry,
     * which the loops stop at.
     */
    private void updateAlertEmail() {
        if (mDetail == null) {
            return;
        }
        linearLayoutEmail.removeAllViews();
        Notification notification = mDetail.getNotification();
        if (notification != null) {
            // The emails and SMS numbers are comma-separated lists, and each list stops at its
            // first empty entry. Phones and prefixes are paired by index, and a phone without a
            // matching prefix gets an empty one.
            String[] emails = notification.getEmails().split(",");
            String[] phones = notification.getSms().split(",");
            String[] prefixes = notification.getSmsprefix().split(",");
            for (int i = 0; i < emails.length; i++) {
                if (emails[i].isEmpty()) {
                    break;
                }
                DetailTitleContentView dtcv = new DetailTitleContentView(this);
                dtcv.setTitle(i == 0 ? getString(R.string.email) : "");
                dtcv.setContent(emails[i]);
                linearLayoutEmail.addView(dtcv);
            }
            for (int i = 0; i < phones.length; i++) {
                // Example: SMS "111,222" with prefix "9" gives "+9 111" and "+ 222". The loop
                // stops only when both the prefix and the number are empty.
                String prefix = i < prefixes.length ? prefixes[i] : "";
                if (prefix.isEmpty() && phones[i].isEmpty()) {
                    break;
                }
                DetailTitleContentView dtcv = new DetailTitleContentView(this);
                dtcv.setTitle(i == 0 ? getString(R.string.setting_cell_phone) : "");
                dtcv.setContent("+" + prefix + " " + phones[i]);
                linearLayoutEmail.addView(dtcv);
            }
        }
    }

    private void updateAlertNotifications() {
        if (mDetail == null) {
            return;
        }
        gridLayoutNotifications.removeAllViews();
        List<Alert> alerts = mDetail.getAlerts();
        int margin = getResources().getDimensionPixelSize(R.dimen.dva_layout_margin);
        // Missing alerts leave the grid empty. The notification grid uses
        // the same two-column placement and margin rule as the sensor grid.
        int size = alerts == null ? 0 : alerts.size();
        for (int i = 0; i < size; i++) {
            Alert alert = alerts.get(i);
            DetailAlertNotificationItem item = new DetailAlertNotificationItem(this);
            item.setTvTitle(Sensor.getDataTypeName(this, alert.getType()));
            // The switch icon reflects whether this alert is set to be received.
            item.setImgOnSrc(alert.receiveAlert() ? R.mipmap.on : R.mipmap.off);
            int row = i / COLUMNS_PER_ROW;
            GridLayout.Spec rowSpec = GridLayout.spec(row, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(i % COLUMNS_PER_ROW, 1f);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    rowSpec, colSpec);
            if (row == 0) {
                params.topMargin = margin;
            }
            params.bottomMargin = margin;
            gridLayoutNotifications.addView(item, params);
        }
    }

    /**
     * Both values are formatted with the same plural minutes resource, the count choosing the
     * plural form. With no interval data the texts keep their previous content.
     */
    private void updateInterval() {
        if (mDetail == null) {
            return;
        }
        Interval interval = mDetail.getInterval();
        if (interval != null) {
            int startDelay = interval.getStartDelay();
            int read = interval.getRead();

            tvStartDelayInterval.setText(getResources().getQuantityString(R.plurals.num_minutes, startDelay, startDelay));
            tvRecordingInterval.setText(getResources().getQuantityString(R.plurals.num_minutes, read, read));
        }
    }

    /**
     * Battery details exist only outside report mode. initViews and updateBatteryInfo both rely on
     * this same test.
     */
    private boolean showBatteryInfo() {
        return !detailExtraPOJO.isReport();
    }

    /**
     * The end-journey section shows only when the device info says end journey is supported. It is
     * hidden before any detail arrives.
     */
    private void setEndJourneyVisibility() {
        if ( isEndJourneyShowEnable()) {
            layoutEndJourney.setVisibility(View.VISIBLE);
        } else {
            layoutEndJourney.setVisibility(View.GONE);

        }

    }

    private boolean isEndJourneyShowEnable(){
        return mDetail != null && mDetail.getDeviceInfo() != null && mDetail.getDeviceInfo().isSupportEndJourney();
    }

    /**
     * The start button follows the same rule, driven by the start-journey support flag.
     */
    private void setStartJourneyVisibility() {
        if (isStartJourneyEnable()) {
            btnStartJourney.setVisibility(View.VISIBLE);
        } else {
            btnStartJourney.setVisibility(View.GONE);
        }
    }

    private boolean isStartJourneyEnable(){
        return mDetail != null && mDetail.getDeviceInfo() != null && mDetail.getDeviceInfo().isSupportStartJourney();
    }



    /**
     * Exports the report PDF over the print range. Unset dates default to the last 24 hours (24 *
     * 3600000 ms). Without storage permission it requests it with code 3 and finishes in
     * onRequestPermissionsResult.
     */
    private void onPdfButtonClick() {
        if (mDetail == null) {
            return;
        }
        if (btStartDate == null) {
            btStartDate = new Date(new Date().getTime() - 24 * 3600000);
        }
        if (btEndDate == null) {
            btEndDate = new Date();
        }
        if (PermissionUtils.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(this, PdfActivity.class);
            boolean isLogin = detailExtraPOJO.isLogin();
            int deviceType = 2;
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("is_login", isLogin);
            intent.putExtra("order_id", detailExtraPOJO.getOrderId());
            intent.putExtra("deviceId", mDetail.getDeviceId());
            intent.putExtra("is_report", true);
            intent.putExtra("startTime", btStartDate.getTime());
            intent.putExtra("endTime", btEndDate.getTime());
            startActivity(intent);
        } else {
            PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3, R.string.pdf_write_storage_permission);
        }
    }

    /**
     * Exports the running PDF over startDate and endDate, which exist only once updateSummary has
     * run, and sends no order id.
     */
    private void onRunningPdfButtonClick() {
        if (mDetail == null || startDate == null || endDate == null) {
            return;
        }
        if (PermissionUtils.isGranted(TagDeviceDetailActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(TagDeviceDetailActivity.this, PdfActivity.class);
            boolean isLogin = detailExtraPOJO.isLogin();
            int deviceType = 2;
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("is_login", isLogin);
            intent.putExtra("startTime", startDate.getTime());
            intent.putExtra("endTime", endDate.getTime());
            intent.putExtra("deviceId", mDetail.getDeviceId());
            intent.putExtra("is_report", false);
            startActivity(intent);
        } else {
            PermissionUtils.requestPermission(TagDeviceDetailActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 3, R.string.pdf_write_storage_permission);
        }
    }

    /**
     * Request code 3 resumes the PDF export after the permission prompt. It rebuilds the report or
     * running intent from the report flag. Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean isReport = detailExtraPOJO.isReport();
        if (requestCode == 3) {
            // A denial or an empty result shows the permission text as a toast and exports
            // nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, PdfActivity.class);
                boolean isLogin = detailExtraPOJO.isLogin();
                int deviceType = 2;
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("deviceId", mDetail.getDeviceId());
                intent.putExtra("is_login", isLogin);
                if (isReport) {
                    intent.putExtra("order_id", detailExtraPOJO.getOrderId());
                    intent.putExtra("is_report", true);
                    intent.putExtra("startTime", btStartDate.getTime());
                    intent.putExtra("endTime", btEndDate.getTime());
                } else {
                    intent.putExtra("startTime", startDate.getTime());
                    intent.putExtra("endTime", endDate.getTime());
                    intent.putExtra("is_report", false);
                }
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.pdf_write_storage_permission), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Asks for a print time range and interval, then requests print data for the device. Clicks
     * that end a drag, or come before a detail is loaded, do nothing.
     */
    private final View.OnClickListener btPrinterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isBtnMoving) {
                return;
            }
            if (mDetail == null) {
                return;
            }
            final String terNo = mDetail.getDeviceId();
            int status = mDetail.getStatus();
            // Only report mode sends an order id. It also switches the confirm message to the
            // report wording.
            final String orderId = detailExtraPOJO.isReport() ? detailExtraPOJO.getOrderId() : null;
            if (terNo == null) {
                return;
            }
            // Status 0 or -1 selects the "last" wording and any other status selects "current".
            String last = (status == 0 || status == -1)
                    ? getString(R.string.bt_print_last) : getString(R.string.bt_print_current);
            last = orderId != null ? getString(R.string.bt_print_report) : last;
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(TagDeviceDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialog.setTitle(R.string.bt_print_title);
            alertDialog.setMessage(getString(R.string.bt_print_make_sure, last));
            // The dialog view and both pickers are rebuilt on every click and stored in their
            // fields before the user can touch them, as the picker change callbacks require.
            intervalView = View.inflate(TagDeviceDetailActivity.this, R.layout.btprint_time_interval, null);
            btPrintInterval = intervalView.findViewById(R.id.timeInterval);
            etBtTimeStart = intervalView.findViewById(R.id.et_bt_time_start);
            pickBtStartDialog = initDatePickDialog(etBtTimeStart);
            etBtTimeStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pickBtStartDialog != null) {
                        pickBtStartDialog.show();
                    }
                }
            });
            // Without a range from the summary, the print range defaults to the last 24 hours
            // ending now.
            if (btStartDate == null) {
                btStartDate = new Date(new Date().getTime() - 24 * 3600000);
            }
            etBtTimeStart.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(btStartDate));
            pickBtStartDialog.setTitle(getString(R.string.datepicker_select_start_title));
            pickBtStartDialog.setStartDate(btStartDate);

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
            if (btEndDate == null) {
                btEndDate = new Date();
            }
            etBtTimeEnd.setText(new SimpleDateFormat(Utils.curTimeFormat()).format(btEndDate));
            pickBtEndDialog.setTitle(getString(R.string.datepicker_select_end_title));
            pickBtEndDialog.setStartDate(btEndDate);

            // Same year-span rule as updateSummary: the start picker gets +span and the end picker
            // -span, based on the bound and unbound years or the current year.
            Calendar calendar = Calendar.getInstance();
            if (boundedDate != null) {

                calendar.setTime(boundedDate);
                pickBtStartDialog.setYearLimitBaseDate(boundedDate);
            } else {
                calendar.setTime(new Date());
                pickBtStartDialog.setYearLimitBaseDate(new Date());
            }
            int startYear = calendar.get(Calendar.YEAR);

            if (unboundedDate != null) {
                calendar.setTime(unboundedDate);
                pickBtEndDialog.setYearLimitBaseDate(unboundedDate);
            } else {
                calendar.setTime(new Date());
                pickBtEndDialog.setYearLimitBaseDate(new Date());
            }
            int endYear = calendar.get(Calendar.YEAR);
            int yearSpan = endYear - startYear;
            pickBtStartDialog.setYearLimt(yearSpan);
            pickBtEndDialog.setYearLimt(-yearSpan);
            alertDialog.setView(intervalView);
            alertDialog.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Devices without Bluetooth get a toast and no request. Otherwise the
                            // interval is read in base 10, and an empty field sends 0.
                            if (BluetoothAdapter.getDefaultAdapter() == null) {
                                Toast.makeText(TagDeviceDetailActivity.this, R.string.bt_not_support, Toast.LENGTH_SHORT).show();
                            } else {
                                String intervalText = btPrintInterval.getText().toString();
                                btPrintDetailPresenter.getBtPrintDetail(terNo, orderId, btStartDate.getTime(), btEndDate.getTime(), intervalText.isEmpty() ? 0 : Integer.parseInt(intervalText, 10));
                            }

                        }
                    });
            alertDialog.setNegativeButton(android.R.string.cancel, null);
            alertDialog.show();
        }
    };

    /**
     * Presenter callback with the print data. It opens the Bluetooth device list with that data,
     * after checking again that an adapter exists.
     */
    @Override
    public void initBt(BtPrintResponse t) {
        Intent intent = new Intent(TagDeviceDetailActivity.this, BluetoothListActivity.class);
        intent.putExtra("bt_data", t);
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Toast.makeText(TagDeviceDetailActivity.this, R.string.bt_not_support, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(intent);
        }
    }

    /**
     * True while the print button is dragged. It is cleared 100 ms after release on a background
     * thread, so the click that follows the release still sees true and is ignored.
     */
    private boolean isBtnMoving;

    /**
     * Converts dp to px, rounding half up. Example: 10 dp at density 2.75 gives 27.5 + 0.5,
     * truncated to 28.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Makes the print button draggable within the screen's pixel size. The listener returns false,
     * so normal click handling still runs after each event.
     */
    private void initFloat() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        btPrinter.setOnTouchListener(new View.OnTouchListener() {
            int lastX;
            int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Movement is the raw-coordinate delta since the last event. Any nonzero
                        // delta marks the touch as a drag.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        if (dx == 0 && dy == 0) {
                            isBtnMoving = false;
                        } else {
                            isBtnMoving = true;
                        }

                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
                        // Each edge that leaves the screen is clamped and the opposite edge is
                        // moved to keep the size. Example: width 1080, button 200, right edge 1100
                        // gives right 1080 and left 880.
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }

                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }

                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - v.getWidth();
                        }

                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - v.getHeight();
                        }
                        v.layout(l, t,
                                r,
                                b);
                        // The reference point is updated after every move, so deltas never build
                        // up.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                        // The flag is reset on a separate thread after a short sleep, so the click
                        // that follows the release is still filtered first.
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
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Removes the pager listeners when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void nfcDataStartScan() {

    }

    @Override
    public void nfcEndScan() {

    }

    /**
     * State of the end-journey chain: location, active flag, server check result, bound time from
     * the tag data, running flag from the basic read, and the basic data itself.
     */
    private LocationBean mLocationBean;
    private boolean isEndTag;
    private DeviceCheckResponse deviceCheckResponse;
    private long tagBoundedTime;
    private boolean tagIsRunning;
    private TagBasicDataBean mBasicDataBean;

    /**
     * Stores the location as given, whatever the success flag, and attaches it to the event, data
     * and unbind uploads that follow.
     */
    @Override
    public void onReveiveLocation(boolean success, LocationBean locationBean, int code) {
        mLocationBean = locationBean;

    }


    @Override
    public void nfcBasicDataStartScan() {
        // Progress runs through 20 here, then 30, 70, 80 and 90, and ends at 100 on success or on
        // the first failure.
        setProgressBar(20, getString(R.string.nfc_notice_start_scan));
    }

    /**
     * Continues only when the scanned tag has the device id shown on this screen. Otherwise it
     * ends at 100 with an error.
     */
    @Override
    public void nfcBasicDataReadedSuccess(TagBasicDataBean tagBasicDataBean) {
        this.mBasicDataBean = tagBasicDataBean;
        setTitle(getString(R.string.nfc_notice_end_ing));
        if (tagBasicDataBean.getTerNo().equals(mDetail.getDeviceId())) {
            setProgressBar(30, getString(R.string.nfc_start_check_device_status_hint));
            // Remembered for onDataUploaded, where a running tag gets the end command even if the
            // server reports it inactive.
            tagIsRunning = tagBasicDataBean.isRunning();
            deviceModel.deviceCheck(tagBasicDataBean.getTerNo(), TagDeviceDetailActivity.this);
        } else {
            setProgressBar(100, false, getString(R.string.err_device_not_same));
        }
    }

    /**
     * Only drops the basic data. This callback does not update the progress bar.
     */
    @Override
    public void nfcBasicDataReadedFailed(int errorCode, String s) {
        this.mBasicDataBean = null;
    }

    /**
     * Stores the check response for the later uploads. While ending, it reads the tag data with
     * command status 9 if the device exists under the account. Otherwise, or when the check fails,
     * the flow stops at 100 with an error.
     */
    @Override
    public void onDeviceCheckResult(boolean succeed, int errorCode, DeviceCheckResponse t) {
        deviceCheckResponse = t;
        if (succeed) {
            if (isEndTag) {
                if (t.isExistBelowAccount()) {
                    setProgressBar(70, getString(R.string.nfc_read_data_ing_hint));
                    mNfcCommandStatus = 9;
                    setOnTagDataReadListener(TagDeviceDetailActivity.this);
                    nextTurnSendInstruct();
                } else {
                    isEndTag = false;
                    setProgressBar(100, false, getResources().getString(R.string.err_tag_not_found));
                }
            }
        } else {
            if (isEndTag) {
                isEndTag = false;
            }
            setProgressBar(100, false, ErrorMsg.get(mContext, errorCode));
        }
    }

    @Override
    public void nfcDataReadedSuccess(String deviceId, TagDataUploadBean tagDataUploadBean) {
        // A success event of type 3 is uploaded first. Only records that pass
        // Utils.filterUploadedDatas against the check response decide whether a data upload is
        // needed.
        TagEventUploadBean tagEventUploadBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(), 3, true, 0, null, mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(tagEventUploadBean, this);

        List<TagSensorBean> uploadDatas = Utils.filterUploadedDatas(deviceCheckResponse, tagDataUploadBean.getTagSensorBeans());

        // The bound time read from the tag is kept for the unbind upload in nfcEndSuccess.
        tagBoundedTime = tagDataUploadBean.getBounded();

        // The temperature from the basic scan goes along as the real-time value.
        if (mBasicDataBean != null) {
            tagDataUploadBean.setRealtimeTemp(mBasicDataBean.getTemp());
        }
        // With nothing left to upload, the chain continues straight to onDataUploaded as a
        // success.
        if (uploadDatas.size() > 0) {
            deviceModel.uploadData(deviceId, tagIsRunning, tagDataUploadBean, mLocationBean, TagDeviceDetailActivity.this);
        } else {
            onDataUploaded(true, 0);
        }
    }

    /**
     * Ends the flow flag and records a failed type 3 event with the error details. This callback
     * does not update the progress bar.
     */
    @Override
    public void nfcDataReadedFailed(int errorCode, String errorMsg) {
        if (isEndTag) {
            isEndTag = false;
        }
        TagEventUploadBean tagEventUploadBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(), 3, false, errorCode, errorMsg, mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(tagEventUploadBean, this);
    }

    /**
     * After the data upload, the end command (status 8) is sent when the server says the device is
     * active or the tag was running. Otherwise the flow finishes successfully at 100 without
     * ending the tag.
     */
    @Override
    public void onDataUploaded(boolean succeed, int errorCode) {
        if (succeed) {
            if (isEndTag) {
                if (deviceCheckResponse.isActive()){
                    setProgressBar(80, getString(R.string.nfc_end_begin_hint));
                    mNfcCommandStatus = 8;
                    setOnTagEndListener(this);
                    nextTurnSendInstruct();
                } else if(tagIsRunning){
                    setProgressBar(80, getString(R.string.nfc_end_begin_hint));
                    mNfcCommandStatus = 8;
                    setOnTagEndListener(this);
                    nextTurnSendInstruct();
                } else {
                    isEndTag = false;
                    setProgressBar(100, true, null);
                }
            }
        } else {
            if (isEndTag) {
                isEndTag = false;
            }
            setProgressBar(100, false, ErrorMsg.get(mContext, errorCode));
        }
    }

    @Override
    public void onEventUploadedResult(boolean success, int code) {

    }

    /**
     * Packs the result into a bundle and hands it to mHandler, which calls
     * precessUnBindUploadedResult on the UI thread.
     */
    @Override
    public void onUnBindUploadedResult(boolean success, int code) {
        Message message = new Message();
        message.what = MSG_UNBIND_UPLOAD_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putBoolean("success", success);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Once the tag has ended, it uploads the unbind with the bound time and location and records a
     * type 4 success event. The unbind result arrives through onUnBindUploadedResult.
     */
    @Override
    public void nfcEndSuccess() {
        notifyNfcNoNeed();
        setProgressBar(90, getString(R.string.nfc_end_async_unbind_hint));
        deviceModel.uploadUnBind(deviceCheckResponse.getTerNo(), tagBoundedTime, mLocationBean, this);
        TagEventUploadBean tagEventUploadBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(), 4, true, 0, null, mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(tagEventUploadBean, this);
    }

    /**
     * A failed end command clears the flag and records a type 4 failure event with its error
     * details.
     */
    @Override
    public void nfcEndFailed(int errorCode, String errorMsg) {
        isEndTag = false;
        TagEventUploadBean tagEventUploadBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(), 4, false, errorCode, errorMsg, mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(tagEventUploadBean, this);
    }

    /**
     * Larger of two values, treating Float.MAX_VALUE as absent. Example: (MAX, 5) gives 5, (3, 7)
     * gives 7, and two absent values give MAX.
     */
    private float getMaxAvailableFloat(float num1, float num2) {
        if (num1 == Float.MAX_VALUE) {
            return num2;
        }
        if (num2 == Float.MAX_VALUE) {
            return num1;
        }
        return (num1 > num2) ? num1 : num2;
    }

    /**
     * Smaller of two values with the same absent rule. Example: (MAX, -2) gives -2 and (4, 1)
     * gives 1.
     */
    private float getMinAvailableFloat(float num1, float num2) {
        if (num1 == Float.MAX_VALUE) {
            return num2;
        }
        if (num2 == Float.MAX_VALUE) {
            return num1;
        }
        return (num1 < num2) ? num1 : num2;
    }


}
