/*
 * Inflates a page whose only control is a back button, and hands the back tap to the caller's
 * listener. It uses the user-agreement layout by default, or any layout a subclass names. Whatever
 * layout is used must contain a view with id tv_back.
 */
package com.fendevio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

/**
 * 用户协议页面，返回键交给登录页处理；充值说明等只有返回键的静态页面以自己的布局复用它。
 */
public class UserAgreementView extends BaseView {
	private TextView tv_back;

	public UserAgreementView(Activity activity) {
		this(activity, "ttw_user_agreement");
	}

	protected UserAgreementView(Activity activity, String layout) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(activity, "layout", layout), null);
		// If the layout has no tv_back, this stays null and setBackOnclik throws a
		// NullPointerException.
		tv_back = (TextView) content_view.findViewById(MResource.getIdByName(activity, "id", "tv_back"));
	}

	public void setBackOnclik(View.OnClickListener listener) {
		tv_back.setOnClickListener(listener);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	@Override
	public void onClick(View v) {
	}
}
