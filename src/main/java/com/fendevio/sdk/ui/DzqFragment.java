/*
 * Pays for a game order out of the balance kept in WancmsSDKAppService.djq and reports the outcome
 * to ChargeActivity.paymentListener. setContext must run first: it stores the host activity and
 * copies the order details from the launching intent. A click on tv_pay, or a direct call to
 * pay(), checks the amount against the balance and posts the order through GetDataImpl.chargeDZQ
 * on a background thread. When the result arrives it notifies the listener, restarts
 * WancmsSDKAppService and finishes the activity. A click on tv_refresh fetches the balance again,
 * with a three-second throttle.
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
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.view.ChargeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the two clickable views itself; tv_pay, tv_price_count and ctx are not declared here and
 * are read as inherited members.
 */
public class DzqFragment extends BaseFragment implements View.OnClickListener {
    private String productname, productdesc, attach, fcallbackurl;
    /**
     * Set in setContext from the intent's "money" extra, and overwritten by onClick from the price
     * view; pay() and both result callbacks read whatever value it holds at that moment.
     */
    private double charge_money;
    private String roleid, serverid;
    private TextView tv_gold_count, tv_ttb_count, tv_refresh, tv_surplus;
    /**
     * Time the last balance refresh finished with a non-null result; it starts at 0, so the first
     * refresh is never throttled.
     */
    private long lasttime;
    /**
     * Counts rapid clicks inside the throttle window so only the first of them shows a toast; it
     * is reset to 1 after a completed refresh.
     */
    private int count = 1;
    private LinearLayout lldicount;
    private Activity context;
    private TextView tv_yuan;
    private Dialog dialog;

    /**
     * Turns the server's balance text into whole units by truncating, e.g. "12.75" gives 12 and
     * "0.00" gives 0. Null or non-numeric text throws, and the callers catch it and leave djq as
     * it was.
     */
    private int parseInt(String amount) {
        if (amount.equals("0.00")) {

            return 0;
        }
        return (int) Double.parseDouble(amount);
    }

