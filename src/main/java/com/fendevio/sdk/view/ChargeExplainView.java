/*
 * Shows the static charge-explanation page by reusing the back-button page with the
 * ttw_charge_explain layout.
 */
package com.fendevio.sdk.view;

import android.app.Activity;

/**
 * 充值说明页面（充值菜单），返回键交给充值页处理。
 */
public class ChargeExplainView extends UserAgreementView {

	public ChargeExplainView(Activity activity) {
		super(activity, "ttw_charge_explain");
	}
}
