/*
 * Shows the panel's discover page in a WebView and registers itself with the hosting FloatDetailed
 * activity when attached. The address comes from LoginMsgConfig.MAIN_URL; when that is null or
 * yields an empty address, the view stays blank. The WebView is destroyed along with the view, so
 * a new one is built each time the view is recreated.
 */
package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.util.MResource;

/**
 * 面板的“发现”页：加载登录时下发的发现页地址。
 */
public class FindFragment extends Fragment {
    private WebView wv_find;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FloatDetailed host receives a reference to this fragment; other hosts get none.
        if (context instanceof FloatDetailed) {
            ((FloatDetailed) context).setFindFragment(this);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_find"), container, false);
        wv_find = (WebView) view.findViewById(MResource.getIdByName(getActivity(), "id", "wv_find"));
        WebSettings settings = wv_find.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wv_find.setWebViewClient(new WebViewClient());
        String url = LoginMsgConfig.MAIN_URL != null ? LoginMsgConfig.MAIN_URL.getFaxian_url() : null;
        if (!TextUtils.isEmpty(url)) {
            wv_find.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (wv_find != null) {
            // Cleared after destroy, so a repeated onDestroyView skips it.
            wv_find.destroy();
            wv_find = null;
        }
        super.onDestroyView();
    }
}
