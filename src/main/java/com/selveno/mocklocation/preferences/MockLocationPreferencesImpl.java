/*
 * Keeps the route as a JSON array in a private SharedPreferences file, next to the interval and
 * switch values. getRoute reloads the in-memory list from that JSON. Each route mutation edits the
 * list and then rewrites the whole array with a synchronous commit. Mutations act on whatever list
 * was last loaded, so callers should call getRoute first; otherwise the stored route is replaced
 * by only the items added since construction.
 */
package com.selveno.mocklocation.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selveno.mocklocation.models.LocationModel;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MockLocationPreferencesImpl implements MockLocationPreferences {

    private static final String TAG = MockLocationPreferencesImpl.class.getSimpleName();

    private static final String APP_PREFERENCES_KEY = "APP_PREFERENCES_KEY";
    private static final String ROUTE_KEY = "ROUTE";
    private static final String DEFAULT_INTERVAL_KEY = "DEFAULT_INTERVAL_KEY";
    private static final String RUN_CONTINUOUSLY_SWITCH_STATE_KEY = "RUN_CONTINUOUSLY_SWITCH_STATE";

    private SharedPreferences preferences;
    /**
     * Cache that mutations change and then serialize. getRoute replaces it with a freshly parsed
     * list and returns the cache object itself, so callers who edit the returned list change what
     * the next write saves.
     */
    private List<LocationModel> locationsList;
    private ObjectMapper objectMapper;

    public MockLocationPreferencesImpl(Context context) {
        preferences = context.getSharedPreferences(APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
        objectMapper = new ObjectMapper();
        locationsList = new ArrayList<LocationModel>();
    }

    @Override
    public List<LocationModel> getRoute() {
        String locations = preferences.getString(ROUTE_KEY, null);
        if (locations != null) {

            try {
                // On unparsable JSON the stored string is left as it is, but the cache becomes
                // empty, so the next mutation overwrites it.
                locationsList = objectMapper.readValue(locations, new TypeReference<List<LocationModel>>(){});
            } catch (IOException e) {
                Log.w(TAG, e.getLocalizedMessage());
                locationsList = new ArrayList<LocationModel>();
            }
        } else {
            locationsList = new ArrayList<LocationModel>();
        }
        return locationsList;
    }

    @Override
    public void clearRoute() {
        // Clears storage and cache together; the cache is cleared in place, so a list previously
        // returned by getRoute also becomes empty.
        preferences.edit().remove(ROUTE_KEY).commit();
        locationsList.clear();
    }

    @Override
    public void addLocation(LocationModel newItem) {
        locationsList.add(newItem);
        try {
            preferences.edit().putString(ROUTE_KEY, objectMapper.writeValueAsString(locationsList)).commit();
        } catch (IOException e) {
            Log.w(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void addLocation(int index, LocationModel newItem) {
        // index may equal the current size to append; a larger one throws
        // IndexOutOfBoundsException before anything is written.
        locationsList.add(index, newItem);
        try {
            preferences.edit().putString(ROUTE_KEY, objectMapper.writeValueAsString(locationsList)).commit();
        } catch (IOException e) {
            Log.w(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void setLocationId(int index, int id) {
        // index is zero-based here, unlike editLocation.
        locationsList.get(index).setId(id);

        try {
            preferences.edit().putString(ROUTE_KEY, objectMapper.writeValueAsString(locationsList)).commit();
        } catch (IOException e) {
            Log.w(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void removeLocation(int index) {
        locationsList.remove(index);
        try {
            preferences.edit().putString(ROUTE_KEY, objectMapper.writeValueAsString(locationsList)).commit();
        } catch (IOException e) {
            Log.w(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void editLocation(int index, LatLng newLocation) {
        // index is one-based: editLocation(1, p) moves the first point, and 0 throws
        // IndexOutOfBoundsException.
        locationsList.get(index - 1).setLatitude(newLocation.latitude);
        locationsList.get(index - 1).setLongitude(newLocation.longitude);

        try {
            preferences.edit().putString(ROUTE_KEY, objectMapper.writeValueAsString(locationsList)).commit();
        } catch (IOException e) {
            Log.w(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void setDefaultInterval(int interval) {
        preferences.edit().putInt(DEFAULT_INTERVAL_KEY, interval).commit();
    }

    @Override
    public int getDefaultInterval() {
        // Defaults to 1 when no interval was saved, matching the service's fallback for a missing
        // send-interval extra.
        return preferences.getInt(DEFAULT_INTERVAL_KEY, 1);
    }

    @Override
    public void setRunContinuouslySwitchState(boolean state) {
        preferences.edit().putBoolean(RUN_CONTINUOUSLY_SWITCH_STATE_KEY, state).commit();
    }

    @Override
    public boolean getRunContinuouslySwitchState() {
        return preferences.getBoolean(RUN_CONTINUOUSLY_SWITCH_STATE_KEY, false);
    }


}
