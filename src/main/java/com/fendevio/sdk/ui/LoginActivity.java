/*
 * Hosts the SDK login screen as a stack of views and completes third-party logins. onCreate starts
 * the polling service and runs the permission check, which picks the device data type and decides
 * whether the login view is pushed. It then creates the QQ client and clears the third-party
 * fields shared in BaseApplication. A QQ result arrives in onActivityResult: listener stores the
 * token and openid, the profile fetch stores nickname and avatar, and WeixinLoginAsyTask posts
 * everything to the server. onResume also runs that task when an openid and a weixin or Sina type
 * are set, and it starts WeChat authorization when a saved LoginType is weixin. The task reports
 * to the static loginlistener and finishes the activity on success.
 */
package com.fendevio.sdk.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.LoginErrorMsg;
import com.fendevio.sdk.domain.LogincallBack;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.PermissionListener;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.WancmsUserInfo;
import com.fendevio.sdk.service.MessagePollingService;
import com.fendevio.sdk.util.BaseApplication;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkManage;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;
import com.fendevio.sdk.view.LoginView;
import com.fendevio.sdk.view.RegisterView;
import com.fendevio.sdk.view.UserAgreementView;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK登录界面
 */

public class LoginActivity extends BaseActivity {

    private LoginView login = null;
    /**
     * Static, so LoginView, RegisterView and the login task all report to the same caller-supplied
     * listener. It has to be set before this activity runs, because it is passed on and called
     * with no null check.
     */
    public static OnLoginListener loginlistener;
    private RegisterView register;

    private WancmsUserInfo userinfo;

    private IWXAPI api;
    /**
     * Counts onResume passes that found a saved LoginType, except those that stop early because
     * WeChat is not installed. The WeChat authorization request is sent only while this is 0, so
     * coming back to this screen does not send it again.
     */
    private int index = 0;

