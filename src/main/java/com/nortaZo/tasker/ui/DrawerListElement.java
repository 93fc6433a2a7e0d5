package com.nortaZo.tasker.ui;

/**
 * One row of the drawer: its position id, title and icon resource.
 */
public class DrawerListElement {
    private int id;
    private String title;
    private int icon;

    public DrawerListElement(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
