/*
 * Shows a paged, pull-to-refresh list of trade listings and sends the user to a companion app, or
 * a jump URL, when the header area or a row is tapped. onCreateView inflates the layout and calls
 * init, which wires the views, starts the first load and attaches the adapter. Each load runs in
 * an AsyncTask, whose onPostExecute passes the result to getDealDataEnd. That method appends rows,
 * steps the page back on failure, and marks the end once the last page arrives. Scrolling to the
 * end and going idle asks for the next page, while refresh starts again from page 1. The host
 * context must implement HomeDealFragmentListener.
 */
package com.fendevio.sdk.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.DealResult;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DealFragment extends Fragment {


    private ImageView ivBack;

    /**
     * Filled only by getDealDataEnd and cleared only by refresh. The adapter reads it directly, so
     * each change is followed by notifyDataSetChanged.
     */
    private List<DealResult.ListsBean> datas;
    private View fragmentview;
    private ListView deal_list;
    /**
     * The page to request. Scrolling increments it, refresh resets it to 1, and a failed load
     * steps it back. doInBackground reads it when the task runs, not when it is created.
     */
    private int pagecode = 1;
    /**
     * Counts the loads of page 1, each of which starts the list again; a result of a load started
     * before the latest of them is dropped.
     */
    private int listCount;
    /**
     * Set once the current page equals the total page, and reset only by refresh. While it is
     * true, reaching the end shows a toast instead of loading.
     */
    private boolean isOver = false;
    private LinearLayout fragmentDealLl;
    /**
     * Set to this fragment in onCreateView and checked before a load result is delivered.
     */
    WeakReference<DealFragment> dealFragmentWeakReference;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout deal_re1;


    /**
     * A null result, for example after a network exception, steps the page number back, so the
     * next scroll asks for the failed page again, and leaves isOver unchanged.
     */
    private void getDealDataEnd(DealResult result) {
        if (result == null) {
            if (pagecode > 1) {
                pagecode--;
            }
            return;
        }
        // A null or empty list appends nothing, but the page-count check below still runs.
        if (result.getLists() != null && result.getLists().size() != 0) {
            datas.addAll(result.getLists());
            adapter.notifyDataSetChanged();
        }
        // For example, now_page 3 with total_page 3 ends paging; page 2 of 3 keeps it open.
        if (result.getNow_page() == result.getTotal_page()) {
            isOver = true;
        }
    }

    private boolean isDealFragmentAttached() {
        // getContext() becomes null once the fragment is detached, so a result arriving after that
        // is dropped.
        return dealFragmentWeakReference != null && dealFragmentWeakReference.get() != null && getContext() != null && getContext().getResources() != null;
    }

    public void getdealdata() {
        // Only a page-1 load takes a new token; later pages reuse the current one. If an earlier
        // page-1 load holds token 1 and a refresh takes token 2, the earlier result fails the
        // check in onPostExecute and is dropped. A next-page load still pending when a refresh
        // starts is dropped the same way.
        final int load = pagecode == 1 ? ++listCount : listCount;
        new AsyncTask<Void, Void, DealResult>() {
            @Override
            protected DealResult doInBackground(Void... params) {
                DealResult data = null;
                try {
                    // Any exception leaves data null, which getDealDataEnd treats as a failed
                    // page.
                    data = GetDataImpl.getInstance(getActivity()).getdealdata(pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return data;
            }

            @Override
            protected void onPostExecute(DealResult deals) {
                super.onPostExecute(deals);
                // onPostExecute runs on the main thread, so the list and adapter can be changed
                // here.
                if (load == listCount && isDealFragmentAttached()) {
                    dealFragmentWeakReference.get().getDealDataEnd(deals);

                }
            }


        }.execute();

    }

    private listAdapter adapter;
    HomeDealFragmentListener dealFragmentListener;

    public void init() {
        deal_list = (ListView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "deal_list"));
        //添加底部视图到listview
        deal_list.addFooterView(LayoutInflater.from(getContext()).inflate(MResource.getIdByName(getActivity(), "layout", "item_deal_footer"), null));
        fragmentDealLl = (LinearLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "fragment_deal_ll"));
        ivBack  = (ImageView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "iv_back"));
        // Setting a listener makes the layout clickable, so taps on it are consumed instead of
        // reaching views beneath.
        fragmentDealLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        datas = new ArrayList<>();
        deal_re1 = (RelativeLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "deal_re1"));
        deal_re1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the companion app is installed, it is launched on a cleared task, so a running
                // copy starts its screen again with the new launch extras (the kill below cannot
                // reach another app's process); otherwise the jump URL opens instead.
                if (Util.isAppInstalled(getActivity(), "com.lecheng.vplay.android")) {

                    if (Util.isRunning(getActivity(), "com.lecheng.vplay.android")) {//判断是否运行

                        ActivityManager myManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = myManager.getRunningAppProcesses();
                        for (int i = 0; i < runningAppProcesses.size(); i++) {

                            if (runningAppProcesses.get(i).processName.equals("com.lecheng.vplay.android")) {
                                android.os.Process.killProcess(runningAppProcesses.get(i).pid);
                            }
                        }

                    }

                    // The header sends extras actionId 11 and deal 2 with the game id, while a row
                    // tap sends actionId 3 and deal 1.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionId", 11);
                    bundle.putInt("deal", 2);
                    bundle.putString("gid", WancmsSDKAppService.gameid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    // 指定intent的动作是“android.intent.action.VIEW”
                    intent.setAction("android.intent.action.VIEW");
                    // 设置Uri地址
                    intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                    // 启动Intent
                    startActivity(intent);
                }

            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared and the list notified before loading so stale rows disappear at
                // once. Setting pagecode to 1 gives the new load a fresh token. The spinner is
                // stopped straight away rather than when the data arrives.
                datas.clear();
                isOver = false;
                pagecode = 1;
                adapter.notifyDataSetChanged();
                getdealdata();
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        // The load starts before the adapter exists. This works because onPostExecute runs only
        // after init has returned and the adapter has been set.
        getdealdata();
        adapter = new listAdapter();

        deal_list.setAdapter(adapter);
        deal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        deal_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll while the last item is visible and consumed once when scrolling goes
            // idle. Without this reset, every idle at the bottom would trigger another request.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        // pagecode is raised before the request; if the request fails,
                        // getDealDataEnd lowers it again so the same page is retried.
                        pagecode++;
                        getdealdata();

                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. With 10 rows plus the footer, items 5 to 10
                // visible give 5 + 6 = 11, which marks the last row. The > 0 check skips an empty
                // list.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }

            }
        });



            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dealFragmentListener is assigned in onAttach from the host context.
                    dealFragmentListener.updateMainFragment();
                }
            });


    }


    class listAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so nothing carries over from an earlier row.
            // The icons below are only ever made visible.
            convertView = ViewGroup.inflate(DealFragment.this.getContext(), MResource.getIdByName(getActivity(), "layout", "item_deal"), null);
            TextView item_gamename = (TextView) convertView.findViewById(MResource.getIdByName(getActivity(), "id", "item_gamename"));
            item_gamename.setText(datas.get(position).getGamename());
            ImageView item_icon = (ImageView) convertView.findViewById(MResource.getIdByName(getActivity(), "id", "item_icon"));
            Glide.with(DealFragment.this.getContext()).load(datas.get(position).getPic1()).into(item_icon);
            TextView itemServer = (TextView) convertView.findViewById(MResource.getIdByName(getActivity(), "id", "item_server"));
            itemServer.setText("区服:" + datas.get(position).getServer());
            TextView itemTime = (TextView) convertView.findViewById(MResource.getIdByName(getActivity(), "id", "item_time"));
            itemTime.setText("上架时间:" + datas.get(position).getTime());
            TextView item_value = (TextView) convertView.findViewById(MResource.getIdByName(getActivity(), "id", "item_value"));
            item_value.setText("¥" + datas.get(position).getPrices());
            TextView item_title = (TextView) convertView.findViewById(MResource.getIdByName(getActivity(), "id", "item_title"));
            item_title.setText(datas.get(position).getTitle());
            ImageView item_android = (ImageView) convertView.findViewById(MResource.getIdByName(getActivity(), "id", "item_android"));
            ImageView item_ios = (ImageView) convertView.findViewById(MResource.getIdByName(getActivity(), "id", "item_ios"));
            LinearLayout ll_item_Deal=(LinearLayout)convertView.findViewById(MResource.getIdByName(getActivity(), "id", "ll_item_deal"));

            // devicetype "0" shows the Android icon, "1" shows the iOS icon, and "2" shows both.
            // Any other value shows neither.
            if (datas.get(position).getDevicetype().equals("0")) {
                item_android.setVisibility(View.VISIBLE);
            }
            if (datas.get(position).getDevicetype().equals("1")) {
                item_ios.setVisibility(View.VISIBLE);
            }
            if (datas.get(position).getDevicetype().equals("2")) {
                item_android.setVisibility(View.VISIBLE);
                item_ios.setVisibility(View.VISIBLE);
            }


            if(isOver){

            }


            // The click ignores position, so every row opens the same target.
            ll_item_Deal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClick();
                }
            });


            return convertView;
        }
    }

    /**
     * Same flow as the header handler in init, with different launch extras.
     */
    public void listItemClick() {
                    if (Util.isAppInstalled(getActivity(), "com.lecheng.vplay.android")) {

                        if (Util.isRunning(getActivity(), "com.lecheng.vplay.android")) {//判断是否运行

                            ActivityManager myManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = myManager.getRunningAppProcesses();
                            for (int i = 0; i < runningAppProcesses.size(); i++) {

                                if (runningAppProcesses.get(i).processName.equals("com.lecheng.vplay.android")) {
                                    android.os.Process.killProcess(runningAppProcesses.get(i).pid);
                                }
                            }

                        }

                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putInt("actionId", 3);
                        bundle.putInt("deal", 1);
                        bundle.putString("gid", WancmsSDKAppService.gameid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        // 指定intent的动作是“android.intent.action.VIEW”
                        intent.setAction("android.intent.action.VIEW");
                        // 设置Uri地址
                        intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                        // 启动Intent
                        startActivity(intent);
                    }

                }
    /**
     * onAttach casts the context to this interface, so a host that does not implement it throws
     * ClassCastException when the fragment attaches.
     */
    public interface HomeDealFragmentListener {
        public void updateMainFragment();
    }

    public DealFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dealFragmentListener = (HomeDealFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before init so the first load started there can pass the attachment check.
        dealFragmentWeakReference = new WeakReference<>(this);
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_deal"), container, false);
        init();
        return fragmentview;
    }


}
