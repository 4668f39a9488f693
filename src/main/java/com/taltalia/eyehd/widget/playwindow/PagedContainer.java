package com.taltalia.eyehd.widget.playwindow;

/**
 * The scrolling parent of a DragDropGrid, which shows one page of the grid at a time.
 */
public interface PagedContainer {

    public void scrollToPage(int page, boolean isSmoothScroll);

    public void scrollLeft();

    public void scrollRight();

    public int currentPage();

    /** Lets the container intercept touches again (to scroll). */
    public void enableScroll();

    /** Stops the container from intercepting touches, e.g. while a cell is dragged. */
    public void disableScroll();

    public boolean canScrollToNextPage();

    public boolean canScrollToPreviousPage();
}
