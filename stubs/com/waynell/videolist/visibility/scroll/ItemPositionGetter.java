/*
 * Part of the video-list fork stand-in (the fork is not served by any registry): the visible child
 * views of a list and their adapter positions.
 */
package com.waynell.videolist.visibility.scroll;

import android.view.View;

public interface ItemPositionGetter {

    View getChildAt(int index);

    int indexOfChild(View view);

    int getChildCount();

    int getFirstVisiblePosition();

    int getLastVisiblePosition();
}
