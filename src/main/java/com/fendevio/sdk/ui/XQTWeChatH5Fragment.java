/*
 * Reads the payment details from the host activity's intent, shows them, and on a pay tap asks the
 * backend for a WeChat H5 order, then opens XQTWebPayActivity with the order and keys from the
 * reply. onCreate fills the fields through initData, including a one-time order number, before
 * onCreateView puts them on screen. onClick gates the request on network and WeChat being present,
 * and pay() runs it on a background AsyncTask. When XQTWebPayActivity returns result 500 for
 * request 400, the host activity is finished.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信H5支付Fragment
 */
public class XQTWeChatH5Fragment extends BaseFragment implements View.OnClickListener {
    private WebView wv;
    /**
     * 订单Id
     */
    private String OrderNo;
    /**
     * 订单价格
     */
    private String OrderAmount;
    /**
     * 角色Id
     */
    private String roleid;
    /**
     * 服务器Id
     */
    private String serverid;
    /**
     * 商品名称
     */
    private String productname;
    /**
     * 商品描述
     */
    private String productdesc;
    /**
     * 回调地址
     */
    private String fcallbackurl;
    /**
     * 透传参数
     */
    private String attach;

    private RelativeLayout rl_acount_surplus;
    private TextView tv_gold_count;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is set here, before initData and onCreateView, because onCreateView and the
        // background request both read it.
        ctx = getActivity().getApplicationContext();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(
                MResource.getIdByName(ctx, "layout", "ttw_alipay_pay"), null);
        // The balance row is hidden, so only the role id, the product name and the amount are
        // shown.
        rl_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));
        rl_acount_surplus.setVisibility(View.GONE);
        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
        tv_count_number.setText(roleid);
        tv_gold_count.setText(productname);
        tv_price_count.setText(OrderAmount);

        tv_price_count.setOnClickListener(this);
        tv_pay.setOnClickListener(this);

        return contentView;
    }

    private void initData() {
        Intent intent = getActivity().getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // The amount falls back to 1 when the "money" extra is missing, and it is kept as text: 6
        // becomes "6.0". pay() turns it back into a number with Double.parseDouble.
        OrderAmount = String.valueOf(intent.getDoubleExtra("money", 1));
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        // The order number is made only once per fragment instance, so every pay tap on this
        // screen sends the same OrderNo.
        OrderNo = getOutTradeNo();
    }


    private void pay() {

        AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                ResultCode op = null;
                try {
                    // If the saved "imei" is the empty string, dm.imeil is sent as the device id
                    // instead. Any exception here leaves op null, and onPostExecute treats a null
                    // op as a failed order.
                    op = GetDataImpl.getInstance(ctx).shengfutongServer("wx", Double.parseDouble(OrderAmount),
                            WancmsSDKAppService.userinfo.username, roleid, serverid,
                            WancmsSDKAppService.gameid, OrderNo,
                            SaveUserInfoManager.getInstance(ctx).get("imei").equals("") ? WancmsSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(ctx).get("imei")
                            , WancmsSDKAppService.appid, WancmsSDKAppService.agentid, productname, productdesc, fcallbackurl, attach
                    );//微信支付
                } catch (Exception e) {
                    op = null;
                    e.printStackTrace();
                }
                return op;
            }

            @Override
            protected void onPostExecute(ResultCode op) {
                super.onPostExecute(op);
                // The user may have left the screen while the request ran.
                if (!isAdded()) {
                    return;
                }

                // Only code 1 counts as success. A null op or any other code is only logged, with
                // the server's msg or a fixed text, and the user sees nothing.
                if (op != null && op.code == 1) {
                    Intent intent = new Intent(ctx, XQTWebPayActivity.class);
                    intent.putExtra("OrderNo", OrderNo);
                    intent.putExtra("OrderAmount", OrderAmount);
                    intent.putExtra("ProductName", productname);
                    if (UConstants.isdebug) {
                        Logger.msg("本地服务器返回数据：：：：：" + op.data);
                    }
                    // If op.data is not JSON or lacks one of these keys, the exception is printed
                    // and the activity still starts. It then carries only the extras set before
                    // the key that failed.
                    try {
                        JSONObject json = new JSONObject(op.data);
                        intent.putExtra("MD5Key", json.getString("MD5Key"));
                        intent.putExtra("noticeurl", json.getString("noticeurl"));
                        intent.putExtra("customerid", json.getString("customerid"));
                        intent.putExtra("backurl", json.getString("backurl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Request code 400 is the one onActivityResult checks before finishing the
                    // host.
                    startActivityForResult(intent, 400);
                } else {
                    Logger.msg("盛付通H5本地服务器错误" + (op == null ? "本地服务器错误,生成预支付订单失败!" : op.msg));
                }

            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_pay.getId()) {//支付
            Logger.msg("确定微信H5支付");
            // The network is checked first, then whether the app with package com.tencent.mm is
            // available. The order request is sent only when both checks pass.
            if (!NetworkImpl.isNetWorkConneted(ctx)) {
                Toast.makeText(ctx, ctx.getString(MResource.getIdByName(ctx, "string", "net_error")), Toast.LENGTH_SHORT).show();
            } else {
                if (Util.isQQClientAvailable(ctx, "com.tencent.mm")) {
                    pay();
                } else {
                    Toast.makeText(ctx, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private String getOutTradeNo() {
        long curtime = System.currentTimeMillis();
        Random random = new Random();
        // nextInt(9999) gives 0 to 9998, % 9000 folds that into 0 to 8999, and adding 1000 gives
        // 1000 to 9999. For example, 9500 becomes 500 and then 1500. The number is always four
        // digits and is appended to the current time in milliseconds.
        int randomNum = 1000 + random.nextInt(9999) % 9000;
        return "" + System.currentTimeMillis() + randomNum;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host activity is finished only when the request code is 400 and the result code is
        // 500. Any other result leaves the payment screen open.
        if (requestCode == 400 & resultCode == 500) {
            getActivity().finish();
        }
    }
}
