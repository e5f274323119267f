/*
 * Hosts the main screen: a ViewPager with device, notification and console tabs, plus one search
 * box whose trimmed key filters the current tab. The key can be typed, scanned from a barcode, or
 * filled by an NFC tag read. The NFC button starts a longer flow: read the tag's basic data, check
 * the device with the server, read the tag's stored data, upload an event and any new sensor data,
 * optionally upload an unbind, then open the device detail screen once the NFC dialog closes.
 * Upload results go through mHandler, so they are handled on the thread that created the activity.
 * currentTab is shared state: it picks the shown tab and turns NFC reader mode off on the console
 * tab.
 */
package com.dorrovia.friggatrack.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.MyFragmentPagerAdapter;
import com.dorrovia.friggatrack.bean.LocationBean;
import com.dorrovia.friggatrack.bean.TagBasicDataBean;
import com.dorrovia.friggatrack.bean.TagDataUploadBean;
import com.dorrovia.friggatrack.bean.TagEventUploadBean;
import com.dorrovia.friggatrack.bean.TagSensorBean;
import com.dorrovia.friggatrack.callback.ILocation;
import com.dorrovia.friggatrack.callback.INfc;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.model.IVersionModel;
import com.dorrovia.friggatrack.model.VersionModelImpl;
import com.dorrovia.friggatrack.pojo.TagDetailExtraPOJO;
import com.dorrovia.friggatrack.presenter.IMainPresenter;
import com.dorrovia.friggatrack.presenter.impl.MainPresenterImpl;
import com.dorrovia.friggatrack.response.DeviceCheckResponse;
import com.dorrovia.friggatrack.thirdparty.zxing.activity.CaptureActivity;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.PermissionUtils;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IBaseView;
import com.dorrovia.friggatrack.view.fragment.ConsoleListFragment;
import com.dorrovia.friggatrack.view.fragment.DeviceListFragment;
import com.dorrovia.friggatrack.view.fragment.NotificationListFragment;
import com.dorrovia.friggatrack.widget.PleaseWaitDialog;
import com.google.android.material.tabs.TabLayout;
import com.hjq.language.MultiLanguages;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from the search editor, the tab bar, the NFC reader stages, the device model
 * and the location lookup; each stage of the NFC flow hands off to the next through these
 * callbacks.
 */
