/*
 * Builds the SDK login screen inside a host FragmentActivity and carries a login from input
 * through the steps that follow it. The constructor inflates the layout and binds the widgets. It
 * reads an account from an external content provider, loads the last saved account from the local
 * database on a background task, and fetches the login-page images. Depending on the stored
 * account and the "isShowQuikLogin" intent extra, it shows one of three panels: a quick panel with
 * a delayed auto login, a one-tap panel for the provider account, or the manual form. A successful
 * login saves the account and sets static fields on WancmsSDKAppService and LoginMsgConfig. It
 * then chains a real-name check, an identity dialog and a notice board before finishing the
 * activity and starting TrumpetActivity. The static acontext and loginListener are read by every
 * async task and inner class, and userInfo must exist through initData before login runs.
 */
package com.fendevio.sdk.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.db.UserLoginInfoDao;
import com.fendevio.sdk.domain.BaseResult;
import com.fendevio.sdk.domain.LoginErrorMsg;
import com.fendevio.sdk.domain.MainNavigationBarIcon;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.VerifiedResult;
import com.fendevio.sdk.domain.WancmsUserInfo;
import com.fendevio.sdk.floatwindow.FloatWebActivity;
import com.fendevio.sdk.ui.FloatDialogFragment;
import com.fendevio.sdk.ui.NoticeBoardFragment;
import com.fendevio.sdk.ui.PhoneBindingActivity;
import com.fendevio.sdk.ui.TrumpetActivity;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.DimensionUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NetworkImpl;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.ThreadPoolManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;
import com.fendevio.sdk.widget.dialog.RealNameDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseView. Its content_view is what getContentView hands to the host. The view registers
 * itself as the click listener of its own widgets, so onClick tells them apart by view id.
 */
public class LoginView extends BaseView {
    /**
     * Static and overwritten by each constructor call, so every callback and inner class below
     * uses the activity of the most recently built LoginView.
     */
    static public FragmentActivity acontext;
    /**
     * Static. It receives loginError on any failed login and is passed to TrumpetActivity once the
     * post-login chain ends.
     */
    private static OnLoginListener loginListener;
    private Button btn_login;
    private TextView tv_cut_login, tv_quick_username, tv_register, tv_welcome;//切换登录
    private Button btn_forget;
    private ImageView iv_pwdishow, iv_userselect, iv_loadingtu,login_iv_icon,quick_login_iv_avatar;
    private RelativeLayout ll_quick_login;
    private RelativeLayout wancmsLoginRl;
    private RelativeLayout rl_login;

    /**
     * True while the password is shown as plain text. The iv_pwdishow click flips it along with
     * the input type and the eye icon.
     */
    private boolean is_pwdshow = false;
    /**
     * Set true when the user leaves the quick panel, through tv_cut_login or doBackPressed. The
     * delayed auto login then does not start, and a running UserLoginAsyTask treats its result as
     * cancelled. submitLogin resets it to false.
     */
    private boolean is_cut_login = false;
    private SharedPreferences sp;
    /**
     * Refilled from the database each time the account popup opens. PwAdapter and the item click
     * handler both index into this same list.
     */
    private List<WancmsUserInfo> userLoginInfos;//存放登录用户列表为了Listpopwindow
    private PopupWindow pw_select_user;
    private ImageView iv_login_qq, iv_login_wechat, iv_login_visitor, clear;//分享第三方登录
    private EditText et_username, et_pwd;//登录和密码编辑框
    private WancmsUserInfo userinfo_select;//用于存放用户选择的用户

    private LinearLayout quick_login_ll_all;
    private TextView quick_login_tv_nickname,quick_login_tv_submit,quick_login_tv_back;

    /**
     * Carries device data, agent id and credentials for the login tasks. initData creates it and
     * login() overwrites its credentials. After success the same object is stored in
     * WancmsSDKAppService.userinfo.
     */
    private WancmsUserInfo userInfo;//登录的对象
    private PwAdapter pw_adapter;

    /**
     * Read from the launching intent and defaults to true when the extra is absent. When false, a
     * stored account fills the form but is not logged in automatically.
     */
    private boolean isShowQuikLogin;//是否显示平台的快速登录

    /**
     * Filled from the last row of the external provider. When both are non-empty, showlogin picks
     * the one-tap panel, and its submit button logs in with this name and code as the password.
     */
    String quickUserName,quickCode;
    /**
     * Fixed at construction and used only to size the account popup. checkHorizontalAndVertical
     * reads the orientation again on its own.
     */
    private boolean isPortrait;//判断横竖屏

