/*
 * Lets the player pay a fixed amount through the ShengPay express checkout. onCreate reads role,
 * server, amount and product details from the host activity's intent and starts a thread that
 * looks up the device's public IP into userIP. Each tap on the pay button makes a fresh order
 * number, then pay() asks the SDK's own server for merchant and member data on a worker thread and
 * stores it in fields. performPay() then builds a signed order JSON from those fields and opens
 * the payment activity with request code 1001. The fields are shared state, so getOrderStr only
 * sees values set by an earlier server reply and by the IP thread.
 */
package com.fendevio.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.IPUtil;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkImpl;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.TimeUtil;
import com.shengpay.express.smc.ExpressSmcClientActivity;
import com.shengpay.express.smc.enums.Stage;
import com.shengpay.express.smc.sign.RSA;
import com.shengpay.express.smc.utils.StringUtils;
import com.shengpay.express.smc.vo.OrderInfo;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ShengPayFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout ll_acount_surplus;//账号余额	
    private TextView tv_gold_count, tv_desc;
    /**
     * Written by the downloadIP thread and read when the order is signed; it is still null if that
     * lookup has not finished yet.
     */
    private String userIP;
    private Thread thread;
    private String roleid, serverid, fcallbackurl, attach;
    private String productname, productdesc;
    /**
     * Regenerated by getOutTradeNo on every pay tap, so each attempt sends a new order number to
     * both the SDK server and the order JSON.
     */
    private String orderid;
    private double charge_money;
    /**
     * This field and the member fields below are set in pay() from the server's JSON reply and are
     * read by getOrderStr.
     */
    private String merchantNo;
    private String registerTime;
    private String registerIP;
    private String outMemberMobile;
    private String outMemberName;
    private String notifyUrl;
    private String outMemberId;
    private JSONObject sfPayjson;
    private String privatekey;

    public Runnable downloadIP = new Runnable() {
        @Override
        public void run() {
            // Runs on the plain thread started in onCreate, not on the UI thread.
            userIP = IPUtil.getNetIp();
        }
    };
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

    /**
     * Copies the fields into an OrderInfo, signs the library's sign-original string with RSA over
     * UTF-8 using privatekey, and returns the order as a JSON string. It must run after pay() has
     * filled merchantNo and the member fields, or those entries are null. The amount is sent as
     * the double's text, so 6 becomes "6.0".
     */
    private String getOrderStr() {
        OrderInfo orderInfo = new OrderInfo();

        // 字符集
        orderInfo.setCharset("UTF-8");

        // 商家号
        orderInfo.setMerchantNo(merchantNo);

        // 商户订单号
        orderInfo.setMerchantOrderNo(orderid);

        // 商品名称
        orderInfo.setProductName(productname);

        String productDesc = productdesc;
        // The description is optional; null or blank text is left out of the order instead of
        // being sent empty.
        if (StringUtils.hasText(productDesc)) {
            orderInfo.setProductDesc(productDesc);
        }

        // 订单币种
        orderInfo.setCurrency("CNY");

        // 支付金额
        orderInfo.setAmount(charge_money + "");

        // 支付请求时间
        orderInfo.setRequestTime(TimeUtil.getCurrentTime());

        // 商家的用户ID
        orderInfo.setOutMemberId(outMemberId);

        // 注册时间
        orderInfo.setOutMemberRegistTime(registerTime);

        // 客户注册IP
        orderInfo.setOutMemberRegistIP(registerIP);

        // 认证状态
        orderInfo.setOutMemberVerifyStatus("0");

        // 客户名
        orderInfo.setOutMemberName(outMemberName);

        // 客户手机号
        orderInfo.setOutMemberMobile(outMemberMobile);

        // 异步通知地址
        orderInfo.setNotifyUrl(notifyUrl);

        // 商家的用户IP
        orderInfo.setUserIP(userIP);

        // 固定值：RSA
        orderInfo.setSignType("RSA");

        // 签名字符串
        String signMsg = RSA.sign(orderInfo.getSignOriginal(), privatekey, "UTF-8");

        // The signature is computed from the fields set above, so a field changed after signing is
        // not covered by it; it is trimmed before being stored.
        orderInfo.setSignMsg(signMsg.trim());

        JSONObject orderJson = orderInfo.getOrderJson();

        return orderJson.toString();
    }

    /**
     * Builds an order number from the current time in milliseconds plus a four-digit suffix.
     * nextInt(9999) gives 0..9998, and the modulo and offset map that into 1000..9999: 250 becomes
     * 1250, and 9500 becomes 500 + 1000 = 1500.
     */
    private String getOutTradeNo() {
        Random random = new Random();
        int x = random.nextInt(9999);
        x = x % 9000 + 1000;
        return System.currentTimeMillis()+ "" + x;
    }

    private void pay() {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                // Stays null when the call throws, and onPostExecute then shows its fallback
                // message.
                ResultCode resultCode = null;
                try {
                    // Sends the type "sft", amount, user, role, server, game, order number and
                    // device id to the SDK server. The stored imei is used unless it is empty, in
                    // which case dm.imeil is sent.
                    resultCode = GetDataImpl.getInstance(ctx).shengfutongServer(
                            "sft", charge_money,
                            WancmsSDKAppService.userinfo.username, roleid, serverid,
                            WancmsSDKAppService.gameid, orderid, SaveUserInfoManager
                            .getInstance(ctx).get("imei").equals("") ? WancmsSDKAppService.dm.imeil : SaveUserInfoManager
                            .getInstance(ctx).get("imei"), WancmsSDKAppService.appid, WancmsSDKAppService.agentid, productname, productdesc, fcallbackurl,
                            attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Only code 1 counts as success. Any other code shows the server's msg, and a null
                // result shows the fixed fallback text.
                if (result != null && result.code == 1) {
                    Logger.msg("本地服务器返回数据：：：：：" + result.data);
                    // With code 1 but no data, nothing happens and no message is shown.
                    if (result.data != null) {
                        try {
                            sfPayjson = new JSONObject(result.data);
                            privatekey = "YOUR_RSA_PRIVATE_KEY";
                            // getString throws if a key is absent. Fields read before the failing
                            // key keep their new values, and later ones keep whatever they held
                            // before.
                            merchantNo = sfPayjson.getString("SHENGDEFAULT_PARTNER");


                            registerTime = sfPayjson.getString("outMemberRegistTime");
                            registerIP = sfPayjson.getString("outMemberRegistIP");
                            outMemberMobile = sfPayjson.getString("outMemberMobile");
                            outMemberName = sfPayjson.getString("outMemberName");
                            notifyUrl = sfPayjson.getString("SHENGURL_NOTIFY_URL");
                            // The member id is the logged-in username, not a value taken from the
                            // reply.
                            outMemberId = WancmsSDKAppService.userinfo.username;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called outside the try, so the payment screen opens even after a parse
                        // error, using whatever the fields then hold.
                        performPay();
                    }
                } else {
                    String msg = "本地服务器错误,生成预支付订单失败!";
                    if (result != null) {
                        msg = result.msg;
                    }
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Hands the signed order to the payment library's activity with the production stage and the
     * debug flag set. Its result returns to this fragment under request code 1001.
     */
    private void performPay() {
        Intent expressSmcSpkIntent = new Intent();
        expressSmcSpkIntent.putExtra("orderInfo", getOrderStr());
        expressSmcSpkIntent.putExtra("stage", Stage.PROD.toString());
        expressSmcSpkIntent.putExtra("isDebug", true);
        expressSmcSpkIntent.setClass(ctx, ExpressSmcClientActivity.class);
        startActivityForResult(expressSmcSpkIntent, 1001);
    }

    @Override
    public void onClick(View v) {
        // Taps on the price text are accepted but do nothing.
        if (v.getId() == tv_price_count.getId()) {

        } else if (v.getId() == tv_pay.getId()) {
            Logger.msg("确定盛付通支付");
            // Without a network connection, no order number is made and no request is sent.
            if (!NetworkImpl.isNetWorkConneted(getActivity())) {
                Toast.makeText(ctx, ctx.getString(MResource.getIdByName(ctx, "string", "net_error")), Toast.LENGTH_SHORT).show();
            } else {
                orderid = getOutTradeNo();
                pay();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later toasts and server calls use this application context.
        ctx = getActivity().getApplicationContext();
        Intent intent = getActivity().getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // The amount defaults to 1 when the intent has no "money" extra; the same value is shown
        // as the price text.
        charge_money = intent.getDoubleExtra("money", 1);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");

        // Starts the IP lookup as soon as the fragment is created, so userIP can be ready by the
        // time the order is signed; nothing waits for it.
        thread = new Thread(downloadIP);
        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout and every view here are looked up by resource name through MResource.
        contentView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "ttw_alipay_pay"), null);


        ll_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));
        // The balance row in this layout is hidden on this screen.
        ll_acount_surplus.setVisibility(View.GONE);

        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));

        tv_count_number.setText(WancmsSDKAppService.userinfo.username);
        tv_gold_count.setText(productname);
        tv_price_count.setText(charge_money + "");

        tv_price_count.setOnFocusChangeListener(fc_et_money);
        tv_price_count.addTextChangedListener(tw_et_money);

        tv_price_count.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        return contentView;
    }
}
