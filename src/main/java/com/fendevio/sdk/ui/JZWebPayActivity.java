/*
 * Runs a payment inside a WebView. onCreate reads the order details from the launching intent,
 * builds a local order number and picks a channel code from payid. pay() then sends the charge
 * request off the main thread, and a reply with code 1 has its data loaded into the WebView as a
 * URL. The WebView client watches page URLs for fixed markers, and those markers, the close and
 * cancel buttons and the back key release all end the flow the same way: they set a result code,
 * finish ChargeActivity.instance, hand payinfor to ChargeActivity.paymentListener and finish this
 * activity.
 */
package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.SaveUserInfoManager;

import java.util.Random;

import org.json.JSONObject;

public class JZWebPayActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "WebPayActivity";
    private WebView wv;

    private double price; //价格
    private String payid;  // 类型
    private String roleid; // 角色id
    private String serverid;  //区id
    private String username;  //用户名
    private double cost_price;
    private double discount;
    private String attach;  //扩展参数
    private String param;
    private JSONObject sfPayjson;
    private TextView tv_back;
    private ImageView iv_cancel;
    private TextView tv_charge_title;
    /**
     * Preset in onCreate with a fixed message and a money value of 0, and the same instance is
     * passed to paymentSuccess on every closing path, so the listener learns that the page closed,
     * not what was paid.
     */
    private PaymentCallbackInfo payinfor=new PaymentCallbackInfo();
    private String ProductName;
    private String productdesc;
    private String fcallbackurl;
    /**
     * Generated once in onCreate, before pay() runs, and sent with the charge request.
     */
    private String OrderNo;
    private String cid;
    /**
     * Channel code passed first to chargeJZ; set from payid in onCreate.
     */
    private String type;

    //订单号生成
    private String getOutTradeNo() {
        Random r = new Random();
        // nextInt(9999) gives 0..9998, the modulo folds it into 0..8999, and adding 1000 gives
        // 1000..9999, so the suffix is always four digits; for example 9500 % 9000 = 500, giving
        // 1500.
        int suffix = r.nextInt(9999) % 9000 + 1000;
        // The leading empty string makes this string concatenation rather than numeric addition,
        // so a 13-digit millisecond count plus the 4-digit suffix gives a 17-character number.
        return "" + System.currentTimeMillis() + suffix;
    }

    private void pay() {
        // The charge request runs in doInBackground off the main thread, and onPostExecute runs
        // back on the UI thread, where it may touch wv and show a Toast.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                ResultCode chargeres = null;
                try {
                    Logger.msg(type);
                    // The device id sent is the stored "imei" value unless that equals the empty
                    // string, in which case WancmsSDKAppService.dm.imeil is used; any exception
                    // while building or sending the request is caught below and leaves chargeres
                    // null.
                    chargeres = GetDataImpl.getInstance(JZWebPayActivity.this)
                            .chargeJZ(type, price, JZWebPayActivity.this.username, WancmsSDKAppService.userinfo.trumpetusername,
                                    roleid, serverid,discount,cost_price, WancmsSDKAppService.gameid,OrderNo,
                                    SaveUserInfoManager.getInstance(JZWebPayActivity.this).get("imei").equals("")?
                                            WancmsSDKAppService.dm.imeil:SaveUserInfoManager.getInstance(JZWebPayActivity.this).get("imei"),
                                    WancmsSDKAppService.appid,WancmsSDKAppService.agentid, ProductName,productdesc,fcallbackurl,
                                    attach,cid);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                return chargeres;
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);

                // Only code 1 counts as success, and in that case data is taken to be a payment
                // page URL.
                if (resultCode != null && resultCode.code==1) {
                    Logger.msg("本地服务器返回数据：：：：："+resultCode.msg);
                    wv.loadUrl(resultCode.data);
                } else {
                    // The fixed text is shown only when no result came back at all; otherwise the
                    // server's own msg replaces it.
                    String msg = "本地服务器错误,生成预支付订单失败";
                    if (resultCode != null) msg = resultCode.msg;
                    Toast.makeText(JZWebPayActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            }
        };

        task.execute();

    }


    @Override
    public void onBackPressed() {
        //重写返回键
        super.onBackPressed();
        // Unlike the buttons and onKeyUp, this path neither finishes ChargeActivity nor calls the
        // payment listener.
        setResult(300);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both buttons run the same steps, and ChargeActivity.instance and
        // ChargeActivity.paymentListener must already be set or these static accesses throw
        // NullPointerException.
        if(v.getId()== tv_back.getId()){
            setResult(300);
            ChargeActivity.instance.finish();
            ChargeActivity.paymentListener.paymentSuccess(payinfor);
            finish();
        }
        if (v.getId() == iv_cancel.getId()){
            setResult(300);
            ChargeActivity.instance.finish();
            ChargeActivity.paymentListener.paymentSuccess(payinfor);
            finish();
        }
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getIdByName(this.getApplication(),"layout","wancms_sdk_float_web"));
        Intent intent = getIntent();
        // A missing extra defaults to 1 for price, discount and cost_price.
        price = intent.getDoubleExtra("price",1);
        discount= intent.getDoubleExtra("discount",1);
        cost_price = intent.getDoubleExtra("cost_price",1);
        payid = intent.getStringExtra("payid");
        username = intent.getStringExtra("username");
        ProductName = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        attach = intent.getStringExtra("attach");
        cid = intent.getStringExtra("cid");
        OrderNo = getOutTradeNo();
        // payid must be present, since equals is called on it; "15" selects "zfb" and any other
        // value selects "wx".
        if (payid.equals("15")){
            type = "zfb";
        }else {
            type = "wx";
        }
        payinfor.msg="这不是准确回调";
        payinfor.money=0;



        wv = (WebView) findViewById(MResource.getIdByName(this.getApplication(),"id","wv_content"));
        tv_back = (TextView)findViewById(MResource.getIdByName(this.getApplication(),"id","tv_back"));
        iv_cancel = (ImageView)findViewById(MResource.getIdByName(this.getApplication(),"id","iv_cancel"));
        tv_charge_title = (TextView)findViewById(MResource.getIdByName(this.getApplication(),"id","tv_charge_title"));
        tv_charge_title.setText("充值");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.msg("webViewfinish地址"+wv.getUrl());
                Logger.msg(String.valueOf(wv.getUrl().contains("queryordertz.asp")));
                // The check uses wv.getUrl(), the WebView's current URL, rather than the url
                // argument, and this path sets result 300 with an intent for ChargeActivity.
                if (wv.getUrl().contains("queryordertz.asp")){
                    Logger.msg(String.valueOf(wv.getUrl().contains("queryordertz.asp")));

                    Intent intent = new Intent(JZWebPayActivity.this, ChargeActivity.class);
                    setResult(300, intent);
                    ChargeActivity.instance.finish();
                    ChargeActivity.paymentListener.paymentSuccess(payinfor);
                    finish();
                }
                try {
                    // Runs after every finished page, whether or not it matched; any exception
                    // from dismissing the dialog is caught and printed.
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {

                    Logger.msg("webView地址"+wv.getUrl());
                    // A matching URL closes the flow as soon as loading starts, with result 200
                    // instead of 300; the try block also catches a NullPointerException if
                    // getUrl() returns null at this point.
                    if (wv.getUrl().contains("h5/cashierPay.htm") || wv.getUrl().contains("queryordertz.asp")){
                        Intent intent = new Intent(JZWebPayActivity.this, ChargeActivity.class);
                        setResult(200, intent);
                        ChargeActivity.instance.finish();
                        ChargeActivity.paymentListener.paymentSuccess(payinfor);
                        finish();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时由默认处理取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http schemes are handed to the system as ACTION_VIEW, and an exception such
                // as no app handling the scheme is ignored; returning true keeps the WebView from
                // loading them, while http and https return false and load in place.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        JZWebPayActivity.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                return false;
            }
        });
        // Called after the client is installed so that the URL loaded in onPostExecute passes
        // through these callbacks.
        pay();


        tv_back.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(300);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key closes the pay page; other keys, such as volume, go on as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }

        // result becomes true only when the WebView has history, yet both branches close the flow
        // identically, so the back key never moves back through pages.
        boolean result = false;

        if(keyCode == KeyEvent.KEYCODE_BACK &&
                wv.canGoBack())
        {
            setResult(300);
            ChargeActivity.instance.finish();
            ChargeActivity.paymentListener.paymentSuccess(payinfor);
            finish();
            result =  true;
        }else{
            setResult(300);
            ChargeActivity.instance.finish();
            ChargeActivity.paymentListener.paymentSuccess(payinfor);
            finish();
        }
        return result;
    }

}