    //登录主页面
    public LoginView(FragmentActivity acontext, OnLoginListener loginListener) {
        // The order matters. initUI must bind the widgets before getAppUserData and the database
        // callback write into them. initData reads the fields before the asynchronous database
        // load has filled them, and login() later overwrites the credentials anyway.
        LoginView.acontext = acontext;

        // Defaults to true, so a launch without the extra allows quick login.
        this.isShowQuikLogin = acontext.getIntent().getBooleanExtra("isShowQuikLogin",true);

        LoginView.loginListener = loginListener;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layout and view ids are resolved by name at run time through MResource rather than
        // through generated resource constants.
        content_view = inflater.inflate(MResource.getIdByName(acontext, "layout", "wancms_login"), null);//找到主界面

        isPortrait = acontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        initUI();//初始化页面
        getAppUserData();

        isLoadUserLogin();//自动加载用户数据
        initData();

        checkHorizontalAndVertical();//是否横竖屏问题
        getNavigationBarIcon();
    }

    /**
     * Queries the external provider for user rows. Each row overwrites quickUserName and quickCode
     * and rewrites the username field and nickname label, so with two rows the second one wins.
     * Any exception, such as the provider being absent, is printed and swallowed. The quick fields
     * then stay null and showlogin falls back to the form.
     */
    private void getAppUserData(){
        String uriStr = "content://com.lecheng.vplay.android.provider/user";
        Uri insertUri = Uri.parse(uriStr);
        try {
            Cursor c = acontext.getContentResolver().query(insertUri, new String[]{"id", "name", "code", "nickname", "avatar","json"},
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    c.getString(0);
                    String name = c.getString(1);
                    String code = c.getString(2);
                    String nickname = c.getString(3);
                    c.getString(4);
                    c.getString(5);
                    // These are the values the one-tap submit button sends as username and
                    // password.
                    quickUserName = name;
                    quickCode = code;

                    et_username.setText(name);
                    quick_login_tv_nickname.setText(nickname);

                    int defaultIcon = MResource.getIdByName(acontext,"drawable","wancms_ic_launcher");
                    new RequestOptions().error(defaultIcon).placeholder(defaultIcon).transform(new RoundedCorners(10));
                }
            }
            if(c != null){
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //获取登录页图标
    public void getNavigationBarIcon() {
        // Fetches the image URLs for the current agent off the main thread. A null bean or null
        // data leaves the layout's own images in place.
        new AsyncTask<Void, Void, MainNavigationBarIcon>() {
            @Override
            protected MainNavigationBarIcon doInBackground(Void... voids) {
                return GetDataImpl.getInstance(acontext).getNavigationBarIcon(WancmsSDKAppService.agentid);
            }

            @Override
            protected void onPostExecute(MainNavigationBarIcon bean) {
                super.onPostExecute(bean);
                if(bean != null && bean.getData() != null){

                    int defaultIcon = MResource.getIdByName(acontext,"drawable","wancms_login");
                    RequestOptions options = new RequestOptions().error(defaultIcon).placeholder(defaultIcon);

                    // The login picture falls back to the wancms_login drawable on error or while
                    // loading. The quick-login avatar gets no fallback.
                    Glide.with(acontext).load(bean.getData().getLogin_pic()).apply(options).into(login_iv_icon);
                    Glide.with(acontext).load(bean.getData().getQuick_login_pic()).into(quick_login_iv_avatar);
                }
            }
        }.execute();
    }

    //初始化界面
    private void initUI() {
        // All three panels start hidden here. The database callback in getSqliteUser decides which
        // one becomes visible.
        wancmsLoginRl = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "wancms_login_rl"));//
        ll_quick_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_quick_login"));//
        ll_quick_login.setVisibility(View.GONE);

        //切换登录按钮
        tv_cut_login = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_cut_login"));//
        tv_quick_username = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_quick_username"));
        tv_welcome = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_welcome"));
        iv_loadingtu = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_loadingtu"));

        rl_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_login"));
        et_username = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_username"));
        et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_pwd"));
        iv_userselect = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_userselect"));
        btn_login = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_login"));
        tv_register = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_register"));
        btn_forget = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_forget"));
        iv_pwdishow = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_pwdishow"));
        iv_login_qq = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_login_qq"));
        iv_login_wechat = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_login_wechat"));
        iv_login_visitor = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_login_visitor"));
        clear = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "clear"));
        login_iv_icon = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "login_iv_icon"));

        quick_login_ll_all = (LinearLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "quick_login_ll_all"));
        quick_login_iv_avatar = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "quick_login_iv_avatar"));
        quick_login_tv_nickname = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "quick_login_tv_nickname"));
        quick_login_tv_submit = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "quick_login_tv_submit"));
        quick_login_tv_back = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "quick_login_tv_back"));

        // The register text and the two third-party login icons are not wired here. The host sets
        // their listener through setRegisterOnClick, so those clicks never reach onClick.
        clear.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
        iv_userselect.setOnClickListener(this);
        iv_pwdishow.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_cut_login.setOnClickListener(this);
        iv_login_visitor.setOnClickListener(this);
        wancmsLoginRl.setOnClickListener(this);

        quick_login_tv_back.setOnClickListener(this);
        quick_login_tv_submit.setOnClickListener(this);
        // Sets the underline flag on the back link's paint so it renders as underlined text.
        quick_login_tv_back.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Both the one-tap panel and the form stay hidden until the stored-account check picks
        // one, so neither flashes on screen first.
        quick_login_ll_all.setVisibility(View.GONE);
        rl_login.setVisibility(View.GONE);
    }

    //加载用户登录信息，从数据库中加载
    private void isLoadUserLogin() {
        sp = acontext.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (Util.isNox(acontext)) {
            getSqliteUser();
        } else {
            getSqliteUser();
        }
    }

    //获取sqlite中的用户信息最后登录的用户的信息
    private void getSqliteUser() {
        // Loads the most recently saved account off the main thread. A database exception is
        // logged and treated as having no saved account, which leads to showlogin.
        new AsyncTask< Void, Void, WancmsUserInfo>() {
            @Override
            protected  WancmsUserInfo doInBackground(Void... params) {
                WancmsUserInfo info = null;
                try {
                    info = UserLoginInfoDao.getInstance(acontext).getUserInfoLast();
                } catch (Exception e) {
                    Logger.msg("获取Sqilite错误:" + e.getMessage());
                    e.printStackTrace();
                }
                return info;
            }

            @Override
            protected void onPostExecute( WancmsUserInfo info) {
                // Both a username and a password must be stored. An account saved without a
                // password goes to the manual path.
                if (info != null && !TextUtils.isEmpty(info.username) && !TextUtils.isEmpty(info.password)) {//
                    Logger.msg("showquick()执行了吗");
                    // When the RegisterView static flag is set, the fields and quick label show
                    // the just-registered credentials instead of the database row. The auto login
                    // below still sends the row's username and password.
                    if (RegisterView.isSelfRegister) {//说明是游戏SDK自身注册
                        et_username.setText(RegisterView.username);
                        et_pwd.setText(RegisterView.pwd);
                        tv_quick_username.setText(RegisterView.username);
                    } else {//以前注册的用户登录
                        et_username.setText(info.username);
                        et_pwd.setText(info.password);
                        tv_quick_username.setText(info.username);
                    }
                    // With quick login disabled, a saved account only prefills the form and no
                    // request is sent.
                    if(isShowQuikLogin){
                        showquick();
                        autoLogin(info.username, info.password);//自动登录
                    }else{
                        showlogin();
                    }

                } else {
                    Logger.msg("showlogin()执行了吗");
                    showlogin();
                }
                super.onPostExecute(info);
            }
        }.execute();
    }

    /**
     * 自动登录方法
     *
     * @param username
     * @param pwd
     */
    private void autoLogin(String username, String pwd) {
        showquick();
        login(username, pwd, true);//  开始执行自动登录

    }

    //用户选择列表适配器
    private class PwAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call, so it only holds the icon of the row bound last.
         */
        private ImageView iv_delete;

        @Override
        public int getCount() {
            return userLoginInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userLoginInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, but the child views are looked up again on every call.
                convertView = inflater.inflate(MResource.getIdByName(acontext, "layout", "wancms_pw_list_item"), null);
            }
            TextView tv_username = (TextView) convertView.findViewById(MResource.getIdByName(acontext, "id", "tv_username"));
            iv_delete = (ImageView) convertView.findViewById(MResource.getIdByName(acontext, "id", "ib_delete"));
            // Deleting an account clears the input fields if they show that account. It then
            // removes the account from the database and from the list, and refreshes the list so
            // the positions are rebound.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_username.getText().toString().trim().equals(userLoginInfos.get(position).username)) {
                        et_username.setText("");
                        et_pwd.setText("");
                    }
                    UserLoginInfoDao.getInstance(acontext).deleteUserLoginByName(userLoginInfos.get(position).username);
                    userLoginInfos.remove(position);
                    if (pw_adapter != null) {
                        pw_adapter.notifyDataSetChanged();
                    }
                }
            });
            tv_username.setText(userLoginInfos.get(position).username);
            return convertView;
        }
    }

    /**
     * Opens FloatWebActivity with the given URL and title as extras. FLAG_ACTIVITY_NEW_TASK is set
     * on the intent.
     */
    public void web(String title, String url) {
        Intent intent = new Intent(acontext, FloatWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title_general_purpose", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        acontext.startActivity(intent);
    }

    //点击事件
    @Override
    public void onClick(View view) {
        // This check runs before the network check, so jumpAPP is called even when offline. No
        // branch below handles clear.
        if (clear != null && view.getId() == clear.getId()){
            jumpAPP(1);
        }
        // Every other action requires a network connection. Without one, a toast is shown and the
        // click is dropped.
        if (!NetworkImpl.isNetWorkConneted(acontext)) {
            Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (btn_login != null && view.getId() == btn_login.getId()) {//登录事件
            submitLogin(et_username.getText().toString().trim(), et_pwd.getText().toString().trim());
        } else if (tv_cut_login != null && view.getId() == tv_cut_login.getId()) {//切换登录事件
            is_cut_login = true;
            showlogin();
        } else if (iv_userselect != null && view.getId() == iv_userselect.getId()) {//用户选择
            userselect(view);
        } else if (btn_forget != null && view.getId() == btn_forget.getId()) {//忘记密码
            web("忘记密码", UConstants.getInstance().getURLForgetpwd());//进入密码管理页面
        } else if (iv_pwdishow != null && view.getId() == iv_pwdishow.getId()) {//更改显示密码状态
            // Hiding uses the text-password variation and showing uses the visible-password
            // variation. Setting the input type resets the cursor, so the selection is moved back
            // to the end of the text in both branches.
            if (is_pwdshow) {//改变图片 true状态
                is_pwdshow = false;
                iv_pwdishow.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_eye_close"));//用于改变图系哦啊
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                Editable etable = et_pwd.getText();
                Selection.setSelection(etable, etable.length());
            } else {//改变装套，false状态
                iv_pwdishow.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_eye_open"));
                is_pwdshow = true;
                et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable etable = et_pwd.getText();
                Selection.setSelection(etable, etable.length());
            }
        } else if (view.getId() == MResource.getIdByName(acontext, "id", "iv_login_visitor")) {//游客登录
            visitorLogin();
        } else if(view.getId() == wancmsLoginRl.getId()){

        } else if(view.getId() == quick_login_tv_back.getId()){
            cutoverLogin();
        } else if(view.getId() == quick_login_tv_submit.getId()) {
            // The one-tap panel sends the provider's name and code through the same validation and
            // login path as the form.
            submitLogin(quickUserName, quickCode);
        }
    }

    /**
     * 提交登录操作
     *
     * @param Username
     * @param pwd
     */
    private void submitLogin(String Username, String pwd) {
        if (TextUtils.isEmpty(Username)) {
            Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // find() succeeds if any single character anywhere in the string falls in the range, not
        // only a whole-string match.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");//判断是否为中文汉字
        Matcher usernameMatcher = p.matcher(Username);

        if (usernameMatcher.find()) {
            Toast.makeText(acontext, "账号只能由英文或数字组成", Toast.LENGTH_SHORT).show();
            return;
        }

        Matcher pwdMatcher = p.matcher(pwd);

        if (pwdMatcher.find()) {
            Toast.makeText(acontext, "密码只能由英文或数字组成", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkImpl.isNetWorkConneted(acontext)) {
            Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
            return;
        }
        // userInfo must exist before login() writes into it, so it is rebuilt here from the
        // current fields if missing.
        if (userInfo == null) {
            initData();
        }
        // Cleared so that UserLoginAsyTask accepts this result even if the user switched panels
        // earlier.
        is_cut_login = false;
        login(Username, pwd, false);
    }

    /**
     * Acts only while the quick panel is visible. It marks a switch, which drops the pending auto
     * login, and shows the next panel. Otherwise it does nothing.
     */
    public void doBackPressed() {
        if (ll_quick_login.isShown()) {
            is_cut_login = true;
            showlogin();
        }
    }

    //选择以前登录的用户账号
    private void userselect(View v) {
        if (pw_select_user != null && pw_select_user.isShowing()) {//用户列表窗口存在并且显示状态
            pw_select_user.dismiss();
        } else {
            if (userLoginInfos != null) {
                // The adapter reads the userLoginInfos field, so the old list is cleared before
                // the field points at the new one.
                userLoginInfos.clear();
            }
            userLoginInfos = UserLoginInfoDao.getInstance(acontext).getUserLoginInfo();//获取以前用户登录的信息

            if (userLoginInfos != null) {

                if (pw_adapter == null) {
                    pw_adapter = new PwAdapter();
                }
                Logger.msg("isPortrait:"+isPortrait);

                // In portrait the width is the screen width minus 80dp; in landscape it is the
                // screen height minus 50dp. For example, a 1080 px wide portrait screen at density
                // 3 gives 1080 - 240 = 840 px.
                int width = isPortrait ? DimensionUtil.getWidth(acontext)-DimensionUtil.dip2px(acontext,80) : DimensionUtil.getHeight(acontext)-DimensionUtil.dip2px(acontext,50);

                if (pw_select_user == null) {
                    View contentView = inflater.inflate(MResource.getIdByName(acontext, "layout", "wancms_pw_list"), null);
                    ListView lv_pw = (ListView) contentView.findViewById(MResource.getIdByName(acontext, "id", "lv_pw"));
                    lv_pw.setCacheColorHint(0);//解决拖动黑屏

                    lv_pw.setAdapter(pw_adapter);

                    lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            pw_select_user.dismiss();
                            userinfo_select = userLoginInfos.get(position);
                            et_username.setText(userinfo_select.username);
                            et_pwd.setText(userinfo_select.password);
                            et_username.setEnabled(true);
                            // This relies on userInfo being non-null, which the constructor's
                            // initData call ensures. The chosen credentials go into both the
                            // fields and userInfo.
                            userInfo.username = userinfo_select.username;
                            userInfo.password = userinfo_select.password;
                        }
                    });
                    pw_select_user = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);//true为可获取焦点

                    pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//增加背景颜色，否则点击外部关闭不了
                    pw_select_user.setContentView(contentView);
                } else {
                    pw_adapter.notifyDataSetChanged();
                }
                // showAsDropDown aligns the popup's left edge with the anchor. Shifting it by
                // -width + 34dp puts the popup's right edge 34dp past the anchor's left edge. With
                // width 840 and 34dp = 102 px, the x offset is -738.
                pw_select_user.showAsDropDown(v, -width+DimensionUtil.dip2px(acontext,34), 0);
            }
        }
    }

    //初始化输入的用户登录信息
    private void initData() {
        userInfo = new WancmsUserInfo();
        // SaveUserInfoManager must return a non-null string here, or the equals call throws.
        userInfo.imeil = SaveUserInfoManager.getInstance(acontext).get("imei").equals("") ? WancmsSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(acontext).get("imei");
        userInfo.deviceinfo = WancmsSDKAppService.dm.deviceinfo;
        userInfo.agent = WancmsSDKAppService.agentid;

        String username = et_username.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        userInfo.username = TextUtils.isEmpty(username) ? null : username;
        userInfo.password = TextUtils.isEmpty(pwd) ? null : pwd;
    }

    /**
     * 登录
     */
    public void login(String username, String pwd, boolean isAutoLogin) {
        userInfo.username = username;
        userInfo.password = pwd;
        if(!isAutoLogin) {//不是自动登录
            DialogUtil.showDialog(acontext, "正在登录...");
            new UserLoginAsyTask(isAutoLogin).execute();
        } else{
            new AsyncTask<Void,Void,Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // The 2.5 second wait gives the user time to press switch before any
                        // request is sent.
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void aVoid) {
                    // The request is sent only if the form is still hidden and no switch happened
                    // during the wait. Otherwise the auto login is silently dropped.
                    if (rl_login.getVisibility() == View.GONE && !is_cut_login) {//表示切换没有被点击
                        new UserLoginAsyTask(isAutoLogin).execute();
                    }
                    super.onPostExecute(aVoid);
                }
            }.execute();
        }
    }

    //快速界面显示
    private void showquick() {
        rl_login.setVisibility(View.GONE);
        quick_login_ll_all.setVisibility(View.GONE);
        iv_loadingtu.startAnimation(DialogUtil.rotaAnimation());
        ll_quick_login.setVisibility(View.VISIBLE);
        tv_cut_login.setVisibility(View.VISIBLE);// 显示切换登录

    }

    //登录界面显示
    private void showlogin() {

        if(!TextUtils.isEmpty(quickUserName) && !TextUtils.isEmpty(quickCode)){
            quick_login_ll_all.setVisibility(View.VISIBLE);
            rl_login.setVisibility(View.GONE);
        }else{
            quick_login_ll_all.setVisibility(View.GONE);
            rl_login.setVisibility(View.VISIBLE);
        }
        ll_quick_login.setVisibility(View.GONE);
    }

    /**
     * Reached from the one-tap panel's back link. It shows the form whether or not a provider
     * account exists.
     */
    private void cutoverLogin(){
        quick_login_ll_all.setVisibility(View.GONE);
        rl_login.setVisibility(View.VISIBLE);
    }

    /**
     * 提供给应用层点击注册使用
     *
     * @param onClickListener
     */
    public void setRegisterOnClick(View.OnClickListener onClickListener) {
        tv_register.setOnClickListener(onClickListener);
        iv_login_qq.setOnClickListener(onClickListener);
        iv_login_wechat.setOnClickListener(onClickListener);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    //判断横竖屏
    private void checkHorizontalAndVertical() {
        if (acontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLoginLayoutWidth(true);//获取弹框布局尺寸
        } else {
            setLoginLayoutWidth(false);
        }
    }

    //登录界面宽度
    public void setLoginLayoutWidth(boolean isLandscape) {
        if (rl_login != null) {
            int width = acontext.getResources().getDisplayMetrics().widthPixels;
            if (isLandscape) {
                rl_login.getLayoutParams().width = 3 * width / 5;
                quick_login_ll_all.getLayoutParams().width = 2 * width / 5;
            } else {
                rl_login.getLayoutParams().width = 4 * width / 5;
                quick_login_ll_all.getLayoutParams().width = 3 * width / 5;
            }
        }
    }

    /**
     * 游客登陆
     */
    public void visitorLogin() {
        DialogUtil.showDialog(acontext, "正在登录...");
        new VisitorLoginAsyTask().execute();
    }

    //用户登录
    public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

        private boolean isAutoLogin;

        public UserLoginAsyTask(boolean isAutoLogin) {
            this.isAutoLogin = isAutoLogin;//自动登录标识
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject result = userInfo.buildJson(acontext);
            return GetDataImpl.getInstance(acontext).login(result.toString());
        }

        @Override
        protected void onPostExecute(final ResultCode resultCode) {
            // A manual login whose dialog has already been dismissed counts as cancelled, the same
            // as a switch.
            if ((isAutoLogin || DialogUtil.isShowing()) && !is_cut_login) {//自动登录或者正在显示登录动画，且没有切换登录
                super.onPostExecute(resultCode);
                if (DialogUtil.isShowing()) {
                    try {
                        DialogUtil.dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Code 1 means success. A null result or any other code falls through to the error
                // branch.
                if (resultCode != null && resultCode.code == 1) {//登录 成功

                    // An existing entry for this name is deleted and saved again, so the stored
                    // row carries the password from this response.
                    if (!UserLoginInfoDao.getInstance(acontext).findUserLoginInfoByName(resultCode.username) ) {
                        UserLoginInfoDao.getInstance(acontext).saveUserLoginInfo(resultCode.username, resultCode.password);
                    } else {
                        UserLoginInfoDao.getInstance(acontext).deleteUserLoginByName(resultCode.username);
                        UserLoginInfoDao.getInstance(acontext).saveUserLoginInfo(resultCode.username, resultCode.password);
                    }



                    // The static user is the same object as userInfo, so later writes to userInfo
                    // also change it. The server id and main URL from the response are published
                    // here for the rest of the SDK.
                    WancmsSDKAppService.userinfo = userInfo;
                    WancmsSDKAppService.userinfo.username = resultCode.username;
                    WancmsSDKAppService.serverid = resultCode.severid;
                    LoginMsgConfig.MAIN_URL = resultCode.sdk_url;
                    WancmsSDKAppService.isopenfloat = true;

                    // Starts the post-login chain: real-name check, identity dialog, notice board,
                    // then TrumpetActivity.
                    checkOpenBind(resultCode);
                } else {
                    showlogin();
                    // A null response is reported as code 0 with a generic message. The same code
                    // and message go to the listener and the toast.
                    int code = resultCode != null ? resultCode.code : 0;
                    String msg = resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服";
                    LoginErrorMsg loginErrorMsg = new LoginErrorMsg(code, msg);
                    loginListener.loginError(loginErrorMsg);
                    Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode != null && resultCode.code == 1) {//登录已取消，通知服务器退出
                ThreadPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            userInfo.username = resultCode.username;
                            WancmsSDKAppService.userinfo = userInfo;
                            JSONObject result = userInfo.outInfoToJson();
                            GetDataImpl.getInstance(acontext).loginOut(result.toString());
                            Logger.msg("用户取消登录...");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Sends the entered name and ID number for the logged-in user. Code "1" closes the dialog and
     * continues the chain. Any other code shows the server message and leaves the dialog open for
     * another try. A null result does nothing.
     */
    private void bingVerified(final ResultCode resultCode, final String name, final String idcard, final RealNameDialog realNameDialog, final String isForce) {
        new AsyncTask<Void, Void, BaseResult>() {
            @SuppressLint("WrongThread")
            @Override
            protected BaseResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(acontext).bindVerified(resultCode.username,name,idcard);
            }

            @Override
            protected void onPostExecute(BaseResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    if("1".equals(result.getCode())) {
                        realNameDialog.dismissDialog();
                        getLoginNoticeBoard(resultCode); //公告信息
                    } else {
                        Toast.makeText(acontext,result.getMsg(),Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Asks the server whether real-name data is needed for this user. When is_need is "1",
     * RealNameDialog is shown with the is_force value as its "isForce" argument. Submitting calls
     * bingVerified, and cancelling continues the chain. Otherwise the chain continues at once. A
     * null result ends the chain here with the activity still open.
     */
    private void checkOpenBind(final ResultCode resultCode) {
        new AsyncTask<Void, Void, VerifiedResult>() {
            @SuppressLint("WrongThread")
            @Override
            protected VerifiedResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(acontext).checkOpenBind(resultCode.username);
            }

            @Override
            protected void onPostExecute(final VerifiedResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    if ("1".equals(result.getIs_need())) {
                        final RealNameDialog realNameDialog = new RealNameDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("isForce",result.getIs_force());
                        realNameDialog.setArguments(bundle);
                        // The dialog is shown under the FloatDialogFragment class name as its tag,
                        // and only when the static activity is set.
                        if (acontext != null) realNameDialog.show(acontext.getSupportFragmentManager(), FloatDialogFragment.class.getName());

                        realNameDialog.setConfirmListener(new RealNameDialog.RealNameListener() {
                            @Override
                            public void submit(String name, String idcard) {
                                bingVerified(resultCode, name, idcard,realNameDialog,result.getIs_force());
                            }

                            @Override
                            public void cancel() {
                                getLoginNoticeBoard(resultCode); //公告信息
                            }
                        });
                    } else {
                        getLoginNoticeBoard(resultCode); //公告信息
                    }
                }
            }
        }.execute();
    }

    /**
     * When the login response's rz field is "1", an identity dialog is shown before the notice
     * board; otherwise the chain goes straight to getNoticeBoard. rz must not be null.
     */
    private void getLoginNoticeBoard(final ResultCode resultCode) {
        if (resultCode.rz.equals("1")) {
            final IdentifyDialog identifyDialog = new IdentifyDialog(acontext);
            identifyDialog.setCanceledOnTouchOutside(false);
            identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//此处不能删除，目前只能由此方法解决edittext无法获取焦点
            EditText et = new EditText(acontext);
            identifyDialog.setView(et);//不填下面的et获取不了焦点，无法弹出输入法
            identifyDialog.show();

            //延时 200ms 弹出键盘
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    identifyDialog.showKeyboard();
                }
            };
            // The TimerTask runs on the Timer's own background thread, not on the main thread.
            timer.schedule(task, 200);

            identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
                @Override
                public void doBind(final String realName, final String id) {
                    // An empty name or ID number shows a toast and sends nothing. A valid pair is
                    // sent; code 1 closes the dialog and continues, and any other code leaves the
                    // dialog open with a failure toast.
                    if (realName.equals("")) {
                        Toast.makeText(acontext, "请填写真实姓名", Toast.LENGTH_LONG).show();
                    } else if (id.equals("")) {
                        Toast.makeText(acontext, "请填写身份证号", Toast.LENGTH_LONG).show();
                    } else {
                        new AsyncTask<Void, Void, ResultCode>() {
                            @SuppressLint("WrongThread")
                            @Override
                            protected ResultCode doInBackground(Void... params) {
                                // The payload is the static user's name plus the two values typed
                                // into the dialog.
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("i", WancmsSDKAppService.userinfo.username);
                                    json.put("r", realName);
                                    json.put("id", id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return GetDataImpl.getInstance(acontext).identify(json.toString());
                            }

                            @Override
                            protected void onPostExecute(ResultCode result) {
                                super.onPostExecute(result);
                                if (result.code == 1) {
                                    identifyDialog.dismiss();
                                    getNoticeBoard();
                                } else {
                                    Toast.makeText(acontext, "认证失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    }
                }

                @Override
                public void doCancel() {
                    identifyDialog.dismiss();
                    getNoticeBoard();
                }
            });
        } else {
            getNoticeBoard();
        }
    }

    /**
     * The last step of the login chain. It sends game, agent, user and server ids, and stores the
     * returned login message whenever a response arrives. On code 1 it parses data. A "content" of
     * "null", or a recent notice for the same user, finishes the activity and starts
     * TrumpetActivity right away. Otherwise the notice is shown and that hand-off waits until the
     * notice is dismissed. A missing or failed response goes straight to the hand-off.
     */
    @SuppressLint("StaticFieldLeak")
    private void getNoticeBoard() {

        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                try {
                    json.put("c", WancmsSDKAppService.gameid);
                    json.put("b", WancmsSDKAppService.agentid);
                    json.put("z", WancmsSDKAppService.userinfo.username);
                    json.put("sid", WancmsSDKAppService.serverid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(acontext).getNoticeBoard(json.toString());
            }

            @Override
            protected void onPostExecute(final ResultCode result) {
                super.onPostExecute(result);

                if(result != null){
                    LoginMsgConfig.LOGIN_MSG = result.loginMsg;
                }

                if (result != null && result.code == 1) {
                    final JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result.data);
                        // getString returns the text "null" for a JSON null, so that literal is
                        // compared here.
                        if (jsonObject.getString("content").equals("null")) {
                            acontext.finish();
                            TrumpetActivity.setListener(loginListener);
                            TrumpetActivity.startSelf(acontext);
                        } else {
                            final String content = jsonObject.getString("content");
                            long lastShowTime = SaveUserInfoManager.getInstance(acontext).getAnnouncementTime(acontext);
                            long nowShow = System.currentTimeMillis();

                            String userName = SaveUserInfoManager.getInstance(acontext).getAnnouncementTimeUsername(acontext);
                            // 24 * 60 * 60 * 1000 = 86,400,000 ms. Because the outer test already
                            // requires a stored name, the inner test reduces to comparing names.
                            // For example, a notice shown 10 hours ago to "abc" is skipped when
                            // "abc" logs in again, but shown when "xyz" logs in.
                            if(nowShow - lastShowTime < 24 * 60 * 60 * 1000 && !TextUtils.isEmpty(userName) ){//判断是否在24小时前显示过公告
                                if(TextUtils.isEmpty(userName) || (!TextUtils.isEmpty(userName) && WancmsSDKAppService.userinfo.username.equals(userName))){//判断是否还是之前同一个用户登录
                                    acontext.finish();
                                    TrumpetActivity.setListener(loginListener);
                                    TrumpetActivity.startSelf(acontext);
                                    return;
                                }
                            }

                            final NoticeBoardFragment noticeBoardFragment = new NoticeBoardFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("content", content);

                            noticeBoardFragment.setArguments(bundle);
                            noticeBoardFragment.show(acontext.getSupportFragmentManager(), NoticeBoardFragment.class.getName());
                            noticeBoardFragment.setClicklistener(new NoticeBoardFragment.ClickListenerInterface() {
                                @Override
                                public void doCancel() {
                                    noticeBoardFragment.dismiss();
                                    new AsyncTask<Void, Void, ResultCode>() {
                                        @SuppressLint("WrongThread")
                                        @Override
                                        protected ResultCode doInBackground(Void... params) {
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("c", WancmsSDKAppService.gameid);
                                                json.put("b", WancmsSDKAppService.agentid);
                                                json.put("z", WancmsSDKAppService.userinfo.username);
                                                // The notice's own id from the parsed data goes into
                                                // this report, along with the game, agent and user.
                                                json.put("tt", jsonObject.getString("id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return GetDataImpl.getInstance(acontext).getNoticeBoardMsgChange(json.toString());
                                        }

                                        @Override
                                        protected void onPostExecute(ResultCode result) {
                                            super.onPostExecute(result);
                                            // The activity finishes and TrumpetActivity starts
                                            // once this report returns, whatever its result,
                                            // including null.
                                            acontext.finish();
                                            TrumpetActivity.setListener(loginListener);
                                            TrumpetActivity.startSelf(acontext);
                                        }
                                    }.execute();
                                }

                            });
                        }
                    } catch (Exception e) {
                    }

                } else {
                    acontext.finish();
                    TrumpetActivity.setListener(loginListener);
                    TrumpetActivity.startSelf(acontext);
                }
            }
        }.execute();
    }

    /**
     * Logs in as a visitor with JSON built from userInfo. On success it publishes the returned
     * username and starts WancmsSDKAppService with a login_success extra. It then goes straight to
     * getNoticeBoard, skipping the real-name and identity steps. Failure is handled like a manual
     * login failure. This path does not check is_cut_login.
     */
    public class VisitorLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject result = userInfo.buildVisitorJson(acontext);
            return GetDataImpl.getInstance(acontext).visitorLogin(result.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            try {
                // The dialog is dismissed before the result is inspected, whether the login
                // succeeded or failed.
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultCode != null && resultCode.code == 1) {//登录成功
                userInfo.username = resultCode.username;//获取返回的用户名
                WancmsSDKAppService.userinfo = userInfo;
                Intent serviceIntent = new Intent(acontext, WancmsSDKAppService.class);
                serviceIntent.putExtra("login_success", "login_success");
                acontext.startService(serviceIntent);
                getNoticeBoard();

                // The phone-binding screen opens when orderid is "1", after the notice request has
                // already started. orderid must not be null on success.
                if (resultCode.orderid.equals("1")){
                    Intent intent = new Intent(acontext, PhoneBindingActivity.class);
                    acontext.startActivity(intent);
                }
            } else {//登录失败
                showlogin();
                int code = resultCode != null ? resultCode.code : 0;
                String msg = resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服";
                LoginErrorMsg loginErrorMsg = new LoginErrorMsg(code, msg);
                loginListener.loginError(loginErrorMsg);
                Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When the companion package is installed, it kills any running process with that name and
     * relaunches it with CLEAR_TASK and the given actionId extra. The launch intent must not be
     * null. When the package is missing, the download URL from UConstants is opened with
     * ACTION_VIEW instead.
     */
    private void jumpAPP(int actionId){

        if (Util.isAppInstalled(acontext,"com.lecheng.vplay.android")) {
            if (Util.isRunning(acontext, "com.lecheng.vplay.android")) {//已运行
                ActivityManager mActivityManager = (ActivityManager) acontext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : mRunningProcess) {
                    if (process.processName.equals("com.lecheng.vplay.android")) {
                        android.os.Process.killProcess(process.pid);
                    }
                }
            }
            PackageManager packageManager = acontext.getPackageManager();
            Intent it = packageManager.getLaunchIntentForPackage("com.lecheng.vplay.android");
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            Bundle bundle = new Bundle();
            bundle.putInt("actionId",actionId);

            it.putExtras(bundle);

            acontext.startActivity(it);
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String url = UConstants.getInstance().getJumpAppUrl2();
            intent.setData(Uri.parse(url));
            acontext.startActivity(intent);
        }
    }
}
