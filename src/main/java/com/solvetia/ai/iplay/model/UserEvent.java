package com.solvetia.ai.iplay.model;

/**
 * A name and password to log in with, from the login dialog or the free account.
 */
public class UserEvent {
    public String name;
    public String passwd;

    public UserEvent(String name, String passwd) {
        this.name = name;
        this.passwd = passwd;
    }
}
