package com.selveno.mocklocation.module;

import com.selveno.mocklocation.services.SendMockLocationService;

import dagger.Module;

/**
 * Dagger object-graph module that extends the graph built from MockLocationModule, so the service
 * can receive its singletons, such as the preferences store.
 */
@Module(
        addsTo = MockLocationModule.class,
        injects = SendMockLocationService.class,
        library = true
)
public class ServiceModule {

    // Held for the module's lifetime; nothing here provides it to the graph.
    private final SendMockLocationService service;

    /**
     * Built per service instance. library = true keeps Dagger from flagging provisions in this
     * module that no injected class uses.
     */
    public ServiceModule(SendMockLocationService service) {
        this.service = service;
    }

}
