package com.selveno.mocklocation.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.selveno.mocklocation.services.SendMockLocationService;

import java.util.List;

public class UService {
    /**
     * Method that returns true if the service is running, else false
     * @param activity current activity instance
     * @return boolean true if running, else false
     */
    public static boolean isServiceRunning(Activity activity) {
        boolean serviceRunning = false;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a match is never cut off by a list
        // limit.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // Matches by fully qualified class name, so any running instance of
            // SendMockLocationService counts, whichever app component started it.
            if (SendMockLocationService.class.getName().equals(runningServiceInfo.service.getClassName()))
            {
                serviceRunning = true;
                // One match is enough; the rest of the list is not checked.
                break;
            }
        }
        return serviceRunning;
    }
}
