/*
 * Shows a list of DeductionInfo vouchers and coupons. Each row is inflated once and bound through
 * a DeductionNewHolder kept in the row's tag. The holder colours the ticket label by whether the
 * item's type equals DeductionFragmentConfig.VOUCHER, and picks one of four icons from that type
 * and the item's selected flag. Voucher rows show getAmount and other rows show getCoupon_money.
 * Taps on a row's content area go to the OnDeductionNewListener given to the constructor, along
 * with the row's position.
 */
package com.fendevio.sdk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevio.sdk.config.DeductionFragmentConfig;
import com.fendevio.sdk.domain.DeductionInfo;
import com.fendevio.sdk.util.MResource;

import java.util.List;

public class DeductionNewAdapter2 extends BaseAdapter {

    private OnDeductionNewListener listener;
    private Context context;
    private List<DeductionInfo> list;

    public DeductionNewAdapter2(Context context, List<DeductionInfo> list, OnDeductionNewListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this does not guard against a null list; it is only valid for 0 <= i <
        // getCount().
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        DeductionNewHolder deductionNewHolder;

        if (view == null) {
            // Inflated without a parent, so the XML root's layout_ attributes are not applied as
            // layout params. The holder is built once here and reused for every later bind of this
            // view.
            view = LayoutInflater.from(context).inflate(
                    MResource.getIdByName(context, "layout", "item_fragment_deduction_new"), null);
            deductionNewHolder = new DeductionNewHolder(view);
            view.setTag(deductionNewHolder);
        } else {
            deductionNewHolder = (DeductionNewHolder) view.getTag();
        }

        if (list != null && list.size() > 0) {
            // Runs on every call, so a recycled row is rewritten for item i. The position is
            // stored as well, and the click handler reads it later.
            deductionNewHolder.initData(list.get(i), i);
        }

        return view;
    }

    /**
     * Caches one row's views and the position the row was last bound to. It is its own click
     * listener, registered once on the content area when the row is inflated.
     */
    public class DeductionNewHolder implements View.OnClickListener{

        ImageView deductionLogo;
        TextView deductionGameName;
        TextView deductionMoney;
        TextView deductionConditions;
        TextView deductionTime;
        LinearLayout deductionContent;
        TextView tvTicket;
        /**
         * Updated on each bind so that a reused row reports the item it shows now, not the one it
         * was created for.
         */
        int position;

        DeductionNewHolder(View view){
            initView(view);
        }

        private void initView(View view){
            deductionLogo = view.findViewById(MResource.getIdByName(context, "id", "deduction_logo"));
            deductionGameName = view.findViewById(MResource.getIdByName(context, "id", "deduction_gamename"));
            deductionMoney = view.findViewById(MResource.getIdByName(context, "id", "deduction_money"));
            deductionConditions = view.findViewById(MResource.getIdByName(context, "id", "deduction_conditions"));
            deductionTime = view.findViewById(MResource.getIdByName(context, "id", "deduction_time"));
            deductionContent = view.findViewById(MResource.getIdByName(context, "id", "deduction_content"));
            tvTicket = view.findViewById(MResource.getIdByName(context, "id", "tv_ticket"));
            deductionContent.setOnClickListener(this);
        }

        /**
         * imageId is a drawable resource name such as "icon_judui", which MResource turns into an
         * id. The money string gets a 元 suffix, so "10" shows as "10元".
         */
        private void setVoucherData(String imageId, String money) {
            deductionLogo.setImageResource(MResource.getIdByName(context, "drawable", imageId));
            deductionMoney.setText(money + "元");
        }

        /**
         * When called from getView, voucherData is the same object as list.get(position), so the
         * fields read through the list below belong to it.
         */
        public void initData(DeductionInfo voucherData, int position) {
            this.position = position;
            if (voucherData != null){
                deductionGameName.setText(list.get(position).getCoupon_name());
                deductionConditions.setText(list.get(position).getRest_time());
                // Comparing with the constant first makes a null type fall into the non-"3" branch
                // instead of throwing.
                if (DeductionFragmentConfig.VOUCHER.equals(voucherData.getType())) {
                    tvTicket.setTextColor(ContextCompat.getColor(context, MResource.getIdByName(context, "color", "red5")));
                    tvTicket.setBackground(ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "fragment_deduction_new_item_tv_frame")));
                } else {
                    tvTicket.setTextColor(ContextCompat.getColor(context, MResource.getIdByName(context, "color", "orange8")));
                    tvTicket.setBackground(ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "fragment_deduction_new_item_tv_frame2")));
                }
                // Selected and unselected rows differ only in the icon: selected rows use
                // icon_judui or icon_yuandui, unselected rows use juxing or icon_yuan, for voucher
                // and non-voucher types respectively.
                if (voucherData.isSelected()) {
                    if (DeductionFragmentConfig.VOUCHER.equals(voucherData.getType())){
                        setVoucherData("icon_judui", list.get(position).getAmount());
                    }else {
                        setVoucherData("icon_yuandui", list.get(position).getCoupon_money());
                    }
                } else {
                    if (DeductionFragmentConfig.VOUCHER.equals(voucherData.getType())){
                        setVoucherData("juxing", list.get(position).getAmount());
                    }else{
                        setVoucherData("icon_yuan", list.get(position).getCoupon_money());
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // initView registers only deductionContent, so this id check matches taps on that
            // area.
            if (view.getId() == deductionContent.getId()){
                // The item is read at tap time through the stored position, so the list must still
                // hold that index when the tap arrives.
                listener.itemClick(list.get(position), position);
            }
        }
    }

    /**
     * Implemented by the screen that owns the list to react to a row tap; it receives the tapped
     * item and its index.
     */
    public interface OnDeductionNewListener{
        void itemClick(DeductionInfo voucherData, int position);
    }
}
