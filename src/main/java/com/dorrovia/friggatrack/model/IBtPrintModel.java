/*
 * Declares the Bluetooth print detail request and its listener, which receives a success flag, a
 * status code and the parsed response; BtPrintModelImpl passes null for the response on failure.
 */
package com.dorrovia.friggatrack.model;

import com.dorrovia.friggatrack.response.BtPrintResponse;

public interface IBtPrintModel {
    /**
     * Service response event listener.
     */
    interface OnBtPrintDetailListener {
        void onResult(final boolean isSuccessful, final int statusCode, BtPrintResponse btPrintResponse);
    }
    /**
     * Bluetooth print info.
     */
    void getBtPrintDetail(String deviceId, String orderId, long startTime, long endTime, int timeinterval, OnBtPrintDetailListener onBtPrintDetailListener);
}
