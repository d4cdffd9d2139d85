/*
 * Builds the recharge-records page. The constructor inflates the layout, attaches an adapter over
 * the orders list and immediately starts a background query. The query sends the username, game id
 * and app id as JSON to GetDataImpl.getOrderList off the main thread. onPostExecute then copies
 * the result into the list the adapter reads and updates the tip line. That one tip line serves as
 * the loading text, the error text and the empty-list text.
 */
package com.fendevio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.Order;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录页面（充值菜单）：向服务器查询当前用户在本游戏的订单并列出。
 */
public class OrderSearchView extends BaseView {
	private Context ctx;
	private TextView tv_back;
	private TextView tv_tip;
	/**
	 * Changed only on the main thread in onPostExecute. The adapter reads it directly, so each
	 * change must be followed by notifyDataSetChanged.
	 */
	private List<Order> orders = new ArrayList<Order>();
	private OrderAdapter adapter;

	public OrderSearchView(Activity activity) {
		// Resource look-ups and the data call use the application context rather than the
		// activity.
		ctx = activity.getApplicationContext();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_order_account"), null);
		tv_back = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_back"));
		tv_tip = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_tip"));
		ListView lv_order = (ListView) content_view.findViewById(MResource.getIdByName(ctx, "id", "lv_order"));
		adapter = new OrderAdapter();
		lv_order.setAdapter(adapter);
		// The query starts before the view is shown, so each new page object sends exactly one
		// request.
		getOrders();
	}

	public void setBackOnlist(View.OnClickListener listener) {
		tv_back.setOnClickListener(listener);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	@Override
	public void onClick(View v) {
	}

	private void getOrders() {
		tv_tip.setText("正在查询…");
		new AsyncTask<Void, Void, List<Order>>() {
			@Override
			protected List<Order> doInBackground(Void... params) {
				JSONObject js = new JSONObject();
				try {
					// WancmsSDKAppService.userinfo must be set before this page is built, or this
					// background step throws. A JSONException keeps the keys already put, and the
					// request is still sent.
					js.put("z", WancmsSDKAppService.userinfo.username);
					js.put("e", WancmsSDKAppService.gameid);
					js.put("b", WancmsSDKAppService.appid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(ctx).getOrderList(js.toString());
			}

			@Override
			protected void onPostExecute(List<Order> result) {
				// A null list is shown as a network failure. The tip stays visible with the error
				// text, and the list keeps its previous rows.
				if (result == null) {
					tv_tip.setText("网络异常，请稍后重试");
					return;
				}
				orders.clear();
				orders.addAll(result);
				adapter.notifyDataSetChanged();
				// The empty-list text is always set. It is shown only when zero orders came back;
				// with three orders, for example, the tip is hidden.
				tv_tip.setText("暂无充值记录");
				tv_tip.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView reuses rows, so every field below is set again for each position. Only
			// a null convertView inflates a new row.
			if (convertView == null) {
				convertView = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_order_item"), null);
			}
			Order order = orders.get(position);
			((TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_order"))).setText("订单号：" + order.orderid);
			((TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_date"))).setText(order.create_time);
			((TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_paytype"))).setText(order.paytype);
			((TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_money"))).setText(order.amount + "元");
			return convertView;
		}
	}
}
