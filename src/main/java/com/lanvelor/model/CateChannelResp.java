package com.lanvelor.model;

import java.util.List;

/**
 * A live category as the server sends it, with the ids of its channels.
 */
public class CateChannelResp {
    private String cateid;
    private String classify;
    private String pwd;
    private int seq;
    private List<Channel> list;

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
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

    public List<Channel> getList() {
        return list;
    }

    /**
     * A channel of the category, by id.
     */
    public static class Channel {
        private String id;

        public String getId() {
            return id;
        }
    }
}
