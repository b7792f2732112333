/*
 * Part of the MagicIndicator stand-in (not served by any registry reachable here): the mark drawn
 * under or behind the selected title of a CommonNavigator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Bounds of every title, in the navigator's coordinates. */
    void onPositionDataProvide(List<Rect> titleBounds);
}
