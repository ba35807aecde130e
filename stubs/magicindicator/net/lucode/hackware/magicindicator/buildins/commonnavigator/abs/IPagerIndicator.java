// Replaces MagicIndicator's ...commonnavigator.abs.IPagerIndicator: a mark (a View) drawn over the tab titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * Gets title Views, not the library's PositionData list.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /** The title views, laid out in the indicator's own coordinates. */
    void onPositionDataProvide(List<View> titleViews);
}
