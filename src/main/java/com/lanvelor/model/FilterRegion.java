package com.lanvelor.model;

/**
 * A region a list can be filtered by.
 */
public class FilterRegion {
    private int regionid;
    private String region;

    public int getRegionid() {
        return regionid;
    }

    public String getRegion() {
        return region;
    }
}
