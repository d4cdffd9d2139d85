/*
 * Fills a numbered list of help entries from GongLueResult.ListsBean items. Each row is inflated
 * once and its views are kept in a DjqHelpHolder stored as the row's tag. Each bind writes the
 * 1-based row number, the item's color text, and an image whose drawable name comes from the
 * item's colorbg field.
 */
package com.fendevio.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.util.MResource;

import java.util.List;

public class DjqHelpAdapter2 extends BaseAdapter {

    private OnDjqHelpListener listener;
    private Context context;
    private List<GongLueResult.ListsBean> list;

    public DjqHelpAdapter2(Context context, List<GongLueResult.ListsBean> list, OnDjqHelpListener listener){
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

        DjqHelpHolder djqHelpHolder;

        if (view == null){
            view = LayoutInflater.from(context).inflate(
                    MResource.getIdByName(context, "layout", "item_activity_djq_help"), null);
            djqHelpHolder = new DjqHelpHolder(view);
            view.setTag(djqHelpHolder);
        }else {
            djqHelpHolder = (DjqHelpHolder) view.getTag();
        }

        // A recycled row's holder is reused, and initData overwrites all three views, so nothing
        // from the previous item remains.
        if (list != null && list.size() > 0){
            djqHelpHolder.initData(list.get(i), i);
        }

        return view;
    }

    public class DjqHelpHolder {

        TextView tvSize;
        TextView tvHelp;
        ImageView ivHelp;
        int position;

        DjqHelpHolder(View view){
            initView(view);
        }

        private void initView(View view) {
            tvSize = view.findViewById(MResource.getIdByName(context, "id", "tv_size"));
            tvHelp = view.findViewById(MResource.getIdByName(context, "id", "tv_help"));
            ivHelp = view.findViewById(MResource.getIdByName(context, "id", "iv_help"));
        }

        public void initData(GongLueResult.ListsBean djqHelpData, int position) {
            this.position = position;
            // Numbering is 1-based: the first row, at position 0, shows "1", and the tenth shows
            // "10".
            tvSize.setText(String.valueOf(position + 1));
            tvHelp.setText(djqHelpData.getColor());
            // getColorbg() is taken as a drawable resource name, not a colour value, and MResource
            // resolves it to an id.
            ivHelp.setImageResource(MResource.getIdByName(context, "drawable", djqHelpData.getColorbg()));
        }
    }

    /**
     * Callback type that the constructor accepts and stores in listener; it passes the tapped
     * ListsBean.
     */
    public interface OnDjqHelpListener{
        void itemClick(GongLueResult.ListsBean listsBean);
    }
}
