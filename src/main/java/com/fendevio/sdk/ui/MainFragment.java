/*
 * Drives the main page of a floating menu. It inflates a layout, binds its views by resource name,
 * and loads a user/game summary and a list of guide entries on background tasks that fill the
 * views on the main thread. One onClick compares view ids to decide what each tap does: open a
 * page in FloatWebActivity, start an external app package with an action code (or open a download
 * URL when it is missing), expand the rebate text, open the side drawer, or log out. The summary
 * is kept in datas and the guides in gongluedata, and several click paths read them. A
 * FILTER_CLOSE_PAGE broadcast closes the drawer; the receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.domain.LogoutcallBack;
import com.fendevio.sdk.domain.MainfragmentResult;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.floatwindow.FloatViewImpl;
import com.fendevio.sdk.floatwindow.FloatWebActivity;
import com.fendevio.sdk.floatwindow.FloatWindowManager;
import com.fendevio.sdk.model.ExclusiveEvent;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Md5Util;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;
import com.fendevio.sdk.view.IdentifyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面 菜单页面
 */

public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Action string that other components broadcast to make this fragment close its side drawer;
     * the receiver filter matches only this action.
     */
    public static final String FILTER_CLOSE_PAGE = "FILTER_CLOSE_PAGE";
    /**
     * Root view inflated in onCreateView; init finds every child through it, so init can only run
     * after this is assigned.
     */
    private View view;
    private TextView main_user, main_gold, main_ttb, main_fanli_text1, main_fanli_button,
            main_gonglue1, main_gonglue2, main_gonglue3, main_gonglue_more, main_activity, switch_text,
            main_text1, main_text2, main_text3, main_li1_tag, main_li2_tag, main_li3_tag;
    private Button main_fanli_text2;
    private LinearLayout main_li_1, main_li_2, main_li_3, main_ll_load_more;
    private ImageView main_coin, main_jiantou, main_renzheng;
    /**
     * True while the rebate text is expanded past four lines; main_fanli_button flips it together
     * with the button label and arrow image.
     */
    private boolean fanliopen = false;
    /**
     * Drawer whose end-edge panel is wancms_mainfragment_re2; main_gonglue_more opens it and the
     * close-page broadcast closes it.
     */
    public DrawerLayout mainfragment_sidebar;
    /**
     * wancms_mainfragment_re2 is the drawer panel that init resizes to the screen; re1 and
     * mian_re_huodong are clickable areas.
     */
    private RelativeLayout wancms_mainfragment_re1, wancms_mainfragment_re2, mian_re_huodong;
    private DealFragment dealFragment;
    private List<ExclusiveEvent> exclusiveEventsAll = new ArrayList<>();
    /**
     * Receives a full copy of exclusiveEventsAll when the load-more row is tapped.
     */
    private List<ExclusiveEvent> exclusiveEventsNow = new ArrayList<>();
    /**
     * Last summary whose code field was "1"; it stays null until getMainDatas succeeds, and the
     * activity and identity handlers check for null before reading it.
     */
    private MainfragmentResult datas;
    private TextView main_fanli;
    /**
     * Guide entries appended by getgonglue; it is created in init, and its positions 0, 1 and 2
     * back the three guide rows.
     */
    private List<GongLueResult.ListsBean> gongluedata;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private FloatDetailed floatDetailed = (FloatDetailed) getContext();

    //获取主页数据
    public void getMainDatas() {
        // The fetch runs off the main thread; any exception is printed and becomes a null result,
        // which onPostExecute ignores, so the views keep their layout defaults.
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... params) {
                MainfragmentResult result = null;
                try {
                    result = GetDataImpl.getInstance(getActivity()).GetMainDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);
                // Views are filled only when the response code a is "1" and the fragment is still
                // attached. isAdded keeps getActivity and getContext from being used after detach.
                if (result != null && result.getA().equals("1") && isAdded()) {
                    datas = result;
                    main_text1.setText(datas.getC().getTinfo().getT_title());
                    main_text2.setText(datas.getC().getTinfo().getT_desc());
                    main_user.setText("玩家" + datas.getC().getUinfo().getNicename());
                    // An empty avatar string skips Glide, so main_coin keeps its layout image;
                    // otherwise the image is loaded with a circular crop.
                    if (!datas.getC().getUinfo().getAvatar().equals("")) {
                        Glide.with(getContext())
                                .load(datas.getC().getUinfo().getAvatar())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(main_coin);
                    }
                    main_ttb.setText("平台币 ：" + datas.getC().getUinfo().getMoney() + "个");
                    main_fanli.setText(datas.getC().getGinfo().getFanli());
                    main_activity.setText(datas.getC().getPost().getT_desc());
                    // An id_card value of "1" marks a verified user, so the badge switches to the
                    // verified drawable, looked up by name like the other resources.
                    if (datas.getC().getUinfo().getId_card().equals("1")) {
                        main_renzheng.setImageResource(MResource.getIdByName(getActivity(), "drawable", "main_authentication_img2"));
                    }
                }
            }
        }.execute();
    }

    //获取攻略信息
    public void getgonglue() {
        // Fetches guide entries with the arguments "3" and "1". A failure is printed and yields
        // null, which leaves the three rows as laid out.
        new AsyncTask<Void, Void, GongLueResult>() {

            @Override
            protected GongLueResult doInBackground(Void... voids) {
                GongLueResult result = null;
                try {
                    result = GetDataImpl.getInstance(getActivity()).GetGonglueDatas("3", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);
                if (gongLueResult != null) {
                    // Entries are appended, not replaced, and the row click handlers later index
                    // into this list by position.
                    gongluedata.addAll(gongLueResult.getLists());
                    // The list size sets how many rows show. For 0, all three rows are hidden. For
                    // 1, only row 1 is filled. For 2, rows 1 and 2 are filled and row 3 is hidden.
                    // For 3, all three are filled. Any other size matches no case and leaves the
                    // rows untouched. Example: two entries give titles from positions 0 and 1 and
                    // hide main_li_3.
                    switch (gongluedata.size()) {
                        case 0:
                            main_li_1.setVisibility(View.GONE);
                            main_li_2.setVisibility(View.GONE);
                            main_li_3.setVisibility(View.GONE);
                            break;
                        case 1:
                            main_gonglue1.setText(gongLueResult.getLists().get(0).getPost_title());
                            // Only an entry whose tag is exactly "活动" gets the red background and
                            // label; other tags keep the tag view's layout defaults.
                            if (gongLueResult.getLists().get(0).getTag().equals("活动")) {
                                main_li1_tag.setBackgroundColor(Color.parseColor("#EF5651"));
                                main_li1_tag.setText("活动");
                            }
                            main_li_2.setVisibility(View.GONE);
                            main_li_3.setVisibility(View.GONE);
                            break;
                        case 2:
                            main_gonglue1.setText(gongLueResult.getLists().get(0).getPost_title());
                            if (gongLueResult.getLists().get(0).getTag().equals("活动")) {
                                main_li1_tag.setBackgroundColor(Color.parseColor("#EF5651"));
                                main_li1_tag.setText("活动");
                            }
                            if (gongLueResult.getLists().get(1).getTag().equals("活动")) {
                                main_li2_tag.setBackgroundColor(Color.parseColor("#EF5651"));
                                main_li2_tag.setText("活动");
                            }
                            main_gonglue2.setText(gongLueResult.getLists().get(1).getPost_title());
                            main_li_3.setVisibility(View.GONE);
                            break;
                        // All three rows are visible in this case, so each title and each activity
                        // tag is set and nothing is hidden.
                        case 3:
                            main_gonglue1.setText(gongLueResult.getLists().get(0).getPost_title());
                            main_gonglue2.setText(gongLueResult.getLists().get(1).getPost_title());
                            main_gonglue3.setText(gongLueResult.getLists().get(2).getPost_title());
                            if (gongLueResult.getLists().get(0).getTag().equals("活动")) {
                                main_li1_tag.setBackgroundColor(Color.parseColor("#EF5651"));
                                main_li1_tag.setText("活动");
                            }
                            if (gongLueResult.getLists().get(1).getTag().equals("活动")) {
                                main_li2_tag.setBackgroundColor(Color.parseColor("#EF5651"));
                                main_li2_tag.setText("活动");
                            }
                            if (gongLueResult.getLists().get(2).getTag().equals("活动")) {
                                main_li3_tag.setBackgroundColor(Color.parseColor("#EF5651"));
                                main_li3_tag.setText("活动");
                            }
                            break;
                    }
                }
            }
        }.execute();

    }

    /**
     * Binds each view by looking up its id name through MResource inside the inflated view, wires
     * the click listeners and sizes the drawer. It must run after view is set and before the load
     * tasks finish, because their callbacks write into these fields and into gongluedata.
     */
    public void init() {
        switch_text = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "switch_text"));
        switch_text.setOnClickListener(this);
        main_text1 = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_text1"));
        main_ll_load_more = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_ll_load_more"));
        main_ll_load_more.setOnClickListener(this);
        main_li1_tag = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_li1_tag"));
        main_li2_tag = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_li2_tag"));
        main_li3_tag = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_li3_tag"));
        main_text2 = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_text2"));
        main_text3 = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_text3"));
        // If the external package is installed, any running process with that name is killed, and
        // then its launch intent is started with FLAG_ACTIVITY_CLEAR_TASK and actionId 10. If it
        // is not installed, the jump URL from UConstants opens with ACTION_VIEW.
        main_text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isAppInstalled(getActivity(), "com.lecheng.vplay.android")) {
                    //应用已安装
                    if (Util.isRunning(getActivity(), "com.lecheng.vplay.android")) {
                        //如果正在运行关闭应用
                        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

                        // Matches on process name, so each process of that package found in the
                        // list gets a kill request.
                        for (ActivityManager.RunningAppProcessInfo info : pids) {
                            if (info.processName.equals("com.lecheng.vplay.android")) {
                                android.os.Process.killProcess(info.pid);
                            }
                        }
                    }
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Bundle data = new Bundle();
                    // The launched app reads actionId. This text sends 10, main_gold sends 4, and
                    // both rebate buttons send 6.
                    data.putInt("actionId", 10);
                    intent.putExtras(data);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                    getActivity().startActivity(intent);
                }
            }
        });
        wancms_mainfragment_re1 = (RelativeLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "wancms_mainfragment_re1"));
        wancms_mainfragment_re1.setOnClickListener(this);
        mian_re_huodong = (RelativeLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "mian_re_huodong"));
        mian_re_huodong.setOnClickListener(this);
        wancms_mainfragment_re2 = (RelativeLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "wancms_mainfragment_re2"));
        mainfragment_sidebar = (DrawerLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "mainfragment_sidebar"));
        // The panel is set to the full screen height and to the screen width minus 120 pixels.
        // Example: a 1080-pixel-wide screen gives a 960-pixel panel, so 120 pixels of the page
        // stay visible beside it.
        ViewGroup.LayoutParams params = wancms_mainfragment_re2.getLayoutParams(); //取侧边栏当前的布局参数
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        params.height = getResources().getDisplayMetrics().heightPixels;
        params.width = screenWidth - 120;
        wancms_mainfragment_re2.setLayoutParams(params); //使设置好的布局参数应用到侧边栏
        // A transparent scrim leaves the page behind the open drawer undimmed.
        mainfragment_sidebar.setScrimColor(Color.TRANSPARENT);

        main_user = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_user"));
        main_coin = (ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_coin"));
        main_gold = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_gold"));
        main_ttb = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_ttb"));
        main_fanli_text1 = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_fanli_text1"));
        main_fanli_text2 = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_fanli_text2"));
        main_gold.setOnClickListener(this);
        main_ttb.setOnClickListener(this);
        main_fanli = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_fanli"));
        main_fanli_button = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_fanli_button"));
        main_fanli_button.setOnClickListener(this);
        main_jiantou = (ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_jiantou"));
        main_gonglue1 = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue1"));
        main_gonglue2 = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue2"));
        main_gonglue3 = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue3"));
        main_fanli_text2.setOnClickListener(this);
        main_fanli_text1.setOnClickListener(this);
        main_gonglue_more = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue_more"));
        main_gonglue_more.setOnClickListener(this);
        main_li_1 = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_li_1"));
        main_li_2 = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_li_2"));
        main_li_3 = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_li_3"));
        main_li_1.setOnClickListener(this);
        main_li_2.setOnClickListener(this);
        main_li_3.setOnClickListener(this);
        main_coin.setOnClickListener(this);
        main_activity = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_activity"));
        main_activity.setOnClickListener(this);
        main_renzheng = (ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "main_renzheng"));
        // The verification dialog opens only after the summary has loaded and only while the user
        // is not yet verified (id_card is not "1"); before the load, a tap does nothing.
        main_renzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (datas != null && !datas.getC().getUinfo().getId_card().equals("1")) {
                    final IdentifyDialog identifyDialog = new IdentifyDialog(getActivity());
                    // Touches outside do not close the dialog; only doCancel or a successful bind
                    // dismisses it.
                    identifyDialog.setCanceledOnTouchOutside(false);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's text fields take
                    // input-method focus.
                    identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    identifyDialog.setView(new EditText(getActivity()));//***设置输入法显示***//
                    identifyDialog.show();
                    // showKeyboard runs 200 ms after show(), on the Timer's background thread
                    // rather than the main thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            identifyDialog.showKeyboard();
                        }
                    }, 200);
                    identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
                        @Override
                        public void doBind(String realName, String id) {
                            // Empty fields stop the request with a toast, and the name is checked
                            // before the id number. Only two empty fields block the request;
                            // nothing else about the input is checked.
                            if (realName.equals("")) {
                                Toast.makeText(getActivity(), "请填写真实姓名", Toast.LENGTH_LONG).show();
                            } else if (id.equals("")) {
                                Toast.makeText(getActivity(), "请填写身份证号", Toast.LENGTH_LONG).show();
                            } else {
                                new AsyncTask<Void, Void, ResultCode>() {
                                    @SuppressLint("WrongThread")
                                    @Override
                                    protected ResultCode doInBackground(Void... voids) {
                                        // The request JSON carries the logged-in username as "i",
                                        // the real name as "r" and the id number as "id". A
                                        // JSONException is only printed, and the request is still
                                        // sent with whatever keys were set.
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("i", WancmsSDKAppService.userinfo.username);
                                            json.put("r", realName);
                                            json.put("id", id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return GetDataImpl.getInstance(getActivity()).identify(json.toString());
                                    }

                                    @Override
                                    protected void onPostExecute(ResultCode resultCode) {
                                        super.onPostExecute(resultCode);
                                        // Code 1 means success. The server message is shown, the
                                        // dialog is dismissed, and the cached summary is marked
                                        // verified. Any other code shows the server message and
                                        // keeps the dialog open for another try.
                                        if (resultCode.code == 1) {
                                            Toast.makeText(getActivity(), resultCode.data, Toast.LENGTH_SHORT).show();
                                            identifyDialog.dismiss();
                                            if (datas.getC().getUinfo().getId_card().equals("1")) {
                                            }
                                            // Updating the cached summary makes the check in the
                                            // badge handler fail from now on, so later taps no
                                            // longer open the dialog.
                                            datas.getC().getUinfo().setId_card("1");
                                            main_renzheng.setImageResource(MResource.getIdByName(getActivity(), "drawable", "main_authentication_img2"));
                                        } else {
                                            Toast.makeText(getActivity(), resultCode.data, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }.execute();
                            }
                        }

                        @Override
                        public void doCancel() {
                            identifyDialog.dismiss();
                        }
                    });
                }
            }
        });
        dealFragment = new DealFragment();
        // Created here, so getgonglue must run after init or its addAll has no list to fill.
        gongluedata = new ArrayList<>();
    }

    /**
     * One dispatcher compares the clicked view's id with each bound view. The checks are separate
     * ifs, not an else chain, so every branch whose id matches runs.
     */
    @Override
    public void onClick(View view) {
        // Logout notifies the registered listener with the current username, marks the SDK logged
        // out, hides the float view, dismisses the float window and finishes the host activity.
        if (view.getId() == switch_text.getId()) {
            if (FloatDetailed.logoutlistener != null) {
                LogoutcallBack logout = new LogoutcallBack();
                logout.username = WancmsSDKAppService.userinfo.username;
                FloatDetailed.logoutlistener.logoutSuccess(logout);
                // The listener is cleared after use, so a second logout tap does not call it
                // again.
                FloatDetailed.logoutlistener = null;
            }
            //清除登陆状态
            WancmsSDKAppService.isLogin = false;
            FloatViewImpl.hidFloat();
            FloatWindowManager.getInstance().dismissWindow();
            getActivity().finish();
        }
        // The banner area and the activity text open the same post URL. Both need datas, so taps
        // before the summary loads are ignored.
        if (view.getId() == mian_re_huodong.getId() && datas != null) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", datas.getC().getPost().getUrl());
            intent.putExtra("title_general_purpose", "活动详情");
            // FLAG_ACTIVITY_NEW_TASK is set on each FloatWebActivity start in this method.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        if (view.getId() == main_activity.getId() && datas != null) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", datas.getC().getPost().getUrl());
            intent.putExtra("title_general_purpose", "活动详情");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        // This area starts the installed app with an empty extras bundle, without killing it first
        // or clearing its task. Without the app, the jump URL opens instead.
        if (view.getId() == wancms_mainfragment_re1.getId()) {
            if (Util.isAppInstalled(getActivity(), "com.lecheng.vplay.android")) {
                //应用已安装
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                getActivity().startActivity(intent);
            }
        }
        if (view.getId() == main_fanli_button.getId()) {
            // The text expands only when it is collapsed and shows exactly four lines. Any other
            // tap collapses it to four lines and resets the label and arrow. Example: three-line
            // text stays at three lines and only the label resets. The value 100 works as a
            // practical no-limit.
            if (!fanliopen && main_fanli.getLineCount() == 4) {
                main_fanli.setMaxLines(100);
                fanliopen = true;
                main_fanli_button.setText("收起");
                main_jiantou.setImageResource(MResource.getIdByName(getActivity(), "drawable", "wancms_jiantou_top"));
            } else {
                main_fanli.setMaxLines(4);
                fanliopen = false;
                main_fanli_button.setText("查看所有返利");
                main_jiantou.setImageResource(MResource.getIdByName(getActivity(), "drawable", "wancms_jiantou_button"));
            }
        }
        // Same kill-then-launch steps as main_text3, but with actionId 4.
        if (view.getId() == main_gold.getId()) {
            if (Util.isAppInstalled(getActivity(), "com.lecheng.vplay.android")) {

                //应用已安装
                if (Util.isRunning(getActivity(), "com.lecheng.vplay.android")) {
                    //如果正在运行关闭应用
                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

                    for (ActivityManager.RunningAppProcessInfo info : pids) {
                        if (info.processName.equals("com.lecheng.vplay.android")) {
                            android.os.Process.killProcess(info.pid);
                        }
                    }
                }

                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle data = new Bundle();
                data.putInt("actionId", 4);
                intent.putExtras(data);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                getActivity().startActivity(intent);
            }

        }
        // Same kill-then-launch steps with FLAG_ACTIVITY_CLEAR_TASK, using actionId 6.
        if (view.getId() == main_fanli_text1.getId()) {
            if (Util.isAppInstalled(getActivity(), "com.lecheng.vplay.android")) {
                if (Util.isRunning(getActivity(), "com.lecheng.vplay.android")) {
                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

                    for (ActivityManager.RunningAppProcessInfo info : pids) {
                        if (info.processName.equals("com.lecheng.vplay.android")) {
                            android.os.Process.killProcess(info.pid);
                        }
                    }
                }
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle data = new Bundle();
                data.putInt("actionId", 6);
                intent.putExtras(data);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                getActivity().startActivity(intent);
            }
        }
        // Also sends actionId 6, but it kills any matching process without first calling
        // isRunning, and it starts the app without FLAG_ACTIVITY_CLEAR_TASK.
        if (view.getId() == main_fanli_text2.getId()) {
            if (Util.isAppInstalled(getActivity(), "com.lecheng.vplay.android")) {
                //如果正在运行关闭应用
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

                for (ActivityManager.RunningAppProcessInfo info : pids) {
                    if (info.processName.equals("com.lecheng.vplay.android")) {
                        android.os.Process.killProcess(info.pid);
                    }
                }
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                Bundle data = new Bundle();
                data.putInt("actionId", 6);
                intent.putExtras(data);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                getActivity().startActivity(intent);
            }
        }
        if (view.getId() == main_gonglue_more.getId()) {
            // Opens the drawer from the end edge, matching the gravity the close-page receiver
            // uses.
            mainfragment_sidebar.openDrawer(Gravity.END );
        }
        // Rows 1 to 3 open gongluedata positions 0 to 2. getgonglue hides a row when its entry is
        // missing, so a visible row's entry is normally present once the load has finished.
        if (view.getId() == main_li_1.getId()) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", gongluedata.get(0).getUrl());
            intent.putExtra("title_general_purpose", "资讯攻略");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        if (view.getId() == main_li_2.getId()) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", gongluedata.get(1).getUrl());
            intent.putExtra("title_general_purpose", "资讯攻略");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        if (view.getId() == main_li_3.getId()) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", gongluedata.get(2).getUrl());
            intent.putExtra("title_general_purpose", "资讯攻略");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        // The avatar opens the user center at a URL signed by url().
        if (view.getId() == main_coin.getId()) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", url(UConstants.getInstance().getURLFloatUSER()));
            intent.putExtra("title_general_purpose", "个人中心");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        // Load more hides its own row and replaces the current event list with everything in
        // exclusiveEventsAll.
        if (view.getId() == main_ll_load_more.getId()) {
            main_ll_load_more.setVisibility(View.GONE);
            exclusiveEventsNow.clear();
            exclusiveEventsNow.addAll(exclusiveEventsAll);
        }
    }

    /**
     * The receiver is registered with the host activity, not the fragment. onDestroy unregisters
     * it under its own conditions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(FILTER_CLOSE_PAGE);
        getActivity().registerReceiver(closePageBroadcastReceiver, filter);

    }

    /**
     * The order matters: the view must exist before init binds it, and init must run before the
     * loads, whose callbacks write into the bound views and into gongluedata.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_main"), container, false);
        init();
        getMainDatas();
        getgonglue();
        return view;
    }

    //拿到广播就关闭侧边栏
    private BroadcastReceiver closePageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Dispatch is on the action string; any action other than FILTER_CLOSE_PAGE is
            // ignored.
            switch (intent.getAction()) {
                case FILTER_CLOSE_PAGE:

                    // The receiver is live from onCreate, but the drawer is bound only in init
                    // during onCreateView, so an early broadcast can find it null.
                    if (mainfragment_sidebar != null) {
                        mainfragment_sidebar.closeDrawer(Gravity.END);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering is skipped when there is no activity or when the activity is already
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing() && closePageBroadcastReceiver != null) {
            getActivity().unregisterReceiver(closePageBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Appends gameid, username, logintime and sign as a query string, starting with "?", so the
     * input should not already contain a query. logintime is the millisecond clock with its last
     * three digits cut off, giving seconds: 1700000000123 becomes "1700000000". The sign is the
     * MD5 of username, the app key and that logintime, in that order.
     */
    public String url(String url) {
        String time = String.valueOf(System.currentTimeMillis());
        String logintime = time.substring(0, time.length() - 3);
        String sign = Md5Util.md5("username=" + WancmsSDKAppService.userinfo.username + "&appkey=YOUR_APP_KEY&logintime=" + logintime);
        url += "?gameid=" + WancmsSDKAppService.gameid + "&username=" + WancmsSDKAppService.userinfo.username + "&logintime=" + logintime + "&sign=" + sign;
        return url;
    }
}
