/*
 * Drives the SDK's registration screen: it inflates a layout looked up by name, wires its views to
 * one click handler, and switches between phone registration, account registration and a one-key
 * panel. Each registration path fills the shared userinfo object and runs a background task. On
 * success, that task logs in with the returned credentials. A successful login caches the
 * credentials, publishes them to WancmsSDKAppService and asks the server whether real-name
 * verification is needed. showRegisterDialog then ends every successful path by finishing the
 * activity and starting TrumpetActivity. The activity and login listener are static fields, so the
 * most recently constructed view supplies them to every task.
 */
package com.fendevio.sdk.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.db.UserLoginInfoDao;
import com.fendevio.sdk.domain.BaseResult;
import com.fendevio.sdk.domain.LoginErrorMsg;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.VerifiedResult;
import com.fendevio.sdk.domain.WancmsUserInfo;
import com.fendevio.sdk.floatwindow.FloatWebActivity;
import com.fendevio.sdk.ui.FloatDialogFragment;
import com.fendevio.sdk.ui.LoginActivity;
import com.fendevio.sdk.ui.TrumpetActivity;
import com.fendevio.sdk.util.CountDownTimerUtils;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Md5Util;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.widget.dialog.RealNameDialog;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Screen logic only: getContentView hands the inflated view to the host, and every click reaches
 * onClick because each view is registered with this object.
 */
public class RegisterView extends BaseView {
	private WancmsUserInfo userinfo;// 用户实体对象
	/**
	 * Username produced by one-key registration; empty until UserOneKeyRegisterTask succeeds.
	 */
	private String uname = "";
	private boolean is_pwdshow = false;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps iv_agree to clear it.
	 */
	private boolean isAgree = true;
	public static boolean REGISTER_FIST = false;// 首次手机登录标识
	public static boolean isSelfRegister = false;// 自己注册后，自己登录标识
	public static String username, pwd;// 注册后的用户名和密码
	public boolean isNormalRegister = false;// 是否普通注册
	/**
	 * Holds the mode the next tap on normal_register will enter, INTO_NORMAL (0) or INTO_PHONE
	 * (1); intoNormalRegister and intoPhoneRegister each set it to the other mode.
	 */
	public int flag = 1;
	/** 是否进入普通注册界面 */
	public boolean isGoNormal = false;
	/** 是否为手机注册 */
	public static boolean isMobileRegister = false;
	/** 一键注册协议 */
	private boolean isyijianAgree = true;
	private TextView yijian_user_aggrement;
	private ImageView yijian_agree;
	private TextView text_yijian;
	private RelativeLayout rl_login;
	/** 一键注册背景 */
	private RelativeLayout rl_yijianzhuce;
	private EditText edit_password;
	private Button yijian_sure;
	private TextView yijian_qiehuan;
	private ImageView yijian_back;
	private EditText et_username, et_pwd;
	private TextView tv_cut;
	private TextView tv_user_aggrement;
	private TextView tv_logo;
	private ImageView iv_agree;
	private ImageView iv_user;
	private ImageView iv_pwdisshow;
	private Button btn_game_in; //注册按钮
	private Button btn_get_identifycode;// 获取验证码按钮
	private TextView normal_register;// 普通注册按钮
	private EditText et_nromal_account;//手机验证码
	private RelativeLayout rl_username;
	private ImageView back31;
	/**
	 * Static and overwritten by each constructor, so every task and dialog uses the activity of
	 * the latest RegisterView.
	 */
	public static FragmentActivity acontext;
	private static OnLoginListener loginListener;
	/**
	 * Values for flag; the switch in onClick maps them to intoNormalRegister and
	 * intoPhoneRegister.
	 */
	private static final int INTO_NORMAL = 0;
	private static final int INTO_PHONE = 1;

