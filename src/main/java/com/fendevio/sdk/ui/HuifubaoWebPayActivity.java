/*
 * Opens a payment page in a WebView and reports a fixed result code when the user leaves. payUrl
 * and closeCode are the hooks that subclasses override: onCreate asks payUrl for the address, and
 * the back control, the cancel control and the back key each go through close, so the code is set
 * before finishing. Links that are not http or https are handed to the system.
 */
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

/**
 * 汇付宝网页支付：加载下单时服务器返回的支付地址（extra "url"），关闭时以 600 结束，
 * 由发起的 Fragment 关闭充值页。其他渠道的网页支付改写 payUrl 和 closeCode。
 */
public class HuifubaoWebPayActivity extends Activity implements View.OnClickListener {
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
		String url = payUrl(data);
		// The money extra is only logged here; it is 0 when absent.
		Logger.msg("支付地址" + url + " 金额" + data.getDoubleExtra("money", 0));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load web pages itself.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				// 支付宝、微信等支付协议交给对应应用
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// true tells the WebView not to load the non-web link itself.
				return true;
			}
		});
		// Without an address the page stays blank, but the close controls still work.
		if (!TextUtils.isEmpty(url)) {
			wv.loadUrl(url);
		}
		tv_back.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
	}

	/** 要打开的支付地址 */
	protected String payUrl(Intent data) {
		return data.getStringExtra("url");
	}

	/** 关闭时的结果码，发起的 Fragment 据此关闭充值页 */
	protected int closeCode() {
		return 600;
	}

	private void close() {
		// Set before finish, so the calling Fragment receives this code in onActivityResult.
		setResult(closeCode());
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
			// Consumes the back key, so the WebView history is not walked back; one press closes
			// the page.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
