/*
 * Carries a title's detail record as plain fields with no logic. Only duration, catename and rtval
 * have setters; the other fields have getters only.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * A title's details: its videos (versions or episodes), related titles, description and ratings.
 */
public class DramaVideoResp {
    /**
     * The getter returns this list itself, not a copy, so changes made through it change this
     * record.
     */
    private List<VideoInfo> drama_info;
    private VodDramaRecmdInfo drama_recmd_info;
    private String desc;
    private String rdate;
    private String duration;
    private String director;
    private String country;
    private String catename;
    private String actors;
    private String rtval;
    /**
     * Null unless filled; getStars hands out this same object.
     */
    private Stars stars;

    public List<VideoInfo> getDrama_info() {
        return drama_info;
    }

    public VodDramaRecmdInfo getDrama_recmd_info() {
        return drama_recmd_info;
    }

    public String getDesc() {
        return desc;
    }

    public String getRdate() {
        return rdate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDirector() {
        return director;
    }

    public String getCountry() {
        return country;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public String getActors() {
        return actors;
    }

    public String getRtval() {
        return rtval;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    public Stars getStars() {
        return stars;
    }
}
