/*
 * Lists the logged-in main account's sub-accounts, lets the user add one, and logs into the game
 * as a chosen sub-account. onCreate inflates the layout, creates the shared mDatas list and wires
 * the views in initView. It then starts getTrumpet, whose background request fills mDatas and
 * refreshes TrumpetAdapter, which reads that same list object. Tapping a row that is not on sale
 * passes the row's sign, username and login time to the static listener set through setListener,
 * marks the service as logged in and closes the screen. Three text links open a companion app, or
 * a URL from UConstants when that app is missing.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.LogincallBack;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.TrumpetResult;
import com.fendevio.sdk.util.BitmapUtils;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.ScreenshotUtil;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;
import com.fendevio.sdk.view.RegisterView;
import com.fendevio.sdk.widget.MyListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小号界面
 */

public class TrumpetActivity extends Activity implements AdapterView.OnItemClickListener {
    private MyListView lvTrumpet;
    private TrumpetAdapter adapter;
    /**
     * Single list instance shared with TrumpetAdapter; addTrumpet and getTrumpet change it in
     * place so notifyDataSetChanged sees the new rows, which means it must not be replaced by
     * another list after initView.
     */
    private List<TrumpetResult.DataBean> mDatas;
    private Button btnAdd;
    /**
     * Static, so it is shared by every instance of this screen; it must be set through setListener
     * before a row is tapped, because onItemClick calls it directly.
     */
    private static OnLoginListener listener;
    private TextView tvUsername;
    private TextView trumpet_tx2;
    private TextView trumpet_finish;
    private TextView trumpet_fanli_text;
    private TextView trumpet_activity_text;
    /**
     * Compared with each row's status string, both to choose the row label and colour in the
     * adapter and to refuse the login in onItemClick.
     */
    String inSale = "0";   //售卖中的小号状态值
    private LinearLayout trumpet_ll;

