/*
 * Serializable bean carrying the text and links of a web share, each field held as a string behind
 * a plain getter and setter. No field is validated or defaulted, so anything never set reads back
 * as null.
 */
package com.fendevio.sdk.domain;

import java.io.Serializable;

public class WebShareModel implements Serializable {
	String title;
	String url;
	String icon;
	String pic;
	String subject;
	String downurl;
	String vname;
	String androidParam;//android分享参数
	
	public String getAndroidParam() {
		return androidParam;
	}
	/**
	 * Stored as given; the parameter string is not parsed here.
	 */
	public void setAndroidParam(String androidParam) {
		this.androidParam = androidParam;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVname() {
		return vname;
	}
	public void setVname(String vname) {
		this.vname = vname;
	}
}
