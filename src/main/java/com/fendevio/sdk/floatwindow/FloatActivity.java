/*
 * Shows the floating-window menu as a full-window activity. onCreate resolves its views by
 * resource name, shows a left panel in landscape or a bottom panel in portrait, hides the floating
 * button and starts two background requests that fill in the platform-currency balance and the
 * voucher count. Every click goes through one onClick, which opens a page in FloatWebActivity,
 * launches another app or a download link, or logs out. State is shared through static fields of
 * WancmsSDKAppService, which supply request parameters and receive results, and the logout
 * listener is copied from FloatViewImpl in onCreate, so logout only notifies anyone after onCreate
 * has run.
 */
package com.fendevio.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.LogoutcallBack;
import com.fendevio.sdk.domain.OnLogoutListener;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Md5Util;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗
 */
@SuppressLint("JavascriptInterface")
public class FloatActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "FloatWebActivity";
    private Context mContext;
    private View viewclose;
    private RelativeLayout rlLeft, rlBottom;
    private TextView tvLeftPtb, tvBottomPtb;
    private TextView float_left_djqnumber,float_tv_djqnumber;
    private RelativeLayout rlLeftUser, rlLeftGongGao, rlLeftRecord, rlLeftMessage, rlLeftKefu, rlLeftExit;
    private RelativeLayout rlBottomUser, rlBottomGift, rlBottomGonggao, rlBottomRecord, rlBottomMessage, rlBottomKefu, rlBottomExit;
    private TextView tvLeftUsername, tvBottomUsername;
    /**
     * Static, so it outlives this activity; onCreate copies it from FloatViewImpl, and the exit
     * branches clear it after one call, so each copy fires at most once.
     */
    public static OnLogoutListener logoutlistener;
    /**
     * 获取平台币
     */
    public void getPtb() {
        // The JSON body carries the app id under "z" and the username under "b"; it is built and
        // sent off the UI thread, and onPostExecute runs back on the UI thread.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject object = new JSONObject();
                try {
                    object.put("z", WancmsSDKAppService.appid);
                    object.put("b", WancmsSDKAppService.userinfo.username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // mContext is assigned in onCreate before getPtb is called, so it is never null
                // here.
                return GetDataImpl.getInstance(mContext).refreshTTB(object.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // A null result leaves both the stored balance and the labels as they were.
                if (result != null) {
                    if (result.code == 1) {
                        try {
                            // Only a reply with code 1 updates the labels; a non-numeric data
                            // string is caught, printed, and leaves ttb and the labels unchanged.
                            WancmsSDKAppService.ttb = Integer.parseInt(result.data);
                            tvBottomPtb.setText(WancmsSDKAppService.ttb + "");
                            tvLeftPtb.setText(WancmsSDKAppService.ttb + "");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Code -2 sets the stored balance to 0 but does not rewrite the two labels.
                    if (result.code == -2) {
                        WancmsSDKAppService.ttb = 0;
                    }
                }
            }
        }.execute();

    }
    /**
     * 获取代金券
     */
    public void getdjq() {
        // Same request pattern as getPtb, with the game id added under "c".
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject object = new JSONObject();
                try {
                    object.put("z", WancmsSDKAppService.appid);
                    object.put("c", WancmsSDKAppService.gameid);
                    object.put("b", WancmsSDKAppService.userinfo.username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(FloatActivity.this).refreshDjq(object.toString());
            }
            @Override
            protected void onPostExecute(ResultCode result) {
                if (result != null) {
                    if (result.code == 1) {
                        try {
                            WancmsSDKAppService.djq = Integer.parseInt(result.data);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (result.code == -2) {
                        WancmsSDKAppService.djq = 0;
                    }
                    // Unlike getPtb, the labels are rewritten for every non-null reply, so any
                    // other code, such as 0, shows the last stored djq value; with djq previously
                    // 3, both labels show "3".
                    float_left_djqnumber.setText(WancmsSDKAppService.djq + "");
                    float_tv_djqnumber.setText(WancmsSDKAppService.djq + "");
                }
            }
        }.execute();

    }

    /**
     * Each branch compares the clicked view's id with one field's id; there is no else, so every
     * branch is tested, and only the matching one acts because the ids differ. The left and bottom
     * panels repeat the same actions, and only the bottom panel has a gift entry.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == viewclose.getId()) {
            this.finish();
            // The menu closes first, then the floating button is shown again.
            FloatViewImpl.ShowFloat();
        }
        if (v.getId() == rlLeftUser.getId()) {
            // The user center URL goes through url(), which adds a signed query.
            web("用户中心", url(UConstants.getInstance().getURLFloatUSER()));
        }
        if (v.getId() == rlLeftGongGao.getId()) {
            // The notice and guide pages get only the game and server ids appended, unsigned.
            web("公告", UConstants.getInstance().getURLFloatGONGGAO() +
                    "?gid=" + WancmsSDKAppService.gameid + "&sid=" + WancmsSDKAppService.serverid);
        }
        if (v.getId() == rlLeftRecord.getId()) {
            // If the named package is installed it is launched directly; otherwise ACTION_VIEW on
            // the jump URL lets the system open it, for example in a browser.
            if (Util.isAppInstalled(mContext, "com.lecheng.vplay.android")) {
                Util.openOtherApp(mContext, "com.lecheng.vplay.android");
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                startActivity(intent);
            }
        }

        if (v.getId() == rlLeftMessage.getId()) {
            web("攻略", UConstants.getInstance().getURLFloatGuide() +
                    "?gid=" + WancmsSDKAppService.gameid + "&sid=" + WancmsSDKAppService.serverid);
        }
        if (v.getId() == rlLeftKefu.getId()) {
            // The customer-service page gets the raw username appended without encoding.
            web("客服中心", UConstants.getInstance().getURLFloatKefu() +
                    "?username=" + WancmsSDKAppService.userinfo.username);
        }
        // Logout order: notify the listener with the username, clear it, mark the SDK as logged
        // out, hide the floating button, remove the floating window, then close this menu.
        if (v.getId() == rlLeftExit.getId()) {
            if (logoutlistener != null) {
                LogoutcallBack cb = new LogoutcallBack();
                cb.username = WancmsSDKAppService.userinfo.username;
                logoutlistener.logoutSuccess(cb);
                // Clearing the static field means a later FloatActivity has a listener again only
                // if FloatViewImpl.logoutlistener is still set when its onCreate runs.
                logoutlistener = null;
            }
            // The listener is called while isLogin is still true; it becomes false only
            // afterwards.
            WancmsSDKAppService.isLogin = false;
            FloatViewImpl.hidFloat();
            // 移除悬浮窗口
            FloatWindowManager.getInstance().dismissWindow();
            this.finish();
        }
        if (v.getId() == rlBottomUser.getId()) {
            web("用户中心", url(UConstants.getInstance().getURLFloatUSER()));
        }
        // The gift page is reachable only from the bottom, portrait panel.
        if (v.getId() == rlBottomGift.getId()) {
            web("礼包中心", url(UConstants.getInstance().getURLFloatGift()));
        }
        if (v.getId() == rlBottomRecord.getId()) {
            if (Util.isAppInstalled(mContext, "com.lecheng.vplay.android")) {
                Util.openOtherApp(mContext, "com.lecheng.vplay.android");
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                startActivity(intent);
            }
        }
        if (v.getId() == rlBottomMessage.getId()) {
            web("攻略", UConstants.getInstance().getURLFloatGuide() +
                    "?gid=" + WancmsSDKAppService.gameid + "&sid=" + WancmsSDKAppService.serverid);
        }
        if (v.getId() == rlBottomGonggao.getId()) {
            web("公告", UConstants.getInstance().getURLFloatGONGGAO() +
                    "?gid=" + WancmsSDKAppService.gameid + "&sid=" + WancmsSDKAppService.serverid);
        }
        if (v.getId() == rlBottomKefu.getId()) {
            web("客服中心", UConstants.getInstance().getURLFloatKefu() +
                    "?username=" + WancmsSDKAppService.userinfo.username);
        }
        if (v.getId() == rlBottomExit.getId()) {
            if (logoutlistener != null) {
                LogoutcallBack cb = new LogoutcallBack();
                cb.username = WancmsSDKAppService.userinfo.username;
                logoutlistener.logoutSuccess(cb);
                logoutlistener = null;
            }
            WancmsSDKAppService.isLogin = false;
            FloatViewImpl.hidFloat();
            // 移除悬浮窗口
            FloatWindowManager.getInstance().dismissWindow();
            // Same logout sequence as the left panel's exit button.
            this.finish();
        }

    }

    /**
     * Android calls this instead of recreating the activity only when the manifest declares
     * orientation changes as handled; it repeats the layout switch that onCreate performs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape or portrait leaves the window and panels unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setGravity(Gravity.LEFT);
            rlLeft.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.GONE);
            // The floating button stays hidden while the menu is open in either orientation.
            FloatViewImpl.hidFloat();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setGravity(Gravity.BOTTOM);
            rlLeft.setVisibility(View.GONE);
            rlBottom.setVisibility(View.VISIBLE);
            FloatViewImpl.hidFloat();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MResource looks resource ids up by type and name at runtime, so each name here must
        // exist in the host app's resources.
        setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_floatshow_layout"));
        // Must be set before getPtb runs, since its background task reads mContext.
        mContext = this;
        rlLeft = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_left"));
        rlBottom = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_bottom"));
        float_left_djqnumber = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_djqnumber"));
        float_tv_djqnumber = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "float_tv_djqnumber"));

        viewclose = findViewById(MResource.getIdByName(getApplication(), "id", "float_close"));

        rlLeftUser = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_user"));
        rlLeftRecord = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_record"));
        rlLeftMessage = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_message"));
        rlLeftKefu = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_kefu"));
        rlLeftExit = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_exit"));
        rlLeftGongGao = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_gonggao"));

        rlBottomUser = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_bottom_user"));
        rlBottomGift = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_bottom_gift"));
        rlBottomRecord = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_bottom_record"));
        rlBottomMessage = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_bottom_message"));
        rlBottomKefu = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_bottom_kefu"));
        rlBottomExit = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_bottom_exit"));
        rlBottomGonggao = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "float_bottom_gonggao"));


        tvLeftPtb = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_ptbnumber"));
        tvBottomPtb = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "float_tv_ptbnumber"));
        tvLeftUsername = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "float_left_username"));
        tvBottomUsername = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "float_tv_username"));
        // Reads WancmsSDKAppService.userinfo, so a user must already be logged in; a null userinfo
        // throws here.
        tvLeftUsername.setText("用户:" + WancmsSDKAppService.userinfo.username);
        tvBottomUsername.setText("用户:" + WancmsSDKAppService.userinfo.username);
        // Taken once per menu opening; onClick uses this copy, not FloatViewImpl's field.
        logoutlistener = FloatViewImpl.logoutlistener;

        viewclose.setOnClickListener(this);
        rlLeftUser.setOnClickListener(this);
        rlLeftRecord.setOnClickListener(this);
        rlLeftMessage.setOnClickListener(this);
        rlLeftKefu.setOnClickListener(this);
        rlLeftExit.setOnClickListener(this);
        rlLeftGongGao.setOnClickListener(this);
        rlBottomUser.setOnClickListener(this);
        rlBottomGift.setOnClickListener(this);
        rlBottomRecord.setOnClickListener(this);
        rlBottomMessage.setOnClickListener(this);
        rlBottomKefu.setOnClickListener(this);
        rlBottomExit.setOnClickListener(this);
        rlBottomGonggao.setOnClickListener(this);
        //横屏显示左侧菜单，竖屏显示底部菜单
        int orientation = getResources().getConfiguration().orientation;
        // Both orientations fill the window, and only the gravity and the visible panel differ.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            getWindow().setGravity(Gravity.LEFT);
            rlLeft.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.GONE);
            FloatViewImpl.hidFloat();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            getWindow().setGravity(Gravity.BOTTOM);
            rlLeft.setVisibility(View.GONE);
            rlBottom.setVisibility(View.VISIBLE);
            FloatViewImpl.hidFloat();
        }
        // Both requests start after every label is found, since their onPostExecute writes to
        // those TextViews.
        getPtb();
        getdjq();

    }

    /**
     * Returning true on the back key skips Activity's default key-up handling, which would call
     * onBackPressed and close the menu, so back does nothing here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            // Any other key release gets the FloatViewImpl instance and shows the floating button,
            // then falls through to the default handling.
            FloatViewImpl.getInstance(this);
            FloatViewImpl.ShowFloat();
        }
        return super.onKeyUp(keyCode, event);
    }

    //用户中心签名
    public String url(String url) {
        // Converts milliseconds to seconds by dropping the last three digits: "1234567890123"
        // becomes "1234567890".
        String logintime = String.valueOf(System.currentTimeMillis());
        logintime = logintime.substring(0, logintime.length() - 3);
        // The MD5 input includes the appkey, but the returned query carries only gameid, username,
        // logintime and sign, never the key itself.
        String origin = "username=" + WancmsSDKAppService.userinfo.username + "&appkey=YOUR_APP_KEY&logintime="
                + logintime;
        String sign = Md5Util.md5(origin);
        // The query is started with "?", so the base URL passed in must not already have a query
        // string.
        return url + "?gameid=" + WancmsSDKAppService.gameid
                + "&username=" + WancmsSDKAppService.userinfo.username
                + "&logintime=" + logintime
                + "&sign=" + sign;
    }

    //新窗口跳转
    public void web(String title, String url) {
        // FLAG_ACTIVITY_NEW_TASK is set because the intent is started through a stored Context;
        // the menu itself is not finished, so it stays beneath the web page.
        Intent intent = new Intent(mContext, FloatWebActivity.class);
        intent.putExtra("url", url);
        // FloatWebActivity reads the page title from the extra "title_general_purpose" and the
        // address from "url".
        intent.putExtra("title_general_purpose", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
