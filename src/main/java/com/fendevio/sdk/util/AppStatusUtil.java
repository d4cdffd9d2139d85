package com.fendevio.sdk.util;

import android.content.Context;

/**
 * Reads system sizes that the app does not define itself.
 */
public class AppStatusUtil {

    /** Height of the system status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // The framework dimension is found by name. A system without it gives id 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
