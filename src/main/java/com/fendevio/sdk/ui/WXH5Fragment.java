/*
 * Prepares a WeChat H5 payment. setContext binds the host activity and copies the order details
 * from its intent, deriving a discounted charge_money. Both the pay-button branch of onClick and
 * the public pay() check the network and that the WeChat app is installed. Each then launches
 * WXH5PayActivity with the same extras under request code 200. onActivityResult closes the host
 * activity when that request returns or when result code 300 arrives. setContext must be called
 * before either payment path, because both use the context field and the values it loads.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkImpl;
import com.fendevio.sdk.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WXH5Fragment extends BaseFragment implements android.view.View.OnClickListener{
    private String roleid;
    private String serverid;//区服ID
    private RelativeLayout ll_acount_surplus;
    private LinearLayout lldicount;
    private TextView tv_desc, tv_gold_count, tv_ttb_count, tv_discount_money;
    private Activity context;
    private double  charge_money;
    private double discount=1;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requests started from this fragment arrive here. pay() starts its activity from the
        // host activity, so that result goes to the host's own onActivityResult instead.
        if(requestCode == 200||resultCode==300) {
            context.finish(); //关闭当前页面
        }
    }

    @Override
    public void onClick(View v) {

        // Taps on the price view are accepted but have no effect.
        if (v.getId() == tv_price_count.getId()) {

        } else if (v.getId() == tv_pay.getId()) {// "确实充值"
            Logger.msg("确定微信支付");

            if (!NetworkImpl.isNetWorkConneted(context)) {
                Toast.makeText(context, ctx.getString(MResource.getIdByName(ctx, "string", "net_error")), Toast.LENGTH_SHORT)
                        .show();
            } else if (!Util.isQQClientAvailable(getContext(),"com.tencent.mm")) {// 检测是否安装微信"com.tencent.mm"
                Toast.makeText(ctx, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
            } else {

                Intent intent = new Intent(ctx, WXH5PayActivity.class);

                intent.putExtra("username", WancmsSDKAppService.userinfo.username);
                intent.putExtra("productname", productname);
                intent.putExtra("cid",cid);
                intent.putExtra("discount",discount);
                intent.putExtra("cost_price",cost_price);
                // The price extra carries paymoney, not charge_money; cost_price and discount are
                // sent separately.
                intent.putExtra("payid","15");
                intent.putExtra("price", paymoney);
                intent.putExtra("serverid",serverid);//服务器ID
                intent.putExtra("roleid",roleid);//角色ID
                intent.putExtra("productdesc", productdesc);
                intent.putExtra("fcallbackurl", fcallbackurl);
                intent.putExtra("attach", attach);
                // Started from the fragment, so request code 200 comes back to this class's
                // onActivityResult, which closes the host.
                startActivityForResult(intent, 200);

            }
        }

    }

    private View.OnFocusChangeListener fc_et_money = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    private TextWatcher tw_et_money = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    public void pay() {
        Logger.msg("确定微信支付");

        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(context, ctx.getString(MResource.getIdByName(ctx, "string", "net_error")), Toast.LENGTH_SHORT)
                    .show();
        } else if (!Util.isQQClientAvailable(context,"com.tencent.mm")) {// 检测是否安装微信"com.tencent.mm"
            Toast.makeText(ctx, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
        } else {

            Intent intent = new Intent(ctx, WXH5PayActivity.class);
            intent.putExtra("username", WancmsSDKAppService.userinfo.username);
            intent.putExtra("productname", productname);
            intent.putExtra("price", paymoney);
            intent.putExtra("discount",discount);
            intent.putExtra("cost_price",cost_price);
            intent.putExtra("payid", "15");
            intent.putExtra("serverid",serverid);//服务器ID
            intent.putExtra("cid",cid);
            intent.putExtra("roleid",roleid);//角色ID
            intent.putExtra("productdesc", productdesc);
            intent.putExtra("fcallbackurl", fcallbackurl);
            intent.putExtra("attach", attach);
            // Unlike onClick, this starts from the host activity, so the host receives the result,
            // not this fragment.
            context.startActivityForResult(intent, 200);

        }
    }

    public void setContext(Activity context) {
        this.context = context;
        ctx = context;
        Intent intent = context.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // A missing money extra yields 0 and a missing discount yields 1, so charge_money then
        // stays 0.
        cost_price = intent.getDoubleExtra("money", 0);
        discount = intent.getDoubleExtra("discount", 1);
        charge_money =cost_price*discount;
        // paymoney is read independently and defaults to 1; both payment paths send it as the
        // price.
        paymoney = intent.getDoubleExtra("paymoney", 1);
        // Locale.US fixes the decimal separator to a dot, which Double.valueOf below needs; in a
        // comma locale the formatted text would not parse.
        DecimalFormat decimalFormat=new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
        // Rounds to two decimals through the text form: 10 with discount 0.85 gives 8.5, which
        // formats as "8.50" and parses back to 8.5. A charge of 0 formats as ".00", which parses
        // to 0.0.
        charge_money = Double.valueOf(decimalFormat.format(charge_money));//format 返回的是字符串
        cid=intent.getStringExtra("cid");
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

}
