/*
 * Runs the SDK's home panel. Once the view exists it binds the widgets, builds a news list and a
 * looping animation, and then starts four background requests: main profile data, news, platform
 * events and the message red dot. Each result comes back on the main thread and is applied only
 * while the fragment still has a context. The cached mainfragmentResult and exclusiveEventList are
 * filled by those callbacks and read later by click handlers, so taps that need data have no
 * effect, or show a notice, until it arrives. The host activity must implement
 * HomeMainFragmentListener, which receives tab switches, VIP pages, voucher taps and red-dot
 * state. Links open in WebActivity through bundles with the keys titleKey and urlKey, and some
 * actions hand off to a separate installed app.
 */
package com.fendevio.sdk.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.adapter.MainNewsAdapter2;
import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.domain.MainfragmentResult;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.JumpUtil;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Md5Util;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;
import com.fendevio.sdk.view.IdentifyDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every bound widget and as the news adapter's listener, so news
 * item taps arrive in itemClick.
 */
public class MainFragment2 extends Fragment implements View.OnClickListener,MainNewsAdapter2.OnMainNewsListener {

    /**
     * Set in onAttach by casting the host, so every call back to the host goes through it.
     */
    HomeMainFragmentListener homeMainFragmentListener;
    /**
     * Weak self-reference. Each AsyncTask callback checks it with isMainFragmentAttached before it
     * passes a result to the fragment.
     */
    WeakReference<MainFragment2> mainFragment2WeakReference;

    LinearLayout fragmentMainLlNoFragment;
    FrameLayout flMainFragmentContainer;
    TextView tvPlatformSpecificActivities;
    ListView lvNews;
    MainNewsAdapter2 newsAdapter;
    /**
     * The same list instance is handed to newsAdapter. getNewsEnd refills it in place and then
     * notifies the adapter, so it must not be reassigned after initListView.
     */
    List<GongLueResult.ListsBean> listsBeans;
    LinearLayout fragmentMainLl;
    LinearLayout llVip;
    ImageView ivVip;
    LinearLayout llPlatformCurrency;
    LinearLayout llRechargeRebate;
    ImageView ivFullPlatform;
    View viewFullPlatform;

    TextView tvRechargeRebate;
    /**
     * false means the rebate text is collapsed to 5 lines and true means it is expanded to 1000
     * lines. seeMoreClick flips it.
     */
    boolean seeMore =false;

    ImageView ivNewMessage;


    /**
     * Filled by getPlatformSpecificActivitiesEnd with addAll, so repeated loads append. Only
     * element 0 is ever shown or opened.
     */
    List<GongLueResult.ListsBean> exclusiveEventList;



    //更多福利按钮动画
    ImageView ivMoreBenefits;
    TextView tvName;
    TextView tvPlatformCurrency;
    ImageView ivAvatar;
    Button btSubmitApplication;
    RequestOptions options;
    LinearLayout llGoldCoinMall;
    LinearLayout llMoreTips;
    ImageView ivSetting;
    LinearLayout llVoucher;
    /**
     * Last accepted main data. It stays null until getMainDatasEnd receives a response whose A is
     * "1" and whose C is non-null.
     */
    MainfragmentResult mainfragmentResult;
    IdentifyDialog identifyDialog;
    TextView tvRealName;
    LinearLayout llMoreActivity;
    ScrollView sv_fragment_main;
    /**
     * VIP page address taken from activeinfo. When it is null or empty, vipClick shows a notice
     * instead of opening a page.
     */
    String vipUrl;


    /**
     * Callbacks the host activity must provide. Without them onAttach throws ClassCastException.
     */
    public interface HomeMainFragmentListener {
        void updateDealFragment();
        void updateVipFragment(String vipUrl, String title);
         /**
          * Receives the red-dot request's code, or 0 when the request produced no result.
          */
         void messagePromptJudgment(int code);
        void updateMessageRedDot();
        void voucherClick();
    }
    public MainFragment2() {
    }

