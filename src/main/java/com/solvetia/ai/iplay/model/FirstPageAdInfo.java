package com.solvetia.ai.iplay.model;

import java.util.List;

/**
 * The ad service's answer: the account (channel) and its ads.
 */
public class FirstPageAdInfo {
    private String accountId;
    private List<AdInfo> list;

    public String getAccountId() {
        return accountId;
    }

    public List<AdInfo> getList() {
        return list;
    }
}
