package com.lanvelor.model;

/**
 * Answer of a page of titles (browse, search or filter).
 */
public class DramaResp {
    private int ret_code;
    private DramaListResp data;

    public int getRet_code() {
        return ret_code;
    }

    public DramaListResp getData() {
        return data;
    }

    public void setData(DramaListResp data) {
        this.data = data;
    }
}
