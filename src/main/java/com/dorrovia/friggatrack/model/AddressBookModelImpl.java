/*
 * Sends address book create, delete, update and paged-list requests to the server and reports each
 * outcome through a listener callback. Every method first checks that the shared UserBean holds a
 * non-empty token. It then builds the endpoint from Config.getUrl(), packs path, query and body
 * values into JSONObjects and passes them with the HTTP verb to HttpUtils.request. A transport
 * failure arrives in onFailure, while a received response goes through HttpUtils.parseResponse,
 * which splits it into onSuccess or onFail; each path is forwarded to the listener. The class
 * keeps no state besides its log tag.
 */
package com.dorrovia.friggatrack.model;

import android.util.Log;

import com.dorrovia.friggatrack.bean.UserBean;
import com.dorrovia.friggatrack.callback.IHttpCallBack;
import com.dorrovia.friggatrack.response.AddressBook;
import com.dorrovia.friggatrack.response.GetAddressBookResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.google.gson.Gson;

import okhttp3.Response;

import org.json.JSONObject;

public class AddressBookModelImpl implements IAddressBookModel {
    private static final String TAG = "FGA.AddressBookModelImpl";

    @Override
    public void add(AddressBook addressBook, OnRequestListener onRequestListener) {
        // Any exception thrown while building the request, for example from a null addressBook,
        // lands in the catch below and is only printed, so the listener gets no callback in that
        // case.
        try {
            // check local token
            UserBean userBean = UserBean.getInstance();
            // A missing token is reported as ERR_SYS_TOKEN_INVALID, and the return stops the HTTP
            // call from being made.
            if (userBean.getToken().isEmpty()) {
                onRequestListener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
                return;
            }

            // Config.getUrl() adds the /api segment to the configured domain, so this becomes the
            // domain followed by /api/wap/addressbook/add.
            String url = Config.getUrl() + "/wap/addressbook/add";
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("name", addressBook.getName());
            jsonParams.put("address", addressBook.getAddress());
            jsonParams.put("phone", addressBook.getPhone());

            // The arguments are verb, URL, path parameters, query parameters, body and callback.
            // This path has no placeholder, so both parameter slots are null.
            HttpUtils.request("POST", url, null, null, jsonParams, new IHttpCallBack() {
                @Override
                public void onFailure(int code) {
                    onRequestListener.onResult(false, code);
                }

                @Override
                public void onResponse(Response response) {
                    HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseJSONObject) {
                            onRequestListener.onResult(true, code);
                        }

                        @Override
                        public void onFail(int code) {
                            onRequestListener.onResult(false, code);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(int id, OnRequestListener onRequestListener) {
        try {
            // check local token
            UserBean userBean = UserBean.getInstance();
            if (userBean.getToken().isEmpty()) {
                onRequestListener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
                return;
            }

            // The :id placeholder is paired with the id key put into jsonPathParams below.
            String url = Config.getUrl() + "/wap/addressbook/:id";
            // 路径参数必须是按照路径中的参数顺序来排序，否则拼路径的时候顺序也就错了。
            JSONObject jsonPathParams = new JSONObject();
            jsonPathParams.put("id", id);

            HttpUtils.request("DELETE", url, jsonPathParams, null, null, new IHttpCallBack() {
                @Override
                public void onFailure(int code) {
                    onRequestListener.onResult(false, code);
                }

                @Override
                public void onResponse(final Response response) {
                    HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseJSONObject) {
                            // This try wraps the listener call itself. If onResult(true, ...)
                            // throws, the listener is called a second time with false and
                            // ERR_SYS_INTERNAL.
                            try {
                                onRequestListener.onResult(true, code);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                onRequestListener.onResult(false, ErrorMsg.ERR_SYS_INTERNAL);
                            }
                        }

                        @Override
                        public void onFail(int code) {
                            onRequestListener.onResult(false, code);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void modify(int id, AddressBook addressBook, OnRequestListener onRequestListener) {
        try {
            // check local token
            UserBean userBean = UserBean.getInstance();
            if (userBean.getToken().isEmpty()) {
                onRequestListener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
                return;
            }

            String url = Config.getUrl() + "/wap/addressbook/:id/modify";
            // 路径参数必须是按照路径中的参数顺序来排序，否则拼路径的时候顺序也就错了。
            JSONObject jsonPathParams = new JSONObject();
            jsonPathParams.put("id", id);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("name", addressBook.getName());
            jsonParams.put("address", addressBook.getAddress());
            jsonParams.put("phone", addressBook.getPhone());

            // Sent as PUT, with the id in the path and the edited fields in the body, built the
            // same way as in add.
            HttpUtils.request("PUT", url, jsonPathParams, null, jsonParams, new IHttpCallBack() {
                @Override
                public void onFailure(int code) {
                    onRequestListener.onResult(false, code);
                }

                @Override
                public void onResponse(Response response) {
                    HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseJSONObject) {
                            onRequestListener.onResult(true, code);
                        }

                        @Override
                        public void onFail(int code) {
                            onRequestListener.onResult(false, code);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void list(String keyWord, int pageIndex, int pageSize, final OnListListener onListListener) {
        try {
            // check local token
            UserBean userBean = UserBean.getInstance();
            if (userBean.getToken().isEmpty()) {
                onListListener.onLoadComplete(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
                return;
            }

            String url = Config.getUrl() + "/wap/addressbook/list";
            JSONObject jsonQueryParams = new JSONObject();
            // An empty keyWord means no keyWord parameter is sent. A null keyWord throws here and
            // ends in the outer catch with no listener call.
            if (keyWord.length() > 0) {
                jsonQueryParams.put("keyWord", keyWord);
            }
            // Paging values are sent as given with no range check, so pageIndex 1 and pageSize 20
            // go straight into the query parameters.
            jsonQueryParams.put("pageSize", pageSize);
            jsonQueryParams.put("pageIndex", pageIndex);

            HttpUtils.request("GET", url, null, jsonQueryParams, null, new IHttpCallBack() {
                @Override
                public void onFailure(int code) {
                    onListListener.onLoadComplete(false, code, null);
                }

                @Override
                public void onResponse(final Response response) {
                    HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseJSONObject) {
                            Gson gson = new Gson();
                            String res = responseJSONObject.toString();
                            try {
                                // Gson maps the whole response object onto GetAddressBookResponse,
                                // and a shape that does not fit is reported as ERR_SYS_INTERNAL
                                // with a null response. The listener call sits in the same try, so
                                // a listener that throws on success is called again with false.
                                GetAddressBookResponse mGetListResponse = gson.fromJson(res, GetAddressBookResponse.class);
                                onListListener.onLoadComplete(true, code, mGetListResponse);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                onListListener.onLoadComplete(false, ErrorMsg.ERR_SYS_INTERNAL, null);
                            }
                        }

                        @Override
                        public void onFail(int code) {
                            onListListener.onLoadComplete(false, code, null);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
