package com.evmeno.it.Main_Menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; the pages then change only through the tabs.
 */
public class Custom_ViewPager extends ViewPager {

    private boolean enabled = true;

    public Custom_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, both methods return false. The pager then neither swipes nor takes
        // touches away from its pages.
        return enabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enabled && super.onInterceptTouchEvent(event);
    }

    /**
     * Can be changed at any time. The next touch follows the new value.
     */
    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
