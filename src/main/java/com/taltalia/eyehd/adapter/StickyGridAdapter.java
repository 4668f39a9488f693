/*
 * Shows GridItem entries in a sticky-header grid, loading thumbnails through NativeImageLoader at
 * one column's width and tracking selection as a list of paths. A global layout listener waits
 * until the grid has a width, then rebinds once so the thumbnails load at that size. Callers set
 * isFirstEnter again after new data and call removeLayoutListener when done. Edit-mode taps,
 * selectAll and clear change selectedPaths, rebind and report to the listener; switching to Normal
 * drops the selection.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.entity.GridItem;
import com.taltalia.eyehd.entity.Mode;
import com.taltalia.eyehd.image.NativeImageLoader;
import com.taltalia.eyehd.listener.OnItemSelectorListener;
import com.taltalia.eyehd.widget.stickygridheaders.StickyGridHeadersGridView;
import com.taltalia.eyehd.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * File manager grid: thumbnails of local pictures and recordings (recordings marked) under
 * sticky date headers (GridItem.headerId). In Edit mode a tap toggles an item's check box and the
 * listener gets the count and the live list of selected paths.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;
    private List<GridItem> list;
    private StickyGridHeadersGridView mGridView;
    private Mode mode;
    private NativeImageLoader imageLoader;
    private OnItemSelectorListener listener;
    /**
     * Keyed by path, so contains() in getView decides each check mark and remove() in handleClick
     * finds the entry whatever its position.
     */
    private List<String> selectedPaths = new ArrayList<String>();
    /** Thumbnail size, one column wide; null until the grid has been laid out. */
    private Point mPoint;
    /**
     * Set after new data: the next layout of the grid reloads the thumbnails at the column size.
     */
    public boolean isFirstEnter = true;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Until the grid is measured, thumbnailSize() is null and the flag stays set, so a
            // later layout retries. The flag is cleared before the rebind so the layout pass that
            // rebind causes does not trigger it again.
            if (isFirstEnter && thumbnailSize() != null) {
                isFirstEnter = false;
                notifyDataSetChanged();
            }
        }
    };

    private final NativeImageLoader.NativeImageCallBack imageCallBack = new NativeImageLoader.NativeImageCallBack() {
        @Override
        public void onImageLoader(Bitmap bitmap, String path) {
            // The view may have been recycled for another file meanwhile; its tag tells.
            ImageView imageView = (ImageView) mGridView.findViewWithTag(path);
            // A null view means no bound row shows this path now; a null bitmap means the load
            // gave nothing, so the placeholder stays.
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public StickyGridAdapter(Context context, List<GridItem> list, StickyGridHeadersGridView gridView, Mode mode) {
        this.context = context;
        this.list = list;
        this.mGridView = gridView;
        this.mode = mode;
        imageLoader = NativeImageLoader.getInstance(context);
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setList(List<GridItem> list) {
        this.list = list;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Leaving Edit mode drops the selection but sends no listener call, unlike clear().
        if (mode == Mode.Normal) {
            selectedPaths.clear();
        }
        notifyDataSetChanged();
    }

    public void setOnItemSelectorListener(OnItemSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the selection (not the data).
     */
    public void clear() {
        selectedPaths.clear();
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Toggles the item at position.
     */
    public void handleClick(int position) {
        String path = list.get(position).getPath();
        // remove returns false when the path was not selected, so one call both tests and
        // unselects. With [a] selected, a tap on a leaves [], and a tap on b gives [a, b].
        if (!selectedPaths.remove(path)) {
            selectedPaths.add(path);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * @param isAllSelected the current state: false selects every item, true clears the selection
     */
    public void selectAll(boolean isAllSelected) {
        // Clearing first means that selecting all after a partial selection does not add the
        // already chosen paths a second time.
        selectedPaths.clear();
        if (!isAllSelected) {
            for (GridItem item : list) {
                selectedPaths.add(item.getPath());
            }
        }
        notifyDataSetChanged();
        notifySelection();
    }

    public void removeLayoutListener() {
        mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    private void notifySelection() {
        if (listener != null) {
            listener.onItemSelected(selectedPaths.size(), selectedPaths);
        }
    }

    private Point thumbnailSize() {
        // Computed once and cached; a 1080-pixel-wide grid with 4 columns gives a 270 x 270 point.
        // A zero width or column count leaves it null, and null is passed on to the loader.
        if (mPoint == null && mGridView.getWidth() > 0 && mGridView.getNumColumns() > 0) {
            int side = mGridView.getWidth() / mGridView.getNumColumns();
            mPoint = new Point(side, side);
        }
        return mPoint;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GridItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_grid_item, parent, false);
            holder = new ViewHolder();
            holder.ivThumb = (ImageView) convertView.findViewById(R.id.grid_item);
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.tag_video);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GridItem item = list.get(position);
        String path = item.getPath();
        // Set before the load so a callback for this path finds this view, and a recycled view
        // stops answering to its old path.
        holder.ivThumb.setTag(path);
        Bitmap bitmap = imageLoader.loadNativeImage(item.getType(), path, thumbnailSize(), imageCallBack);
        if (bitmap != null) {
            holder.ivThumb.setImageBitmap(bitmap);
        } else {
            // A cached bitmap shows at once; otherwise the placeholder shows until the callback
            // arrives.
            holder.ivThumb.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        // Only type 1 gets the video mark; it is hidden otherwise so a recycled cell loses it.
        holder.ivVideo.setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
        if (mode == Mode.Edit) {
            holder.ivSelect.setVisibility(View.VISIBLE);
            holder.ivSelect.setImageResource(selectedPaths.contains(path)
                    ? R.drawable.pictures_selected : R.drawable.picture_unselected);
            // The listener captures this bind's position and is replaced on each bind, so a
            // recycled view always toggles its current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(position);
                }
            });
        } else {
            holder.ivSelect.setVisibility(View.GONE);
            // A clickable item would keep the grid's own item click (open the file) from firing.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return list.get(position).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_grid_header, parent, false);
        }
        // The header shows the first ten characters of this item's time; a time shorter than ten
        // characters makes substring throw StringIndexOutOfBoundsException.
        String time = list.get(position).getTime();
        ((TextView) convertView.findViewById(R.id.header)).setText(time.substring(0, 10));
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivThumb;
        ImageView ivVideo;
        ImageView ivSelect;
    }
}
