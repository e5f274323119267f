package com.dorrovia.friggatrack.callback;

import com.dorrovia.friggatrack.bean.TagBasicDataBean;
import com.dorrovia.friggatrack.bean.TagDataUploadBean;

/**
 * Groups the listeners for NFC tag operations: reading the tag's terNo, its basic data and its
 * logged data, starting and ending a tag, fetching the start time and checking whether it runs,
 * plus dismissal and the end of a countdown. Most follow a start, success and failed pattern, with
 * each failure carrying an int code and a message.
 */
public interface INfc {
    // 扫描Nfc设备
    interface OnTagTerNoReadListener {
        void nfcTerNoStartScan();

        void nfcTerNoReadedSuccess(String terNo);

        void nfcTerNoReadedFailed(int code, String msg);
    }

    interface OnTagBasicDataReadListener {
        void nfcBasicDataStartScan();

        void nfcBasicDataReadedSuccess(TagBasicDataBean basicData);

        void nfcBasicDataReadedFailed(int code, String msg);
    }

    //读取nfc标签信息
    interface OnTagDataReadListener {
        void nfcDataStartScan();

        void nfcDataReadedSuccess(String terNo, TagDataUploadBean tagDataUpload);

        void nfcDataReadedFailed(int code, String msg);
    }

    interface OnTagStartListener {
        void nfcStartScan();

        void nfcStartSuccess(long startTime);

        void nfcStartFailed(int code, String msg);
    }

    /**
     * Has no start callback, unlike the other tag operations.
     */
    interface OnTagStartTimeGetListener {
        void nfcStartTimeGetSuccess(long startTime);

        void nfcStartTimeGetFailed(int code, String msg);
    }

    interface OnTagEndListener {
        void nfcEndScan();

        void nfcEndSuccess();

        void nfcEndFailed(int code, String msg);
    }

    interface OnTagStatusCheckListener {
        void nfcStatusStartScan();

        void nfcStatusCheckSuccess(boolean isRunning, String msg);

        /**
         * Its first argument is named type, not code as in the other failure callbacks.
         */
        void nfcStatusCheckFailed(int type, String msg);
    }

    interface OnNfcDismissListener {
        void nfcDismiss();
    }

    interface OnProgressCountDownListener {
        void progressEnd();
    }
}
