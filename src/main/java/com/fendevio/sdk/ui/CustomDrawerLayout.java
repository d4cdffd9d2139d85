/*
 * Extends DrawerLayout with hit-testing helpers that classify children by layout gravity.
 * findTopChildUnder picks the topmost child under a point. onInterceptTouchEvent uses these
 * helpers on ACTION_DOWN but returns false without calling DrawerLayout's own interception, so
 * children receive every touch.
 */
package com.fendevio.sdk.ui;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(Context context) {
        this(context, null);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View findTopChildUnder(int x, int y) {
        int childCount = getChildCount();
        // Walks from the last child because later children draw above earlier ones. Right and
        // bottom are exclusive: for a child spanning 0 to 100, x = 100 misses.
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() &&
                    y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    boolean isContentView(View child) {
        // A child counts as content only when no gravity was set in its layout params.
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    boolean isDrawerView(View child) {
        final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        // Resolving against layout direction turns START and END into LEFT or RIGHT. For example,
        // START under RTL becomes RIGHT, so drawers on either side are detected.
        final int absGravity = GravityCompat.getAbsoluteGravity(gravity,
                ViewCompat.getLayoutDirection(child));
        return (absGravity & Gravity.LEFT) != 0 || (absGravity & Gravity.RIGHT) != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            View touchTarget = findTopChildUnder(x, y);
            if (touchTarget != null && isContentView(touchTarget) && isDrawerOpen(Gravity.START)) {
            }
        }
        // Touch events are never intercepted
        return false;
    }
}
