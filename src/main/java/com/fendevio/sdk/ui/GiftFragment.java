/*
 * Shows a paged list of gift packs and lets the user copy a claimed code or claim a new one. Pages
 * come from GetDataImpl in background tasks, each handed back to getGiftEnd, while a claim goes
 * through getReceive and getReceiveEnd. The fields datas, pagecode, isOver and listCount are
 * shared by the refresh listener, the scroll listener, the claim path and the task callbacks, all
 * of them on the UI thread except the network calls. Pull-to-refresh and a successful claim both
 * clear the list and start again from page 1. Scrolling to the end and stopping asks for the next
 * page.
 */
package com.fendevio.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.domain.GiftReceiveResult;
import com.fendevio.sdk.domain.GiftResult;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends Fragment {
    /**
     * Set in onCreateView; the task callbacks deliver results only while isGiftFragmentAttached
     * finds this reference still holding the fragment.
     */
    WeakReference<GiftFragment> giftFragmentWeakReference;

    private View fragmentview;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backs GiftAdapter directly. getGiftEnd appends to it, while refresh and a successful claim
     * clear it.
     */
    private List<GiftResult.ListsBean> datas;
    private ListView gift_list;
    private  GiftAdapter  adapter;

    /**
     * Becomes true once a page reports it is the last one. While it is true, reaching the end of
     * the list shows a toast instead of loading.
     */
    private boolean isOver=false;
    /**
     * 1-based page that the next getgift asks for. The scroll listener increments it, refresh and
     * claim reset it to 1, and a failed page steps it back.
     */
    private int pagecode=1;
    /**
     * Counts the loads of page 1 (first load, refresh, reload after a claim); a result of a load
     * started before the latest of them is dropped.
     */
    private int listCount;

    /**
     * Millisecond timestamps that throttle end-of-list loads. timestart begins at 0, so the first
     * idle at the bottom always passes the 2000 ms check.
     */
    private double timestart = 0;
    private double timeend = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before getgift below, or the first load's callback would find no reference
        // and drop its result.
        giftFragmentWeakReference=new WeakReference<GiftFragment>(this);
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift"), container, false);
        init();
        // First load: pagecode is 1 here, so listCount becomes 1 and this load's token is 1.
        getgift();
        return fragmentview;
    }

    /**
     * Appends one page. A null result or null list leaves datas and isOver unchanged and steps the
     * page number back, so a failed page can be retried by scrolling again.
     */
    private void getGiftEnd(GiftResult result) {
        if (result!=null&&result.getLists()!=null) {
            datas.addAll(result.getLists());
            adapter.notifyDataSetChanged();
            // A page whose now_page equals total_page ends paging. For example, with 3 pages in
            // all, the result for page 3 sets isOver.
            if (result.getNow_page() == result.getTotal_page()) {
                isOver = true;
            }
        } else if (pagecode > 1) {
            // For example, if page 3 fails, pagecode drops to 2, and the next end-of-list scroll
            // increments it back to 3 and asks for it again. Page 1 is never stepped below 1.
            pagecode--;
        }
    }
    /**
     * A null claim result, from a thrown exception in getReceive, is ignored without feedback.
     */
    private void getReceiveEnd(GiftReceiveResult result) {
        if (result == null) {
            return;
        }
        // Only an a value of "1" leads to a reload. Any other value shows B's text as a toast and
        // leaves the list as it is.
        if(result.getA().equals("1")){
            // pagecode must be 1 before getgift so that the reload bumps listCount, which drops
            // any page load still running.
            pagecode=1;
            datas.clear();
            isOver=false;
            adapter.notifyDataSetChanged();
            getgift();
        }else {
            Toast.makeText(getActivity(), result.getB().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 礼包领取数据请求
     */
    public void getReceive(final String id) {
        // The claim request runs off the UI thread. Any exception is printed and turns into a null
        // result for getReceiveEnd.
        AsyncTask<Void, Void, GiftReceiveResult> task = new AsyncTask<Void, Void, GiftReceiveResult>() {

            @Override
            protected GiftReceiveResult doInBackground(Void... params) {

                GiftReceiveResult result = null;

                try {
                    result = GetDataImpl.getInstance(getActivity()).GetGiftReceive(id);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return result;
            }

            protected void onPostExecute(GiftReceiveResult result) {
                super.onPostExecute(result);
                // The result is dropped if the fragment was collected or has lost its context
                // while the request ran.
                if(isGiftFragmentAttached()){
                    giftFragmentWeakReference.get().getReceiveEnd(result);
                }
            };

        };
        task.execute();
    }
    /**
     * 礼包页面数据请求
     */
    public void getgift() {
        // Page-1 loads take a new token, and later pages reuse the current one. For example, the
        // first load holds 1, then a refresh makes listCount 2, so when the first load returns, 1
        // != 2 and its result is dropped. A page-2 load started before that refresh is dropped the
        // same way.
        final int load = pagecode == 1 ? ++listCount : listCount;
        AsyncTask<Void, Void, GiftResult> task = new AsyncTask<Void, Void, GiftResult>() {

            @Override
            protected GiftResult doInBackground(Void... params) {

                GiftResult result = null;

                try {
                    // pagecode is read when the background work runs, and is sent as a decimal
                    // string.
                    result = GetDataImpl.getInstance(getActivity()).GetGiftDatas(pagecode+"");
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return result;
            }

            protected void onPostExecute(GiftResult result) {
                // Delivery requires both that no newer page-1 load has started and that the
                // fragment is still attached.
                if(load == listCount && isGiftFragmentAttached()){
                    giftFragmentWeakReference.get().getGiftEnd(result);
                }
            };

        };
        task.execute();
    }
    /**
     * Lets GiftAdapter report which row's button was pressed; init supplies the implementation.
     */
    public interface onItemFuZhiListener {
        void onFuzhiClick(int position);

    }
    public void init(){
        // Created before the adapter, which reads it in getCount.
        datas=new ArrayList<GiftResult.ListsBean>();
        gift_list=(ListView)fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "gift_list"));
        swipeRefreshLayout=(SwipeRefreshLayout)fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the same state as a successful claim. The adapter is notified
                // first so the emptied list is drawn at once.
                datas.clear();
                isOver=false;
                pagecode=1;
                adapter.notifyDataSetChanged();
                getgift();
                // The spinner is hidden right after the load starts, not when its result arrives.
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        adapter= new GiftAdapter();
        adapter.setOnItemFuZhiClickListener(new onItemFuZhiListener() {
            @Override
            public void onFuzhiClick(int position) {
                // Rows whose getstatus is "1" copy their code to the clipboard and show the
                // instructions in a dialog. Other rows ask to claim by id unless percentage is
                // "0", in which case the press does nothing.
                if(datas.get(position).getGetstatus().equals("1")){
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("simple text",datas.get(position).getCode());
// 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    // The toast text means that the code was copied and should be used soon.
                    Toast.makeText(getActivity(), "复制成功，请尽早使用", Toast.LENGTH_SHORT).show();
                    GiftDIalog giftDIalog = new GiftDIalog(getActivity());
                    giftDIalog.settext(datas.get(position).getInstructions());
                    giftDIalog.show();

                }else if(!datas.get(position).getPercentage().equals("0")){
                    getReceive(datas.get(position).getId());
                }
            }
        });
        gift_list.setAdapter(adapter);
        gift_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the last row becomes visible, and stays true until an idle state at least
            // 2000 ms after the last handled one consumes it.
            boolean isLastRow = false;
            //AbsListView view:访问的AbsListView对象。
            //int firstVisibleItem: 当前能看到的第一个Item对应ListView总数里的位置。
            //int visibleItemCount: 当前能看到的Item个数。
            //int totalItemCount: ListView中所有Item的条数。
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with first visible 5, 5 visible and 10 in total, 5 + 5 == 10, so
                // the end is in view. An empty list never counts.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                        && totalItemCount > 0 ) {
                    isLastRow = true;
                }
            }
            //AbsListView view: AbsListView的子类的实例，也就是访问响应事件的View对象，例如ListView。
            //int scrollState: 当前View对象的状态。
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                // Milliseconds since the last handled end-of-list stop. For example, last handled
                // at 10000 and now 11500 gives 1500, so this stop is ignored.
                double t = timeend - timestart;
                //AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 表示当前的View处于IDLE（静止）状态。
                if(isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&t>2000){
                    if(!isOver){
                        // Incremented before getgift so the task requests the new page. Because
                        // pagecode is above 1, listCount stays the same.
                        pagecode++;
                        getgift();
                    }else{
                        Toast.makeText(getActivity(), "没有更多数据",
                                Toast.LENGTH_SHORT).show();
                    }
                    // Both the flag and the throttle start are reset only when a stop is handled,
                    // whether it loaded a page or showed the end toast.
                    isLastRow = false;
                    timestart=timeend;
                }
            }
        });

    }
    /**
     * Inflates a fresh row view on every call, without reusing convertView, choosing one of two
     * layouts by the row's getstatus.
     */
    class GiftAdapter extends BaseAdapter{

        private  onItemFuZhiListener mOnItemFuZhiListener;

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
            View inflate=null;
            // Claimed rows show the code itself. The other layout shows how many have claimed, the
            // percentage left and a progress bar.
            if(datas.get(position).getGetstatus().equals("1")){
                 inflate = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "wancms_item_gift"), null);
                TextView item_gift_title = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_title"));
                item_gift_title.setText(datas.get(position).getExcerpt());
                TextView item_gift_number = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_number"));
                item_gift_number.setText(datas.get(position).getCode());
                TextView item_gift_name = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_name"));
                item_gift_name.setText(datas.get(position).getName());
            }else {
                inflate  = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "wancms_item_gift2"), null);
                TextView item_gift_title = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_title"));
                item_gift_title.setText(datas.get(position).getExcerpt());

                TextView item_gift_name = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_name"));
                item_gift_name.setText(datas.get(position).getName());

                TextView item_gift_received = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_received"));
                item_gift_received.setText("已有"+ datas.get(position).getPart_num()+"人领取");

                TextView item_gift_surplus = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_surplus"));
                // Percentage must be an integer string, or parseInt throws and the row cannot be
                // drawn.
                int percentage = Integer.parseInt(datas.get(position).getPercentage());
                item_gift_surplus.setText("剩余"+ datas.get(position).getPercentage()+"%");

                ProgressBar progressBar = (ProgressBar)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_jindu"));
                // The progress is percentage × 100, so "35" gives 3500.
                progressBar.setProgress(percentage*10000/100);
                // An exhausted row greys its button and relabels it with text meaning "all taken".
                // onFuzhiClick ignores presses on such rows.
                if(datas.get(position).getPercentage().equals("0")){
                    TextView item_gift_fuzhi = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_fuzhi"));
                    item_gift_fuzhi.setText("已抢完");
                    item_gift_fuzhi.setTextColor(Color.parseColor("#9a9a9a"));
                    item_gift_fuzhi.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_fuzhi_huise"));
                }
            }
            // Both layouts must contain item_gift_fuzhi. The click reports the final position
            // captured for this row.
            TextView item_gift_fuzhi = (TextView)inflate.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_fuzhi"));
            item_gift_fuzhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set in init before the adapter is attached to the list, so
                    // it is present by the time rows are drawn.
                    mOnItemFuZhiListener.onFuzhiClick(position);
                }
            });
            return inflate;
        }
        public void setOnItemFuZhiClickListener(onItemFuZhiListener mOnItemFuZhiListener) {
            this.mOnItemFuZhiListener = mOnItemFuZhiListener;
        }

    }
    /**
     * True only when the weak reference exists and still holds the fragment, and the fragment has
     * a context with resources.
     */
    private boolean isGiftFragmentAttached() {

        return giftFragmentWeakReference != null && giftFragmentWeakReference.get() != null && getContext() != null && getContext().getResources() != null;
    }


}
