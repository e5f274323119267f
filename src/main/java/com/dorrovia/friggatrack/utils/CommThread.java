package com.dorrovia.friggatrack.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrovia.friggatrack.MyApplication;
import com.dorrovia.friggatrack.view.activity.BaseNFCActivity;
import com.dorrovia.friggatrack.view.bean.NfcStartParams;
import com.fmsh.nfcinstruct.GeneralNFC;

import java.util.concurrent.CountDownLatch;

/**
 * Worker thread for the NFC tag chip. It runs the command in msg.what against the tag held by
 * GeneralNFC and answers the UI handler (MyApplication.getHandler()) with
 * Message{what = command, obj = Bundle{"status", "data"}}, or what = -1 with
 * Bundle{"errorCode", "statusType", "errorMsg"} when the chip reports an error.
 */
public class CommThread extends Thread {

    private final CountDownLatch mReady = new CountDownLatch(1);
    private Handler mWorkerThreadHan;
    private BaseNFCActivity mContext;

    public CommThread() {
        setDaemon(true);
    }

    @Override
    public void run() {
        Looper.prepare();
        mWorkerThreadHan = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                execute(msg);
            }
        };
        mReady.countDown();
        Looper.loop();
    }

    /**
     * Waits until run() has created the handler, so it can be used right after start().
     */
    public Handler getWorkerThreadHan() {
        try {
            mReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mWorkerThreadHan;
    }

    public void setContext(BaseNFCActivity context) {
        mContext = context;
    }

    private void execute(Message msg) {
        GeneralNFC nfc = GeneralNFC.getInstance();
        Message reply = Message.obtain();
        reply.what = msg.what;
        Bundle bundle = new Bundle();
        boolean status = true;
        String[] data;
        try {
            switch (msg.what) {
                case MyConstant.TAG_STATUS_BASIC_DATA:
                    data = nfc.readBasicData();
                    break;
                case MyConstant.TAG_STATUS_READ_TERNO:
                    data = new String[]{nfc.readUid()};
                    break;
                case MyConstant.TAG_STATUS_CHECK_STATUS:
                    status = nfc.checkStatus();
                    data = new String[]{String.valueOf(status)};
                    break;
                case MyConstant.TAG_STATUS_SET_AND_START: {
                    NfcStartParams p = (NfcStartParams) msg.getData().getSerializable("nfc_start_param_extra");
                    long start = nfc.startLogging(p.getIntervalSeconds(), p.getStartDelay(), p.getMin(), p.getMax(),
                            p.getCount(), p.getMode());
                    data = new String[]{String.valueOf(start)};
                    break;
                }
                case MyConstant.TAG_STATUS_STOP:
                    nfc.stopLogging(msg.getData().getString("pwd"));
                    data = new String[]{"true"};
                    break;
                case MyConstant.TAG_STATUS_READ_DATA:
                    data = nfc.readRecords();
                    break;
                case MyConstant.TAG_STATUS_GET_START_TIME:
                    data = new String[]{String.valueOf(nfc.readStartTime())};
                    break;
                default:
                    status = false;
                    data = new String[0];
                    break;
            }
            bundle.putBoolean("status", status);
            bundle.putStringArray("data", data);
        } catch (GeneralNFC.NfcException e) {
            reply.what = -1;
            bundle.putInt("errorCode", e.getErrorCode());
            bundle.putInt("statusType", msg.what);
            bundle.putString("errorMsg", mContext != null
                    ? ErrorMsg.get(mContext, e.getErrorCode(), ErrorMsg.NFC_MODEL) : e.getMessage());
        }
        reply.obj = bundle;
        Handler uiHandler = MyApplication.getHandler();
        if (uiHandler != null) {
            uiHandler.sendMessage(reply);
        }
    }
}
