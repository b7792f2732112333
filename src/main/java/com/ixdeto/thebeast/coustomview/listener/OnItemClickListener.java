/*
 * Callback contract that reports a click by the clicked item's position.
 */
package com.ixdeto.thebeast.coustomview.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
