/*
 * Because season is an Integer and not an int, it may be null when unset, and unboxing it to an
 * int then throws NullPointerException.
 */
package com.solvetia.ai.iplay.model;

/**
 * A season of a series and its label.
 */
public class SeasonInfo {
    private Integer season;
    private String seasonName;

    public Integer getSeason() {
        return season;
    }

    public void setSeason(Integer season) {
        this.season = season;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }
}
