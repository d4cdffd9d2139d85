/*
 * Application subclass that publishes itself through a static instance and holds third-party login
 * and WeChat response data in public static fields readable from anywhere in the process. The
 * instance is assigned in onCreate, so getInstance returns null before that. onTerminate and
 * onTrimMemory reassign the same object and write a log line through Logger.
 */
package com.fendevio.sdk.util;

import android.annotation.SuppressLint;
import android.app.Application;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Appliaction类，实现Application的静态全局变量
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;
    /**
     * 微信请求码
     */
    public static int status = 100;
    /**
     * 微信响应
     */
    public static BaseResp resp = null;
    /**
     * 第三方登录openid
     */
    public static String openid = null;
    /**
     * 第三方登录来源（qq，weixin，weibo等）
     */
    public static String loginType = null;
    /**
     * 第三方登录的用户操作类型
     */
    public static String userOperateType = null;
    /**
     * access_token状态
     */
    public static int expires_in;

    public static String nickname = null;
    public static String headimgurl = null;
    public static String access_token = null;
    public static String unionid = null;

    /**
     * 获取全局Application实例
     *
     * @return 全局Application实例
     */
    public static BaseApplication getInstance() {
        // Returns whatever onCreate stored; it is null if called before onCreate runs.
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = this;
        Logger.msg("application--侧滑退出onTerminate");
    }

    /**
     * onTrimMemory needs API 14, which is why the NewApi lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        instance = this;
        Logger.msg("application--侧滑退出");
    }
}