    public static MainFragment2 newInstance() {
        return new MainFragment2();
    }

    /**
     * Overload for older platform versions. Both overloads cast the host the same way, so it makes
     * no difference if both run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeMainFragmentListener = (HomeMainFragmentListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        homeMainFragmentListener = (HomeMainFragmentListener) context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Created before inflation so that the requests started in onViewCreated already have a
        // reference to resolve.
        mainFragment2WeakReference = new WeakReference<MainFragment2>(this);
        // The layout is looked up by its name through MResource rather than by a compiled R
        // constant, and so is every resource in this class.
        return inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_main2"), container, false);
    }

    /**
     * Order matters: widgets must be bound before anything uses them, and initData must create
     * listsBeans before initListView gives it to the adapter. The requests go last. Started with
     * execute(), the AsyncTasks run one after another in this order.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initListView();
        initAnimation();
        getMainDatas();
        getNews();
        getPlatformSpecificActivities();
        //获取系统消息
        getRefreshMainMessage();

    }

    /**
     * Each widget is found by its resource id name. Every clickable one is wired to this
     * fragment's onClick.
     */
    private void initView(View mView) {

        ivMoreBenefits = (ImageView) mView.findViewById(MResource.getIdByName(getActivity(),"id","iv_more_benefits"));
        tvName = (TextView) mView.findViewById(MResource.getIdByName(getActivity(),"id","tv_name"));
        tvPlatformCurrency = (TextView) mView.findViewById(MResource.getIdByName(getActivity(),"id","tv_platform_currency"));
        ivAvatar = (ImageView) mView.findViewById(MResource.getIdByName(getActivity(),"id","iv_avatar"));
        btSubmitApplication = (Button) mView.findViewById(MResource.getIdByName(getActivity(),"id","bt_submit_application"));
        tvPlatformSpecificActivities = (TextView) mView.findViewById(MResource.getIdByName(getActivity(),"id","tv_platform_specific_activities"));
        lvNews = (ListView) mView.findViewById(MResource.getIdByName(getActivity(),"id","rv_news"));
        tvRealName = (TextView) mView.findViewById(MResource.getIdByName(getActivity(),"id","tv_real_name"));
        llGoldCoinMall = (LinearLayout) mView.findViewById(MResource.getIdByName(getActivity(),"id","ll_gold_coin_mall"));
        llMoreTips = (LinearLayout) mView.findViewById(MResource.getIdByName(getActivity(),"id","ll_more_tips"));
        ivSetting = (ImageView) mView.findViewById(MResource.getIdByName(getActivity(),"id","iv_setting"));
        llVoucher = (LinearLayout) mView.findViewById(MResource.getIdByName(getActivity(),"id","ll_voucher"));
        ivFullPlatform = (ImageView) mView.findViewById(MResource.getIdByName(getActivity(),"id","iv_full_platform"));
        tvRechargeRebate = (TextView) mView.findViewById(MResource.getIdByName(getActivity(),"id","tv_recharge_rebate"));
        llMoreActivity = (LinearLayout) mView.findViewById(MResource.getIdByName(getActivity(),"id","ll_more_activity"));
        llRechargeRebate = (LinearLayout) mView.findViewById(MResource.getIdByName(getActivity(),"id","ll_recharge_rebate"));
        llVip = (LinearLayout) mView.findViewById(MResource.getIdByName(getActivity(),"id","ll_vip"));
        ivVip = (ImageView) mView.findViewById(MResource.getIdByName(getActivity(),"id","iv_vip"));
        viewFullPlatform = mView.findViewById(MResource.getIdByName(getActivity(),"id","view_full_platform"));
        fragmentMainLl = mView.findViewById(MResource.getIdByName(getActivity(),"id","fragment_main_ll"));
        llPlatformCurrency = (LinearLayout
                ) mView.findViewById(MResource.getIdByName(getActivity(),"id","ll_platform_currency"));

        flMainFragmentContainer = mView.findViewById(MResource.getIdByName(getActivity(),"id","fl_main_fragment_container"));
        fragmentMainLlNoFragment = (LinearLayout) mView.findViewById(MResource.getIdByName(getActivity(),"id","fragment_main_ll_no_fragment"));

        ivNewMessage = (ImageView) mView.findViewById(MResource.getIdByName(getActivity(),"id","iv_new_message"));

        btSubmitApplication.setOnClickListener(this);
        tvRealName.setOnClickListener(this);
        tvPlatformSpecificActivities.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        llGoldCoinMall.setOnClickListener(this);
        llMoreTips.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        llVoucher.setOnClickListener(this);
        ivMoreBenefits.setOnClickListener(this);
        ivFullPlatform.setOnClickListener(this);
        llMoreActivity.setOnClickListener(this);
        llRechargeRebate.setOnClickListener(this);
        tvRechargeRebate.setOnClickListener(this);
        llVip.setOnClickListener(this);
        ivVip.setOnClickListener(this);
        llPlatformCurrency.setOnClickListener(this);
    }

