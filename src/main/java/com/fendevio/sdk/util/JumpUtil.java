/*
 * Helpers that move between activities with custom slide animations. The back methods drop the
 * current Activity's entry from the ActivityUtil registry, which does not finish it, then finish
 * it themselves. The getInto methods start a target class with optional extras. Each pair differs
 * only in the animation resource names it resolves through MResource. overridePendingTransition is
 * called right after finish or startActivity so it applies to that transition.
 */
package com.fendevio.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class JumpUtil {

    /**
     * 返回效果（左滑退出）
     * @param activity
     */
    public static void back(Activity activity){
        // The registry entry is removed without finishing, because finish is called directly on
        // the next line.
        ActivityUtil.getInstance().delActivityKey(activity.getClass().getName());
        activity.finish();
        activity.overridePendingTransition(MResource.getIdByName(activity, "anim", "out_to_right_abit"), MResource.getIdByName(activity, "anim", "out_to_right"));
    }
    /**
     * 返回效果（左滑退出）
     * @param activity
     */
    public static void back2(Activity activity){
        ActivityUtil.getInstance().delActivityKey(activity.getClass().getName());
        activity.finish();
        activity.overridePendingTransition(MResource.getIdByName(activity, "anim", "out_to_right_abit2"), MResource.getIdByName(activity, "anim", "out_to_right2"));
    }
    /**
     * 进入效果（右滑进入）
     * @param activity
     * @param clazz
     * @param extras
     */
    public static void getInto(Activity activity,Class clazz, Bundle extras) {
        Intent intent = new Intent(activity, clazz);
        // A null Bundle is allowed, and the Intent then carries no extras.
        if(extras != null){
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(MResource.getIdByName(activity, "anim", "in_from_right"), MResource.getIdByName(activity, "anim", "in_from_right_abit"));
    }
    /**
     * 进入效果（右滑进入）
     * @param activity
     * @param clazz
     * @param extras
     */
    public static void getInto2(Activity activity,Class clazz,Bundle extras) {
        Intent intent = new Intent(activity, clazz);
        if(extras != null){
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(MResource.getIdByName(activity, "anim", "in_from_right2"), MResource.getIdByName(activity, "anim", "in_from_right_abit2"));
    }
}
