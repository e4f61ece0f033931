/*
 * Both methods always return null, so callers must treat null as an empty catalog.
 */
package com.bramerel.collage.musically.grid.catalog;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.NavItem;

/**
 * Sticker packs listed before the built-in groups. This app ships no catalog packs, so both
 * methods return null and the picker shows only the built-in groups.
 */
public class StickerCatalog {

    /** Drawable ids of each catalog group; null, as there is no catalog. */
    public static int[][] loadGroups() {
        return null;
    }

    /** Drawer entries of the catalog groups; null, as there is no catalog. */
    public static NavItem[] loadNavItems(Context context) {
        return null;
    }
}
