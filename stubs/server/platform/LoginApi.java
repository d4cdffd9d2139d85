/*
 * Stand-in of the SDK's platform server: login calls (password and guest login, sub-accounts,
 * login announcement, role data, logout, support phone and QQ). Replies use the keys that
 * ResultCode's parsers read (parseLoginJson, parseTrumpetJson, parseNoticeBoardJson, loginoutJson).
 */
package platform;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LoginApi {
    private final PlatformServer server;
    private final Store store;

    LoginApi(PlatformServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("login", this::login);
        server.route("visitorLogin", this::visitorLogin);
        server.route("gettrumpet", this::getTrumpet);
        server.route("addtrumpet", this::addTrumpet);
        server.route("getNoticeBoard", this::getNoticeBoard);
        server.route("getNoticeBoardMsgChange", this::noticeRead);
        server.route("setRoleDate", this::setRoleDate);
        server.route("loginOut", this::loginOut);
        server.route("getTelAndQQ", this::getTelAndQQ);
    }

    /** z account, b password, sid game server. */
    private JSONObject login(JSONObject req) throws JSONException {
        String username = req.optString("z");
        if (username.isEmpty()) {
            return failed(-1, "请输入账号");
        }
        Store.User user = store.user(username);
        if (user == null) {
            return failed(-2, "用户名不存在");
        }
        if (!user.password.equals(req.optString("b"))) {
            return failed(-3, "密码错误");
        }
        return loggedIn(user, req.optString("sid"));
    }

    /** h device id: each device has its own guest account; a device without one gets a new guest. */
    private JSONObject visitorLogin(JSONObject req) throws JSONException {
        String imei = req.optString("h");
        return loggedIn(store.visitor(imei.isEmpty() ? "no-id-" + System.nanoTime() : imei), "");
    }

    private JSONObject loggedIn(Store.User user, String serverId) throws JSONException {
        user.loginTime = System.currentTimeMillis() / 1000;
        user.online = true;
        JSONObject reply = new JSONObject();
        reply.put("z", 1);
        reply.put("b", user.username);
        reply.put("c", user.password);
        reply.put("d", Store.sign(user.username, String.valueOf(user.loginTime)));
        reply.put("e", user.loginTime);
        // "h" = "1": a guest without a phone is asked to bind one
        reply.put("h", user.visitor && user.phone == null ? "1" : "0");
        reply.put("rz", store.identifyRequired && user.realName == null ? "1" : "0");
        reply.put("sid", serverId);
        reply.put("x", "登录成功");
        reply.put("sdk_url", sdkUrl());
        return reply;
    }

    /** The panel's addresses (LoginUrl): each *_url names a page of this server. */
    private JSONObject sdkUrl() throws JSONException {
        JSONObject fixed = server.data.getJSONObject("sdk_url");
        JSONObject urls = new JSONObject();
        for (Iterator<String> keys = fixed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            urls.put(key, key.endsWith("_url") ? server.page(fixed.getString(key)) : fixed.get(key));
        }
        return urls;
    }

    /** The reply parseLoginJson reads fully: it needs "e" before it reaches the message "x". */
    private static JSONObject failed(int code, String msg) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("z", code);
        reply.put("e", "");
        reply.put("x", msg);
        return reply;
    }

    /** z account; a first sub-account is made when the user has none. */
    private JSONObject getTrumpet(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("z"));
        if (user == null) {
            return trumpets("0", "用户不存在", null);
        }
        if (user.subs.isEmpty()) {
            store.addSub(user, "小号1");
        }
        return trumpets("1", "", user);
    }

    /** z account, x nickname of the new sub-account. */
    private JSONObject addTrumpet(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("z"));
        String nickname = req.optString("x").trim();
        if (user == null) {
            return trumpets("0", "用户不存在", null);
        }
        if (nickname.isEmpty()) {
            return trumpets("0", "请输入小号昵称", user);
        }
        for (Store.Sub sub : user.subs) {
            if (sub.nickname.equals(nickname)) {
                return trumpets("0", "小号昵称已存在", user);
            }
        }
        if (user.subs.size() >= 10) {
            return trumpets("0", "小号数量已达上限", user);
        }
        store.addSub(user, nickname);
        return trumpets("1", "添加成功", user);
    }

    private static JSONObject trumpets(String code, String msg, Store.User user) throws JSONException {
        JSONArray list = new JSONArray();
        if (user != null) {
            for (Store.Sub sub : user.subs) {
                JSONObject item = new JSONObject();
                item.put("username", sub.username);
                item.put("nickname", sub.nickname);
                item.put("sign", sub.sign);
                item.put("login_time", sub.loginTime);
                item.put("status", sub.status);
                list.put(item);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", list);
        return reply;
    }

    /** z account; the announcement comes at every login (the SDK's own 24 h rule may skip it). */
    private JSONObject getNoticeBoard(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("z"));
        if (user == null) {
            return notice(0, "用户不存在", null);
        }
        JSONObject announcement = server.data.getJSONObject("announcement");
        JSONObject data = new JSONObject(server.data.getJSONObject("adverts").toString());
        data.put("id", announcement.getString("id"));
        data.put("title", announcement.getString("title"));
        data.put("content", announcement.getString("content"));
        return notice(1, "", data);
    }

    /** z account; tt, the id of the announcement read, is not kept. */
    private JSONObject noticeRead(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("z"));
        if (user == null) {
            return notice(0, "用户不存在", null);
        }
        return notice(1, "", null);
    }

    private static JSONObject notice(int code, String msg, JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data == null ? "" : data.toString());
        return reply;
    }

    private JSONObject setRoleDate(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("username"));
        JSONObject reply = new JSONObject();
        if (user == null || req.optString("roleid").isEmpty()) {
            reply.put("code", 0);
            reply.put("msg", user == null ? "用户不存在" : "角色id为空");
        } else {
            user.role = req.toString();
            reply.put("code", 1);
            reply.put("msg", "角色信息已保存");
        }
        return reply;
    }

    /** z account. */
    private JSONObject loginOut(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("z"));
        JSONObject reply = new JSONObject();
        if (user == null) {
            reply.put("z", 0);
            reply.put("b", "用户不存在");
        } else {
            user.online = false;
            reply.put("z", 1);
            reply.put("b", "退出成功");
        }
        return reply;
    }

    private JSONObject getTelAndQQ(JSONObject req) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("tel", server.data.getString("tel"));
        data.put("qq", server.data.getString("qq"));
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("msg", "");
        reply.put("data", data);
        return reply;
    }
}
