package com.solvetia.ai.iplay.model;

/**
 * An app of the update service's list; posted (empty) on the bus to ask for an update check.
 */
public class AppInfo {
    private String pkgname;
    private String name;
    private String downurl;
    private int versioncode;
    private String essential;

    public String getPkgname() {
        return pkgname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownurl() {
        return downurl;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public String getEssential() {
        return essential;
    }

    public void setEssential(String essential) {
        this.essential = essential;
    }
}
