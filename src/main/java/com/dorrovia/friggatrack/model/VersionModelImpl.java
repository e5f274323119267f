/*
 * Asks the server for the latest app version, sending language, an app code, a fixed local version
 * and env, then decides whether an update exists. It compares the server's dot-separated version
 * against the local one part by part as integers. The result goes to onCheckSuccess with a force
 * flag and the server's version, change log and download link, and transport or server errors go
 * to onCheckFail.
 */
package com.dorrovia.friggatrack.model;

import android.text.TextUtils;

import com.dorrovia.friggatrack.callback.IHttpCallBack;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.utils.LanguageUtils;

import okhttp3.Response;

import org.json.JSONObject;

public class VersionModelImpl implements IVersionModel{
    private final static String TAG = "VersionModelImpl";
    @Override
    public void check(OnVersionCheckListener onVersionCheckListener) {
        try {
            String url = Config.getUrl() + "/wap/update/check";
            JSONObject body = new JSONObject();
            body.put("language", LanguageUtils.getLanCheckVersion());
            // Sends app 1 when Config.getDefaultLanguage() == "zh" holds, otherwise 2.
            body.put("app", Config.getDefaultLanguage() == "zh" ? 1 : 2);
            // This version literal must match the one in the version comparison below (arrLocal), or the comparison is made
            // against a different version than the one sent.
            body.put("version", "1.11.27");
            body.put("env", 1);

            // run api call
            HttpUtils.request(
                    "GET",
                    url,
                    null,
                    body,
                    null,
                    new IHttpCallBack() {
                        @Override
                        public void onFailure(int errCode) {
                            onVersionCheckListener.onCheckFail(errCode);
                        }

                        @Override
                        public void onResponse(Response response) {
                            HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                                @Override
                                public void onSuccess(int errCode, JSONObject extData) {
                                    try {
                                        boolean hasNew = false;
                                        String fwVersion = extData.getString("version");
                                        String logs = extData.getString("content");
                                        int update = extData.getInt("updateType");
                                        String downloadUrl = extData.getString("downloadUrl");
                                        // Forced only when updateType is exactly 1; any other
                                        // value is optional.
                                        boolean isForce = update == 1;
                                        // An empty server version skips the comparison, so hasNew
                                        // stays false while success is still reported with that
                                        // empty version.
                                        if (!TextUtils.isEmpty(fwVersion)) {
                                            String[] arrServer = fwVersion.split("\\.");
                                            // Local parts come from the same literal sent as
                                            // "version" in the body.
                                            String[] arrLocal = "1.11.27".split("\\.");
                                            // The first differing part decides. Against 1.11.27,
                                            // "1.12.0" is newer (12 > 11), "1.10.99" is not (10 <
                                            // 11 stops the loop), and "1.11" is not (the parts
                                            // match and the loop ends).
                                            for (int i = 0; i < arrServer.length; i++) {
                                                // A non-numeric part such as "1-beta" throws
                                                // NumberFormatException, which the catch below
                                                // prints, and neither listener method runs.
                                                int s = Integer.parseInt(arrServer[i]);
                                                if (i < arrLocal.length) {
                                                    int l = Integer.parseInt(arrLocal[i]);
                                                    if (s > l) {
                                                        hasNew = true;
                                                        break;
                                                    } else if (s < l) {
                                                        // server version is older
                                                        break;
                                                    }
                                                } else {
                                                    hasNew = true;
                                                }
                                            }
                                        }
                                        onVersionCheckListener.onCheckSuccess(
                                                hasNew,
                                                isForce,
                                                fwVersion,
                                                logs,
                                                downloadUrl
                                        );
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(int errCode) {
                                    onVersionCheckListener.onCheckFail(errCode);
                                }
                            });
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
