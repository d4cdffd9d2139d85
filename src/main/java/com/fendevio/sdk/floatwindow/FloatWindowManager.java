/*
 * A process-wide singleton that remembers the FloatViewImpl it last showed and passes show, hide
 * and remove calls to FloatViewImpl's static methods. Showing needs isopenfloat. Showing again
 * after an SDK page closes also needs a ball still marked shown, a logged-in user and
 * noclosefloat. dismissWindow forgets the view, so the next show fetches it again.
 */
package com.fendevio.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.fendevio.sdk.WancmsSDKAppService;

/**
 * 悬浮球管理：在游戏的 Activity 窗口中显示、隐藏和移除 FloatViewImpl。
 * FloatViewImpl 使用 TYPE_APPLICATION 窗口，无需申请悬浮窗权限。
 */
public class FloatWindowManager {
    private static FloatWindowManager instance;
    private FloatViewImpl floatView;

    private FloatWindowManager() {
    }

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * 显示悬浮球：第一次调用时创建并加入窗口，之后只把它重新显示出来。
     * 用户隐藏了悬浮球（isopenfloat 为 false）时不显示。
     */
    public void applyOrShowFloatWindow(Activity activity) {
        if (!WancmsSDKAppService.isopenfloat) {
            return;
        }
        // When FloatViewImpl gives no view, nothing is shown.
        floatView = FloatViewImpl.getInstance(activity);
        if (floatView != null) {
            floatView.setShow(true);
            FloatViewImpl.ShowFloat();
        }
    }

    /**
     * 从窗口中移除悬浮球（退出登录时），下次显示时重新创建。
     */
    public void dismissWindow() {
        if (floatView != null) {
            floatView.setShow(false);
        }
        FloatViewImpl.removeFloat();
        floatView = null;
    }

    /**
     * SDK 页面（如充值）覆盖游戏时隐藏悬浮球。
     */
    public void inAppHideFloat() {
        // Hiding checks no state, so it is also called when no ball exists.
        FloatViewImpl.hidFloat();
    }

    /**
     * SDK 页面关闭后，若悬浮球仍在窗口中、用户已登录且没有关闭悬浮球，则重新显示。
     */
    public void inAppShowFloat() {
        // floatView is null after dismissWindow, so after logout nothing shows again until
        // applyOrShowFloatWindow runs.
        if (floatView != null && floatView.isShow() && WancmsSDKAppService.isLogin
                && WancmsSDKAppService.isopenfloat && WancmsSDKAppService.noclosefloat) {
            FloatViewImpl.ShowFloat();
        }
    }

    /**
     * 横竖屏切换后让靠右的悬浮球回到新的右边缘。
     */
    public void checkHorizontalAndVertical(Context context) {
        FloatViewImpl.checkHorizontalAndVertical(context);
    }
}
