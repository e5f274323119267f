/*
 * Shows short QMUI tip dialogs. The text, info, fail and success variants show at once and
 * schedule their own dismissal through dialogDismiss: 2 seconds for plain text and 1 second for
 * the others. loadingDialog only builds a dialog, which the caller must show and dismiss.
 */
package com.dorrovia.friggatrack.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrovia.friggatrack.R;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class HintDialog {

    public static void textDialog(Context context, String str) {
        QMUITipDialog qmuiTipDialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(str)
                .create();
        qmuiTipDialog.show();
        dialogDismiss(context, qmuiTipDialog, 2 * 1000);
    }

    /**
     * The dialog is returned unshown and with no timer, so the caller is responsible for both
     * show() and dismiss().
     */
    public static QMUITipDialog loadingDialog(Context context) {
        return new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(context.getString(R.string.text_loading))
                .create();
    }

    public static void messageDialog(Context context, String str) {
        QMUITipDialog qmuiTipDialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(str)
                .create();
        qmuiTipDialog.show();
        dialogDismiss(context, qmuiTipDialog, 1000);
    }

    public static void failedDialog(Context context, String str) {
        QMUITipDialog qmuiTipDialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(str)
                .create();
        qmuiTipDialog.show();
        dialogDismiss(context, qmuiTipDialog, 1000);
    }

    public static void successDialog(Context context, String str) {
        QMUITipDialog qmuiTipDialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(str)
                .create();
        qmuiTipDialog.show();
        dialogDismiss(context, qmuiTipDialog, 1000);
    }

    /**
     * Posts the dismissal to the main thread's Looper after milSeconds, treating 0 as 1000 ms, so
     * it runs on the UI thread whichever thread calls it.
     */
    private static void dialogDismiss( final Context context,  final QMUITipDialog qmuiTipDialog, int milSeconds) {

        // The Runnable holds the Context and the dialog until the delay has passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 页面销毁后执行dismiss会报错，原因是Dialog所在的Activity已经被销毁
                // 解决方案是在dismiss前先判断Activity是否销毁
                try {
                    // A Context that is not an Activity skips the finishing check and is dismissed
                    // directly.
                    if (context instanceof Activity) {

                        if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                            return;
                        }
                    }
                    // Any exception from the check or from dismiss is caught and ignored, so it
                    // never reaches the main Looper.
                    if (qmuiTipDialog != null) {
                        qmuiTipDialog.dismiss();
                    }
                } catch (Exception e) {
                    // 过滤异常
                }
            }
        }, milSeconds == 0 ? 1000 : milSeconds);
    }
}
