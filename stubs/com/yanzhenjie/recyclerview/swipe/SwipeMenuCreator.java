/*
 * Stand-in for yanzhenjie swipe-recyclerview 1.0.x's SwipeMenuCreator (that API is not served by
 * any registry): fills the menus of a list item of a view type.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
