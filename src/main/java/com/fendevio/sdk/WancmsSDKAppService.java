/*
 * Keeps the SDK's shared session state in static fields and runs as a sticky service that cannot
 * be bound. Callers start it through startService, which first scans the running services for this
 * class, so a second start is skipped. A start command whose login_success extra equals
 * "login_success" queues a pool task. That task fetches the ttb balance and the djq voucher
 * balance for the current appid, user and gameid, and writes them back into the statics that other
 * code reads.
 */
package com.fendevio.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fendevio.sdk.domain.DeviceMsg;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.WancmsUserInfo;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.ThreadPoolManager;

import java.util.List;

import org.json.JSONObject;

public class WancmsSDKAppService extends Service {

    public static boolean isopenfloat = true;//默认打开悬浮球
    public static WancmsUserInfo userinfo;//储存用户信息
    public static boolean noclosefloat = true;//默认进入游戏不关闭悬浮球
    public static boolean isLogin = false;//是否已登录
    /**
     * Overwritten on a pool thread after each login_success start command, from the result of
     * getTTB; djq likewise from refreshDjq.
     */
    public static int ttb = 0;
    public static int ttbrate;
    public static int djq;
    public static int isgift = 1;
    public static String agentid;//推广渠道
    public static DeviceMsg dm;//储存设备的信息
    public static String gameid;//游戏id
    public static String appid;//app id
    public static String serverid;   //游戏服id
    public static String notice;   //游戏notice
    public static String service_qq;   //客服qq
    public static String service_tel;   //客服tel
    public static String appChannel;   //渠道信息


    public static boolean sms_flag = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service works only through start commands.
        return null;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service, with Integer.MAX_VALUE as the limit, and matches on the
        // fully qualified class name; a null or empty list counts as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(WancmsSDKAppService.class.getName()) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 开启该服务
     */
    public static void startService(Context mContext) {
        // When the service is already running, no new start command is sent here, so
        // onStartCommand only sees intents that other code starts directly.
        if (!isServiceRunning(mContext)) {
            Intent intent = new Intent(mContext, WancmsSDKAppService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startService(intent);
        } else {
            // 服务正在运行
            Logger.msg("startService:::wancms服务在运行");
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.msg("wancms服务：：：：：onStartCommand");
        String succ = "";
        // The try also covers a null intent, which Android can pass when it recreates a
        // START_STICKY service; succ then stays empty and no fetch is queued.
        try {
            succ = intent.getStringExtra("login_success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Putting the constant first keeps a null extra from throwing.
        if ("login_success".equals(succ)) {
            Logger.msg("succ  ==  login_success");
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {

                    try {
                        // One JSON object serves both requests in turn, so the djq request sends
                        // the same two fields plus the gameid added below.
                        JSONObject object = new JSONObject();
                        object.put("z", WancmsSDKAppService.appid);
                        object.put("b", userinfo.username);
                        WancmsSDKAppService.ttb = GetDataImpl.getInstance(WancmsSDKAppService.this).getTTB(object.toString());
                        // The voucher balance, read as DzqFragment reads it: code 1 carries it in
                        // data (cut to whole units), code -2 resets it to zero.
                        object.put("c", WancmsSDKAppService.gameid);
                        ResultCode result = GetDataImpl.getInstance(WancmsSDKAppService.this).refreshDjq(object.toString());
                        if (result != null && result.code == 1) {
                            // Any other code, or a null result, leaves djq unchanged; a
                            // non-numeric data string throws NumberFormatException, which is
                            // caught below, with the same effect. For example, data "12.9" gives
                            // 12.
                            WancmsSDKAppService.djq = (int) Double.parseDouble(result.data);
                        } else if (result != null && result.code == -2) {
                            WancmsSDKAppService.djq = 0;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        // START_STICKY asks Android to recreate the service after the process kills it.
        return Service.START_STICKY;
    }


}
