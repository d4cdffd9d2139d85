/*
 * Builds a signed address for the platform's pay page from the order extras. Each parameter goes
 * both into the signature text and, encoded, into the query, and the upper-case MD5 of that text
 * is appended as sign. Closing reports 500.
 */
package com.fendevio.sdk.ui;

import android.content.Intent;
import android.net.Uri;

import com.fendevio.sdk.util.Md5Util;
import com.fendevio.sdk.util.UConstants;

/**
 * XQT 微信 H5 支付：用下单时服务器给出的商户号、密钥和通知/返回地址签名订单，
 * 打开平台的收银页（BASE_URL/page/xqtpay）。关闭时以 500 结束，由发起的 Fragment 关闭充值页。
 */
public class XQTWebPayActivity extends HuifubaoWebPayActivity {
	/**
	 * 签名原文为各参数按下列顺序以 & 连接，末尾接 key=MD5Key，MD5 后转大写。
	 */
	@Override
	protected String payUrl(Intent data) {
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
			// A missing extra becomes an empty string in both places, so the signed text and the
			// query carry the same values.
			String value = param[1] == null ? "" : param[1];
			signSrc.append(param[0]).append('=').append(value).append('&');
			builder.appendQueryParameter(param[0], value);
		}
		// The key goes only into the signed text and never into the query, which ends at backurl
		// before sign.
		signSrc.append("key=").append(data.getStringExtra("MD5Key"));
		builder.appendQueryParameter("sign", Md5Util.md5(signSrc.toString()).toUpperCase());
		return builder.build().toString();
	}

	@Override
	protected int closeCode() {
		return 500;
	}
}