	/**
	 * Builds the whole screen. Views are looked up through MResource by resource name, and
	 * intoPhoneRegister must run after every lookup because it touches most of these fields.
	 */
	@SuppressLint("WrongConstant")
	@SuppressWarnings("static-access")
	public RegisterView(FragmentActivity acontext, OnLoginListener loginListener) {
		this.acontext = acontext;
		inflater = (LayoutInflater) acontext.getSystemService(acontext.LAYOUT_INFLATER_SERVICE);
		this.loginListener = loginListener;
		// Inflated with a null parent, so the host attaches the view itself through
		// getContentView.
		content_view = inflater.inflate(MResource.getIdByName(acontext, "layout", "wancms_register"), null);
		initData();

		yijian_user_aggrement = content_view.findViewById(MResource.getIdByName(acontext, "id", "yijian_user_aggrement"));
		yijian_user_aggrement.setOnClickListener(this);
		yijian_agree = content_view.findViewById(MResource.getIdByName(acontext, "id", "yijian_agree"));
		yijian_agree.setOnClickListener(this);
		text_yijian = content_view.findViewById(MResource.getIdByName(acontext, "id", "text_yijian"));
		text_yijian.setOnClickListener(this);
		rl_login = content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_login"));
		rl_yijianzhuce = content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_yijianzhuce"));
		edit_password = content_view.findViewById(MResource.getIdByName(acontext, "id", "edit_password"));
		yijian_sure = content_view.findViewById(MResource.getIdByName(acontext, "id", "yijian_sure"));
		yijian_qiehuan = content_view.findViewById(MResource.getIdByName(acontext, "id", "yijian_qiehuan"));
		yijian_qiehuan.setOnClickListener(this);
		yijian_back = content_view.findViewById(MResource.getIdByName(acontext, "id", "yijian_back"));
		yijian_back.setOnClickListener(this);
		yijian_sure.setOnClickListener(this);

		et_username = content_view.findViewById(MResource.getIdByName(acontext, "id", "et_username"));
		et_pwd = content_view.findViewById(MResource.getIdByName(acontext, "id", "et_pwd"));

		tv_cut = content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_cut"));
		tv_user_aggrement = content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_user_aggrement"));
		tv_logo = content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_logo"));
		iv_agree = content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_agree"));
		iv_user = content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_user"));
		iv_pwdisshow = content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_pwdishow"));
		btn_game_in = content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_game_in"));
		btn_get_identifycode = content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_get_identifycode"));
		normal_register = content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_normalregister"));
		et_nromal_account = content_view.findViewById(MResource.getIdByName(acontext, "id", "et_normal_account"));
		rl_username = content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_username"));
		back31 = content_view.findViewById(MResource.getIdByName(acontext, "id", "back31"));
		back31.setOnClickListener(this);
		normal_register.setOnClickListener(this); //普通注册

		// 下划线
		normal_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 注册按钮的监听
		btn_game_in.setOnClickListener(this);
		tv_user_aggrement.setOnClickListener(this);
		iv_agree.setOnClickListener(this);
		iv_pwdisshow.setOnClickListener(this);
		btn_get_identifycode.setOnClickListener(this);
		et_username.setText(uname);

		// Sets flag to INTO_NORMAL, so the first tap on the switch text opens account
		// registration, even though the field starts at 1.
		intoPhoneRegister();//默认进入手机注册
		// Runs last because setLoginLayoutWidth needs rl_login and rl_yijianzhuce already found.
		checkHorizontalAndVertical();
	}

