package com.taltalia.eyehd.widget.playwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.Utils;

/**
 * Holds every cell of every page as its children, so child index = global position. Pages lie
 * side by side, each one page width wide, with adapter.rowCount() x adapter.columnCount() cells.
 * <p>
 * Touch: a tap reports onItemClick; a long press starts dragging the cell, which follows the
 * finger; releasing it over another cell reports onSwapPosition, over the delete zone (shown
 * while dragging when setIsPopDeleteView(true)) reports onDeleted. A horizontal swipe pages the
 * container when scrolling is allowed.
 */
public class DragDropGrid extends ViewGroup implements View.OnLongClickListener {

    public interface OnGestureDetectorListener {
        /** The dragged cell was dropped on the delete zone. */
        void onDeleted(int position);

        void onSwapPosition(int dragged, int targetGlobalPos);

        /** The finger was lifted (or touchUp was called). */
        void up();

        void onDraggedStart();

        void onDraggedEnd();
    }

    private static final int DELETE_ZONE_COLOR = 0x80FF0000;
    private static final int DELETE_ZONE_HOVER_COLOR = 0xC0FF0000;

    private PagedDragDropGridAdapter adapter;
    private PagedContainer container;
    private OnItemClickListener onItemClickListener;
    private OnGestureDetectorListener gestureDetectorListener;
    private GestureDetector gestureScanner;
    private boolean isPopDeleteView;
    private boolean scrollAble;
    /** onViewLoadCompleted has been sent for the current adapter. */
    private boolean loadCompleted;

    /** First global position of each page. */
    private int[] pageStart = new int[0];
    private int rows = 1;
    private int columns = 1;
    private int pageWidth;
    private int pageHeight;
    private int cellWidth;
    private int cellHeight;

