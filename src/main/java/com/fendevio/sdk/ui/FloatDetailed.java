/*
 * Runs a full-screen panel with a drawer of five tabs and a web view, and hides the floating ball
 * while the panel is open. onCreate loads the layout, looks up every view through init and
 * initHorizontalScreen, and opens the drawer after one second. It then fetches red dot counts and
 * server tab icons in the background and re-applies the selected tab for the current orientation.
 * Choosing a tab restyles both tab rows, loads that tab's URL into mainWebView, moves the
 * ViewPager and stores the seen counts in SharedPreferences. The static fields webCode,
 * intoWebUrl, updateFragment and preventUpdateFragment carry the selection, a pushed URL and the
 * fragment swap state between calls and between instances.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.FloatDetailedConfig;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.domain.MainNavigationBarIcon;
import com.fendevio.sdk.domain.MainfragmentResult;
import com.fendevio.sdk.domain.NavigationBarImage;
import com.fendevio.sdk.domain.OnLogoutListener;
import com.fendevio.sdk.domain.RedSoptResult;
import com.fendevio.sdk.floatwindow.FloatViewImpl;
import com.fendevio.sdk.service.MessagePollingService;
import com.fendevio.sdk.util.AndroidBug5497Workaround;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.view.main.MainHeadView;
import com.fendevio.sdk.view.main.MainWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for all ten tab areas and as the callback target for the deal, main
 * and VIP fragments, which ask it to replace the page at ViewPager position 0.
 */
public class FloatDetailed extends FragmentActivity implements View.OnClickListener, DealFragment.HomeDealFragmentListener, MainFragment2.HomeMainFragmentListener, VipFragment.HomeVipFragmentListener {

    private LinearLayout ll_float;

    /**
     * First row of tab dots, in tab order. getRedSpotEnd shows them together with the matching dot
     * of the second row, and setTabImageColor hides them.
     */
    private ImageView red_point1;
    private ImageView red_point2;
    private ImageView red_point3;
    private ImageView red_point4;
    private ImageView red_point5;
    /**
     * Second row of tab dots, looked up in initHorizontalScreen along with the landscape layout.
     */
    private ImageView red_point11;
    private ImageView red_point12;
    private ImageView red_point13;
    private ImageView red_point14;
    private ImageView red_point15;
    private ImageView sidebar_gone_img, float_gone_img;//悬浮窗关闭按钮
    /**
     * float_re1 and re_1 to re_5 are looked up in init. A click on float_re1 closes the panel
     * through backToActivity, and re_1 to re_5 route to tabClick.
     */
    private RelativeLayout float_re1, re_1, re_2, re_3, re_4, re_5;//空白区域，点击进行关闭；点击标签栏进行界面跳转
    private LinearLayout float_re2, ll_floating_box, wancms_re11, wancms_re12, wancms_re13, wancms_re14, wancms_re15;//右侧View，点击空白处关闭侧边栏；主界面底部虚拟键区域

    /**
     * Opened from the start edge by FloatDetailedHandler one second after onCreate. In landscape,
     * checkHorizontalAndVertical sets its width to three quarters of the screen.
     */
    private CustomDrawerLayout rank_sidebar;//侧边栏主体
    private ImageView img1, img2, img3, img4, img5, img11, img12, img13, img14, img15;//主界面底部虚拟键
    private TextView text1, text2, text3, text4, text5, text11, text12, text13, text14, text15;//主界面底部虚拟键标签
    /**
     * Indices 0 to 4 hold img1 to img5 and 5 to 9 hold img11 to img15, in tab order. textViewList
     * uses the same layout, and setNavigationBar relies on this order.
     */
    List<ImageView> imageViewList = new ArrayList<>();
    List<TextView> textViewList = new ArrayList<>();
    /**
     * Filled by getTabResource with one entry per tab in tab order (main, server, gift, deal,
     * artificial), each holding the three drawables of that tab.
     */
    List<NavigationBarImage> navigationBarImages = new ArrayList<>();
    private FrameLayout flHorizontalScreen;//横屏主布局

    private LinearLayout flVerticalScreen;//竖屏主布局

    /**
     * Set in onCreate before init, because init, setNavigationBar, setFloatingBox and the async
     * callbacks all reach the activity through get().
     */
    private WeakReference<FloatDetailed> floatDetailedWeakReference;
    /**
     * Receives the single message from the one second Timer in onCreate and applies it on the main
     * thread.
     */
    private FloatDetailedHandler handler;
    /**
     * Copied from FloatViewImpl.logoutlistener in onCreate, so it holds whatever listener was set
     * there when the panel opened.
     */
    public static OnLogoutListener logoutlistener;

    public MainWebView mainWebView;
    public MainHeadView mainHeadView;
    public MainFragment mainFragment;
    public SharedPreferences preferences;
    /**
     * Last red dot result whose C part was non-null. tabClick writes its counts to the preferences
     * when a tab is opened, which marks them as seen.
     */
    private RedSoptResult datas;