    /**
     * The avatar request options use user_icon as both placeholder and error image and crop the
     * picture to a circle.
     */
    private void initData() {
        exclusiveEventList=new ArrayList<>();
        listsBeans = new ArrayList<>();
        options = new RequestOptions()
                .error(MResource.getIdByName(getContext(),"drawable","user_icon"))
                .placeholder(MResource.getIdByName(getContext(),"drawable","user_icon"))
                .transform(new CircleCrop());
    }

    private void initListView() {
        // Kept unfocusable so the list does not take focus inside the scrolling layout.
        lvNews.setFocusable(false);
        newsAdapter = new MainNewsAdapter2(getContext(), listsBeans,this);
        lvNews.setAdapter(newsAdapter);
    }

    /**
     * The more-benefits icon rotates 0→10→0 degrees while moving 0→-40→0 px vertically. Both
     * animators repeat forever and nothing in this class stops them.
     */
    private void initAnimation() {
        //动画集合
        AnimatorSet animSet = new AnimatorSet();
        //设置插值器
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        //两个动画
        ObjectAnimator animator_rotation = ObjectAnimator.ofFloat(ivMoreBenefits, "rotation",
                0f,
                10f, 0f);
        ObjectAnimator animator_translationY = ObjectAnimator.ofFloat(ivMoreBenefits, "translationY",
                0f,
                -40f, 0f);
        animator_rotation.setRepeatCount(ValueAnimator.INFINITE);
        animator_translationY.setRepeatCount(ValueAnimator.INFINITE);

        animSet.setInterpolator(interpolator);
        animSet.playTogether(animator_rotation,animator_translationY);
        // The set's duration overrides each child's duration, so every bob cycle lasts 3000 ms
        // with deceleration.
        animSet.setDuration(3000);
        animSet.start();
    }


    /**
     * Fetches the profile and panel data off the main thread. Any exception is printed and turned
     * into a null result.
     */
    public void getMainDatas() {
        new AsyncTask<Void, Void, MainfragmentResult>() {

            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                MainfragmentResult mainfragmentResult = null;
                try {
                    mainfragmentResult = GetDataImpl.getInstance(getActivity())
                            .GetMainDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mainfragmentResult;
            }

            @Override
            protected void onPostExecute(MainfragmentResult mainfragmentResult) {
                super.onPostExecute(mainfragmentResult);
                // Skipped once the fragment has lost its context, so a late response does not
                // touch the views of a detached fragment.
                if (isMainFragmentAttached()) {
                    mainFragment2WeakReference.get().getMainDatasEnd(mainfragmentResult);
                }
            }
        }.execute();
    }


