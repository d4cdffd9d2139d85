package com.fendevio.sdk.util;

/**
 * Addresses and third-party keys of the SDK. Every address is built on BASE_URL, which init()
 * takes from the system property wancms.server; the code names no host of its own.
 */
public class UConstants {
    private static UConstants instance;

    public static boolean isdebug = false;

    /** Base address of the platform server, for example http://127.0.0.1:8080 */
    public static String BASE_URL = "";

    public static String QQ_APP_ID = "";
    public static String WX_APP_ID = "";
    public static String WX_APP_SECRET = "";

    /** WeChat: exchange the authorisation code for an access token (APPID, SECRET, CODE are replaced). */
    public static String GET_CODE_REQUEST;
    /** WeChat: the user's profile (ACCESS_TOKEN, OPENID are replaced). */
    public static String GET_USER_INFO;
    /** QQ: the unionid of a token (ACCESSTOKEN is replaced); the reply is wrapped as callback(...); */
    public static String GET_QQ_UNIONID;

    static {
        // Builds the addresses at class load with an empty BASE_URL, so until init they are bare
        // paths.
        setUrls();
    }

    private UConstants() {
    }

    public static UConstants getInstance() {
        if (instance == null) {
            instance = new UConstants();
        }
        return instance;
    }

    /**
     * Takes the server address from the system property wancms.server; the environment from the
     * manifest picks no host.
     */
    public void init(int environment) {
        // Without the property the base stays "" and every address is a bare path.
        String server = System.getProperty("wancms.server", "");
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        BASE_URL = server;
        // The three fixed addresses are rebuilt only here; setting BASE_URL directly leaves them
        // on the old base.
        setUrls();
    }

    private static void setUrls() {
        GET_CODE_REQUEST = BASE_URL + "/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
        GET_USER_INFO = BASE_URL + "/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
        GET_QQ_UNIONID = BASE_URL + "/oauth2.0/me?access_token=ACCESSTOKEN&unionid=1";
    }

    /**
     * Reads BASE_URL on every call, so page addresses follow init at once.
     */
    private static String page(String name) {
        return BASE_URL + "/page/" + name;
    }

    /** Download page of the box app, opened when the app is not installed. */
    public String getJumpAppUrl() {
        return page("download");
    }

    /** Download page of the box app, opened from the login screen's quick login. */
    public String getJumpAppUrl2() {
        return page("download");
    }

    public String getURLFloatUSER() {
        return page("user");
    }

    /** The guide (攻略) page of the panel. */
    public String getURLFloatGuide() {
        return page("guide");
    }

    public String getURLFloatKefu() {
        return page("kefu");
    }

    public String getURLFloatGONGGAO() {
        return page("notice");
    }

    public String getURLFloatGift() {
        return page("gift");
    }

    public String getURLForgetpwd() {
        return page("forgetpwd");
    }

    public String getWebviewKefu() {
        return page("service");
    }

    public String getWebviewFeedback() {
        return page("feedback");
    }

    public String getMainMessage() {
        return page("message");
    }
}
