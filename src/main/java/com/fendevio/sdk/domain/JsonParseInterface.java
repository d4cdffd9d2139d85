package com.fendevio.sdk.domain;

import android.content.Context;

import org.json.JSONObject;

/**
 * Json封装和解析的接口，统一规范
 *
 */
public interface JsonParseInterface {
	/**
	 * json打包
	 */
	public JSONObject buildJson(Context context);
	
	// json 解析
	public void parseJson(JSONObject jsonObject);
	
	/**
	 * 简称
	 */
	public String getShotName();
}
