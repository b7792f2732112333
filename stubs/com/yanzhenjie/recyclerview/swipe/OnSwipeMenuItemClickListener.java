/*
 * Stand-in for yanzhenjie swipe-recyclerview 1.0.x's OnSwipeMenuItemClickListener (that API is not
 * served by any registry): told which menu button of which list item was tapped.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {

    /**
     * @param closeable       the item's menu, to close it
     * @param adapterPosition the item's adapter position
     * @param menuPosition    index of the button in its menu
     * @param direction       SwipeMenuLayout.RIGHT_DIRECTION or LEFT_DIRECTION
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
