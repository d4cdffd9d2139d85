/*
 * Shows an Alipay payment screen and, on a pay tap, asks the backend to create the order, then
 * opens YYWebPayActivity with the returned data. onCreate copies the role, server, amount, product
 * and callback details from the host activity's intent into fields. pay() sends them from a
 * background AsyncTask under a loading dialog. The host activity is finished when the web page
 * returns.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class YYAlipayFragment extends BaseFragment implements View.OnClickListener {

    private static final int RQF_PAY = 1000;
    private static final String TAG = "ZifubaoFragment";
    private String roleid;
    private String serverid;
    private Double charge_money;
    private String productname;//游戏的商品名称
    private String productdesc;// 其他描述
    private String fcallbackurl;//回调通知地址

    private String attach;//其他信息
    private String orderid;
    private TextView tv_desc;
    private TextView tv_ttb_count;
    private TextView tv_gold_count;
    private RelativeLayout ll_acount_surplus;
    private JSONObject payDate;
    private Activity mcActivity;

    public YYAlipayFragment() {

    }

    /**
     * This uses the same scheme as the WeChat fragment: the current time in milliseconds followed
     * by a four-digit number from 1000 to 9999.
     */
    private String getOutTradeNo() {
        //时间戳
        long curtime = System.currentTimeMillis();
        Random random = new Random();
        int randomNum = 1000 + random.nextInt(9999) % 9000;
        return "" + System.currentTimeMillis() + randomNum;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity().getApplicationContext();
        mcActivity = getActivity();
        Intent intent = getActivity().getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // The amount falls back to 1.0 when the "money" extra is missing. It is sent to the server
        // as a number and shown through String.valueOf, so 6 appears as "6.0".
        charge_money = intent.getDoubleExtra("money", 1);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition is enough to finish. pay() starts YYWebPayActivity with request code
        // 600, so any result from that activity closes the host, and so does a result code of 600
        // from any other request.
        if (requestCode == 600 || resultCode == 600) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "ttw_alipay_pay"), null);
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_desc = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_desc"));
        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
        ll_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));
        ll_acount_surplus.setVisibility(View.GONE);
        tv_price_count.setText(String.valueOf(charge_money));
        tv_gold_count.setText(productname);
        // This row shows the account username rather than the role id.
        tv_count_number.setText(WancmsSDKAppService.userinfo.username);
        tv_pay.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_pay.getId()) {//支付
            Logger.msg("确定支付");
            pay();
        }
    }

    public void pay() {
        // 创建订单号
        DialogUtil.showDialog(getActivity(), "正在努力的加载...");
        AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                // A new order number is made on each request, so repeated taps send different
                // orderids.
                orderid = getOutTradeNo();

                ResultCode op = null;

                try {
                    // The device id sent here is always dm.imeil. Any exception leaves op null,
                    // which is then treated as a failure.
                    op = GetDataImpl.getInstance(ctx).YouYangAlipayserver("zfb", charge_money, WancmsSDKAppService.userinfo.username, roleid,
                            serverid, WancmsSDKAppService.gameid, orderid, WancmsSDKAppService.dm.imeil, WancmsSDKAppService.appid, WancmsSDKAppService.agentid, productname, productdesc, fcallbackurl, attach
                    );//支付

                } catch (Exception e) {
                    op = null;
                    e.printStackTrace();
                }
                return op;
            }

            @Override
            protected void onPostExecute(ResultCode op) {
                super.onPostExecute(op);
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The user may have left the screen while the request ran.
                if (!isAdded()) {
                    return;
                }
                // Only code 1 opens YYWebPayActivity, and it passes op.data as the "url" extra.
                // op.msg is parsed separately, and a parse failure there is printed without
                // stopping the launch. A null op or any other code shows nothing to the user.
                if (op != null && op.code == 1) {
                    try {
                        Logger.msg("msg:" + op.data);
                        JSONObject p = new JSONObject(op.msg);
                        String res = p.getString("result");
                        JSONObject pay_url = new JSONObject(res);
                        final String url = pay_url.getString("payUrl");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), YYWebPayActivity.class);
                    intent.putExtra("url", op.data);
                    // Request code 600 is the one onActivityResult checks before finishing the
                    // host.
                    startActivityForResult(intent, 600);
                }

            }

        };

        task.execute();
    }

}
