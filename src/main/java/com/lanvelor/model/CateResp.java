package com.lanvelor.model;

import java.util.List;

/**
 * Answer of the VOD category list of a video type.
 */
public class CateResp {
    private int ret_code;
    private List<VodCateInfo> data;

    public int getRet_code() {
        return ret_code;
    }

    public List<VodCateInfo> getData() {
        return data;
    }

    public void setData(List<VodCateInfo> data) {
        this.data = data;
    }
}