	/**
	 * 实名认证
	 */
	private void bingVerified(final ResultCode result, final String realname, final String idcard, final RealNameDialog realNameDialog, final String isForce){
		// Sends the entered real name and ID number for the account in result. On code "1" it
		// closes the dialog and continues to showRegisterDialog. On any other code it shows the
		// server message and leaves the dialog open so the user can resubmit. A null result does
		// nothing.
		new AsyncTask<Void, Void, BaseResult>() {

			@SuppressLint("WrongThread")
			@SuppressWarnings("static-access")
			@Override
			protected BaseResult doInBackground(Void... voids) {
				return GetDataImpl.getInstance(acontext).bindVerified(result.username, realname, idcard);
			}

			@Override
			protected void onPostExecute(BaseResult bindResult) {
				super.onPostExecute(bindResult);
				if(bindResult != null){
					if("1".equals(bindResult.getCode())){
						realNameDialog.dismissDialog();

						 showRegisterDialog(result);
					}else{
						Toast.makeText(acontext, bindResult.getMsg(), Toast.LENGTH_LONG).show();
					}
				}
			}
		}.execute();
	}

	/**
	 * Re-sizes the panels for the current orientation, for example half the width in landscape.
	 */
	private void checkHorizontalAndVertical() {
		if (acontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLoginLayoutWidth(true);
		} else {
			setLoginLayoutWidth(false);
		}
	}

	/**
	 * 打开实名认证提示
	 */
	private void checkOpenBind(final ResultCode result){
		// Asks the server whether the newly logged-in account needs real-name verification. If it
		// does, a RealNameDialog is shown, and its cancel and submit callbacks both lead back to
		// showRegisterDialog. A null result stops the flow here.
		new AsyncTask<Void, Void, VerifiedResult>() {

			@SuppressLint("WrongThread")
			@SuppressWarnings("static-access")
			@Override
			protected VerifiedResult doInBackground(Void... voids) {
				return GetDataImpl.getInstance(acontext).checkOpenBind(result.username);
			}

			@Override
			protected void onPostExecute(final VerifiedResult verifiedResult) {
				super.onPostExecute(verifiedResult);
				if(verifiedResult != null){
					if("1".equals(verifiedResult.getIs_need())){
						final RealNameDialog realNameDialog = new RealNameDialog();

						Bundle bundle = new Bundle();
						// The server's is_force value is passed to the dialog through its
						// arguments bundle.
						bundle.putString("isForce", verifiedResult.getIs_force());
						realNameDialog.setArguments(bundle);
						realNameDialog.show(acontext.getSupportFragmentManager(), FloatDialogFragment.class.getName());

						realNameDialog.setConfirmListener(new RealNameDialog.RealNameListener() {
							@Override
							public void cancel() {
								// Cancelling skips verification but still finishes registration.
								showRegisterDialog(result);
							}

							@Override
							public void submit(String realName, String idCard) {
								bingVerified(result, realName, idCard, realNameDialog, verifiedResult.getIs_force());
							}
						});

					}else{
						// No verification needed, so go straight to the success handling.
						showRegisterDialog(result);
					}
				}
			}
		}.execute();
	}

	/**
	 * Seeds userinfo with the device identity that every request JSON is built from.
	 */
	private void initData() {
		userinfo = new WancmsUserInfo();
		// Uses the saved "imei" value unless it is empty; otherwise it falls back to the value
		// held by WancmsSDKAppService.dm.
		userinfo.imeil = SaveUserInfoManager.getInstance(acontext).get("imei").equals("") ? WancmsSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(acontext).get("imei");
		userinfo.deviceinfo = WancmsSDKAppService.dm.deviceinfo;
		userinfo.agent = WancmsSDKAppService.agentid;
	}

	/**
	 * 进入普通注册
	 */
	private void intoNormalRegister() {
		// The same EditText serves as the account field here and as the verification-code field in
		// phone mode. Because of this, it is cleared on every switch.
		et_nromal_account.setVisibility(View.VISIBLE);
		btn_get_identifycode.setVisibility(View.GONE);
		et_nromal_account.setHint("请输入账号");
		rl_username.setVisibility(View.GONE);
		et_nromal_account.setText("");
		et_pwd.setText("");
		tv_logo.setText("普通注册");
		normal_register.setText("手机账号注册");
		et_nromal_account.requestFocus();
		// Sets both mode flags together; onClick reads isMobileRegister to choose the validation
		// and task.
		isNormalRegister = true;
		isMobileRegister = false;
		// 下次点击切换按钮时进入手机注册
		flag = INTO_PHONE;
	}

