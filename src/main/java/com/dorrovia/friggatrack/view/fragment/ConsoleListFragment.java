/*
 * Drives the console screen's NFC tag workflows: adding a tag device, reading and uploading a
 * tag's logged data, and ending a tag's trip, plus buttons that open the real-time add screen and
 * the tag settings screen. Each tag button resets the processed-tag list and calls addTag, readTag
 * or endTag. These set one of three mode flags, register this fragment with the host for NFC and
 * location callbacks, and open the scan dialog. The read and end flows then chain asynchronous
 * steps: basic tag data, a server device check, a tag data read and the data upload, then an end
 * command and unbind upload, or an unbind alone in one read case. State passes between steps
 * through fields, and each step reports through the host's progress bar, ending at 100 with
 * success or an error message.
 */
package com.dorrovia.friggatrack.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.dorrovia.friggatrack.response.DeviceCheckResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.activity.AddDeviceActivity;
import com.dorrovia.friggatrack.view.activity.TagSettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the NFC, device-model and location callbacks itself and registers as the listener
 * with the host (mContext) and the model, so most asynchronous steps come back to methods of this
 * class.
 */
public class ConsoleListFragment extends BaseFragment implements INfc.OnTagTerNoReadListener, INfc.OnTagDataReadListener,
        IDeviceModel.OnDataUploadListener, IDeviceModel.OnDeviceCheckListener, ILocation.OnLocationListener,
        INfc.OnTagEndListener, IDeviceModel.OnUnBindUploadedListener, IDeviceModel.OnEventUploadedListener,
        INfc.OnTagBasicDataReadListener {
    private final String TAG = "FGA.Console";

    /**
     * Message type that mHandler routes to processDataUploaded.
     */
    private static final int MSG_DATA_UPLOADED_RESULT = 0x01;

    private Button btnTagAddDevice;
    private Button btnTagStart;
    private Button btnTagReadData;
    private Button btnTagEnd;
    private Button btnRealTimeAddDevice;
    private IDeviceModel deviceModel;

    private LocationBean mLocationBean;

    /**
     * Mode flags. addTag, readTag and endTag each set one true and the other two false, and
     * callbacks branch on them. Failure paths clear the read and end flags, so late callbacks from
     * a finished attempt take no branch.
     */
    private boolean isReadTag;
    private boolean isAddTag;
    private boolean isEndTag;

    /**
     * Tag numbers handled successfully in the current batch. The More button's re-entry keeps the
     * list, so the count button shows a running total. Contains checks keep each number once.
     */
    private List<String> tagNos;

    private TagBasicDataBean mBasicDataBean;

    /**
     * Bound time from the last data read, passed to uploadUnBind. In the read flow a value of 0
     * shows success without waiting for the unbind result.
     */
    private long tagBoundedTime;
    /**
     * Copied from the basic data's isRunning. Together with the check response's active state, it
     * decides between unbinding, sending the end command or finishing at once.
     */
    private boolean tagIsRunning;

    /**
     * Server check result for the current tag, stored on every check callback whether or not it
     * succeeded. Later steps read the tag number and active state from it, and those steps start
     * only after a successful check.
     */
    private DeviceCheckResponse deviceCheckResponse;

    /**
     * A Handler built with the no-arg constructor binds to the looper of the thread that creates
     * the fragment. onDataUploaded posts here, so processDataUploaded's UI calls and flag changes
     * run on that thread rather than on the upload callback's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case MSG_DATA_UPLOADED_RESULT:
                    processDataUploaded(bundle.getBoolean("success"), bundle.getInt("code"));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cosole_list, container, false);
        initView(view);
        setView();
        return view;
    }

    private void initView(View v) {
        btnRealTimeAddDevice = v.findViewById(R.id.btnRealTimeAddDevice);
        btnTagAddDevice = v.findViewById(R.id.btnTagAddDevice);
        btnTagReadData = v.findViewById(R.id.btnTagReadData);
        btnTagStart = v.findViewById(R.id.btnTagStart);
        btnTagEnd = v.findViewById(R.id.btnTagEnd);

        deviceModel = new DeviceModelImpl();
    }


    private void setView() {
        btnRealTimeAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(getActivity(), AddDeviceActivity.class));
            }
        });
        btnTagAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list per press makes the count start from zero.
                tagNos = new ArrayList<>();
                addTag();
            }
        });
        btnTagReadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagNos = new ArrayList<>();
                readTag();
            }
        });
        btnTagStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagSettingActivity.class);
                // Starting a tag is handed to the settings screen, opened with tag_is_setting
                // false.
                intent.putExtra("tag_is_setting", false);
                mContext.startActivity(intent);
            }
        });
        btnTagEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagNos = new ArrayList<>();
                endTag();
            }
        });
    }

    /**
     * add tag
     */
    private void addTag() {
        // Add flow: command status 1 with the tag-number listener makes the host report the
        // scanned number to nfcTerNoReadedSuccess.
        isAddTag = true;
        isReadTag = false;
        isEndTag = false;
        mContext.setOnTagTerNoReadListener(this);
        mContext.mNfcCommandStatus = 1;
        mContext.nfcDialog();

        // After a More click the list holds earlier tags, so the count is shown again in the new
        // dialog. On a first press the list is empty and the count stays hidden.
        if (tagNos.size() > 0) {
            mContext.setCountBtnVisibility(true);
            mContext.setCountBtnContent(tagNos.size() + "");
        }

        // More re-runs this method without resetting tagNos, so one session can add several tags
        // in turn.
        mContext.nextTimeNeedMore(true);
        mContext.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // process for more
                addTag();
            }
        });
        // Location is requested on every entry. onReveiveLocation stores it for the uploads and
        // events that follow.
        mContext.startGetLocation();
        mContext.setOnLocationListener(this);

        mContext.setNfcScanedDismiss(false);
    }

    /**
     * Same dialog setup as addTag, but command status 0 and the basic-data listener send the first
     * scan to nfcBasicDataReadedSuccess.
     */
    private void readTag() {
        isReadTag = true;
        isEndTag = false;
        isAddTag = false;

        mContext.mNfcCommandStatus = 0;
        mContext.setOnTagBasicDataReadListener(this);
        mContext.nfcDialog();

        if (tagNos.size() > 0) {
            mContext.setCountBtnVisibility(true);
            mContext.setCountBtnContent(tagNos.size() + "");
        }
        mContext.nextTimeNeedMore(true);
        mContext.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // process for more
                readTag();
            }
        });
        mContext.setNfcScanedDismiss(false);

        mContext.startGetLocation();
        mContext.setOnLocationListener(this);
    }

    /**
     * end trip
     */
    private void endTag() {
        // Differs from readTag only in the flag it sets. Both flows share the basic-data read and
        // device check and split in onDeviceCheckResult.
        isEndTag = true;
        isReadTag = false;
        isAddTag = false;
        mContext.mNfcCommandStatus = 0;
        mContext.setOnTagBasicDataReadListener(this);
        mContext.nfcDialog();

        if (tagNos.size() > 0) {
            mContext.setCountBtnVisibility(true);
            mContext.setCountBtnContent(tagNos.size() + "");
        }
        mContext.nextTimeNeedMore(true);
        mContext.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // process for more
                endTag();
            }
        });
        mContext.setNfcScanedDismiss(false);

        mContext.startGetLocation();
        mContext.setOnLocationListener(this);
    }

    @Override
    public void nfcTerNoStartScan() {
        mContext.setProgressBar(20, getString(R.string.nfc_notice_start_scan));
    }

    @Override
    public void nfcTerNoReadedSuccess(final String terMac) {

        // Only the add flow acts on a tag number; in other modes the read is ignored.
        if (isAddTag) { // 新增一个USG
            mContext.setTitle(getString(R.string.device_list_add_new));
            mContext.setProgressBar(80, getString(R.string.nfc_add_device_ing_hint));
            // 启动处理新增USG
            deviceModel.addTagDevice(terMac, new IDeviceModel.OnAddDeviceListener() {
                @Override
                public void onResult(boolean addResult, int code) {
                    if (addResult) {
                        // A tag already in the batch is not counted twice.
                        if (!tagNos.contains(terMac))
                            tagNos.add(terMac);
                        // Posted to the main looper with a 10 ms delay, so the count and progress
                        // updates run on the UI thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContext.setCountBtnVisibility(true);
                                mContext.setCountBtnContent(tagNos.size() + "");
                                mContext.setProgressBar(100, true, null);

                            }
                        }, 10);

                    } else {
                        mContext.setProgressBar(100, false, ErrorMsg.get(mContext, code));
                    }
                }
            });
        }
    }

    @Override
    public void nfcTerNoReadedFailed(int errorCode, String errorMsg) {

    }

    /**
     * 此处不用
     */
    @Override
    public void nfcDataStartScan() {

    }

    @Override
    public void nfcBasicDataStartScan() {
        mContext.setProgressBar(20, getString(R.string.nfc_notice_start_scan));
    }

    @Override
    public void nfcBasicDataReadedSuccess(TagBasicDataBean basicData) {
        // Reached in both the read and end flows, so the else branch is the end flow.
        if (isReadTag) { // 读取数据只是更新为读取数据即可
            mContext.setTitle(getString(R.string.nfc_notice_read_ing));
        } else { // 结束行程，需要更新启动为结束行程
            mContext.setTitle(getString(R.string.nfc_notice_end_ing));
        }
        mBasicDataBean = basicData;
        tagIsRunning = basicData.isRunning();
        mContext.setProgressBar(25, getString(R.string.nfc_start_check_device_status_hint));
        //检测设备的状态
        deviceModel.deviceCheck(basicData.getTerNo(), this);
    }

    @Override
    public void nfcBasicDataReadedFailed(int errorCode, String errorMsg) {
        // Clears the previous tag's basic data so nfcDataReadedSuccess skips setting the realtime
        // temperature. No progress update is made here.
        mBasicDataBean = null;
    }

    @Override
    public void nfcDataReadedSuccess(String terMac, TagDataUploadBean tagDataUploadBean) {

        // 上传读取数据成功的事件
        TagEventUploadBean readEventBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(),
                3, true, 0, null, mBasicDataBean,
                mLocationBean);
        // Read-success event built with 3, the check's tag number, the basic data and the latest
        // location. onEventUploadedResult ignores its result.
        deviceModel.uploadEvent(readEventBean, this);


        // filterUploadedDatas compares the read sensor records with the check response. A
        // non-empty result triggers an upload. An empty one goes straight to onDataUploaded(true,
        // 0) as a success.
        List<TagSensorBean> result = Utils.filterUploadedDatas(deviceCheckResponse, tagDataUploadBean.getTagSensorBeans());

        tagBoundedTime = tagDataUploadBean.getBounded();
        // Only the read flow calls notifyNfcNoNeed here, because the end flow may still send the
        // end command to the tag afterwards.
        if (isReadTag) { // 行程中的数据读取（记录事件）
            // 提示NFC不需要再贴近
            mContext.notifyNfcNoNeed();
            mContext.setProgressBar(80, getString(R.string.nfc_upload_data_ing_hint));
        } else if (isEndTag) { // 结束行程中的数据读取（记录事件）
            mContext.setProgressBar(80, getString(R.string.nfc_upload_data_ing_hint));
        }

        if (mBasicDataBean != null) {
            // The upload carries the temperature from the earlier basic-data read.
            tagDataUploadBean.setRealtimeTemp(mBasicDataBean.getTemp());
        }

        if (result.size() > 0) {

            // 上传数据
            deviceModel.uploadData(
                    terMac, tagIsRunning,
                    tagDataUploadBean,
                    mLocationBean,
                    this);
        } else {
            onDataUploaded(true, 0);
        }

    }

    @Override
    public void nfcDataReadedFailed(int errorCode, String errorMsg) {

        // A failed read ends the attempt: both flags are cleared and a failed event with the error
        // code and message is uploaded. The progress bar is not updated here.
        if (isReadTag) {
            isReadTag = false;
        }
        if (isEndTag) {
            isEndTag = false;
        }

        TagEventUploadBean readEventBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(),
                3, false, errorCode, errorMsg, mBasicDataBean,
                mLocationBean);
        deviceModel.uploadEvent(readEventBean, this);
    }

    /**
     * Marks the checked tag as done. After 10 ms on the main looper it shows the count and a
     * successful 100 progress. The read flow's successful endings pass through here.
     */
    private void goNextOne() {
        if (!tagNos.contains(deviceCheckResponse.getTerNo())) {
            tagNos.add(deviceCheckResponse.getTerNo());
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.setCountBtnVisibility(true);
                mContext.setCountBtnContent(tagNos.size() + "");
                mContext.setProgressBar(100, true, null);
            }
        }, 10);
    }

    @Override
    public void onDataUploaded(boolean success, int code) {
        // Called from the model's callback or directly from nfcDataReadedSuccess. The result
        // travels in a Bundle to mHandler, so processDataUploaded runs on the handler's thread.
        Message message = new Message();
        message.what = MSG_DATA_UPLOADED_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putBoolean("success", success);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    private void processDataUploaded(boolean success, int code) {
        if (success) {

            // The read flag is cleared before branching, so later callbacks for this attempt skip
            // the read branches.
            if (isReadTag) {
                isReadTag = false;
                // 设备已停止运行但仍处于激活状态时需要解绑
                if (!(!tagIsRunning && deviceCheckResponse.isActive())) {
                    goNextOne();
                } else {
                    // 告知等待上传
                    if (tagBoundedTime == 0) {
                        goNextOne();
                    } else {
                        mContext.setProgressBar(90, getString(R.string.nfc_end_async_unbind_hint));
                    }
                    // unBind
                    deviceModel.uploadUnBind(deviceCheckResponse.getTerNo(), tagBoundedTime, mLocationBean, new IDeviceModel.OnUnBindUploadedListener() {
                        @Override
                        public void onUnBindUploadedResult(boolean success, int errorCode) {
                            goNextOne();
                        }
                    });
                }

            } else if (isEndTag) { // 结束行程
                // 检测是否已解绑
                if (!deviceCheckResponse.isActive() && !tagIsRunning) {
                    isEndTag = false;
                    mContext.setProgressBar(100, true, null);
                } else {
                    // 继续进行结束行程的处理
                    mContext.setProgressBar(75, getString(R.string.nfc_end_begin_hint));
                    // Command status 8 with the end listener sends the end instruction on the next
                    // NFC turn. The result arrives at nfcEndSuccess or nfcEndFailed.
                    mContext.mNfcCommandStatus = 8;
                    mContext.setOnTagEndListener(this);
                    mContext.nextTurnSendInstruct();
                }
            }
        } else {
            // 未上传成功提示
            if (isReadTag) {
                // A failed upload clears whichever flow was active and shows the mapped error.
                isReadTag = false;
            }
            if (isEndTag) {
                isEndTag = false;
            }

            mContext.setProgressBar(100, false, ErrorMsg.get(mContext, code));
        }
    }

    @Override
    public void onDeviceCheckResult(boolean success, int code, DeviceCheckResponse res) {
        // Stored before the success check, so later steps always see the latest response.
        deviceCheckResponse = res;
        if (success) {
            if (isReadTag) { // 判断是否可以正常读取数据
                // A tag flagged as frequently read stops the read flow with its own message.
                // isReadTag stays set here.
                if (res.isFrequentlyRead()) { // 频繁读取
                    mContext.setProgressBar(100, false, getString(R.string.nfc_read_frequently));
                } else {
                    // 允许读取数据
                    mContext.setProgressBar(70, getString(R.string.nfc_read_data_ing_hint));
                    // Command status 9 with the data listener makes the next NFC turn read the
                    // logged data. The answer arrives in nfcDataReadedSuccess or
                    // nfcDataReadedFailed.
                    mContext.mNfcCommandStatus = 9;
                    mContext.setOnTagDataReadListener(this);
                    mContext.nextTurnSendInstruct();
                }


            } else if (isEndTag) { // 结束行程
                // Ending needs two conditions: the tag must be found under the account, and ending
                // must be allowed. If either is missing, the flow stops with its own error text.
                if (res.isExistBelowAccount()) {
                    if (res.isAllowEnd()) {
                        mContext.setProgressBar(70, getString(R.string.nfc_read_data_ing_hint));
                        mContext.mNfcCommandStatus = 9;
                        mContext.setOnTagDataReadListener(this);
                        mContext.nextTurnSendInstruct();
                    } else {
                        isEndTag = false;
                        mContext.setProgressBar(100, false, getResources().getString(R.string.err_end_is_not_allowed));
                    }

                } else {
                    isEndTag = false;
                    mContext.setProgressBar(100, false, getResources().getString(R.string.err_tag_not_found));
                }
            }
        } else {
            // A failed check clears the active flow and shows the error mapped from its code.
            if (isReadTag) {
                isReadTag = false;
            }
            if (isEndTag) {
                isEndTag = false;
            }
            // 提示检测设备状态失败
            mContext.setProgressBar(100, false, ErrorMsg.get(mContext, code));

        }
    }

    @Override
    public void onReveiveLocation(boolean success, LocationBean locationBean, int failedCode) {
        // Stored even when success is false. Later events and uploads use the last value received,
        // or null before any arrives.
        mLocationBean = locationBean;
    }

    @Override
    public void nfcEndScan() {

    }

    /**
     * The tag confirmed the end. The event is built with 4 and success, then the unbind runs with
     * this fragment as listener, so onUnBindUploadedResult finishes the flow.
     */
    @Override
    public void nfcEndSuccess() {
        // 停止提示用户靠近
        mContext.notifyNfcNoNeed();

        // 上传结束行程事件
        TagEventUploadBean endEventBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(),
                4, true, 0, null,
                mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(endEventBean, this);

        // 告知等待上传
        mContext.setProgressBar(90, getString(R.string.nfc_end_async_unbind_hint));
        // unBind
        deviceModel.uploadUnBind(deviceCheckResponse.getTerNo(), tagBoundedTime, mLocationBean, this);


    }

    /**
     * A failed end clears the flag and uploads a failed event with the error code and message. No
     * progress update is made here.
     */
    @Override
    public void nfcEndFailed(int errorCode, String errorMsg) {
        isEndTag = false;

        // 上传结束失败
        TagEventUploadBean endEventBean = new TagEventUploadBean(deviceCheckResponse.getTerNo(),
                4, false, errorCode, errorMsg,
                mBasicDataBean, mLocationBean);
        deviceModel.uploadEvent(endEventBean, this);
    }

    /**
     * Reached only from nfcEndSuccess, since the read flow's unbind uses its own listener. It
     * closes the end flow for either outcome. On success it counts the tag as goNextOne does;
     * otherwise it shows the mapped error.
     */
    @Override
    public void onUnBindUploadedResult(boolean success, int code) {
        isEndTag = false;
        if (success) {
            if (!tagNos.contains(deviceCheckResponse.getTerNo())) {
                tagNos.add(deviceCheckResponse.getTerNo());
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.setCountBtnVisibility(true);
                    mContext.setCountBtnContent(tagNos.size() + "");
                    mContext.setProgressBar(100, true, null);
                }
            }, 10);
        } else {
            mContext.setProgressBar(100, false, ErrorMsg.get(mContext, code));
        }
    }


    /**
     * Event upload results are not acted on, so no flow waits on them.
     */
    @Override
    public void onEventUploadedResult(boolean success, int code) {

    }
}
