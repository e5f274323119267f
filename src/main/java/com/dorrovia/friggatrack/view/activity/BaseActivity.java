/*
 * Common base for the screens: wraps each activity's context with MultiLanguages so resources
 * follow the chosen language, and offers a shared Handler and a wait dialog.
 */
package com.dorrovia.friggatrack.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrovia.friggatrack.view.IBaseView;
import com.dorrovia.friggatrack.widget.PleaseWaitDialog;
import com.hjq.language.MultiLanguages;

public class BaseActivity extends AppCompatActivity implements IBaseView {

    /**
     * Created along with the activity and bound to the looper of the thread that constructs it.
     */
    private final Handler handler = new Handler();
    /**
     * Set by showProgressDialog and read by setProgressMsg and cancelProgressDialog, so
     * showProgressDialog has to run first.
     */
    private ProgressDialog progress;

    public BaseActivity() {
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void showProgressDialog() {
        this.progress = PleaseWaitDialog.show(this);
    }

    public void setProgressMsg(String msg) {
        PleaseWaitDialog.setMessage(this.progress, msg);
    }

    public void cancelProgressDialog() {
        PleaseWaitDialog.cancel(this.progress);
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }
}
