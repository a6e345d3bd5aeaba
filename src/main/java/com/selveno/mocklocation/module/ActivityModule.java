/*
 * Dagger module that extends the application graph from MockLocationModule for the dashboard
 * screen. The dashboard activity and its four fragments are its injection targets, so they can
 * receive the Context and MockLocationPreferences bound there. It keeps the activity it was built
 * with.
 */
package com.selveno.mocklocation.module;

import com.selveno.mocklocation.MockLocationBaseActivity;
import com.selveno.mocklocation.dashboard.DashboardActivity;
import com.selveno.mocklocation.dashboard.legal.LegalFragment;
import com.selveno.mocklocation.dashboard.locations.LocationsFragment;
import com.selveno.mocklocation.dashboard.map.CustomMapFragment;
import com.selveno.mocklocation.dashboard.startmock.StartMockFragment;

import dagger.Module;

@Module(
        addsTo = MockLocationModule.class,
        injects = {
                DashboardActivity.class,
                StartMockFragment.class,
                LocationsFragment.class,
                CustomMapFragment.class,
                LegalFragment.class},
        library = true
)
public class ActivityModule {

    private final MockLocationBaseActivity activity;

    public ActivityModule(MockLocationBaseActivity activity) {
        this.activity = activity;
    }

}
