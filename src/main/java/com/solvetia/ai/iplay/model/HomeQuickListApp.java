/*
 * Pairs a SysApp with a DownloadInfo in one holder. Either reference stays null until its setter
 * is called.
 */
package com.solvetia.ai.iplay.model;

public class HomeQuickListApp {
    private SysApp sysApp;
    private DownloadInfo downloadInfo;

    public SysApp getSysApp() {
        return sysApp;
    }

    public void setSysApp(SysApp sysApp) {
        this.sysApp = sysApp;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
