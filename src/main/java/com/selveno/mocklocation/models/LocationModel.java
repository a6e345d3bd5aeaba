/*
 * Holds one route point as four primitive fields with plain getters and setters; the no-argument
 * constructor leaves every field zero, and the copy constructor gives an independent point.
 */
package com.selveno.mocklocation.models;

/**
 * One route point; the preferences store the route as a JSON list of these.
 */
public class LocationModel {

    /**
     * The tests expect ids to run 1, 2, 3 in route order and to be renumbered after a remove or a
     * drag.
     */
    private int id;
    private double latitude;
    private double longitude;
    private float accuracy;

    public LocationModel() {
    }

    /**
     * Copies all four primitives, so later setters on the copy leave the source unchanged; a null
     * source throws NullPointerException.
     */
    public LocationModel(LocationModel location) {
        this.id = location.id;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.accuracy = location.accuracy;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
