// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// a title of CommonNavigator. The navigator tells each title how far the pager has moved onto
// (enter) or away from (leave) it; a percent of 1 means fully selected / fully deselected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
