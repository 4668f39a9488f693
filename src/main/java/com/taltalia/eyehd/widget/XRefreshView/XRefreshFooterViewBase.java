/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.taltalia.eyehd.widget.XRefreshView;

public interface XRefreshFooterViewBase {


}
