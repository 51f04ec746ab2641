package com.lanvelor.model;

/**
 * Answer of a login: ret_code 0 and the account, or the refusal code (AIConfig.ErrorCode).
 */
public class UserResp {
    private int ret_code;
    private UserInfo data;

    public int getRet_code() {
        return ret_code;
    }

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}
