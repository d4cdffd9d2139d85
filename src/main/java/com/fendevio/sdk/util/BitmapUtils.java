package com.fendevio.sdk.util;

import android.content.Context;
import java.io.File;

public class BitmapUtils {

    /** The app's own folder on external storage, or its internal files folder when there is none. */
    public static String getSDPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // External storage may be missing or unmounted, and then getExternalFilesDir returns null.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
