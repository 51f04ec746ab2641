package com.lanvelor.model;

/**
 * A release year a list can be filtered by.
 */
public class FilterRdate {
    private int rdateid;
    private String rdate;

    public int getRdateid() {
        return rdateid;
    }

    public String getRdate() {
        return rdate;
    }
}
