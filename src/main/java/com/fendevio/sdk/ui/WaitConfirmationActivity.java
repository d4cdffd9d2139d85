/*
 * Waits for a payment to be confirmed. onResume starts a thread that waits 500 ms, posts a message
 * that hides the float window, then calls getpayway every 3 seconds; each call runs GetPayWay in
 * an AsyncTask and, back on the main thread, shows wait_daozhang_text and stops polling when code
 * is 1, and swaps the top image for the polled one while the screen is not stopped. keepPolling is
 * shared between the thread and the main thread, and a confirmed payment or onDestroy clears it.
 * Taps on the top image and on wait_fanli_text open the companion app or a web address.
 */
package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.floatwindow.FloatViewImpl;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;

import java.util.List;

/**
 * Shown after paying. It polls the server every 3 seconds until the payment is confirmed or the
 * screen is destroyed, and offers links out to the companion app or a web page.
 */
public class WaitConfirmationActivity extends Activity implements View.OnClickListener {

    private TextView wait_daozhang_text,wait_fanli_text,wait_cancle_text;
    private ImageView wait_rocketImage;
    /**
     * Polling loop body built in init; onResume runs it on a new Thread.
     */
    private Runnable runnable;
    /**
     * Thread running runnable; onResume checks it so that only one polling thread is alive at a
     * time.
     */
    private Thread poller;
    /**
     * Written on the main thread and read by the polling thread; volatile makes the change visible
     * there so the loop ends.
     */
    private volatile boolean keepPolling=true;
    /**
     * Glide options using wancms_sign_img as both placeholder and error drawable, built in
     * setRocketImage and reused by each poll's image load.
     */
    RequestOptions options;
    /**
     * Created as a field on the main thread, so handleMessage runs there; the polling thread's
     * message hides the float window and clears noclosefloat.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            FloatViewImpl.hidFloat();
            WancmsSDKAppService.noclosefloat = false;
        }
    };
    /**
     * Set in onStop and cleared in onResume; while it is true, poll results load no picture into
     * the view.
     */
    boolean isStopped=false;
    /**
     * Three levels: the poll's values, then the arguments, then the companion app or a fixed web
     * page. A level is used only when both its picture and its address are non-empty, though only
     * the address is opened.
     */
    private void imageJump(String paysucpic, String paysucpicurl) {
         // The values from the latest poll take priority over the arguments.
         if(!TextUtils.isEmpty(this.paysucpic) &&!TextUtils.isEmpty(this.paysucpicurl)){
             //如果刷新结果集的页面图片跟网址存在 (优先级为1)
             Intent          goIntent  =  new Intent();
             goIntent.setAction(Intent.ACTION_VIEW);
             Uri         contentUrl  =  Uri.parse(this.paysucpicurl);
             goIntent.setData(contentUrl);
             startActivity(goIntent);
         }else if(!TextUtils.isEmpty(paysucpic) &&!TextUtils.isEmpty(paysucpicurl)){
             //如果外部传到活动的图片跟网址存在(优先级为2)

             Intent          goIntent  =  new Intent();
             goIntent.setAction(Intent.ACTION_VIEW);
             Uri         contentUrl  =  Uri.parse(paysucpicurl);
             goIntent.setData(contentUrl);
             startActivity(goIntent);

        }else {
             //如果以上2个数值都为空(优先级为3)
             //判断是否安装了app 如果没有 则跳转到网页
             if(Util.isAppInstalled(this,"com.lecheng.vplay.android")){
                 //跳转app
                 Intent intent = getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                 Bundle bundle = new Bundle();
                 intent.putExtras(bundle);
                 startActivity(intent);
             }else {
                 //跳转网页
                 Intent          goIntent  =  new Intent();
                 goIntent.setAction(Intent.ACTION_VIEW);
                 // The fallback page address comes from UConstants.
                 Uri         contentUrl  =  Uri.parse(UConstants.getInstance().getJumpAppUrl());
                 goIntent.setData(contentUrl);
                 startActivity(goIntent);
             }
         }
    }
    /**
     * Binds views, sets this activity as click listener for the three texts, builds the polling
     * runnable and loads the top image; the thread itself starts in onResume.
     */
    private void init() {
        wait_rocketImage = (ImageView)findViewById(MResource.getIdByName(this, "id", "wait_rocketImage"));
        wait_daozhang_text = (TextView)findViewById(MResource.getIdByName(this, "id", "wait_daozhang_text"));
        wait_fanli_text = (TextView)findViewById(MResource.getIdByName(this, "id", "wait_fanli_text"));
        wait_cancle_text = (TextView)findViewById(MResource.getIdByName(this, "id", "wait_cancle_text"));
        wait_daozhang_text.setOnClickListener(this);
        wait_fanli_text.setOnClickListener(this);
        wait_cancle_text.setOnClickListener(this);
        runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    // The 500 ms wait comes before the float window is hidden, and the message
                    // goes through handler so the hiding runs on the main thread.
                    Thread.sleep(500);
                    Message   m = new  Message();
                    handler.sendMessage(m);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 每3秒查询一次支付结果，直到到账
                while (keepPolling) {
                    try {
                        getpayway();
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        setRocketImage();
    }


    /**
     * Loads the login config's picture into the top image; with no config imagePath stays null and
     * Glide shows the error drawable.
     */
    private void setRocketImage() {
        String imagePath=null;
        if (LoginMsgConfig.LOGIN_MSG!=null)
            imagePath=LoginMsgConfig.LOGIN_MSG.getPaysucpic();

        options = new RequestOptions()
                .error(MResource.getIdByName(this, "drawable", "wancms_sign_img"))
                .placeholder(MResource.getIdByName(this,"drawable","wancms_sign_img"));
        Glide.with(this)
                .load(imagePath)
                .apply(options)
                .into(wait_rocketImage);

        //判断是否点了顶部的图片 如果点了顶部的图片 就到新的界面
        if (wait_rocketImage!=null){
            wait_rocketImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginMsgConfig.LOGIN_MSG!=null) {
                        String imagePath=LoginMsgConfig.LOGIN_MSG.getPaysucpic();
                        String imagePathUrl=LoginMsgConfig.LOGIN_MSG.getPaysucpicurl();
                        imageJump(imagePath,imagePathUrl);
                    }

                }
            });
        }
    }

    private void test(){
        // 创建普通方式的Builder（对话框只创建，不显示）
        View inflate = LayoutInflater.from(this).inflate(MResource.
                getIdByName(this,"layout","wancms_dialog_permission2"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setCancelable(true).setView(inflate);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
    }
    /**
     * Latest picture and address from a poll; imageJump prefers them over the config values.
     */
    String paysucpic;
    String paysucpicurl;

    /**
     * Runs GetPayWay off the main thread; an exception gives null, which onPostExecute ignores, so
     * the next poll tries again.
     */
    public void getpayway() {
        new AsyncTask<Void, Void, ResultCode>() {


            protected ResultCode doInBackground(Void... params) {
                ResultCode result=null;
                try {
                    result= GetDataImpl.getInstance(WaitConfirmationActivity.this).GetPayWay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @SuppressLint("LongLogTag")
            @Override
            protected void onPostExecute(ResultCode code) {
                if (code!=null){
                    // code 1 means the payment is confirmed: the text appears and the loop stops
                    // after its current sleep.
                    if (code.code==1) {
                        wait_daozhang_text.setVisibility(View.VISIBLE);
                        keepPolling=false;
                    }
                    // These assignments happen on every non-null reply, so an empty reply clears a
                    // picture and address stored earlier.
                    paysucpic=code.paysucpic;
                    paysucpicurl=code.paysucpicurl;
                    // Skipped while the screen is stopped; a Glide exception is logged instead of
                    // thrown.
                    if(!TextUtils.isEmpty(paysucpic) && !isStopped){
                        //存在 则 替换图片logo
                        try {
                            Glide.with(WaitConfirmationActivity.this)
                                    .load(paysucpic)
                                    .apply(options)
                                    .into(wait_rocketImage);
                        }catch (Exception e){
                            Log.e("WaitConfirmationActivity ","图片加载失败");
                        }
                    }
                }

            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // finish leads to onDestroy, which stops the polling.
        if(v.getId()==wait_cancle_text.getId())
            finish();
        if(v.getId()==wait_fanli_text.getId()) {
            // The companion app is launched with actionId 6 on a cleared task, so a running copy
            // (which the kill below cannot reach) also starts again at that action.
            if(Util.isAppInstalled(this,"com.lecheng.vplay.android")){
                if (Util.isRunning(this,"com.lecheng.vplay.android")){
                    ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> runningApps = myManager.getRunningAppProcesses();
                    for (int i = 0; i < runningApps.size(); i++) {
                        if (runningApps.get(i).processName.equals("com.lecheng.vplay.android")) {
                            android.os.Process.killProcess(runningApps.get(i).pid);
                        }
                    }
                }
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.lecheng.vplay.android");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putInt("actionId",6);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                // Without the app installed, the same fallback page as in imageJump is opened.
                Intent          goIntent  =  new Intent();
                goIntent.setAction(Intent.ACTION_VIEW);
                Uri         contentUrl  =  Uri.parse(UConstants.getInstance().getJumpAppUrl());
                goIntent.setData(contentUrl);
                startActivity(goIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_wait_confirmation"));
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen is gone, so the polling thread ends after its current wait.
        keepPolling=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume starts a polling thread only when none is running. It ends once payment is
        // confirmed or the screen is destroyed.
        if (poller==null || !poller.isAlive()) {
            poller=new Thread(runnable);
            poller.start();
        }
        // Cleared after the thread check, so polls that finish from now on load pictures again.
        isStopped=false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling goes on while stopped; this flag only blocks picture loads into a view that is
        // not shown.
        isStopped=true;

    }

}
