package com.taltalia.eyehd.widget.XRefreshView;

/**
 * NONE is a separate constant and is not the same as NOSCROLLVIEW.
 */
public enum XRefreshViewType {

    /** The not scroll view. */
    NOSCROLLVIEW,

    /** The abslistview. */
    ABSLISTVIEW,

    /** The scrollview. */
    SCROLLVIEW,

    /** The webview. */
    WEBVIEW,

    /** The none. */
    NONE

}
