/*
 * Contract for persisting the mock route, an ordered list of LocationModel points, together with
 * the default send interval and the run-continuously switch state; points in the route are
 * addressed by index.
 */
package com.selveno.mocklocation.preferences;

import com.selveno.mocklocation.models.LocationModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface MockLocationPreferences {

    List<LocationModel> getRoute();
    void clearRoute();
    void addLocation(LocationModel newItem);
    void addLocation(int index, LocationModel newItem);
    void removeLocation(int index);
    void editLocation(int index, LatLng newLocation);
    void setDefaultInterval(int defaultInterval);
    int getDefaultInterval();
    void setRunContinuouslySwitchState(boolean switchState);
    boolean getRunContinuouslySwitchState();
    void setLocationId(int index, int id);

}
