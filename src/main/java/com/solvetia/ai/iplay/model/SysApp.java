/*
 * Describes one app record that afinal maps to the sysapp table, with id as the key. Its fields
 * hold the app name, package, launch activity name, icon, version, install times and several int
 * flags, plus an ordering value. Identity rests on pkgName alone, since equals and hashCode both
 * use only that field. So two records for the same package count as one in sets and maps, whatever
 * their other fields hold.
 */
package com.solvetia.ai.iplay.model;

import android.graphics.drawable.Drawable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "sysapp")
public class SysApp {
    /**
     * Primary key column for the afinal ORM.
     */
    @Id
    private int id;
    private String AppName;//应用名
    private String pkgName;//应用包名
    private String activityInfoName;
    /**
     * Held as a platform Drawable object rather than a plain string or number.
     */
    private Drawable icon;//图标
    /**
     * This is a boxed Long, so it stays null until set. Unboxing an unset value to a long would
     * throw a NullPointerException.
     */
    private Long firstInstallTime;//应用第一次安装的时间
    private Long lastUpdateTime;//应用最后一次被更新的时间
    private String versionName;//应用的版本名称
    private int versionCode;
    /**
     * Defaults to 100, and the constructor assigns 100 again. Every new instance starts at 100
     * until setSequence changes it.
     */
    private int sequence = 100;
    private int desktop;
    private int thirdApp;
    private int toolsApp;

    public SysApp() {
        sequence = 100;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getActivityInfoName() {
        return activityInfoName;
    }

    public void setActivityInfoName(String activityInfoName) {
        this.activityInfoName = activityInfoName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(Long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getDesktop() {
        return desktop;
    }

    public void setDesktop(int desktop) {
        this.desktop = desktop;
    }

    public int getThirdApp() {
        return thirdApp;
    }

    public void setThirdApp(int thirdApp) {
        this.thirdApp = thirdApp;
    }

    public int getToolsApp() {
        return toolsApp;
    }

    public void setToolsApp(int toolsApp) {
        this.toolsApp = toolsApp;
    }

    /**
     * Two apps are equal when their package names match.
     */
    @Override
    public boolean equals(Object o) {
        // pkgName must be non-null on this object, because equals calls a method on it directly.
        SysApp s = (SysApp) o;
        return pkgName.equals(s.pkgName);
    }

    /**
     * Hashes pkgName alone to stay consistent with equals. A SysApp must not change its package
     * name while it is held in a HashSet or used as a HashMap key.
     */
    @Override
    public int hashCode() {
        return pkgName.hashCode();
    }
}
