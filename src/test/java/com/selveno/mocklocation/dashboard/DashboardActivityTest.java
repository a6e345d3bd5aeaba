/*
 * Drives the dashboard from its launcher start through the drawer list and checks which of the
 * four tagged screen fragments is visible. shown() reads visibility for each tag in SCREENS
 * through the fragment manager, and settle() advances the main looper frame by frame so the
 * drawer's open and close slides finish. Each drawer step is: open with the home button, settle,
 * pick an item with Start.open, settle, then check the screen and that the drawer is gone.
 */
package com.selveno.mocklocation.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.mocklocation.R;
import com.selveno.mocklocation.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Tags in drawer order, so SCREENS[position] is the tag the drawer item at that position must
     * show.
     */
    private static final String[] SCREENS = {
            "START_MOCK_FRAGMENT_TAG", "LOCATIONS_FRAGMENT_TAG", "MAP_FRAGMENT_TAG", "LEGAL_FRAGMENT_TAG"};

    @Test
    public void theDrawerShowsThePickedScreenAndCloses() throws Exception {
        Activity activity = Start.launch().get();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.startmock_drawer);
        ListView drawer = (ListView) activity.findViewById(R.id.startmock_menu);
        assertTrue(activity.getActionBar().isShowing());
        // Fixes the drawer order that SCREENS depends on: item 3 is the legal screen.
        assertEquals("Legal", drawer.getAdapter().getItem(3));
        // Right after launch only the start screen is visible.
        assertEquals(List.of(SCREENS[0]), shown(activity));

        // Visits 1, 2, 3 and ends on 0, so every item is picked once, including the switch back to
        // the start screen.
        for (int position : new int[] {1, 2, 3, 0}) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            settle(activity);
            // The home button must open the drawer before an item can be picked from it.
            assertTrue(drawerLayout.isDrawerOpen(drawer));
            Start.open(activity, position);
            settle(activity);
            assertEquals(List.of(SCREENS[position]), shown(activity));
            // isDrawerVisible stays true while any part of the drawer is on screen, so false means
            // the close slide has fully ended.
            assertFalse(drawerLayout.isDrawerVisible(drawer));
        }
    }

    @Test
    public void aRecreatedDashboardShowsTheScreenThatWasShown() throws Exception {
        ActivityController<? extends Activity> controller = Start.launch();
        Start.open(controller.get(), 1);
        Start.open(controller.get(), 2);
        // Recreation saves state and builds a new activity; the test expects the map screen back
        // rather than the default start screen.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(SCREENS[2]), shown(controller.get()));

        // Saved before it was ever shown, so no screen was visible: it comes back on Start.
        Bundle saved = new Bundle();
        // create() alone runs no start or resume before the state is saved into the bundle.
        Robolectric.buildActivity(DashboardActivity.class).create().saveInstanceState(saved);
        // setup(saved) runs create through resume with the saved bundle.
        Activity restored = Robolectric.buildActivity(DashboardActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(SCREENS[0]), shown(restored));
    }

    @Test
    public void theLegalScreenShowsTheLegalNotices() throws Exception {
        Activity activity = Start.launch().get();
        Start.open(activity, 3);
        Fragment legal = activity.getFragmentManager().findFragmentByTag(SCREENS[3]);
        // The notices are the text of the first child of the legal fragment's root view.
        String notices = ((TextView) ((android.view.ViewGroup) legal.getView()).getChildAt(0)).getText().toString();
        assertEquals(activity.getString(R.string.legal_notices), notices);
        // The notices must name the drag-sort list library used by the locations screen.
        assertTrue(notices.contains("DragSortListView"));
    }

    private static List<String> shown(Activity activity) {
        List<String> shown = new ArrayList<>();
        for (String tag : SCREENS) {
            Fragment screen = activity.getFragmentManager().findFragmentByTag(tag);
            // isVisible is false for a fragment that still exists under its tag but is hidden or
            // has no attached view, so only the screen actually shown is listed.
            if (screen != null && screen.isVisible()) {
                shown.add(tag);
            }
        }
        return shown;
    }

    /** Runs the frames of the drawer's slide: the host draws none itself. */
    private static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // One bitmap canvas sized to the decor view is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance about 960 ms of looper time, each followed by a draw of the
        // whole window.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }
}
