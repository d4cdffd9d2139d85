/*
 * Static helpers that gather device and install facts for the SDK and load its configuration.
 * getGameAndAppId copies the app's manifest meta-data into shared static fields of
 * WancmsSDKAppService and UConstants, and calls getChannel, which scans the installed APK for a
 * channel marker entry; the agent id is then settled by a fixed override order. getDeviceData
 * fills a DeviceMsg from build, display, telephony and network data, with getUserUa supplying the
 * WebView user agent. The other methods query PackageManager, ActivityManager or the display to
 * answer yes/no questions, or launch another app.
 */
package com.fendevio.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.DeviceMsg;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("unused")
public class Util {
    /** 判断指定进程是否在运行*/
    public static boolean isRunning(Context context, String packageName) {

        boolean isAppRunning = false;

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // Process names are compared exactly, so a process whose name adds a suffix to packageName
        // does not count; the loop stops at the first match.
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * Computes the physical diagonal in inches from pixel counts divided by dots per inch on each
     * axis; a diagonal of 6 inches or more counts as a pad.
     */
    public static boolean isPad(Context context) {

        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        double screenInches = 0;

        int width = display.getWidth();

        int height = display.getHeight();

        DisplayMetrics dm = new DisplayMetrics();

        display.getMetrics(dm);

        // The int divided by the float dpi gives a float. Example: 1080×1920 pixels at 400 dpi on
        // both axes gives 2.7 and 4.8 inches, squares 7.29 and 23.04, diagonal about 5.5, so the
        // result is false.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);

        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

        screenInches = Math.sqrt(x + y);// 屏幕尺寸

        return screenInches >= 6.0;

    }
    /**
     * simState picks how identity and carrier fields are filled: 1 and 4 run the same telephony
     * lookups, 2 uses the ANDROID_ID setting and saves it under "imei", 3 writes fixed
     * placeholders, and any other value leaves imeil, ProvidersName and userip at DeviceMsg's
     * defaults.
     */
    public static DeviceMsg getDeviceData(Context context, int simState) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceMsg iniData = new DeviceMsg();
        iniData.deviceinfo = "android" + Build.VERSION.RELEASE;
        iniData.devicename = Build.MODEL;
        iniData.userua = getUserUa(context);
        iniData.net_type = IntenetUtil.getNetworkState(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Stored as vertical dpi, then "*", then horizontal dpi, for example "400.0*400.0".
        iniData.dpi = String.valueOf(displayMetrics.ydpi) + "*" + String.valueOf(displayMetrics.xdpi);
        switch (simState) {
            case 1:
                iniData.imeil = telManager.getDeviceId();
                String iMSI = telManager.getSubscriberId();
                // A null or empty subscriber id is reported as no SIM; a subscriber id matching
                // none of the four prefixes below leaves ProvidersName unset.
                if (iMSI == null || iMSI.equals("")) {
                    iniData.ProvidersName = "设备无sim卡";
                } else {
                    if (iMSI.startsWith("46000") || iMSI.startsWith("46002")) {
                        iniData.ProvidersName = "中国移动";
                    } else if (iMSI.startsWith("46001")) {
                        iniData.ProvidersName = "中国联通";
                    } else if (iMSI.startsWith("46003")) {
                        iniData.ProvidersName = "中国电信";
                    }
                }
                // userip receives the telephony network-type code, not an address.
                iniData.userip = telManager.getNetworkType();
                break;
            case 2:
                iniData.imeil = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
                // Falls back to "0" so neither imeil nor the value saved next is null in this
                // branch.
                if (iniData.imeil == null) {
                    iniData.imeil = "0";
                }
                SaveUserInfoManager.getInstance(context).save("imei",iniData.imeil);
                iniData.ProvidersName = "用户拒绝提供运营商信息";
                iniData.userip = 0;
                break;
            case 3:
                iniData.imeil = 0 + "";
                iniData.ProvidersName = "用户拒绝提供运营商信息";
                iniData.userip = 0;
                break;
            case 4:
                iniData.imeil = telManager.getDeviceId();
                String iMSI2 = telManager.getSubscriberId();
                if (iMSI2 == null || iMSI2.equals("")) {
                    iniData.ProvidersName = "设备无sim卡";
                } else {
                    if (iMSI2.startsWith("46000") || iMSI2.startsWith("46002")) {
                        iniData.ProvidersName = "中国移动";
                    } else if (iMSI2.startsWith("46001")) {
                        iniData.ProvidersName = "中国联通";
                    } else if (iMSI2.startsWith("46003")) {
                        iniData.ProvidersName = "中国电信";
                    }
                }
                iniData.userip = telManager.getNetworkType();
                break;
            default:
                break;
        }
        return iniData;
    }
    /**
     * If the package lookup fails, the stack trace is printed and every static field keeps its
     * previous value.
     */
    public static void getGameAndAppId(Context mContext){
        PackageManager pm = mContext.getPackageManager();
        try {
            String channel = Util.getChannel(mContext);
            ApplicationInfo manifest = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (manifest != null){
                Bundle metaData = manifest.metaData;
                if (metaData != null){
                    // A missing integer key reads as 0, so appid or gameid becomes "0".
                    WancmsSDKAppService.appid = metaData.getInt("WANCMS_APPID")+"";
                    WancmsSDKAppService.gameid = metaData.getInt("WANCMS_GAMEID")+"";
                    WancmsSDKAppService.agentid = metaData.getString("WANCMS_AGENT");
                    int debug = metaData.getInt("WANCMS_DEBUG");
                    // Debug is enabled only for the exact value 1; absent or any other value turns
                    // it off.
                    if (debug == 1){
                        UConstants.isdebug = true;
                    }else {
                        UConstants.isdebug = false;
                    }

                    // A missing QQ id reads as "", the WeChat values stay null.
                    UConstants.QQ_APP_ID = metaData.getString("QQ_APP_ID", "");
                    UConstants.WX_APP_ID = metaData.getString("WX_APP_ID");
                    UConstants.WX_APP_SECRET = metaData.getString("WX_APP_SECRET");

                    // Order matters: the manifest agent id set above is replaced by a non-empty
                    // APK channel, and both are replaced by a non-empty appChannel.
                    if (channel != null
                            && !"".equals(channel)) {

                        WancmsSDKAppService.agentid = channel;
                    }
                    if (!TextUtils.isEmpty(WancmsSDKAppService.appChannel)) {
                        WancmsSDKAppService.agentid = WancmsSDKAppService.appChannel;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Walks the APK's zip entries until a name starts with the channel prefix, then returns the
     * text between the first and second underscore, e.g. "META-INF/gamechannel_1001" yields "1001"
     * and "META-INF/gamechannel_a_b" yields "a".
     */
    public static String getChannel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        String sourceDir = info.sourceDir;
        String channel="";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                channel = entry.getName();
                // 渠道文件前缀为 META-INF/gamechannel，以下划线分隔，第二段为渠道值
                if (channel.startsWith("META-INF/gamechannel")) {
                    break;
                } else {
                    // Reset for each non-matching entry so that, after the loop ends or an I/O
                    // error stops it, channel holds either the matching name or an empty string.
                    channel = "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the archive whether the scan finished or threw.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty channel splits into a single element, so the method returns "" when no marker
        // entry exists.
        String[] array = channel.split("_");
        if((array!=null)&&(array.length>=2)){
            channel=array[1];
        }else{
            channel="";
        }

        return channel;
    }
    /**
     * 判断一个应用程序是否安装
     ***/
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Success of the lookup alone proves installation; the returned info is discarded.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    /***
     * 打开应用
     */
    public static void openOtherApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, and then nothing is started.
        if (null != intent) {
            context.startActivity(intent);
        }
    }
    /**
     * Scans every installed package and compares names ignoring case, unlike isNox, which compares
     * exactly.
     */
    public static boolean isQQClientAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        boolean qqAvailable = false;
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase(packageName)) {
                    qqAvailable = true;
                    break;
                }
            }
        }
        return qqAvailable;
    }
    public static boolean isNox(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Returns true as soon as either of these two package names is found.
                if(pn.equals("com.bignox.launcher") || pn.equals("com.vphone.launcher")){
                    return true;
                }

            }
        }
        return false;
    }
    /***
     * 获取用户ua
     * @param context
     * @return
     */
    public static String getUserUa(Context context) {
        // A fresh WebView is built on each call only to read its default user agent; since WebView
        // must be created on the UI thread, callers such as getDeviceData inherit that
        // requirement.
        WebView webView = new WebView(context);
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        return settings.getUserAgentString();
    }
}
