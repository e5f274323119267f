/*
 * Logs the user out from the main screen. It stops push delivery, shows a progress dialog and asks
 * the user model to log out. When the model calls back, whatever the outcome, it posts a task that
 * dismisses the dialog and starts LoginActivity in a fresh task.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrovia.friggatrack.model.IUserModel;
import com.dorrovia.friggatrack.model.UserModelImpl;
import com.dorrovia.friggatrack.presenter.IMainPresenter;
import com.dorrovia.friggatrack.thirdparty.jpush.JPush;
import com.dorrovia.friggatrack.view.IBaseView;
import com.dorrovia.friggatrack.view.activity.LoginActivity;

public class MainPresenterImpl implements IMainPresenter {
    private final Context context;
    private final IBaseView mainView;
    private final IUserModel userModel;
    /**
     * Set by the first doLogout and never cleared in this class, so later calls on the same
     * instance do nothing.
     */
    private boolean locked;

    public MainPresenterImpl(IBaseView mainView) {
        this.mainView = mainView;
        context = (Context) mainView;
        userModel = new UserModelImpl();
    }

    private void runOnView(Runnable runnable) {
        if (null != runnable) {
            mainView.getHandler().post(runnable);
        }
    }

    @Override
    public void doLogout() {
        if (locked) {
            return;
        }

        locked = true;

        // Push is stopped before the network call, so it stops even if the logout request fails.
        JPush.stop(context);

        mainView.showProgressDialog();
        userModel.doLogout(new IUserModel.OnLogoutResultListener() {
            @Override
            public void onResult(boolean success, int errorCode) {
                runOnView(new Runnable() {
                    @Override
                    public void run() {
                        mainView.cancelProgressDialog();
                        Activity activity = (Activity) mainView;
                        // We don't care the result.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the existing task, so the main screen
                        // is gone and Back from login leaves the app.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }
}
