/*
 * Charges a purchase against the user's platform-currency balance and refreshes that balance from
 * the server. setContext copies role, server, product, discount and price details from the host
 * activity's intent, and setdata sets the charge id and amount; both feed the background chargeTTB
 * request. The charge is started by the pay button or by pay(). Its result goes to
 * ChargeActivity.paymentListener and sets ChargeView.ischarge, then WancmsSDKAppService is started
 * with a login_success extra and the activity is finished. The cached balance in
 * WancmsSDKAppService.ttb is checked before a button charge, is updated by refreshTTB, and refresh
 * clicks are throttled through lasttime and count.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.view.ChargeView;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_discount_money, tv_gold_count, tv_yuan, tv_ttb_count, tv_refresh;
    /**
     * Stays 1 unless setContext finds a "discount" intent extra; it is sent unchanged with each
     * charge request.
     */
    private double discount = 1d;
    private Dialog dialog;
    private LinearLayout lldicount;
    /**
     * Host activity from setContext; pay() finishes it after the charge result is reported.
     */
    private Activity context;
    /**
     * Time of the last refresh that got a response; it starts at 0, so the first refresh is never
     * throttled.
     */
    private long lasttime;
    /**
     * Reset to 1 after each answered refresh, so the throttle toast appears for the first too-fast
     * click only.
     */
    private int count = 1;

    /**
     * Converts a balance string to whole units by truncating, so "12.75" gives 12; a non-numeric
     * string throws NumberFormatException, which onPostExecute catches.
     */
    private int parseInt(String s) {
        int balance = 0;
        if (s.equals("0.00")) {
            balance = 0;
        } else {
            balance = (int) Double.parseDouble(s);
        }
        return balance;
    }

    private void refreshTTB() {
        // Ignore refresh clicks within 3 seconds of the last completed refresh; warn only once
        if (System.currentTimeMillis() - lasttime <= 3 * 1000) {
            // count only returns to 1 when a refresh response arrives, so further fast clicks stay
            // silent until then.
            if (count == 1) {
                Toast.makeText(ctx, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
            }
            count++;
            return;
        }

        // Runs the request off the main thread; a null result leaves lasttime and count unchanged,
        // so the throttle window is not restarted.
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                // If building the body throws JSONException, the trace is printed and the partly
                // filled object is still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", WancmsSDKAppService.appid);
                    jsonObject.put("b", WancmsSDKAppService.userinfo.username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(ctx).refreshTTB(
                        jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (result != null) {
                    // On code 1 the data string becomes the new cached balance; if parsing fails
                    // the old balance is kept.
                    if (result.code == 1) {
                        try {
                            WancmsSDKAppService.ttb = parseInt(result.data);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Code -2 clears the cached balance to 0.
                    if (result.code == -2) {
                        WancmsSDKAppService.ttb = 0;
                    }
                    // Every non-null result shows the server message, or a fixed failure text when
                    // msg is null.
                    Toast.makeText(ctx, result.msg == null ? "平台币刷新失败" : result.msg, Toast.LENGTH_SHORT).show();
                    lasttime = System.currentTimeMillis();
                    count = 1;
                }
            }

        }.execute();

    }

    private String roleid;
    private String serverid;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;

    /**
     * Handles two buttons: pay starts a charge, refresh reloads the balance.
     */
    @Override
    public void onClick(View v) {
        if (tv_pay != null && v.getId() == tv_pay.getId()) {
            // A non-numeric price text throws NumberFormatException out of onClick before any
            // request is made.
            paymoney = Double
                    .parseDouble(tv_price_count.getText().toString());
            // Compares against the cached balance, which is only as current as the last
            // refreshTTB; for example, a price of 50 with a balance of 40 stops here.
            if (paymoney > WancmsSDKAppService.ttb) {
                Toast.makeText(ctx, "貌似游币不够！快去充值吧，骚年", Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUtil.showDialog(getActivity(), "正在充值中...");
            new AsyncTask<Void, Void, ResultCode>() {

                @Override
                protected ResultCode doInBackground(Void... params) {
                    // The device id comes from the saved "imei" value, or from
                    // WancmsSDKAppService.dm.imeil when the saved value is an empty string.
                    return GetDataImpl.getInstance(getActivity()).chargeTTB(
                            "ptb", paymoney, discount, cost_price,
                            SaveUserInfoManager.getInstance(ctx).get("imei")
                                    .equals("") ? WancmsSDKAppService.dm.imeil
                                    : SaveUserInfoManager.getInstance(ctx).get(
                                    "imei"), WancmsSDKAppService.appid,
                            WancmsSDKAppService.agentid,
                            WancmsSDKAppService.userinfo.username,
                            WancmsSDKAppService.userinfo.trumpetusername,
                            roleid, serverid, WancmsSDKAppService.gameid,
                            productname, productdesc, attach, fcallbackurl, cid);
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    try {
                        DialogUtil.dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null response (network or server error) is told to the listener as a failure.
                    if (result != null && result.code == 1) {
                        // Records the outcome in ChargeView.ischarge before the listener is told.
                        ChargeView.ischarge = true;
                        PaymentCallbackInfo info = new PaymentCallbackInfo();
                        info.money = paymoney;
                        info.msg = "游币充值成功";
                        ChargeActivity.paymentListener.paymentSuccess(info);
                    } else {
                        ChargeView.ischarge = false;
                        PaymentErrorMsg msg = new PaymentErrorMsg();
                        msg.code = -1;
                        msg.msg = "充值失败";
                        msg.money = paymoney;
                        ChargeActivity.paymentListener.paymentError(msg);
                    }
                    // Whether the charge succeeded or failed, the service is restarted with the
                    // login_success extra and the charge screen closes.
                    super.onPostExecute(result);
                    Intent it = new Intent(ctx, WancmsSDKAppService.class);
                    it.putExtra("login_success", "login_success");
                    ctx.startService(it);
                    getActivity().finish();
                }

            }.execute();
        }
        if (tv_refresh != null && v.getId() == tv_refresh.getId()) {
            refreshTTB();
        }

    }

    /**
     * Same request and reporting as the pay button, but with no balance check; the amount comes
     * from setdata, and setContext must have set context because it is finished at the end.
     */
    public void pay() {
        DialogUtil.showDialog(context, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                return GetDataImpl.getInstance(getActivity()).chargeTTB(
                        "ptb", paymoney, discount, cost_price,
                        SaveUserInfoManager.getInstance(ctx).get("imei")
                                .equals("") ? WancmsSDKAppService.dm.imeil
                                : SaveUserInfoManager.getInstance(ctx).get(
                                "imei"), WancmsSDKAppService.appid,
                        WancmsSDKAppService.agentid,
                        WancmsSDKAppService.userinfo.username,
                        WancmsSDKAppService.userinfo.trumpetusername, roleid,
                        serverid, WancmsSDKAppService.gameid, productname,
                        productdesc, attach, fcallbackurl, cid);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.code == 1) {
                    ChargeView.ischarge = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = paymoney;
                    info.msg = "游币充值成功";
                    ChargeActivity.paymentListener.paymentSuccess(info);
                } else {
                    ChargeView.ischarge = false;
                    PaymentErrorMsg msg = new PaymentErrorMsg();
                    msg.code = -1;
                    msg.msg = "充值失败";
                    msg.money = paymoney;
                    ChargeActivity.paymentListener.paymentError(msg);
                }
                super.onPostExecute(result);
                Intent it = new Intent(ctx, WancmsSDKAppService.class);
                it.putExtra("login_success", "login_success");
                ctx.startService(it);
                context.finish();
            }

        }.execute();
    }

    /**
     * Must run before pay(), since it sets both context and ctx, which the charge uses.
     */
    public void setContext(Activity context) {
        this.context = context;
        ctx = context;
        Intent intent = context.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        discount = intent.getDoubleExtra("discount", 1d);
        Double price = intent.getDoubleExtra("money", 0d);
        discount = intent.getDoubleExtra("discount", 1d);
        // The "money" extra is scaled by 10, so 6.0 gives a cost_price of 60.0.
        cost_price = price * 10d;
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    /**
     * The scaled price, for example 3.5 becoming 35.0, is the amount charged and the amount
     * reported to the payment listener.
     */
    public void setdata(String cid, double price) {
        this.cid = cid;
        paymoney = price * 10d;
    }
}
