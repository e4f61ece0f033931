/*
 * Backs the font picker grid with one row per typeface loaded from a list of font names. The
 * constructor loads each name through FontLoader and keeps only the non-null results. getCount and
 * getView both work from that typeface list instead of the ArrayAdapter's own items, which stay
 * empty.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dev.photo.collage.frame.R;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<ClipData.Item> {
  int layoutResId;
  Context context;
  ArrayList<Typeface> typefaces = new ArrayList<>();

  public int getCount() {
    return this.typefaces.size();
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    // Inflates a row only when none is recycled; the typeface is set on every call, so a reused
    // row shows the font for its new position.
    if (view == null)
      view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_row_grid, parent, false);
    ((TextView) view.findViewById(R.id.item_text)).setTypeface(this.typefaces.get(position));
    return view;
  }

  public FontAdapter(Context context, int resource, String[] fontNames) {
    super(context, resource);
    this.layoutResId = resource;
    this.context = context;
    for (String fontName : fontNames) {
      Typeface typeface = FontLoader.load(context, fontName);
      // A name that fails to load is skipped, so the list can be shorter than fontNames.
      if (typeface != null)
        this.typefaces.add(typeface);
    }
  }
}