    /**
     * Acts only when A is "1". The cached fields and widgets update only when C is present. The
     * full-platform and rebate setters run for every accepted response and do their own null
     * checks.
     */
    private void getMainDatasEnd(MainfragmentResult mainfragmentResult) {
        if (mainfragmentResult != null && mainfragmentResult.getA().equals("1")) {
            if (mainfragmentResult.getC() != null) {
                if (mainfragmentResult.getC().getActiveinfo()!= null ) {
                    // Without activeinfo the previous vipUrl is kept.
                    vipUrl = mainfragmentResult.getC().getActiveinfo().getVipurl();
                }
                this.mainfragmentResult = mainfragmentResult;
                if (this.mainfragmentResult.getC().getUinfo() != null) {
                    tvName.setText(this.mainfragmentResult.getC().getUinfo().getNicename());
                    Glide.with(getContext())
                            .load(this.mainfragmentResult.getC().getUinfo().getAvatar())
                            .apply(options)
                            .into(ivAvatar);
                    setPlatformCurrency(this.mainfragmentResult.getC().getUinfo().getMoney());
                }
                if (this.mainfragmentResult.getC().getPost() != null) {
                    tvPlatformSpecificActivities.setText(this.mainfragmentResult.getC().getPost().getT_desc());
                }
                //获取是否实名认证
                if (this.mainfragmentResult.getC().getUinfo() != null && this.mainfragmentResult.getC().getUinfo().getId_card().equals("1")){
                    tvRealName.setText(MResource.getIdByName(getActivity(),"string","fragment_main_tv_real_name2"));
                }
                // The VIP badge is shown only when vippic is non-empty. It is hidden in every
                // other case, including when uinfo is missing.
                if (mainfragmentResult.getC().getUinfo() != null && !TextUtils.isEmpty(mainfragmentResult.getC().getUinfo().getVippic())) {
                    Glide.with(getContext()).load(this.mainfragmentResult.getC().getUinfo().getVippic()).into(ivVip);
                    ivVip.setVisibility(View.VISIBLE);
                } else ivVip.setVisibility(View.GONE);



            }
            // Both setters run even when C is null, because each one checks C itself.
            setFullPlatformActivity(mainfragmentResult);
            setRechargeRebate(mainfragmentResult);

        }


    }


    /**
     * Cuts the value at the first '.' without rounding and adds the localized label in front.
     * "125.99" gives "125", "0.5" gives "0", ".5" gives an empty number, and null or "" gives "0".
     */
    private void setPlatformCurrency(String money) {
        String num="0";
        if(!TextUtils.isEmpty(money)){
            num = money.indexOf(".") < 0 ? money : money.substring(0, money.indexOf("."));
        }
        tvPlatformCurrency.setText(getString(MResource.getIdByName(getActivity(),"string","fragment_main_tv_platform_currency")) + num);
    }


    /**
     * Loads platform-specific events with the arguments "1","1". The result feeds
     * exclusiveEventList and the activity headline.
     */
    public void getPlatformSpecificActivities(){
        new AsyncTask<Void, Void, GongLueResult>() {

            @Override
            protected GongLueResult doInBackground(Void... voids) {
                GongLueResult gongLueResult= null;
                try {
                    gongLueResult = GetDataImpl.getInstance(getActivity())
                            .getPlatformSpecificActivities("1","1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return gongLueResult;
            }

            @Override
            protected void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);
                if (isMainFragmentAttached()) {
                    mainFragment2WeakReference.get().getPlatformSpecificActivitiesEnd(gongLueResult);
                }
            }
        }.execute();

    }

    /**
     * Loads news entries with the arguments "3","1" for the list under the header.
     */
    private void getNews() {
        new AsyncTask<Void, Void, GongLueResult>() {

            @Override
            protected GongLueResult doInBackground(Void... voids) {
                GongLueResult gongLueResult= null;
                try {
                    gongLueResult = GetDataImpl.getInstance(getActivity())
                            .GetGonglueDatas("3","1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return gongLueResult;
            }

            @Override
            protected void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);
                if (isMainFragmentAttached()) {
                    mainFragment2WeakReference.get().getNewsEnd(gongLueResult);
                }
            }
        }.execute();

    }


