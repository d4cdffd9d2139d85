/*
 * Shows a list of ExclusiveEvent items as rows that display only the event name. Each row layout
 * is inflated once, its text view is cached in an ExclusiveEventHolder kept in the view's tag, and
 * the row is rebound on every getView call.
 */
package com.fendevio.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevio.sdk.model.ExclusiveEvent;
import com.fendevio.sdk.util.MResource;

import java.util.List;

public class MainExclusiveEventAdapter2 extends BaseAdapter {

    Context context;
    List<ExclusiveEvent> list;

    public MainExclusiveEventAdapter2(Context context, List<ExclusiveEvent> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and the bind in getView is also skipped for it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ExclusiveEventHolder exclusiveEventHolder;

        // A recycled row already holds its holder in the tag, so findViewById runs only on first
        // inflation.
        if (view == null){
            view = LayoutInflater.from(context).inflate(
                    MResource.getIdByName(context, "layout", "fragment_main_exclusive_event_item"), null);
            exclusiveEventHolder = new ExclusiveEventHolder(view);
            view.setTag(exclusiveEventHolder);
        }else {
            exclusiveEventHolder = (ExclusiveEventHolder) view.getTag();
        }

        if (list != null && list.size() > 0){
            exclusiveEventHolder.initData(list.get(i), i);
        }

        return view;
    }

    /**
     * Holds the one text view a row needs; a row has no click handling or position state.
     */
    public class ExclusiveEventHolder {

        TextView tvActivityName;

        ExclusiveEventHolder(View view){
            initView(view);
        }

        private void initView(View view) {
            tvActivityName = view.findViewById(MResource.getIdByName(context, "id", "main_item_tv_activity"));
        }

        public void initData(ExclusiveEvent exclusiveEvent, int position) {
            // The name is replaced on every bind, so a recycled row never keeps the previous
            // event's name.
            tvActivityName.setText(exclusiveEvent.getName());
        }
    }
}
