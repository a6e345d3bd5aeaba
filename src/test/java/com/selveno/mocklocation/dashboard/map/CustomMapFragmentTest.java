/*
 * Drives the map screen, drawer item 2, with touch events on the map fragment's view and checks
 * the route then stored. A tap adds a point and a press, move and release drags one; expected
 * coordinates follow from pixel offsets times degrees per pixel. Points come back as markers when
 * the map is shown again, and a marker's drag edits the point at its position in the route.
 * route() rereads storage each call, so checks see only persisted data.
 */
package com.selveno.mocklocation.dashboard.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.selveno.mocklocation.R;
import com.selveno.mocklocation.Start;
import com.selveno.mocklocation.models.LocationModel;
import com.selveno.mocklocation.preferences.MockLocationPreferencesImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomMapFragmentTest {

    /** Degrees per pixel of the map at the fragment's zoom, 16. */
    private static final double SCALE = 360.0 / (256.0 * (1 << 16));

    @Test
    public void aTapAddsAPointAtTheFixAndADragMovesIt() throws Exception {
        Activity activity = Start.launch().get();
        Start.open(activity, 2);
        // A fix delivered to location listeners; the test expects a tap at the view's centre to
        // land exactly on its coordinates.
        Location fix = new Location("fused");
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        View map = map(activity);
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
        LocationModel point = route(activity).get(0);
        assertEquals(1, point.getId());
        // A new point gets id 1 as the first of the route and accuracy 1.
        assertEquals(1f, point.getAccuracy(), 0);
        assertEquals(52.5, point.getLatitude(), 1e-9);
        assertEquals(13.4, point.getLongitude(), 1e-9);

        touch(map, MotionEvent.ACTION_DOWN, x, y);
        // The point follows the release position, 20 px east, not the 10 px move: 13.4 + 20 ×
        // SCALE longitude.
        touch(map, MotionEvent.ACTION_MOVE, x + 10, y);
        touch(map, MotionEvent.ACTION_UP, x + 20, y);
        assertEquals(13.4 + 20 * SCALE, route(activity).get(0).getLongitude(), 1e-9);
        Start.open(activity, 1);
        // The drag moved the point instead of adding one, so the locations list still holds a
        // single row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.locations_list)).getAdapter().getCount());
    }

    @Test
    public void markersAreRebuiltFromTheRouteWhenTheMapIsShownAgain() throws Exception {
        Activity activity = Start.launch().get();
        Start.open(activity, 2);
        View map = map(activity);
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        // With no fix the two taps add points 40 px apart on one row of the map.
        tap(map, x, y);
        tap(map, x + 40, y);
        Start.open(activity, 1);
        ((DragSortListView) activity.findViewById(R.id.locations_list)).moveItem(1, 0);
        Start.open(activity, 2);

        // The marker of the point now first carries title 1, so its drag edits the first point.
        touch(map, MotionEvent.ACTION_DOWN, x + 40, y);
        // Pressing at x + 40 grabs the marker of the second tap, now first, and releasing 20 px
        // lower moves it south.
        touch(map, MotionEvent.ACTION_UP, x + 40, y + 20);
        List<LocationModel> route = route(activity);
        // The other point stays at latitude 0.
        assertEquals(0, route.get(1).getLatitude(), 1e-9);
        // The dragged point is now first: 20 px south is -20 × 360 / 1024 = -7.03125 degrees.
        assertEquals(-20 * 360.0 / 1024, route.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void withoutAFixTheCameraGoesToTheLastPointOnResume() throws Exception {
        // The controller is kept so the activity can be paused and resumed.
        ActivityController<? extends Activity> controller = Start.launch();
        Start.open(controller.get(), 2);
        View map = map(controller.get());
        tap(map, map.getWidth() / 2f + 40, map.getHeight() / 2f);
        // After resume the camera centres on the last point, the one added 40 px right of centre.
        controller.pause().resume();

        tap(map, map.getWidth() / 2f, map.getHeight() / 2f + 40);
        List<LocationModel> route = route(controller.get());
        // The tap at the new centre shares the first point's longitude, which shows the camera
        // moved to that point.
        assertEquals(route.get(0).getLongitude(), route.get(1).getLongitude(), 1e-9);
    }

    private static View map(Activity activity) {
        // The map's touch target is the root view of the fragment tagged for the map screen.
        return activity.getFragmentManager().findFragmentByTag("MAP_FRAGMENT_TAG").getView();
    }

    private static List<LocationModel> route(Activity activity) {
        return new MockLocationPreferencesImpl(activity).getRoute();
    }

    private static void tap(View map, float x, float y) {
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the event is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
