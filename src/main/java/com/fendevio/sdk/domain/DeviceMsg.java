/*
 * Holds device details in public mutable fields with non-null defaults; the no-arg constructor
 * keeps those defaults, while the long constructor overwrites all nine fields, so null arguments
 * replace the empty-string defaults with null.
 */
package com.fendevio.sdk.domain;

public class DeviceMsg {

	public String imeil = "";// 唯一标识
	public String deviceinfo = "";// 设备参数
	public String devicename = "";
	public String ProvidersName = "";// 运营商
	public int userip = 0;// ip地址
	public String userua = "aa";// ua地址
	public String dpi = "";
	public int device = 2;// 默认值为2
	public String net_type = "";// 网络类型

	public DeviceMsg() {
		super();
	}

	public DeviceMsg(String imeil, String deviceinfo, String devicename, String providersName, int userip, String userua, String dpi,
			int device, String reserved1, String reserved2, String net_type) {
		super();
		this.imeil = imeil;
		this.deviceinfo = deviceinfo;
		this.devicename = devicename;
		ProvidersName = providersName;
		this.userip = userip;
		this.userua = userua;
		this.dpi = dpi;
		this.device = device;
		this.net_type = net_type;
	}

}
