/*
 * Selection callback that passes an int count together with an untyped data object.
 */
package com.taltalia.eyehd.listener;

public interface OnItemSelectorListener {
    void onItemSelected(final int count, final Object data);
}