    /**
     * Static. Set to true when a deal or VIP fragment replaces position 0. The next selection of
     * the first tab then puts a fresh MainFragment2 back and clears it.
     */
    static boolean updateFragment = false;
    /**
     * Set by onSaveInstanceState. The next selection of the first tab only clears it and skips the
     * MainFragment2 restore once.
     */
    private static boolean preventUpdateFragment = false;

    /**
     * Pages follow tab indices 0 to 4. tabClick moves the pager only when called from a real
     * click.
     */
    private MainPageView wancms_viewPager;

    private FragmentStatePagerAdapter adapter;
    /**
     * Backing list of the adapter. updateFragment replaces entries in place.
     */
    private List<Fragment> fragments;

    /**
     * Static, so the selected tab index (0 to 4) outlives the activity instance.
     * checkHorizontalAndVertical re-selects it on each onCreate.
     */
    static int webCode = 0;//网址标识
    /**
     * Pushed URL taken from the intent by getWebUrl. checkHorizontalAndVertical loads it once
     * after restoring the tab and then sets it to null.
     */
    static String intoWebUrl = null;//主动打開WebView的网址
    /**
     * Colors resolved in getTabResource. Orange and white mark the selected tab text, black and
     * white the reset text, and dark and light orange the second row background.
     */
    int colorOrange;
    int colorDarkOrange;
    int colorlightOrange;
    int colorWhite;
    int colorBlack;
    /**
     * Drawable ids resolved in getTabResource. resetTab uses suffix 1 for the first row and suffix
     * 3 for the second row, and tabClick uses suffix 2 for the selected first row tab.
     */
    int imageMian1;
    int imageMian2;
    int imageMian3;
    int imageServer1;
    int imageServer2;
    int imageServer3;
    int imageGift1;
    int imageGift2;
    int imageGift3;
    int imageDeal1;
    int imageDeal2;
    int imageDeal3;
    int imageArtificial1;
    int imageArtificial2;
    int imageArtificial3;
    /**
     * Set by messagePromptJudgment. A value of 1 makes newContent show the message prompt even
     * when no dot is visible.
     */
    int messageCode = 0;//消息推送标识
    /**
     * Server tab entries. They are used only when there are more than 14: entries 0 to 4 are the
     * normal first row, 5 to 9 the selected first row, and 10 to 14 the second row.
     */
    List<MainNavigationBarIcon.NavigationData> navigationDataList = new ArrayList<>();
    MainfragmentResult mainfragmentResult;


    /**
     * @param activity 要跳转的页面
     * @param web_url  标识跳转后显示的内容
     */
    public static void jumpFloatDetailed(Activity activity, String web_url) {
        // The web_url extra is read only by getWebUrl, and only while
        // FloatDetailedConfig.FLOAT_DETAILED_INTO_WEB_URL_DIALOG is true.
        Intent floatDetailed = new Intent(activity, FloatDetailed.class);
        floatDetailed.putExtra("web_url", web_url);
        activity.startActivity(floatDetailed);
    }

