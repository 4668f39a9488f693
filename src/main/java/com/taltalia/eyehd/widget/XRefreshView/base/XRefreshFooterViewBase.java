/*
 * Empty marker interface in the base package; implementers need not provide any methods.
 */
package com.taltalia.eyehd.widget.XRefreshView.base;

public interface XRefreshFooterViewBase {


}
