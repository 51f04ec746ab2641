/*
 * Pairs a numeric category id with its display name as a plain settable record; the id starts at 0
 * and the name at null.
 */
package com.lanvelor.model;

/**
 * A category a list can be filtered by.
 */
public class FilterCategory {
    private int cateid;
    private String catename;

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }
}
