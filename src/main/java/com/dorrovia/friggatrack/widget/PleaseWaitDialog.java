/*
 * Static helpers around an indeterminate, non-cancellable ProgressDialog showing the "please wait"
 * text; setMessage and cancel ignore a null dialog.
 */
package com.dorrovia.friggatrack.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorrovia.friggatrack.R;

public class PleaseWaitDialog {
    public static ProgressDialog show(Context context) {
        ProgressDialog progress = new ProgressDialog(context, 5);
        progress.setMessage(context.getString(R.string.please_wait));

        progress.setIndeterminate(true);
        // Back and outside taps do nothing, so only cancel() or code holding the dialog closes it.
        progress.setCancelable(false);
        progress.show();

        return progress;
    }

    public static void setMessage(ProgressDialog progress, String msg) {
        if (progress != null)
            progress.setMessage(msg);
    }

    public static void cancel(ProgressDialog progress) {
        if (progress != null)
            progress.dismiss();
    }
}
