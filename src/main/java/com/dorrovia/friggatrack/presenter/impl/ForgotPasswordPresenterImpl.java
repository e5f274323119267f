/*
 * Sends a password reset request for an email address that passes the format check. A bad address
 * shows a toast and sends nothing. After the request, the dialog is closed and a toast shows the
 * message for the result code.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;

import com.dorrovia.friggatrack.model.IUserModel;
import com.dorrovia.friggatrack.model.UserModelImpl;
import com.dorrovia.friggatrack.presenter.IForgotPasswordPresenter;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IBaseView;

public class ForgotPasswordPresenterImpl implements IForgotPasswordPresenter {
    private final IBaseView forgotPasswordView;
    private final IUserModel userModel;

    public ForgotPasswordPresenterImpl(IBaseView forgotPasswordView) {
        this.forgotPasswordView = forgotPasswordView;
        this.userModel = new UserModelImpl();
    }

    @Override
    public void submit(String email) {
        if (Utils.isValidEmail(email)) {
            forgotPasswordView.showProgressDialog();
            userModel.resetPassword(email, new IUserModel.OnResetPasswordListener() {
                @Override
                public void onResult(boolean success, final int errorCode) {
                    // The dialog is closed directly on the callback thread. Only the toast is
                    // posted to the handler.
                    forgotPasswordView.cancelProgressDialog();
                    forgotPasswordView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The same toast call handles success and failure, and the message
                            // depends only on errorCode.
                            ErrorMsg.showToast((Context) forgotPasswordView, errorCode);
                        }
                    });
                }
            });
        } else {
            ErrorMsg.showToast((Context) forgotPasswordView, ErrorMsg.ERR_SYS_INVALID_EMAIL);
        }
    }
}
