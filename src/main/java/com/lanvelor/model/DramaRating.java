/*
 * Holds a rating for one drama: its id, a rating value kept as a string, and a Stars breakdown.
 */
package com.lanvelor.model;

/**
 * 剧集打分
 */
public class DramaRating {
    /**
     * This is a boxed Integer, so an id that is never set stays null rather than 0.
     */
    private Integer dramaid;
    private String ratingval;
    private Stars stars;

    public Integer getDramaid() {
        return dramaid;
    }

    public void setDramaid(Integer dramaid) {
        this.dramaid = dramaid;
    }

    public String getRatingval() {
        return ratingval;
    }

    public void setRatingval(String ratingval) {
        this.ratingval = ratingval;
    }

    public Stars getStars() {
        return stars;
    }

    public void setStars(Stars stars) {
        this.stars = stars;
    }
}
