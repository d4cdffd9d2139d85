/*
 * Turns the payment details carried by the host activity's intent into a web payment request.
 * setContext must run first: it stores the activity and copies role, server, prices, discount, cid
 * and product fields, which pay and the tv_pay click later put into intent extras. Both paths stop
 * with a toast when there is no network or WeChat is not installed, then start a pay page with
 * request code 200.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkImpl;
import com.fendevio.sdk.util.Util;

public class HaiBeiWeChatFragment extends BaseFragment implements View.OnClickListener {
	private double charge_money;
	private TextView tv_desc;

	private LinearLayout lldicount;
	private TextView tv_gold_count;
	private RelativeLayout ll_acount_surplus;
	private TextView tv_discount_money;
	private Activity context;
	private String serverid;
	private String roleid;
	private double discount = 1;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either condition is enough. Any result for the request started with code 200 closes the
		// host, and so does result code 300 from any request. context is set only by setContext.
		if (requestCode == 200 || resultCode == 300) {
			context.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the price view are ignored; only tv_pay starts a payment.
		if (v.getId() == tv_price_count.getId()) {
		} else if (v.getId() == tv_pay.getId()) {
			Logger.msg("确定微信支付");
			if (!NetworkImpl.isNetWorkConneted(context)) {
				Toast.makeText(context,
						ctx.getString(MResource.getIdByName(ctx, "string", "net_error")),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// com.tencent.mm is the WeChat package name, matching the install-WeChat toast below.
			if (Util.isQQClientAvailable(getContext(), "com.tencent.mm")) {
				Intent intent = new Intent(ctx, JZWebPayActivity.class);
				intent.putExtra("username", WancmsSDKAppService.userinfo.username);
				intent.putExtra("productname", productname);
				// price is the amount actually charged (paymoney), while cost_price is the
				// original amount. For money 10 and paymoney 8, the extras carry price 8 and
				// cost_price 10.
				intent.putExtra("price", charge_money);
				intent.putExtra("discount", discount);
				intent.putExtra("cost_price", cost_price);
				intent.putExtra("payid", "29");
				intent.putExtra("serverid", serverid);
				intent.putExtra("roleid", roleid);
				intent.putExtra("productdesc", productdesc);
				intent.putExtra("fcallbackurl", fcallbackurl);
				intent.putExtra("attach", attach);
				intent.putExtra("cid",cid);
				// Started from the fragment, so the result returns to this fragment's
				// onActivityResult with request code 200.
				startActivityForResult(intent, 200);
			} else {
				Toast.makeText(ctx, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Same checks and extras as the tv_pay click, but it opens HaiBeiWebPayActivity through the
	 * stored activity, so the result goes to that activity's onActivityResult.
	 */
	public void pay() {
		Logger.msg("确定微信支付");
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(
					context,
					ctx.getString(MResource.getIdByName(context, "string",
							"net_error")), Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isQQClientAvailable(context, "com.tencent.mm")) {
			Intent intent = new Intent(context, HaiBeiWebPayActivity.class);
			intent.putExtra("username", WancmsSDKAppService.userinfo.username);
			intent.putExtra("productname", productname);
			intent.putExtra("price", charge_money);
			intent.putExtra("discount", discount);
			intent.putExtra("cost_price", cost_price);
			// HaiBeiWebPayActivity maps payid "15" to type "zfb" and any other value to "wx", so
			// "29" makes it charge with type "wx".
			intent.putExtra("payid", "29");
			intent.putExtra("serverid", serverid);
			intent.putExtra("roleid", roleid);
			intent.putExtra("productdesc", productdesc);
			intent.putExtra("fcallbackurl", fcallbackurl);
			intent.putExtra("attach", attach);
			intent.putExtra("cid",cid);
			context.startActivityForResult(intent, 200);
		} else {
			Toast.makeText(ctx, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must be called before pay or onClick, since both read context and the fields copied here.
	 * Missing extras fall back to 0 for money and to 1 for paymoney and discount; string extras
	 * stay null.
	 */
	public void setContext(Activity context) {
		this.context = context;
		Intent intent = context.getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		cost_price = intent.getDoubleExtra("money", 0); //默认传入原价
		//实际充值价格
		paymoney = intent.getDoubleExtra("paymoney", 1);
		discount = intent.getDoubleExtra("discount", 1);
		cid =  intent.getStringExtra("cid");
		charge_money = paymoney;
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");

	}

	private View.OnFocusChangeListener fc_et_money = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}
	};

	private TextWatcher tw_et_money = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


}
