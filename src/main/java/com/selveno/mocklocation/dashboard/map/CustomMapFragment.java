/*
 * Turns map taps into stored route points and keeps the map's markers in step with the route held
 * in MockLocationPreferences. A tap saves a new point and draws a draggable marker titled with the
 * point's id. A drag writes the marker's new position back under the id read from that title. Each
 * time the fragment resumes or is shown again, all markers are redrawn from the stored route. The
 * camera moves to the first device fix, or to the last route point if no fix is known yet.
 * googleMap and currentLocation are shared by the listeners and cleared in onDestroy.
 */
package com.selveno.mocklocation.dashboard.map;

import android.location.Location;
import android.os.Bundle;

import com.selveno.mocklocation.MockLocationBaseActivity;
import com.selveno.mocklocation.models.LocationModel;
import com.selveno.mocklocation.preferences.MockLocationPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import javax.inject.Inject;

public class CustomMapFragment extends MapFragment {
    /**
     * Zoom level for both camera moves: the one to the first device fix and the one to the last
     * route point.
     */
    private static float CAMERA_ZOOM = 16f;

    /**
     * Filled only in onActivityCreated and only when the host activity is a
     * MockLocationBaseActivity; otherwise it stays null, so the lifecycle callbacks and the drag
     * listener check it before use.
     */
    @Inject
    MockLocationPreferences preferences;
    /**
     * Set from the first device fix and not changed after that, so later fixes do not move the
     * camera; also skips the resume-time jump to the last marker.
     */
    private LatLng currentLocation;
    /**
     * Null until the first onActivityCreated; the null check there keeps the listeners from being
     * registered twice on the same map.
     */
    private GoogleMap googleMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // we inject our activity with Dagger, we need to inject the fragment as well
        if (getActivity() instanceof MockLocationBaseActivity) {
            ((MockLocationBaseActivity) getActivity()).inject(this);
        }

        // first time create google map
        if (googleMap == null) {
            googleMap = getMap();
            googleMap.setMyLocationEnabled(true);

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    LocationModel location = new LocationModel();
                    // The new id is one more than the current route size; with 3 stored points the
                    // tapped point gets id 4.
                    location.setId(preferences.getRoute().size() + 1);
                    location.setLatitude(latLng.latitude);
                    location.setLongitude(latLng.longitude);
                    location.setAccuracy(1);

                    // add location to the preferences
                    preferences.addLocation(location);

                    // add marker to the map
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(new LatLng(location.getLatitude(), location.getLongitude()));
                    marker.draggable(true);
                    // The title holds only the id as digits, which onMarkerDragEnd parses back to
                    // find the stored point.
                    marker.title(Integer.toString(location.getId()));
                    googleMap.addMarker(marker);
                }
            });

            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Only the first fix recenters the camera; later fixes are ignored so the
                    // user's panning is not undone.
                    if (currentLocation == null) {
                        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, CAMERA_ZOOM));
                    }
                }
            });

            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                @Override
                public void onMarkerDragStart(Marker marker) {
                    // empty as we only use onMarkerDragEnd
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                    // empty as we only use onMarkerDragEnd
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    // The id comes from the marker title, which every marker-building path sets to
                    // Integer.toString(id).
                    if (preferences != null)
                        preferences.editLocation(Integer.valueOf(marker.getTitle()), marker.getPosition());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first stops markers from being duplicated, since markers added by taps are
        // still on the map when the fragment resumes.
        if (preferences != null && preferences.getRoute().size() > 0) {
            googleMap.clear();
            for (LocationModel location : preferences.getRoute()) {
                MarkerOptions marker = new MarkerOptions()
                        .draggable(true)
                        .position(new LatLng(location.getLatitude(),
                                location.getLongitude()))
                        .title(Integer.toString(location.getId()));
                googleMap.addMarker(marker);
            }

            // animate camera to the last marker if the current location is not known yet
            if (currentLocation == null) {
                // The last element is the most recently added point; with 5 points it is index 4.
                LocationModel lastMarkerLocation = preferences.getRoute().get(preferences.getRoute().size() - 1);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastMarkerLocation.getLatitude(),
                                lastMarkerLocation.getLongitude()),
                        CAMERA_ZOOM));
            }
        }

        // if after editing the list, we have nothing left, clear the map.
        if (preferences != null && preferences.getRoute().size() == 0)
            googleMap.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the change to visible needs a redraw; unlike onResume, the camera is not moved
        // here.
        if (!hidden) {
            if (preferences != null && preferences.getRoute().size() > 0) {
                googleMap.clear();
                for (LocationModel location : preferences.getRoute()) {
                    MarkerOptions marker = new MarkerOptions()
                            .draggable(true)
                            .position(new LatLng(location.getLatitude(),
                                    location.getLongitude()))
                            .title(Integer.toString(location.getId()));
                    googleMap.addMarker(marker);
                }
            }

            // after editing the list if we have nothing left, clear the map.
            if (preferences != null && preferences.getRoute().size() == 0)
                googleMap.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the map reference lets a later onActivityCreated fetch the map and register the
        // listeners again.
        googleMap = null;
        currentLocation = null;
    }
}
