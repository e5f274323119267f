// Stand-in for AMap's location SDK (com.amap.api:location; the served 11.1.001 jar dies on a class it lacks): takes
// the newest fix of the device's enabled providers from Android's LocationManager and reports it once to the
// listener on the main thread; without privacy consent or a fix it reports a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_NO_FIX = 4;
    private static final int ERROR_NO_PRIVACY_CONSENT = 555;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    /**
     * Never throws here; the real client's constructor throws when privacy consent was not given
     * first, while this stub reports error 555 on each location instead.
     */
    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext();
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Posts one report only; the real AMapLocationClient, by default, keeps reporting at its
     * option's interval until stopLocation.
     */
    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        if (!privacyShown || !privacyAgreed) {
            return new AMapLocation(ERROR_NO_PRIVACY_CONSENT, "privacy consent missing");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_FIX, e.getMessage());
        }
        if (newest == null) {
            return new AMapLocation(ERROR_NO_FIX, "no fix");
        }
        return new AMapLocation(newest, address(newest));
    }

    private String address(Location fix) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
