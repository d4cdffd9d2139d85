/*
 * Runs one web payment. onCreate reads the charge details from the intent, makes an order number
 * and configures a WebView, then pay asks the server in the background for a payment URL and loads
 * it. Once the page URL contains cashierPay.htm or queryordertz.asp, or on the back button, the
 * cancel icon or the back key, the activity sets a result code. It then finishes the static
 * ChargeActivity.instance, passes payinfor to ChargeActivity.paymentListener.paymentSuccess and
 * finishes itself. Links with schemes other than http and https are handed to the system.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.SaveUserInfoManager;

import java.security.SecureRandom;

import org.json.JSONObject;

public class HaiBeiWebPayActivity extends Activity implements View.OnClickListener {
	private JSONObject sfPayjson;
	private static final String TAG = "WebPayActivity";
	private String username;
	private String ProductName;
	private String productdesc;
	private String fcallbackurl;
	private String roleid;
	private String serverid;
	private String attach;
	private String cid;
	private WebView wv;
	private String payid;
	private String type;
	private double price;
	private double discount;
	private double cost_price;
	private String OrderNo;
	private TextView tv_back;
	private ImageView iv_cancel;
	private TextView tv_charge_title;
	private String param;

	/**
	 * Current time in milliseconds plus four random digits. nextInt(9999) gives 0 to 9998, the
	 * modulo maps that to 0 to 8999, and adding 1000 gives 1000 to 9999, so a draw of 9500 becomes
	 * 500 and then 1500.
	 */
	private String getOutTradeNo() {
		int rand = new SecureRandom().nextInt(9999);
		rand = (rand % 9000) + 1000;
		return System.currentTimeMillis() + "" + rand;
	}

	private void pay() {
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				// Stays null if the request throws, and onPostExecute then shows the server-error
				// toast.
				ResultCode result = null;
				try {
					Logger.msg(type);
					// The device id sent is the saved "imei" value when it is not empty, otherwise
					// WancmsSDKAppService.dm.imeil.
					result = GetDataImpl.getInstance(HaiBeiWebPayActivity.this)
							.chargeHaiBei(type, price, username,
									WancmsSDKAppService.userinfo.trumpetusername,
									roleid, serverid, discount, cost_price,
									WancmsSDKAppService.gameid, OrderNo,
									!(SaveUserInfoManager.getInstance(
											HaiBeiWebPayActivity.this).get(
											"imei").equals("")) ? SaveUserInfoManager
											.getInstance(
													HaiBeiWebPayActivity.this)
											.get("imei")
											: WancmsSDKAppService.dm.imeil,
									WancmsSDKAppService.appid,
									WancmsSDKAppService.agentid,ProductName,productdesc,fcallbackurl,attach,cid);


				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// On code 1, result.data is the payment page URL, and loading it runs through the
				// WebViewClient set in onCreate.
				if (result != null && result.code == 1) {
					Logger.msg("本地服务器返回数据：：：：：" + result.msg);
					wv.loadUrl(result.data);

				} else {
					String msg = null;
					if (result == null) {
						msg = "本地服务器错误,生成预支付订单失败";
					} else {
						msg = result.msg;
					}
					Toast.makeText(HaiBeiWebPayActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 300 is the result code that HaiBeiWeChatFragment's onActivityResult treats as a reason
		// to close its host.
		setResult(300);
		finish();

	}

	@Override
	public void onClick(View v) {
		// The back text and the cancel icon take the same exit: result 300, ChargeActivity closed,
		// and paymentSuccess called with payinfor.
		if (v.getId() == tv_back.getId()) {
			setResult(300);
			ChargeActivity.instance.finish();
			ChargeActivity.paymentListener.paymentSuccess(payinfor);
			finish();
		}
		if (v.getId() == iv_cancel.getId()) {
			setResult(300);
			ChargeActivity.instance.finish();
			ChargeActivity.paymentListener.paymentSuccess(payinfor);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"wancms_sdk_float_web"));
		Intent data = getIntent();
		price = data.getDoubleExtra("price", 1);
		discount = data.getDoubleExtra("discount", 1);
		cost_price = data.getDoubleExtra("cost_price", 1);
		payid = data.getStringExtra("payid");
		username = data.getStringExtra("username");
		ProductName = data.getStringExtra("productname");
		productdesc = data.getStringExtra("productdesc");
		fcallbackurl = data.getStringExtra("fcallbackurl");
		roleid = data.getStringExtra("roleid");
		serverid = data.getStringExtra("serverid");
		attach = data.getStringExtra("attach");
		cid = data.getStringExtra("cid");
		OrderNo = getOutTradeNo();
		// payid "15" selects the "zfb" charge type and any other value selects "wx";
		// HaiBeiWeChatFragment sends "29".
		if(payid.equals("15")){
			type = "zfb";
		}else{
			type = "wx";
		}
		// Every paymentSuccess call in this class passes payinfor holding just these two values: a
		// msg saying the callback is not exact, and money 0.00.
		payinfor.msg = "这不是准确回调";
		payinfor.money = 0.00;
		wv = (WebView) findViewById(MResource.getIdByName(getApplication(),
				"id", "wv_content"));
		tv_back = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_back"));
		iv_cancel = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_cancel"));
		tv_charge_title = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_charge_title"));
		tv_charge_title.setText("充值");
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setAppCacheEnabled(false);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Logger.msg("webViewfinish地址"+wv.getUrl());
				Logger.msg(String.valueOf(wv.getUrl().contains("queryordertz.asp")));
				// Reaching a URL containing queryordertz.asp closes the payment with result 300,
				// while onPageStarted tests the same text and sets 200 instead.
				if (wv.getUrl().contains("queryordertz.asp")) {
					Logger.msg(String.valueOf(wv.getUrl().contains("queryordertz.asp")));
					Intent intent = new Intent(HaiBeiWebPayActivity.this, ChargeActivity.class);
					HaiBeiWebPayActivity.this.setResult(300, intent);
					ChargeActivity.instance.finish();
					ChargeActivity.paymentListener.paymentSuccess(payinfor);
					finish();
				}
				try {
					// The loading dialog is dismissed after each finished page; the try keeps a
					// failure there inside the callback.
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try{
					// The current WebView URL is tested, not the url argument. A match on
					// cashierPay.htm or queryordertz.asp closes both activities with result 200.
					// The try keeps an exception, such as a null URL, inside this callback.
					Logger.msg("webView地址" +wv.getUrl());
					//海贝订单逻辑
					if (wv.getUrl().contains("h5/cashierPay.htm") || wv.getUrl().contains("queryordertz.asp")) {
						Intent intent = new Intent(HaiBeiWebPayActivity.this,ChargeActivity.class);
						HaiBeiWebPayActivity.this.setResult(200, intent);
						ChargeActivity.instance.finish();
						ChargeActivity.paymentListener.paymentSuccess(payinfor);
						finish();
					}

				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// the default handling cancels the load on certificate errors
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				super.onUnhandledKeyEvent(view, event);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false lets the WebView load http and https pages itself.
				if (url.startsWith("http:") || url.startsWith("https:")) {

					return false;
				}
				// Any other scheme goes to the system as ACTION_VIEW so an installed app can open
				// it. If none can, the exception is swallowed, and returning true keeps the
				// WebView from loading it.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
				return true;

			}
		});
		// pay runs after the WebViewClient is set, so the URL it loads already passes through the
		// callbacks above.
		pay();
		tv_back.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(300);
		finish();
	}

	/**
	 * Field initializers run before onCreate, so this object exists when onCreate writes its msg
	 * and money.
	 */
	private PaymentCallbackInfo payinfor = new PaymentCallbackInfo();

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key closes the pay page; other keys, such as volume, go on as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		// Any back key closes the payment the same way. wv.canGoBack only picks the return value:
		// true marks the event handled, false passes it on.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			setResult(300);
			ChargeActivity.instance.finish();
			ChargeActivity.paymentListener.paymentSuccess(payinfor);
			finish();
			return true;

		} else {
			setResult(300);
			ChargeActivity.instance.finish();
			ChargeActivity.paymentListener.paymentSuccess(payinfor);
			finish();
			return false;
		}
	}

}
