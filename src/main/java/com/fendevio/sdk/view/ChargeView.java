/*
 * Builds the payment screen for an in-app purchase: it reads the price, discount and order fields
 * from the host activity's intent, loads the payment channels in the background, and lets the user
 * pick a channel and coupons before paying. The static channel list and the index of the selected
 * row (selectedId) decide two things: whether amounts are shown in currency or in platform coins
 * at ten per unit, and which payment fragment the pay button starts. Coupon choices come back
 * through getDeduction, which rebuilds cid, payMoney and deductionmoney. The constructor looks up
 * every view before init writes to them.
 */
package com.fendevio.sdk.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.DeductionFragmentConfig;
import com.fendevio.sdk.domain.ChannelMessage;
import com.fendevio.sdk.domain.DeductionInfo;
import com.fendevio.sdk.domain.OnChargerListener;
import com.fendevio.sdk.domain.SetOnSelectDeduction;
import com.fendevio.sdk.ui.AlipayFragment;
import com.fendevio.sdk.ui.DeductionFragment2;
import com.fendevio.sdk.ui.DzqFragment;
import com.fendevio.sdk.ui.JZAlipayFragment;
import com.fendevio.sdk.ui.JZWeChatFragment;
import com.fendevio.sdk.ui.TTBFragment;
import com.fendevio.sdk.ui.WXH5Fragment;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NumerUtil;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeView extends BaseView implements SetOnSelectDeduction {
	private String roleid;
	private String serverid;
	private double charge_money;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	/**
	 * Multiplier applied to the amount due, where 1 means no discount; 0.8 shows the label
	 * "(8.0折)".
	 */
	private double discount = 1;
	private double payMoney = 0;// 实际支付金额
	/**
	 * Comma-separated ids of the chosen coupons, passed to the payment flow; it stays "0" until a
	 * coupon selection arrives.
	 */
	private String cid = "0";
	private double deductionmoney = 0;// 优惠券抵扣金额

	private TextView tv_add;
	private String notice = " ";
	private DecimalFormat df = new DecimalFormat("#0.00");

	List<DeductionInfo> deductionInfos = new ArrayList<DeductionInfo>();

	private FragmentActivity hostActivity;
	private RelativeLayout rlDeduction;

	private TextView charge_text_fanli;

	private Button btn_pay;

	private TextView propname, tvprice, values, tvDeduction, tvDiscount;
	private ImageView clear, wait_rocketImage;

	/**
	 * Static, so it is shared by every ChargeView; it is null until getChannel's task finishes and
	 * is replaced on each load.
	 */
	public static List<ChannelMessage> charge_channels;
	private ChannelAdapter payAdapter;

	private boolean isPortrait;
	private InputMethodManager im;

	private ListView lv_pay;
	private Context ctx;
	private TextView tv_back;
	private ImageView iv_ingame;
	private View v_slider;
	/**
	 * Index of the highlighted row in lv_pay; the pay button, the adapter and setVoucher all read
	 * it to know the current channel.
	 */
	private int selectedId = 0;

	public static boolean ischarge = false;

	public ChargeView(final FragmentActivity activity, OnChargerListener chargerListener) {
		im = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		hostActivity = activity;
		ctx = activity.getApplicationContext();
		isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_charge"), null);
		lv_pay = (ListView) content_view.findViewById(MResource.getIdByName(this.ctx, "id", "lv_pay"));
		rlDeduction = (RelativeLayout) content_view.findViewById(MResource.getIdByName(this.ctx, "id", "charge_rl_deduction"));
		// The channel list arrives asynchronously, so until it does the list is empty and the pay
		// button returns early.
		getChannel(activity);
		charge_text_fanli = (TextView) content_view.findViewById(MResource.getIdByName(this.ctx, "id", "charge_text_fanli"));
		charge_text_fanli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the rebate text checks whether a given app is installed. If it is, the
				// app's running processes are ended and it is relaunched with an actionId extra of
				// 6; otherwise the jump URL from UConstants is opened with a VIEW intent.
				boolean installAF = Util.isAppInstalled(ctx, "com.lecheng.vplay.android");
				if (installAF) {
					ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
					for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
						if (processInfo.processName.equals("com.lecheng.vplay.android")) {
							android.os.Process.killProcess(processInfo.pid);
						}
					}
					Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
					Bundle bundle = new Bundle();
					bundle.putInt("actionId", 6);
					launchIntent.putExtras(bundle);
					// NEW_TASK is required because the activity is started from the application
					// context, not from an activity.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(launchIntent);
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				}
			}
		});

		tvprice = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "price"));
		// The original price is drawn struck through next to the amount due; setFlags replaces the
		// paint's other flags.
		tvprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		propname = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "PropName"));
		values = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "values"));// 应付结算
		tvDiscount = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "discount"));
		clear = (ImageView) content_view.findViewById(MResource.getIdByName(ctx, "id", "clear"));
		btn_pay = (Button) content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_pay"));
		tvDeduction = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_deduction"));
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = activity.getIntent();
				intent.putExtra("roleid", roleid);
				intent.putExtra("serverid", serverid);
				intent.putExtra("money", charge_money);
				intent.putExtra("paymoney", payMoney);
				intent.putExtra("cid", cid);
				// The channel code of the selected row picks the payment flow. An unknown code,
				// or no channel list yet, does nothing, and the intent extras above are written
				// into the hosting activity's own intent.
				if (charge_channels == null || charge_channels.isEmpty()) {
					return;
				}
				switch (charge_channels.get(selectedId).channelId) {
				case 22:// 微信H5
					WXH5Fragment wxH5Fragment = new WXH5Fragment();
					wxH5Fragment.setContext(activity);
					wxH5Fragment.pay();
					break;
				case 11:// 支付宝
					JZAlipayFragment jzAlipayFragment = new JZAlipayFragment();
					jzAlipayFragment.setContext(activity);
					jzAlipayFragment.pay();
					break;
				case 12:// 微信
					JZWeChatFragment jzWeChatFragment = new JZWeChatFragment();
					jzWeChatFragment.setContext(activity);
					jzWeChatFragment.pay();
					break;
				case 1:// 平台币
					TTBFragment ttbFragment = new TTBFragment();
					// Only the platform-coin flow receives cid and payMoney directly; the other
					// flows get just the activity, whose intent now carries the extras.
					ttbFragment.setdata(cid, payMoney);
					ttbFragment.setContext(activity);
					ttbFragment.pay();
					break;
				case 2:// 代金券
					DzqFragment dzqFragment = new DzqFragment();
					dzqFragment.setContext(activity);
					dzqFragment.pay();
					break;
				case 3:// 支付宝
					AlipayFragment alipayFragment = new AlipayFragment();
					alipayFragment.setContext(activity);
					break;

				}

			}
		});

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The close icon ends the whole host activity, not just this view.
				activity.finish();
			}
		});
		rlDeduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the coupon picker with this view as the callback and the full price; the
				// user's choice comes back through getDeduction.
				DeductionFragment2 deductionFragment2 = new DeductionFragment2();
				deductionFragment2.setDeduction(ChargeView.this, charge_money);
				deductionFragment2.show(hostActivity.getSupportFragmentManager(), DeductionFragment2.class.getName());
			}
		});
		lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// getChildAt takes a visible-child index, so it matches the adapter position only
				// while every row is on screen, which the full-height sizing in
				// setListViewHeightBasedOnChildren provides.
				ImageView ivOld = (ImageView) parent.getChildAt(selectedId).findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
				ivOld.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout1"));

				ImageView ivNew = (ImageView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
				ivNew.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout2"));

				selectedId = position;
				// Channel 2 shows the full price with no discount, channel 1 shows coins, and any
				// other channel applies the discount to the price less the deduction.
				if (charge_channels.get(position).channelId == 2) {
					setDJQ();
				} else if (charge_channels.get(position).channelId == 1) {
					setPTB();
				} else {
					setDiscount();
				}
				// id equals the position (see getItemId). In landscape only rows 0 and 5 switch to
				// ADJUST_NOTHING. In portrait row 5 gets ADJUST_NOTHING and every other row gets
				// ADJUST_RESIZE.
				if (id >= 0) {
					int rowId = (int) id;
					if (!isPortrait) {
						if (rowId == 5 || rowId == 0) {
							hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
						}
					} else {
						hostActivity.getWindow().setSoftInputMode(rowId == 5 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					}
				}
			}
		});
		v_slider = content_view.findViewById(MResource.getIdByName(ctx, "id", "v_slider"));
		tv_back = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_back"));
		iv_ingame = (ImageView) content_view.findViewById(MResource.getIdByName(ctx, "id", "iv_ingame"));
		// init fills the header from the intent; getVoucherSize then replaces the deduction label
		// with the coupon count once its request returns.
		init();
		getVoucherSize();
	}

	/**
	 * One row per entry of the static charge_channels, with each item id equal to its position.
	 */
	private class ChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (charge_channels != null) ? charge_channels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return charge_channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Each row is inflated once and its child views are cached in a ViewHolder tag, so
				// recycled rows skip findViewById.
				convertView = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_charge_list"), null);
				ViewHolder holder = new ViewHolder();
				holder.tv_paymethod = (TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_paymethod"));
				holder.iv_payicon = (ImageView) convertView.findViewById(MResource.getIdByName(ctx, "id", "iv_payicon"));
				holder.tv_balance = (TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_balance"));
				holder.iv_select = (ImageView) convertView.findViewById(MResource.getIdByName(ctx, "id", "select"));
				holder.tv_recommend = (TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_recommend"));
				convertView.setTag(holder);
			}

			ViewHolder tag = (ViewHolder) convertView.getTag();
			int chid = charge_channels.get(position).channelId;

			// Only the selected row's mark is set here; the item click handler swaps the marks
			// when the selection changes.
			if (position == selectedId) {
				tag.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_crossout2"));
			}
			// The recommend label is hidden by default and shown only for the platform-coin row
			// (case 1).
			tag.tv_recommend.setVisibility(View.GONE);

			switch (chid) {
			case 22:// 微信H5
				tag.tv_paymethod.setText(charge_channels.get(position).channelDes);
				tag.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_wechat_icon_normal"));
				break;
			case 11:// 支付宝
				tag.tv_paymethod.setText(charge_channels.get(position).channelDes);
				tag.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_alipaynormal_btn"));
				break;
			case 12:// 微信
				tag.tv_paymethod.setText(charge_channels.get(position).channelDes);
				tag.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_wechat_icon_normal"));
				break;
			case 16:// 微信
				tag.tv_paymethod.setText(charge_channels.get(position).channelDes);
				tag.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_wechat_icon_normal"));
				break;
			case 1:// 平台币
				tag.tv_recommend.setVisibility(View.VISIBLE);
				tag.tv_paymethod.setText(charge_channels.get(position).channelDes);
				// The balance is read from static WancmsSDKAppService fields each time the row is
				// bound.
				tag.tv_balance.setText("(" + "余额:" + WancmsSDKAppService.ttb + ")");
				tag.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_ptb_normal"));
				break;
			case 2:// 代金券
				tag.tv_paymethod.setText(charge_channels.get(position).channelDes);
				tag.tv_balance.setText("(" + "余额:" + WancmsSDKAppService.djq + ")");
				tag.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_djqnormol_btn"));
				break;
			case 3:// 支付宝
				tag.tv_paymethod.setText(charge_channels.get(position).channelDes);
				tag.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_alipaynormal_btn"));
			case 15:// 支付宝
				tag.tv_paymethod.setText(charge_channels.get(position).channelDes);
				tag.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_alipaynormal_btn"));
				break;
			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * Child views of one channel row, stored as that row's tag.
	 */
	static class ViewHolder {
		TextView tv_paymethod;
		ImageView iv_payicon;
		TextView tv_balance;
		TextView tv_recommend;
		ImageView iv_select;
	}

	/**
	 * Fetches the channels for appid off the main thread. onPostExecute runs on the UI thread,
	 * stores the list, attaches a new adapter and resizes the list.
	 */
	private void getChannel(final FragmentActivity activity) {
		AsyncTask<Void, Void, List<ChannelMessage>> task = new AsyncTask<Void, Void, List<ChannelMessage>>() {

			@Override
			protected List<ChannelMessage> doInBackground(Void... params) {

				return GetDataImpl.getInstance(hostActivity).getChannelMsg(WancmsSDKAppService.appid);

			}

			protected void onPostExecute(List<ChannelMessage> result) {
				super.onPostExecute(result);

				charge_channels = result;
				payAdapter = new ChannelAdapter();
				lv_pay.setAdapter(payAdapter);
				// Sizing the list to the full height of its rows keeps every row visible at once,
				// which the item click handler relies on.
				ChargeView.setListViewHeightBasedOnChildren(lv_pay);
			};
		};
		task.execute();
	}

	/**
	 * Sets the list height to the sum of the measured row heights plus one divider between each
	 * pair of rows. An adapter that is not a ChannelAdapter throws inside the try, and the
	 * exception is caught and ignored.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		try {
			// 获取ListView对应的Adapter

			ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			// Example: three rows of 48px with 1px dividers give 144 + 2 = 146.
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// 获取listview的每一个item
				View listItem = listAdapter.getView(i, null, listView);
				// A spec of 0 is MeasureSpec UNSPECIFIED, so each row measures at its natural
				// size.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			// 获取ListView的布局参数

			android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
			// 设置高度
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

			// 设置参数
			listView.setLayoutParams(params);

		} catch (Exception e) {

		}
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	// 选择优惠券后的回调
	@Override
	public void getDeduction(List<DeductionInfo> deductionInfos) {

		// The list can be empty when the user clears the selection, which setVoucher treats as "no
		// coupon".
		setVoucher(deductionInfos);

	}

	/**
	 * Adds up the coupon values as BigDecimal, taking getAmount for the voucher type and
	 * getCoupon_money for others, and appends the ids to cid. Example: a price of 30, coupons of 5
	 * and 10 and a discount of 0.9 give (30 − 15) × 0.9 = 13.5.
	 */
	private void setMoneyData(List<DeductionInfo> deductionInfos) {
		BigDecimal money = new BigDecimal("0");
		for (int i = 0; i < deductionInfos.size(); i++) {
			if (DeductionFragmentConfig.VOUCHER.equals(deductionInfos.get(i).getType())) {
				money = money.add(new BigDecimal(deductionInfos
						.get(i).getAmount()));
			} else {
				money = money.add(new BigDecimal(deductionInfos.get(i)
						.getCoupon_money()));
			}
			// A comma follows every id except the last, so ids a and b give "a,b".
			if (i < deductionInfos.size() - 1)
				cid += deductionInfos.get(i).getId() + ",";
			else {
				cid += deductionInfos.get(i).getId();
			}
		}
		 BigDecimal moneys=new BigDecimal(charge_money);
		// compareTo above -1 means the coupons cover the whole price or more. The payment is then
		// zero and the deduction is capped at the price, with no discount applied.
		if (money.compareTo(moneys) > -1) {
			payMoney = 0;
			deductionmoney = charge_money;
		} else {
			payMoney = moneys.subtract(money).doubleValue() * discount;
			deductionmoney = money.doubleValue();
		}
	}

	/**
	 * 设置优惠卷数据
	 * 
	 * @param deductionInfos
	 */
	private void setVoucher(List<DeductionInfo> deductionInfos) {
		// Keeps its own copy of the selection rather than the caller's list.
		this.deductionInfos.clear();
		this.deductionInfos.addAll(deductionInfos);
		// cid is emptied first so that setMoneyData builds it from scratch.
		cid = "";
		// The platform-coin row is shown in coins, ten per currency unit, so 12.5 becomes 125
		// coins. Every other row is shown in currency.
		boolean coinRow = charge_channels != null && charge_channels.get(selectedId).channelId == 1;
		if (deductionInfos.size() > 0) {

			setMoneyData(deductionInfos);
			if (coinRow) {
				values.setText(df.format(payMoney * 10) + "平台币");
				// The struck-through price is switched to coins only on this path; the currency
				// path leaves it unchanged.
				tvprice.setText(charge_money * 10 + "平台币");

			} else {
				values.setText(df.format(payMoney) + "元");
			}
			tvDeduction.setText(deductionmoney + "元优惠券");
		} else {// 未选择优惠券
			tvDeduction.setText(hostActivity.getString(MResource.getIdByName(ctx, "string", "fragment_deduction_tv_coupon")));
			// With no coupons the deduction is reset and the amount due is the full price times
			// the discount.
			deductionmoney = 0;
			payMoney = charge_money * discount;
			if (coinRow) {
				values.setText(df.format(payMoney * 10) + "平台币");
			} else {
				values.setText(df.format(payMoney) + "元");
			}
		}
	}

	/**
	 * 优惠券数量获取
	 */
	public void getVoucherSize() {

		// Sends a JSON request built from the user, game, agent and app fields plus the price, and
		// asks for the number of usable coupons in the background. The reply is shown in the
		// deduction label.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject js = new JSONObject();

				try {
					js.put("z", WancmsSDKAppService.userinfo.username);
					js.put("e", WancmsSDKAppService.gameid);
					js.put("f", WancmsSDKAppService.agentid);
					js.put("b", WancmsSDKAppService.appid);
					// The price read here is the one init took from the intent, because init runs
					// before this task is started.
					js.put("mm", charge_money);
				} catch (JSONException e) {
					// A JSONException is only printed, and the request is still sent with the
					// fields already put.
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(hostActivity).getCouponsNum(js.toString());
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				tvDeduction.setText("您有"+result+"张代金券可用");
			};
		};
		task.execute();

	}

	/**
	 * Missing extras default to a price of 1 and a discount of 1. payMoney comes from
	 * NumerUtil.subDouble applied to the price and deductionmoney (still 0 here), then multiplied
	 * by the discount.
	 */
	public void init() {
		Intent intent = hostActivity.getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		charge_money = intent.getDoubleExtra("money", 1);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		discount = intent.getDoubleExtra("discount", 1);
		propname.setText(productname);
		tvprice.setText(charge_money + "元");
		payMoney = NumerUtil.subDouble(charge_money, deductionmoney) * discount;
		values.setText(payMoney + "元");
		// The exact double comparison hides the label only for a discount of exactly 1.0; 0.85
		// shows "(8.5折)".
		if (discount * 10 == 10) {
			tvDiscount.setText("");
		} else {
			tvDiscount.setText("(" + discount * 10 + "折)");
		}
	}

	@Override
	public void onClick(View v) {
		// The view whose id matches tv_moblieCard gets ADJUST_NOTHING; every other clicked view
		// gets ADJUST_RESIZE.
		hostActivity.getWindow().setSoftInputMode((v.getId() == MResource.getIdByName(ctx, "id", "tv_moblieCard")) ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void setBackOnlist(View.OnClickListener listener) {
		// The back text and the in-game icon share one listener.
		tv_back.setOnClickListener(listener);
		iv_ingame.setOnClickListener(listener);

	}

	@SuppressWarnings("deprecation")
	public void setDJQ() {
		propname.setText(productname);
		tvprice.setText(charge_money + "元");
		values.setText(df.format(charge_money) + "元");
		tvDiscount.setText("");

	}

	public void setDiscount() {
		propname.setText(productname);
		tvprice.setText(charge_money + "元");
		// payMoney is recomputed from the current deductionmoney, so a coupon chosen earlier still
		// applies when this row is reselected.
		payMoney = NumerUtil.subDouble(charge_money, deductionmoney) * discount;
		values.setText(df.format(payMoney) + "元");

		if (discount * 10 == 10) {
			tvDiscount.setText("");
		} else {
			tvDiscount.setText("(" + discount * 10 + "折)");
		}

	}

	@SuppressWarnings("deprecation")
	public void setPTB() {
		propname.setText(productname);
		// payMoney is not recomputed here, so this shows the value left by the last setVoucher,
		// setDiscount or init call.
		tvprice.setText(df.format(charge_money * 10) + "平台币");
		// The amount due in coins is payMoney, the price less the deduction and then discounted,
		// times ten. For example, 20 less a deduction of 5 shows 150.00.
		values.setText(df.format(payMoney * 10) + "平台币");
		// 系统返回的数据本就是人民币的状态，显示平台币的时候做X10处理。
		if (discount * 10 == 10) {
			tvDiscount.setText("");
		} else {
			tvDiscount.setText("(" + discount * 10 + "折)");
		}

	}
}
