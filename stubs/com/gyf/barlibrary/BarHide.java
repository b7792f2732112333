/*
 * Stand-in for ImmersionBar's com.gyf.barlibrary.BarHide (the 2.x library is not served by any
 * registry): which system bars ImmersionBar hides.
 */
package com.gyf.barlibrary;

public enum BarHide {
    /** Both bars shown (the default). */
    FLAG_SHOW_BAR,
    /** The navigation bar hidden, shown again by a swipe from the edge. */
    FLAG_HIDE_NAVIGATION_BAR
}
