// Stand-in for CheckVersionLib's AllenChecker (not served by any registry here): opens the update dialog activity
// with the params (only the "only download" flow, the one the app uses: no version request of its own).
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.Intent;

public class AllenChecker {
    public static final String VERSION_PARAMS_KEY = "VERSION_PARAMS_KEY";

    public static void startVersionCheck(Context context, VersionParams params) {
        Intent intent = new Intent(context, params.getCustomDownloadActivityClass());
        intent.putExtra(VERSION_PARAMS_KEY, params);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
