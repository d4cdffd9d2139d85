/*
 * Only the address and the close code differ from HuifubaoWebPayActivity. appendQueryParameter
 * encodes each extra before it is added to the query.
 */
package com.fendevio.sdk.ui;

import android.content.Intent;
import android.net.Uri;

import com.fendevio.sdk.util.UConstants;

/**
 * WPay 网页支付：按订单号（extra "OrderNo"）和支付方式（extra "type"，支付宝为 "ali"）
 * 打开平台的收银页（BASE_URL/page/wpay），关闭时以 300 结束。
 */
public class WPayAliWebActivity extends HuifubaoWebPayActivity {
	@Override
	protected String payUrl(Intent data) {
		return Uri.parse(UConstants.BASE_URL + "/page/wpay").buildUpon()
				.appendQueryParameter("orderid", data.getStringExtra("OrderNo"))
				.appendQueryParameter("type", data.getStringExtra("type"))
				.build().toString();
	}

	@Override
	protected int closeCode() {
		return 300;
	}
}
