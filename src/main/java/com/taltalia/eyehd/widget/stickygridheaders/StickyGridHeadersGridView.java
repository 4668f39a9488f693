package com.taltalia.eyehd.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that starts each section on a new row under a full-width header row, and keeps the
 * header of the topmost section pinned at the top while scrolling.
 * <p>
 * Takes a {@link StickyGridHeadersSimpleAdapter} (sections are runs of items with the same
 * header id) or a {@link StickyGridHeadersBaseAdapter} (sections given by header counts); any other
 * adapter is shown as a plain grid. Item click and long click listeners get the adapter's item
 * position; grid positions (getFirstVisiblePosition, getChildAt...) count the header rows and the
 * blank cells that fill them up.
 */
public class StickyGridHeadersGridView extends GridView {

    private HeaderAdapter mHeaderAdapter;
    /** The pinned header and the section it was made for. */
    private View mStickyHeader;
    private int mStickySection = -1;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeaderAdapter != null) {
            mHeaderAdapter.release();
        }
        mHeaderAdapter = adapter instanceof StickyGridHeadersSimpleAdapter
                || adapter instanceof StickyGridHeadersBaseAdapter ? new HeaderAdapter(adapter) : null;
        mStickyHeader = null;
        mStickySection = -1;
        super.setAdapter(mHeaderAdapter != null ? mHeaderAdapter : adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        if (mHeaderAdapter != null) {
            mHeaderAdapter.register();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHeaderAdapter != null) {
            mHeaderAdapter.release();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                return item >= 0 && listener.onItemLongClick(parent, view, item, id);
            }
        });
    }

    /** The adapter item position at a grid position, or -1 for a header or blank cell. */
    private int toItemPosition(int position) {
        return mHeaderAdapter == null ? position : mHeaderAdapter.itemAt(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Grid positions depend on the column count, which is known only now (e.g. auto_fit).
        int columns = getNumColumns();
        if (mHeaderAdapter != null && columns > 0 && columns != mHeaderAdapter.columns) {
            mHeaderAdapter.columns = columns;
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        if (mHeaderAdapter == null || getChildCount() == 0 || first >= mHeaderAdapter.getCount()) {
            return;
        }
        if (mHeaderAdapter.kindAt(first) == HeaderAdapter.HEADER && getChildAt(0).getTop() >= getPaddingTop()) {
            // The real header row is fully shown at the top.
            return;
        }
        View header = stickyHeader(mHeaderAdapter.sectionAt(first));
        int top = getPaddingTop();
        // The next section's header row pushes the pinned one up.
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof HeaderRow) {
                top = Math.min(top, getChildAt(i).getTop() - header.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    private View stickyHeader(int section) {
        if (mStickyHeader == null || section != mStickySection) {
            mStickyHeader = mHeaderAdapter.headerView(section, mStickyHeader, this);
            mStickySection = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mStickyHeader.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
        return mStickyHeader;
    }

    /** Holds a header view; it is as wide as the grid and drawn from the grid's left padding. */
    private class HeaderRow extends FrameLayout {

        HeaderRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            StickyGridHeadersGridView grid = StickyGridHeadersGridView.this;
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The grid places cells by column (and gravity); the row starts at the left padding.
            setTranslationX(StickyGridHeadersGridView.this.getPaddingLeft() - l);
        }
    }

    /** A blank cell as high as the first cell of its row, so the row keeps that height. */
    private static class Filler extends View {

        View rowStart;

        Filler(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = rowStart != null ? rowStart.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * Wraps the adapter: each section takes one header row (the header cell, then blank cells),
     * then its items, then blank cells up to the end of the last row.
     */
    private class HeaderAdapter extends BaseAdapter {

        static final int HEADER = -1;
        static final int BLANK = -2;

        final ListAdapter delegate;
        int columns = 1;
        /** First item and item count of each section. */
        private int[] sectionStart = new int[0];
        private int[] sectionCount = new int[0];
        /** The view in the first cell of the row being made, for the blank cells after it. */
        private View rowStart;
        private boolean registered;

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                build();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                build();
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter delegate) {
            this.delegate = delegate;
            columns = Math.max(1, getNumColumns());
            register();
        }

        void register() {
            if (!registered) {
                delegate.registerDataSetObserver(observer);
                registered = true;
                build();
            }
        }

        void release() {
            if (registered) {
                delegate.unregisterDataSetObserver(observer);
                registered = false;
            }
        }

        private void build() {
            List<Integer> starts = new ArrayList<Integer>();
            List<Integer> counts = new ArrayList<Integer>();
            if (delegate instanceof StickyGridHeadersBaseAdapter) {
                StickyGridHeadersBaseAdapter base = (StickyGridHeadersBaseAdapter) delegate;
                int start = 0;
                for (int h = 0; h < base.getNumHeaders(); h++) {
                    starts.add(start);
                    counts.add(base.getCountForHeader(h));
                    start += base.getCountForHeader(h);
                }
            } else {
                StickyGridHeadersSimpleAdapter simple = (StickyGridHeadersSimpleAdapter) delegate;
                for (int i = 0; i < simple.getCount(); i++) {
                    if (i == 0 || simple.getHeaderId(i) != simple.getHeaderId(i - 1)) {
                        starts.add(i);
                        counts.add(0);
                    }
                    counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
                }
            }
            sectionStart = new int[starts.size()];
            sectionCount = new int[starts.size()];
            for (int s = 0; s < starts.size(); s++) {
                sectionStart[s] = starts.get(s);
                sectionCount[s] = counts.get(s);
            }
            mStickySection = -1;
        }

        View headerView(int section, View convertView, ViewGroup parent) {
            if (delegate instanceof StickyGridHeadersBaseAdapter) {
                return ((StickyGridHeadersBaseAdapter) delegate).getHeaderView(section, convertView, parent);
            }
            return ((StickyGridHeadersSimpleAdapter) delegate).getHeaderView(sectionStart[section], convertView, parent);
        }

        /** Cells the section takes: its header row and its item rows. */
        private int cells(int section) {
            return columns + (sectionCount[section] + columns - 1) / columns * columns;
        }

        /** The section at a grid position (the last one for positions past the end). */
        int sectionAt(int position) {
            int s = 0;
            while (s < sectionStart.length - 1 && position >= cells(s)) {
                position -= cells(s);
                s++;
            }
            return s;
        }

        /** The item position at a grid position, or HEADER / BLANK. */
        int kindAt(int position) {
            for (int s = 0; s < sectionStart.length; s++) {
                if (position < columns) {
                    return position == 0 ? HEADER : BLANK;
                }
                position -= columns;
                if (position < cells(s) - columns) {
                    return position < sectionCount[s] ? sectionStart[s] + position : BLANK;
                }
                position -= cells(s) - columns;
            }
            return BLANK;
        }

        int itemAt(int position) {
            int kind = kindAt(position);
            return kind >= 0 ? kind : -1;
        }

        @Override
        public int getCount() {
            int count = 0;
            for (int s = 0; s < sectionStart.length; s++) {
                count += cells(s);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            int item = itemAt(position);
            return item >= 0 ? delegate.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemAt(position);
            return item >= 0 ? delegate.getItemId(item) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int kind = kindAt(position);
            if (kind == HEADER) {
                return delegate.getViewTypeCount();
            }
            return kind == BLANK ? delegate.getViewTypeCount() + 1 : delegate.getItemViewType(kind);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = itemAt(position);
            return item >= 0 && delegate.isEnabled(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int kind = kindAt(position);
            View view;
            if (kind == HEADER) {
                HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(parent.getContext());
                View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
                View header = headerView(sectionAt(position), old, row);
                if (header != old) {
                    row.removeAllViews();
                    row.addView(header);
                }
                view = row;
            } else if (kind == BLANK) {
                Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(parent.getContext());
                filler.rowStart = rowStart;
                view = filler;
            } else {
                view = delegate.getView(kind, convertView, parent);
            }
            if (position % columns == 0) {
                rowStart = view;
            }
            return view;
        }
    }
}
