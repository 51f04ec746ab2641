package com.solvetia.ai.iplay.model;

/**
 * A tab of the home screen's navigation: its icon (drawable) and name (string).
 */
public class NavigationItem {
    private final int iconRes;
    private final int nameRes;

    public NavigationItem(int iconRes, int nameRes) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
