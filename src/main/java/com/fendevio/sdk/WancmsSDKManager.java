/*
 * Serves as the game-facing entry point of the SDK, built as a lazily created singleton. Building
 * it reads an environment value from manifest metadata, starts the background services, sets up
 * crash handling, analytics and channel attribution, and registers an accelerometer listener.
 * Later calls open the login, payment and sign-out screens, report role data, show or hide the
 * floating ball, and on logout upload a logout record and stop the app service. Most shared state
 * lives in the static fields of WancmsSDKAppService, so the float, role and pay methods act only
 * once login has set isLogin and userinfo.
 */
package com.fendevio.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fendevio.sdk.alianalytics.BtBoxMtaAnalytics;
import com.fendevio.sdk.config.FloatDetailedConfig;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.db.UserLoginInfoDao;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.OnLogoutListener;
import com.fendevio.sdk.domain.OnPaymentListener;
import com.fendevio.sdk.domain.OpenWindowResult;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.floatwindow.FloatViewImpl;
import com.fendevio.sdk.floatwindow.FloatWindowManager;
import com.fendevio.sdk.service.AntiAddictionService;
import com.fendevio.sdk.service.MessagePollingService;
import com.fendevio.sdk.ui.ChargeActivity;
import com.fendevio.sdk.ui.FloatDetailed;
import com.fendevio.sdk.ui.LoginActivity;
import com.fendevio.sdk.ui.SignOutDialog;
import com.fendevio.sdk.util.CrashHandler;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkImpl;
import com.fendevio.sdk.util.OrientationSensorListener;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.ThreadPoolManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;
import com.sh.sdk.shareinstall.ShareInstall;
import com.sh.sdk.shareinstall.listener.AppGetInfoListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WancmsSDKManager {
    /**
     * Created by the first getInstance call and never replaced, so context arguments in later
     * calls are ignored.
     */
    private static WancmsSDKManager instance;
    private Intent pay_int;
    public OnLoginListener loginlist;
    /**
     * The context of the first getInstance call; it is static so the activity field initializer
     * can read it before the constructor body runs.
     */
    private static Context acontext;
    /**
     * Discount factor handed to ChargeActivity; it is 1 when the discount request returns null.
     */
    private double discount = 1;
    private SensorManager sensorManager;
    private Sensor sensor;
    private OrientationSensorListener listener;

    /**
     * Lets showFloatView schedule the activity popup only once for the life of this instance.
     */
    boolean isShowOpenWindow = true;

    private WancmsSDKManager(Context context) {

        // Stays 0 when the metadata key is missing or when the lookup throws; a null metaData
        // bundle also ends in the catch.
        int environment = 0;
        try {
            // activity is already set here, because Java runs field initializers before the
            // constructor body.
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);

            if (appInfo.metaData.containsKey("WANCMS_ENVIRONMENT")) {
                environment = appInfo.metaData.getInt("WANCMS_ENVIRONMENT", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The environment is applied first, ahead of the services and network tasks started below.
        UConstants.getInstance().init(environment);
        WancmsSDKAppService.startService(context);
        AntiAddictionService.startAntiAddictionService(context);
        MessagePollingService.startMessagePollingService(context);
        init();
        //初始化ShareInstall
        initShareInstallWeb();
        /**
         * 实例化 传感器
         */
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener();

        /**
         * 监听 旋转方法
         */
        sensorManager.registerListener(
                listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Lazily creates the singleton without locking. Only the first caller's context is stored, and
     * it must be an Activity for the activity field's cast to succeed.
     */
    public static WancmsSDKManager getInstance(Context context) {
        if (instance == null) {
            acontext = context;
            instance = new WancmsSDKManager(context);
        }
        return instance;
    }

    /**
     * A non-Activity first context makes this cast throw ClassCastException while the instance is
     * being built.
     */
    public Activity activity = (Activity) acontext;

    /**
     * 获取悬浮球首页活动入口，判断是否显示活动弹窗
     */
    private void getOpenWindowData(final Activity activity) {
        // Username and gameid are captured on the calling thread, before the background request
        // starts.
        final String username = WancmsSDKAppService.userinfo.username;
        final String gameId = WancmsSDKAppService.gameid;
        new AsyncTask<Void, Void, OpenWindowResult>() {

            @Override
            protected OpenWindowResult doInBackground(Void... params) {
                OpenWindowResult openWindowResult = null;
                try {
                    GetDataImpl getData = GetDataImpl.getInstance(activity);
                    // Any exception leaves the result null, which onPostExecute treats as nothing
                    // to show.
                    openWindowResult = getData.getOpenWindow(username, gameId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return openWindowResult;
            }

            @Override
            protected void onPostExecute(OpenWindowResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    //显示弹窗
                    long startTime = SaveUserInfoManager.getInstance(acontext).getAdTime(acontext);
                    long endTime = System.currentTimeMillis();
                    // Shows the popup at most once per 24 hours (86,400,000 ms) for the same user.
                    // For example, a stamp saved 23 hours ago keeps it hidden for that user, but a
                    // missing stored username or a different one shows it at once.
                    long subTime = endTime - startTime;
                    String adTimeUsername = SaveUserInfoManager.getInstance(acontext).getAdTimeUsername(acontext);
                    if (subTime >= 1000 * 60 * 60 * 24 || TextUtils.isEmpty(adTimeUsername) || (!TextUtils.isEmpty(adTimeUsername) && !WancmsSDKAppService.userinfo.username.equals(adTimeUsername))) {
                        //保存时间到本地
                        SaveUserInfoManager.getInstance(acontext).saveAdTime(endTime, WancmsSDKAppService.userinfo.username, acontext);
                        showOpenWindowDialog(activity, result);
                    }
                }
            }
        }.execute();
    }

    public void checkHorizontalAndVertical(Context context) {
        FloatWindowManager.getInstance().checkHorizontalAndVertical(context);
    }

    private void init() {
        //初始化异常捕获类
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(acontext, "");
        // Game and app ids are read on the calling thread; only the tel and QQ lookup goes to the
        // pool.
        Util.getGameAndAppId(acontext);
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                GetDataImpl.getInstance(acontext).getTelAndQQ();
            }
        });
        BtBoxMtaAnalytics.getInstance().init(activity);

    }

    /**
     * 初始化分享装机 web
     */
    private void initShareInstallWeb() {
        // A channel saved on an earlier run is applied at once, so agentid is set before the
        // asynchronous ShareInstall answer arrives. A non-empty channel in that answer then
        // overwrites it and is saved for the next run.
        String appChannel = SaveUserInfoManager.getInstance(activity).getAppChannel(activity);
        if (!TextUtils.isEmpty(appChannel)) {
            WancmsSDKAppService.agentid = appChannel;
            WancmsSDKAppService.appChannel = appChannel;
        }
        ShareInstall.getInstance().init(activity.getApplicationContext());

        ShareInstall.getInstance().getInfo(activity.getIntent(), new AppGetInfoListener() {
            @Override
            public void onGetInfoFinish(String json) {
                try {
                    // Malformed JSON is logged and leaves the current channel in place; optString
                    // yields "" for a missing key, which the emptiness check skips.
                    JSONObject jsonObject = new JSONObject(json);
                    String channel = jsonObject.optString("channel");
                    if (!TextUtils.isEmpty(channel)) {
                        WancmsSDKAppService.agentid = channel;
                        WancmsSDKAppService.appChannel = channel;
                        SaveUserInfoManager.getInstance(activity).saveAppChannel(activity, channel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Saves a logout-time record for the current or last stored user. If userinfo is set, it then
     * reports the logout to the server off the UI thread, and afterwards clears isLogin, hides the
     * float and stops the app service.
     */
    public void recycle(final Context context) {
        Logger.msg("回收资源");
        String username = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        // When logged in, the name comes from the session; otherwise it comes from the last login
        // stored in the local database.
        if (WancmsSDKAppService.isLogin) {
            if (WancmsSDKAppService.userinfo.username != null) {
                username = WancmsSDKAppService.userinfo.username;
            }
        } else {
            if (UserLoginInfoDao.getInstance(context).getUserInfoLast() != null) {
                username = UserLoginInfoDao.getInstance(context).getUserInfoLast().username;
            }
        }
        // An empty username skips the logout_time record but still reaches the server logout
        // below.
        if (username != null) {
            if (!username.equals("")) {
                JSONObject object = new JSONObject();
                try {
                    object.put("username", username);
                    object.put("time", time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved as JSON holding the username and a local time in yyyy-MM-dd HH:mm:ss form.
                SaveUserInfoManager.getInstance(context).save("logout_time", object.toString());
            }
            /**
             * 清除用户数据
             */
            if (WancmsSDKAppService.userinfo != null) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // userinfo is read when the task runs on the background thread, not at the
                        // moment recycle was called.
                        JSONObject object = WancmsSDKAppService.userinfo.outInfoToJson();
                        /**
                         * 注销登陆接口
                         * 向服务器上传用户注销信息
                         */
                        GetDataImpl.getInstance(context).loginOut(object.toString());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Session state is cleared only after the logout request has returned,
                        // back on the UI thread.
                        WancmsSDKAppService.isLogin = false;
                        //关闭浮点
                        removeFloatView();
                        Intent intent = new Intent(context, WancmsSDKAppService.class);
                        context.stopService(intent);
                    }
                }.execute();
            }
        }


    }

    public void removeFloatView() {
        // false marks the float as closed on purpose; showFloatView sets it back to true.
        WancmsSDKAppService.noclosefloat = false;
        FloatWindowManager.getInstance().inAppHideFloat();
    }


    /**
     * 设置角色信息
     */
    public void setRoleDate(final Context context, final String roleId, final String roleName, final String roleLevel, final String serverId, final String serverName, final JSONObject ext) {
        // Without a login, nothing is sent and only a toast is shown.
        if (WancmsSDKAppService.isLogin) {
            new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... params) {
                    GetDataImpl getData = GetDataImpl.getInstance(context);
                    return getData.setRoleDate(roleId, roleName, roleLevel, serverId, serverName, ext);
                }

                @Override
                protected void onPostExecute(JSONObject reply) {
                    Logger.msg("设置角色信息返回onPostExecute:::" + reply.toString());
                    try {
                        // Only code 1 is logged as success; other codes stay silent, and a missing
                        // code key throws JSONException, which is caught.
                        if (reply.getInt("code") == 1) {
                            Logger.msg("角色信息设置成功!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } else {
            Toast.makeText(context, "请先登录!", Toast.LENGTH_SHORT).show();
        }

    }

    public void showFloatView(OnLogoutListener logoutlistener, Activity activity) {
        // The float is marked as wanted even when not logged in, but the float and the activity
        // popup appear only when isLogin is true.
        WancmsSDKAppService.noclosefloat = true;

        if(WancmsSDKAppService.isLogin){
            Logger.msg("浮点启动");
            // The logout listener is handed to the float view through a static field.
            FloatViewImpl.logoutlistener = logoutlistener;
            FloatWindowManager.getInstance().applyOrShowFloatWindow(activity);
            if (isShowOpenWindow) {
                // The flag is cleared before scheduling, so later calls never schedule the popup
                // again.
                isShowOpenWindow = false;
                showOpenWindow(activity);
            }
        }

    }

    public void showLogin(Context context, boolean isShowQuikLogin, OnLoginListener loginListener) {
        // The listener is kept in two places: LoginActivity's static field for the login screen,
        // and loginlist on this instance.
        LoginActivity.loginlistener = loginListener;
        loginlist = loginListener;
        // Without a network the login screen still opens, but quick login is forced off.
        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(acontext, "网络连接错误，请检查查网络连接!", Toast.LENGTH_SHORT).show();
            Intent messageIntent = new Intent(context, LoginActivity.class);
            messageIntent.putExtra("isShowQuikLogin", false);
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(messageIntent);
        } else {
            Intent messageIntent = new Intent(context, LoginActivity.class);
            messageIntent.putExtra("isShowQuikLogin", isShowQuikLogin);
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(messageIntent);
        }
    }

    public void showOpenWindow(final Activity activity) {
        // Goes ahead only when the main config is loaded and its huodong_status is "1".
        if (LoginMsgConfig.MAIN_URL == null || !"1".equals(LoginMsgConfig.MAIN_URL.getHuodong_status())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //判断要休眠的时间
                    int huodong_time = 1000 * 10;
                    if (LoginMsgConfig.MAIN_URL != null && LoginMsgConfig.MAIN_URL.getHuodong_time() > 0) {
                        huodong_time = LoginMsgConfig.MAIN_URL.getHuodong_time() * 1000;
                    }
                    Thread.sleep(huodong_time);
                    // After the delay, the popup data fetch starts; the 24-hour and username check
                    // runs when that fetch returns.
                    getOpenWindowData(activity);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * 显示开窗广告
     */
    private void showOpenWindowDialog(final Activity activity, final OpenWindowResult result) {
        // Resources are looked up by name through MResource, so the package must provide the
        // MyDialog style, the dialog_open_window layout and views with ids image and iv_cancel.
        final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "MyDialog"));
        View view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "dialog_open_window"), null);
        ImageView image = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "image"));
        ImageView iv_cancel = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "iv_cancel"));
        if (result != null && result.getData() != null) {
            Glide.with(activity).load(result.getData().getAc_img()).into(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image opens ac_url in the float detail screen and then closes the
                // dialog; with no data, the tap does nothing.
                if (result != null && result.getData() != null) {
                    // 使用悬浮球详情页面加载广告详情展示
                    jumpFloatDetailed(result.getData().getAc_url());
                    dialog.dismiss();
                }
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // requestWindowFeature is called before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 跳转到悬浮球详情打开 网页
     */
    public void jumpFloatDetailed(String URL) {
        // The static flag is set before the jump, so it is already in place when the detail screen
        // opens the URL.
        FloatDetailedConfig.FLOAT_DETAILED_INTO_WEB_URL_DIALOG = true;
        FloatDetailed.jumpFloatDetailed(activity, URL);
    }

    /**
     * 用系统浏览器打开链接
     */
    private void jumpOpenNewWindow(String URL) {
        // Opens the URL with ACTION_VIEW, using the stored activity as the starter so no new-task
        // flag is needed.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(URL));
        activity.startActivity(intent);
    }

    /**
     * Checks network, login and amount in that order; each failed check shows a toast and returns.
     * It then fetches the discount in the background and opens ChargeActivity with the discount
     * and the order fields.
     */
    public void showPay(final Context context, final String roleid, String money, final String serverid, final String productname, final String productdesc, final String attach, OnPaymentListener paymentListener) {
        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(acontext, "网络连接错误，请检查查网络连接!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!WancmsSDKAppService.isLogin) {
            Toast.makeText(acontext, "请先登录!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a number passes: digits with at most one dot, and at least one digit.
        if (money == null || "".equals(money) || !money.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+")) {
            Toast.makeText(acontext, "请输入金额,金额为数字", Toast.LENGTH_SHORT).show();
            return;
        }

        // The regex has already ruled out signs, exponents and extra dots, so parsing cannot fail
        // here; for example "6." gives 6.0 and ".5" gives 0.5.
        final double moneys = Double.parseDouble(money);

        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                GetDataImpl getData = GetDataImpl.getInstance(context);
                return getData.payDiscount();
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                // A null result falls back to 1. Any non-null result supplies resultCode.discount
                // whatever its code, and only code 1 is logged.
                if (resultCode == null) {
                    discount = 1;
                } else {
                    if (resultCode.code == 1) {
                        Logger.msg("获取折扣信息返回onPostExecute:::" + resultCode.discount);
                    }
                    discount = resultCode.discount;
                }
                // The intent is rebuilt on each payment, and FLAG_ACTIVITY_NEW_TASK lets a
                // non-Activity context start it.
                pay_int = new Intent(context, ChargeActivity.class);
                // The payment listener reaches ChargeActivity through a static field, not through
                // the intent.
                ChargeActivity.paymentListener = paymentListener;
                pay_int.putExtra("discount", discount);
                pay_int.putExtra("roleid", roleid);
                pay_int.putExtra("money", moneys);
                pay_int.putExtra("serverid", serverid);
                pay_int.putExtra("productname", productname);
                pay_int.putExtra("productdesc", productdesc);
                pay_int.putExtra("attach", attach);
                pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pay_int);
            }
        }.execute();

    }

    /**
     * Shows the sign-out dialog with outside touches ignored, so tapping past it does not close
     * it.
     */
    public void showdialog(Context context) {
        SignOutDialog exitDialog = new SignOutDialog(context);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
    }
}
