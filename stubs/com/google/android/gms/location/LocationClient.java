/*
 * Stand-in for Google Play services (not served by any reachable registry; no device service is
 * rebuilt). connect() reports onConnected on the main thread, as the real client does later. Mock
 * mode makes "fused" a test provider of the platform LocationManager, and each mock location
 * becomes that provider's location. Like the real client, both refuse while not connected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private static final String PROVIDER = "fused";

    private final LocationManager locationManager;
    private final ConnectionCallbacks connectionCallbacks;
    private volatile boolean connected;
    private boolean mockMode;

    /**
     * The failure listener is ignored, so this stub never reports a failed connection, unlike the
     * real client.
     */
    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void setMockMode(boolean enabled) {
        checkConnected();
        if (enabled && !mockMode) {
            locationManager.addTestProvider(PROVIDER, false, false, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(PROVIDER, true);
        } else if (!enabled && mockMode) {
            locationManager.removeTestProvider(PROVIDER);
        }
        mockMode = enabled;
    }

    public synchronized void setMockLocation(Location location) {
        checkConnected();
        if (mockMode) {
            locationManager.setTestProviderLocation(PROVIDER, location);
        }
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
    }
}
