/*
 * Receives WeChat SDK results for a third-party login and turns an authorization code into user
 * details stored on BaseApplication. onCreate and onNewIntent pass the intent to the SDK, which
 * calls onResp. On success, onResp builds the token URL into codeRequest, creates handlerWX and
 * starts a thread that fetches the URL and posts the body back. handlerWX parses the token, stores
 * openid, expiry and unionid, builds userRequest and starts a second fetch; handlerWeChatUserInfo
 * stores that result and then finishes. Each handler must exist before its thread starts, and each
 * failure path sets status 401 and closes through showToast.
 */
package com.fendevio.sdk.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fendevio.sdk.domain.WeiXinInfo;
import com.fendevio.sdk.util.BaseApplication;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.NetworkManage;
import com.fendevio.sdk.util.UConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调接口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Holds the parsed token response.
	 */
	private JSONObject tokenJson;
	/**
	 * Built from the token response in handlerWX before the user-info thread reads it.
	 */
	private  static String userRequest;
	
	private static final String TAG = WXEntryActivity.class.getSimpleName();
	private Handler handlerWX;
	private Handler handlerWeChatUserInfo;
	/**
	 * Set by getCodeRequest and read by the token thread.
	 */
	private static String codeRequest;
	private  Context mContext = WXEntryActivity.this;
	private Thread thread,threadUserInfo=null;
	private IWXAPI api;
	/**
	 * 按照第三方，须将返回添加到线程中去
	 */
	public Runnable downloadRun = new Runnable() {
		public void run() {
			WXGetAccessToken();
		}
	};
	public Runnable downloadWeChatUserInfo = new Runnable() {
		
		@Override
		public void run() {
			getUserWeChatData();
		}
	};
	private void WXGetAccessToken() {
		// A failed fetch is only printed: no message is posted, so the login chain stops without
		// closing the activity.
		try {
			// handlerWX is assigned in handlerWeChat before onResp starts this thread.
			String accessTokenCodeStr = NetworkManage.getInstance().doGetHttpResponse(codeRequest);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("token", accessTokenCodeStr);
			msg.setData(data);
			handlerWX.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取微信用户个人信息
	 */
	private void WXGetUserInfo(String url){
		// The handler is created first so it exists before the thread can post to it; the thread
		// fetches the static userRequest rather than url.
		handlerUserInfo();
		threadUserInfo = new Thread(downloadWeChatUserInfo);
		threadUserInfo.start();
	}
	
	/**
	 * 拼接用code换取access_token的请求地址
	 * @param code 授权返回的code
	 */
	public static String getCodeRequest(String code) {
		// Each placeholder is replaced at every occurrence with its URL-encoded value, and the
		// result is also kept in codeRequest for the token thread.
		codeRequest = UConstants.GET_CODE_REQUEST.replace("APPID", urlEnodeUTF8(UConstants.WX_APP_ID));
		codeRequest = codeRequest.replace("SECRET", urlEnodeUTF8(UConstants.WX_APP_SECRET));
		codeRequest = codeRequest.replace("CODE", urlEnodeUTF8(code));
		return codeRequest;
	}
	
	/**
	 * 获取用户个人信息的URL
	 */
	public static String getUserInfo(String accessToken, String openid) {
		return UConstants.GET_USER_INFO.replace("ACCESS_TOKEN", urlEnodeUTF8(accessToken))
				.replace("OPENID", urlEnodeUTF8(openid));
	}
	
	private void getUserWeChatData(){
		try {
			String getUserInfo=NetworkManage.getInstance().doGetHttpResponse(userRequest);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("user", getUserInfo);
			msg.setData(data);
			handlerWeChatUserInfo.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores nickname and avatar on BaseApplication, then always closes the activity, even after a
	 * failed request or a JSON error.
	 */
	private void handlerUserInfo(){
		// A no-argument Handler binds to the looper of the thread that creates it, here the one
		// running handlerWX's callback, so finish is called on that thread.
		handlerWeChatUserInfo = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String userInfo=msg.getData().getString("user");
				BaseApplication.loginType = "weixin";
				try {
					JSONObject objWX = new JSONObject(userInfo);
					if (objWX==null) {
						return;
					}
					BaseApplication.nickname=objWX.getString("nickname");
					BaseApplication.headimgurl = objWX.getString("headimgurl");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		};
	}
	
	
	private void handlerWeChat(){
		
		// onResp runs on the thread that called handleIntent from onCreate or onNewIntent, and
		// this Handler binds to that thread's looper, so handleMessage runs there as well.
		handlerWX = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String text = msg.getData().getString("token");
				try {
					tokenJson = new JSONObject(text);
				} catch (Exception e) {
					e.printStackTrace();
					BaseApplication.status = 401;
					showToast("登录失败");
					return;
				}
				WeiXinInfo weiXininfo = new WeiXinInfo();
				// getString throws at the first missing key, so every later field is skipped; the
				// null check below then decides whether the login continues.
				try {
					weiXininfo.access_token= tokenJson.getString("access_token");
					weiXininfo.openid=tokenJson.getString("openid");
					weiXininfo.expires_in=tokenJson.getInt("expires_in");
					weiXininfo.refresh_token=tokenJson.getString("refresh_token");
					weiXininfo.scope=tokenJson.getString("scope");
					weiXininfo.unionid=tokenJson.getString("unionid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.msg("weixininfo=" + weiXininfo.toString());
				if (weiXininfo.access_token != null && weiXininfo.openid != null) {
					BaseApplication.openid = weiXininfo.openid;
					BaseApplication.expires_in = weiXininfo.expires_in;
					BaseApplication.unionid = weiXininfo.unionid;
					Logger.msg("微信第三方登录openID="+weiXininfo.openid);
					String url=getUserInfo(weiXininfo.access_token, weiXininfo.openid);
					userRequest=url;
					
					WXGetUserInfo(url);
				} else {
					BaseApplication.status = 401;
					// Shows the server's errmsg when the response has one, and the default failure
					// text otherwise.
					showToast(tokenJson.optString("errmsg", "登录失败"));
				}
			}
		};
	}
	
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		finish();
	}
	/**
	 * UTF8URL编码
	 */
	public static String urlEnodeUTF8(String s) {
		// On an encoding error the input is returned unchanged; for example "a b&c" encodes to
		// "a+b%26c".
		String result = s;
		try {
			result = URLEncoder.encode(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    //第三方应有发送了一个sendreq后，返回本微信第三方程序，并执行
    @Override
	public void onReq(BaseReq req) {
		finish();
    }

    //如果是第三方登录，发送的请求，则返回这个方法；若是app分享或发送消息,则两个方法都用到
    //app发送消息给微信，处理返回消息的回调
	@Override
	public void onResp(BaseResp resp) {
		
		// A null response leaves the activity open and does not change status.
		if(resp!=null){
			BaseApplication.resp = resp;
			switch (BaseApplication.resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				BaseApplication.status = 401;
				showToast("发送被拒绝");
				break;
			case BaseResp.ErrCode.ERR_OK:
				String code;
			    // The cast assumes that a successful result is an authorization response.
			    code = ((SendAuth.Resp) BaseApplication.resp).code;
			    Logger.msg("第三方登录获取code="+code);
			    getCodeRequest(code);
			    handlerWeChat();//为handler接收消息
			    thread = new Thread(downloadRun);
				thread.start();
			    break;
			case BaseResp.ErrCode.ERR_USER_CANCEL://登录取消 故直接返回到登录页面
				BaseApplication.status = 401;
				showToast("发送取消");
				break;
			default:
				BaseApplication.status=401;
				showToast("发送返回");
				break;
			}
		}
	}
	//第三方回调
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, UConstants.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent instead of the one that started the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

}
