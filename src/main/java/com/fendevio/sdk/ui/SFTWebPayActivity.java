/*
 * Loads a hosted H5 cashier page in a WebView to pay for one order. initData reads the order
 * number, amount, product name, merchant number, notify URL and MD5 key from the launching Intent,
 * fills the fixed request fields and signs them. onCreate must call initData before it builds the
 * parameter map, because both the map and the signature read those fields. getWapUrl turns the map
 * into a query string, which is loaded with a Referer header. Each exit path (back, any key
 * release, the two close views, destroy) dismisses the shared loading dialog and reports result
 * code 300.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Md5Util;
import com.fendevio.sdk.util.Regex;
import com.fendevio.sdk.util.UConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the back text and the cancel image share one onClick handler.
 */
public class SFTWebPayActivity extends Activity implements View.OnClickListener {

    /**
     * SFTWebPayActivity
     * 
     * @Description 聚合支付.盛付通微信H5支付
     */

    /** 此字段必须 固定B2CPayment */
    private String Name;

    /** 此字段必须 固定V4.1.1.1.1 */
    private String Version;

    /** 此字段必须 固定UTF-8 */
    private String Charset;

    /** 此字段必须 商户号 */
    private String MsgSender;

    /** 此字段必须 批次号 -- 可为空 */
    private String TraceNo;

    /** 此字段必须 发送时间YYYYMMDDhhmmss */
    private String SendTime;

    /** 此字段必须 支付订单号 */
    private String OrderNo;

    /** 此字段必须 订单金额 */
    private String OrderAmount;

    /** 此字段必须 货币类型 默认CNY */
    private String Currency;

    /** 此字段必须 PT312微信 */
    private String PayType;

    /** 此字段必须 通道分配 */
    private String PayChannel;

    /** 此字段必须 跳转地址 */
    private String PageUrl;

    /** 此字段必须 通知地址 */
    private String NotifyUrl;

    /** 此字段必须 商品描述 */
    private String ProductName;

    /** 此字段非必须 扩展字段 */
    private String Ext2;

    /** 此字段必须 签名类型 */
    private String SignType;

    /** 此字段非必须 跳转域名 */
    private String Referer;

    /** 此字段必须 支付时间 */
    private String OrderTime;

    /** MD5密钥 */
    private String MD5key;

    private WebView wv;
    private TextView tv_back, tv_charge_title;
    private ImageView iv_cancel;
    private static final String TAG = "XQTWebPayActivity";

    /**
     * Upper-cased MD5 digest built in initData and sent as the SignMsg parameter.
     */
    private String signString;
    private JSONObject sfPayjson;
    String result;
    /**
     * Starts at 1 and is bumped after the first dialog is shown, so later page starts such as
     * redirects never reopen the loading dialog.
     */
    private int count = 1;

