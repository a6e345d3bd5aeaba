/*
 * Stand-in for Google Play services (not served by any reachable registry). No tiles and no map
 * server: the map is a plain solid area with each marker drawn as a solid dot. A tap on it
 * reports the LatLng under the finger (the camera target at the centre, a scale from the zoom),
 * and a press, move and release on a draggable marker drags it. With my-location enabled, fixes of
 * the platform LocationManager's "fused" provider reach the my-location listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private static final String MY_LOCATION_PROVIDER = "fused";
    private static final int MARKER_RADIUS = 12;
    private static final int TOUCH_SLOP = 16;

    private final Context context;
    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;

    private OnMapClickListener mapClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerDragListener markerDragListener;
    private LocationListener myLocationListener;

    GoogleMap(Context context) {
        this.context = context;
        this.view = new MapView(context);
    }

    View getView() {
        return view;
    }

    /**
     * Enabling draws no location dot and no my-location button in this stub, unlike Google Maps;
     * it only forwards fixes to the listener.
     */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (myLocationListener != null) {
            locationManager.removeUpdates(myLocationListener);
            myLocationListener = null;
        }
        if (enabled) {
            myLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            locationManager.requestLocationUpdates(MY_LOCATION_PROVIDER, 0, 0, myLocationListener,
                    Looper.getMainLooper());
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /**
     * The camera jumps to the new target and zoom at once in this stub, unlike Google Maps, which
     * moves it there over time.
     */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    /** Degrees per pixel: the whole world is 256 pixels wide at zoom 0. */
    private double scale() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /**
     * Latitude maps linearly to pixels here, a flat projection, unlike Google Maps, which uses Web
     * Mercator, so points far from the equator land elsewhere than on a real map.
     */
    private LatLng toLatLng(float x, float y) {
        return new LatLng(target.latitude - (y - view.getHeight() / 2f) * scale(),
                target.longitude + (x - view.getWidth() / 2f) * scale());
    }

    private float toX(LatLng point) {
        return (float) (view.getWidth() / 2f + (point.longitude - target.longitude) / scale());
    }

    private float toY(LatLng point) {
        return (float) (view.getHeight() / 2f - (point.latitude - target.latitude) / scale());
    }

    private class MapView extends View {

        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Marker dragged;
        private float downX;
        private float downY;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xF5, 0xE9));
            markerPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : markers) {
                canvas.drawCircle(toX(marker.getPosition()), toY(marker.getPosition()), MARKER_RADIUS, markerPaint);
            }
        }

        /**
         * A finger moved over the empty map neither pans nor zooms the camera here, unlike Google
         * Maps.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                // A drag starts as soon as a draggable marker is pressed in this stub, unlike
                // Google Maps, which starts it only after a long press.
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    dragged = markerAt(x, y);
                    if (dragged != null && markerDragListener != null) {
                        markerDragListener.onMarkerDragStart(dragged);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragged != null) {
                        dragged.setPosition(toLatLng(x, y));
                        invalidate();
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDrag(dragged);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragged != null) {
                        dragged.setPosition(toLatLng(x, y));
                        invalidate();
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDragEnd(dragged);
                        }
                        dragged = null;
                    } else if (Math.abs(x - downX) < TOUCH_SLOP && Math.abs(y - downY) < TOUCH_SLOP
                            && mapClickListener != null) {
                        mapClickListener.onMapClick(toLatLng(x, y));
                    }
                    return true;
                default:
                    dragged = null;
                    return true;
            }
        }

        private Marker markerAt(float x, float y) {
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (marker.isDraggable()
                        && Math.hypot(x - toX(marker.getPosition()), y - toY(marker.getPosition())) <= 2 * MARKER_RADIUS) {
                    return marker;
                }
            }
            return null;
        }
    }
}
