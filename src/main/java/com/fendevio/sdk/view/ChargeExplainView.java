package com.fendevio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

/**
 * 充值说明页面（充值菜单），返回键交给充值页处理。
 */
public class ChargeExplainView extends BaseView {
	private TextView tv_back;

	public ChargeExplainView(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(activity, "layout", "ttw_charge_explain"), null);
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
