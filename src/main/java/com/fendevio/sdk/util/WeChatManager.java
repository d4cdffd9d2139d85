/*
 * Lazily created singleton that turns a payment JSON string into an Intent for WeChatPayActivity
 * and starts that activity for a result.
 */
package com.fendevio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendevio.sdk.ui.WeChatPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信管理类
 */
public class WeChatManager {
    private static final String PLUG_NAME="WeChatPlugLogin.apk";
    private static final String PLUG_STR="WeChatPlugLogin";
    private static final String PLUG_LOCAL ="/TUU/WeChatPlugLogin.apk";
    private Context mContext;
    public static WeChatManager instance;

    private WeChatManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static WeChatManager getInstance(Context mContext) {
        if (instance != null) {
            return instance;
        } else {
            instance = new WeChatManager(mContext);
            return instance;
        }
    }

    /**
     * 跳转微信插件
     */
    public void startWXPlug(Activity mActivity, String payJson) {
        Intent intent = new Intent(mContext, WeChatPayActivity.class);
        intent.putExtra("WeChatType", "WeChatPay");
        JSONObject jsonObj;
        try {
            // getString throws on a missing key, which skips the remaining extras but still starts
            // the activity below with whatever was already copied.
            jsonObj = new JSONObject(payJson);
            intent.putExtra("appid", jsonObj.getString("appid"));
            intent.putExtra("partnerid", jsonObj.getString("partnerid"));
            intent.putExtra("prepayid", jsonObj.getString("prepayid"));
            intent.putExtra("noncestr", jsonObj.getString("noncestr"));
            intent.putExtra("timestamp", jsonObj.getString("timestamp"));
            // The JSON key "package" is passed under the extra name "packages".
            intent.putExtra("packages", jsonObj.getString("package"));
            intent.putExtra("sign", jsonObj.getString("sign"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (UConstants.isdebug) Logger.msg("Intent::::::::::" + intent.getExtras() + mActivity);
        // Request code 300 identifies this payment's result in the calling activity's
        // onActivityResult.
        mActivity.startActivityForResult(intent, 300);
        mActivity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

}
