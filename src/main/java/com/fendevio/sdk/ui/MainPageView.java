package com.fendevio.sdk.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping is switched off unless setScrollable(true) is called.
 */
public class MainPageView extends ViewPager {

    private boolean scrollable = false;

    public MainPageView(@NonNull Context context) {
        super(context);
    }

    public MainPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both handlers while not scrollable makes the pager ignore swipes;
        // pages can still be changed in code. While scrollable the pager handles touches itself.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
