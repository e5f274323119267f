package com.dorrovia.friggatrack.model;

import android.util.Log;

import com.dorrovia.friggatrack.bean.UserBean;
import com.dorrovia.friggatrack.callback.IHttpCallBack;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Ends journeys by unbinding an order from the backend.
 */
public class OrderModelImpl implements IOrderModel{
    private final static String TAG = "FGA.OrderModelImpl";

    @Override
    public void endJourney(String orderId,
                           OnEndJourneyListener listener
    ) {
        try {
            String token = UserBean.getInstance().getToken();
            // Without a token, the call fails locally with code 88889 and no request is sent.
            if (token.isEmpty()) {
                listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, true);
                return;
            }

            String url = Config.getUrl() + "/wap/order/unbind";

            // example
            // body = {
            //      "orderId": "orderId12345",
            // }
            JSONObject body = new JSONObject();
            // The backend identifies the journey to end only by orderId.
            body.put("orderId", orderId);

            // example
            // params = {
            //      "xx": "xx",
            // }
            JSONObject params = new JSONObject();
            // Placeholder query parameter sent with the request.
            params.put("xx", "xx");

            // Do end journey API call, using the body and parms
            HttpUtils.request(
                    "POST",             // method
                    url,                // URL
                    null,               // No need to set header
                    body,               // Body
                    params,             // Param
                    new IHttpCallBack() {                // Pass the instance of IHttpCallBack to the caller subscriber. Let the request() to do the callback when responsed
                        @Override
                        public void onFailure(int errCode) {
                            // Network-level failure: the listener still gets called, so the caller
                            // is never left waiting.
                            Log.e(TAG, "onFailure:" + errCode);
                            listener.onResult(false, errCode, true);   // listener is passed from the caller subscriber. and called here when received callback
                        }

                        @Override
                        public void onResponse(Response response) {
                            // Here is the callback when server responsed. Then parse the response by use the default parsing method
                            HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                                @Override
                                public void onSuccess(int errCode, JSONObject extData) {
                                    try {
                                        // parse the output data by using 'key'. e.g. {"shouldShowEnd":1}
                                        int data = extData.getInt("shouldShowEnd");
                                        // Only the value 1 means true; any other number gives
                                        // false.
                                        boolean shouldShowEnd = data == 1 ? true : false;

                                        // pass the parsed data to caller subscriber. by using OnEndJourneyListener
                                        listener.onResult(true, errCode, shouldShowEnd);
                                    } catch (Exception e) {
                                        Log.e(TAG, "onFailure:", e); // Parse data error. Do listener response manually.
                                        // Parse failure is reported with the server's errCode and
                                        // isComplete true, like other failures.
                                        listener.onResult(false, errCode, true);
                                    }
                                }

                                @Override
                                public void onFail(int errCode) { // Response error. Do listener response manually.
                                    listener.onResult(false, errCode, true);
                                }
                            });
                        }
                    }
            );
        } catch (Exception e) {
            // Exceptions thrown while building the request are only logged; the listener is not
            // called in that case.
            e.printStackTrace();
        }
    }
}
