/*
 * Lets the user held in WancmsSDKAppService.userinfo bind a phone number and a password to that
 * account. onCreate builds a WancmsUserInfo with that username and wires the controls through
 * initView. onClick validates input, copies it into userInfo and starts one of two AsyncTasks.
 * GetIdentifyCodeTask requests a verification code for the phone and starts a countdown on its
 * button; VisitorBindingTask sends the phone, password and code, shows the outcome and closes the
 * activity. The static acontext is used for the toasts and resource lookups and is set in onCreate
 * before initView runs.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.WancmsUserInfo;
import com.fendevio.sdk.util.CountDownTimerUtils;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 手机绑定成为正式用户的界面
 */
public class PhoneBindingActivity extends BaseActivity implements	View.OnClickListener{
	/**
	 * Static reference to the current instance; it is set in onCreate and again in initView, and
	 * both tasks read it when they finish.
	 */
	public static Activity acontext;
    private static OnLoginListener loginListener;
	private EditText et_username;
	private EditText et_pwd;
	private Button btn_game_in;
	private Button btn_get_identifycode;//获取验证码
    private EditText et_yzm; //输入验证码的文本框
	private Button btn_cancel;
	private ImageView iv_pwdisshow;
	private boolean is_pwdshow=false;
	
	/**
	 * Created in onCreate. onClick fills its fields before starting a task, and the tasks build
	 * their request JSON from it.
	 */
	private WancmsUserInfo userInfo;
	
