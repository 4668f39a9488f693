/*
 * Supplies the paged grid of PlayCell views. It gives the page, row and column counts and a cell
 * per position with a reusable convertView, and it handles deleting, swapping and moving items to
 * neighbouring pages.
 */
package com.taltalia.eyehd.widget.playwindow;

public interface PagedDragDropGridAdapter {
    /**
     * Interface fields are implicitly public static final, so these three constants cannot be
     * reassigned.
     */
    public static int TOP = 1;
    public static int BOTTOM = 2;
    public static int AUTOMATIC = -1;


    public int pageCount();
    public int rowCount();
    public int columnCount();
    public PlayCell view(int page, int row, int col, PlayCell convertView);
    public void printLayout();
    public int itemCountInPage(int page);
    public void deleteItem(int page, int position);
    public void swapItems(int page, int fromPosition, int toPosition);
    public int deleteDropZoneLocation();
    public void moveItemToPreviousPage(int page, int position);
    public void moveItemToNextPage(int page, int position);
    public boolean showRemoveDropZone();
    public void onViewLoadCompleted();
}
