/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no
 * registry the build uses serves: a row of page titles with an underline, bound to a ViewPager.
 * Only what CaptureActivity uses.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Titles share the width equally; the adapter's indicator view lies over them and is told the
 * span under the current page, sliding between titles while the pager scrolls.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private int selected = 0;
    private int scrollPosition = 0;
    private float scrollOffset = 0f;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Titles and the indicator are made only here, so a changed count shows only after another
     * setAdapter call, whereas the library's adapter can also refresh them through
     * notifyDataSetChanged.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        if (indicator instanceof View) {
            removeView((View) indicator);
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            // Equal weights with no scrolling row, which the library gives only in adjust mode
            // (setAdjustMode(true)); by default its titles keep their own width in a row that
            // scrolls.
            titleContainer.addView((View) title,
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(selected);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (adapter != null) {
            int count = titleContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                float closeness = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0f;
                ((IPagerTitleView) titleContainer.getChildAt(i)).onScroll(closeness);
            }
        }
        updateIndicator();
    }

    public void onPageSelected(int position) {
        selected = position;
        scrollPosition = position;
        scrollOffset = 0f;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        updateIndicator();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateIndicator();
    }

    private void updateIndicator() {
        int count = titleContainer.getChildCount();
        if (indicator == null || count == 0 || scrollPosition >= count) {
            return;
        }
        View from = titleContainer.getChildAt(scrollPosition);
        View to = titleContainer.getChildAt(Math.min(count - 1, scrollPosition + 1));
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * scrollOffset;
        float right = from.getRight() + (to.getRight() - from.getRight()) * scrollOffset;
        indicator.onPositionChanged(left, right);
    }
}
