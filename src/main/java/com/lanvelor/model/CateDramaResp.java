package com.lanvelor.model;

/**
 * Answer of the categories of a video type, each with its first page of titles.
 */
public class CateDramaResp {
    private int ret_code;
    private CateDramaInfo data;

    public int getRet_code() {
        return ret_code;
    }

    public CateDramaInfo getData() {
        return data;
    }

    public void setData(CateDramaInfo data) {
        this.data = data;
    }
}
