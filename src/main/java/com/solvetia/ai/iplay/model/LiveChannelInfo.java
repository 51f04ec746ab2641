/*
 * Holds one live channel's data for the lists and players, as set or parsed. Every accessor reads
 * or writes its field unchanged and nothing is derived, so rules such as pbid > 0 meaning catch-up
 * are applied by the callers, not here. Unset ints read as 0 and unset references as null.
 */
package com.solvetia.ai.iplay.model;

import java.util.List;

/**
 * A live channel: seq is its number, url its sources, pbid > 0 when it has catch-up.
 */
public class LiveChannelInfo {
    private String id;
    private String dname;
    private String alias;
    /**
     * A value of 0 or less means the channel has no catch-up, and any positive value means it has.
     */
    private int pbid;
    /**
     * The channel number is held as text, so comparing it as a string puts "10" before "9"; parse
     * it first to order channels by number.
     */
    private String seq;
    private String ico;
    private String epgurl;
    private String hd;
    private int classifyId;
    private String note;
    private String type;
    /**
     * Several sources may be listed, each with its own name and path.
     */
    private List<ChannelUrlItem> url;
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getPbid() {
        return pbid;
    }

    public void setPbid(int pbid) {
        this.pbid = pbid;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ChannelUrlItem> getUrl() {
        return url;
    }

    public void setUrl(List<ChannelUrlItem> url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
