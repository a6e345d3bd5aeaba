/*
 * Checks the locations screen against a stored three-point route. Before each test the points are
 * written through the preferences, with id n, latitude 10n, longitude 20n and accuracy 1, then the
 * app is launched and drawer item 1 is opened. Rows are read through the adapter, and route()
 * rereads storage through a new preferences instance, so each assert checks what was persisted,
 * not only what the list shows.
 */
package com.selveno.mocklocation.dashboard.locations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.selveno.mocklocation.R;
import com.selveno.mocklocation.Start;
import com.selveno.mocklocation.models.LocationModel;
import com.selveno.mocklocation.preferences.MockLocationPreferencesImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationsFragmentTest {

    private Activity activity;
    private DragSortListView list;

    @Before
    public void openLocationsOfAThreePointRoute() throws Exception {
        // The points are stored before launch so the screen finds them when it opens.
        MockLocationPreferencesImpl stored = new MockLocationPreferencesImpl(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 3; id++) {
            LocationModel location = new LocationModel();
            location.setId(id);
            // id * 10 is an int widened to double, so point 3 stores 30.0, the text its row must
            // show.
            location.setLatitude(id * 10);
            location.setLongitude(id * 20);
            location.setAccuracy(1);
            stored.addLocation(location);
        }
        activity = Start.launch().get();
        Start.open(activity, 1);
        list = (DragSortListView) activity.findViewById(R.id.locations_list);
    }

    @Test
    public void rowsShowThePointsAndRemoveRenumbers() {
        // Row 2 is the third point: id 3, latitude 30.0, longitude 60.0, accuracy 1.0.
        View row = row(2);
        assertEquals("3", text(row, R.id.location_id));
        assertEquals("30.0", text(row, R.id.latitude));
        assertEquals("60.0", text(row, R.id.longitude));
        assertEquals("1.0", text(row, R.id.accuracy));

        // Removing the middle point (latitude 20) leaves latitudes 10 and 30, and the former id 3
        // becomes id 2, so ids stay 1..n in order.
        row(1).findViewById(R.id.remove_button).performClick();
        assertEquals("[1 10.0, 2 30.0]", route());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", text(row(1), R.id.location_id));
    }

    @Test
    public void removingTheFirstAndDroppingRenumberTheRoute() {
        row(0).findViewById(R.id.remove_button).performClick();
        assertEquals("[1 20.0, 2 30.0]", route());
        // Dragging row 1 to the top swaps the stored order, and ids are renumbered so latitude 30
        // now has id 1.
        list.moveItem(1, 0);
        assertEquals("[1 30.0, 2 20.0]", route());
        assertEquals("30.0", text(row(0), R.id.latitude));
    }

    @Test
    public void clearAsksAndOnlyYesEmptiesTheRoute() {
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        // Answering No leaves all three points stored.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[1 10.0, 2 20.0, 3 30.0]", route());

        shadowOf(activity).clickMenuItem(R.id.action_clear);
        // Only Yes empties the stored route and the list.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", route());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * A null convertView makes the adapter build a fresh row, so it reflects the current data.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored route as "id latitude" pairs. */
    private String route() {
        List<String> route = new ArrayList<>();
        // A new instance over the activity rereads what was written.
        for (LocationModel location : new MockLocationPreferencesImpl(activity).getRoute()) {
            route.add(location.getId() + " " + location.getLatitude());
        }
        return route.toString();
    }
}
