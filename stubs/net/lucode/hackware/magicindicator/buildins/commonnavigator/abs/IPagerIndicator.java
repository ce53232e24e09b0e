/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no
 * registry the build uses serves: a row of page titles with an underline, bound to a ViewPager.
 * Only what CaptureActivity uses.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    /**
     * The horizontal span, in navigator pixels, to mark.
     */
    void onPositionChanged(float left, float right);
}
