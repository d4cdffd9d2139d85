package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.floatwindow.FloatWebActivity;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Md5Util;
import com.fendevio.sdk.util.UConstants;

import java.util.List;

public class KeFuFragment extends Fragment {
    private static final int FILECHOOSER_RESULTCODE = 1000;
    private TextView fragment_kefu_feedback;
    private View fragmentview;
    private LinearLayout fragmentKeFuLl;
    private WebView wv;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(),"layout","fragment_ke_fu"), container, false);
        fragment_kefu_feedback = (TextView)fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","fragment_kefu_feedback"));
        fragmentKeFuLl =(LinearLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","fragment_ke_fu_ll"));
        wv = (WebView)fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","kefu_webview"));
        fragment_kefu_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FloatWebActivity.class);
                intent.putExtra("url",url(UConstants.getInstance().getWebviewFeedback()));
                intent.putExtra("title_general_purpose","问题反馈");
                // The new-task flag lets the activity start from a context outside the current
                // task stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });
        fragmentKeFuLl.setOnClickListener(new View.OnClickListener() {
            // Registering a listener makes the layout clickable, so taps on it are consumed
            // instead of reaching views beneath it.
            @Override
            public void onClick(View v) {

            }
        });

        init();
        return fragmentview;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void init(){
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Page scripts can call AndroidWebView.findOpenNewWindow(url) through this bridge.
        wv.addJavascriptInterface(new JsInterface(getContext()),"AndroidWebView");

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);

        // A WebView holds one client at a time, so this one replaces the client set above and its
        // shouldOverrideUrlLoading is the one in effect.
        wv.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!url.startsWith("http:") && !url.startsWith("https:")){
                    //拨号
                    if(url.startsWith("tel:")){
                        try {
                            // DIAL only fills in the dialer with the number; the user still has to
                            // place the call.
                            Intent intent = new Intent("android.intent.action.DIAL",
                                    Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (url.startsWith("wancopy://?")) {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("simple text", url.substring(11, url.length()));
                        Toast.makeText(getActivity(), "" + url.substring(11, url.length()), Toast.LENGTH_SHORT).show();
                        cmb.setPrimaryClip(mClipData);
                    } else if (url.startsWith("mqq:")) {
                        if (isQQClientAvailable(getActivity())) {
                            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + url.substring(6, url.length());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(),"未安装手机qq",Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every non-http scheme is consumed here, including ones that match no branch,
                    // which are simply ignored.
                    return true;
                }
                return false;
            }

        });

        wv.loadUrl(url(UConstants.getInstance().getWebviewKefu()));
    }


    private class JsInterface{
        public JsInterface(Context context){
            this.context = context;

        }
        Context context;

        /**
         * 供网页调用，在外部打开链接（只打开 http/https 地址）
         */
        @JavascriptInterface
        public void findOpenNewWindow(String openNewWindow){
            // Only non-empty http or https addresses are opened; anything else passed from the
            // page does nothing.
            if (!TextUtils.isEmpty(openNewWindow) && (openNewWindow.startsWith("http:") || openNewWindow.startsWith("https:"))) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(openNewWindow));
                startActivity(intent);
            }
        }
    }

    public String url(String url) {
        String time = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits of the millisecond count turns it into seconds, for
        // example "1234567890123" becomes "1234567890".
        String logintime = time.substring(0, time.length() - 3);
        // The same logintime string goes into both the signed text and the query, so the two
        // values always match.
        String sign = Md5Util.md5("username=" +WancmsSDKAppService.userinfo.username + "&appkey=YOUR_APP_KEY&logintime=" + logintime);
        StringBuilder sb = new StringBuilder();
        // The parameters are appended without URL encoding, and since "?" is always added, the
        // base url must not already carry a query string.
        sb.append(url)
                .append("?gameid=" + WancmsSDKAppService.gameid)
                .append("&username=" + WancmsSDKAppService.userinfo.username)
                .append("&logintime=" + logintime)
                .append("&sign=" + sign)
                .append("&device=android");
        Log.i("aaa", "" + sign);
        return sb.toString();
    }
    /**
     * 判断是否安装手机qq
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // A null package list gives false, and the two QQ package names are matched ignoring case.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
