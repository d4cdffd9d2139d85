/*
 * Shows a web page with a title bar and a load progress bar. The back key first walks back through
 * the WebView history and leaves through JumpUtil.back only when there is none; the back image
 * leaves at once. The WebView is stopped and destroyed in onDestroy.
 */
package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendevio.sdk.config.WebConfig;
import com.fendevio.sdk.util.JumpUtil;
import com.fendevio.sdk.util.MResource;

/**
 * 面板内打开的网页：地址和标题取自 WebConfig.WEB_URL_KEY、WebConfig.WEB_TITLE_KEY。
 */
public class WebActivity extends Activity implements View.OnClickListener {
    private WebView web_view;
    private ProgressBar web_progress_bar;
    private ImageView iv_back;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "web_activity"));
        web_view = (WebView) findViewById(MResource.getIdByName(this, "id", "web_view"));
        web_progress_bar = (ProgressBar) findViewById(MResource.getIdByName(this, "id", "web_progress_bar"));
        iv_back = (ImageView) findViewById(MResource.getIdByName(this, "id", "iv_back"));
        TextView tv_charge_title = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_charge_title"));
        iv_back.setOnClickListener(this);

        String url = getIntent().getStringExtra(WebConfig.WEB_URL_KEY);
        String title = getIntent().getStringExtra(WebConfig.WEB_TITLE_KEY);
        // A missing title shows as empty text.
        tv_charge_title.setText(title == null ? "" : title);

        WebSettings settings = web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Keeps link clicks inside this WebView, so the back key can walk back through them.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden but keeps its space; any lower value shows the bar and
                // sets it to that number.
                if (newProgress == 100) {
                    web_progress_bar.setVisibility(View.INVISIBLE);
                } else {
                    web_progress_bar.setVisibility(View.VISIBLE);
                    web_progress_bar.setProgress(newProgress);
                }
            }
        });
        // Without an address the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            web_view.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iv_back.getId()) {
            JumpUtil.back(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, after following two links, two presses go back through them and a third
            // press leaves.
            if (web_view.canGoBack()) {
                web_view.goBack();
            } else {
                JumpUtil.back(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped first, then the WebView is released before the activity goes.
        web_view.stopLoading();
        web_view.destroy();
        super.onDestroy();
    }
}
