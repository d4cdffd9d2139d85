/*
 * Shows a paged list of server entries in two tabs, which set is_display to "1" or "0" for the
 * request. initdato fetches the page in pagecode on a background thread through GetDataImpl and
 * passes the result to initdatoEnd. initdatoEnd appends rows to datas and marks the end with a
 * sentinel row, and Severadapter renders datas. Pull-to-refresh, the tab clicks and scrolling to
 * the bottom all set pagecode, isOver and is_display before calling initdato. listCount lets only
 * the latest page-1 load, and the pages after it, deliver results.
 */
package com.fendevio.sdk.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevio.sdk.domain.ServerResult;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ServerFragment extends Fragment implements View.OnClickListener {
    private View fragmentview;
    private TextView Already_text, soon_text;
    private List<ServerResult.ListsBean> datas;
    private ListView sever_list;
    private Severadapter severadapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once the last page has arrived; it stops scroll-triggered loads. Refresh and the tab
     * clicks reset it.
     */
    private boolean isOver = false;
    /**
     * 1-based page number sent with each request; initdatoEnd steps it back when a fetch fails.
     */
    private int pagecode = 1;
    // Counts the loads of page 1 (first load, refresh, tab); older loads' results are dropped.
    private int listCount;
    /**
     * Sent with every request; only the tab clicks change it.
     */
    private String is_display = "1";//0 未开服  1 代表已开服
    private LinearLayout fragmentServerLl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentview = inflater.inflate(MResource.getIdByName(this.getActivity(), "layout", "fragment_server"), container, false);
        // Set before initdato so that the async callback can check whether the fragment is still
        // reachable.
        serverFragmentWeakReference = new WeakReference<>(this);
        initView();
        // Runs before setAdapter. This works because initView already created datas and the
        // adapter, and results arrive later on the main thread.
        initdato();
        sever_list.setAdapter(severadapter);
        return fragmentview;
    }

    public void initView() {
        Already_text = (TextView) fragmentview.findViewById(MResource.getIdByName(this.getActivity(), "id", "Already_text"));
        soon_text = (TextView) fragmentview.findViewById(MResource.getIdByName(this.getActivity(), "id", "soon_text"));
        Already_text.setOnClickListener(this);
        soon_text.setOnClickListener(this);
        sever_list = (ListView) fragmentview.findViewById(MResource.getIdByName(this.getActivity(), "id", "sever_list"));
        fragmentServerLl = (LinearLayout) fragmentview.findViewById(MResource.getIdByName(this.getActivity(), "id", "fragment_server_ll"));
        fragmentServerLl.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentview.findViewById(MResource.getIdByName(this.getActivity(), "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old rows, including any end sentinel, before page 1 is fetched again.
                datas.clear();
                isOver = false;
                pagecode = 1;
                severadapter.notifyDataSetChanged();
                initdato();
                // The spinner is stopped at once and does not wait for the load to finish.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        datas = new ArrayList<ServerResult.ListsBean>();
        severadapter = new Severadapter();
        sever_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is visible, and consumed when scrolling stops.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling comes to rest at the bottom. Example:
                // firstVisible 10 plus visible 5 equals total 15, so the row is last; on IDLE
                // pagecode goes from 1 to 2.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        pagecode++;
                        initdato();
                    }
                    // Cleared whether or not a load started, so one stop at the bottom triggers at
                    // most one request.
                    isLastRow = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断当滚动到最后一个item的时候
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

        });
    }

    public void initdato() {
        // Page-1 loads take a new token, and later pages reuse the current one. A refresh or tab
        // switch therefore also drops next-page results still in flight. Example: a page-2 load
        // holds token 1, then a refresh raises listCount to 2, so the page-2 result is ignored.
        final int load = pagecode == 1 ? ++listCount : listCount;
        new AsyncTask<Void, Void, ServerResult>() {

            @Override
            protected ServerResult doInBackground(Void... voids) {
                ServerResult servertime = null;
                try {
                    // pagecode and is_display are read when the task runs, not when it was
                    // created. Any exception yields null, which initdatoEnd treats as a failed
                    // fetch.
                    servertime = GetDataImpl.getInstance(getActivity()).getServertime(pagecode+"",is_display);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return servertime;
            }

            @Override
            protected void onPostExecute(ServerResult serverResult) {
                super.onPostExecute(serverResult);
                // A result is applied only if no newer page-1 load has started and the fragment
                // still has a context.
                if (load == listCount && isServerFragmentAttached()) {
                    serverFragmentWeakReference.get().initdatoEnd(serverResult);
                }
            }
        }.execute();

    }

    WeakReference<ServerFragment> serverFragmentWeakReference;

    /**
     * A failed fetch steps pagecode back so that the next scroll asks for the same page again.
     * Example: the page-3 load fails, pagecode goes from 3 to 2, and the next scroll requests 3
     * again. Page 1 is never decremented.
     */
    private void initdatoEnd(ServerResult servertime) {

        if (servertime == null) {
            if (pagecode > 1) {
                pagecode--;
            }
            return;
        }

        // A null or empty list adds nothing, but the paging check below still runs.
        if (servertime.getLists() != null && servertime.getLists().size() != 0) {
            datas.addAll(servertime.getLists());
        }
        severadapter.notifyDataSetChanged();
        // Example: now_page 3 with total_page 3 ends paging, and so does any now_page above
        // total_page.
        if (servertime.getNow_page() >= servertime.getTotal_page()) {
            //最后一页
            isOver = true;
            // The sentinel row has no data; the adapter hides its views, so it only closes the
            // list.
            ServerResult.ListsBean bean = new ServerResult.ListsBean();
            bean.isOver = true;
            datas.add(bean);
            severadapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab click restyles both tabs, empties the list and reloads page 1 with its own
        // is_display value.
        if (v.getId() == Already_text.getId()) {
            Already_text.setBackgroundResource(MResource.getIdByName(this.getActivity(), "drawable", "round_sever_top1"));
            soon_text.setBackgroundResource(MResource.getIdByName(this.getActivity(), "drawable", "round_sever_top2"));
            Already_text.setTextColor(Color.parseColor("#ffffff"));
            soon_text.setTextColor(Color.parseColor("#FF6905"));
            datas.clear();
            severadapter.notifyDataSetChanged();
            pagecode = 1;
            isOver = false;
            is_display = "1";
            initdato();
        } else if (v.getId() == soon_text.getId()) {
            Already_text.setBackgroundResource(MResource.getIdByName(this.getActivity(), "drawable", "round_sever_top3"));
            soon_text.setBackgroundResource(MResource.getIdByName(this.getActivity(), "drawable", "round_sever_top4"));
            Already_text.setTextColor(Color.parseColor("#FF6905"));
            soon_text.setTextColor(Color.parseColor("#ffffff"));
            datas.clear();
            severadapter.notifyDataSetChanged();
            pagecode = 1;
            isOver = false;
            is_display = "0";
            initdato();
        } else if (v.getId() == fragmentServerLl.getId()) {
            //什么都不干 防止穿透
        }
    }

    /**
     * Checks that the weak reference still resolves and that the fragment has a context with
     * resources, so initdatoEnd does not touch a detached fragment.
     */
    private boolean isServerFragmentAttached() {
        return serverFragmentWeakReference != null
                && serverFragmentWeakReference.get() != null
                && getContext() != null
                && getContext().getResources() != null;
    }

    /**
     * Reads datas directly, so each change to the list must be followed by notifyDataSetChanged.
     */
    class Severadapter extends BaseAdapter {


        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused, so the gray
            // background set for odd rows never carries over to an even row.
            convertView = View.inflate(getContext(), MResource.getIdByName(ServerFragment.this.getActivity(), "layout", "wancms_server_item"), null);
            TextView item_time_day = (TextView) convertView.findViewById(MResource.getIdByName(ServerFragment.this.getActivity(), "id", "item_time_day"));
            TextView item_time_hour = (TextView) convertView.findViewById(MResource.getIdByName(ServerFragment.this.getActivity(), "id", "item_time_hour"));
            TextView item_server_number = (TextView) convertView.findViewById(MResource.getIdByName(ServerFragment.this.getActivity(), "id", "item_server_number"));
            TextView item_server_xian = (TextView) convertView.findViewById(MResource.getIdByName(ServerFragment.this.getActivity(), "id", "item_server_xian"));
            LinearLayout item_server_li1 = (LinearLayout) convertView.findViewById(MResource.getIdByName(ServerFragment.this.getActivity(), "id", "item_server_li1"));

            // Odd positions (1, 3, 5...) get a gray background, which gives alternating row
            // shading.
            if (i % 2 == 1) {
                item_server_li1.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }

            // Sentinel rows hide both the divider and the content layout; null fields on normal
            // rows keep the layout's default text.
            if (datas.get(i).isOver) {
                item_server_xian.setVisibility(View.GONE);
                item_server_li1.setVisibility(View.GONE);
            } else {

                if (datas.get(i).getDay() != null) {
                    item_time_day.setText(datas.get(i).getDay());
                }
                if (datas.get(i).getHour() != null) {
                    item_time_hour.setText(datas.get(i).getHour());
                }
                if (datas.get(i).getServername() != null) {
                    item_server_number.setText(datas.get(i).getServername());
                }
            }

            return convertView;
        }
    }
}
