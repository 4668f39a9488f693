/*
 * Click callback that hands the listener a string tag together with an untyped data object.
 */
package com.taltalia.eyehd.listener;

/**
 * Item的点击回调   提供给适配器主动调用
 */
public interface OnItemSelectClickListener {
    void onItemSelected(String tag, Object data);
}
