/*
 * Stand-in of the SDK's platform server: SMS codes, registration (phone, account, one-key),
 * phone binding and real-name calls. It sends no SMS; the code is kept for the test's
 * PlatformServer.smsCode(phone). Replies use the keys of ResultCode's parsers (parseJson,
 * regJson, oneregJson, parseVisitorBindingJson, parseAlipayJson) and of BaseResult/VerifiedResult.
 */
package platform;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterApi {
    private static final String PHONE = "1\\d{10}";
    private static final String ACCOUNT = "[A-Za-z0-9]{6,12}";
    private static final String PASSWORD = "[A-Za-z0-9]{6,12}";

    private final PlatformServer server;
    private final Store store;

    RegisterApi(PlatformServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("getIdentifyCode", this::getIdentifyCode);
        server.route("mobileRegister", this::mobileRegister);
        server.route("register", this::register);
        server.route("UserOneKeyRegister", this::oneKeyRegister);
        server.route("visitorLoginBinding", this::visitorLoginBinding);
        server.route("identify", this::identify);
        server.route("bindVerified", this::bindVerified);
        server.route("checkOpenBind", this::checkOpenBind);
    }

    /** b phone. Read by parseJson: message in "f", and "e" must be there. */
    private JSONObject getIdentifyCode(JSONObject req) throws JSONException {
        String phone = req.optString("b");
        JSONObject reply = new JSONObject();
        reply.put("e", "");
        if (!phone.matches(PHONE)) {
            reply.put("z", -1);
            reply.put("f", "手机号格式不正确");
        } else {
            store.newSmsCode(phone);
            reply.put("z", 1);
            reply.put("f", "验证码已发送");
        }
        return reply;
    }

    /** z phone (the new account), b password, i SMS code. */
    private JSONObject mobileRegister(JSONObject req) throws JSONException {
        String phone = req.optString("z");
        String password = req.optString("b");
        if (!phone.matches(PHONE)) {
            return registered(-1, "手机号格式不正确", null);
        }
        if (store.user(phone) != null || store.byPhone(phone) != null) {
            return registered(-7, "此手机号已经注册过", null);
        }
        if (!password.matches(PASSWORD)) {
            return registered(-4, "密码只能由6到12位英文或数字组成", null);
        }
        if (!store.useSmsCode(phone, req.optString("i"))) {
            return registered(-3, "验证码错误", null);
        }
        Store.User user = store.addUser(phone, password);
        user.phone = phone;
        return registered(1, "注册成功", user);
    }

    /** z account, b password. */
    private JSONObject register(JSONObject req) throws JSONException {
        String username = req.optString("z");
        if (!username.matches(ACCOUNT)) {
            return registered(-1, "账号只能由6到12位英文或数字组成", null);
        }
        if (store.user(username) != null) {
            return registered(-2, "用户名已存在", null);
        }
        if (!req.optString("b").matches(PASSWORD)) {
            return registered(-4, "密码只能由6到12位英文或数字组成", null);
        }
        return registered(1, "注册成功", store.addUser(username, req.optString("b")));
    }

    /** Read by regJson: b account, c password, d message, "e" time (must be there). */
    private static JSONObject registered(int code, String msg, Store.User user) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("z", code);
        reply.put("d", msg);
        reply.put("e", user == null ? "" : String.valueOf(System.currentTimeMillis() / 1000));
        if (user != null) {
            reply.put("b", user.username);
            reply.put("c", user.password);
        }
        return reply;
    }

    /** Proposes a free account name; the user then registers it with a password. */
    private JSONObject oneKeyRegister(JSONObject req) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("z", 1);
        reply.put("b", store.freeName());
        reply.put("c", "");
        return reply;
    }

    /** u account, h phone, i SMS code, j new password (optional). */
    private JSONObject visitorLoginBinding(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("u"));
        String phone = req.optString("h");
        String password = req.optString("j");
        JSONObject reply = new JSONObject();
        String error = null;
        int code = 1;
        if (user == null) {
            code = -2;
            error = "用户不存在";
        } else if (!phone.matches(PHONE)) {
            code = -1;
            error = "手机号格式不正确";
        } else if (store.byPhone(phone) != null && store.byPhone(phone) != user) {
            code = -7;
            error = "此手机号已绑定其他账号";
        } else if (!password.isEmpty() && !password.matches(PASSWORD)) {
            code = -4;
            error = "密码只能由6到12位英文或数字组成";
        } else if (!store.useSmsCode(phone, req.optString("i"))) {
            code = -3;
            error = "验证码错误";
        }
        reply.put("z", code);
        if (error != null) {
            reply.put("d", error);
            return reply;
        }
        user.phone = phone;
        if (!password.isEmpty()) {
            user.password = password;
        }
        reply.put("b", user.username);
        reply.put("c", user.password);
        reply.put("d", "手机绑定成功");
        return reply;
    }

    /** Checks and records a real name; null when accepted, else the reason. */
    private String verify(Store.User user, String name, String idCard) {
        if (user == null) {
            return "用户不存在";
        }
        if (name == null || name.trim().isEmpty()) {
            return "请填写真实姓名";
        }
        if (!Store.validIdCard(idCard)) {
            return "身份证号码格式不正确";
        }
        user.realName = name.trim();
        user.idCard = idCard.toUpperCase();
        return null;
    }

    /** i account, r name, id ID number. Read by parseAlipayJson: b message, c text shown. */
    private JSONObject identify(JSONObject req) throws JSONException {
        String error = verify(store.user(req.optString("i")), req.optString("r"), req.optString("id"));
        String msg = error == null ? "认证成功" : error;
        JSONObject reply = new JSONObject();
        reply.put("z", error == null ? 1 : -1);
        reply.put("b", msg);
        reply.put("c", msg);
        return reply;
    }

    private JSONObject bindVerified(JSONObject req) throws JSONException {
        String error = verify(store.user(req.optString("username")), req.optString("realname"),
                req.optString("idcard"));
        JSONObject reply = new JSONObject();
        reply.put("code", error == null ? "1" : "0");
        reply.put("msg", error == null ? "实名认证成功" : error);
        return reply;
    }

    /** Whether the user is asked for a real name after login (VerifiedResult in "data"). */
    private JSONObject checkOpenBind(JSONObject req) throws JSONException {
        Store.User user = store.user(req.optString("username"));
        JSONObject reply = new JSONObject();
        if (user == null) {
            reply.put("code", 0);
            reply.put("msg", "用户不存在");
            return reply;
        }
        JSONObject data = new JSONObject();
        data.put("is_need", store.realNameRequired && user.realName == null ? "1" : "0");
        data.put("is_force", store.realNameForced ? "1" : "0");
        data.put("had_idcard", user.idCard == null ? "0" : "1");
        reply.put("code", 1);
        reply.put("msg", "");
        reply.put("data", data);
        return reply;
    }
}
