/*
 * Calls GetDataImpl directly against PlatformServer over HTTP, without any UI, and checks how each
 * reply is parsed into ResultCode or other results. setUp resets the SDK statics and sets the
 * device data and the app and game ids by hand. It also adds a fresh user named from the
 * nanosecond clock, so it does not collide with users that earlier tests left on the shared
 * server. The tests cover login, SMS code and phone registration, coin and web-order payments, and
 * what calls return when nothing listens at the server address.
 */
package com.fendevio.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendevio.sdk.TestSupport;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.DeviceMsg;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.WancmsUserInfo;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GetDataImplTest {
    private PlatformServer server;
    private Context context;
    private GetDataImpl data;
    private String user;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.resetSdk();
        // Initialises UConstants again after resetSdk cleared its instance field.
        UConstants.getInstance().init(0);
        context = RuntimeEnvironment.getApplication();
        data = GetDataImpl.getInstance(context);
        // An empty DeviceMsg is used, and the ids are set directly, because no game activity or
        // manifest read takes place here.
        WancmsSDKAppService.dm = new DeviceMsg();
        WancmsSDKAppService.appid = "1";
        WancmsSDKAppService.gameid = "2";
        // The modulo keeps the name to at most ten characters: gd plus up to eight digits.
        user = "gd" + System.nanoTime() % 100000000;
        server.addUser(user, "pass123");
    }

    private String loginJson(String password) {
        WancmsUserInfo info = new WancmsUserInfo();
        info.username = user;
        info.password = password;
        return info.buildJson(context).toString();
    }

    /** The builder's JSON reaches the server; the reply reaches parseLoginJson, the panel's addresses included. */
    @Test
    public void loginSendsTheBuiltJsonAndParsesTheReply() throws Exception {
        ResultCode ok = data.login(loginJson("pass123"));
        // Field z of the recorded request carries the username, showing that the builder's JSON
        // reached the server.
        assertEquals(user, new JSONObject(server.lastRequest("login")).getString("z"));
        assertEquals(1, ok.code);
        assertEquals(user, ok.username);
        assertTrue(ok.logintime > 0);
        assertFalse(ok.sign.isEmpty());
        // home_url is built on the server's own base address plus /page/home.
        assertEquals(server.baseUrl() + "/page/home", ok.sdk_url.getHome_url());

        ResultCode wrong = data.login(loginJson("nope123"));
        // A wrong password gives a parsed reply with code -3, not null.
        assertEquals(-3, wrong.code);
        assertEquals("密码错误", wrong.msg);
    }

    /** SMS code and phone registration: parseJson and regJson each get the server's answer. */
    @Test
    public void phoneRegistrationUsesTheKeptSmsCode() {
        WancmsUserInfo info = new WancmsUserInfo();
        // A fresh eleven-digit number on each run (139 plus eight digits), so codes and
        // registrations from earlier runs do not interfere.
        info.phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        ResultCode sent = data.getIdentifyCode(info.buildIdentifyJson().toString());
        assertEquals(1, sent.code);
        assertEquals("验证码已发送", sent.msg);

        info.username = info.phone;
        info.password = "abc123";
        // Any value other than the kept code is refused with code -3.
        info.identifycode = "x";
        ResultCode refused = data.mobileRegister(info.buildRegisterJson().toString());
        assertEquals(-3, refused.code);
        assertEquals("验证码错误", refused.msg);

        info.identifycode = server.smsCode(info.phone);
        ResultCode done = data.mobileRegister(info.buildRegisterJson().toString());
        assertEquals(1, done.code);
        assertEquals(info.phone, done.username);
        assertEquals("abc123", done.password);
    }

    /** Coins are spent only when credited; a web order is polled by GetPayWay until the test marks it paid. */
    @Test
    public void paymentsFollowTheServersBalanceAndOrderState() {
        // A charge of 60 coins with none credited is refused with code -1 and the balance message.
        ResultCode poor = data.chargeTTB("ptb", 60, 1, 60, "imei", "1", "", user, null, "r", "s", "2",
                "gem", "", "", "", "0");
        assertEquals(-1, poor.code);
        assertEquals("平台币余额不足", poor.msg);
        server.creditCoins(user, 100);
        assertEquals(1, data.chargeTTB("ptb", 60, 1, 60, "imei", "1", "", user, null, "r", "s", "2",
                "gem", "", "", "", "0").code);
        // 100 credited minus 60 spent leaves 40, so the charge was taken from the server's
        // balance.
        assertEquals(40, server.coins(user));

        ResultCode order = data.chargeJZ("zfb", 6, user, null, "r", "s", 1, 6, "2", "o" + System.nanoTime(),
                "imei", "1", "", "gem", "", "", "", "0");
        assertEquals(1, order.code);
        // The order's data is the cashier address built from the server's last order id.
        assertEquals(server.baseUrl() + "/cashier/" + server.lastOrderId(), order.data);
        // GetPayWay answers code 0 until the test marks the order paid, and 1 after that.
        assertEquals(0, data.GetPayWay().code);
        server.markPaid(server.lastOrderId());
        assertEquals(1, data.GetPayWay().code);
    }

    /** No server: null where the callers test for null, otherwise a result carrying a message. */
    @Test
    public void unreachableServerGivesWhatTheCallersTestFor() throws Exception {
        // Binds an ephemeral loopback port and closes it again, which gives an address where
        // nothing listens.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        // Every following call in this test goes to the closed port.
        UConstants.BASE_URL = "http://127.0.0.1:" + port;

        // login, refreshTTB and checkOpenBind give null; the calls after them still return objects
        // with a message, a zero code or a fallback value.
        assertNull(data.login(loginJson("pass123")));
        assertNull(data.refreshTTB("{}"));
        assertNull(data.checkOpenBind(user));
        ResultCode identify = data.identify("{}");
        assertEquals(0, identify.code);
        assertNotNull(identify.data);
        assertNotNull(data.getIdentifyCode("{}").msg);
        assertNotNull(data.chargeTTB("ptb", 1, 1, 1, "", "1", "", user, null, "", "", "2", "", "", "", "", "0").msg);
        // gettrumpet still returns a result, but its datas code is null.
        assertNull(data.gettrumpet("{}").datas.getCode());
        assertEquals(0, data.setRoleDate("r", "n", "1", "s", "sn", null).getInt("code"));
        // The coupon count falls back to the string 0.
        assertEquals("0", data.getCouponsNum("{}"));
    }
}