public class DeviceMainActivity extends BaseNFCActivity implements IBaseView, TextView.OnEditorActionListener,
        TabLayout.OnTabSelectedListener, INfc.OnTagTerNoReadListener, INfc.OnTagBasicDataReadListener,
        INfc.OnTagDataReadListener, IDeviceModel.OnDataUploadListener, IDeviceModel.OnDeviceCheckListener,
        ILocation.OnLocationListener, IDeviceModel.OnEventUploadedListener {
    private static final String TAG = "FGA.Main";
    /**
     * Intent extra read in onCreate and onNewIntent to choose the tab that is shown on resume.
     */
    public static final String KEY_TAB = "tab";

    /**
     * These indices match the order in which initViews adds fragments, and the order of TITLES,
     * ICONS and ICONS_SELECT.
     */
    private static final int DEVICE = 0;
    public static final int NOTIFICATION = 1;
    public static final int CONTROL = 2;
    private final int[] TITLES = {R.string.devices, R.string.notifications, R.string.console};
    private final int[] ICONS = {R.mipmap.tab_device, R.mipmap.tab_notification, R.mipmap.tab_console};
    private final int[] ICONS_SELECT = {R.mipmap.tab_device_select, R.mipmap.tab_notification_select, R.mipmap.tab_console_select};
    /**
     * Set from the intent or by tab selection; it decides the tab shown in onResume and whether
     * background NFC reading is enabled.
     */
    private int currentTab;

    /**
     * Set true by jumpDetail and cleared when the NFC dialog is dismissed or cancelled.
     */
    private boolean isNfcJumpingDetail;
    private boolean isNfcClicked;

    private ProgressDialog progress;
    private IMainPresenter mainPresenter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;

    private LinearLayout layoutHeadSearch;
    private EditText edtSearchKey;
    private ImageView imgCancelSearch;
    private View layoutSearch;
    /**
     * True while the barcode scanner is open, so onRestart skips its automatic search;
     * onActivityResult searches with the scanned code and clears it.
     */
    private boolean isScanBarCode;
    private final int REQUEST_SCAN = 0;

    private IVersionModel versionModel;
    private IDeviceModel deviceModel;

    /**
     * Makes the notification tab run a search only on its first selection.
     */
    private boolean messageListSelected;
    private TextView unReadMsgCntTextView;

    private final Handler handler = new Handler();

    /**
     * True after onCreate, so the first onResume checks the version whatever the stored check time
     * is; cleared after a successful check.
     */
    private boolean needCheckVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_main);

        // Falls back to the device tab when the intent has no tab extra.
        currentTab = getIntent().getIntExtra(KEY_TAB, DEVICE);

        mainPresenter = new MainPresenterImpl(this);

        initViews();

        needCheckVersion = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the current tab when the new intent has no tab extra; onResume then shows the
        // chosen tab.
        currentTab = intent.getIntExtra(KEY_TAB, currentTab);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies currentTab, which onNewIntent may have just changed.
        showCurrentTab();

        checkUpdate();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The key survives in the editor, so the cancel icon is shown again when it is not blank.
        if (!isSearchKeyEmpty())
            imgCancelSearch.setVisibility(View.VISIBLE);
        // Refreshes the current tab's results when returning from another screen, except from the
        // scanner, whose result is searched in onActivityResult.
        if (!isScanBarCode)
            executeSearchInCurrentTab();

        // The console tab keeps NFC reader mode off; other tabs go back to background
        // terminal-number reading.
        if (currentTab == CONTROL) {
            enableReaderMode(false);
            canNfcFeedbackBackground = false;
        } else
            enableNfcBackgroundFeedback();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }

    private void showCurrentTab() {
        // Guard for calls made before initViews has found the views.
        if (mTabLayout == null || mViewPager == null)
            return;
        // getTabAt gives null for an index outside 0..2, so an unknown tab extra leaves the
        // selection unchanged.
        TabLayout.Tab tab = mTabLayout.getTabAt(currentTab);
        if (tab != null) {
            mViewPager.setCurrentItem(currentTab);
            tab.select();
        }
    }

    private void updateUnReadMsgCnt(int cnt) {
        // The badge view is looked up once and cached; if the layout lacks it, counts are ignored.
        if (null == unReadMsgCntTextView)
            unReadMsgCntTextView = findViewById(R.id.unReadMsgCnt);
        TextView textView = unReadMsgCntTextView;
        if (null != textView) {
            // A count of 0 hides the badge; any other count is shown as text, e.g. 3 shows "3".
            if (cnt == 0)
                textView.setVisibility(View.GONE);
            else {
                textView.setText(String.valueOf(cnt));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews() {
        versionModel = new VersionModelImpl();
        deviceModel = new DeviceModelImpl();

        layoutHeadSearch = findViewById(R.id.layoutHeadSearch);
        layoutSearch = findViewById(R.id.layoutSearch);

        mViewPager = findViewById(R.id.viewPager);
        List<Fragment> list = new ArrayList<>();
        DeviceListFragment deviceListFragment = new DeviceListFragment();
        // The device and notification fragments both report unread counts into the same badge.
        deviceListFragment.setDataLoadedCallBack(new IUpdateUnreadMsgCnt() {
            @Override
            public void updateUnreadMsgCnt(int count) {
                updateUnReadMsgCnt(count);
            }
        });
        list.add(deviceListFragment);
        NotificationListFragment notificationListFragment = new NotificationListFragment();
        notificationListFragment.setCallback(new IUpdateUnreadMsgCnt() {
            @Override
            public void updateUnreadMsgCnt(int count) {
                updateUnReadMsgCnt(count);
            }
        });
        list.add(notificationListFragment);
        // The console fragment gets no count callback and is never searched.
        list.add(new ConsoleListFragment());
        // Fragment positions 0, 1 and 2 become the DEVICE, NOTIFICATION and CONTROL pages;
        // executeSearchInCurrentTab casts pages 0 and 1 to IExecuteSearch.
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(myFragmentPagerAdapter);

        mTabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager makes one tab per adapter page; each tab then gets a custom view with
        // its own title and icon.
        mTabLayout.setupWithViewPager(mViewPager);
        TabLayout.Tab tab0 = mTabLayout.getTabAt(0);
        if (tab0 != null)
            initTab(tab0, R.layout.tab_device, 0);
        TabLayout.Tab tab1 = mTabLayout.getTabAt(1);
        if (tab1 != null)
            initTab(tab1, R.layout.tab_notification, 1);
        TabLayout.Tab tab2 = mTabLayout.getTabAt(2);
        if (tab2 != null)
            initTab(tab2, R.layout.tab_notification, 2);
        // initTab has already styled the tab that matches currentTab; from here on onTabSelected
        // and onTabUnselected restyle on change.
        mTabLayout.addOnTabSelectedListener(this);

        edtSearchKey = findViewById(R.id.edtSearchKey);
        edtSearchKey.setOnEditorActionListener(this);
        imgCancelSearch = findViewById(R.id.imgCancelSearch);
        imgCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });

        // Starts background NFC reading unless the console tab is current.
        enableNfcBackgroundFeedback();
        // Default dismiss listener; jumpDetail replaces it for one dismiss and then puts an
        // equivalent one back.
        setOnNfcDismissListener(new INfc.OnNfcDismissListener() {
            @Override
            public void nfcDismiss() {
                isNfcClicked = false;
            }
        });
        // Cancelling the NFC dialog ends the full read and returns to background terminal-number
        // reading.
        setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNfcJumpingDetail = false;
                isNfcClicked = false;
                enableNfcBackgroundFeedback();
            }
        });
    }

    private void checkUpdate() {
        // Runs the check when needCheckVersion is set, when at least TIME_CHECK_LIMIT has passed
        // since the stored check time, or when a forced update is stored. Example: last check 20
        // minutes ago, no flags set, so nothing runs; after 30 minutes it runs again.
        Long now = System.currentTimeMillis();
        if (needCheckVersion || now - Storage.getVersionCheckTime() >= TIME_CHECK_LIMIT
                || Storage.isVersionNeedForceUpdate()) {
            versionModel.check(new IVersionModel.OnVersionCheckListener() {
                @Override
                public void onCheckSuccess(boolean needUpdate, boolean forceUpdate, String version,
                                           String content, String downloadUrl) {
                    // The flag and time are stored only on success; a failed check leaves them and
                    // needCheckVersion as they were, so a later resume retries.
                    Storage.setVersionNeedForceUpdate(forceUpdate);
                    Storage.setVersionCheckTime(System.currentTimeMillis());
                    needCheckVersion = false;
                    if (!needUpdate)
                        return;
                    String tagVersion = getResources().getString(R.string.ver_tag);

                    Bundle bundle = new Bundle();
                    // The forceUpdate flag reaches VersionCheckDialogActivity through the
                    // parameter bundle.
                    bundle.putBoolean("forceUpdate", forceUpdate);

                    VersionParams.Builder builder = new VersionParams.Builder();
                    // Download-only mode: the library shows the custom dialog activity with the
                    // version tag, version and release notes, then downloads from the given URL.
                    builder.setOnlyDownload(true)
                            .setCustomDownloadActivityClass(VersionCheckDialogActivity.class)
                            .setDownloadUrl(downloadUrl)
                            .setTitle(getString(R.string.version_update_notice))
                            .setUpdateMsg(tagVersion + " " + version + "\n" + content)
                            .setParamBundle(bundle);
                    AllenChecker.startVersionCheck(getApplication(), builder.build());
                }

                @Override
                public void onCheckFail(int errorCode) {

                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the IME send action or an Enter key event.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // For key events only ACTION_UP runs the search; other actions are consumed so the
            // editor does not act on them, and the search runs once per key press.
            if (event != null && event.getAction() != KeyEvent.ACTION_UP)
                return true;
            // A blank key clears the box and reruns the tab's search with an empty key.
            if (isSearchKeyEmpty())
                cancelSearch();
            else startSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab != null) {
            int pos = tab.getPosition();
            mViewPager.setCurrentItem(pos);
            // currentTab must change before the NFC toggle below, since
            // enableNfcBackgroundFeedback does nothing on the console tab.
            currentTab = pos;

            if (currentTab == CONTROL) {
                enableReaderMode(false);
                canNfcFeedbackBackground = false;
            } else
                enableNfcBackgroundFeedback();

            View customView = tab.getCustomView();
            // INVISIBLE hides the search bar on the console tab but keeps its space, so the layout
            // does not shift.
            layoutSearch.setVisibility(currentTab == CONTROL ? View.INVISIBLE :
                    View.VISIBLE);

            // Loads the notification list with the current key the first time the tab is opened;
            // later visits keep the list as it is.
            if (currentTab == NOTIFICATION && !messageListSelected) {
                messageListSelected = true;
                executeSearchInCurrentTab();
            }

            if (customView != null) {
                // Tab text color
                TextView text = customView.findViewById(R.id.tab_text);
                text.setTextColor(getResources().getColor(R.color.black));
                // Tab icon
                if (pos < ICONS_SELECT.length) {
                    ImageView icon = customView.findViewById(R.id.tab_icon);
                    icon.setImageResource(ICONS_SELECT[pos]);
                }
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Restores the unselected text color and icon of the tab being left.
        if (tab != null) {
            int pos = tab.getPosition();
            View customView = tab.getCustomView();
            if (customView != null) {
                // Tab text color
                TextView text = customView.findViewById(R.id.tab_text);
                if (text != null)
                    text.setTextColor(getResources().getColor(R.color.tab_text));
                // Tab icon
                ImageView icon = customView.findViewById(R.id.tab_icon);
                if (icon != null && pos < ICONS.length)
                    icon.setImageResource(ICONS[pos]);
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * posId indexes TITLES, ICONS and ICONS_SELECT, so it must be 0..2; the tab matching
     * currentTab at creation gets the selected style.
     */
    private void initTab(TabLayout.Tab tab, int tabRes, int posId) {
        // View
        tab.setCustomView(tabRes);
        View customView = tab.getCustomView();
        if (customView == null)
            return;
        // TextView
        TextView tabTitle = customView.findViewById(R.id.tab_text);
        // ImageView
        ImageView tabIcon = customView.findViewById(R.id.tab_icon);

        tabTitle.setText(TITLES[posId]);

        if (currentTab == posId) {
            tabTitle.setTextColor(getResources().getColor(R.color.black));
            tabIcon.setImageResource(ICONS_SELECT[posId]);
        } else {
            tabTitle.setTextColor(getResources().getColor(R.color.tab_text));
            tabIcon.setImageResource(ICONS[posId]);
        }
    }

    /**
     * Does nothing on the console tab. Otherwise it registers this activity for terminal-number
     * reads, sets command status 1 and turns reader mode on, so tapping a tag fills the search box
     * via nfcTerNoReadedSuccess.
     */
    private void enableNfcBackgroundFeedback() {
        if (currentTab == CONTROL)
            return;
        isVisibleToUser = true;
        setOnTagTerNoReadListener(this);
        canNfcFeedbackBackground = true;
        mNfcCommandStatus = 1;
        enableReaderMode(true);
    }

    public void onBtnLogoutClick(final View v) {
        // The button stays disabled while the dialog is up so only one dialog opens; only Cancel
        // enables it again.
        v.setEnabled(false);
        AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceMainActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle(R.string.logout_comfirm_title);
        dialog.setMessage(R.string.logout_comfirm);
        // Not cancelable, so the user must pick OK, which logs out through the presenter, or
        // Cancel.
        dialog.setCancelable(false);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainPresenter.doLogout();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                v.setEnabled(true);
            }
        });
        dialog.show();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void showProgressDialog() {
        // Each call replaces the stored dialog; setProgressMsg and cancelProgressDialog act on the
        // latest one.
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

    private void startSearch() {
        // Searches that come too fast after the last one show a toast and are dropped;
        // cancelSearch is not throttled.
        if (Utils.isFastClick()) {
            ErrorMsg.showToast(this, ErrorMsg.ERR_SYS_CLICK_TOO_OFTEN);
            return;
        }

        if (!isSearchKeyEmpty())
            imgCancelSearch.setVisibility(View.VISIBLE);
        executeSearchInCurrentTab();
        hideKeyboard();
    }

    private void cancelSearch() {
        edtSearchKey.setText("");
        imgCancelSearch.setVisibility(View.INVISIBLE);
        executeSearchInCurrentTab();
        hideKeyboard();
    }

    // Implemented by tab fragments that can be filtered by a search key.
    public interface IExecuteSearch {
        void executeSearch(String key);
    }

    private void executeSearchInCurrentTab() {
        // Uses the pager's current page, not currentTab, and skips the console page, which does
        // not implement IExecuteSearch.
        int index = mViewPager.getCurrentItem();
        if (index == CONTROL)
            return;
        IExecuteSearch fragment = (IExecuteSearch) myFragmentPagerAdapter.getItem(index);
        if (fragment != null)
            fragment.executeSearch(getSearchKey());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(edtSearchKey.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    private String getSearchKey() {
        return edtSearchKey.getText().toString().trim();
    }

    private boolean isSearchKeyEmpty() {
        return edtSearchKey.getText().toString().trim().isEmpty();
    }

    public void onBtnScanClick(View v) {
        // With camera permission the scanner opens directly; otherwise permission is requested
        // with code 2, which onRequestPermissionsResult answers by opening it or showing a toast.
        if (PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            isScanBarCode = true;
            startActivityForResult(intent, REQUEST_SCAN);
        } else {
            PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 2,
                    R.string.scan_permission);
        }
    }

    public void onBtnNfcClick(View v) {
        // Switches from background terminal-number reading to the full read: basic-data listener,
        // command status 0, the NFC dialog, and a location lookup whose result is kept for the
        // uploads.
        isNfcClicked = true;
        setOnTagBasicDataReadListener(this);
        mNfcCommandStatus = 0;
        nfcDialog();
        setNfcScanedDismiss(false);
        startGetLocation();
        setOnLocationListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the camera request from onBtnScanClick; other codes go to the base
        // class.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission successfully granted
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_SCAN);
            } else {
                Toast.makeText(this, getString(R.string.scan_permission),
                        Toast.LENGTH_SHORT).show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onReveiveLocation(boolean success, LocationBean locationBean, int code) {
        // Stores the result whether or not the lookup succeeded; the event, data and unbind
        // uploads all send mLocationBean as it is at that moment.
        mLocationBean = locationBean;
    }

    private TagBasicDataBean mBasicDataBean;
    private boolean tagIsRunning;
    private LocationBean mLocationBean;
    private DeviceCheckResponse deviceCheckResponse;

    @Override
    public void nfcBasicDataStartScan() {
        setProgressBar(20, getString(R.string.nfc_notice_start_scan));
    }

    @Override
    public void nfcBasicDataReadedSuccess(TagBasicDataBean basicData) {
        // Puts the tag's terminal number in the search box with the cursor at the end and searches
        // the current tab, then asks the server about the device. tagIsRunning is kept for
        // processDataUploaded.
        setTitle(getString(R.string.nfc_notice_read_ing));
        mBasicDataBean = basicData;
        tagIsRunning = basicData.isRunning();
        // Set search key.
        edtSearchKey.setText(basicData.getTerNo());
        Editable etext = edtSearchKey.getText();
        Selection.setSelection(etext, etext.length());

        startSearch();

        setProgressBar(25, getString(R.string.nfc_start_check_device_status_hint));
        deviceModel.deviceCheck(basicData.getTerNo(), this);
    }

    @Override
    public void nfcBasicDataReadedFailed(int err, String msg) {
        mBasicDataBean = null;
    }

    @Override
    public void onDeviceCheckResult(boolean success, int code, DeviceCheckResponse device) {
        // Stored even on failure, since later steps read terNo, active state and uploaded data
        // from it.
        deviceCheckResponse = device;
        if (success) {
            // Three outcomes: a frequently read device and a device not under this account both
            // end the dialog at 100% with a failure; a device under the account moves to command
            // status 9 and continues reading the tag's data.
            if (device.isFrequentlyRead())
                setProgressBar(100, false, getString(R.string.nfc_read_frequently));
            else if (deviceCheckResponse.isExistBelowAccount()) {
                setProgressBar(70, getString(R.string.nfc_read_data_ing_hint));
                mNfcCommandStatus = 9;
                setOnTagDataReadListener(this);
                nextTurnSendInstruct();
            } else
                setProgressBar(100, false, getString(R.string.err_tag_not_found));
        } else
            setProgressBar(100, false, ErrorMsg.get(mContext, code));
    }

    @Override
    public void nfcDataStartScan() {

    }

    @Override
    public void nfcDataReadedSuccess(String terMac, TagDataUploadBean tagDataUploadBean) {
        // Uploads a success event, then keeps only sensor readings that the check response shows
        // are not yet uploaded.
        notifyNfcNoNeed();

        TagEventUploadBean eventUploadBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(),
                3, true,
                0, null, mBasicDataBean, mLocationBean);

        deviceModel.uploadEvent(eventUploadBean, this);

        List<TagSensorBean> list = Utils.filterUploadedDatas(deviceCheckResponse, tagDataUploadBean.getTagSensorBeans());
        tagBoundedTime = tagDataUploadBean.getBounded();
        // The basic read's temperature is added as the real-time value when that read succeeded.
        if (null != mBasicDataBean)
            tagDataUploadBean.setRealtimeTemp(mBasicDataBean.getTemp());

        setProgressBar(80, getString(R.string.nfc_upload_data_ing_hint));
        // With no new readings the upload is skipped and the flow goes straight to
        // onDataUploaded(true, 0).
        if (list.size() > 0) {
            deviceModel.uploadData(terMac, tagIsRunning, tagDataUploadBean, mLocationBean, this);
        } else
            onDataUploaded(true, 0);
    }

    @Override
    public void nfcDataReadedFailed(int err, String msg) {
        // A failed data read still uploads an event carrying the error code and message.
        TagEventUploadBean eventUploadBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(),
                3, false, err, msg, mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(eventUploadBean, this);
    }

    @Override
    public void onEventUploadedResult(boolean success, int code) {

    }

    /**
     * Bound time from the tag's data; 0 means processDataUploaded skips the unbind upload.
     */
    private long tagBoundedTime;

    public interface IUpdateUnreadMsgCnt {
        void updateUnreadMsgCnt(int count);
    }

    private static final int MSG_DATA_UPLOADED_RESULT = 1;
    private static final int MSG_TAG_JUMP_DETAIL = 2;
    /**
     * 1800 × 1000 = 1,800,000 ms, 30 minutes between automatic version checks.
     */
    private static final long TIME_CHECK_LIMIT = 1800 * 1000;

    /**
     * Created with the activity, so messages sent from upload callbacks are handled on that
     * thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_DATA_UPLOADED_RESULT: {
                    boolean success = data.getBoolean("success");
                    int code = data.getInt("code");
                    processDataUploaded(success, code);
                    break;
                }
                // Sent after the unbind upload, whatever its result, so the detail screen still
                // opens.
                case MSG_TAG_JUMP_DETAIL:
                    jumpDetail();
                default:
                    break;
            }
        }
    };

    private void jumpDetail() {
        Log.d("debug", "jumpDetail: ");
        // The detail screen opens from the dismiss callback, so it starts only after the NFC
        // dialog closes; the callback also clears both flags and restores the default listener.
        isNfcJumpingDetail = true;
        // This replaces the listener set in initViews for one dismiss. That dismiss puts back a
        // listener that clears isNfcClicked.
        setOnNfcDismissListener(new INfc.OnNfcDismissListener() {
            @Override
            public void nfcDismiss() {
                isNfcJumpingDetail = false;
                isNfcClicked = false;
                setOnNfcDismissListener(new INfc.OnNfcDismissListener() {
                    @Override
                    public void nfcDismiss() {
                        isNfcClicked = false;
                    }
                });
                Intent intent = new Intent(mContext, TagDeviceDetailActivity.class);
                TagDetailExtraPOJO extraPOJO = new TagDetailExtraPOJO();
                extraPOJO.setDeviceId(deviceCheckResponse.getTerNo());
                extraPOJO.setLogin(true);
                intent.putExtra("detail_extra", extraPOJO);
                startActivity(intent);
            }
        });
        // Completes the dialog's progress at 100% as a success with no message, letting the dialog
        // end and fire that callback.
        nfcScanEndDismissNfcDialog = true;
        setProgressBar(100, true, null);
    }

    @Override
    public void onDataUploaded(boolean success, int code) {
        // Packs success and code into a message so processDataUploaded runs through mHandler.
        Message message = new Message();
        message.what = MSG_DATA_UPLOADED_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putBoolean("success", success);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    private void processDataUploaded(boolean success, int code) {
        // On success, a tag that is not running but is active on the server gets an unbind upload
        // first when it has a bound time; every other success opens the detail screen directly.
        // Example: tagIsRunning false, active, bound time 0, so jumpDetail runs at once.
        if (success) {
            if (!tagIsRunning && deviceCheckResponse.isActive()) {
                if (tagBoundedTime == 0)
                    jumpDetail();
                else {
                    setProgressBar(90, getString(R.string.nfc_end_async_unbind_hint));
                    deviceModel.uploadUnBind(deviceCheckResponse.getTerNo(), tagBoundedTime, mLocationBean,
                            new IDeviceModel.OnUnBindUploadedListener() {
                                @Override
                                public void onUnBindUploadedResult(boolean success, int code) {
                                    mHandler.sendEmptyMessage(MSG_TAG_JUMP_DETAIL);
                                }

                            });
                }
            } else jumpDetail();
        } else
            setProgressBar(100, false, ErrorMsg.get(mContext, code));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is used; the code goes into the search box with the cursor at the
        // end and the current tab is searched.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {

            String barCode = data.getStringExtra("barCode");
            // Set search key.
            edtSearchKey.setText(barCode);
            Editable etext = edtSearchKey.getText();
            Selection.setSelection(etext, etext.length());

            startSearch();
            // Cleared after the search so the next onRestart refreshes results again.
            isScanBarCode = false;
        }
    }


    @Override
    public void nfcTerNoStartScan() {
    }

    @Override
    public void nfcTerNoReadedSuccess(String terMac) {
        // Set search key.
        edtSearchKey.setText(terMac);
        Editable etext = edtSearchKey.getText();
        Selection.setSelection(etext, etext.length());

        startSearch();
    }

    @Override
    public void nfcTerNoReadedFailed(int err, String msg) {

    }
}
