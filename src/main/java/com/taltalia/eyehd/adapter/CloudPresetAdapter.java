/*
 * Backs a list of preset numbers in which each row shows a localized label followed by the number,
 * and at most one row can be expanded to reveal three image buttons. Tapping a row is expected to
 * call setExpandedMenuPos and then notifyDataSetChanged; getView reads mExpandedMenuPos and
 * mMenuOpen to decide which single row renders open. Taps on the three buttons come back through
 * onClick, which forwards the tapped view together with the expanded row's position to the
 * Callback, so the callback tells the buttons apart by the view it receives.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.eyehd.R;

import java.util.ArrayList;

public class CloudPresetAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, not copied; a null list is treated as empty by getCount and getItem.
     */
    private ArrayList<Integer> mListData;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    /**
     * -1 means no row has been expanded yet, since list positions start at 0.
     */
    private int mExpandedMenuPos = -1;

    /** Whether the row at mExpandedMenuPos shows its menu; a second tap on that row closes it. */
    private boolean mMenuOpen;

    private Callback mCallback;

    /**
     * Receives the tapped menu button and the position of the currently expanded row, never the
     * position the view was last bound to.
     */
    public interface Callback {
        public void click(View v, int position);
    }

    private class ViewHolder {
        public View root;
        public TextView txt;
        public View menu;
        public ImageView icon, arrow;
        public ImageView ivLeft;
        public ImageView ivCenter;
        public ImageView ivRight;

        public ViewHolder(View viewRoot) {
            root = viewRoot;
            txt = (TextView) viewRoot.findViewById(R.id.tv_cloud_preset_item);
            menu = viewRoot.findViewById(R.id.ll_preset_cloud);
            icon = (ImageView) viewRoot.findViewById(R.id.iv_cloud_left);
            arrow = (ImageView) viewRoot.findViewById(R.id.iv_cloud_right);
            ivLeft = (ImageView) viewRoot.findViewById(R.id.iv_preset_left);
            ivCenter = (ImageView) viewRoot.findViewById(R.id.iv_preset_center);
            ivRight = (ImageView) viewRoot.findViewById(R.id.iv_preset_right);
        }
    }

    public CloudPresetAdapter(Context context, ArrayList<Integer> data, Callback callback) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mListData = data;
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns a boxed 0, but getCount is then 0, so getView is not asked
        // for any row.
        return mListData == null ? 0 : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_preset_cloud, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        // The instanceof test guards against a recycled view whose tag is not a ViewHolder; such a
        // view is returned unchanged.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The number is appended after a space, so item 5 reads as the localized label
            // followed by " 5".
            holder.txt.setText(mContext.getString(R.string.preview_cloud_preset) + " " + getItem(position));

            if (position == mExpandedMenuPos) {
                // The expanded row renders open or closed as the last tap left it, whatever the
                // reused view showed before, and other rows always render collapsed.
                if (mMenuOpen) {
                    holder.icon.setImageResource(R.drawable.ico_preset_flag_pre);
                    holder.arrow.setImageResource(R.drawable.icon_arrowlistdown);
                    holder.menu.setVisibility(View.VISIBLE);
                    holder.txt.setTextColor(Color.parseColor("#EC673D"));
                    // The adapter itself is the listener, so onClick reports mExpandedMenuPos
                    // rather than reading a position from the view.
                    holder.ivLeft.setOnClickListener(this);
                    holder.ivCenter.setOnClickListener(this);
                    holder.ivRight.setOnClickListener(this);
                } else {
                    holder.icon.setImageResource(R.drawable.ico_preset_flag);
                    holder.arrow.setImageResource(R.drawable.icon_arrowlistright);
                    holder.menu.setVisibility(View.GONE);
                    holder.txt.setTextColor(Color.parseColor("#636363"));
                }
            } else {
                holder.icon.setImageResource(R.drawable.ico_preset_flag);
                holder.arrow.setImageResource(R.drawable.icon_arrowlistright);
                holder.menu.setVisibility(View.GONE);
                holder.txt.setTextColor(Color.parseColor("#636363"));
            }
        }
        return convertView;
    }

    /**
     * Opens the menu of the row at position, or toggles it when that row is already the expanded
     * one. Does not redraw. The caller must call notifyDataSetChanged for the change to show.
     */
    public void setExpandedMenuPos(int position) {
        // Worked example: starting at -1, a tap on 3 gives open=true and pos=3; a second tap on 3
        // gives open=false; a third gives true again; a tap on 5 while 3 is open gives open=true
        // and pos=5.
        this.mMenuOpen = position != mExpandedMenuPos || !mMenuOpen;
        this.mExpandedMenuPos = position;
    }

    @Override
    public void onClick(View v) {
        // The position comes from adapter state, so setExpandedMenuPos must already have been
        // called for the row whose buttons were tapped.
        mCallback.click(v, mExpandedMenuPos);
    }

}
