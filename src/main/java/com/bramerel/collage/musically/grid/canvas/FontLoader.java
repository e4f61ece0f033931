/*
 * Wraps Typeface.createFromAsset so that a failed load returns null instead of throwing.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads typefaces from the font assets.
 */
public class FontLoader {

  /**
   * The typeface of the asset name, or null when it can't be read.
   */
  public static Typeface load(Context context, String name) {
    try {
      return Typeface.createFromAsset(context.getAssets(), name);
    } catch (Exception e) {
      // Any exception ends here, not only a missing asset.
      return null;
    }
  }
}
