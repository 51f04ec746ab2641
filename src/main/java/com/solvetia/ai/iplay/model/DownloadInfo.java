/*
 * Carries one update download from its update-list entry (name, package, version code, URL,
 * essential flag) to its local file and status. It has plain getters and setters only, and nothing
 * here keeps downloadStatus within 0 to 2 or progress within 0 to 100, so callers must hold those
 * ranges.
 */
package com.solvetia.ai.iplay.model;

/**
 * State of an update download: downloadStatus 0 failed, 1 done, 2 running; progress in percent.
 */
public class DownloadInfo {
    private String name;
    private String filePath;
    private String pkgName;
    /**
     * An int defaults to 0, which reads as failed until a setter changes it.
     */
    private int downloadStatus;
    private int versioncode;
    private String url;
    private String essential;
    /**
     * Holds a percent and not a byte count, so 45 means 45%.
     */
    private long progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEssential() {
        return essential;
    }

    public void setEssential(String essential) {
        this.essential = essential;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
