package com.selveno.mocklocation;

import android.app.Activity;
import android.os.Bundle;

import com.selveno.mocklocation.module.ActivityModule;

import dagger.ObjectGraph;

/**
 * Base activity that builds its own graph from the application graph plus ActivityModule, so it
 * and its fragments and adapters can be injected.
 */
public abstract class MockLocationBaseActivity extends Activity {

    private ObjectGraph activityGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The graph is built before super.onCreate, which restores the fragments that inject
        // through it.
        activityGraph = MockLocationApplication.getApplication().getApplicationGraph()
                .plus(new ActivityModule(this));
        // The activity's own fields are injected before super.onCreate too, so fragments restored
        // there already find them set.
        activityGraph.inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Valid only once onCreate has built the graph; before that the graph field is still null.
     */
    public void inject(Object object) {
        activityGraph.inject(object);
    }
}
