/*
 * Stand-in of the SDK's platform server: the float ball and panel calls (activity pop-up, red
 * spots, the panel header's user data, tab icons). Replies have the shape of the
 * model classes the SDK reads with Gson (OpenWindowResult, RedSoptResult, MainfragmentResult,
 * MainNavigationBarIcon).
 */
package platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FloatApi {
    private final PlatformServer server;
    private final Store store;

    FloatApi(PlatformServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("getOpenWindow", this::getOpenWindow);
        server.route("GetRedSopt", this::getRedSpot);
        server.route("GetMainDatas", this::getMainDatas);
        server.route("getNavigationBarIcon", this::getNavigationBarIcon);
    }

    private JSONObject getOpenWindow(JSONObject req) throws JSONException {
        JSONObject popup = server.data.optJSONObject("popup");
        JSONObject reply = new JSONObject();
        if (popup == null || store.user(req.optString("username")) == null) {
            reply.put("code", "0");
            reply.put("msg", "暂无活动");
            return reply;
        }
        JSONObject data = new JSONObject();
        data.put("ac_img", popup.getString("ac_img"));
        data.put("ac_url", server.page(popup.getString("page")));
        reply.put("code", "1");
        reply.put("msg", "");
        reply.put("data", data);
        return reply;
    }

    /** Counts behind the panel's red spots: orders, messages, game servers and gifts. */
    private JSONObject getRedSpot(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("username"));
        if (user == null) {
            return failed();
        }
        int orders = 0;
        for (Store.Order order : store.orders.values()) {
            if (order.username.equals(user.username)) {
                orders++;
            }
        }
        JSONObject c = new JSONObject();
        c.put("transaction", new JSONObject().put("log", orders));
        c.put("posts", new JSONObject().put("log", user.messages.size()));
        c.put("server", new JSONObject(server.data.getJSONObject("servers").toString()));
        c.put("card", new JSONObject().put("log", 0).put("total", server.data.getInt("gifts")));
        return ok(c);
    }

    /** The panel header: name, real-name state and coins of the user, game info. */
    private JSONObject getMainDatas(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("username"));
        if (user == null) {
            return failed();
        }
        JSONObject uinfo = new JSONObject();
        uinfo.put("nicename", user.username);
        uinfo.put("avatar", "");
        uinfo.put("vippic", "");
        uinfo.put("vip_head_pic", "");
        uinfo.put("id_card", user.realName == null ? "0" : "1");
        uinfo.put("money", String.valueOf(user.coins));
        JSONObject announcement = server.data.getJSONObject("announcement");
        JSONObject post = new JSONObject();
        post.put("url", server.page("notice"));
        post.put("t_title", announcement.getString("title"));
        post.put("t_desc", announcement.getString("content"));
        JSONObject active = new JSONObject();
        active.put("vipurl", server.page("vip"));
        active.put("ac1url", server.page("fuli"));
        active.put("ac2url", server.page("activity"));
        JSONObject c = new JSONObject();
        c.put("uinfo", uinfo);
        c.put("ginfo", new JSONObject(server.data.getJSONObject("game").toString()));
        c.put("post", post);
        c.put("activeinfo", active);
        return ok(c);
    }

    private JSONObject getNavigationBarIcon(JSONObject req) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("quick_login_pic", "");
        data.put("login_pic", "");
        data.put("nav_arr", new JSONArray());
        return new JSONObject().put("data", data);
    }

    private static JSONObject ok(JSONObject c) throws JSONException {
        return new JSONObject().put("a", "1").put("b", "").put("c", c);
    }

    private static JSONObject failed() throws JSONException {
        return new JSONObject().put("a", "0").put("b", "用户不存在");
    }
}
