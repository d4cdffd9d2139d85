/*
 * Lists GongLueResult.ListsBean events as rows showing a tag and a title. Each row view is
 * inflated once, with its ExclusiveEventHolder stored in the tag. When an item supplies a colour
 * string, that colour is parsed and used for both the tag text and a border stroke on the tag's
 * background. Tapping a row's container calls the OnExclusiveEventListener with the item at the
 * row's current position.
 */
package com.fendevio.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.util.DimensionUtil;
import com.fendevio.sdk.util.MResource;

import java.util.List;

public class ExclusiveEventAdapter2 extends BaseAdapter {

    private List<GongLueResult.ListsBean> list;
    Context context;
    OnExclusiveEventListener listener;

    public ExclusiveEventAdapter2(Context context, List<GongLueResult.ListsBean> list, OnExclusiveEventListener listener){
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list != null ? list.size():0;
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

        if (view == null){
            view = LayoutInflater.from(context).inflate(
                    MResource.getIdByName(context, "layout", "item_activity_exclusive_event"), null);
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

    public class ExclusiveEventHolder {

        TextView tvTag;
        TextView tvTitle;
        LinearLayout llExclusiveEvent;
        /**
         * Set on every bind and read by the click listener, so a reused row passes on the item it
         * currently shows.
         */
        int position;

        ExclusiveEventHolder(View view){
            initView(view);
        }

        private void initView(View view) {
            tvTag = view.findViewById(MResource.getIdByName(context, "id", "tv_tag"));
            tvTitle = view.findViewById(MResource.getIdByName(context, "id", "tv_title"));
            llExclusiveEvent = view.findViewById(MResource.getIdByName(context, "id", "ll_exclusive_event"));

            // Registered once per inflated row rather than on each bind; the position field is
            // what ties it to the current item.
            llExclusiveEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // list.get must still find this index at tap time, so the list should not
                    // shrink between a bind and a click.
                    listener.itemClick(list.get(position));
                }
            });
        }

        public void initData(GongLueResult.ListsBean listsBean, int position) {
            this.position = position;
            // Nothing is written for a null item.
            if (listsBean != null){
                tvTag.setText(listsBean.getTag());
                tvTitle.setText(listsBean.getPost_title());
                // An empty or null colour skips parsing, because Color.parseColor throws
                // IllegalArgumentException on a string it cannot read. A non-empty value must be
                // in a form it accepts, such as "#RRGGBB".
                if (!TextUtils.isEmpty(listsBean.getColor())){
                    // Assumes the tag's background in the layout is a GradientDrawable; another
                    // drawable type throws ClassCastException. Mutated so that each row's border
                    // keeps its own colour instead of sharing the layout drawable's state.
                    GradientDrawable drawable = (GradientDrawable) tvTag.getBackground().mutate();
                    tvTag.setTextColor(Color.parseColor(listsBean.getColor()));
                    // The stroke uses the same parsed colour as the text, so the tag text and its
                    // border match.
                    drawable.setStroke(DimensionUtil.dip2px(context, 1), Color.parseColor(listsBean.getColor()));
                }
            }
        }
    }

    public interface OnExclusiveEventListener{
        void itemClick(GongLueResult.ListsBean listsBean);
    }
}
