/*
 * Checks the start screen's buttons with mock locations allowed in the secure settings before each
 * launch. Start must send a service intent carrying the action for the chosen mode and the
 * interval; stop and restart act only while the service is listed as running. Rule breaks show as
 * toasts, checked in a fixed order. serviceRuns() marks the service as running through the
 * activity manager's service list, and started or stopped intents are read from the application's
 * queues after click() has idled the main looper.
 */
package com.selveno.mocklocation.dashboard.startmock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.selveno.mocklocation.R;
import com.selveno.mocklocation.Start;
import com.selveno.mocklocation.models.LocationModel;
import com.selveno.mocklocation.preferences.MockLocationPreferencesImpl;
import com.selveno.mocklocation.services.SendMockLocationService;
import com.selveno.mocklocation.utils.ULocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartMockFragmentTest {

    private Application application;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void launch() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Set before launch so the screen starts with mock locations allowed; single tests set it
        // again later.
        allowMockLocations("1");
        controller = Start.launch();
        activity = controller.get();
    }

    @Test
    public void startSendsTheIntervalAndModeAndStopStopsTheRunningService() {
        addPoint();
        // Interval 2 with the switch on must give ACTION_START_CONTINUOUS with extra 2 and show
        // the activity indicator.
        setInterval("2");
        ((Switch) activity.findViewById(R.id.send_continuously_switch)).setChecked(true);
        click(R.id.start_button);
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(SendMockLocationService.class.getName(), started.getComponent().getClassName());
        assertEquals(ULocation.ACTION_START_CONTINUOUS, started.getAction());
        assertEquals(2, started.getIntExtra(ULocation.EXTRA_SEND_INTERVAL, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.testing_activity_indicator).getVisibility());

        // Starting does not list the service as running, so it is marked running before Stop is
        // tapped.
        serviceRuns();
        click(R.id.stop_button);
        assertEquals(SendMockLocationService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
        // Stop hides the indicator as INVISIBLE, keeping its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.testing_activity_indicator).getVisibility());
    }

    @Test
    public void theIntervalMustBeAPositiveNumber() {
        addPoint();
        // The empty-entry toast is expected right after the text is cleared, with no tap on Start.
        setInterval("");
        assertToast(R.string.send_entry_empty);
        setInterval("0");
        click(R.id.start_button);
        assertToast(R.string.send_interval_not_positive);
        // 99999999999 exceeds Integer.MAX_VALUE (2147483647); the test expects the too-long toast.
        setInterval("99999999999");
        click(R.id.start_button);
        assertToast(R.string.send_interval_too_long);
        // None of the three rejected intervals started the service.
        assertNull(shadowOf(application).getNextStartedService());
    }

    /**
     * Order of the checks: the setting is checked first, even with no points stored, then the
     * points, then whether the service already runs.
     */
    @Test
    public void startChecksTheSettingThenThePointsThenTheRunningService() {
        allowMockLocations("0");
        click(R.id.start_button);
        assertToast(R.string.start_mock_settings_turn_off_error);

        allowMockLocations("1");
        click(R.id.start_button);
        assertToast(R.string.start_mock_no_locations_error);

        addPoint();
        serviceRuns();
        click(R.id.start_button);
        assertToast(R.string.start_mock_already_run_error);
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void stopAndRestartNeedARunningService() {
        addPoint();
        // With no running service both Stop and Restart only show a toast and stop nothing.
        click(R.id.stop_button);
        assertToast(R.string.start_mock_not_started_error);
        click(R.id.restart_button);
        assertToast(R.string.start_mock_not_started_error);
        assertNull(shadowOf(application).getNextStoppedService());

        serviceRuns();
        setInterval("3");
        // Restart must stop the running service, then start it again with the current interval of
        // 3.
        click(R.id.restart_button);
        assertEquals(SendMockLocationService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
        Intent restarted = shadowOf(application).getNextStartedService();
        // The switch was left untouched here, and the restarted intent carries ACTION_START_ONCE.
        assertEquals(ULocation.ACTION_START_ONCE, restarted.getAction());
        assertEquals(3, restarted.getIntExtra(ULocation.EXTRA_SEND_INTERVAL, 0));
    }

    @Test
    public void theIntervalAndSwitchAreKeptForTheNextStart() throws Exception {
        setInterval("7");
        ((Switch) activity.findViewById(R.id.send_continuously_switch)).setChecked(true);
        // A full teardown with no saved bundle, so the next launch can only get the values from
        // storage.
        controller.pause().stop().destroy();

        Activity next = Start.launch().get();
        assertEquals("7", ((EditText) next.findViewById(R.id.send_interval_value)).getText().toString());
        assertTrue(((Switch) next.findViewById(R.id.send_continuously_switch)).isChecked());
    }

    @Test
    public void theLogoOpensTheSite() {
        click(R.id.logo);
        Intent browser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.site)), browser.getData());
    }

    /**
     * "1" allows mock locations and "0" forbids them.
     */
    private void allowMockLocations(String allowed) {
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, allowed);
    }

    /**
     * A point with only id 1 set, its coordinates zero, is enough to pass the points check.
     */
    private void addPoint() {
        LocationModel location = new LocationModel();
        location.setId(1);
        new MockLocationPreferencesImpl(application).addLocation(location);
    }

    private void serviceRuns() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(application, SendMockLocationService.class);
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // setServices replaces the list that getRunningServices returns, so a lookup of running
        // services finds this service's component.
        shadowOf(activityManager).setServices(Collections.singletonList(running));
    }

    private void setInterval(String interval) {
        ((EditText) activity.findViewById(R.id.send_interval_value)).setText(interval);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before any assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the latest toast is read, so each check must directly follow the action that caused it.
     */
    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }
}
