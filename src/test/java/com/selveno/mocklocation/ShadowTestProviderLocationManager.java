package com.selveno.mocklocation;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host stand-in: the device's test location providers, which Robolectric's LocationManager lacks.
 * A test provider is enabled while it exists, and its location is delivered as the provider's own
 * fix. Registered for every run in robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowTestProviderLocationManager extends ShadowLocationManager {

    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
                                   boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude,
                                   boolean supportsSpeed, boolean supportsBearing, int powerRequirement,
                                   int accuracy) {
        // Adding a test provider only enables it; the capability flags, power and accuracy are
        // ignored.
        setProviderEnabled(provider, true);
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        // Copied so the caller's Location keeps its own provider name.
        Location fix = new Location(location);
        fix.setProvider(provider);
        // Reaches listeners registered for this provider name, like any ordinary fix.
        simulateLocation(fix);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        // Removal only disables the provider, so isProviderEnabled turns false once the provider
        // is gone.
        setProviderEnabled(provider, false);
    }
}
