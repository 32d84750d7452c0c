/*
 * Pairs a vehicle id with an integer level; the id starts null and the level starts at 0 until the
 * setters run.
 */
package com.mellavio.transitprediction.Model;

public class CrowdSource {
    private int Level;
    private String VehicleId;
    public int getLevel() {
        return Level;
    }

    public String getVehicleId() {
        return VehicleId;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public void setVehicleId(String vehicleId) {
        VehicleId = vehicleId;
    }
}
