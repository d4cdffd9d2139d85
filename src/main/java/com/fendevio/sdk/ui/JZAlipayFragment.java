/*
 * Holds the order details read from a host activity's intent and forwards them, with payid "15",
 * to JZWebPayActivity when the pay button is tapped or pay() is called. setContext must run before
 * onClick or pay, since both depend on the activity and on the fields it fills. The web activity
 * is launched on that activity with request code 200. onActivityResult finishes the host for
 * request code 200 or result code 300.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 支付宝支付界面
 *
 */
public class JZAlipayFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ZifubaoFragment";
    private static final int RQF_PAY = 1000;

    private TextView tv_ttb_count;
    private TextView tv_desc;
    private RelativeLayout ll_acount_surplus;

    private String serverid;
    private String roleid;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    private TextView tv_gold_count;
    private JSONObject payDate;

    private double charge_money;
    private String orderid;
    private TextView tv_discount_money;
    private double discount=1d;
    private LinearLayout lldicount;
    private Activity mcActivity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition alone is enough, so a return for request 200 closes the host whatever
        // the result code.
        if (requestCode == 200 || resultCode == 300) {
            context.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()  == tv_pay.getId()) { // 确定支付
            Logger.msg("金猪支付宝支付");
            Intent intent=new Intent(ctx, JZWebPayActivity.class);
            intent.putExtra("username",WancmsSDKAppService.userinfo.username);
            intent.putExtra("productname",productname);
            intent.putExtra("price",charge_money);
            intent.putExtra("discount",discount);
            // cost_price carries the "money" extra, while price carries the "paymoney" amount; see
            // setContext.
            intent.putExtra("cost_price",cost_price);
            intent.putExtra("payid","15");
            intent.putExtra("serverid",serverid);
            intent.putExtra("roleid",roleid);
            intent.putExtra("productdesc",productdesc);
            intent.putExtra("fcallbackurl",fcallbackurl);
            intent.putExtra("attach",attach);
            intent.putExtra("cid",cid);
            // Launched on the host activity rather than on the fragment, with the same request
            // code as pay().
            context.startActivityForResult(intent,200);
        }
    }

    private Activity context;
    public void setContext(Activity c)
    {
        this.context=c;

        Intent intent=context.getIntent();
        roleid=intent.getStringExtra("roleid");
        serverid=intent.getStringExtra("serverid");
        // Missing extras default to 0 for money and to 1 for paymoney and discount.
        cost_price=intent.getDoubleExtra("money",0d);
        paymoney=intent.getDoubleExtra("paymoney",1d);
        discount=intent.getDoubleExtra("discount",1d);
        cid=intent.getStringExtra("cid");
        // The amount sent as price is paymoney, not money; for instance, money 10 with paymoney 8
        // sends price 8.0 and cost_price 10.0.
        charge_money=paymoney;
        productname=intent.getStringExtra("productname");
        productdesc=intent.getStringExtra("productdesc");
        fcallbackurl=intent.getStringExtra("fcallbackurl");
        attach=intent.getStringExtra("attach");

    }
    /**
     * Builds the same extras as onClick but needs no view, so a caller can start payment directly
     * after setContext.
     */
    public void pay() {
        Logger.msg("金猪支付宝支付");
        Intent intent=new Intent(context, JZWebPayActivity.class);
        intent.putExtra("username",WancmsSDKAppService.userinfo.username);
        intent.putExtra("productname",productname);
        intent.putExtra("price",charge_money);
        intent.putExtra("discount",discount);
        intent.putExtra("cost_price",cost_price);
        intent.putExtra("payid","15");
        intent.putExtra("serverid",serverid);
        intent.putExtra("roleid",roleid);
        intent.putExtra("productdesc",productdesc);
        intent.putExtra("fcallbackurl",fcallbackurl);
        intent.putExtra("attach",attach);
        intent.putExtra("cid",cid);
        context.startActivityForResult(intent,200);
    }

}
