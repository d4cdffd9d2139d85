/*
 * Lists GongLueResult.ListsBean news items as rows with a tag and a title, inflating each row once
 * and keeping a NewsHolder in its tag. The holder remembers the tag's original text colours and
 * background from the layout. On each bind it applies the item's colour and background colour
 * strings when present, or puts the originals back. Tapping a row calls the OnMainNewsListener
 * with the item at the row's current position.
 */
package com.fendevio.sdk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public class MainNewsAdapter2 extends BaseAdapter {

    private OnMainNewsListener listener;
    private Context context;
    private List<GongLueResult.ListsBean> list;

    public MainNewsAdapter2(Context context, List<GongLueResult.ListsBean> list, OnMainNewsListener listener){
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

        NewsHolder newsHolder;

        if (view == null){
            view = LayoutInflater.from(context).inflate(
                    MResource.getIdByName(context, "layout", "fragment_main_news_item"), null);
            newsHolder = new NewsHolder(view);
            view.setTag(newsHolder);
        }else {
            newsHolder = (NewsHolder) view.getTag();
        }

        // Rebinding on each call, together with the restore branches in initData, keeps a reused
        // row from showing an earlier item's tag styling.
        if (list != null && list.size() > 0){
            newsHolder.initData(list.get(i), i);
        }

        return view;
    }

    public class NewsHolder {

        TextView tvTag;
        TextView tvTitle;
        LinearLayout llNews;
        /**
         * Updated on every bind and read by the click listener, so a reused row reports its
         * current item.
         */
        int position;
        // The tag's colours from the layout, restored for an item that gives none; an item's
        // background is set as a new drawable, so the layout's one keeps its colour.
        ColorStateList tagTextColors;
        Drawable tagBackground;

        NewsHolder(View view){
            initView(view);
        }

        private void initView(View view) {
            tvTag = view.findViewById(MResource.getIdByName(context, "id", "main_news_tv_tag"));
            tvTitle = view.findViewById(MResource.getIdByName(context, "id", "main_news_tv_title"));
            llNews = view.findViewById(MResource.getIdByName(context, "id", "main_news_ll_news"));
            // Captured here, right after inflation and before any initData call, so these hold the
            // layout's values rather than an earlier item's colours.
            tagTextColors = tvTag.getTextColors();
            tagBackground = tvTag.getBackground();

            // One listener per inflated row; it looks up the item through position when tapped, so
            // the list must still contain that index.
            llNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.itemClick(list.get(position));
                }
            });
        }

        public void initData(GongLueResult.ListsBean listsBean, int position) {
            this.position = position;
            tvTag.setText(listsBean.getTag());
            tvTitle.setText(listsBean.getPost_title());
            // Each colour is applied only when non-empty; otherwise the layout's colour is restored,
            // so a recycled row does not keep the previous item's.
            if (!TextUtils.isEmpty(listsBean.getColor())){
                // Color.parseColor throws IllegalArgumentException for a non-empty string it
                // cannot parse.
                tvTag.setTextColor(Color.parseColor(listsBean.getColor()));
            } else {
                tvTag.setTextColor(tagTextColors);
            }
            if (!TextUtils.isEmpty(listsBean.getColorbg())){
                // getColorbg() is a colour string here; for example "#FF0000" gives a plain red
                // ColorDrawable that replaces the tag's background.
                tvTag.setBackground(new ColorDrawable(Color.parseColor(listsBean.getColorbg())));
            } else {
                tvTag.setBackground(tagBackground);
            }
        }
    }

    /**
     * Implemented by the owner of the list to handle a tapped news item.
     */
    public interface OnMainNewsListener{
        void itemClick(GongLueResult.ListsBean listsBean);
    }
}
