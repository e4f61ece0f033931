/*
 * Turns a Paint's text alignment into 0, 1 or 2, which TextItem serializes and EditorActivity uses
 * to shift text backgrounds by half that many text widths.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Paint;

/**
 * Maps a paint's text alignment to the values TextEditFragment.setAlignment takes.
 */
public class AlignUtil {

  /**
   * 0 for LEFT, 1 for CENTER, 2 for RIGHT.
   */
  public static int alignmentOf(Paint paint) {
    if (paint.getTextAlign() == Paint.Align.CENTER)
      return 1;
    if (paint.getTextAlign() == Paint.Align.RIGHT)
      return 2;
    // LEFT and any other value give 0.
    return 0;
  }
}
