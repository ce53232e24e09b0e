/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no
 * registry the build uses serves: a row of page titles with an underline, bound to a ViewPager.
 * Only what CaptureActivity uses.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

/**
 * Blends from the normal to the selected colour as its page scrolls in.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onScroll(float closeness) {
        setTextColor((Integer) evaluator.evaluate(closeness, normalColor, selectedColor));
    }
}
