/*
 * Stand-in for the video-list fork's SingleListViewItemActiveCalculator (the fork is not served by
 * any registry): keeps exactly one row active, the one most visible in the list. When another row
 * becomes the most visible, the old one is deactivated and the new one activated; a most-visible
 * row that cannot be active (no ListItem) leaves none active. Nothing changes during a fling.
 */
package com.waynell.videolist.visibility.calculator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemPositionGetter;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

public class SingleListViewItemActiveCalculator {

    private final ItemsProvider itemsProvider;
    private final ItemPositionGetter positionGetter;
    private int activePosition = RecyclerView.NO_POSITION;
    private ListItem activeItem;
    private View activeView;

    public SingleListViewItemActiveCalculator(ItemsProvider itemsProvider, ItemPositionGetter positionGetter) {
        this.itemsProvider = itemsProvider;
        this.positionGetter = positionGetter;
    }

    /** @param scrollState the list's RecyclerView scroll state */
    public void onScrolled(int scrollState) {
        if (scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
            calculateActiveItem();
        }
    }

    public void onScrollStateIdle() {
        calculateActiveItem();
    }

    private void calculateActiveItem() {
        int first = positionGetter.getFirstVisiblePosition();
        int childCount = positionGetter.getChildCount();
        if (first < 0 || childCount == 0) {
            return;
        }
        int bestPosition = RecyclerView.NO_POSITION;
        View bestView = null;
        int bestPercent = -1;
        int last = Math.min(positionGetter.getLastVisiblePosition(), itemsProvider.listItemSize() - 1);
        for (int position = first; position <= last; position++) {
            View view = positionGetter.getChildAt(position - first);
            if (view == null) {
                break;
            }
            int percent = visibilityPercents(view);
            if (percent > bestPercent) {
                bestPercent = percent;
                bestPosition = position;
                bestView = view;
            }
        }
        if (bestPosition == activePosition && bestView == activeView) {
            return;
        }
        ListItem newItem = bestPosition == RecyclerView.NO_POSITION ? null : itemsProvider.getListItem(bestPosition);
        if (activeItem != null) {
            activeItem.deactivate(activeView, activePosition);
        }
        activePosition = bestPosition;
        activeView = bestView;
        activeItem = newItem;
        if (newItem != null) {
            newItem.setActive(bestView, bestPosition);
        }
    }

    /** Share of the view's height (0..100) inside its parent's bounds. */
    private static int visibilityPercents(View view) {
        int height = view.getHeight();
        if (height <= 0 || !(view.getParent() instanceof View)) {
            return 0;
        }
        int parentHeight = ((View) view.getParent()).getHeight();
        int top = Math.max(view.getTop(), 0);
        int bottom = Math.min(view.getBottom(), parentHeight);
        return Math.max(0, bottom - top) * 100 / height;
    }
}
