/*
 * Starts a WeChat payment from a fragment. setContext copies the order fields from the host
 * activity's intent. A tap on the pay view, or a call to pay(), then checks the network and that
 * the WeChat app is installed. startWxPay asks the server for order data on a background thread
 * and passes the returned data string to WeChatManager.startWXPlug on the UI thread. setContext
 * must run first, because context, ctx and weChatManager are only set there.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkImpl;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;
import com.fendevio.sdk.util.WeChatManager;

/**
 * 微信支付页面
 */
public class WeChatFragment extends BaseFragment implements View.OnClickListener {
	private WeChatManager weChatManager;

	private Activity context;

	private String roleid, serverid;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;

	private TextView tv_desc;

	private TextView tv_gold_count;

	private double charge_money;

	private RelativeLayout ll_acount_surplus;

	private View.OnFocusChangeListener fc_et_money = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	private TextWatcher tw_et_money = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == tv_price_count.getId()) {

		} else if (v.getId() == tv_pay.getId()) {
			Logger.msg("确定微信支付");
			// The network check comes before any dialog or thread starts, so an offline tap only
			// shows the net_error toast and sends nothing.
			if (!NetworkImpl.isNetWorkConneted(getActivity())) {
				Toast.makeText(
						getActivity(),
						ctx.getString(MResource.getIdByName(ctx, "string",
								"net_error")), Toast.LENGTH_SHORT).show();
				return;
			}
			// Shares checkWxPay with pay(), so a click and a direct call follow the same path from
			// here on.
			checkWxPay();
		}
	}

	/**
	 * 开启支付
	 */
	public void pay() {
		Logger.msg("确定微信支付");
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(
					context,
					ctx.getString(MResource
							.getIdByName(ctx, "string", "net_error")),
					Toast.LENGTH_SHORT).show();
			return;
		}
		checkWxPay();
	}

	/**
	 * 微信支付状态检测
	 */
	private void checkWxPay() {
		// 检测手机是否安装微信
		Logger.msg("开启微信支付");
		// Looks for the installed package "com.tencent.mm". If it is absent, the user gets a toast
		// and no server request is made.
		if (Util.isQQClientAvailable(ctx, "com.tencent.mm")) {
			Logger.msg("手机已安装微信");
			startWxPay();
		} else {
			Toast.makeText(ctx, ctx.getString(MResource.getIdByName(ctx,
					"string", "wx_not_install")), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开启微信支付
	 */
	private void startWxPay() {
		// The loading dialog is shown on the UI thread before the task starts. onPostExecute
		// dismisses it on both success and failure.
		DialogUtil.showDialog(context, ctx.getString(MResource.getIdByName(
				ctx, "string", "loading")));
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode r = null;
				try {
					// For the device id, the stored "imei" value is used unless it equals the
					// empty string, in which case it falls back to WancmsSDKAppService.dm.imeil.
					// The username comes from the shared userinfo, so a user must already be set.
					r = GetDataImpl.getInstance(ctx).wechat2server(
							"wx",
							charge_money,
							WancmsSDKAppService.userinfo.username,
							roleid,
							serverid,
							WancmsSDKAppService.gameid,
							SaveUserInfoManager.getInstance(ctx).get("imei")
									.equals("") ? WancmsSDKAppService.dm.imeil
									: SaveUserInfoManager.getInstance(ctx).get(
											"imei"), WancmsSDKAppService.appid,
							WancmsSDKAppService.agentid, productname, attach);
				} catch (Exception e) {
					// Any exception leaves r as null, and onPostExecute then shows the fixed
					// fallback error text.
					e.printStackTrace();
				}
				return r;
			}

			@Override
			protected void onPostExecute(ResultCode resultCode) {
				super.onPostExecute(resultCode);
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only code 1 counts as success, and its data string is handed to WeChatManager
				// unchanged. A null result shows the fallback text; any other code shows the
				// server's msg.
				if (resultCode != null && resultCode.code == 1) {
					if (UConstants.isdebug) {
						Logger.msg("微信支付服务器返回数据：：：：："
								+ resultCode.data);
					}
					weChatManager.startWXPlug(context, resultCode.data);
				} else {
					String response = "微信本地服务器错误！";
					if (resultCode != null) {
						response = resultCode.msg;
					}
					Toast.makeText(ctx, response, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Must run before pay() or a click, since startWxPay uses context, ctx and weChatManager.
	 */
	public void setContext(Activity context) {
		this.context = context;
		ctx = context;
		weChatManager = WeChatManager.getInstance(context);

		Intent intent = context.getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		// money defaults to 1 when the extra is absent, whereas the string extras are null when
		// absent.
		charge_money = intent.getDoubleExtra("money", 1);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
	}

}
