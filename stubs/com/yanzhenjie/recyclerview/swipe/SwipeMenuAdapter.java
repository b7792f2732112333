/*
 * Stand-in for yanzhenjie swipe-recyclerview 1.0.x's SwipeMenuAdapter (that API is not served by
 * any registry). Subclasses create the item content; when a swipe-menu creator is set (the
 * swipe-menu RecyclerView passes its own on), each item row is wrapped in a SwipeMenuLayout that
 * carries the menu the creator fills for the item's view type.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private SwipeMenuCreator swipeMenuCreator;
    private OnSwipeMenuItemClickListener swipeMenuItemClickListener;

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.swipeMenuCreator = swipeMenuCreator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        this.swipeMenuItemClickListener = listener;
    }

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @NonNull
    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        if (swipeMenuCreator != null) {
            SwipeMenu leftMenu = new SwipeMenu(viewType);
            SwipeMenu rightMenu = new SwipeMenu(viewType);
            swipeMenuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
            if (rightMenu.hasMenuItems()) {
                SwipeMenuLayout row = new SwipeMenuLayout(parent.getContext(), contentView, rightMenu);
                row.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
                return onCompatCreateViewHolder(row, viewType);
            }
        }
        return onCompatCreateViewHolder(contentView, viewType);
    }
}
