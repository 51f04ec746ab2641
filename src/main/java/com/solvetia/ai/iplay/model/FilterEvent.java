package com.solvetia.ai.iplay.model;

/**
 * The filter a user picked for a category's list (0 = any), and the pages loaded of it.
 */
public class FilterEvent {
    public int cateid;
    public int regionid;
    public int rdateid;
    public int pageNo;

    public boolean isFilter() {
        return cateid != 0 || regionid != 0 || rdateid != 0;
    }
}
