// Stand-in for CheckVersionLib's VersionDialogActivity (not served by any registry here): asks whether to update,
// downloads the APK in the background and hands it to the system installer.
package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionDialogActivity extends Activity {
    private VersionParams versionParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionParams = getIntent().getParcelableExtra(AllenChecker.VERSION_PARAMS_KEY);
        showVersionDialog();
    }

    protected VersionParams getVersionParams() {
        return versionParams;
    }

    protected String getVersionTitle() {
        return versionParams.getTitle();
    }

    protected String getVersionUpdateMsg() {
        return versionParams.getUpdateMsg();
    }

    protected Bundle getVersionParamBundle() {
        return versionParams.getParamBundle();
    }

    protected void showVersionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getVersionTitle())
                .setMessage(getVersionUpdateMsg())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /** Fetches the download URL into the app's cache folder, then opens the APK with the system installer. */
    protected void startDownload() {
        final String url = versionParams.getDownloadUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = getExternalFilesDir("cache");
                File apk = new File(dir != null ? dir : getCacheDir(), "update.apk");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    apk = null;
                }
                final File downloaded = apk;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = FileProvider.getUriForFile(VersionDialogActivity.this,
                                    getPackageName() + ".fileprovider", downloaded);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