    private final int touchSlop;
    private final Paint deletePaint = new Paint();
    private final Rect deleteZone = new Rect();
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private boolean moved;
    private int touchedPos = -1;
    private int draggedPos = -1;
    /** The container was paged once while the dragged cell stays at a page edge. */
    private boolean edgeScrolled;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            onLongClick(DragDropGrid.this);
        }
    };

    public DragDropGrid(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Adds one cell per item of every page, in global position order.
     */
    public void setAdapter(PagedDragDropGridAdapter adapter) {
        // An adapter replaced before its cells were laid out still hears that its load ended,
        // so every build it started is matched by one completion.
        if (this.adapter != null && !loadCompleted) {
            postLoadCompleted(this.adapter);
        }
        if (draggedPos != -1) {
            finishDrag();
            if (gestureDetectorListener != null) {
                gestureDetectorListener.onDraggedEnd();
            }
        }
        this.adapter = adapter;
        removeAllViews();
        loadCompleted = false;
        draggedPos = -1;
        touchedPos = -1;
        if (adapter == null) {
            pageStart = new int[0];
            return;
        }
        rows = Math.max(1, adapter.rowCount());
        columns = Math.max(1, adapter.columnCount());
        int pages = Math.max(0, adapter.pageCount());
        pageStart = new int[pages];
        int position = 0;
        for (int page = 0; page < pages; page++) {
            pageStart[page] = position;
            int count = adapter.itemCountInPage(page);
            for (int index = 0; index < count; index++) {
                addView(adapter.view(page, index / columns, index % columns, null));
                position++;
            }
        }
        requestLayout();
    }

    public void setContainer(PagedContainer container) {
        this.container = container;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnGestureDetectorListener(OnGestureDetectorListener listener) {
        this.gestureDetectorListener = listener;
    }

    public void setGestrureScanner(GestureDetector gestureScanner) {
        this.gestureScanner = gestureScanner;
    }

    /** Whether a dragged cell may be dropped on the delete zone. */
    public void setIsPopDeleteView(boolean isPopDeleteView) {
        this.isPopDeleteView = isPopDeleteView;
    }

    /** Whether a horizontal swipe pages the container. */
    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    /** Global position of the item at index of page, or -1. */
    public int positionOfItem(int page, int index) {
        if (page < 0 || page >= pageStart.length || index < 0 || index >= itemCount(page)) {
            return -1;
        }
        return pageStart[page] + index;
    }

    /** Global position of the cell under (x, y) in this view's coordinates, or -1. */
    public int getTargetAtCoor(int x, int y) {
        if (x < 0 || y < 0 || cellWidth <= 0 || cellHeight <= 0) {
            return -1;
        }
        int page = x / pageWidth;
        int col = (x - page * pageWidth) / cellWidth;
        int row = y / cellHeight;
        if (col >= columns || row >= rows) {
            return -1;
        }
        return positionOfItem(page, row * columns + col);
    }

    /**
     * Starts dragging v when it is a cell, otherwise the cell under the last touch down. The cell
     * is reported as clicked first, so the listener can decide on setIsPopDeleteView for it.
     */
    @Override
    public boolean onLongClick(View v) {
        int pos = indexOfChild(v);
        if (pos >= 0) {
            downX = lastX = v.getLeft() + v.getWidth() / 2;
            downY = lastY = v.getTop() + v.getHeight() / 2;
        } else {
            pos = touchedPos;
        }
        if (pos < 0 || pos >= getChildCount() || draggedPos != -1) {
            return false;
        }
        reportClick(pos);
        draggedPos = pos;
        edgeScrolled = false;
        setChildLongClicked(true);
        if (container != null) {
            container.disableScroll();
        }
        if (gestureDetectorListener != null) {
            gestureDetectorListener.onDraggedStart();
        }
        invalidate();
        return true;
    }

    /**
     * Ends a drag as if the finger was lifted where the cell started: the cell goes back without
     * a swap or delete.
     */
    public void touchUp() {
        removeCallbacks(longPress);
        if (draggedPos == -1) {
            return;
        }
        finishDrag();
        if (gestureDetectorListener != null) {
            gestureDetectorListener.onDraggedEnd();
            gestureDetectorListener.up();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // PagedDragDropGrid already passes every event to the scanner in onInterceptTouchEvent.
        if (gestureScanner != null && !(getParent() instanceof PagedDragDropGrid)) {
            gestureScanner.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(longPress);
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                touchedPos = getTargetAtCoor(x, y);
                if (touchedPos != -1) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                lastX = x;
                lastY = y;
                if (draggedPos != -1) {
                    dragTo(x, y);
                } else if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (draggedPos != -1) {
                    drop(x, y);
                    return true;
                }
                if (!moved) {
                    reportClick(touchedPos);
                } else if (scrollAble && container != null && Math.abs(x - downX) > Math.abs(y - downY)) {
                    if (x < downX) {
                        container.scrollRight();
                    } else {
                        container.scrollLeft();
                    }
                }
                if (gestureDetectorListener != null) {
                    gestureDetectorListener.up();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The container took the gesture over (e.g. to scroll): a drag ends as in
                // touchUp, a plain touch reports nothing (the finger is still down).
                touchUp();
                return true;
            default:
                return true;
        }
    }

    private void reportClick(int pos) {
        if (pos < 0 || onItemClickListener == null) {
            return;
        }
        int page = pageOf(pos);
        onItemClickListener.onItemClick(this, page, pos - pageStart[page], pos);
    }

    private void dragTo(int x, int y) {
        View child = getChildAt(draggedPos);
        if (child != null) {
            child.setTranslationX(x - downX);
            child.setTranslationY(y - downY);
        }
        invalidate();
        if (container == null || pageWidth <= 0) {
            return;
        }
        // Dragging to the left or right edge of the visible page moves to the next page, once.
        int scrollX = getParent() instanceof View ? ((View) getParent()).getScrollX() : 0;
        int visibleX = x + getLeft() - scrollX;
        int edge = pageWidth / 10;
        if (visibleX < edge) {
            if (!edgeScrolled && container.canScrollToPreviousPage()) {
                edgeScrolled = true;
                container.scrollLeft();
            }
        } else if (visibleX > pageWidth - edge) {
            if (!edgeScrolled && container.canScrollToNextPage()) {
                edgeScrolled = true;
                container.scrollRight();
            }
        } else {
            edgeScrolled = false;
        }
    }

    private void drop(int x, int y) {
        int dragged = draggedPos;
        boolean delete = isPopDeleteView && updateDeleteZone() && deleteZone.contains(x, y);
        int target = getTargetAtCoor(x, y);
        finishDrag();
        if (gestureDetectorListener == null) {
            return;
        }
        if (delete) {
            gestureDetectorListener.onDeleted(dragged);
        } else if (target != -1 && target != dragged) {
            gestureDetectorListener.onSwapPosition(dragged, target);
        }
        gestureDetectorListener.onDraggedEnd();
        gestureDetectorListener.up();
    }

    private void finishDrag() {
        View child = getChildAt(draggedPos);
        if (child != null) {
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
        draggedPos = -1;
        setChildLongClicked(false);
        if (container != null) {
            container.enableScroll();
        }
        invalidate();
    }

    private void setChildLongClicked(boolean longClicked) {
        if (container instanceof PagedDragDropGrid) {
            ((PagedDragDropGrid) container).isChildOnLongClicked = longClicked;
        }
    }

    /** The delete zone: a band across the grid at the adapter's drop zone side (top by default). */
    private boolean updateDeleteZone() {
        if (pageHeight <= 0) {
            return false;
        }
        int height = pageHeight / 6;
        if (adapter != null && adapter.deleteDropZoneLocation() == PagedDragDropGridAdapter.BOTTOM) {
            deleteZone.set(0, pageHeight - height, getWidth(), pageHeight);
        } else {
            deleteZone.set(0, 0, getWidth(), height);
        }
        return true;
    }

    private int itemCount(int page) {
        int next = page + 1 < pageStart.length ? pageStart[page + 1] : getChildCount();
        return next - pageStart[page];
    }

    private int pageOf(int pos) {
        int page = 0;
        while (page + 1 < pageStart.length && pageStart[page + 1] <= pos) {
            page++;
        }
        return page;
    }

    /**
     * A page is as wide as the container, or, before the container has a size, sWidth in portrait
     * and sWidth * mDesityWidth in landscape. It is sWidth high in portrait (square cells, see
     * PagedDragDropGrid.onLayout) and as high as the container (or sHeight) in landscape.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean portrait = Utils.isPortait(getContext());
        pageWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (pageWidth <= 0) {
            pageWidth = portrait ? Constants.sWidth : (int) Math.round(Constants.sWidth * Constants.mDesityWidth);
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (portrait && Constants.sWidth > 0) {
            pageHeight = Constants.sWidth;
        } else if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && heightSize > 0) {
            pageHeight = heightSize;
        } else {
            pageHeight = Constants.sHeight;
        }
        pageWidth = Math.max(0, pageWidth);
        pageHeight = Math.max(0, pageHeight);
        cellWidth = pageWidth / columns;
        cellHeight = pageHeight / rows;
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
        }
        setMeasuredDimension(pageWidth * Math.max(1, pageStart.length), pageHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int pos = 0; pos < getChildCount(); pos++) {
            int page = pageOf(pos);
            int index = pos - pageStart[page];
            int left = page * pageWidth + (index % columns) * cellWidth;
            int top = (index / columns) * cellHeight;
            getChildAt(pos).layout(left, top, left + cellWidth, top + cellHeight);
        }
        if (!loadCompleted && adapter != null) {
            loadCompleted = true;
            postLoadCompleted(adapter);
        }
    }

    /**
     * Completions are posted behind the messages already queued, so a listener that polls for
     * them with its own messages sees each one between two of its polls.
     */
    private static void postLoadCompleted(final PagedDragDropGridAdapter adapter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onViewLoadCompleted();
            }
        });
    }

    /** The dragged cell is drawn last, above the others; child indexes stay unchanged. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (draggedPos < 0 || draggedPos >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return draggedPos;
        }
        return i >= draggedPos ? i + 1 : i;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (draggedPos != -1 && isPopDeleteView && updateDeleteZone()) {
            deletePaint.setColor(deleteZone.contains(lastX, lastY) ? DELETE_ZONE_HOVER_COLOR : DELETE_ZONE_COLOR);
            canvas.drawRect(deleteZone, deletePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(longPress);
        super.onDetachedFromWindow();
    }
}
