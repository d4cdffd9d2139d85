/*
 * Every public method builds or takes a JSON body, posts it through post, then turns the reply
 * into a result object. postJson is used for hand parsing by a ResultCode parse method, and
 * postGson for Gson mapping onto a class. Both helpers turn a failed or unparseable reply into
 * null, and each public method then either passes null on, returns failed(), or returns a default
 * value. The single instance also remembers the last order id, which the order methods set and
 * only GetPayWay reads. Calls block on the network, so they belong on a background thread.
 */
package com.fendevio.sdk.util;

import android.content.Context;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.BaseResult;
import com.fendevio.sdk.domain.ChannelMessage;
import com.fendevio.sdk.domain.DealResult;
import com.fendevio.sdk.domain.GiftReceiveResult;
import com.fendevio.sdk.domain.GiftResult;
import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.domain.MainNavigationBarIcon;
import com.fendevio.sdk.domain.MainfragmentResult;
import com.fendevio.sdk.domain.OpenWindowResult;
import com.fendevio.sdk.domain.Order;
import com.fendevio.sdk.domain.RedSoptResult;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.ServerResult;
import com.fendevio.sdk.domain.VerifiedResult;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 与平台服务器交互：每个调用把JSON以UTF-8 POST到 UConstants.BASE_URL + "/api/" + 调用名，
 * 并把回复交给调用方所用的解析方法。网络异常时返回调用方所判断的值（null，或带提示信息的结果）。
 */
public class GetDataImpl {
    /**
     * post gives up if connecting takes over 5 s or reading stalls over 10 s, and returns null.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    private static final String NET_ERROR = "网络异常，请稍后重试";

    private static GetDataImpl instance;
    /**
     * One Gson instance shared by postGson and the list parsers below.
     */
    private final Gson gson = new Gson();
    /** 最近一次下单的订单号，GetPayWay 查询它的支付结果 */
    private String lastOrderId = "";

    private GetDataImpl() {
    }

