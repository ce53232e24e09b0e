/*
 * A ViewPager whose page changes can be switched off: while noScroll is set, swipes and
 * setCurrentItem calls both leave the current page as it is.
 */
package com.zalvobex.jolimark_invoice.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @Description: 可以禁止滑动的ViewPager.
 */

public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (!noScroll) super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if (!noScroll) super.setCurrentItem(item);
    }

    public boolean isNoScroll() {
        return noScroll;
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * While noScroll is set, touches are consumed here without any paging.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return noScroll ? true : super.onTouchEvent(ev);
    }

    /**
     * Returning true intercepts every touch, so the child views get none while noScroll is set.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return noScroll ? true : super.onInterceptTouchEvent(ev);
    }

}
