/*
 * Bridges to the WeChat SDK for either login or payment, chosen by the "WeChatType" extra that is
 * read in onCreate. For payment, it copies signed order fields from the intent into a PayReq and
 * sends it. For login, it sends a SendAuth request. The token-and-profile path runs downloadRun on
 * a worker thread, then handlerWX parses the token and stores userRequest, then a second thread
 * runs, then handlerWeChatUserInfo returns the profile with result code 200. The static
 * codeRequest and userRequest carry URLs between the builders and the worker threads.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fendevio.sdk.domain.WeChatPayBean;
import com.fendevio.sdk.domain.WeChatUserInfo;
import com.fendevio.sdk.domain.WeiXinInfo;
import com.fendevio.sdk.util.BaseApplication;
import com.fendevio.sdk.util.NetworkManage;
import com.fendevio.sdk.util.UConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

/**
 * 进入微信业务功能界面（登录、支付），这个界面只能进入界面，不能授权回调。
 * 
 */
public class WeChatPayActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WeChatPayActivity.class.getSimpleName();
    private Context mContext = this;

    private IWXAPI WXapi;

    private static String get_access_token = "";
    /**
     * Runs off the UI thread and reads the static codeRequest, so getCodeRequest must have built
     * it first.
     */
    public Runnable downloadRun = new Runnable() {

        @Override
        public void run() {
            WXGetAccessToken();

        }
    };

    private static String codeRequest;// 获取code后，请求以下链接获取access_token
    private static String userRequest;// 获取用户个人信息

    /**
     * The raw response body goes under the "token" key to handlerWX, which handlerWeChat must
     * already have created. Exceptions are only printed and no message is sent, so the flow stops
     * there.
     */
    private void WXGetAccessToken() {
        try {
            String response = NetworkManage.getInstance().doGetHttpResponse(codeRequest);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("token", response);
            msg.setData(data);
            handlerWX.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The worker reads the static userRequest, which handlerWX assigns just before this call.
     * handlerUserInfo runs before the thread starts so that the reply has a handler to go to.
     */
    private void WXGetUserInfo(String getRequest) {
        handlerUserInfo();
        threadUserInfo = new Thread(downloadWeChatUserInfo);
        threadUserInfo.start();
    }

    public Runnable downloadWeChatUserInfo = new Runnable() {

        @Override
        public void run() {
            getUserWeChatData();
        }
    };

    /**
     * Returns the input unencoded if encoding throws. With UTF-8, for example, "a b" becomes "a+b"
     * and "&" becomes "%26".
     */
    public static String urlEnodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * String.replace substitutes every occurrence of the placeholders ACCESS_TOKEN and OPENID in
     * the template with the encoded values.
     */
    public static String getUserInfo(String access_token, String openid) {
        String result = UConstants.GET_USER_INFO;
        result = result.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
        result = result.replace("OPENID", urlEnodeUTF8(openid));
        return result;
    }

    /**
     * As a side effect, this also overwrites the static codeRequest that downloadRun later reads,
     * so the returned string and the field are the same.
     */
    public static String getCodeRequest(String code) {
        String result = null;
        codeRequest = UConstants.GET_CODE_REQUEST.replace("APPID", urlEnodeUTF8(UConstants.WX_APP_ID));
        codeRequest = codeRequest.replace("SECRET", urlEnodeUTF8(UConstants.WX_APP_SECRET));
        codeRequest = codeRequest.replace("CODE", urlEnodeUTF8(code));
        result = codeRequest;
        return result;
    }

    /**
     * Mirrors WXGetAccessToken, but sends the body under the "user" key to handlerWeChatUserInfo.
     */
    private void getUserWeChatData() {
        try {
            String response = NetworkManage.getInstance().doGetHttpResponse(userRequest);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("user", response);
            msg.setData(data);
            handlerWeChatUserInfo.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handlerWX;// 获取access_tonken， openid
    private Handler handlerWeChatUserInfo;// 获取userInfo信息

    private Thread thread;
    private Thread threadUserInfo = null;

    private Intent intentFromApp;
    private String weChatType = "";

    private WeChatPayBean weChatPayBean = null;

    /**
     * Stores the type globally in BaseApplication.userOperateType. Only "WeChatPay" fills the
     * bean, with seven string extras; for any other type the bean stays null. onWeChat runs for
     * any non-null intent, whatever the type.
     */
    private void getWeChatConfig() {
        if (intentFromApp != null) {
            weChatType = intentFromApp.getStringExtra("WeChatType");
            BaseApplication.userOperateType = weChatType;
            if ("WeChatLogin".equals(weChatType)) {

            }

            if ("WeChatPay".equals(weChatType)) {
                // 微信支付
                weChatPayBean = new WeChatPayBean();
                weChatPayBean.setAppid(intentFromApp.getStringExtra("appid"));
                weChatPayBean.setPartnerid(intentFromApp.getStringExtra("partnerid"));
                weChatPayBean.setPrepayid(intentFromApp.getStringExtra("prepayid"));
                weChatPayBean.setNoncestr(intentFromApp.getStringExtra("noncestr"));
                weChatPayBean.setTimestamp(intentFromApp.getStringExtra("timestamp"));
                weChatPayBean.setPackages(intentFromApp.getStringExtra("packages"));
                weChatPayBean.setSign(intentFromApp.getStringExtra("sign"));

            }
            onWeChat();

        }

    }

    /*
     * 获取用户信息回调
     */
    private void handlerUserInfo() {
        // Handler() binds to the looper of the thread that creates it, so handleMessage runs where
        // handlerUserInfo was called. On success, the profile fields go into the result intent
        // with code 200, BaseApplication.resp and status are reset to 100, and the activity
        // finishes. A null body or null parse result leaves the activity open.
        handlerWeChatUserInfo = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                String info = data.getString("user");// 获取到用户信息
                dismissProgress();

                if (info != null) {
                    Gson gson = new Gson();
                    WeChatUserInfo userinfo = gson.fromJson(info, WeChatUserInfo.class);
                    if (userinfo != null) {
                        Intent it = new Intent(mContext, ChargeActivity.class);
                        it.putExtra("openid", userinfo.openid);
                        it.putExtra("nickname", userinfo.nickname);
                        it.putExtra("sex", userinfo.sex);
                        it.putExtra("province", userinfo.province);
                        it.putExtra("city", userinfo.city);
                        it.putExtra("country", userinfo.country);
                        it.putExtra("headimgurl", userinfo.headimgurl);
                        it.putExtra("unionid", userinfo.unionid);
                        setResult(200, it);
                        dismissProgress();
                        BaseApplication.resp = null;
                        BaseApplication.status = 100;
                        finish();
                    }
                }

            };
        };

    }

    /*
     * 微信获取openid access_token回调
     */
    private void handlerWeChat() {
        // Parses the token JSON into WeiXinInfo and uses its access_token and openid to build the
        // profile URL. It then starts the second request.
        handlerWX = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                String token = data.getString("token");// 获取到access_token
                // 根据access_token和openid 获取用户个人信息
                if (token != null) {
                    Gson gson = new Gson();
                    WeiXinInfo wxinfo = gson.fromJson(token, WeiXinInfo.class);
                    if (wxinfo != null) {
                        String requestUrl = getUserInfo(wxinfo.access_token, wxinfo.openid);
                        userRequest = requestUrl;
                        WXGetUserInfo(requestUrl);
                    }
                }

            };
        };

    }

    /**
     * 调用微信api完成用户资料获取
     * 
     */
    private void onWeChat() {
        // Any exception from the dialog or from registration is swallowed, and the activity stays
        // open.
        try {
            showProgress("请稍等");
            register2WeChat();
        } catch (Exception e) {

        }
    }

    /**
     * 微信sdk注册
     */
    private void register2WeChat() {
        // Created once per activity instance and reused on later calls.
        if (WXapi == null) {
            WXapi = WXAPIFactory.createWXAPI(mContext, UConstants.WX_APP_ID, true);
        }

        boolean check = WXapi.isWXAppInstalled();
        // When WeChat is missing, the toast shows and the dialog closes, but the activity stays
        // open.
        if (check == false) {
            Toast.makeText(mContext, "请安装微信后在进行授权登录", Toast.LENGTH_SHORT).show();
            dismissProgress();
        } else {
            WXapi.registerApp(UConstants.WX_APP_ID);

            if (weChatType != null && "WeChatLogin".equals(weChatType)) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                WXapi.sendReq(req);

            }
            if (weChatType != null && "WeChatPay".equals(weChatType)) {
                // 微信支付
                if (weChatPayBean != null) {
                    PayReq req = new PayReq();
                    req.appId = weChatPayBean.getAppid();// 应用的APPID

                    req.partnerId = weChatPayBean.getPartnerid();// 商户号

                    req.prepayId = weChatPayBean.getPrepayid();// 预支付交易会话ID

                    req.nonceStr = weChatPayBean.getNoncestr();// 随机字符串

                    req.timeStamp = weChatPayBean.getTimestamp();// 时间戳

                    req.packageValue = weChatPayBean.getPackages();// 扩展字段

                    req.sign = weChatPayBean.getSign();// 签名

                    req.extData = "app data";
                    // sendReq returns false when the request could not be dispatched, and then the
                    // activity closes. If it returns true, the activity stays open until onResume
                    // closes it.
                    boolean isOrder = WXapi.sendReq(req);
                    if (!isOrder) {
                        Toast.makeText(mContext, "签名失败!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } else {
                    dismissProgress();
                    finish();
                }
            }

            // Runs on every installed-app path, including login, so the dialog closes as soon as
            // the request is handed off.
            dismissProgress();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentFromApp = this.getIntent();
        getWeChatConfig();
    }

    /**
     * Counts resumes. The first onResume after onCreate moves it from 0 to 1; the next one, such
     * as returning from WeChat, finishes the activity.
     */
    private int flag = 0;

    @Override
    protected void onResume() {
        super.onResume();

        if (flag == 1) {
            finish();
        }

        flag++;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A global status of 401 resets the shared state to 100 and then kills the whole app
        // process, not just this activity.
        if (BaseApplication.status == 401) {
            BaseApplication.resp = null;
            BaseApplication.status = 100;
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private ProgressDialog dialog;

    protected void showProgress(String content) {
        dialog = ProgressDialog.show(WeChatPayActivity.this, "提示", content);
        dialog.setCanceledOnTouchOutside(false);
        // The back key can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
    }

    protected void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the dialog and finishes the activity. It returns false rather than
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog != null) {
                dismissProgress();
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
