/*
 * Binds a list of DeductionInfo coupons to list rows. Each row layout is inflated once and its
 * child views are cached in a ViewHolder stored as the view's tag. getView reuses a recycled row
 * when it gets one, fills in the game name, amount, minimum-spend condition and validity text, and
 * picks the use button's background and label from the item's av flag. Layouts, ids and drawables
 * are looked up by name through MResource rather than through R constants.
 */
package com.fendevio.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevio.sdk.domain.DeductionInfo;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class DeductionAdapter extends BaseAdapter {
	/**
	 * Overwritten by the constructor, which keeps the caller's list by reference, so later changes
	 * to that list show here after notifyDataSetChanged.
	 */
	private List<DeductionInfo> mdatas = new ArrayList<>();
	private Context context;

	public DeductionAdapter(Context context, List<DeductionInfo> items) {
		this.mdatas = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mdatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the DeductionInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder holder;
		// Only a fresh row is inflated and searched with findViewById. A recycled row already
		// carries its holder in the tag set below, so the lookups run once per row view.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					MResource.getIdByName(context, "layout", "wancms_deduction_layout"), null);
			holder = new ViewHolder();
			holder.gameName = (TextView) contentView
					.findViewById(MResource.getIdByName(context, "id", "deduction_gamename"));
			holder.amount = (TextView) contentView
					.findViewById(MResource.getIdByName(context, "id", "deduction_money"));
			holder.condition = contentView
					.findViewById(MResource.getIdByName(context, "id", "deduction_conditions"));
			holder.validity = contentView
					.findViewById(MResource.getIdByName(context, "id", "deduction_time"));
			holder.use = (TextView) contentView
					.findViewById(MResource.getIdByName(context, "id", "deduction_use"));
			holder.logo = (ImageView) contentView
					.findViewById(MResource.getIdByName(context, "id", "deduction_logo"));

			contentView.setTag(holder);

		} else {
			holder = (ViewHolder) contentView.getTag();

		}

		// Each text is a fixed label prefix followed by the item's field, and all four are set
		// again on every bind.
		holder.gameName.setText("游戏名称：" + mdatas.get(position).getGamename());
		holder.amount.setText("金额：" + mdatas.get(position).getCoupon_money());
		holder.condition.setText("使用条件：满" + mdatas.get(position).getPay_money() + "元可用");
		holder.validity.setText("有效期：" + mdatas.get(position).getAv_time());
		// Only the exact string "1" marks the coupon usable; any other value gets the gray
		// background and the unusable label. getAv() must not be null, because equals is called on
		// it.
		if (mdatas.get(position).getAv().equals("1")){
			holder.use.setBackgroundResource(MResource.getIdByName(context, "drawable", "deduction_btn_bg"));
			holder.use.setText("使用");
		}else {
			holder.use.setBackgroundResource(MResource.getIdByName(context, "drawable", "deduction_btn_bg_gray"));
			holder.use.setText("不可用");
		}

		return contentView;
	}

	class ViewHolder {
		private TextView gameName;
		private TextView amount;
		private TextView condition;
		private TextView validity;
		private TextView use;
		private ImageView logo;
	}
}
