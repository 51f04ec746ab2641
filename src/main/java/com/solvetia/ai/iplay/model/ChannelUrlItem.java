package com.solvetia.ai.iplay.model;

/**
 * One source (path) of a live channel.
 */
public class ChannelUrlItem {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }
}