    /**
     * Shared by the login, register and agreement views. Ids are resolved by name through
     * MResource on each click and compared in turn. Register and agreement clicks push a new view
     * and hand this same listener on, so the back and cut buttons in those views pop it from the
     * stack.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == MResource.getIdByName(LoginActivity.this, "id", "tv_register")) {
                register = new RegisterView(LoginActivity.this, loginlistener);
                // Marks this as mobile registration. isMobileRegister is static, so the setting is
                // also seen by any other RegisterView.
                register.isNormalRegister = false;
                RegisterView.isMobileRegister = true;
                pushView2Stack(register.getContentView());
                register.setOnClick(onclick);
            } else if (view.getId() == MResource.getIdByName(LoginActivity.this, "id", "tv_cut")) {
                popViewFromStack();
            } else if (view.getId() == MResource.getIdByName(LoginActivity.this, "id", "tv_back")) {
                popViewFromStack();
            } else if (view.getId() == MResource.getIdByName(LoginActivity.this, "id", "tv_user_aggrement")) {
                UserAgreementView userAgreementView = new UserAgreementView(LoginActivity.this);
                pushView2Stack(userAgreementView.getContentView());
                userAgreementView.setBackOnclik(onclick);
            } else if (view.getId() == MResource.getIdByName(LoginActivity.this, "id", "yijian_user_aggrement")) {
                UserAgreementView userAgreementView = new UserAgreementView(LoginActivity.this);
                pushView2Stack(userAgreementView.getContentView());
                userAgreementView.setBackOnclik(onclick);
            } else {
                // The WeChat and QQ icons only show a toast here; no third-party flow starts from
                // these clicks.
                if (view.getId() == MResource.getIdByName(LoginActivity.this, "id", "iv_login_wechat")) {
                    Toast.makeText(LoginActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
                }

                if (view.getId() == MResource.getIdByName(LoginActivity.this, "id", "iv_login_qq")) {
                    Toast.makeText(LoginActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Runs the server login with the third-party account data gathered in BaseApplication, then
     * turns the reply into a login result on the UI thread.
     */
    private class WeixinLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
        private JSONObject jsonstr;

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Each field is packed under a single-letter key. expires_in and the device field are
            // turned into strings, while dm itself goes in whole under e.
            if (BaseApplication.openid != null) {
                try {
                    jsonstr = new JSONObject();
                    jsonstr.put("g", BaseApplication.openid);
                    jsonstr.put("h", BaseApplication.access_token);
                    jsonstr.put("m", BaseApplication.unionid);
                    jsonstr.put("i", String.valueOf(BaseApplication.expires_in));
                    jsonstr.put("j", BaseApplication.nickname);
                    jsonstr.put("k", BaseApplication.headimgurl);
                    jsonstr.put("l", BaseApplication.loginType);
                    jsonstr.put("c", String.valueOf(WancmsSDKAppService.dm.device));
                    jsonstr.put("d", WancmsSDKAppService.gameid);
                    jsonstr.put("e", WancmsSDKAppService.dm);
                    jsonstr.put("f", WancmsSDKAppService.agentid);
                    jsonstr.put("x", WancmsSDKAppService.appid);
                } catch (JSONException e) {
                }
            }
            return GetDataImpl.getInstance(LoginActivity.this).WeixinLogin(jsonstr.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // A null reply does nothing: there is no callback and no toast. Code 1 is success: the
            // username becomes the SDK-wide user, the login type is saved so a later onResume can
            // restart WeChat authorization, and the caller gets logintime, sign and username
            // before the activity closes. Any other code goes to loginError with the server
            // message.
            if (resultCode != null) {
                if (resultCode.code == 1) {
                    userinfo = new WancmsUserInfo();
                    userinfo.username = resultCode.username;
                    SaveUserInfoManager.getInstance(LoginActivity.this).save("LoginType", BaseApplication.loginType);
                    LogincallBack callback = new LogincallBack();
                    WancmsSDKAppService.userinfo = userinfo;
                    WancmsSDKAppService.isLogin = true;
                    callback.logintime = resultCode.logintime;
                    callback.sign = resultCode.sign;
                    callback.username = resultCode.username;
                    loginlistener.loginSuccess(callback);
                    LoginActivity.this.finish();
                } else {
                    LoginErrorMsg error = new LoginErrorMsg(resultCode.code, resultCode.msg);
                    loginlistener.loginError(error);
                    Toast.makeText(LoginActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Exchanges the QQ access token for a unionid with a blocking GET, so it runs on the worker
     * thread started through downloadRun. The token is URL-encoded into the ACCESSTOKEN
     * placeholder, and the reply's callback wrapper is stripped. For example,
     * callback({"unionid":"u1"}); becomes {"unionid":"u1"}. Any failure is only printed and leaves
     * unionid as it was.
     */
    private void QQGetUnionid() {
        try {
            String url = UConstants.GET_QQ_UNIONID.replace("ACCESSTOKEN", urlEnodeUTF8(BaseApplication.access_token));
            String getdata = NetworkManage.getInstance().doGetHttpResponse(url);
            getdata = getdata.replace("callback(", "");
            getdata = getdata.replace(");", "");
            Logger.msg("callback=" + getdata);

            try {
                JSONObject object = new JSONObject(getdata);
                BaseApplication.unionid = object.getString("unionid");
                Logger.msg("unionid=" + BaseApplication.unionid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable downloadRun = new Runnable() {
        @Override
        public void run() {
            QQGetUnionid();
        }
    };

    /**
     * Handles the QQ login response: it saves openid, access_token and expires_in to
     * BaseApplication and starts the unionid lookup on a new thread.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onError(UiError error) {
            Toast.makeText(LoginActivity.this, "登录错误" + error.errorMessage,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            try {
                Logger.msg("qq第三方登录返回数据=" + response.toString());
                // 登陆成功
                BaseApplication.openid = ((JSONObject) response).getString("openid");
                BaseApplication.access_token = ((JSONObject) response).getString("access_token");
                BaseApplication.expires_in = ((JSONObject) response).getInt("expires_in");

                if (BaseApplication.access_token != null) {
                    thread = new Thread(downloadRun);
                    thread.start();
                }


                Logger.msg("qq第三方登录openid=" + BaseApplication.openid);
                // mTencent keeps the token and openid, and the QQToken built from them is what
                // onActivityResult uses to fetch the nickname and avatar.
                mTencent.setAccessToken(BaseApplication.access_token, ((JSONObject) response).getString("expires_in"));
                mTencent.setOpenId(BaseApplication.openid);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }


        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "用户取消了登录",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Asks for phone state, storage and SMS permissions, then shows the login view once the
     * outcome is known. A return of 0 from requestRunPermission leads to the same steps as
     * onGranted, inline. The number passed to getDeviceData reflects which of phone state and
     * storage were refused.
     */
    private void permission() {
        Logger.msg("权限检查");
        String[] permissionsArray = new String[]{
                Manifest.permission.READ_PHONE_STATE
                ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                ,
                Manifest.permission.RECEIVE_SMS
        };
        if (requestRunPermission(permissionsArray, new PermissionListener() {
            @Override
            public void onGranted() {
                // All permissions granted: device data is collected with type 1 before the login
                // view is built.
                WancmsSDKAppService.dm = Util.getDeviceData(LoginActivity.this, 1);
                Logger.msg("已获取所有权限");
                login = new LoginView(LoginActivity.this, loginlistener);
                login.setRegisterOnClick(onclick);
                pushView2Stack(login.getContentView());
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                // Type 1 stays when neither phone state nor storage was refused. An SMS refusal
                // only clears sms_flag and does not change the type.
                int deviceType = 1;
                int deniedCount = 0;
                for (String permission : deniedPermission) {
                    if (permission.equals("android.permission.READ_PHONE_STATE")) {
                        deniedCount++;
                    }
                    if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        deniedCount++;
                    }
                    if (permission.equals("android.permission.RECEIVE_SMS")) {
                        WancmsSDKAppService.sms_flag = false;
                    }
                    Logger.msg("被拒绝的权限：" + permission);
                }
                // deniedCount counts only phone state and storage denials, so it ranges from 0 to 2.
                if (deniedCount == 2) {
                    // Example: phone state and storage both refused gives deniedCount 2 and type
                    // 3, which closes the activity below.
                    deviceType = 3;
                }
                if (deniedCount == 1) {
                    // With deniedCount == 1 this checks the first denied entry, so if SMS was also denied
                    // and listed first, the else branch gives 4 even when phone state was the one
                    // denied.
                    if (deniedPermission.get(0).equals("android.permission.READ_PHONE_STATE")) {
                        deviceType = 2;
                    } else {
                        deviceType = 4;
                    }
                }
                WancmsSDKAppService.dm = Util.getDeviceData(LoginActivity.this, deviceType);
                // Types 3 and 4 end the activity after a toast; types 1 and 2 go on to the login
                // view. Example: only storage refused gives deniedCount 1 with storage as the
                // first entry, so the type is 4 and the activity finishes.
                if (deviceType == 3 || deviceType == 4) {
                    Toast.makeText(LoginActivity.this, "您必须同意读取存储卡权限，否则无法进入游戏！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    login = new LoginView(LoginActivity.this, loginlistener);
                    login.setRegisterOnClick(onclick);
                    pushView2Stack(login.getContentView());
                }
            }
        }) == 0) {
            WancmsSDKAppService.dm = Util.getDeviceData(LoginActivity.this, 1);
            login = new LoginView(LoginActivity.this, loginlistener);
            login.setRegisterOnClick(onclick);
            pushView2Stack(login.getContentView());
        }
    }

    private void startMessagePollingService() {
        Intent intent = new Intent(LoginActivity.this, MessagePollingService.class);
        startService(intent);
    }

    /**
     * URL-encodes with UTF-8, so a+b/c becomes a%2Bb%2Fc. If encoding throws, the input is
     * returned unchanged, so a null input comes back as null.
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
     * Walks every installed package and returns true at the first name that matches either QQ
     * package, ignoring case. It returns false if none match or the list is null.
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                Logger.msg("pn = " + pn);
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 授权登陆回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.msg("登陆获取结果");
        // 11101 is the request code the QQ SDK uses for its login result.
        if (requestCode == 11101) {
            // Only a successful result goes on. The QQ SDK feeds the response to listener, which
            // stores the token. The profile fetch then stores nickname and avatar and sets
            // loginType to qq before the server login task runs.
            if (resultCode == RESULT_OK) {
                Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                Tencent.handleResultData(data, listener);

                UserInfo info = new UserInfo(this, mTencent.getQQToken());
                info.getUserInfo(new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                        Logger.msg("获取qq用户数据错误");
                    }

                    @Override
                    public void onComplete(Object response) {

                        try {
                            BaseApplication.nickname = ((JSONObject) response).getString("nickname");
                            BaseApplication.headimgurl = ((JSONObject) response).getString("figureurl_qq_2");
                            BaseApplication.loginType = "qq";
                            new WeixinLoginAsyTask().execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.msg("用户取消获取qq用户数据");
                    }
                });
            }
        }
    }


    /**
     * Created in onCreate; listener sets its token and openid, and onActivityResult reads its
     * QQToken.
     */
    private Tencent mTencent;

    /**
     * Holds the latest unionid lookup thread; each QQ login completion replaces it with a new one.
     */
    private Thread thread;

    @Override
    public void onBackPressed() {
        // While the login view exists, back is handed to it entirely and the activity is not
        // closed here.
        if (login != null) {
            login.doBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape passes true and any other orientation false. Either view may still be null,
        // for example before permission handling has finished or when no register view has been
        // opened.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (login != null) {
                login.setLoginLayoutWidth(true);
            }
            if (register != null) {
                register.setLoginLayoutWidth(true);
            }
        } else {
            if (login != null) {
                login.setLoginLayoutWidth(false);
            }
            if (register != null) {
                register.setLoginLayoutWidth(false);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startMessagePollingService();
        permission();
        mTencent = Tencent.createInstance(UConstants.QQ_APP_ID, getApplicationContext());

        // These fields are cleared before the first onResume, so its openid check only fires for
        // data stored while this activity is alive.
        BaseApplication.openid = null;
        BaseApplication.unionid = null;
        BaseApplication.access_token = null;
        BaseApplication.expires_in = 0;
        BaseApplication.headimgurl = null;
        BaseApplication.loginType = null;
        BaseApplication.nickname = null;

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.msg("onresume");

        // 登录界面
        if (BaseApplication.openid != null) {
            // Both weixin and Sina types reuse WeixinLoginAsyTask once an openid is present.
            if (BaseApplication.loginType == "weixin") {
                new WeixinLoginAsyTask().execute();
            }
            if (BaseApplication.loginType == "Sina") {
                new WeixinLoginAsyTask().execute();
            }
        }

        // 用户登陆结果页面
        if (SaveUserInfoManager.getInstance(LoginActivity.this).get("LoginType") != null) {

            // A saved LoginType of weixin restarts WeChat authorization. The API object is created
            // once, a missing WeChat app stops here with a toast and without counting, and the
            // snsapi_userinfo request goes out only on the first counted pass.
            if (SaveUserInfoManager.getInstance(LoginActivity.this).get("LoginType").equals("weixin")) {
                if (api == null) {
                    api = WXAPIFactory.createWXAPI(LoginActivity.this, UConstants.WX_APP_ID, true);
                }
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(LoginActivity.this, "请安装微信后再进行授权登录！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                BaseApplication.loginType = "weixin";
                if (index == 0) {

                    api.registerApp(UConstants.WX_APP_ID);

                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                }
            }

            index++;
        }
    }

    public interface onRegisterBack {
        void toRegister();
    }
}
