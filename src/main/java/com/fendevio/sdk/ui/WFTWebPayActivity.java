package com.fendevio.sdk.ui;

/**
 * WFT 微信网页支付：加载下单时服务器返回的支付地址（extra "url"），关闭时以 9 结束，
 * 由发起的 Fragment 关闭充值页。
 */
public class WFTWebPayActivity extends HuifubaoWebPayActivity {
	@Override
	protected int closeCode() {
		return 9;
	}
}
