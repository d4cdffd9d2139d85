package com.fendevio.sdk.domain;

/**
 * A WeChat user's profile, parsed with Gson.
 */
public class WeChatUserInfo {
    /**
     * The field names follow the reply's keys, because Gson matches fields by name.
     */
    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String unionid;
}
