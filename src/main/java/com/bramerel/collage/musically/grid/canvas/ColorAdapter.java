/*
 * Supplies the square color swatches for a picker grid: an entry chosen by the caller, then six
 * hue ramps and a gray ramp, all built once in the constructor. getItem returns the stored int
 * color for a position, and click handlers read it through the grid. getView draws each swatch as
 * an ImageView sized to the column-width dimension. Position 0 is drawn as a 'none' icon on a
 * transparent background, but its item is still the value passed in.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import dev.photo.collage.frame.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends BaseAdapter {
  /**
   * Side length in pixels of each swatch, read from a dimension resource in the constructor.
   */
  int columnWidth;
  private Context context;
  private List<Integer> colors = new ArrayList<>();

  public int getCount() {
    return this.colors.size();
  }

  public Object getItem(int position) {
    return getColor(position);
  }

  public long getItemId(int position) {
    // Every item reports id 0, so callers must work from the position.
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ImageView imageView;
    // Recycled views already have their layout params; the image and background are reset below
    // for every position, so a reused view never keeps the previous swatch.
    if (convertView == null) {
      imageView = new ImageView(this.context);
      imageView.setLayoutParams(new AbsListView.LayoutParams(this.columnWidth, this.columnWidth));
    } else {
      imageView = (ImageView) convertView;
    }
    int color;
    if (position == 0) {
      imageView.setImageResource(R.drawable.color_none);
      color = ContextCompat.getColor(this.context, R.color.transparent);
    } else {
      imageView.setImageResource(R.color.transparent);
      color = this.colors.get(position);
    }
    imageView.setBackgroundColor(color);
    imageView.setId(position);
    return imageView;
  }

  public Integer getColor(int position) {
    return this.colors.get(position);
  }

  public ColorAdapter(Context context, int value) {
    this.context = context;
    // the first entry is the caller's color, shown as "none"
    this.colors.add(value);
    this.columnWidth = (int) context.getResources().getDimension(R.dimen.colorGridColumnWidth);
    // Each ascending ramp runs 0,16,...,240 (16 values) and each descending one 255,239,...,15 (16
    // values), so the six hue ramps add 96 colors: red to yellow, yellow to green, green to cyan,
    // cyan to blue, blue to magenta and magenta to red.
    value = 0;
    while (value <= 255) {
      this.colors.add(Color.rgb(255, value, 0));
      value += 16;
    }
    for (value = 255; value >= 0; value -= 16)
      this.colors.add(Color.rgb(value, 255, 0));
    value = 0;
    while (value <= 255) {
      this.colors.add(Color.rgb(0, 255, value));
      value += 16;
    }
    for (value = 255; value >= 0; value -= 16)
      this.colors.add(Color.rgb(0, value, 255));
    value = 0;
    while (value <= 255) {
      this.colors.add(Color.rgb(value, 0, 255));
      value += 16;
    }
    value = 255;
    while (value >= 0) {
      this.colors.add(Color.rgb(255, 0, value));
      value -= 16;
    }
    // gray scale
    value = 255;
    // Steps of 11 from 255 give 24 grays ending at 2, for 121 entries in total including the first
    // one.
    while (value >= 0) {
      this.colors.add(Color.rgb(value, value, value));
      value -= 11;
    }
  }
}
