package com.ValleVo.home.radio.drawer;

/**
 * One row of the drawer: a category's icon and its title.
 */
public class DrawerItem {

    private final int icon;
    private final String title;

    /**
     * icon is a drawable resource id, passed to setImageResource by DrawerAdapter.
     */
    public DrawerItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
