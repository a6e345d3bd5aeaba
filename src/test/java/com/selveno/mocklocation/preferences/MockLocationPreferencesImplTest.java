/*
 * Checks that a second MockLocationPreferencesImpl over the same application reads back what a
 * first one wrote, the route point field by field plus the interval and switch state, and that a
 * stored route that is not valid JSON reads as an empty route.
 */
package com.selveno.mocklocation.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.selveno.mocklocation.models.LocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MockLocationPreferencesImplTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void theRouteAndSettingsSurviveANewInstance() {
        MockLocationPreferences preferences = new MockLocationPreferencesImpl(application);
        LocationModel location = new LocationModel();
        location.setId(1);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        location.setAccuracy(1);
        preferences.addLocation(location);
        preferences.setDefaultInterval(5);
        preferences.setRunContinuouslySwitchState(true);

        // A separate instance must see the values, so they have to be in the shared preferences,
        // not only in the first object.
        MockLocationPreferences reopened = new MockLocationPreferencesImpl(application);
        LocationModel stored = reopened.getRoute().get(0);
        assertEquals(1, stored.getId());
        assertEquals(52.5, stored.getLatitude(), 0);
        assertEquals(13.4, stored.getLongitude(), 0);
        assertEquals(1f, stored.getAccuracy(), 0);
        assertEquals(5, reopened.getDefaultInterval());
        assertTrue(reopened.getRunContinuouslySwitchState());
    }

    @Test
    public void unreadableJsonReadsAsAnEmptyRoute() {
        // Writes a cut-off JSON array straight into the route key; commit() is synchronous, so the
        // next read sees it.
        application.getSharedPreferences("APP_PREFERENCES_KEY", Context.MODE_PRIVATE).edit()
                .putString("ROUTE", "[{\"id\":").commit();
        // The broken value must yield an empty list rather than an exception.
        assertTrue(new MockLocationPreferencesImpl(application).getRoute().isEmpty());
    }
}
