package com.lanvelor.model;

/**
 * Answer of the home recommendations of every video type.
 */
public class VodRecmdResp {
    private int ret_code;
    private VodRecmdDataResp data;

    public int getRet_code() {
        return ret_code;
    }

    public VodRecmdDataResp getData() {
        return data;
    }

    public void setData(VodRecmdDataResp data) {
        this.data = data;
    }
}
