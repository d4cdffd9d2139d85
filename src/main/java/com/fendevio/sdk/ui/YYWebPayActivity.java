/*
 * Shows a payment web page in a WebView and hands WeChat or Alipay app links to the system, so
 * that the installed client completes the payment. onCreate installs the WebViewClient and enables
 * JavaScript and DOM storage before loading the url extra. Every way out sets result 600 before
 * finishing: the back key, the back text, the cancel icon, destruction and the handler. The
 * calling fragment reads that result to close its own screen. checkOrderState polls the order
 * status once, ten seconds after it is called, and on status 10000 reports success through the
 * handler.
 */
package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.view.ChargeView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class YYWebPayActivity extends Activity implements View.OnClickListener {

	private WebView wv;
	private TextView tv_back, tv_charge_title;
	private ImageView iv_cancel;
	private AlertDialog dialog;

	private static final String TAG = "WebPayActivity";
	private String url;
	private JSONObject sfPayjson;
	private int index = 0;
	private String roleid;
	private String orderid;

	private boolean isPay = false;
	private String charge_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(MResource.getIdByName(getApplicationContext(),
					"layout", "wancms_sdk_float_web"));
			wv = (WebView) findViewById(MResource.getIdByName(
					getApplicationContext(), "id", "wv_content"));
			tv_back = (TextView) findViewById(MResource.getIdByName(
					getApplicationContext(), "id", "tv_back"));
			iv_cancel = (ImageView) findViewById(MResource.getIdByName(
					getApplicationContext(), "id", "iv_cancel"));
			tv_charge_title = (TextView) findViewById(MResource.getIdByName(
					getApplicationContext(), "id", "tv_charge_title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The page title is fixed to the recharge label.
		tv_charge_title.setText("充值");
		url = getIntent().getStringExtra("url");
		roleid = getIntent().getStringExtra("roleid");
		orderid = getIntent().getStringExtra("orderid");
		charge_money = getIntent().getStringExtra("money");

		// The client is installed before loadUrl, so redirects from the first page already pass
		// through it.
		setWebViewClient();
		setWebViewProperty();
		wv.loadUrl(url);
		tv_back.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void setWebViewProperty() {

		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		/** 缓存机制 */
		settings.setDomStorageEnabled(true);
	}

	protected void setWebViewClient() {
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = true;
				// Links with these schemes are opened by an external app instead of being loaded
				// in the WebView.
				if (url.startsWith("weixin:") || url.startsWith("alipayqr:")
						|| url.startsWith("alipays:")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						// With no app to handle the link, a toast asks the user to install the
						// client, the page closes, and true stops the WebView from loading it.
						Toast.makeText(YYWebPayActivity.this, "请检查是否安装客户端",
								Toast.LENGTH_SHORT).show();
						finish();
						return ret;
					}
				} else {
					// The default returns false, so other URLs load inside the WebView.
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	// 特殊模块检测订单状态
	private void checkOrderState() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				new AsyncTask<Void, Void, ResultCode>() {
					@Override
					protected ResultCode doInBackground(Void... params) {
						GetDataImpl getData = GetDataImpl
								.getInstance(YYWebPayActivity.this);

						// Asks the server for the order's state, using the user, role, game,
						// order, app and agent identifiers.
						ResultCode hbState = getData.haiBeiStatusServer(
								WancmsSDKAppService.userinfo.username, roleid,
								WancmsSDKAppService.gameid, orderid,
								WancmsSDKAppService.appid,
								WancmsSDKAppService.agentid);
						return hbState;
					}

					@Override
					protected void onPostExecute(ResultCode result) {
						super.onPostExecute(result);
						Toast.makeText(YYWebPayActivity.this, result.toString(),
								0).show();
						// Code 1 means msg is a JSON object whose status 10000 marks the order as
						// paid.
						if (result.code == 1) {
							try {
								JSONObject jb = new JSONObject(result.msg);
								if (jb.getInt("status") == 10000) {
									Message m = new Message();
									m.what = 10000;
									handler.sendMessage(m);
									// Cancelling ends the timer thread; the task itself was
									// scheduled to run only once.
									timer.cancel();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.execute();

			}
		};

		// schedule(task, delay) runs the task a single time after 10000 ms, with no repeat.
		timer.schedule(task, 10000);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 10000 reports success; any other message reports an error with code -1.
			if (msg.what == 10000) {
				ChargeView.ischarge = true;
				PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
				// The amount arrives as a string extra and is parsed to a double here.
				paymentCallbackInfo.money = Double.valueOf(charge_money);
				paymentCallbackInfo.msg = "支付成功";
				ChargeActivity.paymentListener
						.paymentSuccess(paymentCallbackInfo);
			} else {
				ChargeView.ischarge = false;
				PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
				paymentErrorMsg.code = -1;
				paymentErrorMsg.msg = "支付失败";
				paymentErrorMsg.money = Double.valueOf(charge_money);
				ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
			}
			// Result 600 makes the calling fragment finish its host activity.
			YYWebPayActivity.this.setResult(600);
			YYWebPayActivity.this.finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A loading dialog that is still showing is dismissed before leaving, and any failure to
		// dismiss it is only logged.
		if (DialogUtil.isShowing()) {
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setResult(600);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DialogUtil.isShowing()) {
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Setting the result here as well covers pages closed by the system rather than by the
		// user.
		setResult(600);
		this.finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key closes the pay page; other keys, such as volume, go on as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		if (DialogUtil.isShowing()) {
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The back key closes the page with result 600 and returns false once it has finished.
		setResult(600);
		this.finish();
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tv_back.getId()) {
			if (DialogUtil.isShowing()) {
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setResult(600);
			this.finish();
		}
		// The cancel icon closes the page without checking for a dialog.
		if (v.getId() == iv_cancel.getId()) {
			setResult(600);
			this.finish();
		}

	}

}