    /**
     * Every view is found by resource name through MResource; the adapter is built on mDatas here,
     * so onCreate must create that list before calling this method.
     */
    private void initView() {
        tvUsername = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_username"));
        // Reads the service's static userinfo, so a main account must already be logged in when
        // this screen opens.
        tvUsername.setText(WancmsSDKAppService.userinfo.username);
        /**
         * 返利
         */
        trumpet_fanli_text = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_fanli_text"));
        trumpet_activity_text = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_activity_text"));
        trumpet_tx2 = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_tx2"));
        btnAdd = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_add"));
        trumpet_finish = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_finish"));
        trumpet_ll = (LinearLayout) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_ll"));
        /**
         * 点击关闭
         */
        trumpet_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 添加小号
         */
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new EditText is made for each dialog, and the positive button reads it once
                // the user confirms; the negative button has a null listener, so it only dismisses
                // the dialog.
                final EditText et = new EditText(TrumpetActivity.this);
                //创建一个提示信息
                new AlertDialog.Builder(TrumpetActivity.this).setTitle("添加小号").setView(et).setNegativeButton(
                        "取消",null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is trimmed, then checked: empty input shows one toast,
                                // and longer than 8 characters shows another. For example,
                                // "abcdefgh" (8 characters) is sent, while "abcdefghi" (9) is
                                // rejected.
                                String trumpetName = et.getText().toString().trim();
                                if (trumpetName.equals("")){
                                    Toast.makeText(TrumpetActivity.this.getApplication(),"昵称不能为空",Toast.LENGTH_SHORT).show();
                                }else {
                                    if (trumpetName.length() <= 8){
                                        addTrumpet(trumpetName);
                                    }else {
                                        Toast.makeText(TrumpetActivity.this.getApplication(),"昵称长度不能超过8位",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).create().show();
            }
        });
        lvTrumpet = (MyListView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_listview"));
        // The adapter holds a reference to mDatas, not a copy, so later changes to the list show
        // up after notifyDataSetChanged.
        adapter = new TrumpetAdapter(TrumpetActivity.this, mDatas);
        lvTrumpet.setAdapter(adapter);
        lvTrumpet.setOnItemClickListener(this);
        /**
         * 返利
         */
        trumpet_fanli_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否安装了lcyx
                if (Util.isAppInstalled(TrumpetActivity.this, "com.lecheng.vplay.android")) {
                    // When the companion package is running, any process whose name equals the
                    // package is asked to be killed before the relaunch below.
                    if (Util.isRunning(TrumpetActivity.this, "com.lecheng.vplay.android")) {
                        // 如果已经启动 先结束进程
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo process : processes) {
                            if (process.processName.equals("com.lecheng.vplay.android"))
                                android.os.Process.killProcess(process.pid);
                        }
                    }
                    PackageManager pManager = getPackageManager();
                    //获取启动启动activity的intent
                    Intent intent = pManager.getLaunchIntentForPackage("com.lecheng.vplay.android");
                    // FLAG_ACTIVITY_CLEAR_TASK clears the target's existing task, so the launch
                    // intent and its extras start it anew.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    //传递参数
                    Bundle bundle = new Bundle();
                    // actionId 6 is passed to the companion app; trumpet_activity_text sends 7,
                    // and trumpet_tx2 sends an empty bundle.
                    bundle.putInt("actionId", 6);
                    intent.putExtras(bundle);
                    //启动目标activity
                    startActivity(intent);

                } else {
                    // Package not installed: the UConstants URL is handed to whichever app handles
                    // ACTION_VIEW for it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                    startActivity(intent);
                }
            }
        });
        // Same flow as the rebate link, but the bundle carries no actionId.
        trumpet_tx2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否安装了lcyx
                if (Util.isAppInstalled(TrumpetActivity.this, "com.lecheng.vplay.android")) {
                    if (Util.isRunning(TrumpetActivity.this, "com.lecheng.vplay.android")) {
                        // 如果已经启动 先结束进程
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo process : processes) {
                            if (process.processName.equals("com.lecheng.vplay.android"))
                                android.os.Process.killProcess(process.pid);
                        }
                    }
                    PackageManager pManager = getPackageManager();
                    //获取启动启动activity的intent
                    Intent intent = pManager.getLaunchIntentForPackage("com.lecheng.vplay.android");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    //传递参数
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    //启动目标activity
                    startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                    startActivity(intent);
                }

            }
        });

        // Same flow as the rebate link, but it passes actionId 7.
        trumpet_activity_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否安装了lcyx
                if (Util.isAppInstalled(TrumpetActivity.this, "com.lecheng.vplay.android")) {
                    if (Util.isRunning(TrumpetActivity.this, "com.lecheng.vplay.android")) {
                        // 如果已经启动 先结束进程
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo process : processes) {
                            if (process.processName.equals("com.lecheng.vplay.android"))
                                android.os.Process.killProcess(process.pid);
                        }
                    }
                    PackageManager pManager = getPackageManager();
                    //获取启动启动activity的intent
                    Intent intent = pManager.getLaunchIntentForPackage("com.lecheng.vplay.android");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    //传递参数
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionId", 7);
                    intent.putExtras(bundle);
                    //启动目标activity
                    startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(UConstants.getInstance().getJumpAppUrl()));
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 儲存图片
     */
    private void saveImage() {

        // The file name comes from the current time in the form Image<yyyy-MM-dd-HH-mm-ss>.jpg, so
        // two saves within the same second produce the same name.
        long dateTaken = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        final String mFileName = String.format("Image%s.jpg",dateFormat.format(new Date(dateTaken)));
        String path = BitmapUtils.getSDPath(TrumpetActivity.this) + "/lecheng/saveImage";

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Capturing and writing run off the main thread; an IOException is printed and the
                // task reports false.
                Bitmap bitmap = ScreenshotUtil.capture(TrumpetActivity.this);
                boolean isSuccess = false;
                try {
                    isSuccess = ScreenshotUtil.saveFile(TrumpetActivity.this,bitmap, mFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(result) {
                }
            }
        };
        asyncTask.execute();
    }
    /**
     * 截屏
     */
    private void screenshot() {
        // RegisterView.REGISTER_FIST is a shared static flag; clearing it before saving means that
        // only the first row tap after it was set takes a screenshot.
        if (RegisterView.REGISTER_FIST) {
            RegisterView.REGISTER_FIST = false;
            saveImage();
        }
    }

    /**
     * Stores the callback statically, for use by the next row tap in whichever instance is
     * showing.
     */
    public static void setListener(OnLoginListener mlistener) {
        listener = mlistener;
    }

    /**
     * No extras are passed; the screen takes all of its data from WancmsSDKAppService's static
     * fields.
     */
    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, TrumpetActivity.class));
    }

    /**
     * gif图片加载
     */
    private void welfareGif(){
        ImageView welfareGif = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_iv_welfare"));
        // Glide is given the drawable's resource id found by name and loads it into the ImageView.
        Glide.with(TrumpetActivity.this).load(MResource.getIdByName(getApplication(), "drawable", "welfare_gif")).into(welfareGif);
    }

    /**
     *添加小号
     */
    public void addTrumpet(String username) {
        // Sends the main account, game, channel and app identifiers plus the new nickname as JSON,
        // without blocking the UI thread.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("z", WancmsSDKAppService.userinfo.username);      //大号的用户名
                    obj.put("c", WancmsSDKAppService.gameid);       //游戏id
                    obj.put("e", WancmsSDKAppService.agentid);      //渠道id
                    obj.put("f", WancmsSDKAppService.appid);        //游戏的appid
                    obj.put("x", username);        //小号昵称
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The result is handed to onPostExecute on the main thread, which is where mDatas
                // and the adapter are changed.
                return GetDataImpl.getInstance(TrumpetActivity.this).addtrumpet(obj.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // A null code is ignored without any message. Code "1" replaces the shown rows
                // with result.mdatas (clear, then addAll) instead of appending, so existing rows
                // are not listed twice. Any other code shows the returned msg.
                if (result.datas.getCode() != null){
                    if (result.datas.getCode().equals("1")){
                        Toast.makeText(getApplication(),"添加成功",Toast.LENGTH_SHORT).show();
                        mDatas.clear();
                        mDatas.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(getApplication(),result.datas.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }
    /**
     * 小号列表
     */
    public void getTrumpet() {
        // Same identifiers as addTrumpet, without a nickname; called once from onCreate.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("z", WancmsSDKAppService.userinfo.username);      //大号的用户名
                    obj.put("c", WancmsSDKAppService.gameid);       //游戏id
                    obj.put("e", WancmsSDKAppService.agentid);      //渠道id
                    obj.put("f", WancmsSDKAppService.appid);        //游戏的appid
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(TrumpetActivity.this).gettrumpet(obj.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                Logger.msg("mDatas---------" + result.datas.getCode());
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        // Appends instead of clearing, which relies on mDatas still being empty
                        // from onCreate when this runs.
                        mDatas.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name. mDatas must exist before initView, and getTrumpet runs
        // last so the adapter is ready when its result arrives.
        setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_activity_trumpet"));
        mDatas = new ArrayList<>();
        initView();
        //加载gif图片
        welfareGif();
        getTrumpet();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose status equals inSale ("0") are shown as on sale and ignore taps; any other
        // status, including null, proceeds to login.
        if (mDatas != null && !inSale.equals(mDatas.get(position).getStatus())) {
            // Runs before the login callback, so any screenshot is taken while this screen is
            // still showing.
            screenshot();
            LogincallBack loginCall = new LogincallBack();
            // The static login flag is set before the service is started with the login_success
            // extra.
            WancmsSDKAppService.isLogin = true;
            Intent serviceIntent = new Intent(TrumpetActivity.this, WancmsSDKAppService.class);
            serviceIntent.putExtra("login_success", "login_success");
            startService(serviceIntent);

            // login_time is parsed as a long; a non-numeric value throws NumberFormatException
            // here, before the listener is called.
            loginCall.logintime = Long.parseLong(mDatas.get(position).getLogin_time());
            loginCall.sign = mDatas.get(position).getSign();
            loginCall.username = mDatas.get(position).getUsername();
            listener.loginSuccess(loginCall);
            // Records the chosen sub-account's username on the shared userinfo after the callback.
            WancmsSDKAppService.userinfo.trumpetusername = mDatas.get(position).getUsername();
            finish();//进入游戏后直接回调

        }
    }

    /**
     * Backed by the same list object as mDatas. getItem and getItemId both return the position, so
     * row data is read from the list directly, as onItemClick does.
     */
    class TrumpetAdapter extends BaseAdapter {
        private Context context;
        public List<TrumpetResult.DataBean> mdatas;

        public TrumpetAdapter(Context context, List<TrumpetResult.DataBean> mdatas) {
            this.mdatas = mdatas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return mdatas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated only when there is no recycled view; the ViewHolder stored as the tag
                // saves repeated findViewById calls when rows scroll.
                convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(TrumpetActivity.this.getApplication(), "layout", "ttw_trumpet_list"), null);
                holder = new ViewHolder();
                holder.nickName = (TextView) convertView.findViewById(MResource.getIdByName(TrumpetActivity.this.getApplication(), "id", "lv_trumpet_username"));
                holder.enter = (TextView) convertView.findViewById(MResource.getIdByName(TrumpetActivity.this.getApplication(), "id", "lv_trumpet_in"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nickName.setText(mdatas.get(position).getNickname());
            // On-sale rows read "售卖中" in gray; all others read "进入游戏" in blue. Both colours are
            // looked up by name through MResource.
            if (mdatas != null && mdatas.get(position) != null && inSale.equals(mdatas.get(position).getStatus())) {
                holder.enter.setText("售卖中");
                holder.enter.setTextColor(ContextCompat.getColor(TrumpetActivity.this, MResource.getIdByName(TrumpetActivity.this.getApplication(), "color", "gray12")));
            } else {
                holder.enter.setText("进入游戏");
                holder.enter.setTextColor(ContextCompat.getColor(TrumpetActivity.this, MResource.getIdByName(TrumpetActivity.this.getApplication(), "color", "blue")));
            }
            return convertView;
        }

        class ViewHolder {
            TextView nickName;
            TextView enter;
        }
    }
}
