/*
 * Shows one web page in a WebView inside the SDK's layout, under a title bar with back and close
 * controls. onCreate reads the address and title from the intent. It turns on JavaScript, image
 * loading and DOM storage, and loads the page only when the address is non-empty. http and https
 * links stay in the WebView; any other scheme goes to the system. The back text and the back key
 * first step back in page history and close the page when there is none. onDestroy stops and
 * destroys the WebView.
 */
package com.fendevio.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

/**
 * 通用网页页面：地址取自 intent 的 "url"，标题取自 "title_general_purpose"。
 */
public class FloatWebActivity extends Activity implements View.OnClickListener {
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title_general_purpose";

    private WebView wv;
    private TextView tv_back;
    private ImageView iv_cancel;
    private TextView tv_charge_title;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by resource name through MResource, so they come
        // from the host application's resources.
        setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_sdk_float_web"));
        wv = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "wv_content"));
        tv_back = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_back"));
        iv_cancel = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_cancel"));
        tv_charge_title = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_charge_title"));

        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_KEY);
        String title = intent.getStringExtra(TITLE_KEY);
        // A missing title shows an empty title bar.
        tv_charge_title.setText(title == null ? "" : title);

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // 其他协议（电话、QQ 等）交给系统处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // True keeps the WebView from trying to load the non-web address itself.
                return true;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            wv.loadUrl(url);
        }
        tv_back.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 返回：网页内后退，没有上一页时关闭；关闭：直接关闭页面
        if (v.getId() == tv_back.getId() && wv.canGoBack()) {
            wv.goBack();
        } else if (v.getId() == tv_back.getId() || v.getId() == iv_cancel.getId()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页内后退，没有上一页时关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // wv is null only if onCreate stopped before assigning it.
        if (wv != null) {
            wv.stopLoading();
            wv.destroy();
        }
        super.onDestroy();
    }
}
