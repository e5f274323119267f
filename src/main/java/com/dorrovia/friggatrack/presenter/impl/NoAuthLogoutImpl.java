/*
 * Turns a token-invalid error code from any presenter into a local sign-out. checkLogout ignores
 * every other code, so callers can pass each result code through it. On a match it stops push,
 * clears the UserBean session, and posts a task that opens LoginActivity in a cleared task and
 * shows the error toast.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.content.Intent;

import com.dorrovia.friggatrack.bean.UserBean;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.thirdparty.jpush.JPush;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IBaseView;
import com.dorrovia.friggatrack.view.activity.LoginActivity;

public class NoAuthLogoutImpl implements INoAuthLogoutPresenter{
    private final Context context;
    private final IBaseView mainView;
    /**
     * Set on the first token-invalid code and never reset, so later matching codes on this
     * instance are dropped, e.g. when several requests fail together.
     */
    private boolean locked;

    public NoAuthLogoutImpl(IBaseView mainView, Context context) {
        this.mainView = mainView;
        this.context = context;
    }

    private void runOnView(Runnable runnable) {
        if (null != runnable) {
            mainView.getHandler().post(runnable);
        }
    }

    @Override
    public void checkLogout(final int code) {
        // 88889: the session is no longer authorized
        if (code == ErrorMsg.ERR_SYS_TOKEN_INVALID) {
            if (locked) {
                return;
            }

            locked = true;
            JPush.stop(context);
            // The session is cleared locally only; no server logout is made.
            UserBean.getInstance().logout();
            runOnView(new Runnable() {
                @Override
                public void run() {
                    // We don't care the result.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    // The toast text comes from the same code that triggered the sign-out.
                    ErrorMsg.showToast(context, code);
                }
            });
        }
    }
}
