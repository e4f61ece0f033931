/*
 * An EditText that adds only the inflation constructor, so a layout can declare it by class name.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text screen's edit box, declared in fragment_canvas_textiew.
 */
public class CustomEditText extends EditText {

  public CustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
