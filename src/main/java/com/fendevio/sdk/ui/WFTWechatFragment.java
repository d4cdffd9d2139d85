/*
 * Runs a WeChat-channel payment screen inside a host activity. onCreate copies the order details
 * from the activity's launch intent, onCreateView shows the price, product name and username, and
 * the pay button calls pay(). pay() shows a loading dialog, creates an order number and asks
 * GetDataImpl.WFTServer for a payment URL on a background thread. It then opens WFTWebPayActivity
 * with that URL under request code 9, and onActivityResult closes the host activity when that
 * request returns. onCreate must run before onCreateView, because the view reads the fields that
 * onCreate fills.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;

import java.util.Random;

import org.json.JSONObject;

public class WFTWechatFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "ZifubaoFragment";
	private static final int RQF_PAY = 1000;
	private RelativeLayout ll_acount_surplus;
	private TextView  tv_desc, tv_gold_count , tv_ttb_count;
	private String roleid;
	private Double charge_money;
	private JSONObject payDate;
	private String orderid;
	private Activity mcActivity;
	private String serverid;//区服ID
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;

	/**
	 * 生成唯一订单号
	 * 
	 * @return
	 */
	private String getOutTradeNo() {
		// 除高端硬件设备外，那种工程的真随机数其实都是伪随机
		Random r = new Random();
		// nextInt(9999) yields 0 to 9998, the modulo folds that into 0 to 8999, and adding 1000
		// shifts it up; for example, a draw of 9500 becomes 500 and then 1500. The suffix always
		// has four digits, so the order number is the millisecond count followed by exactly four
		// digits.
		int end4 = r.nextInt(9999) % (9000) + 1000; // 这样的话得到的随机数的范围是[1000,9999]
		return new String(System.currentTimeMillis() + "" + end4);
	}

	/**
	 * 支付成功之后回调的方法
	 *
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either match closes the whole host activity, so the payment page returning with any
		// result ends the flow, as does any other request that returns result code 9.
		if (requestCode == 9 || resultCode == 9) {
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tv_pay.getId()) {// "确实充值"
			Logger.msg("确定支付");
			pay();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplicationContext();
		mcActivity = getActivity();
		Intent intent = getActivity().getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		// A missing money extra falls back to 1, which is then both shown as the price and sent to
		// the server.
		charge_money = intent.getDoubleExtra("money", 1);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "ttw_alipay_pay"), null);

		// 价格
		tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
		// 确实支付
		tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
		// 描述 商品
		tv_desc = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_desc"));
		tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
		tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
		ll_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id",
				"ll_acount_surplus"));
		ll_acount_surplus.setVisibility(View.GONE);

		// 金额
		tv_price_count.setText(String.valueOf(charge_money));
		tv_gold_count.setText(productname);
		tv_count_number.setText(WancmsSDKAppService.userinfo.username);
		tv_pay.setOnClickListener(this);

		return contentView;
	}

	/**
	 * 微信付款
	 */
	public void pay() {

		DialogUtil.showDialog(getActivity(), "正在努力的加载...");
		new AsyncTask<Void, Void, ResultCode>() {

			protected ResultCode doInBackground(Void... params) {

				ResultCode resultCode = null;

				// A new order number is made on each click, on the worker thread; onPostExecute
				// later reads the same field to forward it, and AsyncTask runs that after
				// doInBackground.
				orderid = getOutTradeNo();
				try {

					resultCode = GetDataImpl.getInstance(ctx).WFTServer(("wx"), charge_money,
							WancmsSDKAppService.userinfo.username, roleid, serverid,
							WancmsSDKAppService.gameid, orderid, WancmsSDKAppService.dm.imeil,
							WancmsSDKAppService.appid, WancmsSDKAppService.agentid,
							productname, productdesc, fcallbackurl, attach);// 微信

				} catch (Exception e) {
					// On an exception resultCode stays null, which onPostExecute treats the same
					// as a rejected request.
					e.printStackTrace();
				}
				return resultCode;
			};

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only code 1 continues; for null or any other code the dialog is closed and
				// nothing else happens. On success, result.msg is used as the payment page URL.
				if (result != null && result.code == 1) {
					String url = result.msg;
					Intent it = new Intent(getActivity(), WFTWebPayActivity.class);
					it.putExtra("url", url);
					it.putExtra("roleid", roleid);
					it.putExtra("orderid", orderid);
					it.putExtra("money", charge_money);
					// Started from the fragment, so the result returns to this fragment's
					// onActivityResult with request code 9.
					startActivityForResult(it, 9);
				}
			};
		}.execute();
		return;
	}

}
