package com.valdelix.baselibrary.model;

/**
 * Drone model reported by the device's "dro..." reply.
 */
public enum DroneEnum {
    no_drone;

    public static DroneEnum valueByString(String name) {
        for (DroneEnum drone : values()) {
            if (drone.name().equalsIgnoreCase(name)) {
                return drone;
            }
        }
        return no_drone;
    }
}
