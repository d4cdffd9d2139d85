/*
 * Creates one payment order on the server in the background and, when the server answers with Msg
 * "1", loads the returned page address in the WebView with a Referer header. The WebView client
 * then watches page addresses: some end the screen with result 200 as a page starts, others with
 * 300 once a page finishes, and links that are not http or https go to other apps. Intent extras
 * are read in onCreate before pay() runs, because the background call sends them to the server.
 * The field url is set only after the order succeeds, and the finish check compares page addresses
 * against it. The back key, the two close views and onDestroy each set result 300.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.ChargeConfig;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.SaveUserInfoManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Opens the WeChat H5 payment page for one order in a WebView and reports back through result
 * codes: 200 or 300 when the page flow ends, ChargeConfig.CHARGE_ERROR_COME_BACK when the order
 * could not be created.
 */
public class WXH5PayActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "WebPayActivity";
	private WebView wv;
	private String payid;
	private String type;
	private String username;
	private String ProductName;
	private String cid;

	private RelativeLayout rlWx;
	/**
	 * Amounts sent with the charge request; each one is 1 when its intent extra is missing.
	 */
	private double price;
	private double discount;
	private double cost_price;
	/**
	 * Order number made once in onCreate by getOutTradeNo and sent in the single charge request.
	 */
	private String OrderNo;
	private TextView tv_back;
	private ImageView iv_cancel;
	private TextView tv_charge_title;

	private String productdesc;
	private String fcallbackurl;
	private String roleid;
	private String serverid;
	private String attach;

	private String param;
	private PaymentCallbackInfo payinfor = new PaymentCallbackInfo();
	private JSONObject sfPayjson;
	/**
	 * Payment page address from the server, stored in pay() just before loading so onPageFinished
	 * can recognise that page.
	 */
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"wancms_sdk_float_wx_web"));

		Intent intent = getIntent();
		// getDoubleExtra returns the given default, 1, when the caller did not put that extra.
		price = intent.getDoubleExtra("price", 1);
		discount = intent.getDoubleExtra("discount", 1);
		cost_price = intent.getDoubleExtra("cost_price", 1);
		payid = intent.getStringExtra("payid");
		username = intent.getStringExtra("username");
		ProductName = intent.getStringExtra("productname");
		cid = intent.getStringExtra("cid");

		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		attach = intent.getStringExtra("attach");

		// Made before pay() starts, so the number the server receives is the one this screen
		// keeps.
		OrderNo = getOutTradeNo();
		// Pay type passed first to chargeWXH5.
		type = "wx";
		payinfor.msg = "这不是准确回调";
		payinfor.money = 0;
		rlWx = (RelativeLayout) findViewById(MResource.getIdByName(
				getApplication(), "id", "rl_wx"));
		wv = (WebView) findViewById(MResource.getIdByName(getApplication(),
				"id", "wv_content"));
        /*
        回退键 点击监听
         */
		tv_back = (TextView) findViewById(MResource.getIdByName(
				getApplication(), "id", "tv_back"));
		iv_cancel= (ImageView) findViewById(MResource.getIdByName(
				getApplication(), "id", "iv_cancel"));
		tv_charge_title= (TextView) findViewById(MResource.getIdByName(
				getApplication(), "id", "tv_charge_title"));
		tv_charge_title.setText("充值");

		// rl_wx is hidden on this screen.
		rlWx.setVisibility(View.GONE);
		// JavaScript and DOM storage are on so the payment page's scripts can run; the app cache
		// is off.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setAppCacheEnabled(false);
		wv.getSettings().setDomStorageEnabled(true);

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//支付完成跳转到充值界面
				Logger.msg("webViewfinish地址"+wv.getUrl());
				Logger.msg(String.valueOf(wv.getUrl().contains("queryordertz.asp")));
				// A page whose address has the order-query part, or the payment page loaded in
				// pay(), ends the screen with result 300.
				if (wv.getUrl().contains("queryordertz.asp")||wv.getUrl().contains("queryordertz.asp")||wv.getUrl().contains(WXH5PayActivity.this.url)) {
					Logger.msg(String.valueOf(wv.getUrl().contains("queryordertz.asp")));
					Intent intent= new Intent(WXH5PayActivity.this, ChargeActivity.class);
					setResult(300,intent);
					finish();
				}
				//关闭等待弹框
				try {
					// Any exception from dismissing the shared wait dialog is printed and ignored,
					// so the callback returns normally.
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					Logger.msg("webView地址"+wv.getUrl());
					// A page whose address has the cashier path or the order-query part ends the
					// screen with result 200 as soon as it starts loading. The try block keeps a
					// null address or other exception from leaving the callback.
					if (wv.getUrl().contains("h5/cashierPay.htm")||wv.getUrl().contains("queryordertz.asp") ) {
						Intent intent= new Intent(WXH5PayActivity.this, ChargeActivity.class);
						setResult(200,intent);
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
				// 证书校验失败时取消加载
				super.onReceivedSslError(view, handler, error);
				handler.cancel();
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
				// Returning false lets the WebView load http and https links itself; any other
				// scheme is opened with ACTION_VIEW by another app, and true stops the WebView
				// from trying it.
				boolean handled = false;
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					handled = true;
				}
				return handled;
			}

		});
		// Called after the client is set, so the page pay() loads passes through these callbacks.
		pay();

		tv_back.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);

	}

	//获取订单id
	private String getOutTradeNo() {
		long num = System.currentTimeMillis();
		Random random = new Random();
		int nextInt = random.nextInt(9999);
		// nextInt(9999) gives 0..9998, % 9000 brings it to 0..8999 and + 1000 to 1000..9999, so
		// four digits follow the time: a draw of 9500 becomes 500, then 1500.
		nextInt %= 9000;
		nextInt += 1000;
		String str = num + "" + nextInt;
		return str;

	}

	// 拉起微信H5支付
	private void pay() {
		// The charge request runs in doInBackground; any exception leaves result null, which
		// onPostExecute treats as failure.
		new AsyncTask<Void, Void, ResultCode>() {
			protected ResultCode doInBackground(Void... params) {
				ResultCode result = null;

				try {
					Logger.msg(type);

					// The IMEI saved in SaveUserInfoManager is sent when it is not empty;
					// otherwise the one held in WancmsSDKAppService.dm is used.
					result = GetDataImpl.getInstance(WXH5PayActivity.this)
							.chargeWXH5(type, price, cid, username, WancmsSDKAppService.userinfo.trumpetusername,roleid,serverid,
									discount, cost_price,WancmsSDKAppService.gameid, OrderNo,
									SaveUserInfoManager.getInstance(WXH5PayActivity.this).get("imei").equals("")?WancmsSDKAppService.dm.imeil:SaveUserInfoManager.getInstance(WXH5PayActivity.this).get("imei"),
									WancmsSDKAppService.appid, WancmsSDKAppService.agentid,
									ProductName,productdesc,fcallbackurl,attach);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				String alertText ="";
				// Success needs a non-null result whose Msg is exactly "1"; result.data then holds
				// the page address.
				if (result!=null && "1".equals(result.Msg)){
					Logger.msg("本地服务器返回数据：：：：："+result.data);

					// 带Referer头加载支付页面
					Map<String, String> headers = new HashMap<>();
					headers.put("Referer", "https://sdk.example");
					url=result.data;
					wv.loadUrl(result.data,headers);
				} else{
					alertText = "本地服务器错误,生成预支付订单失败";
					// A null result keeps the local default text; otherwise the server's msg is
					// shown.
					if (result!=null){
						alertText = result.msg;
					}
					Toast.makeText(WXH5PayActivity.this,
							alertText,
							Toast.LENGTH_SHORT).show();
					// The error code is set before finish so the calling screen receives it.
					setResult(ChargeConfig.CHARGE_ERROR_COME_BACK);
					finish();
				}
			}
		}.execute();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//返回键关闭当前界面回到充值界面
		this.setResult(300);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁时关闭当前界面回到充值界面
		this.setResult(300);
		this.finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Both branches set 300 and finish for any key; the condition only picks the return value,
		// true for back when the WebView has history and false otherwise.
		if ((keyCode== KeyEvent.KEYCODE_BACK)&& wv.canGoBack()){
			//按返回键关闭当前
			this.setResult(300);
			this.finish();
			return true;
		}else {
			this.setResult(300);
			this.finish();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		//回退键点击监听
		if(v.getId()==tv_back.getId()){
			this.setResult(300);
			this.finish();
		}
        if(v.getId()==iv_cancel.getId()){
            this.setResult(300);
            this.finish();
        }
	}

}