	/**
	 * 初始化控件
	 */
	public void initView(Activity acontext)
	{
		PhoneBindingActivity.acontext = acontext;
		et_username = (EditText) findViewById(MResource.getIdByName(acontext,"id",
				"et_username"));
		et_pwd = (EditText) findViewById(MResource.getIdByName(acontext,"id", "et_pwd"));
        et_yzm = (EditText) findViewById(MResource.getIdByName(acontext,"id", "et_yzm"));
		iv_pwdisshow=(ImageView)findViewById(MResource.getIdByName(acontext,"id", "iv_pwdishow"));
		btn_game_in = (Button) findViewById(MResource.getIdByName(acontext,"id", "btn_game_in"));
		btn_get_identifycode=(Button) findViewById(MResource.getIdByName(acontext,"id", "btn_get_identifycode"));
		btn_cancel = (Button) findViewById(MResource.getIdByName(acontext,"id", "btn_cancel"));
		
		et_username.setOnClickListener(this);
        et_yzm.setOnClickListener(this);
		et_pwd.setOnClickListener(this);
		iv_pwdisshow.setOnClickListener(this);
		btn_game_in.setOnClickListener(this);
		btn_get_identifycode.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Bind button: the checks run in order, and the first one that fails shows its toast and
		// returns. An empty phone field, for example, stops the checks before the code or password
		// is examined.
		if (v.getId() == MResource.getIdByName(acontext,"id",
				"btn_game_in")) {//点击绑定账号按钮

			String loginName = et_username.getText().toString().trim();

			String pwd = et_pwd.getText().toString().trim();
			
			// Matches any character in the common CJK ideograph range; find() rejects the input if
			// even one such character is present.
			Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

			String identifyCode = et_yzm.getText().toString().trim();

			// 判断用户名是否输入
			if (TextUtils.isEmpty(loginName)) {
				Toast.makeText(acontext, "请输入手机号",
				Toast.LENGTH_SHORT).show();
				return;
			}
			//判断验证码是否输入
			if (TextUtils.isEmpty(identifyCode)) {
				Toast.makeText(acontext, "请输入验证码",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 判断密码是否输入
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(acontext, "请输入密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The phone must be 6 to 12 characters long with no CJK characters. "12345678901" (11
			// characters) passes; "12345" (5 characters) fails.
			if (loginName.length() < 6 || loginName.length() > 12 || p.matcher(loginName).find()) {
				Toast.makeText(acontext, "11位手机号", Toast.LENGTH_SHORT).show();
				return;
			}

			// The same rule applies to the password: "abc123" passes at length 6, "abc12" fails at
			// 5, and anything longer than 12 fails.
			if (pwd.length() < 6 || pwd.length() > 12 || p.matcher(pwd).find()) {
				Toast.makeText(acontext, "密码只能由6到12位英文或数字组成",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Copies the trimmed input into userInfo, which VisitorBindingTask serialises on its
			// worker thread.
			userInfo.phone=et_username.getText().toString().trim();
			userInfo.password=et_pwd.getText().toString().trim();
            userInfo.identifycode=et_yzm.getText().toString().trim();
			
			// This progress dialog is dismissed in VisitorBindingTask.onPostExecute.
			DialogUtil.showDialog(acontext, "正在绑定手机号...");

			new VisitorBindingTask().execute();
		}
		
		 // Toggles the password between masked and plain input. After the input type changes, the
		 // cursor is moved back to the end of the existing text.
		 if (iv_pwdisshow != null && v.getId() == iv_pwdisshow.getId()) {
	            if (is_pwdshow) {
	                is_pwdshow = false;
	                iv_pwdisshow.setImageResource(MResource.getIdByName(acontext,"drawable","wancms_eye_close"));
	                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	                Editable etable = et_pwd.getText();
	                Selection.setSelection(etable, etable.length());
	            } else {
	                iv_pwdisshow.setImageResource(MResource.getIdByName(acontext,"drawable","wancms_eye_open"));
	                is_pwdshow = true;
	                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	                Editable etable = et_pwd.getText();
	                Selection.setSelection(etable, etable.length());
	            }
	        }
        //获取验证码
        if(btn_get_identifycode !=null && v.getId() == btn_get_identifycode.getId()){
            String loginName = et_username.getText().toString().trim();
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            // 判断用户名是否输入
            if (TextUtils.isEmpty(loginName)) {
                Toast.makeText(acontext, "请输入手机号",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Stricter than the bind check: the phone must be exactly 11 characters with no CJK
            // characters, so a 10-character entry is rejected here.
            if (loginName.length() != 11 || p.matcher(loginName).find()) {
                Toast.makeText(acontext, "手机号只能由11位数字组成",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            userInfo.phone = et_username.getText().toString().trim();
            // Repeats the 11-character test on the untrimmed text. An entry padded with spaces
            // passes the trimmed check above but ends up in the else toast here.
            if (et_username.getText() != null && et_username.getText().toString().length() == 11) {
                new GetIdentifyCodeTask().execute();
            } else {
                Toast.makeText(acontext, "手机号码为空或者非11位数字号码", Toast.LENGTH_SHORT).show();
            }
        }

		 // Closes the activity without binding.
		 if (btn_cancel != null && v.getId() == btn_cancel.getId()) {
	            this.finish();
	        }
	}

	
	/**
	 * 手机绑定账户的异步任务
	 */
	private class VisitorBindingTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			// Runs on the worker thread; userInfo was filled on the main thread before execute()
			// was called.
			JSONObject json = userInfo.buildVisitorBindingJson(acontext);
			return GetDataImpl.getInstance(acontext).visitorLoginBinding(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			// The dismiss call is wrapped so that an exception from DialogUtil is only printed and
			// the result is still handled.
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A code of 1 means success. Any other code shows the server message, or the fixed
			// text when msg is null.
			if (result.code==1) {
				Toast.makeText(
						PhoneBindingActivity.acontext,
						"手机绑定成功!",
                        Toast.LENGTH_SHORT).show();
			} else {
				String msg = "参数错误";
				if (result.msg != null) {
					msg = result.msg;
				}
				Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
			}
			// The activity closes after either outcome, so a failed bind does not stay on this
			// screen for a retry.
			finish();
		}
	}

    /**
     * 获取验证码的异步任务
     */
    private class GetIdentifyCodeTask extends AsyncTask<Void,Void,ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... params) {
            //生成获取验证码请求的json
            JSONObject json = userInfo.buildIdentifyJson();
            return GetDataImpl.getInstance(acontext).getIdentifyCode(json.toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            // On success a CountDownTimerUtils is built on the code button with 60000 and 1000 and
            // started. On failure no countdown starts and the button is left as it was.
            if(result.code==1){
                //创建一个验证码倒计时类对象
                CountDownTimerUtils downTimer = new CountDownTimerUtils(acontext, btn_get_identifycode, 60000, 1000);
                downTimer.start(); //启动验证码倒计时
                Toast.makeText(acontext,"获取验证码成功,请查看手机!",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(acontext,result.msg!=null?result.msg:"参数错误",Toast.LENGTH_SHORT).show();
            }
        }
    }

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, so it runs right after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 没有标题
		setContentView(MResource.getIdByName(this,"layout","wancms_phonebinding"));
		// Assigned before initView so that the lookups there can use it. The username is copied
		// from the global userinfo, which must already be set.
		PhoneBindingActivity.acontext = this;
		userInfo = new WancmsUserInfo();
		userInfo.username= WancmsSDKAppService.userinfo.username;
		this.initView(acontext);
	}
	

}
