// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands everything on to the android LocationManager of the client's context. */
public class FusedLocationProviderApi {
    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {}

    /** The newest (by Location.getTime()) last known location of all providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            // Ties keep the earlier provider's fix.
            if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                newest = l;
            }
        }
        return newest;
    }

    /**
     * Registers with LocationManager (minTime = the request's interval, minDistance 0, main
     * looper) for GPS when the priority is high accuracy, otherwise for network; when that one is
     * not enabled, for another enabled provider. Replaces an earlier registration of the listener.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = locationManager(client);
        String provider = chooseProvider(lm, request.getPriority());
        // No provider at all: the request is dropped silently, nothing registered.
        if (provider == null) {
            return;
        }
        // A method reference gives a new object, so the Registration keeps it for removeUpdates.
        android.location.LocationListener forwarder = listener::onLocationChanged;
        lm.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
        registrations.put(listener, new Registration(lm, forwarder));
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration old = registrations.remove(listener);
        if (old != null) {
            old.locationManager.removeUpdates(old.forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String chooseProvider(LocationManager lm, int priority) {
        String wanted = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String other = LocationManager.GPS_PROVIDER.equals(wanted)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        List<String> enabled = lm.getProviders(true);
        for (String p : new String[] {wanted, other, LocationManager.PASSIVE_PROVIDER}) {
            if (enabled.contains(p)) {
                return p;
            }
        }
        if (!enabled.isEmpty()) {
            return enabled.get(0);
        }
        // Nothing enabled: register anyway for an existing provider; fixes come once it is enabled.
        List<String> all = lm.getAllProviders();
        if (all.contains(wanted)) {
            return wanted;
        }
        return all.isEmpty() ? null : all.get(0);
    }

    private static final class Registration {
        final LocationManager locationManager;
        final android.location.LocationListener forwarder;

        Registration(LocationManager locationManager, android.location.LocationListener forwarder) {
            this.locationManager = locationManager;
            this.forwarder = forwarder;
        }
    }
}