    /** 所有请求都只用到服务器地址，context 不必保存 */
    public static synchronized GetDataImpl getInstance(Context context) {
        // synchronized, so two threads calling first cannot create two instances with separate
        // lastOrderId values.
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    /** 发送请求，返回回复文本；网络异常或非200回复时返回null */
    private String post(String call, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UConstants.BASE_URL + "/api/" + call).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null body is sent as an empty JSON object.
            byte[] data = (body == null ? "{}" : body).getBytes("UTF-8");
            // The length is counted in UTF-8 bytes, not characters; a body holding one Chinese
            // character counts it as 3 bytes.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // Any status other than 200, including a redirect or 204, counts as failure, and the
            // body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.msg(call + " 服务器返回 " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads to the end of the stream in 4 KB chunks and decodes once at the end, so a
            // multi-byte character split across chunks stays whole.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Logger.msg(call + " 请求失败: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on success and on failure alike.
                conn.disconnect();
            }
        }
    }

    private JSONObject postJson(String call, String body) {
        String reply = post(call, body);
        if (reply == null) {
            return null;
        }
        try {
            // A reply that is valid JSON but not an object, such as an array, also fails here and
            // yields null.
            return new JSONObject(reply);
        } catch (JSONException e) {
            Logger.msg(call + " 回复不是JSON: " + reply);
            return null;
        }
    }

    private <T> T postGson(String call, String body, Class<T> type) {
        String reply = post(call, body);
        if (reply == null) {
            return null;
        }
        try {
            // Gson maps the reply by the field names of type; an empty reply also gives null.
            return gson.fromJson(reply, type);
        } catch (Exception e) {
            Logger.msg(call + " 回复无法解析: " + reply);
            return null;
        }
    }

    /** 按 键,值,键,值... 生成请求JSON */
    private static String json(Object... keyValues) {
        JSONObject obj = new JSONObject();
        try {
            // Reads pairs two at a time; an odd trailing key is ignored, so json("a", 1, "b")
            // gives {"a":1}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // null becomes JSONObject.NULL, so the key is sent with a null value; putting
                // plain null would drop the key.
                obj.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private static String username() {
        // null when no user is logged in, which json then sends as a null value.
        return WancmsSDKAppService.userinfo != null ? WancmsSDKAppService.userinfo.username : null;
    }

    /** 调用方不判断null时，网络异常给出带提示信息的结果 */
    private static ResultCode failed() {
        // code 0 with the message in both msg and data, so callers that read either one show the
        // network error.
        ResultCode result = new ResultCode();
        result.code = 0;
        result.msg = NET_ERROR;
        result.data = NET_ERROR;
        return result;
    }

    // ---------------- 登录 ----------------

    public ResultCode login(String json) {
        // Returns null on failure; callers must check before reading fields.
        JSONObject reply = postJson("login", json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseLoginJson(reply);
        return result;
    }

    public ResultCode visitorLogin(String json) {
        JSONObject reply = postJson("visitorLogin", json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseLoginJson(reply);
        return result;
    }

    /**
     * Parsed with the general parseJson rather than the login parser.
     */
    public ResultCode WeixinLogin(String json) {
        JSONObject reply = postJson("WeixinLogin", json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseJson(reply);
        return result;
    }

    public ResultCode loginOut(String json) {
        JSONObject reply = postJson("loginOut", json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.loginoutJson(reply);
        return result;
    }

    public ResultCode gettrumpet(String json) {
        return trumpet("gettrumpet", json);
    }

    public ResultCode addtrumpet(String json) {
        return trumpet("addtrumpet", json);
    }

    /**
     * Never returns null: on failure the error goes into result.datas, where callers read the
     * message.
     */
    private ResultCode trumpet(String call, String json) {
        ResultCode result = new ResultCode();
        JSONObject reply = postJson(call, json);
        if (reply == null) {
            result.datas.setMsg(NET_ERROR);
        } else {
            result.parseTrumpetJson(reply);
        }
        return result;
    }

    public ResultCode getNoticeBoard(String json) {
        return noticeBoard("getNoticeBoard", json);
    }

    public ResultCode getNoticeBoardMsgChange(String json) {
        return noticeBoard("getNoticeBoardMsgChange", json);
    }

    private ResultCode noticeBoard(String call, String json) {
        JSONObject reply = postJson(call, json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseNoticeBoardJson(reply);
        return result;
    }

    /**
     * Never returns null: a failed call gives a built object with code 0 and the network message.
     */
    public JSONObject setRoleDate(String roleId, String roleName, String roleLevel, String serverId,
                                  String serverName, JSONObject ext) {
        // The ext object is nested as it is, and a null ext is sent as null.
        JSONObject reply = postJson("setRoleDate", json("username", username(),
                "appid", WancmsSDKAppService.appid, "gameid", WancmsSDKAppService.gameid,
                "roleid", roleId, "rolename", roleName, "rolelevel", roleLevel,
                "serverid", serverId, "servername", serverName, "ext", ext));
        if (reply == null) {
            reply = new JSONObject();
            try {
                reply.put("code", 0);
                reply.put("msg", NET_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reply;
    }

    /** 客服电话与QQ，存入 WancmsSDKAppService.service_tel / service_qq */
    public void getTelAndQQ() {
        JSONObject reply = postJson("getTelAndQQ", json("appid", WancmsSDKAppService.appid,
                "gameid", WancmsSDKAppService.gameid, "agentid", WancmsSDKAppService.agentid));
        // Only a reply with code 1 and a data object changes the stored values; otherwise the
        // earlier values stay.
        if (reply != null && reply.optInt("code") == 1) {
            JSONObject data = reply.optJSONObject("data");
            if (data != null) {
                WancmsSDKAppService.service_tel = data.optString("tel");
                WancmsSDKAppService.service_qq = data.optString("qq");
            }
        }
    }

    /** 登录后的活动弹窗；没有活动时返回null */
    public OpenWindowResult getOpenWindow(String username, String gameId) {
        OpenWindowResult result = postGson("getOpenWindow", json("username", username, "gameid", gameId,
                "appid", WancmsSDKAppService.appid), OpenWindowResult.class);
        // Only a code equal to the string "1" with data present is returned; failure, any other
        // code and missing data all give null, so callers cannot tell them apart.
        if (result == null || !"1".equals(result.getCode()) || result.getData() == null) {
            return null;
        }
        return result;
    }

    // ---------------- 注册、绑定、实名 ----------------

    public ResultCode getIdentifyCode(String json) {
        JSONObject reply = postJson("getIdentifyCode", json);
        if (reply == null) {
            // Returns failed() rather than null, so the caller can show msg without a null check.
            return failed();
        }
        ResultCode result = new ResultCode();
        result.parseJson(reply);
        return result;
    }

    public ResultCode mobileRegister(String json) {
        return register("mobileRegister", json);
    }

    public ResultCode register(String json) {
        return register("register", json);
    }

    /**
     * Shared by both register calls; both parse with regJson.
     */
    private ResultCode register(String call, String json) {
        JSONObject reply = postJson(call, json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.regJson(reply);
        return result;
    }

    public ResultCode UserOneKeyRegister(String json) {
        JSONObject reply = postJson("UserOneKeyRegister", json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.oneregJson(reply);
        return result;
    }

    public ResultCode visitorLoginBinding(String json) {
        JSONObject reply = postJson("visitorLoginBinding", json);
        if (reply == null) {
            return failed();
        }
        ResultCode result = new ResultCode();
        result.parseVisitorBindingJson(reply);
        return result;
    }

    /** 实名认证；结果的提示文字在data中 */
    public ResultCode identify(String json) {
        JSONObject reply = postJson("identify", json);
        if (reply == null) {
            return failed();
        }
        ResultCode result = new ResultCode();
        // Parsed by parseAlipayJson, the same parser the order calls use.
        result.parseAlipayJson(reply);
        return result;
    }

    public BaseResult bindVerified(String username, String realname, String idcard) {
        // null on any failure; otherwise whatever Gson maps onto BaseResult.
        return postGson("bindVerified", json("username", username, "realname", realname, "idcard", idcard,
                "appid", WancmsSDKAppService.appid, "gameid", WancmsSDKAppService.gameid), BaseResult.class);
    }

    public VerifiedResult checkOpenBind(String username) {
        JSONObject reply = postJson("checkOpenBind", json("username", username,
                "appid", WancmsSDKAppService.appid, "gameid", WancmsSDKAppService.gameid));
        // Only the data object is mapped, so the top-level code and msg are dropped; a reply
        // without data gives null.
        if (reply == null || reply.optJSONObject("data") == null) {
            return null;
        }
        return gson.fromJson(reply.optJSONObject("data").toString(), VerifiedResult.class);
    }

    // ---------------- 支付 ----------------

    public ResultCode payDiscount() {
        JSONObject reply = postJson("payDiscount", json("username", username(),
                "appid", WancmsSDKAppService.appid, "gameid", WancmsSDKAppService.gameid,
                "agentid", WancmsSDKAppService.agentid));
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseDiscountJson(reply);
        return result;
    }

    public List<ChannelMessage> getChannelMsg(String appid) {
        JSONObject reply = postJson("getChannelMsg", json("appid", appid, "gameid", WancmsSDKAppService.gameid));
        // null on failure, but an empty list when the reply has no data array.
        if (reply == null) {
            return null;
        }
        List<ChannelMessage> channels = new ArrayList<>();
        JSONArray array = reply.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            // Entries that are not objects are skipped; missing fields fall back to 0 or an empty
            // string through optInt and optString.
            if (c != null) {
                channels.add(new ChannelMessage(c.optInt("channelId"), c.optString("channelMsg"),
                        c.optString("channelDes"), c.optString("channelExt")));
            }
        }
        return channels;
    }

    /** 可用代金券张数 */
    public String getCouponsNum(String json) {
        JSONObject reply = postJson("getCouponsNum", json);
        JSONObject data = reply == null ? null : reply.optJSONObject("data");
        // Failure and a missing data object both read as "0", the same as having no vouchers.
        if (data == null) {
            return "0";
        }
        return data.optString("all_count", "0");
    }

    /** 可用代金券列表，结果在 Dedumdatas 中 */
    public ResultCode getCouponList(String json) {
        JSONObject reply = postJson("getCouponList", json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseDeductionJson(reply);
        return result;
    }

    /** 平台币余额 */
    public int getTTB(String json) {
        ResultCode result = balance("getTTB", json);
        if (result == null || result.code != 1) {
            return 0;
        }
        try {
            // Parsed as a double and truncated toward zero, so "12.9" gives 12. Failure, a code
            // other than 1, or non-numeric data all give 0.
            return (int) Double.parseDouble(result.data);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public ResultCode refreshTTB(String json) {
        return balance("refreshTTB", json);
    }

    public ResultCode refreshDjq(String json) {
        return balance("refreshDjq", json);
    }

    /**
     * Shared by getTTB, refreshTTB and refreshDjq; returns null on failure.
     */
    private ResultCode balance(String call, String json) {
        JSONObject reply = postJson(call, json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseBalanceJson(reply);
        return result;
    }

    /** 平台币支付 */
    public ResultCode chargeTTB(String paytype, double paymoney, double discount, double cost_price, String imei,
                                String appid, String agentid, String username, String trumpetusername,
                                String roleid, String serverid, String gameid, String productname,
                                String productdesc, String attach, String fcallbackurl, String cid) {
        // No order id is sent here; it comes back in the reply, so lastOrderId is set afterwards
        // in charge.
        return charge("chargeTTB", json("paytype", paytype, "money", paymoney, "discount", discount,
                "cost_price", cost_price, "imei", imei, "appid", appid, "agentid", agentid,
                "username", username, "trumpetusername", trumpetusername, "roleid", roleid,
                "serverid", serverid, "gameid", gameid, "productname", productname,
                "productdesc", productdesc, "attach", attach, "fcallbackurl", fcallbackurl, "cid", cid));
    }

    /** 代金券支付 */
    public ResultCode chargeDZQ(String paytype, double money, String imei, String appid, String agentid,
                                String username, String trumpetusername, String roleid, String serverid,
                                String gameid, String productname, String productdesc, String attach,
                                String fcallbackurl) {
        return charge("chargeDZQ", json("paytype", paytype, "money", money, "imei", imei, "appid", appid,
                "agentid", agentid, "username", username, "trumpetusername", trumpetusername,
                "roleid", roleid, "serverid", serverid, "gameid", gameid, "productname", productname,
                "productdesc", productdesc, "attach", attach, "fcallbackurl", fcallbackurl));
    }

    private ResultCode charge(String call, String json) {
        JSONObject reply = postJson(call, json);
        if (reply == null) {
            // Returns failed() instead of null, so callers need no null check.
            return failed();
        }
        ResultCode result = new ResultCode();
        result.parseTTBJson(reply);
        // An empty or missing order id leaves the previous lastOrderId in place.
        if (result.orderid != null && !"".equals(result.orderid)) {
            lastOrderId = result.orderid;
        }
        return result;
    }

    /** 支付宝APP支付下单，data为订单信息 */
    public ResultCode alipay2server(String paytype, double paymoney, String cid, String username,
                                    String trumpetusername, String roleid, String serverid, double discount,
                                    double cost_price, String gameid, String orderid, String imei, String appid,
                                    String agentid, String productname, String productdesc, String fcallbackurl,
                                    String attach) {
        // Set before the request, so GetPayWay asks about this order even if the request fails.
        lastOrderId = orderid;
        return order("alipay", json("paytype", paytype, "money", paymoney, "cid", cid, "username", username,
                "trumpetusername", trumpetusername, "roleid", roleid, "serverid", serverid,
                "discount", discount, "cost_price", cost_price, "gameid", gameid, "orderid", orderid,
                "imei", imei, "appid", appid, "agentid", agentid, "productname", productname,
                "productdesc", productdesc, "fcallbackurl", fcallbackurl, "attach", attach));
    }

    /** 网页收银台下单（支付宝/微信），data为收银台页面地址 */
    public ResultCode chargeJZ(String paytype, double price, String username, String trumpetusername,
                               String roleid, String serverid, double discount, double cost_price, String gameid,
                               String orderid, String imei, String appid, String agentid, String productname,
                               String productdesc, String fcallbackurl, String attach, String cid) {
        lastOrderId = orderid;
        // Same body as chargeHaiBei and chargeWXH5; only the call name and, for chargeWXH5, the
        // parser differ.
        return order("chargeJZ", webOrder(paytype, price, username, trumpetusername, roleid, serverid, discount,
                cost_price, gameid, orderid, imei, appid, agentid, productname, productdesc, fcallbackurl, attach, cid));
    }

    public ResultCode chargeHaiBei(String paytype, double price, String username, String trumpetusername,
                                   String roleid, String serverid, double discount, double cost_price, String gameid,
                                   String orderid, String imei, String appid, String agentid, String productname,
                                   String productdesc, String fcallbackurl, String attach, String cid) {
        lastOrderId = orderid;
        return order("chargeHaiBei", webOrder(paytype, price, username, trumpetusername, roleid, serverid, discount,
                cost_price, gameid, orderid, imei, appid, agentid, productname, productdesc, fcallbackurl, attach, cid));
    }

    /** 微信H5下单，成功时 Msg 为 "1"，data 为支付页面地址 */
    public ResultCode chargeWXH5(String paytype, double price, String cid, String username, String trumpetusername,
                                 String roleid, String serverid, double discount, double cost_price, String gameid,
                                 String orderid, String imei, String appid, String agentid, String productname,
                                 String productdesc, String fcallbackurl, String attach) {
        lastOrderId = orderid;
        // cid is the third parameter here but is passed last to webOrder, which places it at the
        // end of the body.
        JSONObject reply = postJson("chargeWXH5", webOrder(paytype, price, username, trumpetusername, roleid,
                serverid, discount, cost_price, gameid, orderid, imei, appid, agentid, productname, productdesc,
                fcallbackurl, attach, cid));
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        // Uses its own parser, while the other web orders share parseAlipayJson through order.
        result.parseWXH5payJson(reply);
        return result;
    }

    private static String webOrder(String paytype, double price, String username, String trumpetusername,
                                   String roleid, String serverid, double discount, double cost_price, String gameid,
                                   String orderid, String imei, String appid, String agentid, String productname,
                                   String productdesc, String fcallbackurl, String attach, String cid) {
        return json("paytype", paytype, "money", price, "username", username, "trumpetusername", trumpetusername,
                "roleid", roleid, "serverid", serverid, "discount", discount, "cost_price", cost_price,
                "gameid", gameid, "orderid", orderid, "imei", imei, "appid", appid, "agentid", agentid,
                "productname", productname, "productdesc", productdesc, "fcallbackurl", fcallbackurl,
                "attach", attach, "cid", cid);
    }

    /**
     * Shared by several order calls; each parses with parseAlipayJson and returns null on failure.
     */
    private ResultCode order(String call, String json) {
        JSONObject reply = postJson(call, json);
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseAlipayJson(reply);
        return result;
    }

    /** 查询最近一次下单的支付结果，code 为 1 表示已到账 */
    public ResultCode GetPayWay() {
        // Asks about whichever order was placed last through this instance; after two orders in
        // quick succession, only the second is queried.
        JSONObject reply = postJson("GetPayWay", json("orderid", lastOrderId, "username", username(),
                "appid", WancmsSDKAppService.appid));
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parsePayResultJson(reply);
        return result;
    }

    /** 充值记录 */
    public List<Order> getOrderList(String json) {
        JSONObject reply = postJson("getOrderList", json);
        if (reply == null) {
            return null;
        }
        List<Order> orders = new ArrayList<>();
        JSONArray array = reply.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element is mapped with Gson through its JSON text.
            orders.add(gson.fromJson(array.optJSONObject(i).toString(), Order.class));
        }
        return orders;
    }

    // 其它支付渠道（未接入的界面使用）

    private static String channelOrder(String paytype, double money, String username, String roleid, String serverid,
                                       String gameid, String orderid, String imei, String appid, String agentid,
                                       String productname, String productdesc, String fcallbackurl, String attach) {
        // Unlike webOrder, these bodies carry no discount, cost_price, trumpetusername or cid.
        return json("paytype", paytype, "money", money, "username", username, "roleid", roleid,
                "serverid", serverid, "gameid", gameid, "orderid", orderid, "imei", imei, "appid", appid,
                "agentid", agentid, "productname", productname, "productdesc", productdesc,
                "fcallbackurl", fcallbackurl, "attach", attach);
    }

    public ResultCode shengfutongServer(String paytype, double money, String username, String roleid,
                                        String serverid, String gameid, String orderid, String imei, String appid,
                                        String agentid, String productname, String productdesc,
                                        String fcallbackurl, String attach) {
        // Like the other calls built with channelOrder, this leaves lastOrderId unchanged.
        return order("shengfutongServer", channelOrder(paytype, money, username, roleid, serverid, gameid, orderid,
                imei, appid, agentid, productname, productdesc, fcallbackurl, attach));
    }

    public ResultCode shengfutongH5Server(String paytype, double money, String username, String roleid,
                                          String serverid, String gameid, String orderid, String imei, String appid,
                                          String agentid, String productname, String productdesc,
                                          String fcallbackurl, String attach) {
        return order("shengfutongH5Server", channelOrder(paytype, money, username, roleid, serverid, gameid,
                orderid, imei, appid, agentid, productname, productdesc, fcallbackurl, attach));
    }

    public ResultCode WFTServer(String paytype, double money, String username, String roleid, String serverid,
                                String gameid, String orderid, String imei, String appid, String agentid,
                                String productname, String productdesc, String fcallbackurl, String attach) {
        return order("WFTServer", channelOrder(paytype, money, username, roleid, serverid, gameid, orderid, imei,
                appid, agentid, productname, productdesc, fcallbackurl, attach));
    }

    public ResultCode WPServer(String paytype, double money, String username, String roleid, String serverid,
                               String gameid, String orderid, String imei, String appid, String agentid,
                               String productname, String productdesc, String fcallbackurl, String attach) {
        // Parsed with parseWPJson rather than the shared order parser.
        JSONObject reply = postJson("WPServer", channelOrder(paytype, money, username, roleid, serverid, gameid,
                orderid, imei, appid, agentid, productname, productdesc, fcallbackurl, attach));
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseWPJson(reply);
        return result;
    }

    public ResultCode YouYangAlipayserver(String paytype, double money, String username, String roleid,
                                          String serverid, String gameid, String orderid, String imei, String appid,
                                          String agentid, String productname, String productdesc,
                                          String fcallbackurl, String attach) {
        return order("YouYangAlipayserver", channelOrder(paytype, money, username, roleid, serverid, gameid,
                orderid, imei, appid, agentid, productname, productdesc, fcallbackurl, attach));
    }

    public ResultCode Huifubaopayserver(String paytype, double money, String username, String roleid,
                                        String serverid, String gameid, String orderid, String imei, String appid,
                                        String agentid, String productname, String productdesc,
                                        String fcallbackurl, String attach) {
        return order("Huifubaopayserver", channelOrder(paytype, money, username, roleid, serverid, gameid,
                orderid, imei, appid, agentid, productname, productdesc, fcallbackurl, attach));
    }

    public ResultCode wechat2server(String paytype, double money, String username, String roleid, String serverid,
                                    String gameid, String imei, String appid, String agentid, String productname,
                                    String attach) {
        // Built inline with no orderid key, and parsed with parseWXJson.
        JSONObject reply = postJson("wechat2server", json("paytype", paytype, "money", money, "username", username,
                "roleid", roleid, "serverid", serverid, "gameid", gameid, "imei", imei, "appid", appid,
                "agentid", agentid, "productname", productname, "attach", attach));
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.parseWXJson(reply);
        return result;
    }

    /** 订单状态查询，msg 为状态JSON */
    public ResultCode haiBeiStatusServer(String username, String roleid, String gameid, String orderid,
                                         String appid, String agentid) {
        JSONObject reply = postJson("haiBeiStatusServer", json("username", username, "roleid", roleid,
                "gameid", gameid, "orderid", orderid, "appid", appid, "agentid", agentid));
        if (reply == null) {
            // Returns failed() rather than null, like the charge calls.
            return failed();
        }
        ResultCode result = new ResultCode();
        result.parseOrderidJson(reply);
        return result;
    }

    // ---------------- 悬浮球面板 ----------------

    public MainfragmentResult GetMainDatas() {
        // The Gson-mapped panel calls from here on return null on failure and add appid and gameid
        // to their own keys.
        return postGson("GetMainDatas", json("username", username(), "appid", WancmsSDKAppService.appid,
                "gameid", WancmsSDKAppService.gameid), MainfragmentResult.class);
    }

    public RedSoptResult GetRedSopt() {
        return postGson("GetRedSopt", json("username", username(), "appid", WancmsSDKAppService.appid,
                "gameid", WancmsSDKAppService.gameid), RedSoptResult.class);
    }

    public ResultCode getRefreshMainMessage(String gameId, String username, String timeStamp, String sign) {
        // The time stamp is sent under the key time, and sign is passed through as given.
        JSONObject reply = postJson("getRefreshMainMessage", json("gameid", gameId, "username", username,
                "time", timeStamp, "sign", sign));
        if (reply == null) {
            return null;
        }
        ResultCode result = new ResultCode();
        // Parsed with parseOrderidJson, the same parser haiBeiStatusServer uses.
        result.parseOrderidJson(reply);
        return result;
    }

    public MainNavigationBarIcon getNavigationBarIcon(String agentid) {
        return postGson("getNavigationBarIcon", json("agentid", agentid, "appid", WancmsSDKAppService.appid,
                "gameid", WancmsSDKAppService.gameid), MainNavigationBarIcon.class);
    }

    public GongLueResult GetGonglueDatas(String type, String page) {
        return postGson("GetGonglueDatas", json("type", type, "page", page, "appid", WancmsSDKAppService.appid,
                "gameid", WancmsSDKAppService.gameid), GongLueResult.class);
    }

    public GongLueResult getPlatformSpecificActivities(String num, String page) {
        return postGson("getPlatformSpecificActivities", json("num", num, "page", page,
                "appid", WancmsSDKAppService.appid, "gameid", WancmsSDKAppService.gameid), GongLueResult.class);
    }

    public GiftResult GetGiftDatas(String page) {
        return postGson("GetGiftDatas", json("page", page, "username", username(),
                "appid", WancmsSDKAppService.appid, "gameid", WancmsSDKAppService.gameid), GiftResult.class);
    }

    public GiftReceiveResult GetGiftReceive(String id) {
        // Sends the current username together with the given id.
        return postGson("GetGiftReceive", json("id", id, "username", username(),
                "appid", WancmsSDKAppService.appid, "gameid", WancmsSDKAppService.gameid), GiftReceiveResult.class);
    }

    public DealResult getdealdata(String page) {
        return postGson("getdealdata", json("page", page, "appid", WancmsSDKAppService.appid,
                "gameid", WancmsSDKAppService.gameid), DealResult.class);
    }

    public ServerResult getServertime(String page, String isDisplay) {
        // isDisplay is sent under the key is_display.
        return postGson("getServertime", json("page", page, "is_display", isDisplay,
                "appid", WancmsSDKAppService.appid, "gameid", WancmsSDKAppService.gameid), ServerResult.class);
    }
}
