/*
 * Backs the login screen: it fills the temperature-unit and version labels, logs in with email and
 * password, and looks up a single device's public detail by device id without a session. The view
 * must itself be a Context, and an Activity for login navigation. One `locked` flag guards
 * doLogin, query and queryPublicTagDetail together: each sets it before validating input, clears
 * it on every early return, and clears it again in the model callback. A successful lookup opens a
 * detail activity with a "detail_extra" payload. A successful login posts navigation to the device
 * list through the view's Handler.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.model.IUserModel;
import com.dorrovia.friggatrack.model.UserModelImpl;
import com.dorrovia.friggatrack.pojo.DetailExtraPOJO;
import com.dorrovia.friggatrack.pojo.TagDetailExtraPOJO;
import com.dorrovia.friggatrack.presenter.ILoginPresenter;
import com.dorrovia.friggatrack.response.QueryDetailResponse;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;
import com.dorrovia.friggatrack.thirdparty.jpush.JPush;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.ILoginView;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;

public class LoginImpl implements ILoginPresenter {
    private static final String TAG = "FGA.LoginImpl";
    private final ILoginView loginView;
    private final IUserModel userModel;
    private final IDeviceModel deviceModel;
    private final Context context;
    /**
     * While true, doLogin, query and queryPublicTagDetail all return at once with no feedback, so
     * every exit that does not reach a model callback must reset it.
     */
    private boolean locked;

    public LoginImpl(ILoginView loginView) {
        this.loginView = loginView;
        // ClassCastException here if the view is not a Context.
        context = (Context) loginView;
        userModel = new UserModelImpl();
        deviceModel = new DeviceModelImpl();

        // Push is stopped on the application context whenever the user model reports no logged-in
        // user.
        if (!userModel.isLogin()) {
            JPush.stop(context.getApplicationContext());
        }
        initViews();
    }

    private void initViews() {
        viewUpdateTempUnit();
        viewUpdateVersion();
    }

    private void viewUpdateTempUnit() {
        // Stored value 0 picks the degree label; any other value, e.g. 1, picks the Fahrenheit
        // label.
        int unit = Storage.getTempUnit();

        String unitText = null;
        if (unit == 0) {
            unitText = context.getResources().getString(R.string.degree);
        } else {
            unitText = context.getResources().getString(R.string.fahrenheit);
        }

        loginView.updateBtnTempUnitText(unitText);
    }

    private void viewUpdateVersion() {
        // The label is the ver_tag resource followed by the fixed number and the fixed suffix,
        // e.g. tag + " 1.11.27 Frigga".
        String versionStr = context.getResources().getString(R.string.ver_tag) + " 1.11.27";
        Storage.getVendorNet();
        versionStr += " " + "Frigga";
        loginView.updateVersion(versionStr);
    }

    @Override
    public void changeVersion() {
        viewUpdateVersion();
    }

    /**
     * Runs the task on the thread that owns the view's Handler; a null task is ignored.
     */
    private void runOnView(Runnable runnable) {
        if (null != runnable) {
            loginView.getHandler().post(runnable);
        }
    }

    @Override
    public void doLogin(String email, String password) {
        if (locked) {
            return;
        }

        // The lock is taken before validation, so each rejection below releases it itself.
        locked = true;
        // The email format is checked before network state, so an offline user with a bad address
        // sees the email error.
        if (!Utils.isValidEmail(email)) {
            ErrorMsg.showToast(context, ErrorMsg.ERR_SYS_INVALID_EMAIL);
            locked = false;
            return;
        }
        if (!HttpUtils.isNetworkConnected((Context) loginView)) {
            ErrorMsg.showToast(context, ErrorMsg.ERR_SYS_NO_NETWORK);
            locked = false;
            return;
        }
        // The dialog appears only once both checks pass.
        loginView.showProgressDialog();
        userModel.doLogin(email, password, new IUserModel.OnLoginResultListener() {
            @Override
            public void onResult(final boolean result, final int errorCode) {
                if (result) {
                    // A user id of 0 counts as absent; push is started only for a nonzero id,
                    // passed as its decimal string.
                    if (userModel.getUerId() != 0) {
                        JPush.start(LoginImpl.this.context, String.valueOf(userModel.getUerId()));
                    }
                    runOnView(new Runnable() {
                        @Override
                        public void run() {
                            // Opens the device list and finishes the login activity, which removes
                            // it from the back stack.
                            Activity activity = (Activity) loginView;
                            activity.startActivity(new Intent(activity, DeviceMainActivity.class));
                            activity.finish();
                        }
                    });
                } else {
                    runOnView(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, ErrorMsg.get((Context) loginView, errorCode,
                                    0), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Released on success and failure alike, before the dialog-dismiss task is posted.
                locked = false;
                runOnView(new Runnable() {
                    @Override
                    public void run() {
                        loginView.cancelProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Callback for query: on success it copies id, order id and the full response into a
     * DetailExtraPOJO and opens DeviceDetailActivity; on failure it posts an error toast for the
     * code.
     */
    private final IDeviceModel.OnDeviceDetailListener getDetailListener = new IDeviceModel.OnDeviceDetailListener() {
        @Override
        public void onResult(final boolean result, final int errorCode, QueryDetailResponse response) {
            loginView.cancelProgressDialog();
            if (result) {
                Context context = (Context) loginView;
                Intent intent = new Intent(context, DeviceDetailActivity.class);
                DetailExtraPOJO detailExtra = new DetailExtraPOJO();
                detailExtra.setDeviceId(response.getDeviceId());
                detailExtra.setOrderId(response.getOrderId());
                // The detail screen gets login false here, while NotificationListPresenterImpl
                // passes the model's real login state.
                detailExtra.setLogin(false);
                detailExtra.setDetailResponse(response);
                intent.putExtra("detail_extra", detailExtra);
                context.startActivity(intent);
            } else {
                runOnView(new Runnable() {
                    @Override
                    public void run() {
                        ErrorMsg.showToast((Context) loginView, errorCode);
                    }
                });
            }

            // Ends the lock taken in query, whichever branch ran.
            locked = false;
        }
    };

    /**
     * Same flow as getDetailListener, but builds a TagDetailExtraPOJO and opens
     * TagDeviceDetailActivity; it ends the lock taken in queryPublicTagDetail.
     */
    private final IDeviceModel.OnTagDeviceDetailListener getTagDetailListener = new IDeviceModel.OnTagDeviceDetailListener() {
        @Override
        public void onResult(final boolean result, final int errorCode, final QueryTagDetailResponse response) {
            loginView.cancelProgressDialog();
            if (result) {
                Context context = (Context) loginView;
                Intent intent = new Intent(context, TagDeviceDetailActivity.class);
                TagDetailExtraPOJO tagDetailExtra = new TagDetailExtraPOJO();
                tagDetailExtra.setDeviceId(response.getDeviceId());
                tagDetailExtra.setOrderId(response.getOrderId());
                tagDetailExtra.setLogin(false);
                tagDetailExtra.setDetailResponse(response);
                intent.putExtra("detail_extra", tagDetailExtra);
                context.startActivity(intent);
            } else {
                runOnView(new Runnable() {
                    @Override
                    public void run() {
                        ErrorMsg.showToast((Context) loginView, errorCode);
                    }
                });
            }

            locked = false;
        }
    };

    @Override
    public void query(final String deviceId) {
        if (locked) {
            return;
        }

        locked = true;
        // Here network state is checked before the id, the reverse of doLogin's order.
        if (!HttpUtils.isNetworkConnected((Context) loginView)) {
            ErrorMsg.showToast((Context) loginView, ErrorMsg.ERR_SYS_NO_NETWORK);
            locked = false;
            return;
        }
        // Only ids of exactly 8 or 14 characters pass, e.g. "12345678" passes and a 10-character
        // id shows the invalid-id toast; deviceId must not be null, since length() is called on
        // it.
        if ("".equals(deviceId) || !(deviceId.length()==8 || deviceId.length()==14)) {
            Context context=(Context) loginView;
            Toast.makeText(context, context.getString(R.string.login_invalid_device_id), Toast.LENGTH_SHORT).show();
            locked = false;
            return;
        }
        loginView.showProgressDialog();
        // The lock stays held until getDetailListener runs.
        deviceModel.queryPublicDetail(deviceId, getDetailListener);
    }

    @Override
    public void queryPublicTagDetail(final String deviceId,final boolean showProcess) {
        if (locked) {
            return;
        }
        locked = true;
        if (!HttpUtils.isNetworkConnected((Context) loginView)) {
            ErrorMsg.showToast((Context) loginView, ErrorMsg.ERR_SYS_NO_NETWORK);
            locked = false;
            return;
        }
        // Only 14-character ids pass this check.
        if ("".equals(deviceId) || !(deviceId.length()==14 || deviceId.length()==14)) {
            Context context=(Context) loginView;
            Toast.makeText(context, context.getString(R.string.login_invalid_device_id), Toast.LENGTH_SHORT).show();
            locked = false;
            return;
        }
        // With showProcess false no dialog is shown, though the listener still calls
        // cancelProgressDialog.
        if (showProcess) {
            loginView.showProgressDialog();
        }
        deviceModel.queryPublicTagDetail(deviceId, getTagDetailListener);
    }

    @Override
    public void changeTempUnit() {

        // Toggles the stored unit: 0 becomes 1, any other value becomes 0, then the label is
        // rebuilt.
        int unit = Storage.getTempUnit();

        if (unit == 0) {
            Storage.setTempUnit(1);
        } else {
            Storage.setTempUnit(0);
        }

        viewUpdateTempUnit();
    }
}
