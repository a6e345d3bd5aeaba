/*
 * Root Dagger module built from the application context. It binds that Context and one shared
 * preferences store as singletons, and ActivityModule is added on top of this graph.
 */
package com.selveno.mocklocation.module;

import android.content.Context;

import com.selveno.mocklocation.MockLocationApplication;
import com.selveno.mocklocation.dashboard.locations.LocationsListAdapter;
import com.selveno.mocklocation.preferences.MockLocationPreferences;
import com.selveno.mocklocation.preferences.MockLocationPreferencesImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
        injects = {
                MockLocationApplication.class,
                LocationsListAdapter.class},
        library = true
)
public class MockLocationModule {

    private final Context appContext;

    public MockLocationModule(Context appContext) {
        this.appContext = appContext;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return this.appContext;
    }

    @Provides
    @Singleton
    MockLocationPreferences provideMockLocationPreferences() {
        // Built once per graph because of @Singleton, so every injected consumer shares the same
        // in-memory route cache inside this instance.
        return new MockLocationPreferencesImpl(appContext);
    }
}
