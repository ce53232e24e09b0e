/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no
 * registry the build uses serves: a row of page titles with an underline, bound to a ViewPager.
 * Only what CaptureActivity uses.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    /**
     * The returned object must be a View.
     */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /**
     * A View, or null for no indicator.
     */
    public abstract IPagerIndicator getIndicator(Context context);
}
