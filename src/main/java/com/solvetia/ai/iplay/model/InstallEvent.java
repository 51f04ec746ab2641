/*
 * Carries an action string and a package name, both set once by the constructor.
 */
package com.solvetia.ai.iplay.model;

public class InstallEvent {
    public String action;
    public String pkgName;

    public InstallEvent(String action, String pkgName) {
        this.action = action;
        this.pkgName = pkgName;
    }

}
