/*
 * Declares a single no-argument show() callback for whatever component registers this listener.
 */
package com.taltalia.eyehd.listener;

public interface OnHideOrShowListener {
    void show();
}