    /**
     * Shows at most two entries: num starts at 2 and drops to the list size when the size is 2 or
     * less. Five items give the first 2 and one item gives 1. An empty or null list clears the
     * display, and a null result keeps the old entries.
     */
    private void getNewsEnd(GongLueResult gongLueResult) {
        if (gongLueResult != null && listsBeans != null) {
            listsBeans.clear();
            int num=2;
            if(gongLueResult.getLists() != null && gongLueResult.getLists().size()>0){
                if(gongLueResult.getLists().size()<=2){
                    num=gongLueResult.getLists().size();
                }
                for (int i = 0; i < num; i++) {
                    listsBeans.add(gongLueResult.getLists().get(i));
                }
            }
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty list returns early and keeps the current headline. Otherwise the headline becomes
     * the first event's title and replaces the post description set by getMainDatasEnd, whose
     * request is queued ahead of this one.
     */
    private void getPlatformSpecificActivitiesEnd(GongLueResult gongLueResult) {
        if(gongLueResult != null && gongLueResult.getLists() != null){
            if(gongLueResult.getLists() != null && gongLueResult.getLists().size() == 0){
                return;
            }
            exclusiveEventList.addAll(gongLueResult.getLists());
            if(exclusiveEventList != null && exclusiveEventList.size()>0){
                tvPlatformSpecificActivities.setText(exclusiveEventList.get(0).getPost_title());
            }

        }

    }


    /**
     * True only while the weak reference still holds the fragment and the fragment has a context
     * with resources, which means it is attached.
     */
    private boolean isMainFragmentAttached() {
        return mainFragment2WeakReference != null && mainFragment2WeakReference.get() != null && getContext() != null && getContext().getResources() != null;
    }


    /**
     * Dispatches by comparing the tapped view's id with each widget's id, and the first match
     * wins. Both rebate widgets toggle the text and both VIP widgets open the VIP page. jumpAPP
     * gets action 4 for more benefits, 5 for platform currency and 6 for submit application.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btSubmitApplication.getId()) {
            submitApplicationClick();
        }else if (v.getId() == tvRealName.getId()){
            realNameClick();
        }else if (v.getId() == tvPlatformSpecificActivities.getId()){
            platformSpecificActivitiesClick();
        }else if (v.getId() == ivAvatar.getId()){
            intoPersonalCenter();
        }else if (v.getId() == llGoldCoinMall.getId()){
            setFragment();
        }else if (v.getId() == llRechargeRebate.getId()){
            seeMoreClick();
        }else if (v.getId() == llMoreTips.getId()){
            moreTipsClick();
        }else if (v.getId() == llMoreActivity.getId()){
            moreActivityClick();
        }else if (v.getId() == ivSetting.getId()){
            intoMessageWeb();
        }else if (v.getId() == llVoucher.getId()){
            homeMainFragmentListener.voucherClick();
        }else if (v.getId() == ivMoreBenefits.getId()){
            jumpAPP(4);
        }else if (v.getId() == ivFullPlatform.getId()){
            fullPlatformClick();
        }else if (v.getId() ==tvRechargeRebate.getId()){
           seeMoreClick();
        }else if (v.getId() == llVip.getId()){
            vipClick();
        }else if (v.getId() == ivVip.getId() ){
            vipClick();
        }else if (v.getId() == fragmentMainLl.getId()){
            //主布局点击不做处理
        }else if (v.getId()==llPlatformCurrency.getId()){
            jumpAPP(5);
        }
    }

    /**
     * Opens the verification dialog only after main data has loaded and only when the user is not
     * yet verified (id_card is not "1"). In any other case the tap does nothing.
     */
    private void realNameClick() {
        if (mainfragmentResult != null && mainfragmentResult.getC().getUinfo() != null
                && !mainfragmentResult.getC().getUinfo().getId_card().equals("1")){
            identifyDialog=new IdentifyDialog(getActivity());
            identifyDialog.setCanceledOnTouchOutside(false);
            // Clearing this flag lets the dialog's input fields receive the soft keyboard.
            identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            identifyDialog.setView(new EditText(getActivity()));
            identifyDialog.show();
            // Asks for the keyboard 200 ms after show, so the dialog window already exists when
            // the request arrives.
            new Timer().schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            //弹出输入法
                            identifyDialog.showKeyboard();
                        }

                    }, 200);
            identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
                @Override
                public void doBind(String realName,String id) {
                    // Empty fields are rejected locally with a toast asking for the real name or
                    // the ID card number, before any request is sent.
                    if(realName.equals("")){
                        Toast.makeText(getActivity(),"请填写真实姓名",Toast.LENGTH_LONG).show();
                    }else if(id.equals("")){
                        Toast.makeText(getActivity(),"请填写身份证号",Toast.LENGTH_LONG).show();
                    }else{
                        new AsyncTask<Void, Void, ResultCode>() {

                            @SuppressLint("WrongThread")
                            @Override
                            protected ResultCode doInBackground(Void... voids) {
                                // The payload keys are i (username), r (real name) and id. A JSON
                                // error is only printed, so whatever was built is still sent.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("i", WancmsSDKAppService.userinfo.username);
                                    jsonObject.put("r", realName);
                                    jsonObject.put("id", id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return GetDataImpl.getInstance(getActivity())
                                        .identify(jsonObject.toString());
                            }
                            @Override
                            protected void onPostExecute(ResultCode code) {
                                super.onPostExecute(code);
                                if (isMainFragmentAttached()) {
                                    mainFragment2WeakReference.get().identifyEnd(code);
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

    /**
     * Code 1 is success: the server's message is shown, the dialog closes, the cached uinfo is
     * marked verified so realNameClick will not reopen it, and the label switches. Any other code
     * shows the message and leaves the dialog open.
     */
    private void identifyEnd(ResultCode code) {
        if (code.code==1){
            Toast.makeText(getActivity(),code.data,Toast.LENGTH_SHORT).show();
            identifyDialog.dismiss();
            if (mainfragmentResult.getC().getUinfo().getId_card().equals("1")){
            }
            mainfragmentResult.getC().getUinfo().setId_card("1");
            tvRealName.setText(MResource.getIdByName(getActivity(),"string","fragment_main_tv_real_name2"));
        }else{
            Toast.makeText(getActivity(),code.data,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the personal center at the signed URL built by url().
     */
    private void intoPersonalCenter() {
        Bundle bundle = new Bundle();
        bundle.putString("titleKey", "个人中心");
        bundle.putString("urlKey", url(UConstants.getInstance().getURLFloatUSER()));
        JumpUtil.getInto(getActivity(), WebActivity.class, bundle);
    }

    /**
     * Opens the first cached event. Before any events have loaded, the tap does nothing.
     */
    private void platformSpecificActivitiesClick() {
        if(exclusiveEventList != null && exclusiveEventList.size()>0){
            Bundle bundle = new Bundle();
            bundle.putString("urlKey", exclusiveEventList.get(0).getUrl());
            bundle.putString("titleKey", "活动详情");
            JumpUtil.getInto(getActivity(), WebActivity.class, bundle);
        }

    }

    private void setFragment() {
        homeMainFragmentListener.updateDealFragment();
    }

    private void moreTipsClick() {
        JumpUtil.getInto(getActivity(), MoreTipsActivity.class, null);
    }

    /**
     * Hides the red dot locally and tells the host, then opens the message page with gameid and
     * username in the query string.
     */
    private void intoMessageWeb() {
        ivNewMessage.setVisibility(View.GONE);
        homeMainFragmentListener.updateMessageRedDot();
        String url= UConstants.getInstance().getMainMessage()+"?gameid="+WancmsSDKAppService.gameid+"&username="+WancmsSDKAppService.userinfo.username;
        Bundle bundle = new Bundle();
        bundle.putString("titleKey", "消息");
        bundle.putString("urlKey", url);
        JumpUtil.getInto(getActivity(), WebActivity.class, bundle);
    }

    private void moreActivityClick() {
        JumpUtil.getInto(getActivity(),ExclusiveEventActivity.class,null);
    }

    private void submitApplicationClick() {
        jumpAPP(6);
    }

    /**
     * A null or empty vipUrl shows a "stay tuned" notice. Otherwise the host opens the VIP page.
     */
    private void vipClick() {
        if (TextUtils.isEmpty(vipUrl)){
            //没有VIP地址时提示敬请期待
            Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_LONG);
            toast.setText("敬请期待");
            toast.show();
        }else {
            homeMainFragmentListener.updateVipFragment(vipUrl, "VIP");
        }

    }

    /**
     * Needs quaninfo with a non-empty url. username and gameid are appended with '&', so that url
     * is expected to carry its own query string already.
     */
    private void fullPlatformClick() {
        if(mainfragmentResult != null && mainfragmentResult.getC() !=null && mainfragmentResult.getC().getQuaninfo() !=null ){
            if(!TextUtils.isEmpty(mainfragmentResult.getC().getQuaninfo().getUrl())){
                Bundle bundle =new Bundle();
                bundle.putString("urlKey",mainfragmentResult.getC().getQuaninfo().getUrl()+"&username="+WancmsSDKAppService.userinfo.username+"&gameid="+WancmsSDKAppService.gameid);
                bundle.putString("titleKey",mainfragmentResult.getC().getQuaninfo().getName());
                JumpUtil.getInto(getActivity(),WebActivity.class,bundle);
            }
        }
    }

    //获取红点信息
    private void getRefreshMainMessage() {
        // The request is signed as md5(username + app key + last stored check time). The sign and
        // inputs are computed on the calling thread before the task starts.
        String gameId= WancmsSDKAppService.gameid;
        String username= WancmsSDKAppService.userinfo.username;
        String timeStamp=SaveUserInfoManager.getInstance(getContext()).getMessageTime(getContext());
        String appkey="APP_KEY_PLACEHOLDER";
        String sign= Md5Util.md5(username + appkey + timeStamp);
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                ResultCode resultCode=null;
                try {
                    resultCode = GetDataImpl.getInstance(getActivity())
                            .getRefreshMainMessage(gameId, username, timeStamp, sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);

                if (isMainFragmentAttached()) {
                    mainFragment2WeakReference.get().getRefreshMainMessageEnd(resultCode);
                }
            }
        }.execute();

    }

    /**
     * Stores the current time in milliseconds whether or not the request succeeded, so the next
     * check counts from now. It then updates the red dot.
     */
    private void getRefreshMainMessageEnd(ResultCode resultCode) {
        //更新保存的时间戳
        String timeStamp=String.valueOf(System.currentTimeMillis());
        SaveUserInfoManager.getInstance(getContext()).saveMessageTime(getContext(),timeStamp);
        setNewNews(resultCode);

    }

    /**
     * 有资讯就显示红点
     */
    private void setNewNews(ResultCode resultCode) {
        // Only code 1 shows the red dot. Any other code, or a missing result, hides it.
        if ( resultCode != null && resultCode.code==1){
            ivNewMessage.setVisibility(View.VISIBLE);
        }else ivNewMessage.setVisibility(View.GONE);
        homeMainFragmentListener.messagePromptJudgment(resultCode != null ? resultCode.code : 0);
    }

    /**
     * Fanli holds HTML. From API 24 (N) it is parsed in compact mode, and before that with the
     * one-argument parser.
     */
    private void setRechargeRebate(MainfragmentResult mainfragmentResult){
        if (mainfragmentResult.getC() == null || mainfragmentResult.getC().getGinfo() == null
                || mainfragmentResult.getC().getGinfo().getFanli() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvRechargeRebate.setText(Html.fromHtml(mainfragmentResult.getC().getGinfo().getFanli(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvRechargeRebate.setText(Html.fromHtml(mainfragmentResult.getC().getGinfo().getFanli()));
        }
    }

    /**
     * A status of "0" hides both the banner image and its divider. Any other non-empty status
     * loads pic and shows both. Missing quaninfo or an empty status leaves visibility unchanged.
     */
    private void setFullPlatformActivity(MainfragmentResult result){
        if(mainfragmentResult != null && mainfragmentResult.getC() !=null && mainfragmentResult.getC().getQuaninfo() !=null
        && !TextUtils.isEmpty(mainfragmentResult.getC().getQuaninfo().getStatus()) && isMainFragmentAttached()){
            if(mainfragmentResult.getC().getQuaninfo().getStatus().equals("0")){
                ivFullPlatform.setVisibility(View.GONE);
                viewFullPlatform.setVisibility(View.GONE);
            }else {
                Glide.with(getContext()).load(mainfragmentResult.getC().getQuaninfo().getPic()).into(ivFullPlatform);
                ivFullPlatform.setVisibility(View.VISIBLE);
                viewFullPlatform.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Toggles between the 5-line and 1000-line limits when rebate text exists, then sets the
     * parsed HTML again so the new limit takes effect.
     */
    private void seeMoreClick(){

        if(mainfragmentResult != null && mainfragmentResult.getC() !=null && mainfragmentResult.getC().getGinfo() !=null && !TextUtils.isEmpty(mainfragmentResult.getC().getGinfo().getFanli())) {

                if (seeMore == true) {
                    seeMore = false;
                    tvRechargeRebate.setMaxLines(5);
                } else {
                    seeMore = true;
                    tvRechargeRebate.setMaxLines(1000);

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvRechargeRebate.setText(Html.fromHtml(mainfragmentResult.getC().getGinfo().getFanli(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvRechargeRebate.setText(Html.fromHtml(mainfragmentResult.getC().getGinfo().getFanli()));
            }
        }
    }



    /**
     * logintime is the current milliseconds with the last three digits dropped, which gives
     * seconds: "1234567890123" becomes "1234567890". The sign is md5 of
     * "username=…&appkey=…&logintime=…". A '?' is added before the query, so urlStr must not
     * already have one.
     */
    public String url(String urlStr) {
        String logintime = String.valueOf(System.currentTimeMillis());
        logintime = logintime.substring(0, logintime.length() - 3);
        String sign = Md5Util.md5("username=" + WancmsSDKAppService.userinfo.username + "&" + "appkey=" + "APP_KEY_PLACEHOLDER" + "&" + "logintime=" + logintime);
        StringBuilder sb = new StringBuilder(urlStr);
        sb.append("?");
        sb.append("gameid=" + WancmsSDKAppService.gameid);
        sb.append("&" + "username=" + WancmsSDKAppService.userinfo.username);
        sb.append("&" + "logintime=" + logintime);
        sb.append("&" + "sign=" + sign);
        return sb.toString();

    }
    /**
     * Called by the news adapter when an entry is tapped. It opens that entry's url.
     */
    public void itemClick(GongLueResult.ListsBean gonglue) {
        Bundle bundle = new Bundle();
        bundle.putString("urlKey", gonglue.getUrl());
        bundle.putString("titleKey", "资讯攻略");
        JumpUtil.getInto(getActivity(), WebActivity.class, bundle);
    }


    /**
     * When the companion package is installed, this kills any of its running processes found by
     * name. It then relaunches it with CLEAR_TASK and passes action as the int extra "actionId".
     * Without the package, the configured jump URL is opened with a VIEW intent.
     */
    private void jumpAPP(int action) {

        if(Util.isAppInstalled(getActivity(),"com.lecheng.vplay.android")){
            if(Util.isRunning(getActivity(),"com.lecheng.vplay.android")){
                ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                    if (appProcess.processName.equals("com.lecheng.vplay.android")) {
                        android.os.Process.killProcess(appProcess.pid);

                    }
                }
            }
            PackageManager packageManager = getActivity().getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage("com.lecheng.vplay.android");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putInt("actionId",action);
            launchIntent.putExtras(bundle);
            startActivity(launchIntent);
        }else{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
            getActivity().startActivity(intent);
        }
    }



}
