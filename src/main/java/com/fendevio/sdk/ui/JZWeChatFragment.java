/*
 * Reads an order's details from a host activity's intent. After checking for a network connection
 * and that the package "com.tencent.mm" is installed, it passes them with payid "29" to
 * JZWebPayActivity. Payment starts either from a tap on the pay button or from a direct pay()
 * call; each path shows a short toast and stops when a check fails. setContext must run first,
 * because both paths use the activity and the fields it sets. Returns with request code 200 or
 * result code 300 finish the host activity.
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

/**
 * 微信支付
 *
 */
public class JZWeChatFragment extends BaseFragment implements View.OnClickListener {
    private String serverid;
    private String roleid;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    private double charge_money;
    private TextView tv_gold_count;
    private TextView tv_desc;
    private RelativeLayout ll_acount_surplus;
    private TextView tv_discount_money;
    private double discount = 1d;
    private LinearLayout lldicount;
    private Activity context;

    /**
     * 金额输入框的焦点变化（空实现）
     **/
    private View.OnFocusChangeListener fc_et_money = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };
    /**
     * 金额输入框的文字变化（空实现）
     **/
    private TextWatcher tw_et_money = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition alone finishes the host; 200 is the request code both launch paths use.
        if (requestCode == 200 || resultCode == 300) {
            context.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the price view is ignored outright; only the pay button goes on to the checks.
        if (v.getId() != tv_price_count.getId()) {
            if (v.getId() == tv_pay.getId()) { // 确定支付
                Logger.msg("确定微信支付");
                // The network check runs first, so with no connection the install check is skipped
                // and only the network-error string, looked up by name, is shown.
                if (!NetworkImpl.isNetWorkConneted(context)) {
                    Toast.makeText(context,ctx.getString(MResource.getIdByName(ctx,"string", "net_error")), Toast.LENGTH_SHORT).show();
                } else if (!Util.isQQClientAvailable(getContext(), "com.tencent.mm")) {
                    Toast.makeText(ctx, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent=new Intent(ctx, JZWebPayActivity.class);
                    intent.putExtra("username",WancmsSDKAppService.userinfo.username);
                    intent.putExtra("productname",productname);
                    intent.putExtra("price",charge_money);
                    intent.putExtra("discount",discount);
                    // price is the paymoney amount and cost_price the money amount, as read in
                    // setContext.
                    intent.putExtra("cost_price",cost_price);
                    intent.putExtra("payid","29");
                    intent.putExtra("serverid",serverid);
                    intent.putExtra("roleid",roleid);
                    intent.putExtra("productdesc",productdesc);
                    intent.putExtra("fcallbackurl",fcallbackurl);
                    intent.putExtra("attach",attach);
                    intent.putExtra("cid",cid);
                    // Unlike pay(), this launch goes through the fragment, so the result reaches
                    // this fragment's onActivityResult.
                    startActivityForResult(intent,200);

                }
            }
        }
    }

    public void setContext(Activity c)
    {
        this.context=c;
        // ctx is pointed at the same activity, so the toasts and string lookups in pay() use it.
        ctx=c;

        Intent intent=context.getIntent();
        roleid=intent.getStringExtra("roleid");
        serverid=intent.getStringExtra("serverid");
        cost_price=intent.getDoubleExtra("money",0d);
        // When extras are missing, money defaults to 0 and paymoney and discount to 1.
        // charge_money then copies paymoney, so for example paymoney 8 sends price 8.0.
        paymoney=intent.getDoubleExtra("paymoney",1d);
        discount=intent.getDoubleExtra("discount",1d);
        cid=intent.getStringExtra("cid");
        charge_money=paymoney;
        productname=intent.getStringExtra("productname");
        productdesc=intent.getStringExtra("productdesc");
        fcallbackurl=intent.getStringExtra("fcallbackurl");
        attach=intent.getStringExtra("attach");

    }
    /**
     * Runs the same checks and builds the same extras as the button path, but against context. The
     * launch goes through the host activity with request code 200.
     */
    public void pay() {
        Logger.msg("确定微信支付");
        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(context,ctx.getString(MResource.getIdByName(context,"string", "net_error")), Toast.LENGTH_SHORT).show();
        } else if (!Util.isQQClientAvailable(context, "com.tencent.mm")) {
            Toast.makeText(ctx, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent=new Intent(context, JZWebPayActivity.class);
            intent.putExtra("username",WancmsSDKAppService.userinfo.username);
            intent.putExtra("productname",productname);
            intent.putExtra("price",charge_money);
            intent.putExtra("discount",discount);
            intent.putExtra("cost_price",cost_price);
            intent.putExtra("payid","29");
            intent.putExtra("serverid",serverid);
            intent.putExtra("roleid",roleid);
            intent.putExtra("productdesc",productdesc);
            intent.putExtra("fcallbackurl",fcallbackurl);
            intent.putExtra("attach",attach);
            intent.putExtra("cid",cid);
            context.startActivityForResult(intent,200);

        }
    }

}
