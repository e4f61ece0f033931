/*
 * A fixed list of font asset paths, each loadable with FontLoader.load.
 */
package com.bramerel.collage.musically.grid.canvas;

/**
 * The font assets offered in the font grid.
 */
public class FontFiles {
  public static final String[] FONTS = {"fonts/sans_light.ttf", "fonts/serif.ttf",
      "fonts/serif_bold.ttf", "fonts/mono.ttf", "fonts/mono_bold_oblique.ttf"};
}
