/*
 * Collects payment parameters from the host activity's intent and starts a web payment activity
 * for result with request code 200. setContext must run before pay or a tv_pay click, because both
 * read context and the fields it fills. Fields used here but not declared here, namely tv_pay,
 * ctx, cost_price, paymoney and cid, come from BaseFragment. A request code of 200 or a result
 * code of 300 reaching onActivityResult closes the host activity.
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
 * 金猪支付宝支付
 *
 */
public class HaiBeiAlipayFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ZifubaoFragment";

    private static final int RQF_PAY = 1000;

    private RelativeLayout ll_acount_surplus;
    private LinearLayout lldicount;
    private TextView tv_ttb_count, tv_gold_count, tv_desc;
    private TextView tv_discount_money;


    private Activity mcActivity;
    private String orderid;
    private JSONObject payDate;
    private String roleid;

    private double charge_money;
    /**
     * Defaults to 1.0; setContext overwrites it with the "discount" extra, which itself defaults
     * to 1.
     */
    private double discount = 1.0;
    private String serverid;

    private Activity context;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either condition alone is enough: request code 200 with any result, or result code 300
        // with any request, finishes the host activity.
        if (requestCode == 200 || resultCode == 300) {
            context.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_pay.getId()) {
            Logger.msg("金猪支付宝支付");

            // The click path starts JZWebPayActivity from ctx, while pay() starts
            // HaiBeiWebPayActivity from context, with the same extras.
            Intent intent = new Intent(ctx, JZWebPayActivity.class);
            intent.putExtra("username", WancmsSDKAppService.userinfo.username);
            intent.putExtra("productname", productname);
            // price carries charge_money, which is the paymoney extra, while cost_price carries
            // the money extra.
            intent.putExtra("price", charge_money);
            intent.putExtra("discount", discount);
            intent.putExtra("cost_price", cost_price);
            intent.putExtra("payid", "15");
            intent.putExtra("serverid", serverid);
            intent.putExtra("roleid", roleid);
            intent.putExtra("productdesc", productdesc);
            intent.putExtra("fcallbackurl", fcallbackurl);
            intent.putExtra("attach", attach);
            intent.putExtra("cid", cid);
            // Started from the host activity, not from the fragment, with the same request code
            // 200 that onActivityResult checks.
            context.startActivityForResult(intent, 200);
        }


    }

    /**
     * Needs setContext to have run first, since it builds the intent from context and passes its
     * fields.
     */
    public void pay() {
        Logger.msg("金猪支付宝支付");

        Intent intent = new Intent(context, HaiBeiWebPayActivity.class);
        intent.putExtra("username", WancmsSDKAppService.userinfo.username);
        intent.putExtra("productname", productname);
        intent.putExtra("price", charge_money);
        intent.putExtra("discount", discount);
        intent.putExtra("cost_price", cost_price);
        intent.putExtra("payid", "15");
        intent.putExtra("serverid", serverid);
        intent.putExtra("roleid", roleid);
        intent.putExtra("productdesc", productdesc);
        intent.putExtra("fcallbackurl", fcallbackurl);
        intent.putExtra("attach", attach);
        intent.putExtra("cid", cid);
        context.startActivityForResult(intent, 200);
    }


    /**
     * Copies the host's intent extras into the fields. For example, an intent with no paymoney
     * gives paymoney 1 and so charge_money 1, and one with no money gives cost_price 0.
     */
    public void setContext(Activity context) {
        this.context = context;
        Intent intent = context.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        cost_price = intent.getDoubleExtra("money", 0);
        paymoney = intent.getDoubleExtra("paymoney", 1);
        discount = intent.getDoubleExtra("discount", 1);
        cid = intent.getStringExtra("cid");

        // Must follow the paymoney read above; charge_money is what goes out as price.
        charge_money = paymoney;
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }
}
