/*
 * Shows a paged list of articles fetched in background tasks. Tapping a row opens its url in
 * FloatWebActivity, and the back image broadcasts FILTER_CLOSE_PAGE from the host activity. One
 * task field is shared: every load cancels the previous one, and an end-of-list scroll asks for
 * the next page only once that task has finished. Pull-to-refresh clears the list and reloads page
 * 1.
 */
package com.fendevio.sdk.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.floatwindow.FloatWebActivity;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class GongLueFragment extends Fragment {

    private View fragmentview;

    private  ListView listView;

    private List<GongLueResult.ListsBean> datas;

    private ImageView fragment_gonglue_back;

    private  gonglueAdapter adapter;

    /**
     * The host activity cast to FloatDetailed in init; the cast throws if the fragment sits in any
     * other activity.
     */
    private FloatDetailed main;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 1-based page asked for next. Scrolling increments it, refresh resets it to 1, and a failed
     * load steps it back.
     */
    private int pagecode=1;

    /**
     * Set once a page reports now_page equal to total_page; after that, reaching the end shows a
     * toast instead of loading.
     */
    private boolean isOver=false;

    /**
     * The latest page load; a new load cancels it, and a further page is asked for only once it
     * has finished.
     */
    private AsyncTask<Void, Void, GongLueResult> task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gong_lue"), container, false);
        init();
        getgonglue();
        return fragmentview;
    }
    /**
     * onCreateView calls this before any scroll can happen, so task is non-null by the time the
     * scroll listener reads it.
     */
    public void getgonglue() {
        if (task != null) {
            // cancel(false) does not interrupt the network call, but AsyncTask then skips
            // onPostExecute, so a superseded result is never appended.
            task.cancel(false);
        }
        task = new AsyncTask<Void, Void, GongLueResult>() {

            @Override
            protected GongLueResult doInBackground(Void... params) {

                GongLueResult result = null;
                try {
                    // The fixed first argument "6" is sent with the current page as a string, read
                    // when the background work runs.
                    result = GetDataImpl.getInstance(getActivity()).GetGonglueDatas("6",pagecode+"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(GongLueResult result) {
                super.onPostExecute(result);
                if(result!=null){
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                    // For example, with 4 pages in all, the result for page 4 ends paging.
                    if (result.getTotal_page() == result.getNow_page()) {
                        isOver = true;
                    }
                }else{
                    // The failed page is asked for again on the next scroll.
                    if (pagecode > 1) {
                        pagecode--;
                    }
                    // The toast needs an attached fragment for getActivity. Its text is the string
                    // resource net_error, looked up by name.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), "string", "net_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        task.execute();
    }

    public void init(){
        listView= (ListView)fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "fragment_gonglue_list"));
        datas=new ArrayList<GongLueResult.ListsBean>();
        adapter=new gonglueAdapter();
        listView.setAdapter(adapter);
        // Kept for the back button, which checks it for null and for finishing before
        // broadcasting.
        main=(FloatDetailed)getActivity();
        swipeRefreshLayout=(SwipeRefreshLayout)fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                datas.clear();
                isOver=false;
                pagecode=1;
                adapter.notifyDataSetChanged();
                getgonglue();
                // The spinner is hidden right after the load starts, not when it completes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        fragment_gonglue_back=(ImageView)fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "fragment_gonglue_back"));
        fragment_gonglue_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (main!=null){
                        if (!main.isFinishing()){
                            Intent intent = new Intent();
                            // The close request is sent as a broadcast with this action rather
                            // than by finishing the activity directly.
                            intent.setAction("FILTER_CLOSE_PAGE");
                            main.sendBroadcast(intent);
                        }
                    }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the row's url with a fixed title meaning "news and guides".
                // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
                Intent intent = new Intent(getActivity(), FloatWebActivity.class);
                intent.putExtra("url", datas.get(position).getUrl());
                intent.putExtra("title_general_purpose", "资讯攻略");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;
            //AbsListView view:访问的AbsListView对象。
            //int firstVisibleItem: 当前能看到的第一个Item对应ListView总数里的位置。
            //int visibleItemCount: 当前能看到的Item个数。
            //int totalItemCount: ListView中所有Item的条数。
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with first visible 8, 2 visible and 10 in total, the last row is on
                // screen.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                        && totalItemCount > 0 ) {
                    isLastRow = true;
                }
            }
            //AbsListView view: AbsListView的子类的实例，也就是访问响应事件的View对象，例如ListView。
            //int scrollState: 当前View对象的状态。
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 表示当前的View处于IDLE（静止）状态。
                if(isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if(!isOver){
                        // A stop at the end while a load is pending or running is consumed without
                        // loading, because isLastRow is cleared below. The user has to scroll to
                        // the end again.
                        if (task.getStatus() == AsyncTask.Status.FINISHED) {
                            pagecode++;
                            getgonglue();
                        }
                    }else{
                        Toast.makeText(getActivity(), "没有更多数据",
                                Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }
            }
        });
    }
    class gonglueAdapter extends BaseAdapter{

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
            // A new row view is inflated for every call, without reusing convertView.
            View item_view=ViewGroup.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "item_gong_lue"), null);
            TextView itemgonglue_text = (TextView)item_view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gonglue_text"));
            // Only rows tagged "活动" relabel the tag view and paint it red; other rows keep the
            // layout's own text and colour.
            if(datas.get(position).getTag().equals("活动")){
                itemgonglue_text.setText("活动");
                itemgonglue_text.setBackgroundColor(Color.parseColor("#EF5651"));
            }
            TextView itemgonglue = (TextView)item_view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gonglue"));
            // Three full-width spaces indent the first line of the title.
            itemgonglue.setText("　　　"+datas.get(position).getPost_title());
            ImageView itemgonglue_img = (ImageView)item_view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gonglue_img"));
            // Glide loads the picture in the background and sets it on the image view when it
            // arrives.
            Glide.with(getActivity()).load(datas.get(position).getPic()).into(itemgonglue_img);
            TextView itemgonglue_time = (TextView)item_view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gonglue_time"));
            itemgonglue_time.setText(datas.get(position).getTime());
            return item_view;
        }
    }

}
