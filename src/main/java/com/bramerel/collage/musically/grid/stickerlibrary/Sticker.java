/*
 * A plain mutable record; selectedCount and loaded start at 0 and false.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker: its drawable id, how often it is picked (0 or 1) and whether its image is loaded.
 */
public class Sticker {
    public int resId;
    public int selectedCount;
    public boolean loaded;

    public Sticker(int resId) {
        this.resId = resId;
    }
}
