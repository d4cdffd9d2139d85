/*
 * Shows a list of GongLueResult.ListsBean items as rows, each with a tag, title and time, and
 * reports row taps to an OnMoreTipsListener. The layout and view ids are looked up by name through
 * MResource at runtime. getView reuses recycled rows by keeping a MoreTipsHolder in each view's
 * tag. Each bind records the row index in the holder, and the click handler reads the list at that
 * index when the row is tapped.
 */
package com.fendevio.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.util.MResource;

import java.util.List;

public class MoreTipsAdapter2 extends BaseAdapter {
    /**
     * Used both to inflate rows and to resolve resource ids by name, so it must be set before any
     * row is built.
     */
    Context context;
    List<GongLueResult.ListsBean> list;
    OnMoreTipsListener listener;

    public MoreTipsAdapter2(Context context, List<GongLueResult.ListsBean> list, OnMoreTipsListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter view never asks getItem or getView for a
        // position.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever items are added or removed before
        // a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MoreTipsHolder holder;
        if (view == null) {
            // This runs only for a new row; a recycled row skips the inflate and the four id
            // lookups.
            view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "item_activity_more_tips"), null);
            holder = new MoreTipsHolder(view);
            // The tag keeps the holder with its view, so a recycled row comes back with its
            // looked-up child views.
            view.setTag(holder);
        } else {
            holder = (MoreTipsHolder) view.getTag();
        }
        if (list != null && list.size() > 0) {
            holder.initData(list.get(i), i);
        }
        return view;
    }


    public class MoreTipsHolder {
        LinearLayout llTips;
        TextView tvTag;
        TextView tvTitle;
        TextView tvTime;
        /**
         * Rewritten on every bind, so the click listener set once in initView always sees the row
         * now shown.
         */
        int position;

        MoreTipsHolder(View view) {
            initView(view);
        }

        private void initView(View view) {
            tvTag = (TextView) view.findViewById(MResource.getIdByName(context, "id", "more_tips_tv_tag"));
            tvTitle = (TextView) view.findViewById(MResource.getIdByName(context, "id", "more_tips_tv_title"));
            tvTime = (TextView) view.findViewById(MResource.getIdByName(context, "id", "more_tips_tv_time"));
            llTips = (LinearLayout) view.findViewById(MResource.getIdByName(context, "id", "more_tips_ll_tips"));
            llTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read when the tap happens; if a view built for row 0 is rebound
                    // to row 5, the tap passes list.get(5).
                    listener.itemClick(list.get(position));
                }
            });
        }

        public void initData(GongLueResult.ListsBean bean, int position) {
            this.position = position;
            if (bean != null) {
                tvTag.setText(bean.getTag());
                tvTitle.setText(bean.getPost_title());
                tvTime.setText(bean.getTime());
                // An empty or null colour leaves the earlier text colour in place, so a recycled
                // row can keep the colour of the row it showed before.
                if (!TextUtils.isEmpty(bean.getColor())) {
                    // Color.parseColor accepts forms like "#RRGGBB" and throws
                    // IllegalArgumentException for text it cannot read.
                    tvTag.setTextColor(Color.parseColor(bean.getColor()));
                }
                if (!TextUtils.isEmpty(bean.getColorbg())) {
                    tvTag.setBackgroundColor(Color.parseColor(bean.getColorbg()));
                }
            }
        }
    }

    public interface OnMoreTipsListener {
        void itemClick(GongLueResult.ListsBean bean);
    }
}
