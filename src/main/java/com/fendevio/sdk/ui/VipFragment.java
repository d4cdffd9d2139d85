/*
 * Shows a web page in a WebView, with the URL and title supplied as fragment arguments by
 * getInstance. onViewCreated runs initView, initWeb and initData in that order, so the views and
 * WebView settings exist before the URL loads. The back icon calls the hosting activity through
 * HomeVipFragmentListener, which onAttach requires that activity to implement. Page scripts can
 * open http/https links outside the app through the AndroidWebView bridge, and onDestroy tears the
 * WebView down.
 */
package com.fendevio.sdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

public class VipFragment extends Fragment implements View.OnClickListener {
    WebView webView;
    ProgressBar progressBar;
    ImageView ivBack;
    TextView tvChargeTitle;

    /**
     * When progress reaches end (100), the bar is reset to start (0) and hidden; any other value
     * shows the bar with that progress.
     */
    int end = 100;
    int start = 0;

    String url;
    String title;

    HomeVipFragmentListener vipFragmentListener;

    /**
     * Factory method; initData reads the "url" and "title" arguments, so the fragment should be
     * created here and not with the bare constructor.
     */
    public static VipFragment getInstance(String url, String title) {
        VipFragment vipFragment = new VipFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        vipFragment.setArguments(bundle);
        return vipFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_vip"), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initWeb();
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        // Runs after initWeb, so the first load already uses the configured clients and settings.
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        tvChargeTitle.setText(title);
        webView.loadUrl(url);
    }

    /**
     * 初始化Fragment
     */
    private void initView(View view) {
        webView = view.findViewById(MResource.getIdByName(getContext(), "id", "web_view"));
        progressBar = view.findViewById(MResource.getIdByName(getContext(), "id", "web_progress_bar"));
        ivBack = view.findViewById(MResource.getIdByName(getContext(), "id", "iv_back"));
        tvChargeTitle = view.findViewById(MResource.getIdByName(getContext(), "id", "tv_charge_title"));
        ivBack.setOnClickListener(this);
    }

    /**
     * 配置WebView
     */
    private void initWeb() {
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        // The WebView is drawn with a software layer instead of hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21+ only; compatibility mode lets an HTTPS page load some HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes JsInterface to page scripts as the global object AndroidWebView.
        webView.addJavascriptInterface(new JsInterface(), "AndroidWebView");

        //加载进度百分比
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == end) {
                    progressBar.setProgress(start);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            // Every navigation is loaded in this same WebView, and returning true stops the system
            // from handing it to another app; the request overload below does the same on API 21+.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //在webview上跳转
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem does not
                // display.
                handler.cancel();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // HomeVipFragmentListener.
        vipFragmentListener = (HomeVipFragmentListener) context;
    }

    @Override
    public void onClick(View v) {
        if (ivBack.getId() == v.getId()) {//关闭
            // The host activity decides what replaces or removes this fragment.
            vipFragmentListener.updateVipMainFragment();
        }
    }

    public interface HomeVipFragmentListener {
        void updateVipMainFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading stops and the clients are detached before destroy. Nulling the field makes a
        // second pass skip this block.
        if (webView != null) {
            webView.clearHistory();
            webView.removeAllViews();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    private class JsInterface {

        /** 在外部打开链接（只打开 http/https 地址） */
        @JavascriptInterface
        public void findOpenNewWindow(String url) {
            // A url starting with "http:" or "https:" is opened through ACTION_VIEW; an empty
            // string or any other scheme, such as "file:", is ignored.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }

    }
}
