/*
 * Checks overseas map authorization against GLOBAL_AUTH_URL, trying up to MAX_AUTH_COUNT times,
 * one attempt every AUTH_PERIOD. Running the thread only posts delayed messages to a main-looper
 * handler. Each message hands one shared MyProAuthRunnable to ep.a().a, and that runnable makes a
 * single request. The counter and finish flag are static, so every instance shares them; the
 * constructor and interrupt reset them. A definite rejection, a non-network error, or running out
 * of attempts marks the helper's auth as failed and disables it.
 */
package com.autonavi.amap.mapbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.mapcore.util.ds;
import com.amap.api.mapcore.util.ep;
import com.amap.api.mapcore.util.eq;
import com.amap.api.mapcore.util.ft;
import com.amap.api.mapcore.util.hd;
import com.amap.api.mapcore.util.j;
import com.amap.api.maps.AMapException;

import java.lang.ref.WeakReference;

/**
 * 接口#1 /kds/cap/basemap 需要每隔30秒调用一次，一共调用3次
 */
public class AuthAbroadTask extends Thread {

    /**
     * Holds weak references only, so a pending attempt does not keep the helper or Context alive.
     * Once either is collected, that part of the work is skipped.
     */
    static class MyProAuthRunnable implements Runnable {
        private WeakReference<AMapMapBoxHelper> aMapMapBoxHelperWeakReference = null;
        private WeakReference<Context> contextReference = null;
        /**
         * Created lazily on the first run that still has a Context, then reused for later
         * attempts.
         */
        private j authRequest;
        public MyProAuthRunnable(AMapMapBoxHelper aMapMapBoxHelper, Context context) {
            aMapMapBoxHelperWeakReference = new WeakReference<>(aMapMapBoxHelper);
            if (context != null) {
                contextReference = new WeakReference<>(context);
            }
        }

        @Override
        public void run() {
            try {
                // Counts every attempt before anything else, including attempts where no request
                // could be built. For example, with no Context the third run reaches counter 3 and
                // pauses the map.
                counter++;
                if (isProAuthFinish) {
                    return;
                }
                if (authRequest == null) {
                    if (null != contextReference && contextReference.get() != null) {
                        authRequest = new j(contextReference.get(), "", GLOBAL_AUTH_URL, false);
                    }
                }
                if (null != authRequest) {
                    try {
                        j.a authStatus = (j.a) authRequest.getData();
                        if (null != authStatus) {
                            // A non-null status ends the checks whatever its result. Only a status
                            // whose d flag is false pauses the map.
                            if (!authStatus.d) {
                                defaultPauseMap();
                            }
                            isProAuthFinish = true;
                            return;
                        }
                    }catch (ft e1) {
                        String errMsg = e1.a();
                        // Connection and IO failures fall through to the attempt limit below, so
                        // they are retried. Any other ft error pauses the map at once.
                        if ("http或socket连接失败 - ConnectionException".equals(errMsg)
                                || "IO 操作异常 - IOException".equals(errMsg)) {
                        } else {
                            defaultPauseMap();
                            isProAuthFinish = true;
                            return;
                        }
                    }
                }
                // Reached after a null status or a network failure. At 3 of 3 attempts with no
                // result, authorization is treated as failed.
                if (counter >= MAX_AUTH_COUNT) {
                    isProAuthFinish = true;
                    defaultPauseMap();
                    return;
                }

            } catch (Throwable e) {
                hd.c(e, "authForPro", "loadConfigData_uploadException");
            }
        }

        private void defaultPauseMap() {
            // Does nothing if the helper has been collected, so no message is shown and no
            // exception is reported.
            if (null != aMapMapBoxHelperWeakReference && aMapMapBoxHelperWeakReference.get() != null) {
                AMapMapBoxHelper aMapMapBoxHelper = aMapMapBoxHelperWeakReference.get();
                if (null != aMapMapBoxHelper) {
                    aMapMapBoxHelper.setMapAuthFailed();
                    aMapMapBoxHelper.setEnable(false);
                    ds.a(contextReference == null ? null : contextReference.get(), "鉴权失败，当前key没有海外图的使用权限，海外图相关内容，将不会呈现！");
                    eq.a(new AMapException("海外鉴权失败"));
                }
            }
        }
    }

    private WeakReference<Context> authProContextReference = null;
    private WeakReference<AMapMapBoxHelper> mapMapBoxHelperReference;
    private MyProAuthRunnable proAuthRunnable = null;
    /**
     * Static and therefore shared: one task finishing, or a reset, affects every instance.
     */
    private static boolean isProAuthFinish = false;
    private static long AUTH_PERIOD = 30 * 1000L;
    private static int counter = 0;
    private static int MAX_AUTH_COUNT = 3;
    private static final String GLOBAL_AUTH_URL = "/kds/cap/basemap";

    public AuthAbroadTask(Context context, AMapMapBoxHelper aMapMapBoxHelper) {
        if (context != null) {
            authProContextReference = new WeakReference<>(context);
        }
        if (null != aMapMapBoxHelper) {
            mapMapBoxHelperReference = new WeakReference<>(aMapMapBoxHelper);
        }
        // Restarts the attempt count and finish flag, so a new task gets a full set of attempts.
        resetState();
    }

    public static void resetState() {
        counter = 0;
        isProAuthFinish = false;
    }

    @Override
    public void run() {
        try {
            authForPro();
        } catch (Throwable t) {
            hd.c(t, "AMapDelegateImpGLSurfaceView", "mVerfy");
            t.printStackTrace();
        }
    }

    /**
     * 海外授权, 发送延时信息
     */
    private void authForPro() {
        // Posts messages delayed by 0, 30000 and 60000 ms. The checks then run from the handler,
        // not on this thread.
        if (!isProAuthFinish) {
            for (int i = 0; i < MAX_AUTH_COUNT; i++) {
                authHandler.sendEmptyMessageDelayed(0, i * AUTH_PERIOD);
            }
        }
    }

    private Handler authHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that are still queued after a final result do nothing.
            if (isProAuthFinish) {
                return;
            }
            if (proAuthRunnable == null) {
                proAuthRunnable = new MyProAuthRunnable(mapMapBoxHelperReference == null ? null : mapMapBoxHelperReference.get(), authProContextReference == null ? null : authProContextReference.get());
            }
            ep.a().a(proAuthRunnable);
        }
    };

    /**
     * 清除引用和未处理的鉴权消息，重置状态后中断线程
     */
    @Override
    public void interrupt() {
        // Drops the references and every queued message before resetting the static state, so no
        // later attempt can pause the map.
        mapMapBoxHelperReference = null;
        authProContextReference = null;
        if (null != authHandler) {
            authHandler.removeCallbacksAndMessages(null);
        }
        authHandler = null;
        proAuthRunnable = null;
        resetState();
        super.interrupt();
    }
}
