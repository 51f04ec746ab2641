/*
 * Holds one user's account data: name, password, days remaining, device type, user type, service
 * state, and whether unbinding is enabled. The int codes are only stored here, and nothing checks
 * their ranges.
 */
package com.lanvelor.model;

public class UserInfo {
    private String username;
    private String pwd;
    /**
     * An int field that is never set stays 0. Under the codes noted here, that means a guest user,
     * the default service state and unbinding turned off.
     */
    private int vdays; //可用天数
    private int devtype; //1：Android，2：Linux
    private int usertype; //0：来宾用户
    // 1：普通用户
    //2：VIP用户
    private int svctype; //0：默认值1：登录成功，用户信息正确
    private int unbind_enable; //0：未启用1：启动

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getVdays() {
        return vdays;
    }

    public void setVdays(int vdays) {
        this.vdays = vdays;
    }

    public int getDevtype() {
        return devtype;
    }

    public void setDevtype(int devtype) {
        this.devtype = devtype;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getSvctype() {
        return svctype;
    }

    public void setSvctype(int svctype) {
        this.svctype = svctype;
    }

    public int getUnbind_enable() {
        return unbind_enable;
    }

    public void setUnbind_enable(int unbind_enable) {
        this.unbind_enable = unbind_enable;
    }
}
