/*
 * Holds the price, coupon and view fields shared by payment fragments, and leaves view creation to
 * Fragment's default.
 */
package com.fendevio.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseFragment extends Fragment {
	protected Context ctx;
	protected TextView tv_count_number, tv_price_count,tv_pay;
	protected double cost_price; // 商品原价
	protected double paymoney; // 用户支付的金额
	protected View contentView;
	protected String cid = "0"; // 所选优惠券的ID，逗号分隔

	/**
	 * Returns Fragment's default, which is null, so subclasses that need a layout must override
	 * this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
