/*
 * Shows the exit dialog: a promotional image, a guide button, an exit button and a close icon.
 * onCreate inflates the layout and then calls init, which finds the views, routes their clicks to
 * onClick and loads the image from the login config through Glide. onClick compares the tapped
 * view with each of the four views in turn. The image and guide buttons open a fixed companion app
 * or a web page, exit releases the SDK and ends the process, and the close icon only dismisses the
 * dialog. onStart sizes the window according to screen orientation.
 */
package com.fendevio.sdk.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.WancmsSDKManager;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;

import java.util.List;

public class SignOutDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Kept from construction and used for resources, image loading and starting other apps.
     */
    private Context context;
    private TextView sign_out_gonglue,sign_out_gameout;
    private ImageView sign_out_cancle, sign_out_img;

    public SignOutDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The URL stays null when no login config has been received. One drawable serves as both
     * placeholder and error image, so it shows while loading and after a failed load;
     * requestOptions stays null if the context has no resources.
     */
    private void setOutImage() {
        String url = null;
        if (LoginMsgConfig.LOGIN_MSG != null) {
             url = LoginMsgConfig.LOGIN_MSG.getTuichupic();
        }
        RequestOptions requestOptions = null;
        if (context != null && context.getResources() != null) {
            requestOptions = new RequestOptions()
                    .error(MResource.getIdByName(context, "drawable", "wancms_sign_img"))
                    .placeholder(MResource.getIdByName(context, "drawable", "wancms_sign_img"));
        }
        Glide.with(context).load(url).apply(requestOptions).into(sign_out_img);
    }

    /**
     * Must run after setContentView, because findViewById searches the dialog's content; onCreate
     * keeps that order.
     */
    public void init() {
        sign_out_gonglue = (TextView) findViewById(MResource.getIdByName(context, "id", "sign_out_gonglue"));
        sign_out_gameout = (TextView) findViewById(MResource.getIdByName(context, "id", "sign_out_gameout"));
        sign_out_cancle = (ImageView) findViewById(MResource.getIdByName(context, "id", "sign_out_cancle"));
        sign_out_img = (ImageView) findViewById(MResource.getIdByName(context, "id", "sign_out_img"));

        sign_out_img.setOnClickListener(this);
        sign_out_cancle.setOnClickListener(this);
        sign_out_gameout.setOnClickListener(this);
        sign_out_gonglue.setOnClickListener(this);
        setOutImage();
    }


    @Override
    public void onClick(View v) {
        if (sign_out_img.getId() == v.getId()) {
          //  浏览器打开指定网页
            String adslink = null;
            if (LoginMsgConfig.LOGIN_MSG != null) {
                // The link is taken only when an image URL is also set, so a link without an image
                // is ignored and the fallback below runs.
                if (!TextUtils.isEmpty(LoginMsgConfig.LOGIN_MSG.getTuichupic())) {
                    adslink = LoginMsgConfig.LOGIN_MSG.getTuichupicurl();
                }
            }
            // With no link, the companion app is launched with an empty bundle if it is installed;
            // otherwise the address from UConstants opens in a browser.
            if (TextUtils.isEmpty(adslink)) {
                boolean isInstall = Util.isAppInstalled(context, "com.lecheng.vplay.android");
                if (isInstall) {
                    PackageManager packageManager = context.getPackageManager();
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("com.lecheng.vplay.android");
                    Bundle bundle = new Bundle();
                    launchIntent.putExtras(bundle);
                    context.startActivity(launchIntent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adslink));
                context.startActivity(intent);
            }
        }
        if (sign_out_gonglue.getId() == v.getId()) {
            //游戏攻略
            boolean isInstall = Util.isAppInstalled(context, "com.lecheng.vplay.android");
            if (isInstall) {
                // If the companion app is running, every running process whose name exactly
                // matches its package is killed before the relaunch.
                boolean isRunning = Util.isRunning(context, "com.lecheng.vplay.android");
                if (isRunning) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo info : infoList) {
                        if (info.processName.equals("com.lecheng.vplay.android")) {
                            //结束进程
                            android.os.Process.killProcess(info.pid);
                        }
                    }
                }

                PackageManager packageManager = context.getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage("com.lecheng.vplay.android");
                // The launch is combined with FLAG_ACTIVITY_CLEAR_TASK so the app's existing task
                // is cleared before the new activity starts.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Bundle bundle = new Bundle();

                // actionId 3 and the game id reach the companion app as launch extras.
                bundle.putInt("actionId", 3);

                bundle.putString("gid", WancmsSDKAppService.gameid);

                launchIntent.putExtras(bundle);
                context.startActivity(launchIntent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                context.startActivity(intent);
            }
        }
        // Releases the SDK through recycle and then ends the whole process with System.exit(0), so
        // nothing after this point runs.
        if (sign_out_gameout.getId() == v.getId()) {
            WancmsSDKManager.getInstance(context).recycle(context);
            System.exit(0);
        }
        if (sign_out_cancle.getId() == v.getId()) {
            // Closing only dismisses the dialog; the game keeps running.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "dialog_sign_out"), null);
        setContentView(view);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Width follows orientation and height wraps the content. The dialog takes half the screen
        // width in landscape and 80% otherwise: a 2400 px landscape width gives 1200, and a 1080
        // px portrait width gives 864.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration mConfiguration = this.getContext().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setLayout((int) (metrics.widthPixels * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);


        } else {
            getWindow().setLayout((int) (metrics.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }
}
