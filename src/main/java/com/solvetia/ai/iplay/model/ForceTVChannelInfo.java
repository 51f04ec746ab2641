/*
 * Plain bean with eight String fields and matching getters and setters. Nothing here parses or
 * converts the values. Numeric-looking ones such as byterate, download_flowkbps and filesize stay
 * as text, and each field is null until its setter is called.
 */
package com.solvetia.ai.iplay.model;

public class ForceTVChannelInfo {
    /**
     * ret and reason are stored exactly as supplied; no code in this class checks or interprets
     * them.
     */
    private String ret;
    private String reason;
    private String op_clock_used;
    private String id;
    private String vod;
    /**
     * These size and rate values are Strings, so any arithmetic on them has to parse them first.
     */
    private String byterate;
    private String download_flowkbps;
    private String filesize;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOp_clock_used() {
        return op_clock_used;
    }

    public void setOp_clock_used(String op_clock_used) {
        this.op_clock_used = op_clock_used;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVod() {
        return vod;
    }

    public void setVod(String vod) {
        this.vod = vod;
    }

    public String getByterate() {
        return byterate;
    }

    public void setByterate(String byterate) {
        this.byterate = byterate;
    }

    public String getDownload_flowkbps() {
        return download_flowkbps;
    }

    public void setDownload_flowkbps(String download_flowkbps) {
        this.download_flowkbps = download_flowkbps;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

}
