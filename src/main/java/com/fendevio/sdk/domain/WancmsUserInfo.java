/*
 * Builds JSON request bodies from a user's name, password, phone, verification code and device
 * data, mixing this object's public fields with static values held on WancmsSDKAppService and its
 * dm object. Each builder starts a fresh JSONObject with single-letter keys whose meaning changes
 * between builders, so one letter can carry different data in different requests. A JSONException
 * is printed and swallowed, and the object filled so far is returned. Callers set the fields
 * first, then call the matching builder.
 */
package com.fendevio.sdk.domain;

import android.content.Context;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.util.SaveUserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WancmsUserInfo implements JsonParseInterface{
	public String username;
	public String password;
	public String newpassword;
	public String imeil;
	public String phone;
	public String trumpetusername;//小喇叭帐号
	public String identifycode;
	public int isrpwd = 0;
	/**
	 * Defaults to 2 and is sent under "b" by outInfoToJson and under "c" by the register and login
	 * builders; buildVisitorJson sends dm.device instead.
	 */
	public int device = 2;
	public String agent;
	public String deviceinfo;
	public JSONObject outInfoToJson(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("z", username);
			obj.put("b", device);
			obj.put("c", WancmsSDKAppService.gameid);
			obj.put("d", imeil);
			obj.put("e", agent);
			obj.put("f", WancmsSDKAppService.appid);
			obj.put("o",WancmsSDKAppService.dm.dpi);
			obj.put("p", WancmsSDKAppService.dm.devicename);
			obj.put("q", WancmsSDKAppService.dm.net_type);
			obj.put("r", WancmsSDKAppService.dm.ProvidersName);
			obj.put("s", WancmsSDKAppService.dm.deviceinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	public JSONObject buildVisitorBindingJson(Context context){
		JSONObject obj = new JSONObject();
		try{
			// A stored "imei" is sent unless it is the empty string, in which case dm.imeil is
			// used; the store is read twice, once for the check and once for the value.
			obj.put("k",SaveUserInfoManager.getInstance(context).get("imei").equals("")
					? WancmsSDKAppService.dm.imeil
							:SaveUserInfoManager.getInstance(context).get("imei"));
			obj.put("i", identifycode);
			obj.put("h", phone);
			obj.put("u", username);
			obj.put("j", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	public JSONObject buildIdentifyJson(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("b",phone);
			obj.put("z",WancmsSDKAppService.appid);
			// Here "z" holds the app id rather than the username it carries in the other builders,
			// and "b" holds the phone.
			obj.put("c","4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	public JSONObject deviceInfoToJson(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("z",WancmsSDKAppService.appid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 访客登录
	 */
	public JSONObject buildVisitorJson(Context context) {
		JSONObject obj = new JSONObject();
		try{
			obj.put("h",SaveUserInfoManager.getInstance(context).get("imei").equals("")
					? WancmsSDKAppService.dm.imeil
					:SaveUserInfoManager.getInstance(context).get("imei"));
			obj.put("c", WancmsSDKAppService.dm.device);
			obj.put("d", WancmsSDKAppService.gameid);
			obj.put("f", WancmsSDKAppService.agentid);
			obj.put("x", WancmsSDKAppService.appid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 注册Json生成
	 */
	public JSONObject buildRegisterJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("z", username);
			obj.put("b", password);
			obj.put("c", device);
			obj.put("d", WancmsSDKAppService.gameid);
			obj.put("e", imeil);
			obj.put("f", agent);
			obj.put("x", WancmsSDKAppService.appid);
			obj.put("h", deviceinfo);
			obj.put("i", identifycode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 登录Json生成
	 */
	@Override
	public JSONObject buildJson(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("z", this.username);
			obj.put("b", this.password);
			obj.put("c", device);
			obj.put("d", WancmsSDKAppService.gameid);
			obj.put("e", this.imeil);
			obj.put("f", this.agent);
			obj.put("x", WancmsSDKAppService.appid);
			obj.put("h",this.deviceinfo);
			obj.put("i",this.identifycode);
			obj.put("sid",WancmsSDKAppService.serverid);
			obj.put("o",WancmsSDKAppService.dm.dpi);
			obj.put("p", WancmsSDKAppService.dm.devicename);
			obj.put("q", WancmsSDKAppService.dm.net_type);
			obj.put("r", WancmsSDKAppService.dm.ProvidersName);
			obj.put("s", WancmsSDKAppService.dm.deviceinfo);
			// A stored logout record, a JSON string with username and time fields, is forwarded
			// under "t" and "u"; if it is not valid JSON or lacks either field, the exception
			// skips both puts and the removal below.
			String logout_time = SaveUserInfoManager.getInstance(context).get("logout_time");
			if(logout_time!=null&&!logout_time.equals("")){
			JSONObject time_json = new JSONObject(logout_time);
			obj.put("t", time_json.get("username"));
			obj.put("u", time_json.get("time"));
		} 
			// Removing the record after the puts means it accompanies only one login body; the
			// removal runs whether or not a record was present.
			SaveUserInfoManager.getInstance(context).remove("logout_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * No fields are read back from a response; the object only produces request bodies.
	 */
	@Override
	public void parseJson(JSONObject object) {
	}

	@Override
	public String getShotName() {
		return null;
	}

	

}
