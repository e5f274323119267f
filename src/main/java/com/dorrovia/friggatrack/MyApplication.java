/*
 * Sets up process-wide services at startup: it keeps the application context statically, creates
 * the Storage instance, installs the crash handler, starts JPush with debug mode off and
 * initializes the language library, whose wrapper also replaces the base context. The static
 * Handler is only held here; getHandler returns null until setHandler is called.
 */
package com.dorrovia.friggatrack;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.dorrovia.friggatrack.utils.Storage;
import com.hjq.language.MultiLanguages;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //全局Context
        mContext = getApplicationContext();

        //Storage初始化
        Storage.createInstance(this);

        //全局异常捕获
        CrashHandler.getInstance().init(getApplicationContext());

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        MultiLanguages.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MultiLanguages.attach(base));
    }

    /**
     * Null until onCreate runs.
     */
    private static Context mContext;
    private static Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler handler) {
        MyApplication.handler = handler;
    }

    public static Context getContext(){
        return mContext;
    }
}
