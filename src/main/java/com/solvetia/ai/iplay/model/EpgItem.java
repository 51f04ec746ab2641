/*
 * Holds one programme slot for display, with both ends of its time kept in one string.
 */
package com.solvetia.ai.iplay.model;

/**
 * One programme of the EPG; time is "HH:mm:ss -- HH:mm:ss".
 */
public class EpgItem {
    /**
     * For example "20:00:00 -- 21:00:00"; to get the start alone, split on " -- ".
     */
    private String time;
    private String title;
    private String desc;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }
}
