/*
 * Watches the first child of the activity's content frame. On every layout pass it compares the
 * window's visible height with the root view's height to decide whether the keyboard covers part
 * of the screen. assistActivity must be called after setContentView, because the constructor reads
 * the content's child then; with no child it does nothing. The object stays alive through its
 * layout listener.
 */
package com.fendevio.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen activity does not resize for the soft keyboard (Android issue 5497); this shrinks
 * its content to the visible part of the window while the keyboard shows.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private final FrameLayout.LayoutParams params;
    /**
     * Last height acted on. It starts at 0, so the first positive reading triggers a resize.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        params = childOfContent == null ? null : (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        if (childOfContent == null) {
            return;
        }
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Acts only when the visible height changed, which keeps requestLayout from retriggering
        // itself on its own layout pass.
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int hidden = fullHeight - usableHeightNow;
            // More than a quarter hidden counts as the keyboard. For example, with a root of 1920
            // and a visible height of 1100, hidden is 820 > 480, so the child is set to 1100 px. A
            // smaller gap, such as a 72 px bar, restores MATCH_PARENT.
            if (hidden > fullHeight / 4) {
                params.height = fullHeight - hidden;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