    /**
     * Shows the layout that matches the current orientation, then re-applies webCode without
     * moving the pager or storing counts. A pending intoWebUrl is loaded after that, so it
     * replaces the tab URL that the tab selection has just loaded.
     */
    private void checkHorizontalAndVertical() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            // Multiplying before dividing keeps integer precision. For example, a 1920 px wide
            // screen gives 1920 * 3 / 4 = 1440 px.
            rank_sidebar.getLayoutParams().width = screenWidth * 3 / 4;
            flHorizontalScreen.setVisibility(View.VISIBLE);
            flVerticalScreen.setVisibility(View.GONE);
        } else {
            flHorizontalScreen.setVisibility(View.GONE);
            flVerticalScreen.setVisibility(View.VISIBLE);
            // Only the portrait path hides the system bars. The landscape path leaves them to the
            // FLAG_FULLSCREEN set in onResume.
            hideNavigationBar();
        }
        setTabSelected(webCode);
        if (!TextUtils.isEmpty(intoWebUrl)) {
            mainWebView.setWebUrl(intoWebUrl);
            intoWebUrl = null;
        }
    }

    private void backToActivity() {
        // Every close path ends here: the ll_float and float_re1 taps, the sidebar close button
        // and back.
        finish();
        // An enter animation of 0 means none, and the exit animation resource is looked up by name
        // like every other resource here.
        this.overridePendingTransition(0, MResource.getIdByName(this, "anim", "out_to_right3"));
    }

    private boolean isVisible(View view) {
        // INVISIBLE and GONE both count as hidden.
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Fetches the red dot counts off the main thread through GetDataImpl. onPostExecute runs on
     * the main thread and touches the views only while the weak reference still returns the
     * activity.
     */
    public void getRedSpot() {
        new AsyncTask<Void, Void, RedSoptResult>() {

            @Override
            protected RedSoptResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(FloatDetailed.this).GetRedSopt();
            }

            @Override
            protected void onPostExecute(RedSoptResult datas) {
                super.onPostExecute(datas);
                if (floatDetailedWeakReference != null && floatDetailedWeakReference.get() != null) {
                    getRedSpotEnd(datas);
                }
            }
        }.execute();
    }

    /**
     * A tab's red dot is shown when a server count is higher than the count stored the last time
     * that tab was opened. Stored values default to -1, so on first use any count of 0 or more
     * shows the dot. For example, stored "open" 3 against a server open count of 5 shows the
     * server dot. A null result, or a failure without counts, leaves all dots as they are.
     */
    public void getRedSpotEnd(RedSoptResult datas) {
        if (datas != null && datas.getC() != null) {
            this.datas = datas;
            int open = preferences.getInt("open", -1);
            int future = preferences.getInt("future", -1);
            int total = preferences.getInt("total", -1);
            int log = preferences.getInt("log", -1);
            int deallog = preferences.getInt("deallog", -1);
            int mainlog = preferences.getInt("mainlog", -1);
            // Either server count rising is enough. Both rows get their dot, so the badge is
            // visible in either orientation.
            if (open < this.datas.getC().getServer().getOpen() || future < this.datas.getC().getServer().getFuture()) {
                red_point2.setVisibility(View.VISIBLE);
                red_point12.setVisibility(View.VISIBLE);
            }
            if (total < this.datas.getC().getCard().getTotal() || log < this.datas.getC().getCard().getLog()) {
                red_point3.setVisibility(View.VISIBLE);
                red_point13.setVisibility(View.VISIBLE);
            }
            if (deallog < this.datas.getC().getTransaction().getLog()) {
                red_point4.setVisibility(View.VISIBLE);
                red_point14.setVisibility(View.VISIBLE);
            }
            if (mainlog < this.datas.getC().getPosts().getLog()) {
                red_point1.setVisibility(View.VISIBLE);
                red_point11.setVisibility(View.VISIBLE);
            }

            // Refreshes the message prompt now that dots may have appeared.
            newContent();
        }

    }

    /**
     * Must run before init and before any tab selection, because resetTab and setTabImageColor
     * read these ids. Resource ids are looked up by name through MResource rather than through R
     * constants.
     */
    private void getTabResource() {
        colorOrange = ContextCompat.getColor(this, MResource.getIdByName(getApplication(), "color", "orgent"));
        colorBlack = ContextCompat.getColor(this, MResource.getIdByName(getApplication(), "color", "black6"));
        colorWhite = ContextCompat.getColor(this, MResource.getIdByName(getApplication(), "color", "common_white"));
        colorDarkOrange = ContextCompat.getColor(this, MResource.getIdByName(getApplication(), "color", "orange9"));
        colorlightOrange = ContextCompat.getColor(this, MResource.getIdByName(getApplication(), "color", "orange8"));
        imageMian1 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_mian1");
        imageMian2 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_mian2");
        imageMian3 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_mian3");
        imageServer1 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_server1");
        imageServer2 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_server2");
        imageServer3 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_server3");
        imageGift1 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_gift1");
        imageGift2 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_gift2");
        imageGift3 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_gift3");
        imageDeal1 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_deal1");
        imageDeal2 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_deal2");
        imageDeal3 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_deal3");
        imageArtificial1 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_artificial1");
        imageArtificial2 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_artificial2");
        imageArtificial3 = MResource.getIdByName(getApplication(), "drawable", "wancms_main_artificial3");
        // The order of these five entries must match tab indices 0 to 4, because setNavigationBar
        // reads navigationBarImages.get(x) for tab x.
        navigationBarImages.add(new NavigationBarImage(imageMian1, imageMian2, imageMian3));
        navigationBarImages.add(new NavigationBarImage(imageServer1, imageServer2, imageServer3));
        navigationBarImages.add(new NavigationBarImage(imageGift1, imageGift2, imageGift3));
        navigationBarImages.add(new NavigationBarImage(imageDeal1, imageDeal2, imageDeal3));
        navigationBarImages.add(new NavigationBarImage(imageArtificial1, imageArtificial2, imageArtificial3));
    }

    /**
     * Static, holding the activity only through a weak reference, so a pending message does not
     * keep a destroyed panel alive.
     */
    private static class FloatDetailedHandler extends Handler {

        private final WeakReference<FloatDetailed> mActivity;

        private FloatDetailedHandler(FloatDetailed activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is not checked, so any message opens the drawer and shows the close buttons
            // and the floating box.
            FloatDetailed detailed = mActivity.get();
            if (detailed != null) {
                detailed.rank_sidebar.openDrawer(Gravity.START);
                detailed.sidebar_gone_img.setVisibility(View.VISIBLE);
                detailed.float_gone_img.setVisibility(View.VISIBLE);
                detailed.ll_floating_box.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideNavigationBar() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again
        // without the app having to react.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    /**
     * Must be called after setContentView and after floatDetailedWeakReference is set. It looks up
     * the first row views before calling initHorizontalScreen, which adds them to the index lists.
     */
    public void init() {
        // Both views are built from the activity, and the web view is destroyed in onDestroy.
        mainWebView = new MainWebView(floatDetailedWeakReference.get());
        mainHeadView = new MainHeadView(floatDetailedWeakReference.get());

        ll_float = findViewById(MResource.getIdByName(getApplication(), "id", "ll_float"));

        red_point1 = findViewById(MResource.getIdByName(getApplication(), "id", "red_point1"));//主界面标签提示
        red_point2 = findViewById(MResource.getIdByName(getApplication(), "id", "red_point2"));//服务标签提示
        red_point3 = findViewById(MResource.getIdByName(getApplication(), "id", "red_point3"));//福利标签提示
        red_point4 = findViewById(MResource.getIdByName(getApplication(), "id", "red_point4"));//爆料标签提示
        red_point5 = findViewById(MResource.getIdByName(getApplication(), "id", "red_point5"));//人工客服标签提示

        re_1 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re1"));//首页标签点击响应
        re_2 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re2"));//服务标签点击响应
        re_3 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re3"));//福利与点击响应
        re_4 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re4"));//爆料标签点击响应
        re_5 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re5"));//人工客服标签点击响应


        float_gone_img = findViewById(MResource.getIdByName(getApplication(), "id", "float_gone_img"));//悬浮球X标
        sidebar_gone_img = findViewById(MResource.getIdByName(getApplication(), "id", "sidebar_gone_img"));//侧边栏X标
        float_re1 = findViewById(MResource.getIdByName(getApplication(), "id", "float_re1"));//侧边栏第一个View，右侧的空白区域
        ll_floating_box = findViewById(MResource.getIdByName(getApplication(), "id", "ll_floating_box"));//小X与大X（竖屏）
        float_re2 = findViewById(MResource.getIdByName(getApplication(), "id", "float_re2"));//侧边栏第二个view


        // A tap on the empty area next to the drawer closes the whole panel.
        float_re1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToActivity();
            }
        });

        ll_float.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backToActivity();
            }
        });

                /*
                 * 标签栏按钮的点击事件
                 */

        re_1.setOnClickListener(this);
        re_2.setOnClickListener(this);
        re_3.setOnClickListener(this);
        re_4.setOnClickListener(this);
        re_5.setOnClickListener(this);

        // Looked up here, so it is available for checkHorizontalAndVertical and the delayed
        // handler message.
        rank_sidebar = findViewById(MResource.getIdByName(getApplication(), "id", "rank_sidebar"));

        img1 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "img_1"));
        img2 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "img_2"));
        img3 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "img_3"));
        img4 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "img_4"));
        img5 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "img_5"));

        text1 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "text1"));
        // Initial highlight of the first tab. The first tabClick replaces it through resetTab.
        text1.setTextColor(Color.parseColor("#FF7F00"));
        text2 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "text2"));
        text3 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "text3"));
        text4 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "text4"));
        text5 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "text5"));

        wancms_viewPager = (MainPageView) findViewById(MResource.getIdByName(getApplication(), "id", "wancms_viewPager"));//viewPager

        rank_sidebar.setOnClickListener(this);
        // Must stay after img1 to img5 and text1 to text5 are assigned, since it appends them to
        // imageViewList and textViewList at indices 0 to 4.
        initHorizontalScreen();

        fragments = new ArrayList<>();

        // Pages come from fragments by index. getItemPosition returns POSITION_NONE so that
        // notifyDataSetChanged drops and rebuilds every page, which is how a replacement made by
        // updateFragment becomes visible.
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        wancms_viewPager.setAdapter(adapter);//设置viewpager的适配器
    }

    /**
     * 入口
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name and must be set before any findViewById in init.
        setContentView(MResource.getIdByName(getApplication(), "layout", "activity_float_detailed"));
        floatDetailedWeakReference = new WeakReference<>(this);
        handler = new FloatDetailedHandler(FloatDetailed.this);
        // The "Red_Point" file keeps the last seen counts under open, future, total, log, deallog
        // and mainlog.
        preferences = getSharedPreferences("Red_Point", Context.MODE_PRIVATE);//申明一个SharedPreferences对象
        getTabResource();
        init();
        // Copied before the floating ball is hidden, so the panel keeps the listener that
        // FloatViewImpl holds at this point.
        logoutlistener = FloatViewImpl.logoutlistener;
        FloatViewImpl.hidFloat();//隐藏小球
        WancmsSDKAppService.noclosefloat = false;

        setFloatingBox();

        // TimerTask runs on a Timer thread, so it only posts a message. The drawer is opened by
        // the handler on the main thread after 1000 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 1000);
        // A transparent scrim color, so the content behind the open drawer is not darkened.
        rank_sidebar.setScrimColor(Color.TRANSPARENT);//屏蔽透明背景
        // A limit of 5 keeps up to five pages on each side of the current one, so all five tab
        // pages stay alive.
        wancms_viewPager.setOffscreenPageLimit(5);//设置viewpage缓存页面
        getRedSpot();//获取每个标签下的红点信息
        AndroidBug5497Workaround.assistActivity(this);//解决键盘挡住软键盘
        // Must run before checkHorizontalAndVertical, which loads the intoWebUrl set here after
        // the tab URL.
        getWebUrl(getIntent());
        checkHorizontalAndVertical();//检查是横屏还是竖屏
        // Started last, so the icons it applies can use the webCode that the previous call has
        // just re-selected.
        getNavigationBarIcon();//获取导航栏图标
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Applied on every resume, so the status bar stays hidden whenever the panel returns to
        // the front.
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching a running panel can push a URL the same way onCreate does.
        getWebUrl(intent);
        // already loaded; only onCreate leaves it for checkHorizontalAndVertical
        intoWebUrl = null;
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity's own teardown.
        mainWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {//参数：保存状态fragment
            // Marks a state save, so the next selection of the first tab skips replacing position
            // 0 once.
            preventUpdateFragment = true;

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {//参数：保存状态fragment
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Fetches the server defined tab icons and titles off the main thread. They are dropped once
     * the panel is finishing or destroyed, since Glide cannot load into a destroyed activity.
     */
    public void getNavigationBarIcon() {
        new AsyncTask<Void, Void, MainNavigationBarIcon>() {

            @Override
            protected MainNavigationBarIcon doInBackground(Void... voids) {
                // The request is keyed by the agent id held in WancmsSDKAppService.
                return GetDataImpl.getInstance(FloatDetailed.this).getNavigationBarIcon(WancmsSDKAppService.agentid);
            }

            @Override
            protected void onPostExecute(MainNavigationBarIcon mainNavigationBarIcons) {
                super.onPostExecute(mainNavigationBarIcons);
                // isDestroyed exists only from API 17, so older devices check isFinishing alone.
                if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                    getNavigationBarIconEnd(mainNavigationBarIcons);
                }

            }
        }.execute();
    }

    /**
     * Keeps the selected tab (webCode) when the icons arrive. A null response, or one without a
     * nav array, leaves the built-in icons in place.
     */
    private void getNavigationBarIconEnd(MainNavigationBarIcon mainNavigationBarIcons) {
        if (mainNavigationBarIcons != null && mainNavigationBarIcons.getData() != null && mainNavigationBarIcons.getData().getNav_arr() != null) {
            this.navigationDataList.clear();
            this.navigationDataList.addAll(mainNavigationBarIcons.getData().getNav_arr());
            // setNavigationBar does nothing when the list has 14 entries or fewer, so a short list
            // still leaves the built-in icons.
            setNavigationBar(navigationDataList, webCode);
        }
    }

    /**
     * Looks up the landscape layout, the second tab row and its dots. It then fills imageViewList
     * and textViewList with the first row at 0 to 4 and the second row at 5 to 9.
     */
    private void initHorizontalScreen() {
        //横屏,竖屏主布局
        flHorizontalScreen = findViewById(MResource.getIdByName(getApplication(), "id", "fl_horizontalScreen"));
        flVerticalScreen = findViewById(MResource.getIdByName(getApplication(), "id", "fl_verticalScreen"));

        wancms_re11 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re11"));//首页标签
        wancms_re12 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re12"));//服务标签
        wancms_re13 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re13"));//福利标签
        wancms_re14 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re14"));//交易标签
        wancms_re15 = findViewById(MResource.getIdByName(getApplication(), "id", "wancms_re15"));//客服标签

        img11 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_tab_main"));
        img12 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_tab_server"));
        img13 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_tab_gift"));
        img14 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_tab_deal"));
        img15 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_tab_artificial"));

        text11 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_tab_main"));
        text12 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_tab_server"));
        text13 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_tab_gift"));
        text14 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_tab_deal"));
        text15 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_tab_artificial"));

        red_point11 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "red_point11"));//首页红点
        red_point12 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "red_point12"));//服务红点
        red_point13 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "red_point13"));//福利红点
        red_point14 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "red_point14"));//交易红点
        red_point15 = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "red_point15"));//客服红点

        wancms_re11.setOnClickListener(this);
        wancms_re12.setOnClickListener(this);
        wancms_re13.setOnClickListener(this);
        wancms_re14.setOnClickListener(this);
        wancms_re15.setOnClickListener(this);
        imageViewList.add(img1);
        imageViewList.add(img2);
        imageViewList.add(img3);
        imageViewList.add(img4);
        imageViewList.add(img5);

        imageViewList.add(img11);
        imageViewList.add(img12);
        imageViewList.add(img13);
        imageViewList.add(img14);
        imageViewList.add(img15);

        textViewList.add(text1);
        textViewList.add(text2);
        textViewList.add(text3);
        textViewList.add(text4);
        textViewList.add(text5);

        textViewList.add(text11);
        textViewList.add(text12);
        textViewList.add(text13);
        textViewList.add(text14);
        textViewList.add(text15);
    }

    /**
     * Needs at least 15 entries. For position 2, first row tab 2 gets entry 7 with its selected
     * drawable, the other first row tabs get entries 0, 1, 3 and 4, and second row tab x always
     * gets entry 10 + x. A position outside 0 to 4 leaves every first row tab unselected.
     */
    private void setNavigationBar(List<MainNavigationBarIcon.NavigationData> navigationDataList, int position) {

        if (navigationDataList != null && navigationDataList.size() > 14) {
            for (int x = 0; x < 5; x++) {
                if (x == position) {
                    setNavigationBarContent(floatDetailedWeakReference.get().imageViewList.get(x),
                            floatDetailedWeakReference.get().textViewList.get(x),
                            navigationDataList.get(5 + x),
                            navigationBarImages.get(x).getImageVerticalSelected());
                } else {
                    setNavigationBarContent(floatDetailedWeakReference.get().imageViewList.get(x),
                            floatDetailedWeakReference.get().textViewList.get(x),
                            navigationDataList.get(x),
                            navigationBarImages.get(x).getImageVertical());
                }
            }
            for (int x = 0; x < 5; x++) {
                setNavigationBarContentHorizontal(floatDetailedWeakReference.get().imageViewList.get(5 + x),
                        floatDetailedWeakReference.get().textViewList.get(5 + x),
                        navigationDataList.get(10 + x),
                        navigationBarImages.get(x).getImageHorizontal());
            }
        }
    }

    private void setNavigationBarContent(ImageView imageView, TextView textView, MainNavigationBarIcon.NavigationData navigationData, int selectedImage) {
        if (navigationData != null) {
            // The local drawable is both placeholder and error image, so it shows while the
            // download runs and stays if the download fails.
            RequestOptions options = new RequestOptions().error(selectedImage).placeholder(selectedImage);

            if (!TextUtils.isEmpty(navigationData.getImg())) {
                Glide.with(floatDetailedWeakReference.get()).load(navigationData.getImg()).apply(options).into(imageView);
            }
            // An empty title or color keeps the text or color already set. A color string that
            // Color.parseColor cannot read makes it throw IllegalArgumentException.
            if (!TextUtils.isEmpty(navigationData.getTitle())) {
                textView.setText(navigationData.getTitle());
            }
            if (!TextUtils.isEmpty(navigationData.getColor())) {
                textView.setTextColor(Color.parseColor(navigationData.getColor()));
            }
        }
    }

    /**
     * Same steps as setNavigationBarContent. Callers pass the horizontal drawable as fallback for
     * the second row.
     */
    private void setNavigationBarContentHorizontal(ImageView imageView, TextView textView, MainNavigationBarIcon.NavigationData navigationData, int selectedImage) {
        if (navigationData != null) {
            RequestOptions options = new RequestOptions().error(selectedImage).placeholder(selectedImage);

            if (!TextUtils.isEmpty(navigationData.getImg())) {
                Glide.with(floatDetailedWeakReference.get()).load(navigationData.getImg()).apply(options).into(imageView);
            }
            if (!TextUtils.isEmpty(navigationData.getTitle())) {
                textView.setText(navigationData.getTitle());
            }
            if (!TextUtils.isEmpty(navigationData.getColor())) {
                textView.setTextColor(Color.parseColor(navigationData.getColor()));
            }
        }
    }

    private void setFloatingBox() {
        // Posted so it runs after layout, when float_re2.getWidth() is known. The box is placed
        // just right of float_re2 at two thirds of the screen height, for example 1920 * 2 / 3 =
        // 1280 px from the top.
        float_re2.post(new Runnable() {
            @Override
            public void run() {
                int screenHeight = floatDetailedWeakReference.get().getResources().getDisplayMetrics().heightPixels;
                int margin = screenHeight * 2 / 3;
                // Copying the existing params keeps the box's width and height and replaces only
                // its margins.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ll_floating_box.getLayoutParams());
                params.setMargins(float_re2.getWidth(), margin, 0, 0);
                ll_floating_box.setLayoutParams(params);
            }
        });

        float_gone_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide dialog is offered only while the floating ball is enabled. Otherwise a
                // short toast is shown.
                if (WancmsSDKAppService.isopenfloat) {
                    FloatGoneDialog dialog = new FloatGoneDialog(floatDetailedWeakReference.get());
                    dialog.show();
                } else {
                    Toast.makeText(floatDetailedWeakReference.get(), "已隐藏悬浮球", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The sidebar close button closes the panel the same way as a tap outside the drawer.
        sidebar_gone_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToActivity();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // true means a real click: the pager moves and the tab's counts are stored as seen.
        tabClick(v, true);
    }

    /**
     * resetTab runs first, so only the chosen tab ends up highlighted. With viewPager false, as
     * from setTabSelected, only the look and the web URL change. A view that matches no tab gets
     * just the reset and the prompt refresh.
     */
    private void tabClick(View v, boolean viewPager) {
        resetTab();
        if (re_1.getId() == v.getId() || wancms_re11.getId() == v.getId()) {//界面跳转,点击后虚拟键的图标和文字也会发生改变
            setWebUrlCode(0);
            // With 14 server entries or fewer, the built-in drawables and colors are used and the
            // tab's dots are hidden. Otherwise setNavigationBar draws both rows from the server
            // data.
            if (navigationDataList == null || !(navigationDataList.size() > 14)) {
                setTabImageColor(red_point1, text1, img1, colorOrange, imageMian2);
                setTabImageColor(red_point11, text11, img11, colorWhite, imageMian3);
            } else {
                setNavigationBar(navigationDataList, 0);
            }
            // The selected second row tab gets the darker background over the light orange that
            // resetTab set.
            wancms_re11.setBackgroundColor(colorDarkOrange);
            if (viewPager) {
                if (datas != null && datas.getC() != null) {
                    // Storing the current count makes getRedSpotEnd compare against it, so the dot
                    // stays off until the server count rises again.
                    preferences.edit().putInt("mainlog", datas.getC().getPosts().getLog()).commit();
                }
                wancms_viewPager.setCurrentItem(0);//主视图界面
            }
            // This runs even without a pager move. For example, after updateDealFragment sets
            // updateFragment, the next selection of the first tab puts MainFragment2 back at 0.
            // After a state save, the first such selection only clears preventUpdateFragment.
            if (!preventUpdateFragment) {
                if (updateFragment) {
                    updateFragment = false;
                    updateFragment(new MainFragment2(), 0);
                }
            } else {
                preventUpdateFragment = false;
            }
        } else if (re_2.getId() == v.getId() || wancms_re12.getId() == v.getId()) {
            setWebUrlCode(1);
            if (navigationDataList == null || !(navigationDataList.size() > 14)) {
                setTabImageColor(red_point2, text2, img2, colorOrange, imageServer2);
                setTabImageColor(red_point12, text12, img12, colorWhite, imageServer3);
            } else {
                setNavigationBar(navigationDataList, 1);
            }
            wancms_re12.setBackgroundColor(colorDarkOrange);
            if (viewPager) {
                if (datas != null && datas.getC() != null) {
                    preferences.edit().putInt("open", datas.getC().getServer().getOpen()).commit();
                    preferences.edit().putInt("future", datas.getC().getServer().getFuture()).commit();
                }
                wancms_viewPager.setCurrentItem(1);//主视图界面
            }
        } else if (re_3.getId() == v.getId() || wancms_re13.getId() == v.getId()) {
            setWebUrlCode(2);
            if (navigationDataList == null || !(navigationDataList.size() > 14)) {
                setTabImageColor(red_point3, text3, img3, colorOrange, imageGift2);
                setTabImageColor(red_point13, text13, img13, colorWhite, imageGift3);
            } else {
                setNavigationBar(navigationDataList, 2);
            }
            wancms_re13.setBackgroundColor(colorDarkOrange);
            if (viewPager) {
                // Only this branch also checks getCard for null before storing its counts.
                if (datas != null && datas.getC() != null && datas.getC().getCard() != null) {
                    preferences.edit().putInt("total", datas.getC().getCard().getTotal()).commit();
                    preferences.edit().putInt("log", datas.getC().getCard().getLog()).commit();
                }
                wancms_viewPager.setCurrentItem(2);//主视图界面
            }
        } else if (re_4.getId() == v.getId() || wancms_re14.getId() == v.getId()) {
            setWebUrlCode(3);
            if (navigationDataList == null || !(navigationDataList.size() > 14)) {
                setTabImageColor(red_point4, text4, img4, colorOrange, imageDeal2);
                setTabImageColor(red_point14, text14, img14, colorWhite, imageDeal3);
            } else {
                setNavigationBar(navigationDataList, 3);
            }
            wancms_re14.setBackgroundColor(colorDarkOrange);
            if (viewPager) {
                if (datas != null && datas.getC() != null) {
                    preferences.edit().putInt("deallog", datas.getC().getTransaction().getLog()).commit();
                }
                wancms_viewPager.setCurrentItem(3);//主视图界面
            }
        } else if (re_5.getId() == v.getId() || wancms_re15.getId() == v.getId()) {
            setWebUrlCode(4);
            if (navigationDataList == null || !(navigationDataList.size() > 14)) {
                setTabImageColor(red_point5, text5, img5, colorOrange, imageArtificial2);
                setTabImageColor(red_point15, text15, img15, colorWhite, imageArtificial3);
            } else {
                setNavigationBar(navigationDataList, 4);
            }
            wancms_re15.setBackgroundColor(colorDarkOrange);
            // The fifth tab has no stored counts, so opening it marks nothing as seen.
            if (viewPager) {
                wancms_viewPager.setCurrentItem(4);//主视图界面
            }
        }
        // Runs after the dots may have been hidden, so the prompt follows the new dot state.
        newContent();
    }

    private void setTabImageColor(ImageView redSpot, TextView textView, ImageView imageView, int color, int imageId) {
        // Selecting a tab clears its dot. tabClick calls this only on the built-in icon path.
        redSpot.setVisibility(View.GONE);
        textView.setTextColor(color);
        imageView.setImageResource(imageId);
    }

    private void setWebUrlCode(int tabCode) {
        // webCode is stored before the URL loads, and a code outside 0 to 4 is stored without
        // loading anything. The URLs come from LoginMsgConfig.MAIN_URL.
        webCode = tabCode;
        switch (tabCode) {
            case 0:
                mainWebView.setWebUrl(LoginMsgConfig.MAIN_URL.getHome_url());
                break;
            case 1:
                mainWebView.setWebUrl(LoginMsgConfig.MAIN_URL.getServer_url());
                break;
            case 2:
                mainWebView.setWebUrl(LoginMsgConfig.MAIN_URL.getFuli_url());
                break;
            case 3:
                mainWebView.setWebUrl(LoginMsgConfig.MAIN_URL.getFaxian_url());
                break;
            case 4:
                mainWebView.setWebUrl(LoginMsgConfig.MAIN_URL.getKefu_url());
                break;
        }
    }

    //切换Fragment，就是给Adapter传递数据
    private void updateFragment(Fragment fragment, int position) {
        // position must be an existing index in fragments. The adapter's POSITION_NONE makes
        // notifyDataSetChanged rebuild the pages with the new fragment.
        fragments.remove(position);
        fragments.add(position, fragment);
        adapter.notifyDataSetChanged();
    }

    public void setFindFragment(FindFragment findFragment) {
    }

    @Override
    public void updateDealFragment() {
        // Setting the flag lets the next selection of the first tab restore MainFragment2.
        updateFragment = true;
        updateFragment(new DealFragment(), 0);
    }

    @Override
    public void updateMainFragment() {
        // Returning to the main page directly clears the flag, so a later selection of the first
        // tab does not rebuild it again.
        updateFragment = false;
        updateFragment(new MainFragment2(), 0);
    }

    @Override
    public void voucherClick() {
        // The flag is set before the switch, so the third tab's content can read it. The call acts
        // like a real tap: it stores the card counts and moves the pager to page 2.
        FloatDetailedConfig.CLICK_ON_THE_VOUCHER=true;
        tabClick(re_3, true);
    }

    @Override
    public void updateVipFragment(String vipUrl, String title) {
        updateFragment = true;
        // Replaces position 0 with a VIP page for the given URL and title, and marks it for
        // restore like the deal page.
        updateFragment(VipFragment.getInstance(vipUrl, title), 0);
    }

    @Override
    public void updateVipMainFragment() {
        updateFragment = false;
        updateFragment(new MainFragment2(), 0);
    }

    @Override
    public void messagePromptJudgment(int messageCode) {
        // Only stored here. It takes effect at the next newContent call.
        this.messageCode = messageCode;
    }

    @Override
    public void updateMessageRedDot() {
        newContent();
    }

    private void getWebUrl(Intent intent) {
        if (intent != null) {
            // A one-shot flag, cleared before the URL is read, so only the first intent after it
            // is set loads a pushed URL.
            if (FloatDetailedConfig.FLOAT_DETAILED_INTO_WEB_URL_DIALOG) {//消息推送销毁弹窗
                FloatDetailedConfig.FLOAT_DETAILED_INTO_WEB_URL_DIALOG = false;
                intoWebUrl = intent.getStringExtra("web_url");
                mainWebView.setWebUrl(intoWebUrl);
            }
        }
    }

    /**
     * Sets every tab to its unselected look in both rows but leaves the dots alone. The caller
     * then highlights the chosen tab.
     */
    private void resetTab() {
        img1.setImageResource(imageMian1);
        img2.setImageResource(imageServer1);
        img3.setImageResource(imageGift1);
        img4.setImageResource(imageDeal1);
        img5.setImageResource(imageArtificial1);

        text1.setTextColor(colorBlack);
        text2.setTextColor(colorBlack);
        text3.setTextColor(colorBlack);
        text4.setTextColor(colorBlack);
        text5.setTextColor(colorBlack);

        img11.setImageResource(imageMian3);
        img12.setImageResource(imageServer3);
        img13.setImageResource(imageGift3);
        img14.setImageResource(imageDeal3);
        img15.setImageResource(imageArtificial3);

        text11.setTextColor(colorWhite);
        text12.setTextColor(colorWhite);
        text13.setTextColor(colorWhite);
        text14.setTextColor(colorWhite);
        text15.setTextColor(colorWhite);

        wancms_re11.setBackgroundColor(colorlightOrange);
        wancms_re12.setBackgroundColor(colorlightOrange);
        wancms_re13.setBackgroundColor(colorlightOrange);
        wancms_re14.setBackgroundColor(colorlightOrange);
        wancms_re15.setBackgroundColor(colorlightOrange);
    }

    private void viewPageSelect() {
        wancms_viewPager.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Maps a tab index to its first row view and selects it without moving the pager or storing
     * counts. Other values do nothing.
     */
    private void setTabSelected(int webCode) {
        switch (webCode) {
            case 0:
                tabClick(re_1, false);
                break;
            case 1:
                tabClick(re_2, false);
                break;
            case 2:
                tabClick(re_3, false);
                break;
            case 3:
                tabClick(re_4, false);
                break;
            case 4:
                tabClick(re_5, false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // backToActivity runs after the default back handling so the slide-out animation is
        // applied.
        backToActivity();
    }

    /**
     * 根据标签页上的红点和消息标识判断是否显示消息提示
     */
    private void newContent() {
        if (isVisible(red_point1) || isVisible(red_point2) || isVisible(red_point3) || isVisible(red_point4) || isVisible(red_point5) ||
                isVisible(red_point11) || isVisible(red_point12) || isVisible(red_point13) || isVisible(red_point14) || isVisible(red_point15) || messageCode == 1) {//有红点或有消息时显示提示
            // The prompt shows when any of the ten dots is visible or messageCode is 1, and hides
            // otherwise. Both are set through the MessagePollingService singleton.
            MessagePollingService.getInstance().setImageViewPrompt();
        } else {
            MessagePollingService.getInstance().setImageViewPromptHide();
        }
    }

}
