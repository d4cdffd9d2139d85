/*
 * Shows a charge screen for the amount and product passed to the host activity, and starts the
 * payment. onCreate copies role, server, amount and product fields from the host's intent.
 * onCreateView inflates the layout, fills in the amount, product name and username, hides the
 * balance row and listens on the pay button. pay shows a loading dialog, asks the server in the
 * background for an order of type "zfb", reads payUrl from the reply and opens
 * HuifubaoWebPayActivity with request code 600.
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

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class HuifubaoAlipayFragment extends BaseFragment implements View.OnClickListener {
    private static final int RQF_PAY = 1000;
    private static final String TAG = "ZifubaoFragment";
    private double charge_money;
    private TextView tv_ttb_count;
    private TextView tv_desc;
    private Activity mcActivity;
    private String orderid;
    private String serverid;
    private String roleid;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    private TextView tv_gold_count;
    private RelativeLayout ll_acount_surplus;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code 600 or result code 600 closes the host activity, so any return from
        // the pay page started below ends this charge screen.
        if (requestCode == 600 || resultCode == 600)

            getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_pay.getId()) {
            Logger.msg("确定支付");
            pay();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is the application context, used for resource-id lookups; mcActivity keeps the
        // activity itself.
        ctx = getActivity().getApplicationContext();
        mcActivity = getActivity();
        Intent intent = getActivity().getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // If the money extra is missing, 1 is shown and charged here.
        charge_money = intent.getDoubleExtra("money", 1);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        contentView = inflater.inflate(MResource.getIdByName(getActivity(),
                "layout", "ttw_alipay_pay"), null);
        tv_price_count = (TextView) contentView.findViewById(MResource
                .getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx,
                "id", "tv_pay"));
        tv_desc = (TextView) contentView.findViewById(MResource.getIdByName(
                ctx, "id", "tv_desc"));
        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(
                ctx, "id", "tv_gold_count"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(
                ctx, "id", "tv_count_number"));
        ll_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(
                ctx, "id", "ll_acount_surplus"));
        // The balance row is hidden, so only the amount, product name and username are shown.
        ll_acount_surplus.setVisibility(View.GONE);
        tv_price_count.setText(String.valueOf(charge_money));
        tv_gold_count.setText(productname);
        tv_count_number.setText(WancmsSDKAppService.userinfo.username);
        tv_pay.setOnClickListener(this);

        return contentView;
    }

    /**
     * Current milliseconds followed by a value from 1000 to 9999; for example, a draw of 120 gives
     * 120 % 9000 + 1000 = 1120.
     */
    private String getOutTradeNo() {
        int rand = new SecureRandom().nextInt(9999);
        rand = (rand % 9000) + 1000;
        return System.currentTimeMillis() + "" + rand;
    }

    public void pay() {

        // The dialog stays up until onPostExecute dismisses it, whatever the server returned.
        DialogUtil.showDialog(getActivity(), "正在努力的加载...");
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode result = null;
                // A new order id is made on each pay call and stored in the field. AsyncTask makes
                // it visible to onPostExecute, which sends the same id to the pay page.
                orderid = getOutTradeNo();
                try {

                    result = GetDataImpl.getInstance(ctx).Huifubaopayserver("zfb", charge_money,
                            WancmsSDKAppService.userinfo.username, roleid, serverid,
                            WancmsSDKAppService.gameid, orderid,
                            WancmsSDKAppService.dm.imeil,
                            WancmsSDKAppService.appid,
                            WancmsSDKAppService.agentid,
                            productname, productdesc,fcallbackurl,attach);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                try {
                    // Dismissed before the result check, so the dialog closes on success and
                    // failure alike; on failure nothing else happens.
                    DialogUtil.dismissDialog();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (result != null && result.code == 1) {

                    String url = "";
                    try {
                        // result.msg holds JSON whose "result" value is read as text and parsed
                        // again, so {"result":{"payUrl":"…"}} yields that payUrl. If parsing
                        // fails, url stays empty and the pay page is still opened with it.
                        JSONObject json = new JSONObject(result.msg);
                        JSONObject resultjson = new JSONObject(json.getString("result"));
                        url = resultjson.getString("payUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(
                            getActivity(),HuifubaoWebPayActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("roleid", roleid);
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("money", charge_money);

                    // Started from the fragment, so its result reaches this fragment's
                    // onActivityResult with request code 600.
                    startActivityForResult(intent, 600);

                }
            }
        }.execute();

    }
}
