/*
 * Mutable data for one drawer row; NavAdapter reads all four fields, and selected starts false.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker group in the navigation drawer. Selected items are shown marked.
 */
public class NavItem {
    public String name;
    public int iconResId;
    public int id;
    public boolean selected;

    public NavItem(String name, int iconResId, int id) {
        this.name = name;
        this.iconResId = iconResId;
        this.id = id;
    }
}
