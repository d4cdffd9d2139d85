/*
 * Holds login data in static fields. Each is null until something assigns it, and every class in
 * the process sees the same values.
 */
package com.fendevio.sdk.config;

import com.fendevio.sdk.domain.LoginUrl;
import com.fendevio.sdk.model.Msg;

public class LoginMsgConfig {
    /** logo图片地址 **/
    public static String LOGOPIC;
    /** msg信息 **/
    public static Msg LOGIN_MSG;
    /** main url **/
    public static LoginUrl MAIN_URL;
}
