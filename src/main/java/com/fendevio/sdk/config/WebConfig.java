/*
 * Holds key names and int action codes for messages between web pages and the app. The action
 * codes run from 100 to 104, one for each action.
 */
package com.fendevio.sdk.config;

public class WebConfig {
    /**
     * Keys under which a web page's URL and title are passed to the web screen.
     */
    public static final String WEB_URL_KEY = "urlKey";
    public static final String WEB_TITLE_KEY = "titleKey";

    /** web页点击付款100 **/
    public static final int WEB_PAY_MONEY_KEY = 100;
    /** web页操作app的key **/
    public static final String WEB_INTO_ANDROID_KEY = "actionId";
    /** web页点击操作app内跳转跳转101 **/
    public static final int WEB_INTO_APP_KEY = 101;
    /**  web页点击分享102 **/
    public static final int WEB_SHARE_KEY = 102;
    /** web页显示/隐藏标题栏 **/
    public static final int WEB_HEAD_VIEW_SHOW_KEY = 103;
    /**
     * Paired with 103, the show code, so the two values switch the title bar on and off.
     */
    public static final int WEB_HEAD_VIEW_HIDE_KEY = 104;
}
