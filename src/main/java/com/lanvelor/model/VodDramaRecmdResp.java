package com.lanvelor.model;

/**
 * Answer of a title's details, videos and related titles.
 */
public class VodDramaRecmdResp {
    private int ret_code;
    private DramaVideoResp data;

    public int getRet_code() {
        return ret_code;
    }

    public DramaVideoResp getData() {
        return data;
    }

    public void setData(DramaVideoResp data) {
        this.data = data;
    }
}
