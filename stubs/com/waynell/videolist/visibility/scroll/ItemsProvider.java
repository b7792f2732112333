/*
 * Stand-in for the video-list fork's com.waynell.videolist.visibility.scroll.ItemsProvider (the fork
 * is not served by any registry): the rows an active-item calculator chooses from.
 */
package com.waynell.videolist.visibility.scroll;

import com.waynell.videolist.visibility.items.ListItem;

public interface ItemsProvider {

    /** The row at this adapter position, or null if it cannot become active. */
    ListItem getListItem(int position);

    int listItemSize();
}
