/*
 * Stand-in for the video-list fork's com.waynell.videolist.visibility.items.ListItem (the fork is
 * not served by any registry): a list row that can become the active one (e.g. play its video).
 */
package com.waynell.videolist.visibility.items;

import android.view.View;

public interface ListItem {

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
