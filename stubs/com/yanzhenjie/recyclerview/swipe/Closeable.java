/*
 * Stand-in for yanzhenjie swipe-recyclerview 1.0.x's Closeable (that API is not served by any
 * registry): an item whose swipe menu can be closed.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {

    /** Slides the open menu shut. */
    void smoothCloseMenu();
}
