/*
 * Gates both touch entry points on one flag. With paging off, onInterceptTouchEvent never takes a
 * gesture from the child views and onTouchEvent consumes nothing, so a swipe cannot move pages,
 * while setCurrentItem still does.
 */
package com.calvemex.betterleasing.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class CustomViewpager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewpager(Context context) {
        super(context);
    }

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // && short-circuits, so when paging is off the super call is skipped and the pager builds
        // no drag state.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
