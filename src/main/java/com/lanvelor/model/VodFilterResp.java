package com.lanvelor.model;

/**
 * Answer of the filter options of a video type.
 */
public class VodFilterResp {
    private int ret_code;
    private VodFilterDataResp data;

    public int getRet_code() {
        return ret_code;
    }

    public VodFilterDataResp getData() {
        return data;
    }

    public void setData(VodFilterDataResp data) {
        this.data = data;
    }
}
