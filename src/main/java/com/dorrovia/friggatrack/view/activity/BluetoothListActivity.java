/*
 * Finds a Bluetooth printer by a fixed name, asks the user to confirm, connects to it and prints a
 * trip report from the BtPrintResponse passed in, with pause, resume and cancel. Control runs from
 * onCreate through the permission check to initBluetooth. It then goes through getDeviceList or
 * discovery to showPrintAlert, which opens the port on a pool thread. An action_connect_state
 * broadcast mapped to CONNECTED then calls printLabel, and sendLabel builds and sends ESC commands
 * in stages on that thread. Worker threads and receivers post codes to mHandler, which changes
 * dialogs on the main thread. The UI and the worker share the volatile mStopPrint and mStartPrint
 * flags, mCancelPrint, and the manager slot given by id.
 */
package com.dorrovia.friggatrack.view.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.response.BtPrintResponse;
import com.dorrovia.friggatrack.response.TimeValue;
import com.dorrovia.friggatrack.utils.DeviceConnFactoryManager;
import com.dorrovia.friggatrack.utils.PrinterCommand;
import com.dorrovia.friggatrack.utils.ThreadPool;
import com.dorrovia.friggatrack.utils.Utils;
import com.printer.command.EscCommand;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class BluetoothListActivity extends BaseActivity {

    /**
     * Single space used to left-pad reading values and to widen the gap between the two table
     * columns.
     */
    private static final String BT_BLANK = " ";
    /**
     * Report to print; sendLabel and showPrintAlert read it without a null check, so it must be
     * present in the intent or the saved state.
     */
    private BtPrintResponse btData;
    private AlertDialog printAlertDialog;
    private BluetoothAdapter mBluetoothAdapter;
    public static final int BLUETOOTH_REQUEST_CODE = 2;
    /**
     * MAC of the first printer named FRIGGA_BT_NAME, found either among bonded devices or by
     * discovery; while it is null, showPrintAlert returns without doing anything.
     */
    private String mBluetoothMac;
    private ProgressDialog searchingDialog;
    /**
     * Every permission needed at this API level; deniedPermissions keeps the ones not yet granted,
     * and only those are requested.
     */
    private ArrayList<String> mPermissionList = new ArrayList<>();
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private static final int REQUEST_CODE = 1;
    private static final String TAG = "BluetoothListActivity";
    public static final String EXTRA_DEVICE_ADDRESS = "address";
    /**
     * Message codes for mHandler; they must stay distinct because handleMessage switches on them.
     */
    private static final int PRINTER_COMMAND_ERROR = 0x004;
    private static final int CONN_PRINTER = 0x003;
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * Slot in DeviceConnFactoryManager's manager array that every build, open, close and send in
     * this activity uses.
     */
    private int id = 0;
    private static final int CONN_STATE_DISCONN = 0x005;
    /**
     * Bundle keys that carry the percent text and the error text to handleMessage.
     */
    private static final String PERCENT_KEY = "percent";
    private static final String ERROR_KEY = "error";
    private static final int PRINT_ING = 0x33;
    private static final int UPDATE_PRINT_PERCENT = 0x34;
    private static final int PRINT_ERROR_OCCURS = 0x35;
    private static final int SEARCH_BT_ING = 0x30;
    private static final int SEARCH_BT_NOT_FOUND = 0x31;
    private static final int SEARCH_BT_FOUND = 0x32;
    private ThreadPool threadPool;
    private static final int CONNECTING = 0x06;
    private static final int CONNECTED_FAIL = 0x08;
    private static final int CONNECTED = 0x07;
    private static final int RE_CONNECTED = 0x09;
    private static final int NO_RESPONSE = 0x10;
    private static final int COVER_OPEN = 0x11;
    private static final int PAPER_ERROR = 0x12;
    private static final int ERROR_OCCURS = 0x13;
    private static final int RE_CONNECTED_START_PRINT = 0x14;
    private static final String FRIGGA_BT_NAME = "FRIGGA_BT_PRINT";
    /**
     * Pause flag: the batch loop in sendLabel sends only while this is false; volatile because the
     * UI thread writes it and a pool thread reads it.
     */
    private volatile boolean mStopPrint;
    /**
     * Run flag: the batch loop exits once this turns false, after the last batch or on cancel; it
     * starts true so the first print runs.
     */
    private volatile boolean mStartPrint = true;
    private AlertDialog mPrintProgressDialog;
    private AlertDialog mNoticeDialog;
    /**
     * Set only when the user confirms cancelling; it stops sendLabel from sending the closing
     * lines and from calling finish.
     */
    private boolean mCancelPrint;
    /**
     * Cancel confirmation dialog, created on first use and then kept; progress updates are skipped
     * while it is showing.
     */
    private AlertDialog mFinishPrintDialog;



    /**
     * 广播接收者对象
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns printer-state broadcasts into mHandler messages so dialogs change on the
            // handler's thread; registered in onStart and removed in onStop, so states that arrive
            // while stopped are not seen.
            switch (intent.getAction()) {
                case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                    mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
                    break;
                case "action_state_cover_open":
                    mHandler.obtainMessage(COVER_OPEN).sendToTarget();
                    break;
                case "action_state_paper_err":
                    mHandler.obtainMessage(PAPER_ERROR).sendToTarget();
                    break;
                case "action_state_err_occurs":
                    mHandler.obtainMessage(ERROR_OCCURS).sendToTarget();
                    break;
                case "action_connect_state":
                    // 打印机连接状态码
                    int state = intent.getIntExtra("state", -1);
                    // A missing state extra gives -1, which falls to default and is ignored; each
                    // listed code is passed on as its matching message, and 144 and 576 both lead
                    // to CONNECTED_FAIL.
                    switch (state) {
                        case 144:
                            Log.i(TAG, "connect state disconnect");
                            mHandler.obtainMessage(CONNECTED_FAIL).sendToTarget();
                            break;
                        case 288:
                            mHandler.obtainMessage(CONNECTING).sendToTarget();
                            break;
                        case 1152:
                            mHandler.obtainMessage(CONNECTED).sendToTarget();
                            break;
                        case 576:
                            mHandler.obtainMessage(CONNECTED_FAIL).sendToTarget();
                            break;
                        case 2304:
                            mHandler.obtainMessage(RE_CONNECTED).sendToTarget();
                            // After a reconnect, printing resumes on its own: RE_CONNECTED clears
                            // the notice now, and RE_CONNECTED_START_PRINT, posted 2000 ms later,
                            // clears the pause flag.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(RE_CONNECTED_START_PRINT), 2000);
                            break;
                        case 4608:
                            mHandler.obtainMessage(NO_RESPONSE).sendToTarget();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取到蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because getDeviceList already checked them before
                // discovery was started.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String deviceName = device.getName();
                    String address = device.getAddress();
                    // The first device with the printer name wins; after that, every unbonded
                    // device found just resends SEARCH_BT_FOUND, which has no further effect once
                    // the print dialog exists.
                    if (mBluetoothMac == null && deviceName != null && address != null && deviceName.equals(FRIGGA_BT_NAME)) {
                        mBluetoothMac = address;
                        mHandler.obtainMessage(SEARCH_BT_FOUND).sendToTarget();
                    } else if (mBluetoothMac != null) {
                        mHandler.obtainMessage(SEARCH_BT_FOUND).sendToTarget();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery ending without a match is the only path to SEARCH_BT_NOT_FOUND; if a
                // printer was already found, the end of discovery is ignored.
                if (mBluetoothMac == null) {
                    mHandler.obtainMessage(SEARCH_BT_NOT_FOUND).sendToTarget();
                }
            }
        }
    };
    /**
     * Created on the thread that constructs the activity, so dialog and toast work posted from
     * pool threads and receivers runs there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message except the one that opens the search spinner closes it, so the spinner
            // goes away as soon as a result, a connection state or a print update arrives.
            if (msg.what != SEARCH_BT_ING) {
                //取消掉蓝牙搜索对话框
                if (searchingDialog != null && searchingDialog.isShowing()
                ) {
                    searchingDialog.dismiss();
                    searchingDialog = null;
                }
            }
            Bundle data = msg.getData();
            switch (msg.what) {
                case UPDATE_PRINT_PERCENT:
                    // The percent text comes preformatted from sendLabel, so "33.33" is shown as
                    // the prefix string followed by "33.33%".
                    showPrintProgessDialog(getString(R.string.bt_data_sent_percent) + data.getString(PERCENT_KEY, "") + "%");
                    break;
                case PRINT_ERROR_OCCURS:
                    // Send errors from print pause the batch loop, relabel the progress dialog and
                    // show a notice whose OK closes the screen; the text falls back to err_unknown
                    // when the bundle has none.
                    stopPrintProcess();
                    showPrintProgessDialog(getString(R.string.bt_print_stoped));
                    showNoticeDialog(getString(R.string.bt_unkown_error) + " 【 " +
                            data.getString(ERROR_KEY, getString(R.string.err_unknown)) + " 】", true);
                    break;
                case PRINT_ING:
                    showPrintProgessDialog(getString(R.string.bt_printing));
                    break;
                case CONN_PRINTER:
                    Toast.makeText(BluetoothListActivity.this, getString(R.string.bt_connect_required), Toast.LENGTH_SHORT).show();
                    break;
                case PRINTER_COMMAND_ERROR:
                    Toast.makeText(BluetoothListActivity.this, getString(R.string.bt_command_error), Toast.LENGTH_SHORT).show();
                    break;
                case CONN_STATE_DISCONN:
                    // Closes the port only when slot id has a manager that reports connected;
                    // otherwise this message does nothing.
                    if (!(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState())) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
                        Toast.makeText(BluetoothListActivity.this, getString(R.string.bt_disconnected), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SEARCH_BT_ING:
                    // The spinner cannot be dismissed by back; its Cancel button is the only way
                    // out, and it closes the screen.
                    searchingDialog = new ProgressDialog(BluetoothListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    searchingDialog.setIndeterminate(true);
                    searchingDialog.setCancelable(false);
                    searchingDialog.setMessage(getString(R.string.bt_searching));
                    searchingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    searchingDialog.cancel();
                                    finish();
                                }
                            });
                    searchingDialog.show();
                    break;
                case SEARCH_BT_NOT_FOUND:
                    // With no printer there is nothing to continue with, so the notice closes the
                    // screen on OK.
                    setProgressMsg(getString(R.string.bt_no_available));
                    cancelProgressDialog();
                    showNoticeDialog(getString(R.string.bt_no_available),true);
                    break;
                case SEARCH_BT_FOUND:
                    cancelProgressDialog();
                    // showPrintAlert builds its dialog only once, so repeated SEARCH_BT_FOUND
                    // messages have no further effect.
                    showPrintAlert();
                    break;
                case CONNECTING:
                    showProgressDialog();
                    setProgressMsg(getString(R.string.bt_connect_ing) + "...");
                    break;
                case CONNECTED_FAIL:
                    setProgressMsg(getString(R.string.bt_connect_fail));
                    cancelProgressDialog();
                    showNoticeDialog(getString(R.string.bt_connect_fail_toast),true);
                    break;
                case CONNECTED:
                    // Only the connected state starts printing; printLabel queues the work on a
                    // pool thread, so the progress dialog can be cancelled right after.
                    setProgressMsg(getString(R.string.bt_connected_print));
                    printLabel();
                    cancelProgressDialog();
                    break;
                case RE_CONNECTED_START_PRINT:
                    startPrintProcess();
                    break;
                case RE_CONNECTED:
                    if (mNoticeDialog.isShowing()) {
                        mNoticeDialog.cancel();
                    }
                    setProgressMsg(getString(R.string.bt_printing));
                    break;
                case NO_RESPONSE:
                    // No response, an open cover and a paper error pause the job rather than end
                    // it; the notice uses finishOnConfirm false, so OK only closes it, and the
                    // loop resumes through the pause button or a reconnect.
                    stopPrintProcess();
                    showPrintProgessDialog(getString(R.string.bt_print_stoped));
                    showNoticeDialog(getString(R.string.bt_no_response), false);
                    break;
                case COVER_OPEN:
                    stopPrintProcess();
                    showPrintProgessDialog(getString(R.string.bt_print_stoped));
                    showNoticeDialog(getString(R.string.bt_paperbox_open), false);
                    break;
                case PAPER_ERROR:
                    stopPrintProcess();
                    showPrintProgessDialog(getString(R.string.bt_print_stoped));
                    showNoticeDialog(getString(R.string.bt_nopaper), false);
                    break;
                case ERROR_OCCURS:
                    // A general printer error pauses the loop, closes both progress dialogs and
                    // shows a notice whose OK finishes the activity.
                    stopPrintProcess();
                    cancelProgressDialog();
                    mPrintProgressDialog.dismiss();
                    showNoticeDialog(getString(R.string.bt_unkown_error), true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content view is set, so it stays directly
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Saved state is read before the launch intent, so a recreated activity keeps the same
        // report.
        if (savedInstanceState != null) {
            btData = (BtPrintResponse) savedInstanceState.getSerializable("bt_data");
        } else {
            btData = (BtPrintResponse) getIntent().getSerializableExtra("bt_data");
        }

        // checkPermission fills deniedPermissions and requestPermission reads it, so this order is
        // required; initBluetooth then runs either here, when all are granted, or from
        // onRequestPermissionsResult.
        checkPermission();
        requestPermission();
        /**
         * 注册蓝牙订阅者
         */
        IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Both discovery events go to mFindBlueToothReceiver; it is removed in onDestroy, not
        // onStop, so results still arrive while the screen is stopped.
        registerReceiver(mFindBlueToothReceiver, discoveryFilter);
        discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mFindBlueToothReceiver, discoveryFilter);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /**
         * 保存上个页面传来的值
         */
        outState.putSerializable("bt_data", btData);
        super.onSaveInstanceState(outState);
    }

    private void checkPermission() {
        // From API 31 (S), Bluetooth access is split into separate scan, advertise and connect
        // runtime permissions; older versions use the single BLUETOOTH permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            mPermissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            mPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            mPermissionList.add(Manifest.permission.BLUETOOTH);
        }
        // Only permissions not yet granted are kept, so when everything is already granted no
        // system prompt appears.
        for (String permission: mPermissionList) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PERMISSION_GRANTED) {
               deniedPermissions.add(permission);
            }
        }
    }

    private void requestPermission() {
        if (deniedPermissions.size() > 0) {
           String[] permissionArray = new String[this.deniedPermissions.size()];
            // The answer comes back in onRequestPermissionsResult with REQUEST_CODE.
            ActivityCompat.requestPermissions(this,
                    this.deniedPermissions.toArray(permissionArray),REQUEST_CODE);
        } else {
            initBluetooth();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted, except that a denied BLUETOOTH_ADVERTISE request is still
        // allowed through.
        boolean granted = grantResults.length != 0;
        for (int k = 0; k < grantResults.length; k++) {
            if (grantResults[k] != PERMISSION_GRANTED
                    && !permissions[k].equals(Manifest.permission.BLUETOOTH_ADVERTISE)) {
                granted = false;
            }
        }
        if (granted) {
            initBluetooth();
        } else {
            // On refusal the user can only close the screen or open this app's settings page; both
            // buttons finish the activity.
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.bt_print_permission_fail_alert_title)
                    .setMessage(R.string.bt_print_permission_fail_alert_content)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", "com.dorrovia.friggatrack", null));
                            startActivity(i);
                            dialog.cancel();
                            finish();
                        }
                    }).show();
        }

    }

    private void initBluetooth() {
        //获取蓝牙适配器

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so the screen closes after a
        // toast.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.bt_not_support, Toast.LENGTH_SHORT).show();
            this.finish();

        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // On API 31 and above, without BLUETOOTH_CONNECT the enable request is not made. The
            // user is sent to the app settings instead and the screen closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PERMISSION_GRANTED) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", "com.dorrovia.friggatrack",null));
                startActivity(i);
                finish();
                return;
            }
            // The user's answer arrives in onActivityResult with REQUEST_ENABLE_BT.
            startActivityForResult(enabler, REQUEST_ENABLE_BT);
        } else {
            // The adapter is already on, so the search for the printer starts at once.
            getDeviceList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_ENABLE_BT answers the enable prompt from initBluetooth; OK continues to the
        // device search, and any other result closes the screen.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                //获取已配对设备列表
                getDeviceList();
            } else {
                Toast.makeText(this, R.string.bt_not_open, Toast.LENGTH_SHORT).show();
                this.finish();
            }
        } else {
            if (resultCode == Activity.RESULT_OK && requestCode == BLUETOOTH_REQUEST_CODE) {
                closePort();
                String address = data.getStringExtra(EXTRA_DEVICE_ADDRESS);
                new DeviceConnFactoryManager.Build()
                        .setId(id)
                        .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                        .setMacAddress(address)
                        .build();
                Log.i(TAG, "onActivityResult: 连接蓝牙" + id);
                threadPool = ThreadPool.getInstantiation();
                threadPool.addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        } catch (Exception error) {
                            Log.e(TAG, "error = " + error);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取配对设备列表，查找打印机，未找到则开始搜索
     */
    protected void getDeviceList() {
        // The spinner message is queued, so it is handled only after this method returns; by then
        // a bonded match has already built the print dialog.
        mHandler.obtainMessage(SEARCH_BT_ING).sendToTarget();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName(); //蓝牙名称
                String address = device.getAddress(); //蓝牙设备mac地址
                // Bonded devices are checked by name first, and a match skips discovery entirely.
                if (deviceName != null && address != null && deviceName.equals(FRIGGA_BT_NAME)) {
                    mBluetoothMac = address;
                    mHandler.obtainMessage(SEARCH_BT_FOUND).sendToTarget();
                    // showPrintAlert runs now and again when SEARCH_BT_FOUND is handled; the
                    // second call finds printAlertDialog set and returns, and that message also
                    // closes the spinner queued above.
                    showPrintAlert();
                    return;
                }
            }
        }
        // When no bonded device has the name, including when the bonded set is empty, discovery
        // starts.
        discoveryDevice();
    }

    private void closePort() {
        // Acts only when a manager and its port exist; the reader is cancelled before the port is
        // closed, and mPort is cleared so a later call finds nothing to close.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].reader.cancel();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort.closePort();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort = null;
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        /**
         * 注册查询状态的广播接收者
         */
        IntentFilter filter = new IntentFilter();
        // Registered on start and removed in onStop, so printer states are handled only while the
        // screen is visible.
        filter.addAction("action_query_printer_state");
        filter.addAction("action_state_paper_err");
        filter.addAction("action_state_cover_open");
        filter.addAction("action_state_err_occurs");
        filter.addAction("action_connect_state");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        /**
         * 取消广播接收者
         */
        try {
            // unregisterReceiver throws if the receiver is not registered, and the catch keeps
            // onStop from failing.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If finishOnConfirm is true, OK closes the screen and a new dialog always replaces the old one. If it
     * is false, an existing dialog is reused and only its text changes. Nothing is shown once the
     * activity is finishing.
     */
    private void showNoticeDialog(String message,
                                  final boolean finishOnConfirm) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (null != mNoticeDialog) {
            if ( !finishOnConfirm) {
                if (!mNoticeDialog.isShowing()) {
                    mNoticeDialog.show();
                }
                mNoticeDialog.setMessage(message);
                return;
            } else {
                mNoticeDialog = null;
            }
        }
        mNoticeDialog = new AlertDialog.Builder(BluetoothListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnConfirm) {
                            finish();
                        } else {
                            // A notice that does not finish the screen is only cancelled on OK, so
                            // showNoticeDialog can show it again later with new text.
                            mNoticeDialog.cancel();
                        }
                    }
                }).show();
    }


    /**
     * 准备打印标签
     */
    public void printLabel() {
        Log.i(TAG, "准备打印");
        threadPool = ThreadPool.getInstantiation();
        // Runs on a pool thread because sendLabel sleeps and sends repeatedly until the whole
        // report is done.
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                //判断是否连接
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                        Log.i(TAG, "开始打印");
                        try {
                            mHandler.obtainMessage(PRINT_ING).sendToTarget();
                            sendLabel();
                        } catch (Exception e) {
                            // Any exception thrown out of sendLabel becomes ERROR_OCCURS, which
                            // closes the progress dialogs and offers to finish.
                            mHandler.obtainMessage(ERROR_OCCURS).sendToTarget();
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                    }
                } else {
                    mHandler.obtainMessage(CONN_PRINTER).sendToTarget();
                }

            }
        });
    }

    /**
     * 打印
     */
    private void sendLabel() {
        // Builds the report in three separately sent stages: header and summary with the column
        // title, then the reading rows in batches of ten, then the closing lines.
        EscCommand esc = new EscCommand();
        Log.i(TAG, "before data length = " + esc.getCommand().capacity());
        esc.addQueryPrinterStatus();
        esc.addInitializePrinter();
        esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.USA);
        // The title prints in font B at double width and eight times height; font A at normal size
        // with line spacing 40 follows for the rest.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_8);
        esc.addSelectCharacterFont(EscCommand.FONT.FONTB);
        esc.addText(getString(R.string.bt_title));
        esc.addPrintAndFeedLines((byte) 0x02);
        esc.addSetLineSpacing((byte) 40);
        esc.addSelectCharacterFont(EscCommand.FONT.FONTA);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        // Empty strings print as "--"; these getters must not return null, since isEmpty is called
        // on their results directly.
        esc.addText(getString(R.string.bt_tripid) + (btData.getTripId().isEmpty() ? "--" : btData.getTripId()) + "\n");
        esc.addText(getString(R.string.bt_company) + (btData.getCompany().isEmpty() ? "--" : btData.getCompany()) + "\n");
        // A device number of exactly 14 characters prints the "Smart Tag" label; any other length,
        // empty included, prints "Recorder".
        if (!btData.getTerNo().isEmpty() && btData.getTerNo().length() == 14) {
            esc.addText(getString(R.string.bt_device_name) + "Smart Tag" + "\n");
        } else {
            esc.addText(getString(R.string.bt_device_name) + "Recorder" + "\n");
        }
        esc.addText(getString(R.string.bt_device_no) + (btData.getTerNo().isEmpty() ? "--" : btData.getTerNo()) + "\n");

        // The firmware line prints only for an empty device number or one of exactly 8 characters.
        if (btData.getTerNo().isEmpty() || btData.getTerNo().length() == 8) {
            esc.addText(getString(R.string.bt_firmware) + (btData.getFirmwareVersion().isEmpty() ? "--" : btData.getFirmwareVersion()) + "\n");
        }


        Set<Map.Entry<String, BtPrintResponse.SensorData>> entriesSet = btData.getSensorsData().entrySet();
        for (Map.Entry<String, BtPrintResponse.SensorData> entry : entriesSet
        ) {
            String key = entry.getKey();
            BtPrintResponse.SensorData sensorData = entry.getValue();
            // Only the keys temp, humi and subTemp produce summary lines; humidity is cast to int,
            // so 56.8 prints as 56.
            switch (key) {
                case "temp":
                    esc.addText(getString(R.string.bt_highest_temp) + (sensorData.getHighest() == null ? "--" : sensorData.getHighest()) + "\u2103" + "\n");
                    esc.addText(getString(R.string.bt_lowest_temp) + (sensorData.getLowest() == null ? "--" : sensorData.getLowest()) + "\u2103" + "\n");
                    break;
                case "humi":
                    esc.addText(getString(R.string.bt_highest_humi) + (sensorData.getHighest() == null ? "--" : (int) sensorData.getHighest().floatValue()) + "%RH" + "\n");
                    esc.addText(getString(R.string.bt_lowest_humi) + (sensorData.getLowest() == null ? "--" : (int) sensorData.getLowest().floatValue()) + "%RH" + "\n");
                    break;
                case "subTemp":
                    esc.addText(getString(R.string.bt_highest_temp2) + (sensorData.getHighest() == null ? "--" : sensorData.getHighest()) + "\u2103" + "\n");
                    esc.addText(getString(R.string.bt_lowest_temp2) + (sensorData.getLowest() == null ? "--" : sensorData.getLowest()) + "\u2103" + "\n");
                    break;
                default:
                    break;
            }
        }

        // A null start or end time prints "--"; otherwise the time goes through
        // Utils.getFormatDateString with an empty second argument.
        esc.addText(getString(R.string.bt_start_time) + (btData.getStartTime() == null ? "--" : Utils.getFormatDateString(btData.getStartTime(), "")) + "\n");
        esc.addText(getString(R.string.bt_end_time) + (btData.getEndTime() == null ? "--" : Utils.getFormatDateString(btData.getEndTime(), "")) + "\n");

        Float highest = null;
        Float lowest = null;
        Long highestTime = null;
        Long lowestTime = null;
        Set<String> sensors = btData.getSensorsData().keySet();
        List<TimeValue> firstSensorValues = null;
        List<TimeValue> sensorValues = null;
        String second = null;
        Float sensorTwoHighest = null;
        Float sensorTwoLowest = null;
        Long sensorTwoHighestTime = null;
        Long sensorTwoLowestTime = null;

        Bundle b = new Bundle();
        // The row table is built only when a temp sensor exists; the temp list sets the row count,
        // and its highest and lowest times decide which rows are starred.
        if (sensors.contains("temp")) {
            BtPrintResponse.SensorData sensorData = btData.getSensorsData().get("temp");
            highestTime = sensorData.getHighestTime();
            highest  = sensorData.getHighest();
            lowestTime = sensorData.getLowestTime();
            lowest = sensorData.getLowest();
            firstSensorValues = sensorData.getData();
            int sensorCnt = sensors.size();
            // One sensor gives the single-column title; with two, temp is paired with humi if
            // present, else with subTemp. With any other count, neither a title nor row text is
            // added, though batches are still sent.
            if (sensorCnt == 1) {
                esc.addText(getString(R.string.bt_temp_title));
            }else if (sensorCnt == 2) {
                BtPrintResponse.SensorData data = null;
                if (sensors.contains("humi")) {
                    second = "humi";
                    data = btData.getSensorsData().get(second);
                    esc.addText(getString(R.string.bt_temp_humi_title));
                } else if (sensors.contains("subTemp")) {
                    second = "subTemp";
                    data = btData.getSensorsData().get(second);
                    esc.addText(getString(R.string.bt_temp_temp2_title));
                }
                sensorTwoHighest = data.getHighest();
                sensorTwoLowest = data.getLowest();
                sensorValues = data.getData();
                sensorTwoHighestTime = data.getHighestTime();
                sensorTwoLowestTime = data.getLowestTime();
            }

            // Everything accumulated so far, meaning header, summary lines and column title, goes
            // out in this one send.
            print(esc);
            // Each column's width is the larger of the widths Utils.sensorValueBit returns for its
            // highest and lowest values; second stays null when there is only one sensor.
            int sOneHighestLen = Utils.sensorValueBit(highest, "temp");

            int sTwoHighestLen = Utils.sensorValueBit(sensorTwoHighest, second);
            int sOneLowestLen = Utils.sensorValueBit(lowest, "temp");
            int sTwoLowestLen = Utils.sensorValueBit(sensorTwoLowest, second);
            int sensorOneLength = Math.max(sOneHighestLen, sOneLowestLen);
            Log.i(TAG, "sensorOneLength = " + (sensorOneLength) + "\n" +
                            "sOneHighestLen=" + sOneHighestLen + "\n" +
                            "sOneLowestLen=" + sOneLowestLen
            );
            int sensorTwoLength = Math.max(sTwoHighestLen, sTwoLowestLen);
            Log.i(TAG, "sensorTwoLength = " + (sensorTwoLength) + "\n" +
                            "sTwoHighestLen=" + sTwoHighestLen + "\n" +
                            "sTwoLowestLen=" + sTwoLowestLen
            );

            // 根据一行剩余的宽度决定星号前、两列之间是否多加空格
            int remaining = 10 - (sensorOneLength + sensorTwoLength);
            // Space left on a row out of a budget of 10: a remainder of 2 adds a blank before the
            // first star plus a column gap, 1 adds only the gap, 3 or more adds all three, and 0
            // or less adds none. For example, widths 4 and 4 leave 2.
            boolean isFirstExStar = false;
            boolean isSecondExStar = false;
            boolean isExSeparator = false;
            if (remaining != 2 ) {
                if (remaining == 1) {
                    isExSeparator = true;
                } else if (remaining > 0) {
                    isFirstExStar = true;
                    isSecondExStar = true;
                    isExSeparator = true;
                }
            } else {
                isFirstExStar = true;
                isExSeparator = true;
            }

            /**
             * 数据总条数
             */
            int sensorSize = firstSensorValues.size();
            // The row count comes from the temp list alone; a second sensor with fewer readings
            // shows "-" in the rows it lacks.
            Log.i(TAG, "sensorCnt = " + sensorCnt);
            //打印
            int index = 0;
            // Runs until the last batch is sent or cancel clears mStartPrint; while mStopPrint is
            // set it keeps looping without sleeping or sending, so a pause takes effect between
            // batches.
            while (mStartPrint) {
                if (!mStopPrint) {
                    try {
                        // Waits 1000 ms before each batch and 2000 ms when index is a nonzero
                        // multiple of 100, which is every tenth ten-row batch.
                        if (index > 0 && index % 100 == 0) {
                            Thread.sleep(2000);
                        } else {
                            Thread.sleep(1000);
                        }
                        Log.i(TAG, "esc.getCommand().size(); = " + esc.getCommand().size());
                        // The previous batch's bytes are cleared, so each batch starts again with
                        // the status query, initialisation and font settings before its rows.
                        esc.getCommand().clear();
                        esc.addQueryPrinterStatus();
                        esc.addInitializePrinter();
                        esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.USA);
                        esc.addSetLineSpacing((byte) 40);
                        esc.addSelectCharacterFont(EscCommand.FONT.FONTA);
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        Log.i(TAG, "休息一下，继续打印 index = " + index);
                        for (int i = index; i <= index + 10; i++) {
                            // Rows index to end-1 are appended, where end is min(index + 10,
                            // sensorSize), and they are sent when i reaches end. With 30 readings,
                            // index 0 reports 10/30*100 as "33.33", index 10 reports "66.67", and
                            // index 20 reports "100" and ends the loop.
                            if (i >= (index + 10 > sensorSize ? sensorSize : index + 10)) {
                                // Skipped while the cancel confirmation shows, because
                                // showPrintProgessDialog would otherwise bring the progress dialog
                                // back over it.
                                if (mFinishPrintDialog == null || !mFinishPrintDialog.isShowing()
                                ) {
                                    NumberFormat nf = NumberFormat.getInstance();
                                    nf.setMaximumFractionDigits(2);//控制保留小数点后2位
                                    b.putString(PERCENT_KEY, nf.format((float)(index + 10) /sensorSize * 100) );
                                    Message msg = mHandler.obtainMessage(UPDATE_PRINT_PERCENT);
                                    msg.setData(b);
                                    msg.sendToTarget();
                                }
                                print(esc);
                                // On the last batch both flags end the while loop; otherwise index
                                // moves on by ten and the for loop exits to wait for the next
                                // pass.
                                if (index + 10 >= sensorSize) {
                                    mStopPrint = true;
                                    mStartPrint = false;
                                    break;
                                }
                                index += 10;
                                break;
                            } else {
                                TimeValue sensorOneData = firstSensorValues.get(i);
                                Long time = sensorOneData.getTime();
                                Float sensorValue = sensorOneData.getVal();
                                // Float.MAX_VALUE marks a missing reading, which prints as "--".
                                String value = sensorValue.floatValue() == Float.MAX_VALUE ? "--" : sensorValue + "";
                                int temLen = Utils.sensorValueBit(sensorValue, "temp");
                                String temSpace = "";
                                // Left-pads the value to the column width, so width 5 and value
                                // width 3 give two spaces.
                                for (int iSpace = 0; iSpace < sensorOneLength - temLen; iSpace ++) {
                                    temSpace += BT_BLANK;
                                }
                                // Rows whose time equals temp's highest or lowest time get a star;
                                // other rows get blanks of the same width so the next column stays
                                // aligned.
                                if (time.equals(highestTime) || time.equals(lowestTime)) {
                                    value = temSpace + value + (isFirstExStar ? " *" : "*") ;
                                } else {
                                    value = temSpace + value + (isFirstExStar ? "  " : " ");
                                }
                                if (sensorCnt == 2) {
                                    // Defaults for rows past the end of the second list: value
                                    // MAX_VALUE, time 0, shown as "-".
                                    Float secondValue = Float.MAX_VALUE;
                                    String secondVal;
                                    Long time2 = 0L;
                                    //传感器2的数据条数
                                    int sensorCntLen = sensorValues.size();
                                    if (i < sensorCntLen) {
                                        TimeValue sensorTwoData = sensorValues.get(i);
                                        time2 = sensorTwoData.getTime();
                                        secondValue = sensorTwoData.getVal();
                                        if (secondValue.floatValue() == Float.MAX_VALUE) {
                                            secondVal = "--";
                                        } else  {
                                            secondVal = secondValue + "";
                                        }
                                        // Humidity is cast to int, so 61.7 prints as "61"; the
                                        // missing-value marker keeps "--".
                                        if (second.equals("humi") && secondValue.floatValue() != Float.MAX_VALUE) {
                                            secondVal = (int) secondValue.floatValue() + "";
                                        }
                                    } else {
                                        secondVal = "-";
                                    }

                                    int humLen = Utils.sensorValueBit(secondValue, second);
                                    String secondSpace = "";
                                    for (int iSpace = 0; iSpace < sensorTwoLength - humLen; iSpace ++) {
                                        secondSpace += BT_BLANK;
                                    }
                                    // The second column gets a star on matching times but no
                                    // trailing blanks otherwise, because it ends the line.
                                    if (time2.equals(sensorTwoHighestTime) || time2.equals(sensorTwoLowestTime)) {
                                        secondVal = secondSpace + secondVal + (isSecondExStar ? " *" : "*") ;
                                    } else {
                                        secondVal = secondSpace + secondVal;
                                    }
                                    esc.addText(Utils.getFormatDateString(time, "") + " " + value
                                            + (isExSeparator ? BT_BLANK : "" ) + secondVal
                                            + "\n");
                                } else if (sensorCnt == 1) {
                                    // Single-sensor rows put four spaces between the time and the
                                    // value.
                                    esc.addText(Utils.getFormatDateString(time, "") + " "
                                            + " " + " " + " " + value
                                            + "\n");
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Cancel skips this block. After a normal exit, the delivery and recipient lines, paper
        // feed and sound command are sent, 100% is shown for 2000 ms, and the activity finishes.
        if (!mCancelPrint) {
            esc.getCommand().clear();
            esc.addPrintAndFeedLines((byte) 0x02);
            esc.addText(getString(R.string.bt_delivery));
            esc.addPrintAndLineFeed();
            esc.addText(getString(R.string.bt_recipient));
            esc.addPrintAndFeedLines((byte) 2);
            esc.addSound((byte) 0, (byte) 1);
            print(esc);
            try {
                b.putString(PERCENT_KEY, "100" );
                Message msg = mHandler.obtainMessage(UPDATE_PRINT_PERCENT);
                msg.setData(b);
                msg.sendToTarget();
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }



    }

    private void print(EscCommand esc) {
        // Sends the whole current command buffer in one call; callers decide when the buffer is
        // cleared.
        Vector<Byte> datas = esc.getCommand();
        // An empty slot is reported as PRINT_ERROR_OCCURS with the not-paired text; a send failure
        // passes the exception message, and when that is null the handler falls back to
        // err_unknown.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null) {
            Log.i(TAG, "sendLabel: 打印机为空");
            Bundle b = new Bundle();
            b.putString(ERROR_KEY, getString(R.string.bt_devices_no_paired));
            Message msg = mHandler.obtainMessage(PRINT_ERROR_OCCURS);
            msg.setData(b);
            msg.sendToTarget();
            return;
        }

        try {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
        }  catch (Exception e) {
            Bundle b = new Bundle();
            b.putString(ERROR_KEY, e.getMessage());
            Message msg = mHandler.obtainMessage(PRINT_ERROR_OCCURS);
            msg.setData(b);
            msg.sendToTarget();
            Log.e(TAG, "print error = " + e.getMessage());
        }
    }


    private void discoveryDevice() {
        //如果此设备正在执行设备发现,执行cancelDiscovery()方法中断设备发现
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        //调用startDiscovery方法开始进行设备发现
        mBluetoothAdapter.startDiscovery();
    }

    private void showPrintAlert() {
        // Needs a found printer; the dialog is built once and kept, so later calls do nothing.
        if (mBluetoothMac == null) {
            return;
        }
        if (printAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // The message shows the number of temp readings, or 0 when there is no temp sensor.
            int tempSize = 0;
            Set<String> keys = btData.getSensorsData().keySet();
            if (keys != null && keys.contains("temp")) {
                tempSize = btData.getSensorsData().get("temp").getData().size();
            }
            builder.setTitle(getString(R.string.bt_print_alert_title));
            builder.setMessage(getString(R.string.bt_print_alert_content, tempSize));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stops discovery and closes any old port before building a new manager for
                    // slot id, then opens the port on a pool thread. Printing starts only when
                    // receiver later gets an action_connect_state mapped to CONNECTED.
                    mBluetoothAdapter.cancelDiscovery();
                    //先关闭数据通道
                    closePort();
                    //建立新的连接
                    final String address = mBluetoothMac;
                    new DeviceConnFactoryManager.Build()
                            .setId(id)
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                            .setMacAddress(address)
                            .build();
                    Log.i(TAG, "onActivityResult: 连接蓝牙" + id);
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                            } catch (Exception e) {
                                Log.e(TAG, "error = " + e);
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            printAlertDialog = builder.show();
        }
    }

    private void showPrintProgessDialog(String msg) {
        // Built on the first call; later calls show it again if hidden and replace its text,
        // unless the activity is finishing.
        if (mPrintProgressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(getString(R.string.bt_print_title));
            builder.setMessage(msg);
            builder.setCancelable(false);
            // The pause button gets a null listener here and its own View listener after show, so
            // pressing it toggles pause without closing the dialog.
            builder.setPositiveButton(getString(R.string.bt_pause_print), null);
            builder.setNegativeButton(getString(R.string.bt_cancel_print), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // Cancel asks for confirmation; the confirm dialog is built once and shown
                    // again on later presses.
                    if (mFinishPrintDialog == null) {
                        AlertDialog.Builder finishBuilder = new AlertDialog.Builder(BluetoothListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        finishBuilder.setTitle(getString(R.string.bt_cancel_print) + "?");
                        finishBuilder.setMessage(getString(R.string.bt_cancel_confirm));
                        finishBuilder.setCancelable(false);
                        finishBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming sets all three flags so the batch loop exits without
                                // the closing lines, then closes the screen.
                                mCancelPrint = true;
                                mStopPrint = true;
                                mStartPrint = false;
                                mPrintProgressDialog.dismiss();
                                dialogInterface.dismiss();
                                finish();
                            }
                        });
                        finishBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Pressing cancel closed the progress dialog, so backing out of
                                // the confirmation shows it again.
                                if (!mPrintProgressDialog.isShowing()) {
                                    mPrintProgressDialog.show();
                                }
                                mFinishPrintDialog.dismiss();
                            }
                        });
                        mFinishPrintDialog = finishBuilder.show();
                    } else {
                        if (!mFinishPrintDialog.isShowing()) {
                            mFinishPrintDialog.show();
                        }
                    }
                }
            });
            mPrintProgressDialog = builder.show();
            Button btnPause = mPrintProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pause flag decides whether this press resumes or pauses.
                    if (mStopPrint) {
                        startPrintProcess();
                    } else {
                        stopPrintProcess();
                    }

                }
            });
        } else if (!isFinishing()) {
            if (!mPrintProgressDialog.isShowing()) {
                mPrintProgressDialog.show();
            }
            mPrintProgressDialog.setMessage(msg);
        }
    }

    private void stopPrintProcess() {
        mStopPrint = true;
        // Holds the batch loop before its next batch and relabels the button as continue; the null
        // check covers errors that arrive before the progress dialog exists.
        if (mPrintProgressDialog != null) {
            mPrintProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.bt_continue_print));
        }
    }

    private void startPrintProcess() {
        // Lets the batch loop send again and relabels the button as pause.
        mStopPrint = false;
        if (mPrintProgressDialog != null) {
            mPrintProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.bt_pause_print));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelProgressDialog();
        // These flags end a running batch loop at its next check.
        mStopPrint = true;
        mStartPrint = false;
        mCancelPrint = false;
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        Log.i(TAG, "onDestory ");
        try {
            if (mFindBlueToothReceiver != null) {
                unregisterReceiver(mFindBlueToothReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every port is closed before the pool is stopped and released.
        DeviceConnFactoryManager.closeAllPort();
        if (threadPool != null) {
            threadPool.stopThreadPool();
            threadPool = null;
        }
    }
}
