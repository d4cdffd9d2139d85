/*
 * Builds the customer-service page from the ttw_kefu layout. It fills two text views with the
 * phone and QQ values held in static fields of WancmsSDKAppService when the page is built. The
 * caller wires the back tap through setBackOnclik and shows the view that getContentView returns.
 */
package com.fendevio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.util.MResource;

/**
 * 联系客服页面（充值菜单）：显示启动时从服务器取得的客服电话和 QQ。
 */
public class KefuView extends BaseView {
	private TextView tv_back;

	public KefuView(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(activity, "layout", "ttw_kefu"), null);
		tv_back = (TextView) content_view.findViewById(MResource.getIdByName(activity, "id", "tv_back"));
		TextView tv_service_tel = (TextView) content_view.findViewById(MResource.getIdByName(activity, "id", "tv_service_tel"));
		TextView tv_service_qq = (TextView) content_view.findViewById(MResource.getIdByName(activity, "id", "tv_service_qq"));
		// Both values are read only once, here, so later changes to the static fields do not
		// update a page that is already built.
		tv_service_tel.setText("客服电话：" + orNone(WancmsSDKAppService.service_tel));
		tv_service_qq.setText("客服QQ：" + orNone(WancmsSDKAppService.service_qq));
	}

	private static String orNone(String value) {
		// A null or empty value shows 暂无 instead, so a label never appears as a bare prefix.
		return TextUtils.isEmpty(value) ? "暂无" : value;
	}

	public void setBackOnclik(View.OnClickListener listener) {
		tv_back.setOnClickListener(listener);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * Taps reach the caller only through the listener given to setBackOnclik; this handler does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
	}
}