    /**
     * Gives the 14-character SendTime value; initData copies the same string into OrderTime, so
     * both timestamps in the signature are identical.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
        long lt = System.currentTimeMillis();
        Date date = new Date(lt);
        String res = format.format(date);
        return res;
    }

    /**
     * Any missing Intent extra stays null, and string concatenation then puts the text "null" into
     * the signature source for that field.
     */
    private void initData() {
        Intent intent = getIntent();
        OrderNo = intent.getStringExtra("OrderNo");
        OrderAmount = intent.getStringExtra("OrderAmount");
        ProductName = intent.getStringExtra("ProductName");
        Name = "B2CPayment";
        Version = "V4.1.1.1.1";
        Charset = "UTF-8";
        TraceNo = "";
        SendTime = getTime();
        OrderTime = SendTime;
        Currency = "CNY";
        PayType = "PT312";
        PayChannel = "hw";
        PageUrl = "支付域名";
        SignType = "MD5";

        // Only the JSON puts can throw here; if one does, Ext2 keeps its earlier value (null on
        // first run) and is signed and sent that way.
        try {
            MD5key = intent.getStringExtra("MD5key");
            MsgSender = intent.getStringExtra("MsgSender");
            NotifyUrl = intent.getStringExtra("NotifyUrl");
            JSONObject json = new JSONObject();
            json.put("requestFrom", "ANDROID_APP");
            json.put("app_name", "wancms手游平台");
            json.put("package_name", "com.wancms.sdk");
            json.put("note", "test002");
            json.put("attach", "");
            // The serialized JSON text is both signed and sent as Ext2, so the two uses must see
            // the same string.
            Ext2 = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.msg("Name:" + Name + "OrderNo:" + OrderNo + "OrderTime:"
                + OrderTime + "TraceNo:" + TraceNo + "MsgSender:" + MsgSender);
        // Joins the values with no separators in this fixed order, with the MD5 key last. The
        // order differs from the map below, and reordering any term or changing any value changes
        // the digest.
        signString = Name
                + Version
                + Charset
                + TraceNo
                + MsgSender
                + SendTime
                + OrderNo
                + OrderAmount
                + OrderTime
                + Currency
                + PayType
                + PayChannel
                + PageUrl
                + NotifyUrl
                + ProductName
                + Ext2
                + SignType
				+ MD5key;
        // The key itself is never put in params; only this digest leaves the device.
        signString = Md5Util.md5(signString).toUpperCase();
        // The digest is logged only in debug builds.
        if (UConstants.isdebug) {
            Logger.msg("盛付通微信H5 MD5签名=" + signString);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(),
                "layout", "wancms_sdk_float_web"));
        initData();
        wv = (WebView) this.findViewById(MResource.getIdByName(getApplication(),
                "id", "wv_content"));
        tv_back = (TextView) findViewById(MResource.getIdByName(getApplication(),
                "id", "tv_back"));
        iv_cancel = (ImageView) findViewById(MResource.getIdByName(
                getApplication(), "id", "iv_cancel"));
        tv_charge_title = (TextView) findViewById(MResource.getIdByName(
                getApplication(), "id", "tv_charge_title"));
        tv_charge_title.setText("充值");
        // JavaScript and DOM storage are enabled for the cashier page, and the app cache is off,
        // so each visit fetches the page again.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {

            // Closes the loading dialog once any page finishes. The try catches an exception from
            // dismissing a dialog that is already gone.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Nothing happens while a dialog is already showing; otherwise the dialog is shown
                // only on the first start, guarded by count.
                if (DialogUtil.isShowing()) {

                } else {
                    if (count == 1) {
                        DialogUtil.showDialog(SFTWebPayActivity.this, "正在加载...");
                        count++;
                    }
                }
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load on SSL errors
                super.onReceivedSslError(view, handler, error);
            }

            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);
            }

            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // Links with a scheme other than http or https go to the system through ACTION_VIEW
            // and are not loaded here. Returning false lets http and https pages load inside the
            // WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        // Map keys are the request field names; SignMsg carries the digest from initData.
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("Name", Name);
            params.put("Version", Version);
            params.put("Charset", Charset);
            params.put("MsgSender", MsgSender);
            params.put("TraceNo", TraceNo);
            params.put("SendTime", SendTime);
            params.put("OrderNo", OrderNo);
            params.put("OrderAmount", OrderAmount);
            params.put("OrderTime", OrderTime);
            params.put("Currency", Currency);
            params.put("PayType", PayType);
            params.put("PayChannel", PayChannel);
            params.put("PageUrl", PageUrl);
            params.put("NotifyUrl", NotifyUrl);
            params.put("ProductName", ProductName);
            params.put("Ext2", Ext2);
            params.put("SignType", SignType);
            params.put("SignMsg", signString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent as an extra HTTP header with the first request only; later navigations in the
        // WebView do not reuse this map.
        Map<String, String> mapHeader = new HashMap<String, String>();
        mapHeader.put("Referer", "支付域名");
        // The cashier endpoint gets all parameters in the query string of a single GET load.
        wv.loadUrl(getWapUrl(params, "https://cardpay.shengpay.com/mobile-acquire-channel/cashier.htm"), mapHeader);
        tv_back.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    /**
     * Starts from url, adds the Regex question-mark separator, then key, equals separator and
     * value for each entry, with the and-separator between entries. Entries come in HashMap
     * iteration order, and values are appended as given. Returns null, not the bare URL, when the
     * map is null or empty. Example: two entries give url?k1=v1&k2=v2.
     */
    public String getWapUrl(HashMap<String, String> map, String url) {
        String signSrc = null;
        if (map != null && map.size() != 0) {
            StringBuffer buffer = new StringBuffer(url);
            buffer.append(Regex.QUESTION_MARK.getRegext());
            boolean isfirstParam = true;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (isfirstParam)
                    isfirstParam = false;
                else
                    buffer.append(Regex.AND.getRegext());
                buffer.append(entry.getKey());
                Logger.msg("--------->1:" + entry.getKey());
                buffer.append(Regex.EQUALS.getRegext());
                buffer.append(entry.getValue());
            }
            Logger.msg("--------->2:" + buffer.toString());
            signSrc = buffer.toString();
        }
        return signSrc;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The dialog is static in DialogUtil, so it has to be dismissed here or it would outlive
        // this activity.
        if (DialogUtil.isShowing()) {
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 300 is the result code that every exit path reports to the caller.
        setResult(300);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DialogUtil.isShowing()) {
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(300);
        finish();
    }

    /**
     * Any key release closes the page, not only back. Returning false reports the event as
     * unhandled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (DialogUtil.isShowing()) {
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(300);
        finish();

        return false;
    }

    @Override
    public void onClick(View v) {
        // Both close views run the same steps: dismiss the dialog, set result 300, finish.
        if (v.getId() == tv_back.getId()) {
            if (DialogUtil.isShowing()) {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setResult(300);
            finish();
        }
        if (v.getId() == iv_cancel.getId()) {
            if (DialogUtil.isShowing()) {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setResult(300);
            finish();
        }
    }
}
