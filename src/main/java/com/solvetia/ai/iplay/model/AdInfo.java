package com.solvetia.ai.iplay.model;

/**
 * An ad of the first page, stored by AdsDao; type is one of CommonConstant.AdType.
 */
public class AdInfo {
    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
