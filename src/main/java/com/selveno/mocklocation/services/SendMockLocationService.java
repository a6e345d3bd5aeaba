/*
 * Background service that replays the stored route as mock locations through a Play services
 * LocationClient. A start action posts a notification and connects the client. onConnected then
 * sends one message carrying the action and interval to a handler on a background HandlerThread,
 * which turns mock mode on and pushes each point, sleeping between them. A stop action, or
 * destruction of the service, removes the notification, turns mock mode off and disconnects, and
 * onDestroy interrupts the worker so that its sleep ends the loop. The route is copied once in
 * onCreate, so later edits take effect only in a new service instance.
 */
package com.selveno.mocklocation.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.selveno.mocklocation.MockLocationApplication;
import com.selveno.mocklocation.R;
import com.selveno.mocklocation.dashboard.DashboardActivity;
import com.selveno.mocklocation.models.LocationModel;
import com.selveno.mocklocation.module.ServiceModule;
import com.selveno.mocklocation.preferences.MockLocationPreferences;
import com.selveno.mocklocation.utils.ULocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import javax.inject.Inject;

public class SendMockLocationService extends Service implements
    GooglePlayServicesClient.ConnectionCallbacks,
    GooglePlayServicesClient.OnConnectionFailedListener
{

    private static String TAG = SendMockLocationService.class.getSimpleName();

    /**
     * Created for each start action and nulled on stop or destroy; the worker thread reads it,
     * which is why the send step checks for null.
     */
    LocationClient mLocationClient;
    HandlerThread mWorkThread;
    private UpdateHandler mUpdateHandler;
    private Looper mUpdateLooper;

    private int mInjectionInterval;

    /**
     * Set when the first test message runs and reset only in onDestroy, so one service instance
     * runs at most one test; onDisconnected also reads it to decide whether to stop.
     */
    private boolean mTestStarted;

    private String mTestRequest;

    @Inject
    MockLocationPreferences preferences;

    private LocationModel[] mLocationArray;

    public SendMockLocationService() {
        super();
        // Injection runs in the constructor, before onCreate, so preferences is already set when
        // onCreate reads the route; the application object must exist by then.
        MockLocationApplication.getApplication().getApplicationGraph().plus(new ServiceModule(this)).inject(this);
    }

    @Override
    public void onCreate() {
        // getRoute reparses storage on each call; the first call sizes the array and the second
        // fills it.
        mLocationArray = new LocationModel[preferences.getRoute().size()];
        preferences.getRoute().toArray(mLocationArray);

        // We will process all work here to keep UI thread clear
        mWorkThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
        mWorkThread.start();
        mUpdateLooper = mWorkThread.getLooper();
        mUpdateHandler = new UpdateHandler(mUpdateLooper);

        mTestStarted = false;
    }

    private void postNotification(String msg) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent, and tapping the
        // notification starts the dashboard with a launcher-style intent.
        PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this).setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(getString(R.string.notification_title_test_start))
                .setContentText(msg).setContentIntent(pi);
        // Fixed id 0, so the running message replaces the start message instead of adding a second
        // notification.
        nm.notify(0, nb.build());
    }

    private void removeNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "Connection failed, try again. Error code - " + connectionResult.getErrorCode());
    }

    /**
     * Carries the action and interval of the start that triggered the connection into the worker's
     * message.
     */
    private class TestParam {
        public final String TestAction;
        public final int InjectionPause;
        public TestParam(String action, int pause) {
            TestAction = action;
            InjectionPause = pause;
        }
    }

    @Override
    public IBinder onBind(Intent iIntent) {
        // Binding is not supported; the service is driven only by startService intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent iIntent, int iFlags, int iStartId) {
        if (iIntent != null) {
            mTestRequest = iIntent.getAction();
        } else {
            // A sticky restart delivers a null intent, which matches no action below, so no test
            // restarts.
            mTestRequest = null;
        }

        if (TextUtils.equals(mTestRequest, ULocation.ACTION_START_ONCE) ||
            TextUtils.equals(mTestRequest, ULocation.ACTION_START_CONTINUOUS)) {

            // Seconds between points, 1 when the extra is missing.
            mInjectionInterval = iIntent.getIntExtra(ULocation.EXTRA_SEND_INTERVAL, 1);

            // Post a notification that we are running updates
            postNotification(getString(R.string.notification_content_test_start));

            mLocationClient = new LocationClient(this, this, this);
            // The test starts in onConnected, not here; a failed connection only logs in
            // onConnectionFailed.
            mLocationClient.connect();
        } else if (TextUtils.equals(mTestRequest, ULocation.ACTION_STOP_TEST)) {
            removeNotification();
            if (mLocationClient != null) {
                if (mLocationClient.isConnected())
                    mLocationClient.setMockMode(false);
                mLocationClient.disconnect();
                mLocationClient = null;
            }

            // quit only stops message dispatch. A test that is already running ends when stopSelf
            // leads to onDestroy, which interrupts the thread.
            mWorkThread.quit();
            stopSelf();
        }
        return Service.START_STICKY;
    }

    /**
     * Runs one test per message; the loop returns only when the route is empty or the service is
     * destroyed, so this thread handles no later messages.
     */
    public class UpdateHandler extends Handler {
        public UpdateHandler(Looper iLooper) {
            super(iLooper);
        }

        @Override
        public void handleMessage(Message iMessage) {

            Location mockLocation = new Location(ULocation.LOCATION_PROVIDER);

            long timeNanos = 0;
            long time = 0;

            boolean loopingLocation = false;
            boolean singleUpdate = false;

            TestParam injectParameter = (TestParam)iMessage.obj;

            int injectionInterval = injectParameter.InjectionPause;
            if (TextUtils.equals(injectParameter.TestAction, ULocation.ACTION_START_ONCE)) {
                singleUpdate = true;
            }

            // A message arriving after a test has already run, for example one that ended at once
            // on an empty route, returns without doing anything.
            if (!mTestStarted) {
                mTestStarted = true;

                // Enabled before the loop; an empty route leaves mock mode on with no point sent
                // until stop or destroy.
                mLocationClient.setMockMode(true);

                int apiVer = android.os.Build.VERSION.SDK_INT;

                removeNotification();
                postNotification(getString(R.string.notification_content_test_running));

                if (apiVer >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                    timeNanos = SystemClock.elapsedRealtimeNanos();
                // Both clocks are sampled once, then advanced by the interval after every point,
                // so timestamps stay evenly spaced even if sleeps run late; with an interval of 2,
                // consecutive points are two seconds apart in both time and elapsed-realtime
                // nanos.
                time = System.currentTimeMillis();

                // Runs until onDestroy interrupts a sleep: continuous mode replays the route, and
                // once mode idles after the last point.
                while (mLocationArray.length > 0) {

                    if (loopingLocation) {
                        // Route finished once: keep the last point without sending it again
                        if (apiVer >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            mockLocation.setElapsedRealtimeNanos(timeNanos);
                        }
                        mockLocation.setTime(time);
                        mockLocation.setAccuracy(mLocationArray[mLocationArray.length - 1].getAccuracy());
                        mockLocation.setLatitude(mLocationArray[mLocationArray.length - 1].getLatitude());
                        mockLocation.setLongitude(mLocationArray[mLocationArray.length - 1].getLongitude());

                        try {
                            Thread.sleep(injectionInterval * ULocation.MILLISECONDS_PER_SECOND);
                        } catch (InterruptedException e) {
                            Log.w(TAG, e.getLocalizedMessage(), e);
                            return;
                        }
                        timeNanos += injectionInterval * ULocation.NANOSECONDS_PER_SECOND;
                        time += injectionInterval * ULocation.MILLISECONDS_PER_SECOND;
                        continue;
                    }

                    // Continuous mode finishes this loop and the outer while restarts at index 0;
                    // once mode breaks out after the last index.
                    for (int i = 0; i < mLocationArray.length; i++)
                    {
                        // Setting mock location
                        if (apiVer >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            mockLocation.setElapsedRealtimeNanos(timeNanos);
                        }
                        mockLocation.setTime(time);
                        mockLocation.setAccuracy(mLocationArray[i].getAccuracy());
                        mockLocation.setLatitude(mLocationArray[i].getLatitude());
                        mockLocation.setLongitude(mLocationArray[i].getLongitude());

                        if (mLocationClient != null)
                        {
                            mLocationClient.setMockLocation(mockLocation);
                        }

                        // Pause before next point
                        try {
                            Thread.sleep(injectionInterval * ULocation.MILLISECONDS_PER_SECOND);
                        } catch (InterruptedException e) {
                            Log.w(TAG, e.getLocalizedMessage(), e);
                            return;
                        }
                        timeNanos += injectionInterval * ULocation.NANOSECONDS_PER_SECOND;
                        time += injectionInterval * ULocation.MILLISECONDS_PER_SECOND;

                        // With three points in once mode this fires at i == 2, after the third
                        // point and its pause.
                        if (singleUpdate && (i == mLocationArray.length - 1)) {
                            loopingLocation = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Builds a fresh handler on the existing work looper for each connection, replacing the
        // one made in onCreate.
        mUpdateLooper = mWorkThread.getLooper();
        mUpdateHandler = new UpdateHandler(mUpdateLooper);
        Message testMsg = mUpdateHandler.obtainMessage();

        // mTestRequest here is the action of the latest start command, the one that created this
        // client.
        testMsg.obj = new TestParam(mTestRequest, mInjectionInterval);

        mUpdateHandler.sendMessage(testMsg);
    }

    @Override
    public void onDisconnected() {
        // A disconnect before the test began leaves the service running.
        if (mTestStarted) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        removeNotification();
        if (mLocationClient != null) {
            // Mock mode is turned off and the client disconnected only when it is connected;
            // otherwise the reference is just dropped.
            if (mLocationClient.isConnected()) {
                mLocationClient.setMockMode(false);
                mLocationClient.disconnect();
            }
            mLocationClient = null;
        }
        // Quits the looper twice by two routes; both calls only stop message dispatch, and the
        // interrupt ends a running test.
        mUpdateLooper.quit();
        mWorkThread.quit();
        mWorkThread.interrupt();
        mUpdateHandler = null;
        mWorkThread = null;

        mTestStarted = false;

        super.onDestroy();
    }

}
