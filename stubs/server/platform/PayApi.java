/*
 * Stand-in of the SDK's platform server: the cashier's calls (discount, channels, coupons,
 * platform coins and vouchers, Alipay / web cashier / WeChat H5 orders, payment state). It takes
 * no money: orders stay unpaid until the test's PlatformServer.markPaid, and balances stay 0 until
 * creditCoins / creditVouchers. Replies use the keys of ResultCode's parsers.
 */
package platform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PayApi {
    private final PlatformServer server;
    private final Store store;

    PayApi(PlatformServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("payDiscount", this::payDiscount);
        server.route("getChannelMsg", this::getChannelMsg);
        server.route("getCouponsNum", this::getCouponsNum);
        server.route("getCouponList", this::getCouponList);
        server.route("getTTB", req -> balance(req, true));
        server.route("refreshTTB", req -> balance(req, true));
        server.route("refreshDjq", req -> balance(req, false));
        server.route("chargeTTB", req -> payFromBalance(req, true));
        server.route("chargeDZQ", req -> payFromBalance(req, false));
        server.route("alipay", this::alipay);
        server.route("chargeJZ", this::webCashier);
        server.route("chargeWXH5", this::weChatH5);
        server.route("GetPayWay", this::payState);
        server.route("getOrderList", this::getOrderList);
    }

    /** Read by parseDiscountJson. */
    private JSONObject payDiscount(JSONObject req) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("data", store.discount);
        reply.put("msg", "");
        return reply;
    }

    private JSONObject getChannelMsg(JSONObject req) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("msg", "");
        reply.put("data", server.data.getJSONArray("channels"));
        return reply;
    }

    /** z account, mm amount (optional): the coupons usable on it. */
    private JSONObject getCouponsNum(JSONObject req) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("all_count", String.valueOf(store.usableCoupons(req.optString("z"), amount(req)).size()));
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("data", data);
        return reply;
    }

    /** Read by parseDeductionJson, which needs every key of each entry. */
    private JSONObject getCouponList(JSONObject req) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject game = server.data.getJSONObject("game");
        for (Store.Coupon c : store.usableCoupons(req.optString("z"), amount(req))) {
            JSONObject item = new JSONObject();
            item.put("id", c.id);
            item.put("agent", "");
            item.put("coupon_money", String.valueOf(c.money));
            item.put("amount", String.valueOf(c.money));
            item.put("pay_money", String.valueOf(c.minPay));
            item.put("coupon_name", c.minPay > 0 ? "满" + c.minPay + "减" + c.money : c.money + "元代金券");
            item.put("gamename", game.getString("gamename"));
            item.put("gid", game.getString("gid"));
            item.put("start_time", "");
            item.put("end_time", "");
            item.put("av_time", "");
            item.put("rest_time", "");
            item.put("av", "1");
            item.put("status", "0");
            item.put("type", "1");
            list.put(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("msg", "");
        reply.put("data", list);
        return reply;
    }

    private static Double amount(JSONObject req) {
        return req.has("mm") ? req.optDouble("mm") : null;
    }

    /** b account. Read by parseBalanceJson: b balance, c message; -2 for no such user. */
    private JSONObject balance(JSONObject req, boolean coins) throws JSONException {
        Store.User user = store.user(req.optString("b"));
        JSONObject reply = new JSONObject();
        reply.put("z", user == null ? -2 : 1);
        reply.put("b", user == null ? "0" : String.valueOf(coins ? user.coins : user.vouchers));
        reply.put("c", user == null ? "用户不存在" : "刷新成功");
        return reply;
    }

    /** Pays the amount "money" from the coin or voucher balance. Read by parseTTBJson: b order id, c message. */
    private JSONObject payFromBalance(JSONObject req, boolean coins) throws JSONException {
        Store.User user = store.user(req.optString("username"));
        double money = req.optDouble("money");
        JSONObject reply = new JSONObject();
        reply.put("b", "");
        if (user == null || !(money >= 0)) {
            reply.put("z", user == null ? -2 : -1);
            reply.put("c", user == null ? "用户不存在" : "金额错误");
            return reply;
        }
        int cost = (int) Math.ceil(money - 1e-9);
        if ((coins ? user.coins : user.vouchers) < cost) {
            reply.put("z", -1);
            reply.put("c", coins ? "平台币余额不足" : "代金券余额不足");
            return reply;
        }
        if (coins) {
            user.coins -= cost;
        } else {
            user.vouchers -= cost;
        }
        store.useCoupons(user.username, req.optString("cid", null));
        Store.Order order = store.addOrder(null, user.username, req.optString("paytype"), money);
        order.paid = true;
        reply.put("z", 1);
        reply.put("b", order.id);
        reply.put("c", "支付成功");
        return reply;
    }

    /** A new unpaid order, or the reason there is none. */
    private Object newOrder(JSONObject req) {
        Store.User user = store.user(req.optString("username"));
        double money = req.optDouble("money");
        if (user == null) {
            return "用户不存在";
        }
        if (!(money > 0)) {
            return "金额错误";
        }
        store.useCoupons(user.username, req.optString("cid", null));
        return store.addOrder(req.optString("orderid"), user.username, req.optString("paytype"), money);
    }

    /** Read by parseAlipayJson: b message, c order string for the Alipay app. */
    private JSONObject alipay(JSONObject req) throws JSONException {
        Object order = newOrder(req);
        if (!(order instanceof Store.Order)) {
            return ordered(-1, (String) order, "");
        }
        Store.Order o = (Store.Order) order;
        return ordered(1, "下单成功", "out_trade_no=\"" + o.id + "\"&total_amount=\"" + Store.money(o.money)
                + "\"&subject=\"" + req.optString("productname") + "\"");
    }

    /** Web cashier (Alipay / WeChat): c is the cashier page. */
    private JSONObject webCashier(JSONObject req) throws JSONException {
        Object order = newOrder(req);
        if (!(order instanceof Store.Order)) {
            return ordered(-1, (String) order, "");
        }
        return ordered(1, "下单成功", server.cashier(((Store.Order) order).id));
    }

    private static JSONObject ordered(int code, String msg, String data) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("z", code);
        reply.put("b", msg);
        reply.put("c", data);
        return reply;
    }

    /** Read by parseWXH5payJson: code "1", data the payment page. */
    private JSONObject weChatH5(JSONObject req) throws JSONException {
        Object order = newOrder(req);
        JSONObject reply = new JSONObject();
        boolean ok = order instanceof Store.Order;
        reply.put("code", ok ? "1" : "0");
        reply.put("data", ok ? server.cashier(((Store.Order) order).id) : "");
        reply.put("msg", ok ? "下单成功" : order);
        return reply;
    }

    /** orderid. Read by parsePayResultJson: z 1 once paid, c message, b the success picture. */
    private JSONObject payState(JSONObject req) throws JSONException {
        Store.Order order = store.orders.get(req.optString("orderid"));
        JSONObject reply = new JSONObject();
        if (order == null) {
            reply.put("z", -1);
            reply.put("c", "订单不存在");
            return reply;
        }
        JSONObject adverts = server.data.getJSONObject("adverts");
        JSONObject picture = new JSONObject();
        picture.put("paysucpic", adverts.getString("paysucpic"));
        picture.put("paysucpicurl", adverts.getString("paysucpicurl"));
        reply.put("z", order.paid ? 1 : 0);
        reply.put("c", order.paid ? "支付成功" : "等待支付");
        reply.put("b", picture);
        return reply;
    }

    /** z account: the user's paid orders, newest first (Order). */
    private JSONObject getOrderList(JSONObject req) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Store.Order order : store.orders.values()) {
            if (order.paid && order.username.equals(req.optString("z"))) {
                JSONObject item = new JSONObject();
                item.put("orderid", order.id);
                item.put("create_time", format.format(new Date(order.created)));
                item.put("paytype", order.paytype);
                item.put("amount", Store.money(order.money));
                list.add(0, item);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("msg", "");
        reply.put("data", new JSONArray(list));
        return reply;
    }
}
