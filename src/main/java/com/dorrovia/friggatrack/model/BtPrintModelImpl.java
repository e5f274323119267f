/*
 * Fetches Bluetooth print details for one device and an optional order with a GET request, then
 * passes the parsed BtPrintResponse or a failure code to the listener. It sends the request
 * without checking a login token. Path values fill the :deviceId and :orderId placeholders, and
 * optional time-range and interval filters go in the query.
 */
package com.dorrovia.friggatrack.model;

import android.util.Log;

import com.dorrovia.friggatrack.callback.IHttpCallBack;
import com.dorrovia.friggatrack.response.BtPrintResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.google.gson.Gson;

import okhttp3.Response;

import org.json.JSONObject;

public class BtPrintModelImpl implements IBtPrintModel{
    private static final String TAG = "FGA.BtPrintModelImpl";

    @Override
    public void getBtPrintDetail(String deviceId, final String orderId, long startTime,
                                 long endTime, int timeinterval, final OnBtPrintDetailListener listener) {
        try {
            String url = Config.getUrl() + "/wap/:deviceId/btPrintInfo/:orderId";
            JSONObject jsonPathParams = new JSONObject();
            jsonPathParams.put("deviceId", deviceId);
            // A null or empty orderId is sent as -1. Any other value must be a decimal integer,
            // because Integer.parseInt throws on text such as "A12", which ends in the outer catch
            // with no listener call.
            if(orderId == null || "".equals(orderId)) {
                jsonPathParams.put("orderId", -1);
            } else {
                jsonPathParams.put("orderId", Integer.parseInt(orderId));
            }
            JSONObject jsonQueryParams = new JSONObject();
            // Both bounds must be non-zero for the range to be sent. With startTime 0 and endTime
            // 1000, neither is sent.
            if(0l != startTime && 0l != endTime) {
                jsonQueryParams.put("startTime", startTime);
                jsonQueryParams.put("endTime", endTime);
            }
            // The interval is nested as filter.timeInterval inside the query, and only when it is
            // non-zero.
            if(0 != timeinterval) {
                JSONObject jsonFilter = new JSONObject();
                jsonFilter.put("timeInterval", timeinterval);
                jsonQueryParams.put("filter", jsonFilter);
            }
            HttpUtils.request("GET", url, jsonPathParams, jsonQueryParams, null, new IHttpCallBack() {
                @Override
                public void onFailure(int code) {
                    listener.onResult(false, code, null);
                }

                @Override
                public void onResponse(Response response) {
                    HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseJSONObject) {
                            Gson gson = new Gson();
                            try {
                                BtPrintResponse btPrintResponse = gson.fromJson(responseJSONObject.toString(), BtPrintResponse.class);
                                listener.onResult(true, code, btPrintResponse);
                            } catch (Exception e) {
                                Log.e(TAG, "parse getBtPrintDetail fail: " + e.getMessage());
                                // A parse failure here is reported as ERR_SYS_PARSE_JSON.
                                listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
                            }
                        }

                        @Override
                        public void onFail(int code) {
                            listener.onResult(false, code, null);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
