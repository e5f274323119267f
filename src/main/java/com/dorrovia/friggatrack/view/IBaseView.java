/*
 * Progress-dialog control and a Handler, which every other view interface here extends.
 */
package com.dorrovia.friggatrack.view;

import android.os.Handler;

public interface IBaseView {
    void showProgressDialog();

    void setProgressMsg(String msg);

    void cancelProgressDialog();

    Handler getHandler();
}
