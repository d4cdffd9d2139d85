/*
 * Runs a wap payment screen whose channel comes from a paytype string, with "zfb" treated as
 * Alipay. The paytype travels through the fragment arguments and is read back in onCreate.
 * initData copies the order details from the host activity's intent and fixes one order number for
 * this fragment instance. The pay button checks the network and, for "zfb", that the Alipay app is
 * installed. pay() then asks GetDataImpl.WPServer on a background thread to register the order
 * and, on success, opens WPayAliWebActivity with the order number and a type key.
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
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkImpl;
import com.fendevio.sdk.util.Util;

import java.util.Random;

public class WPayAlipayWapFragment extends BaseFragment implements View.OnClickListener{

    private Activity mcActivity;
    private RelativeLayout rl_acount_surplus;
    private TextView tv_gold_count;
    private String paytype;
    private String payCode = "0001";
    private String roleid;
    private String serverid;//区服ID
     private String OrderNo;
    private String OrderAmount;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    /** Used when the system recreates the fragment; paytype then comes back from the arguments. */
    public WPayAlipayWapFragment() {
    }
    /**
     * Stores paytype both in the field and in the arguments, so the value survives a recreation
     * through the no-argument constructor and onCreate can read it from there.
     */
    public WPayAlipayWapFragment(String paytype) {
        super();
        this.paytype = paytype;
        Bundle args = new Bundle();
        args.putString("paytype", paytype);
        setArguments(args);
    }
    /**
     * 生成唯一订单号
     *
     * @return
     */
    private String getTime() {
        // 除高端硬件设备外，那种工程的真随机数其实都是伪随机

        long time=System.currentTimeMillis();

        Random r = new Random();
        // Same suffix scheme as the order number elsewhere: a draw of 9500 becomes 500 after the
        // modulo and then 1500, giving the millisecond count followed by four digits.
        int end4 = r.nextInt(9999) % (9000) + 1000; // 这样的话得到的随机数的范围是[1000,9999]
        return new String(time + "" + end4);
    }

    private void initData(){
        Intent intent = mcActivity.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // The amount is kept as text, so a money extra of 6 becomes "6.0" and a missing extra
        // becomes "1.0"; pay() parses it back to a double.
        OrderAmount =String.valueOf(intent.getDoubleExtra("money", 1)) ;
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        // The order number is made once here, so repeated clicks within one fragment instance send
        // the same OrderNo.
        OrderNo=this.getTime();
    }
    private void pay(){

        new AsyncTask<Void,Void,ResultCode>(){

            @Override
            protected ResultCode doInBackground(Void... params) {

                ResultCode resultCode = null;
                try {
                    // If the call throws, resultCode stays null and onPostExecute does nothing.
                    resultCode = GetDataImpl.getInstance(ctx).WPServer(paytype, Double.parseDouble(OrderAmount),
                            WancmsSDKAppService.userinfo.username, roleid, serverid,
                            WancmsSDKAppService.gameid, OrderNo, WancmsSDKAppService.dm.imeil,
                            WancmsSDKAppService.appid, WancmsSDKAppService.agentid,
                            productname, productdesc, fcallbackurl, attach);// 充币

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);

                if(result!=null){
                    // No screen is shown for a null result or for any code other than 1. The
                    // intent carries only OrderNo and type, so the web activity has to identify
                    // the order by that number.
                    if (result.code==1){
                        Intent intent = new Intent(getActivity(), WPayAliWebActivity.class);
                        intent.putExtra("OrderNo", OrderNo);
                        // The web activity receives "ali" for "zfb"; any other paytype is passed
                        // unchanged.
                        if (paytype.equals("zfb")){
                            intent.putExtra("type", "ali");
                        }else{
                            intent.putExtra("type", paytype);
                        }

                        // The activity starts in a new task. This class does not override
                        // onActivityResult, so request code 100 is not handled here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 100);
                    }
                }

            }
        }.execute();



    }
    @Override
    public void onClick(View view) {
        if (view.getId() == tv_pay.getId()) {// "确实充值"
            Logger.msg("确定WP支付");

            if (!NetworkImpl.isNetWorkConneted(ctx)) {
                Toast.makeText(ctx, ctx.getString(MResource.getIdByName(ctx, "string", "net_error")), Toast.LENGTH_SHORT)
                        .show();
            } // 检测是否安装支付宝"com.eg.android.AlipayGphone"
            else if (!Util.isAppInstalled(ctx, "com.eg.android.AlipayGphone")&&paytype.equals("zfb")) {
                Toast.makeText(ctx, "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
            }else {
                pay();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments rather than the field, because the field is empty after a
        // no-argument construction.
        paytype = getArguments().getString("paytype");
        mcActivity=getActivity();
        ctx=mcActivity.getApplicationContext();
        // initData needs mcActivity, so it must follow the assignment above. It must also precede
        // onCreateView, which shows productname and OrderAmount.
        initData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            contentView = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_alipay_pay"), null);
            rl_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id",
                    "ll_acount_surplus"));
            rl_acount_surplus.setVisibility(View.GONE);
            tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));


            tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
            tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));

            tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
            tv_count_number.setText(WancmsSDKAppService.userinfo.username);
            tv_gold_count.setText(productname);
            tv_price_count.setText(OrderAmount);

            // The price view also gets the listener, but onClick only acts on the tv_pay id, so
            // tapping the price does nothing.
            tv_price_count.setOnClickListener(this);
            tv_pay.setOnClickListener(this);

        return contentView;
    }





}
