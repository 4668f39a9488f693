/*
 * Binds three parallel arrays indexed by row; names sets the row count, so icons and badgeIcons
 * must be at least as long. Each bind resets the icon, badge and selection on the row, whether it
 * is new or recycled. The selection is read from a shared static in Constants, so changing that
 * value and notifying the adapter redraws the highlight.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;

/**
 * Rows of the main menu: icon, name and an optional badge on the right. The row at
 * separatorPosition (icon 0, name "") is drawn blank. The row at
 * Constants.rightMenuLastSelectedPosition is shown selected.
 */
public class MenuAdapter extends BaseAdapter {

    private Context context;
    private String[] names;
    private int[] icons;
    /**
     * Read on every bind, so callers may change entries and just notify.
     */
    private int[] badgeIcons;
    /**
     * Index of the blank divider row; it is never shown selected, even when it equals the last
     * selected position.
     */
    private int separatorPosition;

    public MenuAdapter(Context context, String[] names, int[] icons, int[] badgeIcons, int separatorPosition) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.badgeIcons = badgeIcons;
        this.separatorPosition = separatorPosition;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating once and keeping the three views in a tag spares the lookups on each recycled
        // row.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_menu, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_menu_item);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_menu_item);
            holder.ivBadge = (ImageView) convertView.findViewById(R.id.iv_menu_version_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(names[position]);
        // INVISIBLE keeps the icon's space so the names stay aligned, while a missing badge uses
        // GONE and frees its room.
        if (icons[position] == 0) {
            holder.ivIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.ivIcon.setImageResource(icons[position]);
            holder.ivIcon.setVisibility(View.VISIBLE);
        }
        if (badgeIcons[position] == 0) {
            holder.ivBadge.setVisibility(View.GONE);
        } else {
            holder.ivBadge.setImageResource(badgeIcons[position]);
            holder.ivBadge.setVisibility(View.VISIBLE);
        }
        // Set on every bind because a recycled row may still carry another position's highlight;
        // for example, separator 4 with last selected 4 gives false.
        convertView.setSelected(position != separatorPosition
                && position == Constants.rightMenuLastSelectedPosition);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        ImageView ivBadge;
    }
}
