// Stand-in for mPaaS LBS (not served): one location request answered from the device's
// LocationManager: the newest last known fix of the enabled providers, else the next fix of the first
// of them. Error codes: 12 without a location permission, 13 when no provider is enabled.
package com.alipay.mobile.common.lbs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

public class LBSLocationManagerProxy {

    private static final LBSLocationManagerProxy instance = new LBSLocationManagerProxy();

    public static LBSLocationManagerProxy getInstance() {
        return instance;
    }

    public void requestLocationUpdates(Context context, final LBSLocationListener listener) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationFailed(12);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getProviders(true);
        if (providers.isEmpty()) {
            listener.onLocationFailed(13);
            return;
        }
        Location newest = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            listener.onLocationUpdate(of(newest));
        } else {
            manager.requestSingleUpdate(providers.get(0), location -> listener.onLocationUpdate(of(location)),
                    Looper.getMainLooper());
        }
    }

    private static LBSLocation of(Location location) {
        LBSLocation lbs = new LBSLocation();
        lbs.setLatitude(location.getLatitude());
        lbs.setLongitude(location.getLongitude());
        lbs.setAccuracy(location.getAccuracy());
        return lbs;
    }
}
