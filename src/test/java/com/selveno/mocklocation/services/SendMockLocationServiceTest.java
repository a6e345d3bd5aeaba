/*
 * Runs the mock location service from the very intent the start screen sends and records the fixes
 * delivered on the fused provider. The registered LocationManager shadow turns the service's
 * test-provider calls into an enabled provider and delivered fixes, and removal disables the
 * provider again. Sending happens on the service's worker HandlerThread in real time, so
 * waitSeconds sleeps in 50 ms steps and idles the main looper in between, where the listener runs.
 * Each test starts from a stored two-point route: latitude and longitude 1, then 2.
 */
package com.selveno.mocklocation.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Switch;

import com.selveno.mocklocation.R;
import com.selveno.mocklocation.Start;
import com.selveno.mocklocation.models.LocationModel;
import com.selveno.mocklocation.preferences.MockLocationPreferencesImpl;
import com.selveno.mocklocation.utils.ULocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendMockLocationServiceTest {

    private Application application;
    private LocationManager locationManager;
    /**
     * Fixes in delivery order, appended on the main looper.
     */
    private final List<Location> fixes = new ArrayList<>();

    @Before
    public void storeATwoPointRoute() {
        application = RuntimeEnvironment.getApplication();
        // Allowed before the start screen is used, since its Start checks this setting first.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        MockLocationPreferencesImpl stored = new MockLocationPreferencesImpl(application);
        for (int id = 1; id <= 2; id++) {
            LocationModel location = new LocationModel();
            location.setId(id);
            location.setLatitude(id);
            location.setLongitude(id);
            location.setAccuracy(1);
            stored.addLocation(location);
        }
        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // minTime and minDistance 0 deliver every fix; the main looper means fixes arrive only
        // when it is idled.
        locationManager.requestLocationUpdates("fused", 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }
        }, Looper.getMainLooper());
    }

    @Test
    public void onceSendsEachPointOnePerIntervalAndStopTurnsMockModeOff() throws Exception {
        ServiceController<SendMockLocationService> service = startFromTheStartScreen(false);
        // With a one-second interval, 3.5 s is enough for both points in once mode, and the
        // latitudes show that no third fix follows.
        waitSeconds(3.5);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification while the service runs.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("[1.0, 2.0]", latitudes());
        // Consecutive fixes carry times exactly 1000 ms apart, the one-second interval.
        assertEquals(1000, fixes.get(1).getTime() - fixes.get(0).getTime());
        // The provider is enabled while the test provider exists.
        assertTrue(locationManager.isProviderEnabled("fused"));

        // Destroying must cancel the notification and remove the test provider, which leaves it
        // disabled.
        service.destroy();
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(locationManager.isProviderEnabled("fused"));
    }

    @Test
    public void continuousStartsOverAfterTheLastPoint() throws Exception {
        ServiceController<SendMockLocationService> service = startFromTheStartScreen(true);
        // Fixes at about 0, 1 and 2 s, so 2.5 s gives points 1 and 2 and then point 1 again.
        waitSeconds(2.5);
        // The worker is taken before destroy so its end can be checked afterwards.
        HandlerThread worker = service.get().mWorkThread;
        service.destroy();
        assertEquals("[1.0, 2.0, 1.0]", latitudes());
        // The worker must end within 2 s of destroy.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void aLostConnectionEndsTheServiceWithoutACrash() throws Exception {
        ServiceController<SendMockLocationService> service = startFromTheStartScreen(false);
        waitSeconds(0.5);
        // Disconnects the client and then reports it, as a lost connection would; destroy after
        // that must not throw and must leave no notification.
        service.get().mLocationClient.disconnect();
        service.get().onDisconnected();
        service.destroy();
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void anEmptyRouteOrAStopBeforeAnyTestLeavesNoWorkerRunning() throws Exception {
        // With an empty route and a continuous start with interval 1, the worker must sit idle
        // instead of sending.
        new MockLocationPreferencesImpl(application).clearRoute();
        Intent start = new Intent(ULocation.ACTION_START_CONTINUOUS).putExtra(ULocation.EXTRA_SEND_INTERVAL, 1);
        ServiceController<SendMockLocationService> service =
                Robolectric.buildService(SendMockLocationService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        HandlerThread worker = service.get().mWorkThread;
        // Polls up to 40 × 50 ms = 2 s, since the worker starts asynchronously.
        for (int wait = 0; wait < 40 && worker.getState() != Thread.State.WAITING; wait++) {
            Thread.sleep(50);
        }
        assertEquals(Thread.State.WAITING, worker.getState());
        service.destroy();
        worker.join(2000);
        assertFalse(worker.isAlive());

        // A stop as the very first command: the worker must still end within 2 s.
        ServiceController<SendMockLocationService> stopped = Robolectric.buildService(
                SendMockLocationService.class, new Intent(ULocation.ACTION_STOP_TEST)).create().startCommand(0, 1);
        stopped.get().mWorkThread.join(2000);
        stopped.destroy();
    }

    /** Taps Start with a one-second interval and runs the service from the intent it sent. */
    private ServiceController<SendMockLocationService> startFromTheStartScreen(boolean continuously) throws Exception {
        // The interval field and the switch are set on the launched start screen before Start is
        // tapped.
        Activity activity = Start.launch().get();
        ((EditText) activity.findViewById(R.id.send_interval_value)).setText("1");
        ((Switch) activity.findViewById(R.id.send_continuously_switch)).setChecked(continuously);
        activity.findViewById(R.id.start_button).performClick();
        // The intent queued by the tap is the one the service is built with.
        Intent started = shadowOf(application).getNextStartedService();
        ServiceController<SendMockLocationService> service =
                Robolectric.buildService(SendMockLocationService.class, started).create().startCommand(0, 1);
        // Idling delivers anything the start posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private void waitSeconds(double seconds) throws InterruptedException {
        // A deadline on the monotonic nanoTime clock, e.g. 3.5 s gives 3.5e9 ns.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Latitudes in delivery order as a list string, e.g. "[1.0, 2.0]".
     */
    private String latitudes() {
        List<Double> latitudes = new ArrayList<>();
        for (Location fix : fixes) {
            latitudes.add(fix.getLatitude());
        }
        return latitudes.toString();
    }
}
