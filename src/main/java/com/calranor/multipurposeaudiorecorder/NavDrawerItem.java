package com.calranor.multipurposeaudiorecorder;

/**
 * One entry of the navigation drawer: its title and icon, and an optional counter text.
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    private boolean isCounterVisible = false;
    private String count = "0";

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
        this(title, icon);
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
