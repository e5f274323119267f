/*
 * Replaces the version-check library's default dialog with its own layout, filled with the title
 * and message the base class holds. isForceUpdate reads the param bundle each time it is called.
 * showVersionDialog and onBackPressed both branch on it. An optional update can be cancelled,
 * which finishes the activity. A forced one hides the cancel button and ignores back.
 * MultiLanguages wraps the base context so that the inflated layout and its strings follow the
 * language chosen in the app.
 */
package com.dorrovia.friggatrack.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allenliu.versionchecklib.core.VersionDialogActivity;
import com.dorrovia.friggatrack.R;
import com.hjq.language.MultiLanguages;

/**
 * The update dialog that AllenChecker opens (DeviceMainActivity.checkUpdate). With "forceUpdate"
 * in the param bundle it has no cancel button and cannot be dismissed or left with back.
 */
public class VersionCheckDialogActivity extends VersionDialogActivity {
    private AlertDialog versionDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the base context is attached, so the layout and every
        // getString in this activity already see the app's language.
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }

    private boolean isForceUpdate() {
        // A missing bundle and a missing key both count as an optional update.
        return getVersionParamBundle() != null && getVersionParamBundle().getBoolean("forceUpdate", false);
    }

    @Override
    protected void showVersionDialog() {
        final boolean forceUpdate = isForceUpdate();
        View view = getLayoutInflater().inflate(R.layout.activity_version_check_dialog, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getVersionTitle());
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getVersionUpdateMsg());

        versionDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(!forceUpdate)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();

        Button btnDownload = view.findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced update keeps the dialog up until the download hands over to the installer.
                if (forceUpdate) {
                    // Disabling the button stops a second tap from starting another download while
                    // the forced dialog stays on screen.
                    v.setEnabled(false);
                } else {
                    versionDialog.dismiss();
                }
                startDownload();
            }
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionDialog.cancel();
            }
        });

        // Even an optional update can't be closed by a tap outside the dialog; only its buttons or
        // back close it.
        versionDialog.setCanceledOnTouchOutside(false);
        versionDialog.show();
    }

    @Override
    public void onBackPressed() {
        // On a forced update back is swallowed, so the activity stays until the download takes
        // over.
        if (!isForceUpdate()) {
            super.onBackPressed();
        }
    }
}
