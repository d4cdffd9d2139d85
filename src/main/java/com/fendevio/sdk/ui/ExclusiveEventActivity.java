/*
 * Shows a pull-to-refresh list of platform activities fetched through
 * GetDataImpl.getPlatformSpecificActivities. onCreate sets the status bar, binds views by resource
 * name through MResource, creates the list and its ExclusiveEventAdapter2, then starts the first
 * load. A load appends its results to listsBeans only if no newer load began in the meantime, and
 * onRefresh clears the list before starting one. Tapping an item opens WebActivity on that item's
 * URL, and the back button or back key leaves through JumpUtil.back.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevio.sdk.adapter.ExclusiveEventAdapter2;
import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.util.AppStatusUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.JumpUtil;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for refresh gestures, clicks and adapter item taps.
 */
public class ExclusiveEventActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener ,ExclusiveEventAdapter2.OnExclusiveEventListener{

    LinearLayout llTitle;
    RelativeLayout rlTop;
    ImageView ivBack;
    TextView tvChargeTitle;
    ListView lvRaidersList;
    SwipeRefreshLayout srlRefresh;


    /**
     * Sent to the server as the page number, as a string; onRefresh sets it back to 1.
     */
    int pageCode = 1;
    /**
     * Page size sent with each request, as a string.
     */
    int num = 6;
    // Counts the loads; each starts the list again, so only the latest one's result is kept.
    int loadCount;
    List<GongLueResult.ListsBean> listsBeans;

    ExclusiveEventAdapter2 adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView so the window flags are in place before
        // the layout is attached.
        setStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(),"layout","activity_exclusive_event"));
        initView();
        // Must come before the first load, because the load's result is added to listsBeans and
        // shown through the adapter made here.
        initListView();
        getPlatformSpecificActivities();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==ivBack.getId()){
            JumpUtil.back(this);
        }
    }

    /**
     * 初始化视图
     */
    private void initView(){
        llTitle = findViewById(MResource.getIdByName(this,"id","ll_title"));
        rlTop = findViewById(MResource.getIdByName(this,"id","rl_top"));
        ivBack=findViewById(MResource.getIdByName(this,"id","iv_back"));
        tvChargeTitle = findViewById(MResource.getIdByName(this,"id","tv_charge_title"));
        lvRaidersList = findViewById(MResource.getIdByName(this,"id","rv_raiders_list"));
        srlRefresh = findViewById(MResource.getIdByName(this,"id","srl_refresh"));

        tvChargeTitle.setText("平台专属活动");
        // Views and drawables are found by name through MResource, so a layout or resource that is
        // renamed yields no match at run time.
        llTitle.setBackground(ContextCompat.getDrawable(this, MResource.getIdByName(this,"drawable","img_top_bj")));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTop.getLayoutParams();
        // Pushes the top bar down by the status bar height, because setStatusBar lets the layout
        // draw behind the transparent status bar.
        layoutParams.setMargins(0,AppStatusUtil.getStatusBarHeight(this),0,0);
        ivBack.setOnClickListener(this);
        srlRefresh.setOnRefreshListener(this);
    }

    private void initListView(){
        // Colours are looked up by name; the spinner cycles through them in this order.
        srlRefresh.setColorSchemeResources(MResource.getIdByName(this,"color","red2")
                ,MResource.getIdByName(this,"color","yellow2")
                ,MResource.getIdByName(this,"color","blue")
                ,MResource.getIdByName(this,"color","orgent"));
        listsBeans = new ArrayList<>();
        adapter = new ExclusiveEventAdapter2(this, listsBeans, this);
        lvRaidersList.setAdapter(adapter);
    }

    /**
     * 设置状态栏属性
     */
    private void setStatusBar(){
        // Before Lollipop this does nothing, and the top margin from initView is still applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void getPlatformSpecificActivities(){
        // Each call takes a new number. Example: load 1 is still in flight when onRefresh starts
        // load 2; load 1 then returns, 1 ≠ 2, and its data is dropped, so older results are never
        // added to the cleared list.
        final int load = ++loadCount;
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... params) {
                GongLueResult result = null;
                try {
                    result = GetDataImpl.getInstance(ExclusiveEventActivity.this).getPlatformSpecificActivities(num + "", pageCode + "");
                }catch (Exception e){
                    e.printStackTrace();
                }
                return result;

            }

            @Override
            protected void onPostExecute(GongLueResult result) {
                super.onPostExecute(result);
                // A null result, a null list or an empty list leaves the displayed items as they
                // are.
                if (load == loadCount && result != null && result.getLists() != null && result.getLists().size() != 0) {

                    listsBeans.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void itemClick(GongLueResult.ListsBean data) {
        Bundle bundle = new Bundle();
        // WebActivity receives the item's URL and a fixed title under the keys "urlKey" and
        // "titleKey".
        bundle.putString("urlKey",data.getUrl());
        bundle.putString("titleKey","活动详情");
        JumpUtil.getInto(this,WebActivity.class,bundle);
    }



    @Override
    public void onRefresh() {
        // Clearing the list and notifying the adapter first means the old items disappear before
        // the new load starts.
        listsBeans.clear();
        adapter.notifyDataSetChanged();
        pageCode=1;
        getPlatformSpecificActivities();
        // The spinner is stopped right away instead of when the load completes.
        srlRefresh.setRefreshing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Returning false after JumpUtil.back means the default back handling is skipped;
                // every other key goes to the superclass.
                JumpUtil.back(this);
                break;
            default: return super.onKeyDown(keyCode, event);
        }
        return  false;
    }
}
