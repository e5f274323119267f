/*
 * Builds and sends asynchronous OkHttp requests from URL templates and turns the replies into
 * callback results. request and requestWithFile share one pipeline: fill ':name' route
 * placeholders, move a 'filter' object from params into a header, append the remaining params as
 * an encoded query string, attach the stored token as Authorization, then enqueue and hand either
 * the raw Response or a mapped error code to IHttpCallBack. parseResponse is the usual next step
 * inside onResponse, unwrapping the server's {code, data} envelope into a ParseResponseCallback.
 * getEmptyJSONObject and isNetworkConnected are standalone helpers.
 */
package com.dorrovia.friggatrack.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dorrovia.friggatrack.bean.UserBean;
import com.dorrovia.friggatrack.callback.IHttpCallBack;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HttpUtils {
    public static final String TAG = "FGA.HttpUtils";

    /**
     * Returns at once; the result arrives later through callback on an OkHttp worker thread, not
     * the caller's thread. routeParams, params and json may each be null or empty. params is
     * modified when it holds a 'filter' object, so pass a copy if the caller reuses it.
     */
    public static void request(String method, String url, JSONObject routeParams, JSONObject params, JSONObject json, final IHttpCallBack callback) {
        // A new client is built for each call with a 10 s connect timeout and a 20 s read timeout,
        // and its interceptor rewrites every outgoing request's User-Agent.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request requestOrigin = chain.request();
                        // removeHeader before addHeader leaves exactly one User-Agent value;
                        // addHeader alone would append a second one.
                        Request requestWithUserAgent = requestOrigin.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", "ANDROID:1.11.27-amap")
                                .build();
                        return chain.proceed(requestWithUserAgent);
                    }
                }).build();
        Request.Builder requestBuilder = new Request.Builder();

        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>");
        Log.i(TAG, url);
        Log.i(TAG, "routeParams: " + routeParams);
        Log.i(TAG, "urlParams  : " + params);
        Log.i(TAG, "jsonBody   : " + json);

        //路由路径拼接
        if (routeParams != null && routeParams.length() > 0) {
            // Each key replaces every ':key' in the URL, e.g. '/device/:id/track' with {"id":"42"}
            // becomes '/device/42/track'. The key is compiled as a regex and the value goes
            // through replaceAll, so both follow Pattern's rules; an exception stops the remaining
            // keys but keeps substitutions already made.
            try {
                Iterator<String> routeIterator = routeParams.keys();
                while (routeIterator.hasNext()) {
                    String key = routeIterator.next();
                    String value = routeParams.getString(key);
                    url = Pattern.compile(":" + key).matcher(url).replaceAll(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-empty json becomes a UTF-8 JSON body, otherwise no body is set. OkHttp rejects a
        // null body for methods such as POST and PUT and rejects any body for GET and HEAD, so
        // method and json must agree; getEmptyJSONObject gives a non-empty object when a body must
        // exist.
        if (json != null && json.length() > 0){
            requestBuilder.method(method, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));
        } else {
            requestBuilder.method(method, null);
        }

        //url参数拼接
        if (params != null && params.length() > 0) {
            // A JSON object under 'filter' is sent as a header holding its JSON text and removed
            // from the caller's params; a 'filter' that is not an object stays and is encoded into
            // the query like any other value. Example: {"filter":{"day":3},"page":2} gives header
            // filter={"day":3} and query '?page=2'.
            JSONObject filter = params.optJSONObject("filter");
            if (filter != null){
                requestBuilder.addHeader("filter", filter.toString());
                params.remove("filter");
            }
            // Checked again because removing 'filter' may have emptied params, in which case no
            // '?' is appended.
            if (params.length() > 0) {
                StringBuilder sbParams = new StringBuilder(256);
                try {
                    boolean first = true;
                    Iterator<String> iterator = params.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Only values are URL-encoded (a space becomes '+'); keys are appended
                        // unchanged. E.g. {"q":"a b","n":1} yields '?q=a+b&n=1', in the
                        // JSONObject's key order.
                        String value = URLEncoder.encode(params.get(key).toString(), "UTF-8");
                        sbParams.append(first ? "?" : "&");
                        sbParams.append(key);
                        sbParams.append("=");
                        sbParams.append(value);
                        first = false;
                    }
                } catch (Exception e) {
                    // Parameters added before the failure are still appended below.
                    e.printStackTrace();
                }
                url += sbParams;
            }
        }

        // The token is sent as the bare Authorization value with no scheme prefix; without a token
        // the request goes out with no Authorization header.
        String token = UserBean.getInstance().getToken();
        if (token != null) {
            requestBuilder.addHeader("Authorization", token);
        }

        requestBuilder.url(url);
        Log.i(TAG, "final url  : " + url);
        Log.d(TAG, "<<<<<<<<<<<<<<<<<<<<<<");
        Call call = client.newCall(requestBuilder.build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "HTTP fail e:" + e);
                // 88885: cannot connect, 88886: timeout, 88888: other error
                int errCode = ErrorMsg.ERR_SYS_INTERNAL;
                // ConnectException and SocketTimeoutException are tested separately; any other
                // IOException keeps ERR_SYS_INTERNAL.
                if (e instanceof ConnectException) {
                    errCode = ErrorMsg.ERR_SYS_HTTP_CONNECT_EXCEPTION;
                } else if (e instanceof SocketTimeoutException) {
                    errCode = ErrorMsg.ERR_SYS_HTTP_TIMEOUT_EXCEPTION;
                }
                callback.onFailure(errCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status, 4xx and 5xx included, arrives here; the receiver owns the
                // Response and must read or close its body, for example through parseResponse.
                callback.onResponse(response);
            }
        });

    }

    /**
     * URL, header and callback handling match request, but the body is always a multipart form
     * holding the file, so method must allow a body (e.g. POST or PUT) and file must not be null.
     */
    public static void requestWithFile(String method, String url, JSONObject routeParams, JSONObject params, JSONObject json, File file, final IHttpCallBack callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request requestOrigin = chain.request();
                        Request requestWithUserAgent = requestOrigin.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", "ANDROID:1.11.27-amap")
                                .build();
                        return chain.proceed(requestWithUserAgent);
                    }
                }).build();
        Request.Builder requestBuilder = new Request.Builder();

        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>");
        Log.i(TAG, url);
        Log.i(TAG, "routeParams: " + routeParams);
        Log.i(TAG, "urlParams  : " + params);
        Log.i(TAG, "jsonBody   : " + json);

        //路由路径拼接
        if (routeParams != null && routeParams.length() > 0) {
            try {
                Iterator<String> routeIterator = routeParams.keys();
                while (routeIterator.hasNext()) {
                    String key = routeIterator.next();
                    String value = routeParams.getString(key);
                    url = Pattern.compile(":" + key).matcher(url).replaceAll(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //url参数拼接
        if (params != null && params.length() > 0) {
            JSONObject filter = params.optJSONObject("filter");
            if (filter != null){
                requestBuilder.addHeader("filter", filter.toString());
                params.remove("filter");
            }
            if (params.length() > 0) {
                StringBuilder sbParams = new StringBuilder(256);
                boolean first = true;
                try {
                    Iterator<String> iterator = params.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = URLEncoder.encode(params.get(key).toString(), "UTF-8");
                        sbParams.append(first ? "?" : "&");
                        sbParams.append(key);
                        sbParams.append("=");
                        sbParams.append(value);
                        first = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                url += sbParams;
            }
        }

        String token = UserBean.getInstance().getToken();
        if (token != null) {
            requestBuilder.addHeader("Authorization", token);
        }

        // The form has a fixed text part named 'param1' followed by the file under field 'file'.
        // The file part keeps the file's own name and is always labelled image/png, whatever the
        // file contains.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        multipartBodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"param1\""), RequestBody.create(null, "param1"));
        RequestBody requestBody = MultipartBody.create(MediaType.parse("image/png"), file);
        multipartBodyBuilder.addFormDataPart("file", file.getName(), requestBody);

        requestBuilder.method(method, multipartBodyBuilder.build());
        requestBuilder.url(url);
        Log.i(TAG, "final url  : " + url);
        Log.d(TAG, "<<<<<<<<<<<<<<<<<<<<<<");
        Call call = client.newCall(requestBuilder.build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "HTTP fail e:" + e);
                // 88885: cannot connect, 88886: timeout, 88888: other error
                int errCode = ErrorMsg.ERR_SYS_INTERNAL;
                if (e instanceof ConnectException) {
                    errCode = ErrorMsg.ERR_SYS_HTTP_CONNECT_EXCEPTION;
                } else if (e instanceof SocketTimeoutException) {
                    errCode = ErrorMsg.ERR_SYS_HTTP_TIMEOUT_EXCEPTION;
                }
                callback.onFailure(errCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }
        });

    }

    /**
     * Returns {"empty":""}. Its length of 1 lets it pass the non-empty checks in request, so it
     * can be passed as json where a body is required. Each call creates a new object that callers
     * may change.
     */
    public static JSONObject getEmptyJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("empty", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null context or no active network gives false. getActiveNetworkInfo needs the
     * ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Only HTTP 200 with a body is parsed, and the JSON field 'code' decides the outcome:
     * {"code":0,"data":{"n":1}} calls onSuccess(0, {"n":1}), while {"code":12} calls onFail(12).
     * Invalid JSON, a missing 'code' or a non-object 'data' become ERR_SRV_NOT_200, as does any
     * status other than 200 or 401. The callback runs on the calling thread.
     */
    public static void parseResponse(final Response response, final ParseResponseCallback callback) {
        final ResponseBody responseBody = response.body();
        Log.i(TAG, "response code: " + response.code());
        if (responseBody != null && response.code() == 200) {
            try {
                // string() reads the whole body and closes it, so a Response can be parsed only
                // once.
                String respInfo = responseBody.string();
                JSONObject jsonObject = new JSONObject(respInfo);
                int code = jsonObject.getInt("code");
                Log.i(TAG, "code         : " + code);
                if (code == 0) {
                    JSONObject data = null;
                    // 'data' is optional; when it is absent onSuccess receives null, so receivers
                    // must check for null.
                    if (jsonObject.has("data")) {
                        data = jsonObject.getJSONObject("data");
                        Log.i(TAG, "parseResponse: " + data.toString());
                    }
                    callback.onSuccess(code, data);
                } else {
                    if (jsonObject.has("message")) {
                        Log.i(TAG, "message      : " + jsonObject.getString("message"));
                    }
                    callback.onFail(code);
                }
            } catch (Exception e) {
                // This catch also covers exceptions thrown from onSuccess or onFail above, which
                // leads to a further onFail with ERR_SRV_NOT_200. Callbacks therefore should not
                // throw.
                e.printStackTrace();
                callback.onFail(ErrorMsg.ERR_SRV_NOT_200);
            }
        } else if (response.code() == 401) {
            // access token rejected
            callback.onFail(ErrorMsg.ERR_SYS_TOKEN_INVALID);
        } else {
            // A 200 reply with no body also ends here.
            callback.onFail(ErrorMsg.ERR_SRV_NOT_200);
        }
    }

    /**
     * onSuccess fires only for business code 0 and may receive null data. onFail receives either
     * the server's own non-zero code or one of ErrorMsg's codes.
     */
    public interface ParseResponseCallback {
        void onSuccess(int code, JSONObject object);

        void onFail(int errorCode);
    }
}
