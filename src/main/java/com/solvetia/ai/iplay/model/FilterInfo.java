package com.solvetia.ai.iplay.model;

/**
 * One choice of a filter list: its id (0 = any) and its name.
 */
public class FilterInfo {
    private final int id;
    private final String name;

    public FilterInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
