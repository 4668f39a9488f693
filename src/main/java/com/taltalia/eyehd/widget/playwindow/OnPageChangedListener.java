/*
 * scrollToPage calls onPageChangedBefore before it scrolls, then calls onPageChanged only when the
 * page actually changes.
 */
package com.taltalia.eyehd.widget.playwindow;

public interface OnPageChangedListener {
	/** 滚动之前调用前一个页面执行 */
	public void onPageChangedBefore(int nextPage);
	public void onPageChanged(PagedDragDropGrid pagedDragDropGrid, int page, int prePage);
}
