/*
 * Backs the drawer list with a fixed NavItem array: count, item and id come straight from it, and
 * getView fills either a recycled row or a new one. Recycled rows keep their old settings, so both
 * typeface and background are set on every call.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.photo.collage.frame.R;

/**
 * Rows of the sticker drawer: icon and name of each group. Selected items get bold text on a
 * highlighted background.
 */
public class NavAdapter extends BaseAdapter {
    LayoutInflater inflater;
    NavItem[] items;

    public NavAdapter(Context context, NavItem[] items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is NavItem.id, not the position.
        return items[position].id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_sticker_nav, parent, false);
        NavItem item = items[position];
        ((ImageView) convertView.findViewById(R.id.nav_item_icon)).setImageResource(item.iconResId);
        TextView name = (TextView) convertView.findViewById(R.id.nav_item_name);
        name.setText(item.name);
        name.setTypeface(null, item.selected ? Typeface.BOLD : Typeface.NORMAL);
        // 0 is transparent, which clears the highlight from a reused row.
        convertView.setBackgroundColor(item.selected ? 0xFFFFE0B2 : 0);
        return convertView;
    }
}
