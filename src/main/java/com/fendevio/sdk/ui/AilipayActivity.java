/*
 * Runs one Alipay charge as a screen of its own: onCreate reads the role, server, price, discount,
 * coupon and product extras from the launching Intent and derives charge_money, then calls pay()
 * right away. pay() shows a loading dialog and, on an AsyncTask worker, makes a local order number
 * and sends the order to the server through alipay2server. If the server returns code 1, its data
 * string goes to payTask, which runs PayTask.payV2 on a pool thread and posts the result map to
 * handler. handler or the server-error branch reports to ChargeActivity.paymentListener with
 * charge_money, sets a result code for the caller and finishes the activity.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.ChargeConfig;
import com.fendevio.sdk.domain.PayResult;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.ThreadPoolManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.view.ChargeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付 界面
 *
 */
public class AilipayActivity extends Activity {
	private JSONObject payDate;
	private Activity context;
	private String orderid;
	protected double cost_price; //商品原价
	protected double paymoney; //用户支付的金额
	protected String cid = "0"; // 所选优惠券的ID，逗号分隔
	private LinearLayout lldicount; // 优惠券布局
	private String roleid, serverid;
	/**
	 * charge_money is the amount reported to the payment listener: cost_price times discount,
	 * rounded to two decimals in onCreate; discount defaults to 1 so that a missing extra means no
	 * discount.
	 */
	private double charge_money,discount = 1.0f;
	/**
	 * Message code that ties the worker in payTask to the handleMessage branch below.
	 */
	private static final int RQF_PAY = 1000;
	private String productname, productdesc,fcallbackurl ,attach;
	@SuppressWarnings("unused")
	// 支付支付结果处理
	private Handler handler = new Handler() {
		// The Handler is created during field initialisation, so it binds to the Looper of the
		// thread that builds the activity, and the listener calls and finish run there rather than
		// on the pool thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				if (payResult != null) {
					String resultStatus = payResult.getResult();
					// Only result status "9000" counts as success; any other status goes to the
					// failure branch with the same charge_money.
					if (payResult.getResultStatus().equals("9000")) {
						// Static flag shared with ChargeView; it records whether the last charge
						// succeeded.
						ChargeView.ischarge = true;
						PaymentCallbackInfo info=new PaymentCallbackInfo();
						info.money=charge_money;
						info.msg="支付成功";
						ChargeActivity.paymentListener.paymentSuccess(info);
					} else {
						ChargeView.ischarge = false;
						PaymentErrorMsg msData = new PaymentErrorMsg();
						msData.msg="支付失败";
						msData.money=charge_money;
						ChargeActivity.paymentListener.paymentError(msData);
					}
				} else {
					ChargeView.ischarge = false;
					PaymentErrorMsg msData = new PaymentErrorMsg();
					msData.code=88888888;
					msData.msg="无法判别充值是否成功！具体请查看后台数据";
					msData.money=charge_money;
					ChargeActivity.paymentListener.paymentError(msData);
				}
				// Result code 9 tells the activity that started this one (request code 200 in
				// AlipayFragment) that the payment flow ended, whether it succeeded or failed.
				setResult(9);
				context.finish();
				if (UConstants.isdebug) {
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * create the order info. 创建订单信息
	 * 
	 * @throws UnsupportedEncodingException
	 * 
	 */

	private String getNewOrderInfo() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		try {
			sb.append(payDate.getString("DEFAULT_PARTNER"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append("\"&out_trade_no=\"");
		sb.append(orderid);
		sb.append("\"&subject=\"");
		sb.append(Uri.decode(productname));
		sb.append("\"&body=");
		sb.append("\"" + Uri.decode(productdesc) + "\"");
		sb.append("&total_fee=\"");
		sb.append(charge_money);
		sb.append("\"&notify_url=\"");
		// 将通知参数作为post请求消息体一起发送， 并将页面转换成指定编码集
		try {
			sb.append(URLEncoder.encode(payDate.getString("URL_NOTIFY_URL"), "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		try {
			sb.append(payDate.getString("DEFAULT_SELLER"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
	 *
	 */
	private String getOutTradeNo() {

		System.currentTimeMillis();
		Random rand = new Random();
		// nextInt(9999) gives 0 to 9998, and % 9000 + 1000 maps that into 1000 to 9999, so the
		// suffix always has four digits; for example 9500 % 9000 = 500, and 500 + 1000 = 1500.
		int rnd = rand.nextInt(9999);
		rnd = rnd % 9000 + 1000;
		// The order number is the current millisecond count followed by the four random digits,
		// concatenated as text and not added.
		return System.currentTimeMillis() + "" + rnd;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 *
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * payV2 blocks until the user leaves the Alipay flow, so it runs on a ThreadPoolManager
	 * thread. Only the result map crosses back, via handler. The catch here covers only a failure
	 * to queue the task, not failures inside run().
	 */
	private void payTask(final String orderInfo) {
		try {
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(context);
					Map<String, String> result = alipay.payV2(orderInfo, true);
					result.toString();
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "支付失败" + e, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_ailipay"));
		context = this;
		Intent intent = getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		// A missing "money" extra becomes 0, so charge_money is also 0. A missing "paymoney"
		// becomes 1.0.
		cost_price = intent.getDoubleExtra("money", 0.0f);
		discount  = intent.getDoubleExtra("discount", 1.0f);
		paymoney = intent.getDoubleExtra("paymoney", 1.0f);
		// Example: cost_price 9.99 and discount 0.7 give 6.993, which "#.00" formats as "6.99".
		// Locale.US keeps '.' as the decimal separator so Double.valueOf can parse it back; for 0
		// the format gives ".00", which parses to 0.0.
		charge_money = cost_price*discount;
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		charge_money = Double.valueOf(df.format(charge_money));

		cid = intent.getStringExtra("cid");
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		pay();
	}

	public void pay(){
		DialogUtil.showDialog(context, "正在努力的加载...");
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				// A new order number is made on every call, and it is sent to the server with the
				// order.
				orderid = getOutTradeNo();
				try {
					// The device id is the stored "imei" value unless that is empty, in which case
					// WancmsSDKAppService.dm.imeil is used. Any exception in the request turns
					// into a null result.
					return GetDataImpl.getInstance(context).alipay2server("zfb", paymoney,cid,  WancmsSDKAppService.userinfo.username, WancmsSDKAppService.userinfo.trumpetusername, roleid, serverid,discount, cost_price,WancmsSDKAppService.gameid, orderid, SaveUserInfoManager.getInstance(context).get("imei").equals("")?WancmsSDKAppService.dm.imeil:SaveUserInfoManager.getInstance(context).get("imei"), WancmsSDKAppService.appid, WancmsSDKAppService.agentid, productname, productdesc, fcallbackurl , attach);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				try {
					// Dismissal sits in its own try so that a failure to close the dialog does not
					// stop the result handling below.
					DialogUtil.dismissDialog();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				if (result != null && result.code == 1) {
					try {
						String order = result.data;
						// On code 1, the server's data string is passed unchanged to payV2 as the
						// complete order info.
						payTask(order);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "支付方式为空请稍后重试！", Toast.LENGTH_SHORT).show();
					}

				} else {
					// Both a null result (exception or no response) and a non-1 code end here. The
					// listener gets the error, the caller gets CHARGE_ERROR_COME_BACK, and the
					// screen closes without opening Alipay.
					String msg = result == null ? "服务端异常请稍后重试！" : result.msg;
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					PaymentErrorMsg msData = new PaymentErrorMsg();
					msData.msg = msg;
					msData.money = charge_money;
					ChargeActivity.paymentListener.paymentError(msData);
					setResult(ChargeConfig.CHARGE_ERROR_COME_BACK);
					context.finish();
				}

			};
		}.execute();

	}
}