	/**
	 * 进入手机注册
	 */
	private void intoPhoneRegister() {
		// In phone mode, et_username holds the phone number and et_nromal_account holds the SMS
		// code.
		isNormalRegister = false;
		isMobileRegister = true;
		btn_get_identifycode.setVisibility(View.VISIBLE);
		et_nromal_account.setVisibility(View.VISIBLE);
		// The shared field is emptied again so an account name typed in normal mode is not sent as
		// a code.
		et_nromal_account.setHint("请输入验证码");
		et_nromal_account.setText("");
		et_pwd.setText("");
		rl_username.setVisibility(View.VISIBLE);
		rl_username.requestFocus();
		tv_logo.setText("手机注册");
		normal_register.setText("账号注册 ");
		et_username.setText("");
		// 下次点击切换按钮时进入普通注册
		flag = INTO_NORMAL;
	}

	/**
	 * 显示注册成功弹窗
	 */
	private void showRegisterDialog(final ResultCode code){
		// A credentials dialog appears only for non-phone registrations. Every branch finishes the
		// activity and hands loginListener to TrumpetActivity before starting it.
		if(!isMobileRegister){
			String isShowDialog = SaveUserInfoManager.getInstance(acontext).get("IsShowDialog");
			// Skips the dialog once doConfirm has saved this exact value under "IsShowDialog".
			if (!isShowDialog.equals("不再提示")) {
				// Shows the registered username and password from the login result so the user can
				// note them.
				final RegisterDialog registerDialog = new RegisterDialog(acontext, code.username, code.password, 1);
				registerDialog.setCanceledOnTouchOutside(false);// 点击外部不可关闭
				registerDialog.show();
				registerDialog.setClicklistener(new RegisterDialog.ClickListenerInterface() {

					@Override
					public void doCancel() {

						registerDialog.dismiss();
						acontext.finish();
						TrumpetActivity.setListener(loginListener);
						TrumpetActivity.startSelf(acontext);
					}

					@Override
					public void doConfirm() {
						// Confirming saves the preference, so later non-phone registrations go
						// straight to TrumpetActivity.
						SaveUserInfoManager.getInstance(acontext).save("IsShowDialog", "不再提示");
						registerDialog.dismiss();
						acontext.finish();
						TrumpetActivity.setListener(loginListener);
						TrumpetActivity.startSelf(acontext);
					}

					@Override
					public void doBind() {
						// doBind also opens the user-centre page. url() reads
						// WancmsSDKAppService.userinfo, which a successful login has already set.
						registerDialog.dismiss();
						TrumpetActivity.setListener(loginListener);
						TrumpetActivity.startSelf(acontext);
						web("用户中心", url(UConstants.getInstance().getURLFloatUSER()));
						acontext.finish();


					}
				});

			} else {
				// Preference saved earlier, so the activity finishes without a dialog.
				acontext.finish();
				TrumpetActivity.setListener(loginListener);
				TrumpetActivity.startSelf(acontext);
			}

		}else{
			// Phone registrations never show the credentials dialog.
			acontext.finish();
			TrumpetActivity.setListener(loginListener);
			TrumpetActivity.startSelf(acontext);
		}

	}

