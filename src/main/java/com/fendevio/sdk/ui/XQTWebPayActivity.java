package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Md5Util;
import com.fendevio.sdk.util.UConstants;

/**
 * XQT 微信 H5 支付：用下单时服务器给出的商户号、密钥和通知/返回地址签名订单，
 * 打开平台的收银页（BASE_URL/page/xqtpay）。关闭时以 500 结束，由发起的 Fragment 关闭充值页。
 */
public class XQTWebPayActivity extends Activity implements View.OnClickListener {
	private static final int RESULT_CLOSE = 500;
	private WebView wv;
	private TextView tv_back;
	private ImageView iv_cancel;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_sdk_float_web"));
		wv = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "wv_content"));
		tv_back = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_back"));
		iv_cancel = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_cancel"));
		TextView tv_charge_title = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_charge_title"));
		tv_charge_title.setText("充值");
		Intent data = getIntent();
		String url = getPayUrl(data);
		Logger.msg("XQT支付地址" + url);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				// 支付宝、微信等支付协议交给对应应用
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		if (!TextUtils.isEmpty(url)) {
			wv.loadUrl(url);
		}
		tv_back.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
	}

	/**
	 * 签名原文为各参数按下列顺序以 & 连接，末尾接 key=MD5Key，MD5 后转大写。
	 */
	private String getPayUrl(Intent data) {
		String[][] params = {
				{"customerid", data.getStringExtra("customerid")},
				{"orderno", data.getStringExtra("OrderNo")},
				{"amount", data.getStringExtra("OrderAmount")},
				{"productname", data.getStringExtra("ProductName")},
				{"noticeurl", data.getStringExtra("noticeurl")},
				{"backurl", data.getStringExtra("backurl")}};
		StringBuilder signSrc = new StringBuilder();
		Uri.Builder builder = Uri.parse(UConstants.BASE_URL + "/page/xqtpay").buildUpon();
		for (String[] param : params) {
			String value = param[1] == null ? "" : param[1];
			signSrc.append(param[0]).append('=').append(value).append('&');
			builder.appendQueryParameter(param[0], value);
		}
		signSrc.append("key=").append(data.getStringExtra("MD5Key"));
		builder.appendQueryParameter("sign", Md5Util.md5(signSrc.toString()).toUpperCase());
		return builder.build().toString();
	}

	private void close() {
		setResult(RESULT_CLOSE);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tv_back.getId() || v.getId() == iv_cancel.getId()) {
			close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
