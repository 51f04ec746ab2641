package com.lanvelor.model;

/**
 * Answer of a view report.
 */
public class VodDramaViewResp {
    private int ret_code;

    public int getRet_code() {
        return ret_code;
    }
}