	/**
	 * 一键注册方法
	 */
	public void OneKeyRegister() {
		// 初始化数据
		if (userinfo == null) {
			// Only rebuilds device data if userinfo was cleared; the result fills
			// userinfo.username for yijian_sure.
			initData();
		}
		// 开启异步线程
		new UserOneKeyRegisterTask().execute();

	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * 登录方法
	 * 
	 * @param username
	 * @param password
	 * @param isSilent
	 */
	public void login(String username, String password, boolean isSilent) {

		// The task reads userinfo on its background thread, so the credentials must be set before
		// execute.
		userinfo.username = username;
		userinfo.password = password;
		// 开启异步线程
		DialogUtil.showDialog(acontext, "正在登录...");
		new UserLoginAsyTask(isSilent).execute();

	}

	/**
	 * Logs in with the JSON built from userinfo. A successful result is cached and published, then
	 * passed to checkOpenBind.
	 */
	public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
		private boolean isSilent;

		public UserLoginAsyTask(boolean isSilent) {
			this.isSilent = isSilent;
		}

		@SuppressWarnings("static-access")
		@Override
		protected ResultCode doInBackground(Void... params) {
			// buildJson needs the context and runs off the UI thread together with the network
			// call.
			JSONObject json = userinfo.buildJson(acontext);
			return GetDataImpl.getInstance(acontext).login(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			// A silent login, or one whose progress dialog is already gone, ignores the result
			// completely, so no listener callback fires.
			if (!isSilent) {
				if (DialogUtil.isShowing()) {
					super.onPostExecute(result);
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Success means a non-null result with code 1; anything else goes to the error
					// branch below.
					if (result != null && result.code == 1) {

						// 本地缓存账号密码
						if (!UserLoginInfoDao.getInstance(acontext).findUserLoginInfoByName(result.username)) {
							// 用户账号、密码缓存
							UserLoginInfoDao.getInstance(acontext).saveUserLoginInfo(result.username, result.password);
						} else {
							// An existing entry for the name is deleted before saving, so the
							// stored password is replaced instead of added beside the old one.
							UserLoginInfoDao.getInstance(acontext).deleteUserLoginByName(result.username);
							UserLoginInfoDao.getInstance(acontext).saveUserLoginInfo(result.username, result.password);
						}
						// Later SDK calls read these globals, including url(), serverid and the
						// floating-window flag.
						WancmsSDKAppService.userinfo = userinfo;
						WancmsSDKAppService.serverid = result.severid;
						LoginMsgConfig.MAIN_URL = result.sdk_url;
						WancmsSDKAppService.isopenfloat = true;

						// 是否需要实名认证
						checkOpenBind(result);
					} else {
						// A null result is reported with code 0 and a fixed server-error text.
						// Otherwise the server's own code and message are passed on.
						int code = 0;
						String msg = "";

						if (result == null) {
							msg = "服务器内部错误，请您联系客服";
						} else {
							code = result.code;
							msg = result.msg;
						}
						LoginErrorMsg mLoginErrorMsg = new LoginErrorMsg(code, msg);
						// The listener hears about the failure, and a toast also shows it to the
						// user.
						loginListener.loginError(mLoginErrorMsg);
						Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

	/**
	 * 一键注册
	 */
	private class UserOneKeyRegisterTask extends AsyncTask<Void, Void, ResultCode> {
		public LoginActivity.onRegisterBack onRegisterBack;

		@SuppressWarnings("static-access")
		@Override
		protected ResultCode doInBackground(Void... params) {
			// Sends only device information; the server returns a generated username.
			JSONObject json = userinfo.deviceInfoToJson();
			return GetDataImpl.getInstance(acontext).UserOneKeyRegister(json.toString());
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On success, the generated name goes into et_username and userinfo, so a later
			// yijian_sure tap registers it with the password typed there. Failure is silent.
			if (result != null && result.code == 1) {
				et_username.setText(result.username);
				userinfo.username = result.username;
				uname = result.username;
			}
		}
	}

	/**
	 * 注册方法
	 */
	private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@SuppressWarnings("static-access")
		@Override
		protected ResultCode doInBackground(Void... params) {

			// 返回json对象
			JSONObject json = userinfo.buildRegisterJson();

			return GetDataImpl.getInstance(acontext).register(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				// Code 1 stores the returned credentials in the static fields and logs in right
				// away. Any other code shows the server message, or a fixed fallback text when msg
				// is null.
				if (result.code == 1) {
					isSelfRegister = true;
					username = result.username;
					pwd = result.password;
					// Passing false for isSilent makes the login result lead on to verification
					// and the success dialog.
					login(username, pwd, false);
				} else {
					Toast.makeText(acontext, result.msg != null ? result.msg : "参数错误", Toast.LENGTH_SHORT).show();
				}

			} else {

				String msg = "";
				if (result == null) {
					msg = "服务器内部错误，请您联系客服";
				} else {
					msg = result.msg;
				}
				Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 手机注册
	 */
	private class MobileRegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@SuppressWarnings("static-access")
		@Override
		protected ResultCode doInBackground(Void... params) {

			// 返回json对象
			JSONObject json = userinfo.buildRegisterJson();

			// Same body as the account registration task, sent to the mobile endpoint. It also
			// carries the SMS code set in onClick.
			return GetDataImpl.getInstance(acontext).mobileRegister(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				if (result.code == -7) {
					Toast.makeText(acontext, "此手机号已经注册过!", Toast.LENGTH_SHORT).show();
				}
				if (result.code == 1) {
					// Marks a first phone login in addition to the flags set for account
					// registration.
					REGISTER_FIST = true;
					isSelfRegister = true;
					username = result.username;
					pwd = result.password;
					login(username, pwd, false);
				} else {
					Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
				}
			} else {

				String msg = "";
				if (result == null) {
					msg = "服务器内部错误，请您联系客服";
				} else {
					msg = result.msg;
				}
				Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 获取验证码
	 */
	private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {
		@SuppressWarnings("static-access")
		@Override
		protected ResultCode doInBackground(Void... params) {
			// The body comes from userinfo.phone and username, which the code-button handler sets
			// before starting this task.
			JSONObject json = userinfo.buildIdentifyJson();
			return GetDataImpl.getInstance(acontext).getIdentifyCode(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);

			if (result.code == 1) {
				// On success, a countdown helper is bound to the code button, with a 60000 ms
				// total and a 1000 ms step, which is 60 ticks.
				CountDownTimerUtils downTimer = new CountDownTimerUtils(acontext, btn_get_identifycode, 60000L, 1000L);
				downTimer.start();
				Toast.makeText(acontext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(acontext, result.msg != null ? result.msg : "参数错误", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * One handler for every view registered in the constructor. Each block compares view ids
	 * separately, and the blocks that return early end the call after showing a toast.
	 */
	@Override
	public void onClick(View v) {
		// Toggles the one-key agreement and swaps the checkbox image to match the new state.
		if (v.getId() == yijian_agree.getId()) {
			if (isyijianAgree) {
				isyijianAgree = false;
				yijian_agree.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_corner_square"));
			} else {
				isyijianAgree = true;
				yijian_agree.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_crossout"));
			}
		}
		if (v.getId() == yijian_back.getId()) {
			acontext.finish();
		}
		// Opens the one-key panel and marks the flow as non-phone so the success path shows the
		// credentials dialog. The request for a generated username starts at once.
		if (v.getId() == text_yijian.getId()) {
			rl_login.setVisibility(View.GONE);
			isMobileRegister = false;
			OneKeyRegister();
			rl_yijianzhuce.setVisibility(View.VISIBLE);
		}

		if (v.getId() == yijian_qiehuan.getId()) {
			rl_login.setVisibility(View.VISIBLE);
			// Returning from the one-key panel restores isMobileRegister from the current mode,
			// because entering the panel forced it to false.
			isMobileRegister = !isNormalRegister;
			et_nromal_account.setText("");
			et_username.setText("");
			rl_yijianzhuce.setVisibility(View.GONE);
		}
		// Registers the one-key username with the password typed in the panel.
		if (v.getId() == yijian_sure.getId()) {
			String passWord = edit_password.getText().toString().trim();
			if (TextUtils.isEmpty(edit_password.getText().toString().trim())) {
				Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Matches any character in the CJK ideograph range; together with the length limit,
			// for example, "abc12" (5 chars) is rejected and "abc123" is accepted.
			Pattern ch = Pattern.compile("[\u4e00-\u9fa5]");
			if (passWord.length() < 6 || passWord.length() > 12 || ch.matcher(passWord).find()) {
				Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			}
			if (passWord.length() < 6 || passWord.length() > 12 || ch.matcher(passWord).find()) {
				Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			}
			// Checked after the password rules, so a bad password is reported first.
			if (!isyijianAgree) {
				Toast.makeText(acontext, "您还没有同意用户协议!", Toast.LENGTH_SHORT).show();
				return;
			}
			// userinfo.username already holds the generated name from UserOneKeyRegisterTask.
			userinfo.password = passWord;
			DialogUtil.showDialog(acontext, "正在注册帐号...");
			new RegisterAsyTask().execute();
		}

		// Closes the screen; this view's id is looked up by name rather than through the back31
		// field.
		if (v.getId() == MResource.getIdByName(acontext, "id", "back31")) {
			acontext.finish();
		}

		// Main register button: it validates the fields of the current mode, then starts the
		// account or mobile task.
		if (v.getId() == MResource.getIdByName(acontext, "id", "btn_game_in")) {
			if (!isAgree) {
				Toast.makeText(acontext, "您还没有同意用户协议!", Toast.LENGTH_SHORT).show();
				return;
			}

			String username = et_username.getText().toString().trim();
			String password = et_pwd.getText().toString().trim();

			Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
			// Account branch: name and password must each be 6 to 12 chars with no CJK ideographs.
			if (!isMobileRegister) {// 普通注册
				// In account mode, the name comes from the shared field; otherwise it comes from
				// et_username.
				if (isNormalRegister)
					username = et_nromal_account.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (username.length() < 6 || username.length() > 12 || pattern.matcher(username).find()) {
					Toast.makeText(acontext, "账号只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.length() < 6 || password.length() > 12 || pattern.matcher(password).find()) {
					Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
					return;
				}
				if (userinfo == null) {
					initData();
				}
				if (isNormalRegister && et_nromal_account.getText().toString().trim() != "")
					userinfo.username = et_nromal_account.getText().toString().trim();
				else
					userinfo.username = username;
				userinfo.password = password;
				DialogUtil.showDialog(acontext, "正在注册帐号...");
				new RegisterAsyTask().execute();
			} else {// 手机注册
				// Phone branch: only emptiness is checked for the phone number and code here; the
				// 11-char check happens only when requesting a code.
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(acontext, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(et_nromal_account.getText().toString().trim())) {
					Toast.makeText(acontext, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.length() < 6 || password.length() > 12 || pattern.matcher(password).find()) {
					Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
					return;
				}
				// The phone number is sent as the username; the mobile task builds its JSON from
				// these three fields.
				userinfo.username = username;
				userinfo.password = password;
				userinfo.identifycode = et_nromal_account.getText().toString().trim();
				DialogUtil.showDialog(acontext, "正在注册帐号...");
				new MobileRegisterAsyTask().execute();
			}

		}
		// Toggles the main agreement flag that the register button checks.
		if (iv_agree != null && iv_agree.getId() == v.getId()) {
			if (isAgree) {
				isAgree = false;
				iv_agree.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_corner_square"));
			} else {
				isAgree = true;
				iv_agree.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_crossout"));
			}
		}
		// Toggles password visibility. Each change resets the input type, then moves the cursor
		// after the last character.
		if (iv_pwdisshow != null && v.getId() == iv_pwdisshow.getId()) {
			if (is_pwdshow) {
				is_pwdshow = false;
				iv_pwdisshow.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_eye_close"));
				// Class text plus password variation masks the input.
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable edittext = et_pwd.getText();
				Selection.setSelection(edittext, edittext.length());
			} else {
				iv_pwdisshow.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_eye_open"));
				is_pwdshow = true;
				// Sets only the visible-password variation, so the text is shown in plain form.
				et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable edittext = et_pwd.getText();
				Selection.setSelection(edittext, edittext.length());
			}
		}
		// 切换普通注册 / 手机注册
		if (normal_register != null && normal_register.getId() == v.getId()) {
			et_username.setText("");
			// Chooses the mode from flag; each into* method then sets flag to the opposite value
			// for the next tap.
			switch (flag) {
			case INTO_NORMAL:
				intoNormalRegister();
				break;
			case INTO_PHONE:
				intoPhoneRegister();
				break;
			}

		}
		// 获取验证码
		if (btn_get_identifycode != null && v.getId() == btn_get_identifycode.getId()) {
			// Without SMS permission, the user only gets a warning and no code is requested.
			if (!WancmsSDKAppService.sms_flag) {
				Toast.makeText(acontext, "您未授权接收短信权限，可能接收不到信息！", Toast.LENGTH_SHORT).show();
			} else if (et_username.getText() != null && et_username.getText().toString().length() == 11) {
				// The number is stored as both username and phone, because buildIdentifyJson reads
				// userinfo.
				userinfo.username = et_username.getText().toString();
				userinfo.phone = et_username.getText().toString();
				new GetIdentifyCodeTask().execute();
			} else
				Toast.makeText(acontext, "手机号码为空或者非11位数字号码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置登录注册页面宽度
	 * 
	 * @param isLandscape
	 *            是否为横屏
	 */
	public void setLoginLayoutWidth(boolean isLandscape) {
		// Sizes both panels from the screen width: for example, 1920 px in landscape gives 960,
		// and 1080 px in portrait gives 1080 * 4 / 5 = 864.
		if (rl_login != null) {
			int width = acontext.getResources().getDisplayMetrics().widthPixels;
			if (isLandscape) {
				rl_login.getLayoutParams().width = width / 2;
				rl_yijianzhuce.getLayoutParams().width = width / 2;
			} else {
				rl_login.getLayoutParams().width = width * 4 / 5;
				rl_yijianzhuce.getLayoutParams().width = width * 4 / 5;
			}

		}
	}

	/**
	 * Lets the host take over these clicks; for the two agreement texts, this replaces the
	 * listener set in the constructor.
	 */
	public void setOnClick(View.OnClickListener listener) {
		tv_cut.setOnClickListener(listener);
		tv_user_aggrement.setOnClickListener(listener);
		yijian_user_aggrement.setOnClickListener(listener);

	}

	/**
	 * Builds a signed query string for web pages. It needs WancmsSDKAppService.userinfo, which
	 * only a successful login sets.
	 */
	public String url(String path) {

		String time = String.valueOf(System.currentTimeMillis());
		// Dropping the last three digits of the millisecond clock turns it into whole seconds.
		String logintime = time.substring(0, time.length() - 3);
		String appkey = "YOUR_APP_KEY";
		String msg = "username=" + WancmsSDKAppService.userinfo.username + "&appkey=" + appkey + "&logintime=" + logintime;
		// The signature is the MD5 of username, appkey and logintime joined in this exact order
		// and format, so the server must rebuild the same string.
		String sign = Md5Util.md5(msg);
		// The appkey takes part in the signature but is not sent in the query.
		return path + "?gameid=" + WancmsSDKAppService.gameid + "&username=" + WancmsSDKAppService.userinfo.username + "&logintime=" + logintime + "&sign=" + sign;
	}

	/**
	 * Opens the given URL in FloatWebActivity, with the title passed under the
	 * "title_general_purpose" extra.
	 */
	public void web(String title, String url) {

		Intent intent = new Intent(acontext, FloatWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title_general_purpose", title);
		// The new-task flag lets the page start even though the calling activity is finished right
		// after in doBind.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		acontext.startActivity(intent);
	}
}
