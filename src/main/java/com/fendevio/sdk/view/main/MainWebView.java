/*
 * Hosts an in-app WebView on a FloatDetailed screen and connects page JavaScript to native
 * actions. The constructor finds the views, sets up the WebView with a progress-bar chrome client
 * and a URL-intercepting client, and reads an install channel. Page scripts call the
 * AndroidWebView bridge, whose methods run off the UI thread. The bridge stores its arguments in
 * this object's fields or in the message, then posts to WebHandler, which calls back here to load
 * payments, jump to another app, share, or show and hide the header. Navigations matching payment
 * schemes are handed to other apps by startPay, and http/https links can open in the system
 * browser.
 */
package com.fendevio.sdk.view.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.WebConfig;
import com.fendevio.sdk.domain.WebShareModel;
import com.fendevio.sdk.ui.FloatDetailed;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Util;
import com.fendevio.sdk.widget.dialog.MainShareDialog;
import com.fendevio.sdk.widget.dialog.NonageDialog;
import com.sh.sdk.shareinstall.ShareInstall;
import com.sh.sdk.shareinstall.listener.AppGetInfoListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWebView {
    final String TAG = "TAG";

    /**
     * Written by JsInterface.payMoney and read later by WebHandler, so the handler uses whatever
     * values are current when its message runs.
     */
    String payMoneyType;
    String payMoneyUrl;
    /**
     * Filled by JsInterface.intoApp and consumed by WebHandler; intoAppCode must be numeric
     * because the handler parses it with Integer.parseInt.
     */
    String intoAppCode;
    String intoAppUrl;
    String intoAppGameId;
    /**
     * Holds the download URL while the share dialog is open; the dialog's confirm listener opens
     * it in the browser.
     */
    String openNewWindowUrl; // 使用浏览器打开
    FloatDetailed activity;
    WebView webView;
    WebHandler mHandler;
    ProgressBar progressBar;
    MainShareDialog mainShareDialog;
    String webUrl; //网页地址
    /**
     * end is the progress value treated as fully loaded; start is the value the bar is reset to
     * once loading completes.
     */
    int end = 100;
    int start = 0;

    /**
     * Order matters: mHandler must exist before initWeb registers the bridge that posts to it, and
     * initView must find webView before initWeb configures it.
     */
    public MainWebView(FloatDetailed activity) {
        this.activity = activity;
        mHandler = new WebHandler(activity);
        initView();
        initWeb();
        initShareInstallWeb();
    }

    private void initShareInstallWeb(){
        // Reads install data for the launching intent; a non-empty "channel" overwrites the static
        // agentid and appChannel on WancmsSDKAppService.
        ShareInstall.getInstance().getInfo(activity.getIntent(), new AppGetInfoListener() {
            @Override
            public void onGetInfoFinish(String json) {
                Log.d("ShareInstall", "info = " +json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString returns an empty string for a missing key, so a missing or empty
                    // channel leaves the existing values unchanged, and malformed JSON is only
                    // logged.
                    String channel = jsonObject.optString("channel");
                    Log.d("ShareInstall","channel = " + channel);
                    if (!TextUtils.isEmpty(channel)){
                        WancmsSDKAppService.agentid=channel;
                        WancmsSDKAppService.appChannel=channel;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    private void initView() {
        // Both views are looked up by resource name and must exist in the activity's current
        // layout, or later calls on webView fail.
        webView = activity.findViewById(MResource.getIdByName(activity, "id", "main_web"));
        progressBar = activity.findViewById(MResource.getIdByName(activity, "id", "web_progress_bar"));
        mainShareDialog = new MainShareDialog();
        // Confirming the dialog opens whatever openNewWindowUrl holds at that moment, which
        // jumpApp sets before it shows the dialog.
        mainShareDialog.setConfirmListener(new NonageDialog.RealNameListener() {
            @Override
            public void submit() {
                jumpOpenNewWindow(openNewWindowUrl);
            }
        });
    }

    private void initWeb() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);//设置与js可以交互
        webSettings.setAllowFileAccess(true);//设置允许访问文件数据
        webSettings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，功能不支持缩放手势
        webSettings.setSupportZoom(false);//设置是否支持变焦
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setAppCacheEnabled(false); // 关闭缓存模式
        // 开启硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http subresources; the
        // setting exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Exposes JsInterface to page scripts as window.AndroidWebView.
        webView.addJavascriptInterface(new JsInterface(activity), "AndroidWebView");
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, newProgress 45 shows the bar at 45, while 100 resets it to 0 and
                // hides it; INVISIBLE keeps the bar's layout space, so the page does not shift.
                if (newProgress == end) {
                    progressBar.setProgress(start);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new PayWebViewClient());
    }

    /**
     * @param actionId 方式id
     */
    private void jumpApp(int actionId, Bundle bundle, String downurl) {
        // When the target app is installed, any of its running processes is killed by matching the
        // process name, and the app is then relaunched fresh with the bundle as extras.
        if (Util.isAppInstalled(activity, "com.lecheng.vplay.android")) {
            if (Util.isRunning(activity, "com.lecheng.vplay.android")) {
                ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.processName.equals("com.lecheng.vplay.android")) {
                        android.os.Process.killProcess(info.pid);
                    }
                }
            }
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
            // FLAG_ACTIVITY_CLEAR_TASK clears the target app's existing task so the launch starts
            // from the new intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            // When the app is not installed, an empty downurl does nothing; actionId 9 asks for
            // confirmation through the share dialog, and any other id opens the URL in the browser
            // immediately.
            if (!TextUtils.isEmpty(downurl)) {
                if (actionId == 9) {
                    openNewWindowUrl = downurl;
                    showShareDialog();
                } else {
                    jumpOpenNewWindow(downurl);
                }
            }
        }
    }

    private void jumpApp(int actionId, String gid, String downurl) {
        // Extras always carry actionId, while gid is added only when non-empty.
        Bundle bundle = new Bundle();
        bundle.putInt("actionId", actionId);
        if (!TextUtils.isEmpty(gid))
            bundle.putString("gid", gid);
        jumpApp(actionId, bundle, downurl);
    }

    private void jumpApp(int actionId, String dataKey, String json, String downurl) {
        // Forwards the whole raw JSON under dataKey, so the receiving app gets the original text
        // rather than the parsed model.
        Bundle bundle = new Bundle();
        bundle.putInt("actionId", actionId);
        bundle.putString(dataKey, json);
        jumpApp(actionId, bundle, downurl);
    }

    /**
     * 分享方法：
     */
    private void share(String shareInfo) {
        Gson gson = new Gson();
        try {
            // A share payload whose androidParam is not numeric throws inside this try and is only
            // logged, so nothing opens.
            WebShareModel webShareModel = gson.fromJson(shareInfo, WebShareModel.class);
            if (webShareModel != null) {
                jumpApp(Integer.parseInt(webShareModel.getAndroidParam()), "share_key", shareInfo, webShareModel.getDownurl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用系统浏览器打开下载页面（只打开 http/https 地址）
     */
    private void jumpOpenNewWindow(String url) {
        // Ignores any scheme other than http or https; for example, "intent:..." or "file:..."
        // returns without starting an activity.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * 拦截微信、支付宝支付链接并交给对应应用打开
     */
    private boolean startPay(String url) {
        try {
            if (url.startsWith("weixin://")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                return true;
            } else if (parseScheme(url)) {
                // Intent.URI_INTENT_SCHEME parses "intent:" style URIs into a full Intent with
                // action, data and extras.
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Drops any explicit component named in the URI, so the system picks the target
                // from the action, the data and the browsable category.
                intent.setComponent(null);
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // A malformed URI or a missing handler app lands here, and returning false lets the
            // WebView handle the URL itself.
            e.printStackTrace();
        }
        return false;
    }

    private boolean parseScheme(String url) {
        boolean isPay = false;
        // For example, a URL containing "platformapi/startApp" counts as a payment link on any API
        // level; looser substring matches are checked only above Marshmallow.
        if (url.contains("platformapi/startApp") || url.contains("platformapi/startapp")) {
            isPay = true;
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            if (url.contains("platformapi") && (url.contains("startApp") || url.contains("startpp"))) {
                isPay = true;
            }
        }
        return isPay;
    }

    /**
     * 网页支付
     */
    private void webPayMoney(String wayType, String payUrl) {
        // The payment page is loaded in the same WebView with a fixed Referer header; its later
        // redirects pass through shouldOverrideUrlLoading and then startPay.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://sdk.vplay648.com");
        webView.loadUrl(payUrl, extraHeaders);
    }

    public void destroy(){
        if (webView != null) {
            // The view is detached from its parent first, then history, children, loading and
            // clients are cleared before destroy, and the field is nulled so getWebViewUrl falls
            // back to webUrl.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.clearHistory();
            webView.removeAllViews();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 获取当前页面地址
     */
    public String getWebViewUrl(){
        // Prefers the WebView's live URL and falls back to the last URL set or finished loading,
        // which may be null after setWebUrl gets an empty value.
        String url = this.webUrl;
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())){
            url = webView.getUrl();
        }
        return url;
    }

    /**
     * 关闭弹框
     */
    public void hideShareDialog() {
        mainShareDialog.dismissDialog();
    }

    /**
     * 显示弹框
     */
    public void showShareDialog() {
        // TAG doubles as the fragment tag for the dialog.
        mainShareDialog.show(activity.getSupportFragmentManager(), TAG);
    }

    public void setWebUrl(String webUrl) {
        // An empty URL clears webUrl and shows a "coming soon" toast instead of loading anything.
        if (!TextUtils.isEmpty(webUrl)) {
            this.webUrl = webUrl;
            webView.loadUrl(webUrl);
        }else{
            this.webUrl = null;
            Toast.makeText(activity,"敬请期待",Toast.LENGTH_LONG).show();
        }
    }

    class PayWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Records the finished URL so getWebViewUrl can still return it after the WebView is
            // destroyed.
            webUrl = url;
            super.onPageFinished(view, url);
            // Measures with UNSPECIFIED specs so the WebView computes its size from the loaded
            // content rather than from the parent's limits.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            webView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error; the page is never shown over a
            // bad certificate.
            handler.cancel();//证书出错时取消加载
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based variant from Lollipop on delegates to the string variant, so both
            // API paths use the same startPay check.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true only when startPay handed the URL to another app; false lets the
            // WebView load it normally.
            return startPay(url);
        }
    }

    private class JsInterface {
        Activity context;

        JsInterface(Activity c) {
            this.context = c;
        }

        /**
         * 支付
         */
        @JavascriptInterface
        public void payMoney(String payType, String payUrl) {
            payMoneyType = payType;
            payMoneyUrl = payUrl;
            // Bridge methods run off the UI thread, so they only store state and post a message;
            // the WebView work happens in WebHandler.
            Message msg = new Message();
            msg.what = WebConfig.WEB_PAY_MONEY_KEY;
            mHandler.sendMessage(msg);
        }

        /**
         * 内跳
         */
        @JavascriptInterface
        public void intoApp(String intoAppCode, String intoAppUrl){
            MainWebView.this.intoAppCode = intoAppCode;
            MainWebView.this.intoAppUrl = intoAppUrl;
            // Both intoApp overloads post the same message; the handler reads intoAppGameId from
            // the field as it stands.
            Message.obtain(mHandler, WebConfig.WEB_INTO_APP_KEY).sendToTarget();
        }

        @JavascriptInterface
        public void intoApp(String intoAppCode, String intoAppUrl, String intoAppGameId) {
            MainWebView.this.intoAppCode = intoAppCode;
            MainWebView.this.intoAppUrl = intoAppUrl;
            MainWebView.this.intoAppGameId = intoAppGameId;
            Message.obtain(mHandler, WebConfig.WEB_INTO_APP_KEY).sendToTarget();
        }

        @JavascriptInterface
        public void share(String shareInfo){
            if (!TextUtils.isEmpty(shareInfo)){
                // An empty payload is dropped here, and a non-empty one travels in msg.obj rather
                // than in a field.
                Message.obtain(mHandler, WebConfig.WEB_SHARE_KEY,shareInfo).sendToTarget();
            }
        }

        /**显示头标题**/
        @JavascriptInterface
        public void showHeadView(){
            Message.obtain(mHandler, WebConfig.WEB_HEAD_VIEW_SHOW_KEY).sendToTarget();
        }
        /**隐藏头标题**/
        @JavascriptInterface
        public void hideHeadView(){
            Message.obtain(mHandler, WebConfig.WEB_HEAD_VIEW_HIDE_KEY).sendToTarget();
        }

        @JavascriptInterface
        public void setWebHeight(final float height){
            // Layout changes must run on the UI thread, so the update is posted to the activity.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
                    // Height comes in dp and is scaled by screen density; for example, 200 at
                    // density 2.0 gives 400 pixels.
                    layoutParams.height=(int) (height*webView.getResources().getDisplayMetrics().density);
                    webView.setLayoutParams(layoutParams);
                }
            });
        }

        /**打开新窗口（只打开 http/https 地址）*/
        @JavascriptInterface
        public void findOpenNewWindow(String url){
            // Same http/https rule as jumpOpenNewWindow, plus a guard against an empty URL.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))){
                Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        }
    }

    public static class WebHandler extends Handler {
        /**
         * Holds the activity weakly so queued messages do not keep a finished activity in memory;
         * each case reaches this object through the activity's mainWebView field.
         */
        WeakReference<FloatDetailed> reference;

        WebHandler(FloatDetailed activity) {
            // The Handler base constructor binds to the Looper of the thread creating MainWebView,
            // and handleMessage runs there.
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WebConfig.WEB_PAY_MONEY_KEY:
                    reference.get().mainWebView.webPayMoney(reference.get().mainWebView.payMoneyType, reference.get().mainWebView.payMoneyUrl);
                    break;
                case WebConfig.WEB_INTO_APP_KEY:
                    // The code string is parsed here, so a non-numeric value from the page throws
                    // on the handler's thread.
                    reference.get().mainWebView.jumpApp(Integer.parseInt(reference.get().mainWebView.intoAppCode), reference.get().mainWebView.intoAppGameId, reference.get().mainWebView.intoAppUrl);
                    break;

                //分享
                case WebConfig.WEB_SHARE_KEY:
                    if (msg.obj != null) {
                        reference.get().mainWebView.share((String)msg.obj);
                    }
                    break;
                //显示头
                case WebConfig.WEB_HEAD_VIEW_SHOW_KEY:
                    // Header show and hide are routed through the activity's mainHeadView rather
                    // than through this class.
                    reference.get().mainHeadView.setHeadVisible();
                    break;

                //隐藏头
                case WebConfig.WEB_HEAD_VIEW_HIDE_KEY:
                    reference.get().mainHeadView.setHeadGone();
                    break;
            }
        }
    }

}
