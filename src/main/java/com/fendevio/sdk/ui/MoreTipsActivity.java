/*
 * Shows a pull-to-refresh list of news and guide items fetched from the server. onCreate makes the
 * status bar transparent before the layout is set, binds the views, attaches an adapter over
 * listsBeans and starts the first load. Each getStrategy call fetches in the background and
 * appends the returned items on the UI thread. A refresh clears the list before loading again, a
 * new intent loads without clearing, and tapping an item opens its URL in WebActivity.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevio.sdk.adapter.MoreTipsAdapter2;
import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.util.AppStatusUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.JumpUtil;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯攻略详情
 */
public class MoreTipsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MoreTipsAdapter2.OnMoreTipsListener {
    LinearLayout llTitle;
    RelativeLayout rlTop;
    ImageView ivBack;
    TextView tvChargeTitle;
    ListView lvRaidersList;
    SwipeRefreshLayout srlRefresh;

    /**
     * Page number sent with each request; onRefresh sets it back to 1.
     */
    private int pageCode = 1;
    // Counts the loads; a refresh starts the list again, so only the latest load's result is kept.
    private int loadCount;
    /**
     * Given to the adapter when it is created, then cleared or appended to in place, with each
     * change followed by notifyDataSetChanged.
     */
    List<GongLueResult.ListsBean> listsBeans;
    MoreTipsAdapter2 adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this.getApplication(),"layout","activity_more_tips"));
        initView();
        initListView();
        getStrategy();
    }

    private void initListView() {
        //顶部刷新控件颜色
        srlRefresh.setColorSchemeResources(MResource.getIdByName(this,"color","red2"), MResource.getIdByName(this,"color","yellow2"),
                MResource.getIdByName(this,"color","blue"), MResource.getIdByName(this,"color","orgent"));
        listsBeans = new ArrayList<>();
        adapter = new MoreTipsAdapter2(this, listsBeans, this);
        lvRaidersList.setAdapter(adapter);
    }

    private void initView() {

        llTitle = findViewById(MResource.getIdByName(this,"id","ll_title"));
        rlTop = findViewById(MResource.getIdByName(this,"id","rl_top"));
        ivBack = findViewById(MResource.getIdByName(this,"id","iv_back"));
        tvChargeTitle =findViewById(MResource.getIdByName(this,"id","tv_charge_title"));
        lvRaidersList = findViewById(MResource.getIdByName(this,"id","rv_raiders_list"));
        srlRefresh = findViewById(MResource.getIdByName(this,"id","srl_refresh"));


        tvChargeTitle.setText("资讯攻略");
        llTitle.setBackground(ContextCompat.getDrawable(this,MResource.getIdByName(this,"drawable","img_top_bj")));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTop.getLayoutParams();
        // Content draws under the transparent status bar, so the top bar is pushed down by the
        // status bar height.
        layoutParams.setMargins(0, AppStatusUtil.getStatusBarHeight(this), 0, 0);
        ivBack.setOnClickListener(this);
        srlRefresh.setOnRefreshListener(this);
    }

    /**
     * On API 21 and above this drops the translucent status flag, lets the layout extend under the
     * status bar and makes the bar transparent. Older versions keep the default bar.
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 获取攻略
     */
    public void getStrategy() {
        // Example: load 1 starts, then a refresh starts load 2. When load 1's reply arrives, 1 !=
        // loadCount 2, so it is dropped and the refreshed list holds only load 2's items. A null
        // result or an exception leaves the list unchanged.
        final int load = ++loadCount;
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                GongLueResult gongLueResult = null;
                try {
                    gongLueResult = GetDataImpl.getInstance(MoreTipsActivity.this).GetGonglueDatas("6", pageCode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return gongLueResult;
            }

            @Override
            protected void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);
                if (load == loadCount && gongLueResult != null) {
                    // An empty or missing list adds nothing; otherwise the items go after whatever
                    // the list already holds.
                    if (gongLueResult.getLists() != null && gongLueResult.getLists().size() != 0) {
                        listsBeans.addAll(gongLueResult.getLists());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void itemClick(GongLueResult.ListsBean bean) {
        // WebActivity gets the item's URL and a fixed title under urlKey and titleKey.
        Bundle bundle = new Bundle();
        bundle.putString("urlKey", bean.getUrl());
        bundle.putString("titleKey", "资讯攻略");
        JumpUtil.getInto(MoreTipsActivity.this, WebActivity.class, bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Loads again without clearing, so the same items can appear twice.
        getStrategy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through JumpUtil.back, and the superclass handler is not called for
                // this key.
                JumpUtil.back(this);
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ivBack.getId()) {
            JumpUtil.back(this);
        }

    }

    @Override
    public void onRefresh() {
        listsBeans.clear();
        adapter.notifyDataSetChanged();
        pageCode=1;
        getStrategy();
        // The spinner is hidden at once, before the background load has finished.
        srlRefresh.setRefreshing(false);
    }
}
