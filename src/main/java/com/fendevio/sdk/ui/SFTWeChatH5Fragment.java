/*
 * Shows an order summary for a WeChat H5 payment and starts that payment. onCreate reads the role,
 * server, amount, product and callback data from the hosting activity's intent and generates an
 * order number once. onCreateView fills the summary views. Tapping pay checks the network and the
 * package com.tencent.mm, after which pay() asks the SDK server to create the order in the
 * background. On success it opens SFTWebPayActivity with the returned notify URL, sender and MD5
 * key. The host activity closes when that activity answers with result 300 for request 200.
 */
package com.fendevio.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkImpl;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;

import java.util.Random;

public class SFTWeChatH5Fragment extends BaseFragment implements View.OnClickListener {
    private WebView wv;
    private TextView tv_gold_count;
    private RelativeLayout rl_acount_surplus;

    private String roleid;
    private String serverid;
    private String attach;
    /**
     * The amount as text, built from the double extra; pay() parses it back to a double for the
     * server call.
     */
    private String OrderAmount;
    private String productname;
    private String fcallbackurl;
    private String productdesc;
    /**
     * Generated once in initData, so repeated pay taps within one fragment instance send the same
     * order number.
     */
    private String OrderNo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is stored in ctx and used for lookups, toasts and the server
        // call, including inside the AsyncTask callbacks.
        ctx = getActivity().getApplicationContext();
        initData();
    }

    /**
     * 获取交易号
     */
    private String getOutTradeNo() {
        // nextInt(9999) gives 0 to 9998, and the modulo plus 1000 maps that to 1000 to 9999, so
        // the suffix after the millisecond timestamp always has four digits. For example, 9500
        // becomes 500 and then 1500, and 200 becomes 1200.
        Random random = new Random();
        int res = random.nextInt(9999);
        res = (res % 9000) + 1000;
        return String.valueOf(System.currentTimeMillis()) + res;
    }

    private void initData() {
        Intent intent = getActivity().getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // A missing "money" extra defaults to 1.0, so OrderAmount reads "1.0". String.valueOf on a
        // double keeps a decimal part, so 6 becomes "6.0".
        OrderAmount = String.valueOf(intent.getDoubleExtra("money",1d));
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        OrderNo =getOutTradeNo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(MResource.getIdByName(ctx,"layout","ttw_alipay_pay"),null);
        rl_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));
        //隐藏掉显示用户余额的控件
        rl_acount_surplus.setVisibility(View.GONE);

        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx,"id","tv_gold_count"));
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx,"id","tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx,"id","tv_pay"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx,"id","tv_count_number"));

        // The account name comes from the global userinfo, which must be set before this view is
        // created.
        tv_count_number.setText(WancmsSDKAppService.userinfo.username);
        tv_gold_count.setText(productname);
        tv_price_count.setText(OrderAmount);
        tv_price_count.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        return contentView;
    }

    /**
     * 调用本地服务器生成预交易订单并获得参数进行调用网银
     */
    private void pay() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode result = null;
                try {
                    // Any exception, including a failure to parse OrderAmount, is printed and
                    // leaves result null, which onPostExecute treats as failure. The saved "imei"
                    // value is sent unless it is the empty string, in which case the device value
                    // from WancmsSDKAppService.dm is used.
                    result = GetDataImpl.getInstance(ctx).shengfutongH5Server("wx",
                            Double.parseDouble(OrderAmount),
                            WancmsSDKAppService.userinfo.username,
                            roleid,
                            serverid,
                            WancmsSDKAppService.gameid,
                            OrderNo,
                            SaveUserInfoManager.getInstance(ctx).get("imei").equals("")?
                                    WancmsSDKAppService.dm.imeil:SaveUserInfoManager.getInstance(ctx).get("imei"),
                            WancmsSDKAppService.appid,
                            WancmsSDKAppService.agentid,
                            productname,
                            productdesc,
                            fcallbackurl,
                            attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                //生成预支付订单成功,在生成订单的返回中获取网银支付URL以及其他必须信息传递给下个页面
                if (resultCode != null && resultCode.code == 1) {
                    // The raw server message is logged only when UConstants.isdebug is set.
                    if(UConstants.isdebug)Logger.msg("本地服务器返回数据：："+resultCode.msg);
                    Intent intent = new Intent(ctx, SFTWebPayActivity.class);
                    intent.putExtra("OrderNo",OrderNo);
                    intent.putExtra("OrderAmount",OrderAmount);
                    intent.putExtra("ProductName",productname);
                    intent.putExtra("NotifyUrl",resultCode.notiurl);
                    intent.putExtra("MsgSender",resultCode.Msg);
                    intent.putExtra("MD5key",resultCode.md5);
                    // Request code 200 links the answer from the payment page back to
                    // onActivityResult.
                    startActivityForResult(intent, 200);
                } else {
                    // Failure is only logged and no toast is shown, so the user stays on this
                    // screen and can tap pay again.
                    Logger.msg("盛付通H5本地服务器错误" + (resultCode == null ? "本地服务器错误,生成预支付订单失败!" : resultCode.msg));
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 200 and 300 closes the host activity; any other answer leaves this page
        // open.
        if (requestCode == 200 && resultCode == 300) {
            //支付页面返回后关闭当前页面
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_pay.getId()) {
            Logger.msg("确定微信H5支付");
            //判断是否有网络
            if (!NetworkImpl.isNetWorkConneted(ctx)) {
                Toast.makeText(ctx, ctx.getString(MResource.getIdByName(ctx, "string", "net_error")), Toast.LENGTH_SHORT).show();
            } else if (Util.isQQClientAvailable(ctx, "com.tencent.mm")) {
                pay();
            } else {
                Toast.makeText(ctx,"请安装微信后再进行付款！",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
