package com.fendevio.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The one progress dialog of the SDK (at most one shows at a time) and the spinning animation of
 * the quick-login loading image.
 */
public class DialogUtil {
    private static ProgressDialog dialog;

    public static void showDialog(Context context, String msg) {
        // A finishing activity cannot show a new window, so the request is dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The previous dialog is closed first, so at most one is ever tracked.
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the dialog's window is already gone with its activity
                e.printStackTrace();
            }
            // The field is cleared even when dismiss threw, so the next showDialog starts fresh.
            dialog = null;
        }
    }

    /** Endless turn about the view's centre, one turn a second. */
    public static Animation rotaAnimation() {
        // The 0.5 pivots turn the view about its own centre.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
