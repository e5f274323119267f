/*
 * Checks and requests one Android runtime permission at a time. isGranted only reads the current
 * grant. requestPermission either asks at once or first explains in a dialog, and in both cases
 * the answer goes to the activity, never back to this class.
 */
package com.dorrovia.friggatrack.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrovia.friggatrack.R;

/**
 * Runtime permission helpers. The result arrives in the activity's onRequestPermissionsResult
 * with the given request code.
 */
public final class PermissionUtils {

    /**
     * True only for PERMISSION_GRANTED, so a denied permission, or one the app never declared,
     * reads as false.
     */
    public static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * After an earlier denial the reason (rationaleRes) is shown first and the request follows
     * its OK button; otherwise the system request is shown at once.
     */
    public static void requestPermission(final Activity activity, final String permission,
                                         final int requestCode, int rationaleRes) {
        // The system returns false on the first request and after "don't ask again", so those
        // cases go straight to the system request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Cancel has no listener, so it only closes the dialog: no request is made and
            // onRequestPermissionsResult is not called.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.tips)
                    .setMessage(rationaleRes)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
