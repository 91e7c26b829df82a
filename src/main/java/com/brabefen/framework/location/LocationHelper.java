/*
 * Turns GPS location updates into reverse-geocoded addresses for one callback. startUpdates()
 * registers the listener with LocationManager using minTime and minDistance, and stopUpdates()
 * removes it; the stopped flag makes repeated calls of either do nothing. Each fix reaches the
 * callback twice: once as the first Geocoder match, then as up to five matches. getLastAddress()
 * and getLastAddresses() run the same lookups on the last known GPS fix without registering
 * anything.
 */
package com.brabefen.framework.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationHelper {
    private LocationManager manager = null;
    private LocationListener listener = null;
    private Geocoder geocoder = null;
    private LocationCallback callback = null;
    /**
     * Passed to requestLocationUpdates only when startUpdates() registers, so changing either
     * value while running has no effect until stopUpdates() and startUpdates() are called again.
     */
    private long minTime = 1000;
    private float minDistance = 1; // m
    private boolean stopped = true;

    public LocationHelper(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
        listener = new LocationListener() {
            public void onStatusChanged(String provider, int status,
                    Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
                if (callback != null)
                    callback.onProviderEnabled2();
            }

            public void onProviderDisabled(String provider) {
                if (callback != null)
                    callback.onProviderDisabled2();
            }

            // Runs two separate Geocoder queries per fix and calls the callback even when a lookup
            // fails, passing null in that case; nothing is called while callback is null.
            public void onLocationChanged(Location location) {
                if (callback != null) {
                    Address ads = reverseGeocode(location);
                    callback.onAddressFound(ads);
                    List<Address> adss = reverseGeocodeAll(location);
                    callback.onAddressesFound(adss);
                }
            }
        };
    }

    public void setMinTime(long millis) {
        minTime = millis;
    }

    /**
     * The long meters are stored as a float, so only whole meters can be set here.
     */
    public void setMinDistance(long meter) {
        this.minDistance = meter;
    }

    /**
     * Any exception is swallowed and yields null. This includes the NullPointerException from a
     * null loc when no last known GPS fix exists.
     */
    private Address reverseGeocode(Location loc) {
        Address address = null;
        try {
            List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (list != null && list.size() > 0)
                address = list.get(0);
        } catch (Exception e) {
        }
        return address;
    }

    /**
     * Returns null rather than an empty list, both when nothing matches and on failure.
     */
    private List<Address> reverseGeocodeAll(Location loc) {
        try {
            List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 5);
            if (list != null && list.size() > 0)
                return list;
            else
                return null;
        } catch (Exception e) {
        }
        return null;
    }

    public Address getLastAddress() {
        return reverseGeocode(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public List<Address> getLastAddresses() {
        return reverseGeocodeAll(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public void startUpdates() {
        if (stopped) {
            stopped = false;
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
                    listener);
        }
    }

    public void stopUpdates() {
        if (!stopped) {
            stopped = true;
            manager.removeUpdates(listener);
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public interface LocationCallback {
        void onAddressFound(Address address);

        void onAddressesFound(List<Address> addresses);

        void onProviderDisabled2();

        void onProviderEnabled2();
    }
}
