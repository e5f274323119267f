/*
 * Drives NFC tag sessions for the activities built on it: it checks NFC and location readiness,
 * shows an NfcNoticeDialog with progress, and turns on reader mode so that a discovered tag is
 * stored and announced by a package-local "instruct" broadcast. The receiver for that broadcast
 * notifies the waiting start-scan listeners and posts a Message whose what code is
 * mNfcCommandStatus to the CommThread worker. mUiHandler, handed to UIUtils.setHandler before each
 * command, maps each outcome's what code to one listener and clears most of them after one call.
 * Location comes from the AMap client and, when that fails, from the platform LocationManager;
 * both deliver one result to onLocationListener and then drop it. A caller sets listeners,
 * mNfcCommandStatus and nfcStartParams before a tag arrives.
 */
package com.dorrovia.friggatrack.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.fmsh.nfcinstruct.GeneralNFC;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.LocationBean;
import com.dorrovia.friggatrack.bean.TagBasicDataBean;
import com.dorrovia.friggatrack.bean.TagDataUploadBean;
import com.dorrovia.friggatrack.bean.TagSensorBean;
import com.dorrovia.friggatrack.callback.ILocation;
import com.dorrovia.friggatrack.callback.INfc;
import com.dorrovia.friggatrack.utils.CommThread;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HintDialog;
import com.dorrovia.friggatrack.utils.NFCUtils;
import com.dorrovia.friggatrack.utils.UIUtils;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.bean.NfcStartParams;
import com.dorrovia.friggatrack.widget.NfcNoticeDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog's countdown callback, progressEnd, so the activity can close the notice
 * dialog once its progress run finishes.
 */
public class BaseNFCActivity extends BaseActivity implements INfc.OnProgressCountDownListener {


    /**
     * Relaunches this same activity class with FLAG_ACTIVITY_SINGLE_TOP; onResume passes it to
     * foreground dispatch so tags go to the running instance.
     */
    private PendingIntent mPendingIntent;
    private NfcAdapter mDefaultAdapter;

    /**
     * Last tag seen by MyReaderCallback. sendInstruct hands it to the worker, and the instruct
     * receiver does nothing while it is null.
     */
    public Tag mTag;

    /**
     * Tag UID as uppercase hex with no separators. It is set on each discovery and passed to the
     * success listeners and to TagBasicDataBean.
     */
    public String mTagDeviceId;

    /**
     * Command selector that sendInstruct copies into Message.what and that the handler's switch
     * reads back; enableReaderMode also checks it for 0. It returns to 1 after any Bundle result
     * whose what is not -1, and when the dialog's cancel button is pressed.
     */
    public int mNfcCommandStatus = 1;

    private QMUITipDialog mTipDialog;

    /**
     * Read only in the what == -1 branch: when true, a failure still ends the progress bar in its
     * normal style with no text.
     */
    public boolean errorIsOk;

    /**
     * When true, instruct broadcasts are handled even with no notice dialog on screen, and the
     * ter-no listener survives both success and failure, so later scans reuse it.
     */
    public boolean canNfcFeedbackBackground;

    /**
     * 用户是否可见当前Activity
     */
    public boolean isVisibleToUser;

    /**
     * Sent with command 7 as the "nfc_start_param_extra" extra; it stays null until
     * setNfcStartParams is called.
     */
    private NfcStartParams nfcStartParams;
    /**
     * True means a finished scan closes the notice dialog: the instruct receiver dismisses it
     * right after sending, and progressEnd dismisses it 300 ms later. showNfcDialog sets it false;
     * disNFCDialog and the cancel actions set it back to true.
     */
    public boolean nfcScanEndDismissNfcDialog = true;

    private NfcNoticeDialog mNfcNoticeDialog;

    /**
     * Both location permissions are checked, and checkPermission reports success only when each of
     * them is granted.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Filled by checkPermission and read by requestPermission, so checkPermission has to run first
     * or the request uses a stale list.
     */
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private final int LOCATION_REQUEST_CODE = 0;

    /**
     * Created in initLocation. Each AMap callback stops it, so every startGetLocation gives at
     * most one AMap callback.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * One-shot target for a location result. Both location paths set it to null after delivering,
     * so it has to be set again before each request.
     */
    private ILocation.OnLocationListener onLocationListener;
    /**
     * Each of these one-shot listeners is called by UiHandler for its own what code and then
     * cleared; the ter-no listener is kept when canNfcFeedbackBackground is true. The cancel
     * button clears all of them.
     */
    private INfc.OnTagDataReadListener onTagDataReadListener;
    private INfc.OnTagTerNoReadListener onTagTerNoReadListener;
    private INfc.OnTagStartListener onTagStartListener;
    private INfc.OnTagEndListener onTagEndListener;
    private INfc.OnTagBasicDataReadListener onTagBasicDataReadListener;
    private INfc.OnTagStatusCheckListener onTagStatusCheckListener;
    private INfc.OnNfcDismissListener onNfcDismissListener;
    private INfc.OnTagStartTimeGetListener onTagStartTimeGetListener;
    /**
     * Listens for the package-local "instruct" action sent by MyReaderCallback and
     * nextTurnSendInstruct; it is unregistered in onDestroy.
     */
    private BroadcastReceiver instructBroadcastReceiver;
    /**
     * Background thread that owns the worker handler where tag commands run; onDestroy quits its
     * looper.
     */
    public CommThread mCommThread;
    private LocationManager locationManager;
    private LocationListener locationListener;
    public Activity mContext;
    /**
     * Progress value last sent to the dialog, used as the start of the next setProgressBar step;
     * it is reset to 0 on dismiss and on cancel.
     */
    private int beforeProgress;
    /**
     * Extra hook that the dialog's cancel button runs after all tag listeners are cleared; it is
     * called with a null view.
     */
    private View.OnClickListener onCancelClickListener;


