/*
 * Stand-in for Google Play services (not served by any reachable registry): a marker on the map,
 * which the map moves while the user drags it.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final boolean draggable;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        draggable = options.isDraggable();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getTitle() {
        return title;
    }
}
