/*
 * Holds one live category's id, name, password and seq, each set and read unchanged.
 */
package com.solvetia.ai.iplay.model;

/**
 * A live category; pwd "" or "0" means none.
 */
public class LiveCateInfo {
    private int cateid;
    private String classify;
    /**
     * A category counts as locked only when pwd is neither "" nor "0", so both of those mean open.
     */
    private String pwd;
    private int seq;

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
