/*
 * Overrides only the step in which the pager decides whether to take over a touch, and turns the
 * exception that step can throw into "not taken".
 */
package com.melviro.orangediary.widget.photoView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The photo pager. A multi-touch gesture on a page can make the pager's touch handling throw
 * IllegalArgumentException (pointer index out of range); it is ignored here.
 */
public class HackyViewPager extends ViewPager {

    /**
     * Only the layout-inflation constructor exists, so the pager can be created from XML but not
     * from a Context alone.
     */
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not intercept, so the event goes on to the page
            // view and the gesture stays there; apart from the printed stack trace nothing is
            // recorded.
            return false;
        }
    }
}
