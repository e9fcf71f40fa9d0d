package com.selnevo.solaflex.activities.classes;

/**
 * A studio row: its name and a second line (the distance, or when a bed is free). The GPS
 * position, when given, is kept as the text the maps search puts in its query.
 */
public class NearStudio {
    private String studioName;
    private String distance;
    /**
     * Empty, not null, when the two-argument constructor is used, so callers can test the length
     * without a null check.
     */
    private String gpsLat = "";
    private String gpsLong = "";

    public NearStudio(String name, String distance) {
        this.studioName = name;
        this.distance = distance;
    }

    public NearStudio(String name, String distance, double gpsLat, double gpsLong) {
        this(name, distance);
        // String.valueOf turns 59.3293 into "59.3293". A whole number still gets a decimal, so 59
        // becomes "59.0".
        this.gpsLat = String.valueOf(gpsLat);
        this.gpsLong = String.valueOf(gpsLong);
    }

    public String getStudioName() {

        return this.studioName;
    }

    public String getDistance() {

        return this.distance;
    }

    public String getGpsLat() {

        return this.gpsLat;
    }

    public String getGpsLong() {

        return this.gpsLong;
    }
}
