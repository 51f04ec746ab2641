package com.lanvelor.model;

/**
 * Answer of a rating: the new star counts and score.
 */
public class DramaRatingResp {
    private int ret_code;
    private DramaRating data;

    public int getRet_code() {
        return ret_code;
    }

    public DramaRating getData() {
        return data;
    }

    public void setData(DramaRating data) {
        this.data = data;
    }
}
