/*
 * Starts a WeChat-type web payment for an in-game purchase and closes the host screen once it is
 * over. onCreate reads role, server, amount and product details from the host activity's intent.
 * onCreateView shows the amount, product name and user name. The pay button runs pay(), which asks
 * the server in the background for a pay URL under a fresh order number. A reply with code 1 opens
 * YYWebPayActivity with request code 600, and its return finishes the host activity. The handler
 * turns a "{code};{msg}" result string into a success or error call on
 * ChargeActivity.paymentListener and sets ChargeView.ischarge to match.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.view.ChargeView;

import java.util.Random;

public class YYWeChatFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "ZifubaoFragment";

	private double charge_money;
	private String roleid, serverid;
	private String productname, productdesc, fcallbackurl, attach;
	private String orderid;
	private Activity mcActivity;
	private RelativeLayout ll_acount_surplus;

	private TextView tv_gold_count, tv_desc, tv_ttb_count;

	/**
	 * The only message code the handler acts on; it ignores any other code.
	 */
	private static final int RQF_PAY = 1000;

	// 获得商户订单号
	private String getOutTradeNo() {
		// The order number is the current millisecond time followed by a four-digit random suffix.
		long times = System.currentTimeMillis();
		Random random = new Random();
		// 四位数随机数
		int a = random.nextInt(9999);
		// nextInt(9999) gives 0 to 9998, so a % 9000 + 1000 always falls in 1000 to 9999; for a =
		// 9500 the suffix is 500 + 1000 = 1500.
		String random_number = (a % 9000) + 1000 + "";
		return String.valueOf(times) + random_number;
	}

	// 支付结果
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:

				String result = (String) msg.obj;

				if (result != null) {
					// Each part keeps only the text between its first "{" and last "}":
					// "a={9000};b={done}" yields code 9000 and message "done".
					String[] split = result.split(";");
					int indexOf = split[0].indexOf("{");
					int lastIndexOf = split[0].lastIndexOf("}");
					split[0] = split[0].substring(indexOf + 1, lastIndexOf);

					int parseInt = Integer.parseInt(split[0]);

					indexOf = split[1].indexOf("{");
					lastIndexOf = split[1].lastIndexOf("}");
					split[1] = split[1].substring(indexOf + 1, lastIndexOf);

					String string = split[1];

					// Only code 9000 counts as success; any other parsed code is passed on as the
					// error code, together with the message text.
					if (parseInt == 9000) {
						ChargeView.ischarge = true;
						PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
						paymentCallbackInfo.money = charge_money;
						paymentCallbackInfo.msg = string;

						ChargeActivity.paymentListener
								.paymentSuccess(paymentCallbackInfo);
					} else {
						ChargeView.ischarge = false;
						PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
						paymentErrorMsg.code = parseInt;
						paymentErrorMsg.msg = string;
						paymentErrorMsg.money = charge_money;

						ChargeActivity.paymentListener
								.paymentError(paymentErrorMsg);
					}
				} else {
					// With no result string the outcome is unknown, so an error with the fixed
					// code 88888888 is reported.
					ChargeView.ischarge = false;
					PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
					paymentErrorMsg.code = 88888888;
					paymentErrorMsg.msg = "无法判别充值是否成功！具体请查看后台数据";
					paymentErrorMsg.money = charge_money;
					ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
				}

				// The host activity closes after the listener is told, whichever branch ran.
				mcActivity.finish();
				Logger.msg("result:" + result);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// pay() starts the page with request code 600, and YYWebPayActivity sets result 600 on
		// each way it closes, so either match means the web payment is over.
		if (requestCode == 600 || resultCode == 600) {
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tv_pay.getId()) {
			Logger.msg("确定支付");
			pay();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplicationContext();
		mcActivity = this.getActivity();
		Intent intent = getActivity().getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		// If the intent carries no amount, the charge defaults to 1.
		charge_money = intent.getDoubleExtra("money", 1);

		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ctx was set in onCreate, which runs before this method.
		contentView = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "ttw_alipay_pay"), null);
		tv_price_count = (TextView) contentView.findViewById(MResource
				.getIdByName(ctx, "id", "tv_price_count"));
		tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx,
				"id", "tv_pay"));
		tv_desc = (TextView) contentView.findViewById(MResource.getIdByName(
				ctx, "id", "tv_desc"));
		tv_gold_count = (TextView) contentView.findViewById(MResource
				.getIdByName(ctx, "id", "tv_gold_count"));
		tv_count_number = (TextView) contentView.findViewById(MResource
				.getIdByName(ctx, "id", "tv_count_number"));

		ll_acount_surplus = (RelativeLayout) contentView.findViewById(MResource
				.getIdByName(ctx, "id", "ll_acount_surplus"));
		// The balance row is hidden on this payment page.
		ll_acount_surplus.setVisibility(View.GONE);
		tv_price_count.setText(String.valueOf(charge_money));
		tv_gold_count.setText(productname);
		tv_count_number.setText(WancmsSDKAppService.userinfo.username);
		tv_pay.setOnClickListener(this);
		return contentView;
	}

	public void pay() {
		DialogUtil.showDialog(getActivity(), "正在努力的加载...");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				// Each press makes a new order number and keeps it in orderid.
				orderid = getOutTradeNo();
				GetDataImpl getdataimpl = GetDataImpl.getInstance(ctx);
				ResultCode resultcode = null;
				try {
					resultcode = getdataimpl.YouYangAlipayserver("wx",
							charge_money, WancmsSDKAppService.userinfo.username,
							roleid, serverid, WancmsSDKAppService.gameid,
							orderid, WancmsSDKAppService.dm.imeil,
							WancmsSDKAppService.appid,
							WancmsSDKAppService.agentid, productname,
							productdesc, fcallbackurl, attach);
				} catch (Exception e) {
					// A failed request leaves resultcode null, so onPostExecute only dismisses the
					// dialog.
					e.printStackTrace();
				}

				return resultcode;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The user may have left the screen while the request ran.
				if (!isAdded()) {
					return;
				}
				// Code 1 means data holds the pay URL; any other reply ends here without a
				// callback.
				if (result != null && result.code == 1) {
					String url = result.data;
					Intent intent = new Intent(getActivity(),
							YYWebPayActivity.class);
					intent.putExtra("url", url);
					// onActivityResult checks this request code to finish the host screen.
					startActivityForResult(intent, 600);
				}
			}
		}.execute();
	}
}
