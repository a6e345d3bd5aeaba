/*
 * Keeps one process-wide Dagger object graph, built from a single module that is given this
 * application, plus a static reference to the application instance that is set in onCreate.
 * clearApp rebuilds the graph and replaces the static one, so later calls to getApplicationGraph
 * see a fresh set of dependencies.
 */
package com.selveno.mocklocation;

import android.app.Application;

import com.selveno.mocklocation.module.MockLocationModule;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

public class MockLocationApplication extends Application {

    private static MockLocationApplication application;

    private static ObjectGraph applicationGraph;


    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        initApplicationGraph();

    }

    public void initApplicationGraph() {
        // The module list becomes the varargs array that ObjectGraph.create expects; the
        // application then injects itself from the new graph.
        applicationGraph = ObjectGraph.create(getModules().toArray());
        applicationGraph.inject(this);
    }

    protected List<Object> getModules() {
        return Arrays.asList(new MockLocationModule(this));
    }

    public static MockLocationApplication getApplication() {
        return application;
    }

    /**
     * Synchronized on the application instance. Objects injected before the rebuild keep the
     * references they got from the old graph.
     */
    public synchronized void clearApp() {
        initApplicationGraph();
    }

    public ObjectGraph getApplicationGraph() {
        return applicationGraph;
    }
}
