/*
 * Holds constants shared across the app: time-unit conversion factors, the location provider name,
 * and intent action and extra key strings.
 */
package com.selveno.mocklocation.utils;

/**
 *
 * Class with constant values that may be used around the app
 *
 */
public final class ULocation {
    public static final long MILLISECONDS_PER_SECOND = 1000;
    public static final long NANOSECONDS_PER_MILLISECOND = 1000000;
    /**
     * Derived as 1000 * 1000000, giving 1000000000 nanoseconds in one second.
     */
    public static final long NANOSECONDS_PER_SECOND = MILLISECONDS_PER_SECOND * NANOSECONDS_PER_MILLISECOND;
    public static final String LOCATION_PROVIDER = "fused";
    /**
     * Each action and extra string is prefixed with the package name.
     */
    public static final String ACTION_START_CONTINUOUS = "com.selveno.mocklocation.ACTION_START_CONTINUOUS";
    public static final String ACTION_START_ONCE = "com.selveno.mocklocation.ACTION_START_ONCE";
    public static final String ACTION_STOP_TEST = "com.selveno.mocklocation.ACTION_STOP_TEST";

    public static final String EXTRA_SEND_INTERVAL = "com.selveno.mocklocation.EXTRA_SEND_INTERVAL";

}
