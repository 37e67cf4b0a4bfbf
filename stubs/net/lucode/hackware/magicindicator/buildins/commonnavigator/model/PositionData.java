// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// where one title sits in the navigator, handed by CommonNavigator to its indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    /** Bounds of the whole title view. */
    public int left;
    public int right;
    /** Horizontal bounds of the title's text alone. */
    public int contentLeft;
    public int contentRight;

    public int centerX() {
        return (left + right) / 2;
    }
}
