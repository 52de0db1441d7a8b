/*
 * Obtains a single device location through the platform LocationManager and reports it, or an
 * error string, through LocationCallback. getCurrentLocation checks permission, may answer at once
 * with the most accurate last known fix, then registers one listener on whichever of GPS and
 * network is enabled; the first update unregisters that listener and is delivered. The listener is
 * kept in a field so stopUpdates can remove it, and each new request first removes the previous
 * one. The callback can therefore fire more than once per request: once for the cached fix and
 * again for a live update.
 */
package km.hongsite.com.member;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

public class LocationHelper {

    private static final String TAG = "LocationHelper";
    /**
     * Minimum time between updates in milliseconds, passed straight to requestLocationUpdates.
     */
    private static final int LOCATION_UPDATE_MIN_TIME = 10000; // 10秒
    /**
     * Minimum distance between updates in meters, also passed to requestLocationUpdates.
     */
    private static final int LOCATION_UPDATE_MIN_DISTANCE = 10; // 10米

    private final Context context;
    private LocationManager locationManager;
    /**
     * Holds only the most recent listener, which is the one stopUpdates removes; replaced on each
     * getCurrentLocation call.
     */
    private LocationListener locationListener;

    public interface LocationCallback {
        void onLocationReceived(Location location);
        void onLocationError(String error);
    }

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void getCurrentLocation(final LocationCallback callback) {
        // 检查权限
        if (!checkLocationPermission()) {
            callback.onLocationError("Location permission denied");
            return;
        }

        // A request still waiting for its fix is stopped, so its listener does not stay registered.
        stopUpdates();
        // The anonymous listener captures this call's callback, so its updates go only to the
        // caller of this particular request.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // 停止更新并返回位置
                stopUpdates();
                callback.onLocationReceived(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {
                // Disabling either registered provider ends the whole request, even if the other
                // provider is still enabled, because removeUpdates drops the listener from both.
                stopUpdates();
                callback.onLocationError("Location services disabled");
            }
        };

        // 先尝试获取最后已知位置
        Location lastKnownLocation = getLastKnownLocation();
        // The cached fix is delivered but updates still start, so the caller can receive a second,
        // fresher location afterwards.
        if (lastKnownLocation != null) {
            callback.onLocationReceived(lastKnownLocation);
        }

        // 开始位置更新
        try {
            // Both providers may share the same listener; whichever reports first wins, since its
            // handler removes the listener from both.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        LOCATION_UPDATE_MIN_TIME,
                        LOCATION_UPDATE_MIN_DISTANCE,
                        locationListener
                );
            }

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        LOCATION_UPDATE_MIN_TIME,
                        LOCATION_UPDATE_MIN_DISTANCE,
                        locationListener
                );
            }
            // With both providers off and no last known fix, nothing would ever answer the caller.
            if (lastKnownLocation == null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                callback.onLocationError("Location services disabled");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: " + e.getMessage());
            callback.onLocationError("Location permission denied");
        }
    }

    private Location getLastKnownLocation() {
        // getProviders(true) lists only enabled providers, so disabled ones are never asked for a
        // cached fix.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        try {
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // getAccuracy is a radius in meters, so smaller is better; for example a 15 m fix
                // replaces a 40 m one. The age of a fix is not considered.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: " + e.getMessage());
        }

        return bestLocation;
    }

    public void stopUpdates() {
        // Does nothing before the first getCurrentLocation; the field is never cleared, so later
        // calls simply repeat removeUpdates.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private boolean checkLocationPermission() {
        // Granted if either permission is held; coarse alone is enough to proceed.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
