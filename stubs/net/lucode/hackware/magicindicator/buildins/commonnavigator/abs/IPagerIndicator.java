// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// the indicator drawn under CommonNavigator's titles, following the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** Called after the titles are laid out, one entry per title. */
    void onPositionDataProvide(List<PositionData> dataList);
}
