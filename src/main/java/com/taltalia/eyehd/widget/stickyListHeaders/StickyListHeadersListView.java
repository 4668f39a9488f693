/*
 * Wraps a StickyListHeadersAdapter in an inner adapter that inserts a header row before each run
 * of items sharing a header id. After the list draws its rows, it paints a copy of the current
 * section's header over the top edge. setAdapter creates the wrapper, which registers on the
 * delegate and rebuilds its row table on every change. The click listeners and dispatchDraw read
 * that table to map list positions back to items. The pinned header view is cached together with
 * its item, and each rebuild sets that item to -1 so the next draw fetches a new view.
 */
package com.taltalia.eyehd.widget.stickyListHeaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * A ListView that shows a header row before each run of items with the same
 * {@link StickyListHeadersAdapter#getHeaderId(int)}, and keeps the header of the topmost section
 * pinned at the top while scrolling.
 * <p>
 * List positions (getFirstVisiblePosition, getLastVisiblePosition, the scroll listener) count the
 * header rows; item click and long click listeners get the adapter's item position.
 */
public class StickyListHeadersListView extends ListView {

    private HeaderAdapter mHeaderAdapter;
    /** The pinned header and the item position it was made for. */
    private View mStickyHeader;
    /**
     * -1 means no header is cached; stickyHeader compares it with the requested item to decide
     * whether to ask the delegate again.
     */
    private int mStickyItem = -1;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        if (mHeaderAdapter != null) {
            // Unregisters the old wrapper's observer so the old delegate no longer triggers
            // rebuilds for a list that stopped showing it.
            mHeaderAdapter.release();
        }
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        // The cached header came from the previous delegate, so it is dropped along with its item.
        mStickyHeader = null;
        mStickyItem = -1;
        super.setAdapter(mHeaderAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        // Translates each list position into an item position before calling the caller's
        // listener, so callers never see header rows in the count.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                // A header row maps to -1, so taps on it never reach the caller.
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
                // Returns false for header rows, so the long press is not consumed there.
                return item >= 0 && listener.onItemLongClick(parent, view, item, id);
            }
        });
    }

    /** The adapter item position at a list position, or -1 for a header row. */
    private int toItemPosition(int position) {
        if (mHeaderAdapter == null) {
            // With no wrapper there are no header rows, so both kinds of position are the same.
            return position;
        }
        return mHeaderAdapter.isHeader(position) ? -1 : mHeaderAdapter.rows[position];
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first, so the pinned header lands on top of them.
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        if (mHeaderAdapter == null || getChildCount() == 0 || first >= mHeaderAdapter.getCount()) {
            return;
        }
        int headerRow = first;
        // Walks back to the header row of the section holding the first visible row; row 0 is
        // always a header. Example: with rows [-1,0,1,-3,2,3] and first = 4, headerRow becomes 3.
        while (headerRow > 0 && !mHeaderAdapter.isHeader(headerRow)) {
            headerRow--;
        }
        if (headerRow == first && getChildAt(0).getTop() >= getPaddingTop()) {
            // The real header row is fully shown at the top.
            return;
        }
        // Decodes the section's first item, e.g. rows[3] = -3 gives -1 - (-3) = 2.
        View header = stickyHeader(-1 - mHeaderAdapter.rows[headerRow]);
        int top = getPaddingTop();
        // The next section's header row pushes the pinned one up.
        for (int i = 1; i < getChildCount(); i++) {
            if (mHeaderAdapter.isHeader(first + i)) {
                // Child i sits at list position first + i. If the next header row's top is 30 and
                // the pinned header is 40 high, top becomes -10 and the pinned header slides up.
                top = Math.min(top, getChildAt(i).getTop() - header.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    private View stickyHeader(int item) {
        if (mStickyHeader == null || item != mStickyItem) {
            // Passing the old view lets the delegate reuse it as a convert view.
            mStickyHeader = mHeaderAdapter.delegate.getHeaderView(item, mStickyHeader, this);
            mStickyItem = item;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mStickyHeader.getLayoutParams();
        // A fixed positive height in the layout params is used exactly; otherwise the header takes
        // the height of its content.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Laid out at the origin because dispatchDraw moves the canvas to the padding and the
        // push-up offset.
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
        return mStickyHeader;
    }

    /**
     * Wraps the adapter with a header row before each section. rows[listPosition] is the item
     * position, or -1 - (first item of the section) for a header row.
     */
    private class HeaderAdapter extends BaseAdapter {

        final StickyListHeadersAdapter delegate;
        /**
         * List rows in order: an item position, or -1 - firstItem for a header row. All header
         * entries are negative, including -1 for item 0.
         */
        int[] rows = new int[0];

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Rebuilds before notifying, so the list reads the new count and rows.
                build();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                build();
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
            build();
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        private void build() {
            int count = delegate.getCount();
            // Sized for the worst case, where every item starts its own section. Example: header
            // ids [A,A,B] give [-1,0,1,-3,2], and the array is then trimmed to n.
            int[] r = new int[count * 2];
            int n = 0;
            for (int i = 0; i < count; i++) {
                if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
                    r[n++] = -1 - i;
                }
                r[n++] = i;
            }
            rows = Arrays.copyOf(r, n);
            mStickyItem = -1;
        }

        boolean isHeader(int position) {
            // Out-of-range positions are not headers.
            return position >= 0 && position < rows.length && rows[position] < 0;
        }

        @Override
        public int getCount() {
            return rows.length;
        }

        @Override
        public Object getItem(int position) {
            return isHeader(position) ? null : delegate.getItem(rows[position]);
        }

        @Override
        public long getItemId(int position) {
            // A header row's id is the delegate's header id for the section's first item.
            return isHeader(position) ? delegate.getHeaderId(-1 - rows[position]) : delegate.getItemId(rows[position]);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers take the one extra view type, numbered after the delegate's types 0 to
            // count-1, so header and item views are never recycled into each other.
            return isHeader(position) ? delegate.getViewTypeCount() : delegate.getItemViewType(rows[position]);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isHeader(position) && delegate.isEnabled(rows[position]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isHeader(position)) {
                return delegate.getHeaderView(-1 - rows[position], convertView, parent);
            }
            return delegate.getView(rows[position], convertView, parent);
        }
    }
}