    /**
     * AMap result handler. Error code 0 builds a LocationBean from latitude, longitude and the
     * text "address description". Any other code, or a null result, falls back to
     * startSystemGetLocation, which then takes over the pending listener.
     */
    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // With no listener waiting (a second start after the first result), the fix is dropped,
            // as in the LocationManager fallback.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    String result;
                    String des = aMapLocation.getDescription();
                    String location = aMapLocation.getAddress();
                    double lat = aMapLocation.getLatitude();
                    double lon = aMapLocation.getLongitude();
                    int retCode = aMapLocation.getErrorCode();
                    result = location + " " + des;
                    LocationBean bean = new LocationBean(new LatLng(lat, lon), result, true, retCode, "");
                    if (onLocationListener != null)
                        onLocationListener.onReveiveLocation(true, bean, retCode);
                    onLocationListener = null;
                } else {
                    startSystemGetLocation();
                }
            } else {
                startSystemGetLocation();
            }
            // The client stops after every callback, success or failure, which keeps it
            // single-shot; any fallback continues on the system LocationManager only.
            mLocationClient.stopLocation();
        }
    };
    /**
     * Created during field initialization, so the handler binds to the looper of the thread that
     * constructs the activity, normally the main thread, and its callbacks can touch the dialogs.
     */
    private UiHandler mUiHandler = new UiHandler(this);


    /**
     * Static, so queued messages do not hold the activity itself. The weak reference lets the
     * activity be collected, and messages that arrive after that are ignored.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<BaseNFCActivity> mBaseNfcActivityWeakReference;


        public UiHandler(BaseNFCActivity activity) {
            mBaseNfcActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Null once the activity has been garbage-collected; the message is then dropped.
            BaseNFCActivity baseNFCActivity = mBaseNfcActivityWeakReference.get();
            if (baseNFCActivity == null) {
                return;
            }
            Log.i("kiki", "BaseNFCActivity handleMessage :" + msg.what + "  mNfcCommandStatus = " + baseNFCActivity.mNfcCommandStatus);
            // The loading tip dialog is closed on every message, before any branch runs.
            baseNFCActivity.dismiss();
            if (baseNFCActivity != null) {
                boolean statusOk;

                /***
                 * 错误码的处理见：ErrorMsg 类
                 */
                if (msg.what == -1) {
                    // A what of -1 carries an error Bundle. "errorCode" selects the text from
                    // ErrorMsg, and "statusType" names which command failed so that command's
                    // listener gets the failure. A statusType with no case here only updates the
                    // dialogs.
                    Log.i("kiki", "baseNfc handler msg = " +msg);
                    Bundle errorBundle = (Bundle) msg.obj;
                    errorBundle.getString("errorMsg", baseNFCActivity.mContext.getString(R.string.text_error));
                    int errorCode = errorBundle.getInt("errorCode", -1);
                    int statusType = errorBundle.getInt("statusType", -1);

                    String err = ErrorMsg.get(baseNFCActivity, errorCode, 1);
                    String msgShow = baseNFCActivity.mContext.getString(R.string.nfc_notice_read_fail);
                    // Only the large-mode code gets its own popup text; every other code shows the
                    // generic read-failure text, while listeners receive the ErrorMsg text err.
                    if (errorCode == ErrorMsg.NFC_ERROR_CODE_TAG_NOT_SUPPORT_LARGE_MODE) {
                        msgShow = baseNFCActivity.mContext.getString(R.string.nfc_not_support);
                    }

                    // The failure popup appears only when the scan is set to close the notice
                    // dialog; while the dialog stays open, the progress bar text reports the
                    // failure instead.
                    if (baseNFCActivity.nfcScanEndDismissNfcDialog) {
                        HintDialog.failedDialog(baseNFCActivity.mContext, msgShow);
                    }
                    /**
                     * errorIsOk 标志是否是错误状态码属于正常状态下的可继续读卡状态码,
                     * true 则表示属于正常状态下的状态码,
                     * false 则表示属于错误状态码
                     */
                    if (baseNFCActivity.errorIsOk) {
                        // For example, errorIsOk true ends the bar at 100 in normal style with
                        // empty text; false ends it at 100 in failure style showing msgShow.
                        baseNFCActivity.setProgressBar(100, true, "");
                    } else {
                        baseNFCActivity.setProgressBar(100, false, msgShow);
                    }
                    // statusType values pair with the listeners as in the success branch: 0 basic
                    // data, 1 ter-no, 6 status check, 7 start, 8 end, 9 data read, 16 start time.
                    switch (statusType) {
                        case 0:
                            if (baseNFCActivity.onTagBasicDataReadListener != null) {
                                baseNFCActivity.onTagBasicDataReadListener.nfcBasicDataReadedFailed(errorCode, err);
                                baseNFCActivity.onTagBasicDataReadListener = null;
                            }
                            break;
                        case 1:
                            if (baseNFCActivity.onTagTerNoReadListener != null) {
                                baseNFCActivity.onTagTerNoReadListener.nfcTerNoReadedFailed(errorCode, err);
                                // The ter-no listener is kept when background feedback is on, so
                                // it also hears repeated scans.
                                if(!baseNFCActivity.canNfcFeedbackBackground){
                                    baseNFCActivity.onTagTerNoReadListener = null;
                                }
                            }
                            break;
                        case 7:
                            if (baseNFCActivity.onTagStartListener != null) {
                                baseNFCActivity.onTagStartListener.nfcStartFailed(errorCode, err);
                                baseNFCActivity.onTagStartListener = null;
                            }
                            break;
                        case 8:
                            if (baseNFCActivity.onTagEndListener != null) {
                                baseNFCActivity.onTagEndListener.nfcEndFailed(errorCode, err);
                                baseNFCActivity.onTagEndListener = null;
                            }
                            break;
                        case 9:
                            if (baseNFCActivity.onTagDataReadListener != null) {
                                baseNFCActivity.onTagDataReadListener.nfcDataReadedFailed(errorCode, err);
                                baseNFCActivity.onTagDataReadListener = null;
                            }
                            break;
                        case 6:
                            if (baseNFCActivity.onTagStatusCheckListener != null) {
                                baseNFCActivity.onTagStatusCheckListener.nfcStatusCheckFailed(errorCode, err);
                                baseNFCActivity.onTagStatusCheckListener = null;
                            }
                            break;
                        case 16:
                            if (baseNFCActivity.onTagStartTimeGetListener != null) {
                                baseNFCActivity.onTagStartTimeGetListener.nfcStartTimeGetFailed(errorCode, err);
                                baseNFCActivity.onTagStartTimeGetListener = null;
                            }
                            break;
                    }
                } else if (msg.obj instanceof Bundle) {
                    if (msg.what != -1) {
                        // 重置Nfc 的状态状态码值，避免因异常问题，继续往下执行读取数据
                        baseNFCActivity.mNfcCommandStatus = 1;
                    }
                    // A Bundle without "status" reads as false, and a missing "data" entry leaves
                    // data null.
                    Bundle bundle = (Bundle) msg.obj;
                    String[] data = new String[10];
                    if (bundle != null) {
                        statusOk = bundle.getBoolean("status");
                        data = bundle.getStringArray("data");
                    } else {
                        statusOk = false;
                    }

                    switch (msg.what) {
                        case 0:
                            if (statusOk) {
                                // Values may use a decimal comma; for example "3,6" becomes "3.6"
                                // and parses to 3.6. Index 2 is power, 1 is temperature and 0 is
                                // the switch flag, which is true only for the text "true" in any
                                // letter case.
                                double power = Double.parseDouble(data[2].replace(",", "."));
                                double temperature = Double.parseDouble(data[1].replace(",", "."));
                                boolean switchIsOn = Boolean.parseBoolean(data[0]);

                                // Temperature goes through Utils.formatTempValueUploaded as a
                                // float before it is stored; power is kept as a double.
                                TagBasicDataBean tagBasicDataBean
                                        = new TagBasicDataBean(
                                        baseNFCActivity.mTagDeviceId,
                                        Utils.formatTempValueUploaded((float) temperature),
                                        power, switchIsOn);
                                if (baseNFCActivity.onTagBasicDataReadListener != null) {
                                    baseNFCActivity.onTagBasicDataReadListener.nfcBasicDataReadedSuccess(tagBasicDataBean);
                                    baseNFCActivity.onTagBasicDataReadListener = null;
                                }
                            } else {
                                String msgShow = baseNFCActivity.mContext.getString(R.string.nfc_notice_read_fail);
                                baseNFCActivity.setProgressBar(100, false, msgShow);
                                if (baseNFCActivity.onTagBasicDataReadListener != null) {
                                    baseNFCActivity.onTagBasicDataReadListener.nfcBasicDataReadedFailed(-1, msgShow);
                                    baseNFCActivity.onTagBasicDataReadListener = null;
                                }
                            }
                            break;
                        case 16:
                            if (baseNFCActivity.onTagStartTimeGetListener != null) {
                                // data[0] is in seconds; for example "120" reaches the listener as
                                // 120000 ms.
                                baseNFCActivity.onTagStartTimeGetListener.nfcStartTimeGetSuccess(Long.parseLong(data[0]) * 1000L);
                                baseNFCActivity.onTagStartTimeGetListener = null;
                            }
                            break;
                        case 1:
                            if (baseNFCActivity.onTagTerNoReadListener != null) {
                                baseNFCActivity.onTagTerNoReadListener.nfcTerNoReadedSuccess(baseNFCActivity.mTagDeviceId);
                                if(!baseNFCActivity.canNfcFeedbackBackground){
                                    baseNFCActivity.onTagTerNoReadListener = null;
                                }
                            }
                            break;
                        case 9: {
                            // getResult shows a read-failure popup and returns null when there is
                            // no data, and that null result is still passed to
                            // nfcDataReadedSuccess.
                            TagDataUploadBean result = baseNFCActivity.getResult((Bundle) msg.obj);
                            if (baseNFCActivity.onTagDataReadListener != null) {
                                baseNFCActivity.onTagDataReadListener.nfcDataReadedSuccess(baseNFCActivity.mTagDeviceId, result);
                                baseNFCActivity.onTagDataReadListener = null;
                            }
                            break;
                        }
                        case 7: {
                            // On success, data[0] is a seconds value multiplied by 1000 into
                            // milliseconds, as in case 16.
                            if (statusOk) {
                                if (baseNFCActivity.onTagStartListener != null) {
                                    baseNFCActivity.onTagStartListener.nfcStartSuccess(
                                            (Long.parseLong(data[0]) * 1000L));
                                    baseNFCActivity.onTagStartListener = null;
                                }
                            } else {
                                String error = baseNFCActivity.mContext.getString(R.string.nfc_notice_start_fail);
                                // A failed start whose data[0] is "0" reports the mode-error text
                                // instead of the generic start failure; the progress bar still
                                // shows the read-failure text.
                                if (data != null) {
                                    if(data[0].equals("0")){
                                        error = baseNFCActivity.mContext.getString(R.string.mode_error);
                                    }
                                }
                                baseNFCActivity.setProgressBar(100, false, baseNFCActivity.mContext.getString(R.string.nfc_notice_read_fail));
                                if (baseNFCActivity.onTagStartListener != null) {
                                    baseNFCActivity.onTagStartListener.nfcStartFailed(-1, error);
                                    baseNFCActivity.onTagStartListener = null;
                                }
                            }

                            break;
                        }
                        case 8:
                            if (statusOk) {
                                if (baseNFCActivity.onTagEndListener != null) {
                                    baseNFCActivity.onTagEndListener.nfcEndSuccess();
                                    baseNFCActivity.onTagEndListener = null;
                                }
                            } else {
                                String error = baseNFCActivity.mContext.getString(R.string.nfc_notice_end_fail);
                                baseNFCActivity.setProgressBar(100, false, error);
                                if (baseNFCActivity.onTagEndListener != null) {
                                    baseNFCActivity.onTagEndListener.nfcEndFailed(-1, error);
                                    baseNFCActivity.onTagEndListener = null;
                                }
                            }
                            break;
                        case 6:
                            if (baseNFCActivity.onTagStatusCheckListener != null) {
                                // The status check goes to nfcStatusCheckSuccess whatever statusOk
                                // is, with the flag passed along for the listener to judge.
                                baseNFCActivity.onTagStatusCheckListener.nfcStatusCheckSuccess(statusOk,
                                        baseNFCActivity.mTagDeviceId);
                                baseNFCActivity.onTagStatusCheckListener = null;
                            }
                            break;
                        default:
                            // A what code with no case here shows a generic error popup, and no
                            // listener is called.
                            HintDialog.failedDialog(baseNFCActivity.mContext, baseNFCActivity.mContext.getString(R.string.text_error));
                            break;
                    }
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("kiki", "---BaseNFCActivity onCreate ---");
        // Set before initLocation, which passes mContext to the AMap privacy calls.
        mContext = this;
        // Null on devices without NFC; the uses below check for that.
        mDefaultAdapter = NfcAdapter.getDefaultAdapter(this);

        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // The client constructor declares a checked exception; wrapping it stops creation instead
        // of carrying on with a null client.
        try {
            initLocation();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The worker is started here, before any instruct broadcast can arrive, since sendInstruct
        // reads its handler.
        mCommThread = new CommThread();
        mCommThread.start();
        mCommThread.setContext(this);
        // Loading tip reused by the delayed recheck in onActivityResult and closed by dismiss().
        mTipDialog = HintDialog.loadingDialog(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("instruct");
        // Registered receivers run on the main thread, so this callback can touch listeners,
        // dialogs and mUiHandler directly.
        instructBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores the broadcast unless background feedback is on or the notice dialog is
                // on screen, so a tap with no active session does nothing.
                if (!canNfcFeedbackBackground && (mNfcNoticeDialog == null || !mNfcNoticeDialog.isShowing())) {
                    return;
                }
                Log.i("kiki", "broadcastrecevicer isVisibleToUser "  + isVisibleToUser);
                // Needs a stored tag and a visible activity; otherwise the broadcast is dropped
                // and no listener is called.
                if (mTag != null && isVisibleToUser) {
                    if (onTagBasicDataReadListener != null) {
                        onTagBasicDataReadListener.nfcBasicDataStartScan();
                    }

                    if (onTagDataReadListener != null) {
                        onTagDataReadListener.nfcDataStartScan();
                    }

                    if (onTagTerNoReadListener != null) {
                        onTagTerNoReadListener.nfcTerNoStartScan();
                    }

                    if (onTagStartListener != null) {
                        onTagStartListener.nfcStartScan();
                    }

                    if (onTagStatusCheckListener != null) {
                        onTagStatusCheckListener.nfcStatusStartScan();
                    }

                    // Must come before sendInstruct: it installs this activity's UiHandler, which
                    // turns replies into listener calls.
                    UIUtils.setHandler(mUiHandler);
                    loading();
                    sendInstruct();
                    // With the flag true, the notice dialog closes as soon as the command is
                    // queued, before the result comes back.
                    if (nfcScanEndDismissNfcDialog) {
                        Log.i("kiki", "cur disNFCDialog");
                        disNFCDialog();
                    }
                }
            }
        };
        // RECEIVER_NOT_EXPORTED fits the broadcasts sent here, which setPackage limits to this
        // package.
        ContextCompat.registerReceiver(mContext, instructBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked visible on start, restart and resume, and not visible only on stop; pausing alone
        // leaves it true.
        isVisibleToUser = true;
        Log.d("kiki", "---BaseNFCActivity onResume ---");
        Log.d("kiki", "mNfcNoticeDialog = " + mNfcNoticeDialog);
        if (mNfcNoticeDialog != null) {
            Log.d("kiki", "mNfcNoticeDialog.isShowing() = " + mNfcNoticeDialog.isShowing());
        }
        if (mDefaultAdapter != null) {
            // Foreground dispatch is allowed only while the activity is resumed, so onPause turns
            // it off again; reader mode, enabled separately in showNfcDialog, is not touched here.
            mDefaultAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisibleToUser = true;
        Log.d("kiki", "---BaseNFCActivity onStart ---");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isVisibleToUser = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("kiki", "---BaseNFCActivity onPause ---");
        // Pairs with the enable in onResume.
        if (mDefaultAdapter != null) {
            mDefaultAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisibleToUser = false;
        Log.d("kiki", "---BaseNFCActivity onStop ---");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The notice dialog opens whatever the answer. Only the first requested permission's
        // result decides whether location starts.
        if (requestCode == LOCATION_REQUEST_CODE) {
            showNfcDialog();
            // A denial shows a hint popup and writes a notice into the new dialog instead of
            // starting location.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                HintDialog.messageDialog(this, getString(R.string.nfc_location_not_ok_hint));
                setNotice(getString(R.string.nfc_location_permission_not_grant_hint));
            } else {
                startGetLocation();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 判断定位是否开启
     *
     * @return true表示开启
     */
    private boolean isLocationSettingOn() {
        // Only the GPS provider is checked; network location being on does not count.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * 检查定位权限，未授予的权限放入 deniedPermissions
     */
    private boolean checkPermission() {
        // Cleared first, so a repeated call does not keep permissions that have been granted since
        // the last check.
        deniedPermissions.clear();
        boolean isAllGranted = false;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.size() == 0) {
            isAllGranted = true;
        }
        return isAllGranted;
    }


    /**
     * Uses deniedPermissions from the last checkPermission call. If something is missing it asks
     * first through an AlertDialog; the cancel button opens the notice dialog at once, and the OK
     * path opens it once the permission result arrives.
     */
    private void requestPermission() {
        if (deniedPermissions.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true).setTitle(getString(R.string.text_hint)).setMessage(getString(R.string.open_location)).setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void onClick(DialogInterface dialog, int which) {
                    // The request is made only from API 23 on, where runtime permissions exist.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[deniedPermissions.size()];
                        ActivityCompat.requestPermissions(BaseNFCActivity.this, deniedPermissions.toArray(permissions), LOCATION_REQUEST_CODE);
                    }
                }
            }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showNfcDialog();
                }
            });
            builder.show();
        } else {
            showNfcDialog();
        }
    }

    private void initLocation() throws Exception {
        // The privacy consent flags are set before the client is built, since the AMap SDK does
        // not create a client without them.
        AMapLocationClient.updatePrivacyShow(mContext, true, true);
        AMapLocationClient.updatePrivacyAgree(mContext, true);
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        // Prepares the platform fallback listener up front; the LocationManager itself is fetched
        // lazily in startSystemGetLocation.
        initSystemLocation();
    }

    private void initSystemLocation() {
        // Single-shot: the first update is delivered, then the listener unregisters itself and the
        // pending callback is cleared.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                String result = "Longitude:" + location.getLongitude() + ", Latitude:" + location.getLatitude() + ", Altitude" + location.getAltitude() + ", Speed:" + location.getSpeed();
                Log.i("kiki", "onLocationChanged result = " + result);
                if (onLocationListener != null) {
                    // A longitude or latitude of exactly 0 is treated as no fix and reported as a
                    // failure with code -1.
                    if (0D != location.getLongitude() && 0D != location.getLatitude()) {
                        String des = location.getLongitude() + "," + location.getLatitude();
                        LocationBean locationBean = new LocationBean(new LatLng(location.getLatitude(), location.getLongitude()), des, true, 0, "");
                        onLocationListener.onReveiveLocation(true, locationBean, 0);
                    } else {
                        onLocationListener.onReveiveLocation(false, new LocationBean(-1), -1);
                    }
                }
                // Runs even when no callback is waiting, so a late fix still stops the updates.
                locationManager.removeUpdates(locationListener);
                onLocationListener = null;
            }

            @Override
            public void onProviderDisabled(String arg0) {
                Log.i("kiki", "onProviderDisabled arg0 = " + arg0);
            }

            @Override
            public void onProviderEnabled(String arg0) {
                Log.i("kiki", "onProviderEnabled arg0 = " + arg0);
            }

            @Override
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
                Log.i("kiki", "onStatusChanged arg0 = " + arg0);
            }

        };
    }

    public void setOnLocationListener(ILocation.OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
    }

    public void setOnTagDataReadListener(INfc.OnTagDataReadListener onTagDataReadListener) {
        this.onTagDataReadListener = onTagDataReadListener;
    }

    public void setOnTagTerNoReadListener(INfc.OnTagTerNoReadListener onTagTerNoReadListener) {
        this.onTagTerNoReadListener = onTagTerNoReadListener;
    }

    public void setOnTagStartListener(INfc.OnTagStartListener onTagStartListener) {
        this.onTagStartListener = onTagStartListener;
    }

    public void setOnTagEndListener(INfc.OnTagEndListener onTagEndstener) {
        this.onTagEndListener = onTagEndstener;
    }

    public void setOnTagStatusCheckListener(INfc.OnTagStatusCheckListener onTagStatusCheckListener) {
        this.onTagStatusCheckListener = onTagStatusCheckListener;
    }

    public void setOnTagBasicDataReadListener(INfc.OnTagBasicDataReadListener onTagBasicDataReadListener) {
        this.onTagBasicDataReadListener = onTagBasicDataReadListener;
    }

    public void setOnNfcDismissListener(INfc.OnNfcDismissListener onNfcDismissListener) {
        this.onNfcDismissListener = onNfcDismissListener;
    }

    public void setOnTagStartTimeGetListener(INfc.OnTagStartTimeGetListener onTagStartTimeGetListener) {
        this.onTagStartTimeGetListener = onTagStartTimeGetListener;
    }

    /**
     * Must be set before a command-7 tag is scanned, since sendInstruct copies the reference into
     * the message at send time.
     */
    public void setNfcStartParams(NfcStartParams nfcStartParams) {
        Log.i("kiki", "setNfcStartParams :" + nfcStartParams);
        this.nfcStartParams = nfcStartParams;
    }

    /**
     * Only logs; the loading tip is not shown here.
     */
    public void loading() {
        if(nfcScanEndDismissNfcDialog){
            Log.i("kiki", "tip dialog loading show");
        }
    }

    /**
     * Closes the loading tip if it is showing; UiHandler calls this at the start of every message.
     */
    public void dismiss() {
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
    }

    public void setNfcScanedDismiss(boolean dismiss) {
        Log.i("kiki", "setNfcScanedDismiss :" + dismiss);
        nfcScanEndDismissNfcDialog = dismiss;
    }

    /**
     * Moves the bar from beforeProgress to progress in normal style; for example, 40 after 20
     * draws 20 to 40 and records 40. With no dialog nothing happens, and beforeProgress is left as
     * it was.
     */
    public void setProgressBar(int progress, String progressText) {
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.setProgressBar(beforeProgress, progress, true, progressText);
            beforeProgress = progress;
        }
    }

    public void notifyNfcNoNeed(){
        if (mNfcNoticeDialog != null) {
           mNfcNoticeDialog.notifyNfcNoNeed();
        }
    }

    /**
     * Same as the two-argument form, but the caller chooses normal or failure styling.
     */
    public void setProgressBar(int progress, boolean normal, String progressText) {
        Log.i("kiki", "setProgressBar progress:" + progress + " desc:" + progressText);
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.setProgressBar(beforeProgress, progress, normal, progressText);
            beforeProgress = progress;
        }
    }

    /**
     * These dialog pass-throughs do nothing when no notice dialog exists, so calls made before
     * showNfcDialog are lost.
     */
    public void setOnMoreClickListener(View.OnClickListener onclickListener) {
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.setOnMoreClickListener(onclickListener);
        }
    }

    public void setMoreBtnContent(String content) {
        if (mNfcNoticeDialog != null) mNfcNoticeDialog.setMoreBtnContent(content);

    }

    public void setMoreBtnVisibility(boolean visible) {
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.setMoreBtnVisibility(visible);
        }
    }

    public void setCountBtnContent(String content) {
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.setCountBtnContent(content);
        }
    }

    public void setCountBtnVisibility(boolean visible) {
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.setCountBtnVisibility(visible);
        }
    }

    public void setCountSign(int current, int limit) {
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.setCountSign(current, limit);
        }
    }

    public void nextTimeNeedMore(boolean need) {
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.nextTimeNeedMore(need);
        }
    }

    /**
     * Stored on the activity rather than on the dialog, so it survives showNfcDialog creating a
     * new dialog.
     */
    public void setOnCancelClickListener(View.OnClickListener onClickListener) {
        this.onCancelClickListener = onClickListener;
    }

    /**
     * Called by the notice dialog when its progress countdown ends.
     */
    @Override
    public void progressEnd() {
        Log.i("kiki", "progressEnd");
        if (nfcScanEndDismissNfcDialog) { // dismiss Nfc Dialog
            // Dismissal is delayed by 300 ms on the main looper; the flag is read when progressEnd
            // runs, not when the delay ends.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    disNFCDialog();
                }
            },300);
        }
    }
    /**
     * setTitle(String) overloads Activity.setTitle(CharSequence) and changes the dialog title, not
     * the window title.
     */
    public void setTitle(String title){
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.setTitle(title);
        }
    }
    public void setDesc(String desc){
        if(mNfcNoticeDialog != null){
            mNfcNoticeDialog.setDesc(desc);
        }
    }
    public void setNotice(String notice){
        if(mNfcNoticeDialog != null){
            mNfcNoticeDialog.setNotice(notice);
        }
    }

    /**
     * Starts only the AMap request. Without both permissions nothing starts, and the listener is
     * never called.
     */
    @SuppressLint("MissingPermission")
    public void startGetLocation() {
        Log.i("kiki", "startGetLocation");
        if (checkPermission()) {
            mLocationClient.startLocation();
        }
    }
    /**
     * Fallback path; it also does nothing when permissions are missing.
     */
    @SuppressLint({"MissingPermission", "WrongConstant"})
    private void startSystemGetLocation() {
        if (checkPermission()) {
            //定位条件
            Criteria criteria = new Criteria();

            //设备的水平精度
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            //设置海拔要求
            criteria.setAltitudeRequired(true);

            // Fetched once and reused, so the same manager later unregisters the listener.
            if (locationManager == null) {
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            }
            //找到符合条件的定位提供者,true表示只返回可用的位置提供者
            String provider = locationManager.getBestProvider(criteria, true);
            // No enabled provider meets the criteria: fail at once with code -1 and clear the
            // listener.
            if (provider == null) {
                if (onLocationListener != null) {
                    onLocationListener.onReveiveLocation(false, new LocationBean(-1), -1);
                }
                onLocationListener = null;
                return;
            }
            // The cached location returned here is not used; the result comes only from the update
            // request below.
            locationManager.getLastKnownLocation(provider);
            // Asks for updates at most every 2000 ms or 100 m, but the listener removes itself
            // after the first one.
            locationManager.requestLocationUpdates(provider, 2000, 100, locationListener);
        }
    }

    /**
     * Checks in order: hardware present, NFC switched on, the extra NFC permission check in Utils,
     * then location permission. The first failing check shows its own prompt and stops there; only
     * the last step leads to the notice dialog.
     */
    public void nfcDialog() {
        if (!hasNfc(BaseNFCActivity.this)) {
            nfcScanEndDismissNfcDialog = true;
            HintDialog.messageDialog(mContext, getString(R.string.err_tag_not_support));
        } else if (!hasNfcOpened(BaseNFCActivity.this)) {
            showNfcRequestDialog();
        } else if (!Utils.checkMiUiNFCPermission(BaseNFCActivity.this)) {
            showMiuiNfcRequestDialog();
        } else if (hasNfcOpened(BaseNFCActivity.this)) {
            // checkPermission fills deniedPermissions, which requestPermission then reads; its
            // boolean result is not needed here.
            checkPermission();
            requestPermission();
        }
    }

    /**
     * Replaces any existing notice dialog with a fresh one, enables reader mode with sounds, and
     * wires up dismiss and cancel handling.
     */
    private void showNfcDialog() {
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.dismiss();
            mNfcNoticeDialog = null;
        }
        isVisibleToUser = true;
        // False keeps the dialog open across scans until progressEnd, cancel or disNFCDialog sets
        // it back.
        nfcScanEndDismissNfcDialog = false;
        if (mDefaultAdapter != null) {
            enableReaderMode(true);
        }

        mNfcNoticeDialog = new NfcNoticeDialog(this, false);
        mNfcNoticeDialog.show();
        // Location being switched off is reported but does not block the session.
        if (!isLocationSettingOn()) {
            HintDialog.messageDialog(BaseNFCActivity.this, getString(R.string.nfc_location_not_ok_hint));
            setNotice(getString(R.string.nfc_location_off_hint));
        }
        mNfcNoticeDialog.setOnProgressCountDownListener(this);
        // Dismissal by any path resets the progress start and fires the one-shot dismiss listener.
        mNfcNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                beforeProgress = 0;
                if (onNfcDismissListener != null) {
                    onNfcDismissListener.nfcDismiss();
                    onNfcDismissListener = null;
                }
            }
        });
        // Cancel ends the session: it returns the command to 1, clears the bar and every one-shot
        // tag listener, runs the caller's hook, then dismisses.
        mNfcNoticeDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nfcScanEndDismissNfcDialog = true;
                mNfcCommandStatus = 1;
                beforeProgress = 0;
                setProgressBar(0, "");
                if (onTagDataReadListener != null) {
                    onTagDataReadListener = null;
                }
                if (onTagTerNoReadListener != null) {
                    onTagTerNoReadListener = null;
                }
                if (onTagDataReadListener != null) {
                    onTagDataReadListener = null;
                }
                if (onTagStartListener != null) {
                    onTagStartListener = null;
                }
                if (onTagEndListener != null) {
                    onTagEndListener = null;
                }
                if (onTagStatusCheckListener != null) {
                    onTagStatusCheckListener = null;
                }
                if (onTagBasicDataReadListener != null) {
                    onTagBasicDataReadListener = null;
                }
                if (onTagStartTimeGetListener != null) {
                    onTagStartTimeGetListener = null;
                }
                // Receives null instead of the clicked view.
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(null);
                }
                disNFCDialog();
            }
        });
    }

    public boolean nfcDialogIsShow() {
        if (mNfcNoticeDialog != null) {
            return mNfcNoticeDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Sets the flag back to true and drops the reference, but only while the activity is alive;
     * while it is finishing or destroyed nothing changes.
     */
    public void disNFCDialog() {
        if (mNfcNoticeDialog != null) {
            if (!mContext.isFinishing() && !mContext.isDestroyed()) {
                nfcScanEndDismissNfcDialog = true;
                mNfcNoticeDialog.dismiss();
                mNfcNoticeDialog = null;
            }
        }
    }

    /**
     * 检查手机是否支持NFC功能
     *
     * @param activity
     * @return true 支持，false 不支持
     */
    public boolean hasNfc(Activity activity) {
        // A null adapter from the NFC service means no NFC hardware.
        boolean bRet = true;
        NfcAdapter adapter = ((NfcManager) activity.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        if (adapter == null) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * 判断NFC功能是否已开启
     *
     * @param activity
     * @return
     */
    public boolean hasNfcOpened(Activity activity) {
        boolean bRet = true;
        // True only when the adapter exists and is switched on; missing hardware also counts as
        // not opened.
        NfcAdapter adapter = ((NfcManager) activity.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Request code 100 is what onActivityResult looks for to recheck NFC on return; a missing
     * settings screen is caught and only logged.
     */
    public void startAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivityForResult(intent, 100);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from NFC settings: if NFC is on, restart the readiness checks; otherwise retry
        // once after a delay and, if it is still off, prompt again.
        if (requestCode == 100) {
            if (hasNfcOpened(mContext)) {
                nfcDialog();
            } else { // 延迟1秒后再检查一次NFC是否已开启
                mTipDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (hasNfcOpened(mContext)) {
                            nfcDialog();
                        } else {
                            showNfcRequestDialog();
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Cancel marks the session closed; Settings opens the NFC settings screen through
     * startAppSettings.
     */
    private void showNfcRequestDialog() {
        new QMUIDialog.MessageDialogBuilder(mContext)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.open_nfc))
                .addAction(getString(R.string.text_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        nfcScanEndDismissNfcDialog = true;
                        dialog.dismiss();
                    }
                })
                .addAction(getString(R.string.setting), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        startAppSettings();
                    }
                })
                .create()
                .show();
    }

    /**
     * Same prompt, but Settings opens the explicit external permission-editor activity named below
     * for this package; a missing activity is caught and only logged.
     */
    private void showMiuiNfcRequestDialog() {
        new QMUIDialog.MessageDialogBuilder(mContext)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.open_nfc))
                .addAction(getString(R.string.text_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        nfcScanEndDismissNfcDialog = true;
                        dialog.dismiss();
                    }
                })
                .addAction(getString(R.string.setting), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.putExtra("extra_pkgname", getPackageName());
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Reader mode calls this off the main thread. It stores the tag and hands off to the main
     * thread through the broadcast.
     */
    private class MyReaderCallback implements NfcAdapter.ReaderCallback {
        @Override
        public void onTagDiscovered(Tag tag) {
            mTag = tag;
            String uid = NFCUtils.bytesToHexString(tag.getId(), ':');
            // For example, if bytesToHexString gives "04:a1:ff", the id becomes "04A1FF".
            mTagDeviceId = uid.replace(":", "").toUpperCase();
            Log.i("kiki", "== MyReaderCallback onTagDiscovered mTagDeviceId = " + mTagDeviceId);
            // A connection still held by GeneralNFC is closed before the new tag is stored there;
            // the broadcast is sent whether or not the close fails.
            NfcA nt = GeneralNFC.getInstance().getNfc();
            if (nt != null) {
                try {
                    nt.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (tag != null) {
                        Log.i("kiki", "MyReaderCallback come finally send broadcast");
                        GeneralNFC.getInstance().setTag(tag);
                        Intent intent = new Intent();
                        intent.setAction("instruct");
                        intent.setPackage(mContext.getPackageName());
                        intent.putExtra("String", "");
                        mContext.sendBroadcast(intent);
                    }
                }
            } else {
                // Same hand-off when GeneralNFC holds no earlier connection.
                if (tag != null) {
                    Log.i("kiki", "MyReaderCallback come finally send broadcast");
                    GeneralNFC.getInstance().setTag(tag);
                    Intent intent = new Intent();
                    intent.setAction("instruct");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("String", "");
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * playSounds true keeps platform sounds on; false adds FLAG_READER_NO_PLATFORM_SOUNDS. Nothing
     * happens once the activity is finishing or destroyed.
     */
    public void enableReaderMode(boolean playSounds) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Disabling first lets a repeat call replace the old callback and flags.
            disableReaderMode();
            /***
             * 9 = FLAG_READER_NFC_A | FLAG_READER_NFC_V，
             * 不需要反馈时再加上 FLAG_READER_NO_PLATFORM_SOUNDS(256)，即 265
             */
            int flag = 9;
            if (!playSounds) {
                flag = 9 | 256;
            }
            Bundle bundle = new Bundle();
            // The 300 ms presence-check delay is set only while the command status is 0; other
            // commands use the platform default.
            if (mNfcCommandStatus == 0) {
                bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);//设置300毫秒轮询是否断开
            }
            if (mDefaultAdapter != null) {
                Log.i("kiki", "enableReaderMode feedBack :" + playSounds + "  , mNfcCommandStatus = " + mNfcCommandStatus);
                // A new callback instance on each call; all instances share the activity's fields.
                mDefaultAdapter.enableReaderMode(BaseNFCActivity.this, new MyReaderCallback(), flag, bundle);
            }
        }
    }

    /**
     * Also called by enableReaderMode before each re-enable; it does nothing without an adapter.
     */
    public void disableReaderMode() {
        Log.i("kiki", "disableReaderMode");
        if (Build.VERSION.SDK_INT >= 19) {
            if (mDefaultAdapter != null) {
                mDefaultAdapter.disableReaderMode(this);
            }
        }
    }

    /**
     * Builds one command for the worker: what is the current status, obj is the stored tag, and
     * arg1 is fixed at 1. Commands 7 and 8 attach data; other statuses send none.
     */
    public void sendInstruct() {
        Log.i("kiki", "sendInstruct mNfcCommandStatus = " + mNfcCommandStatus);
        Message msg = new Message();
        msg.obj = mTag;
        msg.arg1 = 1;
        msg.what = mNfcCommandStatus;
        Bundle bundle = new Bundle();
        switch (mNfcCommandStatus) {
            // Command 7 sends whatever nfcStartParams holds at this moment, null if it was never
            // set.
            case 7:
                bundle.putSerializable("nfc_start_param_extra", nfcStartParams);
                msg.setData(bundle);
                break;
            // Command 8 carries a fixed "pwd" string.
            case 8:
                bundle.putString("pwd", "00000000");
                msg.setData(bundle);
                break;
        }
        // Queued on the worker's handler, so tag I/O runs off the main thread; the outcome reaches
        // UiHandler as a message.
        mCommThread.getWorkerThreadHan().sendMessage(msg);
    }

    /**
     * Re-announces the stored tag, so the receiver runs again with the current mNfcCommandStatus
     * and can chain commands without a new tap; the same dialog and visibility gates apply.
     */
    public void nextTurnSendInstruct() {
        Log.i("kiki", "nextTurnSendInstruct ");
        Intent intent = new Intent();
        intent.setAction("instruct");
        intent.setPackage(getPackageName());
        intent.putExtra("String", "");
        sendBroadcast(intent);
    }

    /**
     * A null bundle or missing "data" shows a read-failure popup and returns null; otherwise
     * parseRecord builds the result.
     */
    public TagDataUploadBean getResult(Bundle bundle) {
        if (bundle == null) {
            HintDialog.messageDialog(BaseNFCActivity.this, getString(R.string.nfc_notice_read_fail));
            return null;
        }
        bundle.getBoolean("status");
        String[] data = bundle.getStringArray("data");
        if (data == null) {
            HintDialog.messageDialog(BaseNFCActivity.this, getString(R.string.nfc_notice_read_fail));
            return null;
        }

        return parseRecord(bundle);
    }

    /**
     * Array layout: index 0 is the start point, 1 the device time in seconds, 4 a minute count and
     * 5 a seconds count, with readings from index 12 on. For example, data[4] "5" gives 300 s, and
     * data[1] "100" gives a bounded time of 100000 ms.
     */
    private TagDataUploadBean parseRecord(Bundle bundle) {
        TagDataUploadBean tagDataUploadBean = new TagDataUploadBean();
        List<TagSensorBean> tagSensorBeans = new ArrayList<>();
        String[] data = bundle.getStringArray("data");
        // Five or fewer entries give an empty reading list, and none of the header fields are set.
        if (data.length <= 5) {
            tagDataUploadBean.setTagSensorBeans(tagSensorBeans);
            return tagDataUploadBean;
        }
        int readIntervalSeconds = Integer.parseInt(data[5]) ;
        long deviceCurrentTimeInSeconds = Long.parseLong(data[1]);
        int startDelaySeconds = Integer.parseInt(data[4]) * 60 ;
        int startPointIndex = Integer.parseInt(data[0]) ;
        // The minute-based value from data[4] goes to the start delay, while data[5] goes to the read
        // interval.
        tagDataUploadBean.setStartDelaySecond(startDelaySeconds);
        tagDataUploadBean.setReadIntervalSecond(readIntervalSeconds);
        tagDataUploadBean.setBounded(deviceCurrentTimeInSeconds * 1000L);
        tagDataUploadBean.setStartPointIndex(startPointIndex);

        long currentTimeInSeconds = System.currentTimeMillis() / 1000;
        // 温度数据从第12项开始
        int tempStart = 12 ;
        // For example, 15 entries give 3 readings from indices 12 to 14; with 6 to 12 entries the
        // header fields are set but the list stays empty.
        int count = data.length - tempStart ;
        if (count > 0) {
            float value;
            int tempId;
            String value_str;
            String[] value_strs;
            for (int i = 0; i < count; i++) {
                TagSensorBean tagSensorBean = new TagSensorBean();
                // Three text forms: "23.5:x" keeps 23.5 with tempId set to the position i;
                // "23.5~7" keeps 23.5 with tempId 7; a plain "23.5" also uses i. A non-numeric
                // value throws NumberFormatException out of the parse.
                if (data[tempStart + i].contains(":")) {
                    value_str = data[tempStart + i].split(":")[0];
                    value = Float.parseFloat(value_str);
                    tempId = i;
                } else if (data[tempStart + i].contains("~")) {
                    value_strs = data[tempStart + i].split("~");
                    value = Float.parseFloat(value_strs[0]);
                    tempId = Integer.parseInt(value_strs[1]);
                } else {
                    value = Float.parseFloat(data[tempStart + i]);
                    tempId = i;
                }
                // Each value passes through Utils.formatTempValueUploaded before it is stored,
                // like the basic-data temperature.
                value = Utils.formatTempValueUploaded(value);
                tagSensorBean.setValue(value);
                tagSensorBean.setTempId(tempId);
                tagSensorBeans.add(tagSensorBean);

            }
        }
        tagDataUploadBean.setTagSensorBeans(tagSensorBeans);

        return tagDataUploadBean;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("kiki", "---BaseNFCActivity onDestroy ---");
        // unregisterReceiver throws when the receiver is not registered, so that failure is caught
        // and logged.
        try {
            if (instructBroadcastReceiver != null) {
                unregisterReceiver(instructBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reference is not cleared here, unlike in disNFCDialog.
        if (mNfcNoticeDialog != null) {
            mNfcNoticeDialog.dismiss();
        }
        // Quitting the worker looper ends the CommThread loop; messages still queued are
        // discarded.
        if (mCommThread != null && mCommThread.getWorkerThreadHan() != null) {
            mCommThread.getWorkerThreadHan().getLooper().quit();
        }

    }
}
