package com.lanvelor.model;

import java.util.List;

/**
 * A VOD category, with its first page of titles where the server sends them.
 */
public class VodCateInfo {
    private int cateid;
    private String catename;
    private int seq;
    private List<DramaInfo> drama_list;

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<DramaInfo> getDrama_list() {
        return drama_list;
    }
}
