/*
 * Draws an activity's window into a bitmap, and writes a bitmap as a JPEG file into a folder under
 * the path that BitmapUtils.getSDPath gives.
 */
package com.fendevio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtil {

    /** Picture of the activity's window, or null when it has not been laid out yet. */
    public static Bitmap capture(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A view that has not been measured yet has zero width or height, and createBitmap rejects
        // a zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 window needs 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the picture as JPEG under BitmapUtils.getSDPath + /lecheng/saveImage. */
    public static boolean saveFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(BitmapUtils.getSDPath(context) + "/lecheng/saveImage");
        // A missing folder that mkdirs cannot create ends in false, while a failure to open the
        // file still throws IOException.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            // Quality is 90 of 100. The result is compress's own success flag, and the stream is
            // closed even when compress throws.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
