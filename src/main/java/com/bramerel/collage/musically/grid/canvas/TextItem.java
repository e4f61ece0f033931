/*
 * Holds one text overlay that travels between screens in a Bundle as a Serializable. Plain fields
 * serialize by default, but the Paint can't. writeObject appends colour, text size and alignment
 * index after the default fields, and readObject reads them back in the same order into a new
 * anti-aliased Paint. Typeface and all other paint settings are lost; only fontName travels with
 * the item.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The text being edited: its words, position, paint and background. The paint is rebuilt from its
 * colour, size and alignment when the item is read back; the font needs a Context, so only its
 * name survives and setFont applies it again.
 */
public class TextItem implements Serializable {
  /** The "none" entry of the background grid: no background is drawn. */
  public static final int DEFAULT_BG_COLOR = 0;
  /**
   * Transient, so readObject rebuilds it; after the no-argument constructor it is null until
   * copyFrom sets it.
   */
  public transient Paint paint;
  public float x;
  public float y;
  public String text;
  private String fontName;
  private int backgroundColor = DEFAULT_BG_COLOR;
  /**
   * Becomes the top byte in getBackgroundColor, so only 0..255 fits.
   */
  private int backgroundAlpha = 255;

  public TextItem() {
  }

  public TextItem(float textSize) {
    this.text = "Preview Text";
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.paint.setColor(Color.WHITE);
    this.paint.setTextSize(textSize);
  }

  public void copyFrom(TextItem item) {
    // The paint is copied, so later edits on either item leave the other alone.
    this.paint = new Paint(item.paint);
    this.x = item.x;
    this.y = item.y;
    this.text = item.text;
    this.fontName = item.fontName;
    this.backgroundColor = item.backgroundColor;
    this.backgroundAlpha = item.backgroundAlpha;
  }

  public String getFontName() {
    return this.fontName;
  }

  public void setFont(String name, Context context) {
    this.fontName = name;
    // A font that fails to load gives a null typeface, which Paint treats as the default font.
    this.paint.setTypeface(FontLoader.load(context, name));
  }

  public void setBackgroundColor(int color) {
    this.backgroundColor = color;
  }

  public void setBackgroundAlpha(int alpha) {
    this.backgroundAlpha = alpha;
  }

  public int getBackgroundAlpha() {
    return this.backgroundAlpha;
  }

  /**
   * The background colour with the background alpha, or transparent for DEFAULT_BG_COLOR.
   */
  public int getBackgroundColor() {
    if (this.backgroundColor == DEFAULT_BG_COLOR)
      return Color.TRANSPARENT;
    // Replaces the colour's alpha byte. E.g. colour 0xFF112233 with alpha 128 gives 0x80112233.
    return (this.backgroundAlpha << 24) | (this.backgroundColor & 0xFFFFFF);
  }

  /**
   * Sets the paint's colour to color, keeping the paint's alpha, and returns the new colour.
   */
  public int toTextColor(int color) {
    // setColor also overwrites alpha, so alpha is saved and restored. E.g. alpha 128 with
    // 0xFFFF0000 gives 0x80FF0000.
    int alpha = this.paint.getAlpha();
    this.paint.setColor(color);
    this.paint.setAlpha(alpha);
    return this.paint.getColor();
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    // The write order must match the read order in readObject.
    out.writeInt(this.paint.getColor());
    out.writeFloat(this.paint.getTextSize());
    out.writeInt(AlignUtil.alignmentOf(this.paint));
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.paint.setColor(in.readInt());
    this.paint.setTextSize(in.readFloat());
    // AlignUtil's index matches the declaration order of Paint.Align: LEFT, CENTER, RIGHT.
    this.paint.setTextAlign(Paint.Align.values()[in.readInt()]);
  }
}
