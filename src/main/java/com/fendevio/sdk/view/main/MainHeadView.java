/*
 * Drives the header area of a FloatDetailed screen. It looks up the header views by resource name
 * and fills the four top tabs and a promotion image from the static LoginMsgConfig.MAIN_URL
 * config. It then fetches the user record on a background AsyncTask to show the avatar, frame,
 * nickname, balance, VIP badge and real-name status. Taps go through one onClick that mostly hands
 * a config URL to the activity's mainWebView. The cached mainfragmentResult is shared by the load
 * path, the real-name dialog and its submit result, so a successful verification updates the cache
 * and later taps skip the dialog. The constructor must bind views before loading data, since every
 * load writes into them.
 */
package com.fendevio.sdk.view.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.domain.MainfragmentResult;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.ui.FloatDetailed;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;
import com.fendevio.sdk.view.IdentifyDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHeadView implements View.OnClickListener {

    /**
     * Last successful main-data response that carried user info. It stays null until one arrives;
     * realNameClick and identifyEnd read it, and identifyEnd updates it.
     */
    MainfragmentResult mainfragmentResult;
    /**
     * 头像区域
     */
    ImageView ivAvatar;
    /**
     * tvRealName opens the real-name dialog when tapped and is switched to the verified text once
     * the ID flag is "1".
     */
    TextView tvRealName, tvName;
    ImageView ivVip, ivSetting;
    ImageView iv_avatar_box;

    /**
     * Tap targets of the four header tabs; each opens its own config URL in onClick.
     */
    LinearLayout llPlatformCurrency, llVoucher, llGoldCoinMall, llVip;

    /**
     * 顶部4个图标按钮
     */
    ImageView main_top_tab_iv_1, main_top_tab_iv_2, main_top_tab_iv_3, main_top_tab_iv_4;
    /**
     * main_top_tab_tv_1 is bound to the view with id tv_platform_currency, so it first gets the
     * config tab text and later the balance label.
     */
    TextView main_top_tab_tv_1, main_top_tab_tv_2, main_top_tab_tv_3, main_top_tab_tv_4;

    /**
     * Whole header container, shown and hidden by setHeadVisible and setHeadGone.
     */
    LinearLayout main_ll_head;
    ImageView ivMoreBenefits;//更多福利

    /**
     * Host screen that supplies the views, the resources and the web view that URLs are opened in.
     */
    FloatDetailed activity;

    public MainHeadView(FloatDetailed activity) {
        this.activity = activity;
        // initView must run first, because initData and the async load write into the fields it
        // fills.
        initView();
        initData();
    }

    /**
     * Handles the main-data response on the UI thread. A null result (a failed or throwing
     * request) or a status other than "1" leaves the header, and the cached result, exactly as
     * it was; only a result with user info is cached.
     */
    private void getMainDataEnd(MainfragmentResult result) {
        if (result != null) {
            if ("1".equals(result.getA())) {
                if (result.getC() != null) {
                    if (result.getC().getUinfo() != null) {
                        // The cache is replaced only here, after the status, payload and user-info
                        // checks all pass.
                        mainfragmentResult = result;
                        // The same user_icon drawable serves as the placeholder while the avatar
                        // loads and as the fallback on error, and the image is cropped into a
                        // circle.
                        RequestOptions options = new RequestOptions().error(MResource.getIdByName(activity, "drawable", "user_icon"))
                                .placeholder(MResource.getIdByName(activity, "drawable", "user_icon")).transform(
                                        new CircleCrop());
                        Glide.with(activity).load(mainfragmentResult.getC().getUinfo().getAvatar()).apply(options).into(ivAvatar);
                        // The frame image over the avatar loads with no placeholder or error
                        // drawable set.
                        Glide.with(activity).load(mainfragmentResult.getC().getUinfo().getVip_head_pic()).into(iv_avatar_box);
                        tvName.setText(mainfragmentResult.getC().getUinfo().getNicename());
                        // Overwrites the tab text set by setHeadTabData with the localized label
                        // followed by the balance, for example the label plus "120" when getMoney
                        // returns 120.
                        main_top_tab_tv_1.setText(activity.getString(MResource.getIdByName(activity, "string", "fragment_main_tv_platform_currency")) + mainfragmentResult.getC().getUinfo().getMoney());
                        // Only the value "1" switches the label to the verified text; any other
                        // value leaves the label as the layout set it.
                        if (mainfragmentResult.getC().getUinfo().getId_card().equals("1")) {
                            tvRealName.setText(MResource.getIdByName(activity, "string", "fragment_main_tv_real_name2"));
                        }
                        if (mainfragmentResult.getC().getUinfo() != null) {
                            // The badge shows only when a VIP image URL is present; a null or
                            // empty URL hides it with GONE, so it takes no space.
                            if (!TextUtils.isEmpty(mainfragmentResult.getC().getUinfo().getVippic())) {
                                Glide.with(activity).load(mainfragmentResult.getC().getUinfo().getVippic()).into(ivVip);
                                ivVip.setVisibility(View.VISIBLE);
                            } else {
                                ivVip.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A new dialog is created on each realNameClick; identifyEnd and doCancel dismiss the most
     * recent one.
     */
    IdentifyDialog identifyDialog;

    /**
     * Handles the verification reply on the UI thread. Code 1 counts as success. Every reply's
     * data string is shown as a toast, but only success closes the dialog and marks the user as
     * verified.
     */
    private void identifyEnd(ResultCode result) {
        if (result.code == 1) {
            Toast.makeText(activity, result.data, Toast.LENGTH_SHORT).show();
            identifyDialog.dismiss();
            // the dialog can be opened before the main data has loaded
            if (mainfragmentResult != null && mainfragmentResult.getC() != null
                    && mainfragmentResult.getC().getUinfo() != null) {
                if (mainfragmentResult.getC().getUinfo().getId_card().equals("1")) {

                }
                // Setting the cached flag to "1" makes realNameClick return early from now on,
                // without a new main-data load.
                mainfragmentResult.getC().getUinfo().setId_card("1");
            }
            // The label is updated even when no main data is cached yet.
            tvRealName.setText(MResource.getIdByName(activity, "string", "fragment_main_tv_real_name2"));
        } else {
            Toast.makeText(activity, result.data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The promo image and tab icons load only when the static config is present; the user data
     * request is sent in every case.
     */
    private void initData() {
        if (LoginMsgConfig.MAIN_URL != null && !TextUtils.isEmpty(LoginMsgConfig.MAIN_URL.getPiaofu_img())) {
            Glide.with(activity).load(LoginMsgConfig.MAIN_URL.getPiaofu_img()).into(ivMoreBenefits);
        }
        if (LoginMsgConfig.MAIN_URL != null) {
            setHeadTabData();
        }
        getMainData();
    }

    private void initView() {
        main_ll_head = activity.findViewById(MResource.getIdByName(activity, "id", "main_ll_head"));
        ivMoreBenefits = activity.findViewById(MResource.getIdByName(activity, "id", "iv_more_benefits"));
        /**
         * 头像区域
         */
        ivAvatar = activity.findViewById(MResource.getIdByName(activity, "id", "iv_avatar"));
        tvName = activity.findViewById(MResource.getIdByName(activity, "id", "tv_name"));
        tvRealName = activity.findViewById(MResource.getIdByName(activity, "id", "tv_real_name"));
        ivVip = activity.findViewById(MResource.getIdByName(activity, "id", "iv_vip"));
        ivSetting = activity.findViewById(MResource.getIdByName(activity, "id", "iv_setting"));
        iv_avatar_box = activity.findViewById(MResource.getIdByName(activity, "id", "iv_avatar_box"));

        /**
         * 多个布局
         */
        llPlatformCurrency = activity.findViewById(MResource.getIdByName(activity, "id", "ll_platform_currency"));
        llVoucher = activity.findViewById(MResource.getIdByName(activity, "id", "ll_voucher"));
        llGoldCoinMall = activity.findViewById(MResource.getIdByName(activity, "id", "ll_gold_coin_mall"));
        llVip = activity.findViewById(MResource.getIdByName(activity, "id", "ll_vip"));

        /**
         * 顶部4个图标按钮
         */
        main_top_tab_iv_1 = activity.findViewById(MResource.getIdByName(activity, "id", "main_top_tab_iv_1"));
        main_top_tab_iv_2 = activity.findViewById(MResource.getIdByName(activity, "id", "main_top_tab_iv_2"));
        main_top_tab_iv_3 = activity.findViewById(MResource.getIdByName(activity, "id", "main_top_tab_iv_3"));
        main_top_tab_iv_4 = activity.findViewById(MResource.getIdByName(activity, "id", "main_top_tab_iv_4"));
        main_top_tab_tv_1 = activity.findViewById(MResource.getIdByName(activity, "id", "tv_platform_currency"));
        main_top_tab_tv_2 = activity.findViewById(MResource.getIdByName(activity, "id", "main_top_tab_tv_2"));
        main_top_tab_tv_3 = activity.findViewById(MResource.getIdByName(activity, "id", "main_top_tab_tv_3"));
        main_top_tab_tv_4 = activity.findViewById(MResource.getIdByName(activity, "id", "main_top_tab_tv_4"));


        ivMoreBenefits.setOnClickListener(this);

        main_ll_head.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        tvRealName.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivVip.setOnClickListener(this);
        tvName.setOnClickListener(this);

        llPlatformCurrency.setOnClickListener(this);
        llVoucher.setOnClickListener(this);
        llGoldCoinMall.setOnClickListener(this);
        llVip.setOnClickListener(this);


    }

    /**
     * Bounces the promo image: it tilts from 0 to 10 and back to 0 degrees while moving from 0 to
     * -40 and back to 0 pixels on Y, both on a decelerating curve. The set's 3000 ms duration is
     * applied to both children, so each cycle lasts 3 s, and both repeat until stopped.
     */
    private void initAnimation() {
        AnimatorSet animationSet = new AnimatorSet();
        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(ivMoreBenefits, "rotation", 0, 10, 0);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(ivMoreBenefits, "translationY", 0, -40, 0);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        animationSet.setInterpolator(interpolator);
        //播放动画（两个同时播放）
        animationSet.playTogether(rotationAnimator, translationYAnimator);
        animationSet.setDuration(3000);
        animationSet.start();
    }

    /**
     * Opens the promo URL in the panel's web view when the config has one; otherwise it hands off
     * to the companion app with action 4.
     */
    private void ivMoreBenefitsClick() {

        if (LoginMsgConfig.MAIN_URL != null && !TextUtils.isEmpty(LoginMsgConfig.MAIN_URL.getPiaofu_url())) {
            setWebUrl(LoginMsgConfig.MAIN_URL.getPiaofu_url());
        } else {
            jumpAPP(4);
        }
    }

    /**
     * If the target package is installed, any process of it found in the running-process list gets
     * killProcess on its pid. Its launcher intent is then started with CLEAR_TASK and the actionId
     * in its extras. If the package is not installed, the configured download URL is opened with a
     * VIEW intent instead.
     */
    private void jumpAPP(int actionId) {
        if (Util.isAppInstalled(activity, "com.lecheng.vplay.android")) {
            // 检测是否打开
            if (Util.isRunning(activity, "com.lecheng.vplay.android")) {
                ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    if (processInfo.processName.equals("com.lecheng.vplay.android")) {
                        android.os.Process.killProcess(processInfo.pid);
                    }
                }
            }
            Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            // The receiving app reads the action from the extra key "actionId"; the value 4 comes
            // from ivMoreBenefitsClick.
            bundle.putInt("actionId", actionId);
            launchIntentForPackage.putExtras(bundle);
            activity.startActivity(launchIntentForPackage);

        } else {// 跳转下载
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
            activity.startActivity(intent);
        }
    }

    /**
     * Skips the dialog when the cached user is already verified; with no cached data yet, the
     * dialog is always offered.
     */
    private void realNameClick() {
        if (mainfragmentResult != null) {
            if (mainfragmentResult.getC().getUinfo().getId_card().equals("1")) {
                return;
            }
        }
        identifyDialog = new IdentifyDialog(activity);
        identifyDialog.setCanceledOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM on the dialog window and giving it an EditText lets the
        // soft keyboard open for the dialog's input fields.
        identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        identifyDialog.setView(new EditText(activity));
        identifyDialog.show();
        // The keyboard request runs 200 ms after show(), on the Timer's own thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                identifyDialog.showKeyboard();
            }
        }, 200);
        identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {

            @Override
            public void doBind(final String realName, final String id) {
                // The name is checked before the ID, so with both empty only the name prompt
                // shows. A request goes out only when both are non-empty, and the values are sent
                // as typed, with no trimming.
                if (realName.equals("")) {
                    Toast.makeText(activity, "请填写真实姓名", Toast.LENGTH_LONG).show();
                } else if (id.equals("")) {
                    Toast.makeText(activity, "请填写身份证号", Toast.LENGTH_LONG).show();
                } else {
                    new AsyncTask<Void, Void, ResultCode>() {

                        @SuppressLint("WrongThread")
                        @Override
                        protected ResultCode doInBackground(Void... params) {

                            // Request body: "i" is the logged-in username from
                            // WancmsSDKAppService.userinfo, "r" is the real name and "id" is the
                            // ID number, all sent as one JSON string.
                            JSONObject jobject = new JSONObject();
                            try {
                                jobject.put("i", WancmsSDKAppService.userinfo.username);
                                jobject.put("r", realName);
                                jobject.put("id", id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // identify runs on the background thread, and its ResultCode is passed
                            // to identifyEnd in onPostExecute on the UI thread.
                            return GetDataImpl.getInstance(activity).identify(jobject.toString());
                        }

                        @Override
                        protected void onPostExecute(final ResultCode result) {
                            super.onPostExecute(result);
                            identifyEnd(result);
                        }
                    }.execute();
                }
            }

            @Override
            public void doCancel() {
                // Cancel only closes the dialog; the label and the cache stay unchanged.
                identifyDialog.dismiss();
            }
        });
    }

    /**
     * The caller must make sure MAIN_URL is non-null. Each tab has its own bundled drawable as
     * placeholder and error fallback, so a missing or failing icon URL still shows a default icon.
     */
    private void setHeadTabData() {

        RequestOptions options1 = new RequestOptions().error(MResource.getIdByName(activity, "drawable", "ic_inlet_platform"))
                .placeholder(MResource.getIdByName(activity, "drawable", "ic_inlet_platform"));
        RequestOptions options2 = new RequestOptions().error(MResource.getIdByName(activity, "drawable", "ic_inlet_ticket"))
                .placeholder(MResource.getIdByName(activity, "drawable", "ic_inlet_ticket"));
        RequestOptions options3 = new RequestOptions().error(MResource.getIdByName(activity, "drawable", "icon_jiaoyi"))
                .placeholder(MResource.getIdByName(activity, "drawable", "icon_jiaoyi"));
        RequestOptions options4 = new RequestOptions().error(MResource.getIdByName(activity, "drawable", "ic_inlet_vip"))
                .placeholder(MResource.getIdByName(activity, "drawable", "ic_inlet_vip"));

        Glide.with(activity)
                .load(LoginMsgConfig.MAIN_URL.getPingtaibi_img()).apply(options1).into(main_top_tab_iv_1);
        Glide.with(activity)
                .load(LoginMsgConfig.MAIN_URL.getDaijinquan_img()).apply(options2).into(main_top_tab_iv_2);
        Glide.with(activity)
                .load(LoginMsgConfig.MAIN_URL.getZhanghaojiaoyi_img()).apply(options3).into(main_top_tab_iv_3);
        Glide.with(activity)
                .load(LoginMsgConfig.MAIN_URL.getVip_img()).apply(options4).into(main_top_tab_iv_4);

        main_top_tab_tv_1.setText(LoginMsgConfig.MAIN_URL.getPingtaibi_content());
        main_top_tab_tv_2.setText(LoginMsgConfig.MAIN_URL.getDaijinquan_content());
        main_top_tab_tv_3.setText(LoginMsgConfig.MAIN_URL.getZhanghaojiaoyi_content());
        main_top_tab_tv_4.setText(LoginMsgConfig.MAIN_URL.getVip_content());
    }

    /**
     * Thin pass-through to setWebUrl, used by every tab and header tap in onClick.
     */
    private void setWebUrlHideView(String url) {
        setWebUrl(url);
    }

    /**
     * Fetches the user data off the UI thread. Any exception is printed and turned into a null
     * result, which getMainDataEnd ignores. A result that comes back after the panel is finishing
     * or destroyed is dropped, since Glide cannot load into a destroyed activity.
     */
    public void getMainData() {
        new AsyncTask<Void, Void, MainfragmentResult>() {

            @Override
            protected MainfragmentResult doInBackground(Void... params) {
                MainfragmentResult result = null;
                try {
                    result = GetDataImpl.getInstance(activity).GetMainDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(final MainfragmentResult result) {
                super.onPostExecute(result);
                // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
                // isFinishing alone.
                if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                    getMainDataEnd(result);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Branches compare view ids and the first match wins. Taps on the VIP badge and on the
        // nickname open the same VIP URL as the VIP tab.
        if (v.getId() == ivMoreBenefits.getId()) {
            ivMoreBenefitsClick();
        } else if (v.getId() == llPlatformCurrency.getId()) {
            // The tabs, settings icon and avatar do nothing while the static config is null.
            if (LoginMsgConfig.MAIN_URL != null) {
                setWebUrlHideView(LoginMsgConfig.MAIN_URL.getPingtaibi_url());
            }
        } else if (v.getId() == llVoucher.getId()) {
            if (LoginMsgConfig.MAIN_URL != null) {
                setWebUrlHideView(LoginMsgConfig.MAIN_URL.getDaijinquan_url());
            }
        } else if (v.getId() == llGoldCoinMall.getId()) {
            if (LoginMsgConfig.MAIN_URL != null) {
                setWebUrlHideView(LoginMsgConfig.MAIN_URL.getZhanghaojiaoyi_url());
            }
        } else if (v.getId() == llVip.getId()) {
            if (LoginMsgConfig.MAIN_URL != null) {
                setWebUrlHideView(LoginMsgConfig.MAIN_URL.getVip_url());
            }
        } else if (v.getId() == tvRealName.getId()) {//real name
            realNameClick();
        } else if (v.getId() == ivSetting.getId()) {//ic_setting
            if (LoginMsgConfig.MAIN_URL != null) {
                setWebUrlHideView(LoginMsgConfig.MAIN_URL.getMessage_url());
            }
        } else if (v.getId() == ivAvatar.getId()) {//iv_avatar
            if (LoginMsgConfig.MAIN_URL != null) {
                setWebUrlHideView(LoginMsgConfig.MAIN_URL.getUser_center_url());
            }
        } else if (v.getId() == ivVip.getId() || v.getId() == tvName.getId()) {//iv_vip
            if (LoginMsgConfig.MAIN_URL != null) {
                setWebUrlHideView(LoginMsgConfig.MAIN_URL.getVip_url());
            }
        }
    }

    private void setWebUrl(String url) {
        // A URL is dropped without effect if the host's mainWebView is not set yet.
        if (activity != null && activity.mainWebView != null) {
            activity.mainWebView.setWebUrl(url);
        }
    }

    /**
     * setHeadGone and setHeadVisible toggle the whole header; the null check covers a layout
     * without that container.
     */
    public void setHeadGone() {
        if (main_ll_head != null) {
            main_ll_head.setVisibility(View.GONE);
        }
    }

    public void setHeadVisible() {
        if (main_ll_head != null) {
            main_ll_head.setVisibility(View.VISIBLE);
        }
    }
}
