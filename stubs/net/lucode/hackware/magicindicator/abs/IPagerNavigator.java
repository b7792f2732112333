/*
 * Part of the MagicIndicator stand-in (net.lucode.hackware.magicindicator; not served by any
 * registry reachable here): what a MagicIndicator shows, fed with the pager's page events.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
