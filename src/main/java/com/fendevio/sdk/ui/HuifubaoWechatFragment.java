/*
 * Collects an order's role, server, amount and product details from the host activity's intent and
 * shows the amount, product name and username on a pay screen. A tap on the pay button asks the
 * server for a payment link through GetDataImpl.Huifubaopayserver. That request runs on an
 * AsyncTask under a loading dialog. On success the returned payUrl is opened in
 * HuifubaoWebPayActivity with request code 600, and any result for that code finishes the host
 * activity. onCreate must run before onCreateView and pay, because both read the fields it fills.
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

public class HuifubaoWechatFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ZifubaoFragment";
    private static final int RQF_PAY = 1000;

    private String serverid;
    private String roleid;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    private JSONObject payDate;
    private Double charge_money;
    private String orderid;
    private TextView tv_gold_count;
    private TextView tv_ttb_count;
    private TextView tv_desc;
    private RelativeLayout ll_acount_surplus;
    private Activity mcActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is set to the application context, and it is the one later passed to resource
        // lookups and to GetDataImpl; mcActivity keeps the activity itself.
        ctx = getActivity().getApplicationContext();
        mcActivity=getActivity();

        Intent intent=getActivity().getIntent();
        roleid=intent.getStringExtra("roleid");
        serverid=intent.getStringExtra("serverid");
        // A missing "money" extra yields 1.0, so the screen and the request default to an amount
        // of one rather than zero.
        charge_money=intent.getDoubleExtra("money",1d);

        productname=intent.getStringExtra("productname");
        productdesc=intent.getStringExtra("productdesc");
        fcallbackurl=intent.getStringExtra("fcallbackurl");
        attach=intent.getStringExtra("attach");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** 填充界面 **/
        View cv = inflater.inflate(MResource.getIdByName(getActivity(), "layout","ttw_alipay_pay"), null);
        contentView = cv;
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_desc= (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_desc"));
        tv_gold_count= (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
        tv_count_number= (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
        ll_acount_surplus= (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));
        // The balance row is hidden here, and nothing in this class shows it again.
        ll_acount_surplus.setVisibility(View.GONE);

        // charge_money is a Double, so a whole amount shows with a decimal part; for example, 6
        // becomes "6.0".
        tv_price_count.setText(String.valueOf(charge_money));
        tv_gold_count.setText(productname);
        // Reads the username from the shared WancmsSDKAppService.userinfo, which must already be
        // set when the view is built.
        tv_count_number.setText(WancmsSDKAppService.userinfo.username);

        tv_pay.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // 600 is the request code pay() uses, so any return from HuifubaoWebPayActivity closes the
        // host whatever its result code. A result code of 600 from any other request also closes
        // it.
        if(requestCode==600||resultCode==600)
        {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()  == tv_pay.getId()) { // 确定支付
            Logger.msg("确定支付");
            pay();
        }
    }
    /**
     * 生成订单号：当前毫秒时间加四位随机数
     */
    private String getOutTradeNo() {
        // nextInt(9999) gives 0..9998, the modulo maps that to 0..8999 and the add to 1000..9999,
        // so the suffix is always four digits; for example, 9500 becomes 500, then 1500.
        int randomint=new Random().nextInt(9999);
        randomint=randomint%9000+1000;
        // The millisecond count is written in decimal and the four digits are appended, so two
        // calls in the same millisecond differ only by the random suffix.
        String currentTime=System.currentTimeMillis()+"";
        return currentTime+randomint+"";
    }
    public void pay() {
        DialogUtil.showDialog(getActivity(), "正在努力的加载...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode payResult = null;
                // orderid is written on the worker thread and read in onPostExecute; AsyncTask
                // makes this write visible on the main thread.
                orderid = getOutTradeNo();
                // Any exception leaves payResult null, which onPostExecute treats the same as a
                // failed response.
                try {
                    payResult = GetDataImpl
                            .getInstance(ctx)
                            .Huifubaopayserver("wx",charge_money,WancmsSDKAppService.userinfo.username,roleid,serverid,WancmsSDKAppService.gameid,orderid,WancmsSDKAppService.dm.imeil,
                                    WancmsSDKAppService.appid,WancmsSDKAppService.agentid,productname,productdesc,fcallbackurl,attach);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return payResult;
            }

            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                try {
                    // The dialog is dismissed before the isAdded check, so it closes even when the
                    // fragment has been detached.
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The user may have left the screen while the request ran.
                if (!isAdded()) {
                    return;
                }
                // Only code 1 continues; a null result or any other code ends here with the dialog
                // closed and nothing else shown.
                if (result != null && result.code==1) {
                    // 获取订单号成功
                    String url="";
                    try {
                        // The response text is JSON whose "result" field is itself a JSON string,
                        // and payUrl is read from that inner object. If either parse fails, url
                        // stays empty and the web activity is still started with it.
                        JSONObject jsonObject=new JSONObject(result.msg);
                         jsonObject=new JSONObject(jsonObject.getString("result"));
                         url=jsonObject.getString("payUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent=new Intent(getActivity(), HuifubaoWebPayActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("roleid",roleid);
                    intent.putExtra("orderid",orderid);
                    intent.putExtra("money",charge_money);
                    // Started through the fragment, so the result comes back to this fragment's
                    // onActivityResult with request code 600.
                    startActivityForResult(intent,600);

                }
            }
        }.execute();
    }

}
