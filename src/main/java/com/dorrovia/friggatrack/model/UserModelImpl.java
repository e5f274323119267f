/*
 * Runs login, logout and password reset against the server and answers login-state queries from
 * the session object in UserBean. Each network method builds a JSON body, passes it to
 * HttpUtils.request, and reports through its listener from either the transport failure callback
 * or the onSuccess and onFail of HttpUtils.parseResponse. A successful login writes rememberMe,
 * token and user id into UserBean. isLogin and getUerId read those values back, and doLogout
 * clears them through UserBean.logout, so a login must succeed before the other two report a
 * logged-in user.
 */
package com.dorrovia.friggatrack.model;

import com.dorrovia.friggatrack.bean.UserBean;
import com.dorrovia.friggatrack.callback.IHttpCallBack;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;

import okhttp3.Response;

import org.json.JSONObject;

public class UserModelImpl implements IUserModel {
    private final static String TAG = "UserModelImpl";

    /**
     * Session object from UserBean.getInstance(), fetched once at construction; doLogin writes to
     * it, isLogin and getUerId read it, and doLogout clears it.
     */
    private final UserBean user;

    public UserModelImpl() {
        this.user = UserBean.getInstance();
    }

    @Override
    public void doLogin(String email,
                        String pwd,
                        final OnLoginResultListener listener
    ) {
        try {
            String url = Config.getUrl() + "/wap/user/login";

            // example
            // body = {
            //      "email": "user@mail.example",
            //      "password": "123456"
            // }
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("password", pwd);

            JSONObject param = HttpUtils.getEmptyJSONObject();

            // run api call
            HttpUtils.request(
                    "POST",
                    url,
                    null,
                    body,
                    param,
                    new IHttpCallBack() {
                        @Override
                        public void onFailure(int errorCode) {
                            listener.onResult(false, errorCode);
                        }

                        @Override
                        public void onResponse(Response response) {
                            // parse response
                            HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                                @Override
                                public void onSuccess(int errorCode, JSONObject extData) {
                                    // Declared outside the try so nothing is stored until all
                                    // three keys parse; if "userId" is missing, the earlier token
                                    // and rememberMe stay as they were.
                                    final int rememberMe;
                                    final String token;
                                    final int userId;
                                    try {
                                        // get data from response
                                        rememberMe = extData.getInt("rememberMe");
                                        // The session token comes from the response's "id" key,
                                        // not a key named token.
                                        token = extData.getString("id");
                                        userId = extData.getInt("userId");
                                    } catch (Exception e) {
                                        // On a parse error nothing is stored and the listener
                                        // is told the login failed with 80002.
                                        e.printStackTrace();
                                        listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON);
                                        return;
                                    }
                                    // Stored before the listener runs, so a listener that calls
                                    // isLogin sees true, provided the token is non-empty and
                                    // userId is non-zero.
                                    user.setRememberMe(rememberMe);
                                    user.setToken(token);
                                    user.setUserId(userId);

                                    // do listener response to subject
                                    listener.onResult(true, errorCode);
                                }

                                @Override
                                public void onFail(int errCode) {
                                    // A server-side failure passes its code through unchanged and
                                    // leaves UserBean untouched.
                                    listener.onResult(false, errCode);
                                }
                            });
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doLogout(final OnLogoutResultListener listener) {
        try {
            String url = Config.getUrl() + "/users/logout";

            // example
            // params = {
            //      "xx": "xx",
            // }
            JSONObject param = new JSONObject();
            param.put("xx", "xx");

            // With no token there is no server session to end, so the session is cleared locally
            // and success with code 0 is reported without any request.
            if (user.getToken().isEmpty()) {
                user.logout();
                listener.onResult(true, 0);
                return;
            }

            // run api call
            HttpUtils.request(
                    "POST",
                    url,
                    null,
                    null,
                    param,
                    new IHttpCallBack() {
                        @Override
                        public void onFailure(int errCode) {
                            listener.onResult(false, errCode);
                        }

                        @Override
                        public void onResponse(Response response) {
                            HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                                @Override
                                public void onSuccess(int errCode, JSONObject extData) {
                                    // The session is cleared only on a parsed success; after a
                                    // transport or server failure the token remains and isLogin
                                    // still returns true.
                                    user.logout();
                                    listener.onResult(true, 0);
                                }

                                @Override
                                public void onFail(int errCode) {
                                    listener.onResult(false, errCode);
                                }
                            });
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLogin() {
        // Both parts must hold: a token "abc" with userId 0 counts as logged out, as does userId
        // 42 with an empty token.
        return !user.getToken().isEmpty() &&
                user.getUserId() != 0;
    }

    @Override
    public int getUerId() {
        // 0 doubles as the not-logged-in value, so a stored id is returned only while isLogin
        // holds.
        if (isLogin()) {
            return user.getUserId();
        }
        return 0;
    }

    @Override
    public void resetPassword(String mail,
                              final OnResetPasswordListener listener
    ) {
        try {
            String url = Config.getUrl() + "/wap/user/forgetPassword";

            // example
            // body = {
            //      "email": "user@mail.example"
            // }
            JSONObject body = new JSONObject();
            body.put("email", mail);

            // example
            // params = {
            //      "xx": "xx",
            // }
            JSONObject param = new JSONObject();
            param.put("xx", "xx");

            HttpUtils.request(
                    "POST",
                    url,
                    null,
                    body,
                    param,
                    new IHttpCallBack() {
                        @Override
                        public void onFailure(int errCode) {
                            listener.onResult(false, errCode);
                        }

                        @Override
                        public void onResponse(Response response) {
                            HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                                @Override
                                public void onSuccess(int errCode, JSONObject extData) {
                                    // Success always reports code 0, whatever code parseResponse
                                    // passed in.
                                    listener.onResult(true, 0);
                                }

                                @Override
                                public void onFail(int errCode) {
                                    listener.onResult(false, errCode);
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
