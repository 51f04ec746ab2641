/*
 * Holds the filter choices for on-demand browsing as three lists: categories, regions and release
 * dates. Each list is kept as it was set and is null until then, and the class adds no logic.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * 点播过滤器
 */
public class VodFilterDataResp {

    private List<FilterCategory> category;
    private List<FilterRegion> region;
    private List<FilterRdate> rdate;

    public List<FilterCategory> getCategory() {
        return category;
    }

    public void setCategory(List<FilterCategory> category) {
        this.category = category;
    }

    public List<FilterRegion> getRegion() {
        return region;
    }

    public void setRegion(List<FilterRegion> region) {
        this.region = region;
    }

    public List<FilterRdate> getRdate() {
        return rdate;
    }

    public void setRdate(List<FilterRdate> rdate) {
        this.rdate = rdate;
    }
}
