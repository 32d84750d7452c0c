/*
 * One shape point, with latitude and longitude under GTFS's shape_pt column names; nothing here
 * sets them.
 */
package com.mellavio.transitprediction.Database.Model;

public class Shape {
    private double shape_pt_lat;
    private double shape_pt_lon;

    public double getShape_pt_lat() {
        return shape_pt_lat;
    }

    public double getShape_pt_lon() {
        return shape_pt_lon;
    }
}