    private void refresh() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // Keys "z", "c" and "b" carry appid, gameid and username; a JSONException only
                // leaves a key out and the request is still sent.
                JSONObject data = new JSONObject();
                try {
                    data.put("z", WancmsSDKAppService.appid);
                    data.put("c", WancmsSDKAppService.gameid);
                    data.put("b", WancmsSDKAppService.userinfo.username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(ctx).refreshDjq(
                        data.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (result != null) {
                    if (result.code == 1) {
                        try {
                            WancmsSDKAppService.djq = parseInt(result.data);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (result.code == -2) {
                        WancmsSDKAppService.djq = 0;
                    }
                }
            }
        }.execute();
    }

    /**
     * 刷新代金币
     */
    private void refreshDZQ() {
        // Throttle, measured from when the previous refresh finished. Example: a refresh completes
        // at 10000 ms; a click at 11500 is 1500 ≤ 3000, so it toasts and count becomes 2; a click
        // at 12000 is silent; a click at 13500 is 3500 > 3000 and sends a request.
        if (System.currentTimeMillis() - lasttime <= 3000) {
            if (count == 1) {
                Toast.makeText(ctx, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
            }
            count++;
        } else {
            new AsyncTask<Void, Void, ResultCode>() {
                @Override
                protected ResultCode doInBackground(Void... params) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("z", WancmsSDKAppService.appid);
                        data.put("c", WancmsSDKAppService.gameid);
                        data.put("b", WancmsSDKAppService.userinfo.username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return GetDataImpl.getInstance(ctx).refreshDjq(
                            data.toString());
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    if (result != null) {
                        if (result.code == 1) {
                            try {
                                WancmsSDKAppService.djq = parseInt(result.data);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (result.code == -2) {
                            WancmsSDKAppService.djq = 0;
                        }
                        // Shows the server message, or a fixed failure text when the message is
                        // null.
                        Toast.makeText(ctx, result.msg == null ? "代金券刷新失败" : result.msg,
                                Toast.LENGTH_SHORT).show();
                        // Runs only for a non-null result, so a failed request (null) does not
                        // start a new throttle window.
                        lasttime = System.currentTimeMillis();
                        count = 1;
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        if ((tv_pay != null) && (v.getId() == tv_pay.getId())) {

            // Reads the amount from the price view, replacing the one taken from the intent; text
            // that is not a number throws here.
            charge_money = Double.parseDouble(tv_price_count.getText().toString());

            // An amount equal to the balance is allowed, e.g. 10 against djq 10 goes ahead, while
            // 10.5 against 10 stops here with a toast.
            if (charge_money > WancmsSDKAppService.djq) {
                Toast.makeText(ctx, "貌似游币不够！快去充值吧，骚年", Toast.LENGTH_SHORT).show();
                return;
            }

            DialogUtil.showDialog(context, "正在充值中...");
            new AsyncTask<Void, Void, ResultCode>() {
                @Override
                protected ResultCode doInBackground(Void... params) {
                    return GetDataImpl.getInstance(ctx).chargeDZQ("djq", charge_money,
                            SaveUserInfoManager.getInstance(ctx).get("imei").equals("") ? WancmsSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(ctx).get("imei"),
                            WancmsSDKAppService.appid,
                            WancmsSDKAppService.agentid, WancmsSDKAppService.userinfo.username,
                            WancmsSDKAppService.userinfo.trumpetusername,
                            roleid,
                            serverid, WancmsSDKAppService.gameid, productname, productdesc,
                            attach, fcallbackurl);
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    // The dismissal is wrapped so that a failure here cannot stop the listener
                    // from being notified.
                    try {
                        DialogUtil.dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result.code == 1) {
                        ChargeView.ischarge = true;
                        PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                        paymentCallbackInfo.money = charge_money;
                        paymentCallbackInfo.msg = "游币充值成功";
                        ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
                    } else {
                        ChargeView.ischarge = false;

                        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                        // Every non-1 result is reported with code -1, whatever the server's code
                        // was.
                        paymentErrorMsg.code = -1;
                        paymentErrorMsg.msg = "充值失败";
                        paymentErrorMsg.money = charge_money;
                        ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                    }
                    super.onPostExecute(result);
                    // These steps run on success and on failure alike: the service is started with
                    // the "login_success" extra and the host activity is closed.
                    Intent intent = new Intent(ctx, WancmsSDKAppService.class);
                    intent.putExtra("login_success", "login_success");
                    ctx.startService(intent);
                    context.finish();
                }
            }.execute();
        }
        if ((tv_refresh != null) && (v.getId() == tv_refresh.getId())) {
            refreshDZQ();
        }
    }

    /**
     * Pays charge_money exactly as set in setContext, without reading the price view.
     */
    public void pay() {

        // Same check and request as the tv_pay branch of onClick, but the amount is not read from
        // any view.
        if (charge_money > WancmsSDKAppService.djq) {
            Toast.makeText(ctx, "貌似游币不够！快去充值吧，骚年", Toast.LENGTH_SHORT).show();
            return;
        }

        DialogUtil.showDialog(context, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return GetDataImpl.getInstance(ctx).chargeDZQ("djq", charge_money,
                        SaveUserInfoManager.getInstance(ctx).get("imei").equals("") ? WancmsSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(ctx).get("imei"),
                        WancmsSDKAppService.appid,
                        WancmsSDKAppService.agentid, WancmsSDKAppService.userinfo.username,
                        WancmsSDKAppService.userinfo.trumpetusername,
                        roleid,
                        serverid, WancmsSDKAppService.gameid, productname, productdesc,
                        attach, fcallbackurl);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success sets ChargeView.ischarge to true and failure sets it to false, before
                // the matching listener call.
                if (result.code == 1) {
                    ChargeView.ischarge = true;
                    PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                    paymentCallbackInfo.money = charge_money;
                    paymentCallbackInfo.msg = "游币充值成功";
                    ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
                } else {
                    ChargeView.ischarge = false;

                    PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                    paymentErrorMsg.code = -1;
                    paymentErrorMsg.msg = "充值失败";
                    paymentErrorMsg.money = charge_money;

                    ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                }
                super.onPostExecute(result);
                // Runs for either outcome, as in onClick.
                Intent intent = new Intent(ctx, WancmsSDKAppService.class);
                intent.putExtra("login_success", "login_success");
                ctx.startService(intent);
                context.finish();
            }
        }.execute();

    }

    /**
     * Must run before onClick or pay(), because those use context for the progress dialog and for
     * finish(), and they send the order fields stored here.
     */
    public void setContext(Activity context) {
        this.context = context;
        this.ctx = context;

        Intent intent = context.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");

        // Falls back to 0 when the intent has no "money" extra; string extras that are missing
        // stay null and are passed on as null.
        charge_money = intent.getDoubleExtra("money", 0);
        Logger.msg("DZQ charge_money" + charge_money);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }
}
