/*
 * Drives the SDK's payment flow end to end under Robolectric: each test logs a fresh account into
 * a test PlatformServer, calls showPay from the game activity, opens the ChargeActivity cashier it
 * starts, and then picks a channel, coupons or menu pages. Success and failure come back through
 * one OnPaymentListener that appends to the paid and failed lists, which tests check along with
 * server balances and recorded requests. Intents of started activities and services are consumed
 * from Robolectric's queues in order, so the helpers drain or search them before asserting. Static
 * SDK fields and the server discount are reset around each test because they outlive a single
 * test.
 */
package com.fendevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fendevio.sdk.TestSupport.text;
import static com.fendevio.sdk.TestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fendevio.sdk.domain.OnPaymentListener;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.ui.AilipayActivity;
import com.fendevio.sdk.ui.ChargeActivity;
import com.fendevio.sdk.ui.DeductionFragment2;
import com.fendevio.sdk.ui.JZWebPayActivity;
import com.fendevio.sdk.ui.WXH5PayActivity;
import com.fendevio.sdk.ui.WaitConfirmationActivity;
import com.fendevio.sdk.util.UConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** From the game's showPay through the cashier and its channels to the game's OnPaymentListener. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Positions of the rows in the cashier's channel list, in the order the first cashier test
     * asserts their names; they hold only once openCashier has waited for all six rows.
     */
    private static final int ROW_COINS = 0, ROW_VOUCHERS = 1, ROW_ALIPAY = 2, ROW_WEB_ALIPAY = 3, ROW_WEB_WECHAT = 4,
            ROW_WECHAT_H5 = 5;

    /**
     * Every paymentSuccess call lands here and every paymentError call in failed, so a test can
     * wait on a size and then read the first entry.
     */
    private final List<PaymentCallbackInfo> paid = new ArrayList<>();
    private final List<PaymentErrorMsg> failed = new ArrayList<>();
    private final OnPaymentListener listener = new OnPaymentListener() {
        @Override
        public void paymentError(PaymentErrorMsg msg) {
            failed.add(msg);
        }

        @Override
        public void paymentSuccess(PaymentCallbackInfo info) {
            paid.add(info);
        }
    };
    private Activity game;
    private PlatformServer server;
    private String user;

    @Before
    public void setUp() {
        // The game activity is the context and activity handed to showPay, and its connectivity
        // service is the one the network check is run against.
        game = TestSupport.startGame();
        server = TestSupport.server();
        // Discount 1 means full price; tests that set another value rely on this and on tearDown
        // to keep it from leaking into later tests.
        server.setDiscount(1);
        // PayTask is told to answer unpaid, which the Alipay tests depend on to see the failure
        // callback.
        PayTask.answerPaid(false);
        // The coin and voucher balances are static fields, so without this reset a balance fetched
        // in an earlier test would still show in this one.
        WancmsSDKAppService.ttb = 0;
        WancmsSDKAppService.djq = 0;
        // A new account name per test keeps coins, vouchers and coupons credited by one test from
        // being seen by another on the same server.
        user = "pay" + (System.nanoTime() % 1000000000L);
    }

    @After
    public void tearDown() {
        server.setDiscount(1);
    }

    // ---------------- the cashier ----------------

    @Test
    public void showPayOpensCashierWithDiscountChannelsCouponsAndCoins() {
        login();
        server.creditCoins(user, 500);
        server.addCoupon(user, 10, 50);
        server.addCoupon(user, 10, 200);
        server.setDiscount(0.8);
        // a finished login starts the SDK service, which fetches the coin balance
        runService(new Intent().putExtra("login_success", "login_success"));
        // The balance row reads the static coin field, so the cashier is opened only once the
        // service has stored 500 there.
        TestSupport.waitFor(() -> WancmsSDKAppService.ttb == 500);

        ChargeActivity cashier = openCashier("100");

        assertEquals("元宝", text(cashier, "PropName"));
        assertEquals("100.0元", text(cashier, "price"));
        // 100 at a discount of 0.8 gives 80.0, and the discount label shows 0.8 as 8.0.
        assertEquals("80.0元", text(cashier, "values"));
        assertEquals("(8.0折)", text(cashier, "discount"));
        ListView channels = (ListView) view(cashier, "lv_pay");
        String[] names = {"平台币", "代金券", "支付宝", "支付宝网页支付", "微信网页支付", "微信H5支付"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(channels, i), "tv_paymethod"));
        }
        assertEquals("(余额:500)", text(row(channels, ROW_COINS), "tv_balance"));
        // Two coupons are added but the cashier counts only one as usable for this order; the
        // count arrives later than the rows, hence the wait.
        TestSupport.waitFor(() -> "您有1张代金券可用".equals(text(cashier, "tv_deduction")));
    }

    @Test
    public void showPayChecksNetworkLoginAndAmount() {
        // Before login the call is refused with a toast instead of starting the cashier.
        showPay("6");
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

        login();
        // Words, an empty string and a number with two points are all refused with the same amount
        // toast.
        showPay("六元");
        assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());
        showPay("");
        assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());
        showPay("1.2.3");
        assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the network toast is shown even though the user is logged in.
        shadowOf(cm).setActiveNetworkInfo(null);
        showPay("6");
        assertEquals("网络连接错误，请检查查网络连接!", ShadowToast.getTextOfLatestToast());

        // Several idle rounds give any late start a chance, so the null shows that none of the
        // refused calls opened the cashier.
        for (int i = 0; i < 10; i++) {
            TestSupport.idle();
        }
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void payTappedWithoutAChannelListDoesNothing() {
        login();
        showPay("6");
        Intent toCashier = waitForStart(ChargeActivity.class);
        // Switching the base URL after showPay but before launch makes the cashier's channel fetch
        // fail, leaving an adapter with zero rows.
        UConstants.BASE_URL = server.baseUrl() + "/down";   // from here on the server answers with errors
        ChargeActivity cashier = TestSupport.launch(toCashier);
        ListView channels = (ListView) view(cashier, "lv_pay");
        TestSupport.waitFor(() -> channels.getAdapter() != null);
        assertEquals(0, channels.getAdapter().getCount());

        // With no row to pay through, the click must neither start an activity, call the listener
        // nor close the cashier.
        view(cashier, "btn_pay").performClick();
        TestSupport.idle();
        assertNull(TestSupport.nextStarted());
        assertTrue(paid.isEmpty() && failed.isEmpty());
        assertFalse(cashier.isFinishing());
    }

    // ---------------- coupons, and the amount rules ----------------

    @Test
    public void pickedCouponLowersTheAmountAndIsSpentWithThePayment() {
        login();
        server.creditCoins(user, 1000);
        server.addCoupon(user, 10, 50);
        ChargeActivity cashier = openCashier("100");

        DeductionFragment2 picker = openCoupons(cashier);
        ListView list = (ListView) view(picker.getView(), "deduction_listview");
        assertEquals(1, list.getAdapter().getCount());
        // The coupon row is taken from the adapter's own getView and clicked, which marks it
        // picked before confirm.
        view(list.getAdapter().getView(0, null, list), "deduction_content").performClick();
        view(picker.getView(), "deduction_confirm").performClick();
        TestSupport.idle();

        // 100 less the 10 coupon leaves 90 yuan, which at 10 coins per yuan is 900 coins.
        assertEquals("900.00平台币", text(cashier, "values"));   // the platform-coin row is selected
        assertEquals("10.0元优惠券", text(cashier, "tv_deduction"));

        view(cashier, "btn_pay").performClick();
        TestSupport.waitFor(() -> paid.size() == 1);
        assertEquals(900.0, paid.get(0).money, 1e-9);
        // 1000 coins less the 900 spent leaves 100, and the reopened cashier then counts no usable
        // coupon, showing the coupon was spent.
        assertEquals(100, server.coins(user));
        ChargeActivity again = openCashier("100");
        TestSupport.waitFor(() -> "您有0张代金券可用".equals(text(again, "tv_deduction")));
    }

    @Test
    public void discountHoldsWhenAChannelIsPickedAndCouponsStopAtThePrice() {
        login();
        server.setDiscount(0.8);
        server.addCoupon(user, 30, 0);
        ChargeActivity cashier = openCashier("100");
        assertEquals("80.0元", text(cashier, "values"));
        // Confirming with nothing picked still switches the amount to coin form: 80 yuan times 10
        // is 800.00.
        confirmCoupons(cashier, false);   // none picked, on the platform-coin row
        assertEquals("800.00平台币", text(cashier, "values"));
        pickChannel(cashier, ROW_ALIPAY);
        // Choosing Alipay keeps the 0.8 discount and shows yuan with two decimals.
        assertEquals("80.00元", text(cashier, "values"));
        assertEquals("(8.0折)", text(cashier, "discount"));
        confirmCoupons(cashier, true);
        // The 30 coupon comes off the price before the discount: (100 − 30) × 0.8 = 56.00, and on
        // the coin row 56 × 10 = 560.00.
        assertEquals("56.00元", text(cashier, "values"));
        pickChannel(cashier, ROW_COINS);
        assertEquals("560.00平台币", text(cashier, "values"));

        server.setDiscount(1);
        ChargeActivity small = openCashier("20");
        // A 30 coupon on a 20 order is capped at the price, so the amount falls to 0.00 and the
        // label shows 20.0 used.
        confirmCoupons(small, true);
        assertEquals("0.00平台币", text(small, "values"));
        assertEquals("20.0元优惠券", text(small, "tv_deduction"));
    }

    // ---------------- platform coins ----------------

    @Test
    public void platformCoinsPayTheOrderAndTheBalanceIsFetchedAgain() {
        login();
        server.creditCoins(user, 100);
        ChargeActivity cashier = openCashier("6");
        // Earlier service starts are thrown away so the one read after payment is the restart
        // caused by paying.
        drainStartedServices();

        view(cashier, "btn_pay").performClick();   // the platform-coin row is selected

        TestSupport.waitFor(() -> paid.size() == 1);
        // A 6 yuan order is reported to the game as 60 coins and leaves 100 − 60 = 40 on the
        // server.
        assertEquals(60.0, paid.get(0).money, 1e-9);
        assertEquals("游币充值成功", paid.get(0).msg);
        assertEquals(40, server.coins(user));
        assertTrue(cashier.isFinishing());
        // The payment restarts the SDK service with the login_success extra, the same start that
        // fetches the balance after login.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WancmsSDKAppService.class.getName(), service.getComponent().getClassName());
        assertEquals("login_success", service.getStringExtra("login_success"));
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void tooFewCoinsIsRefusedAndTheBalanceKept() throws Exception {
        login();
        server.creditCoins(user, 50);
        ChargeActivity cashier = openCashier("6");

        view(cashier, "btn_pay").performClick();

        // 50 coins cannot cover the 60 the order needs, so the game gets code -1 with the order
        // amount and the balance is unchanged.
        TestSupport.waitFor(() -> failed.size() == 1);
        assertEquals(-1, failed.get(0).code);
        assertEquals("充值失败", failed.get(0).msg);
        assertEquals(60.0, failed.get(0).money, 1e-9);
        assertEquals(50, server.coins(user));
        // The server still received the coin charge request carrying 60, so the refusal came from
        // the server's answer.
        assertEquals(60.0, new JSONObject(server.lastRequest("chargeTTB")).getDouble("money"), 1e-9);
        assertTrue(paid.isEmpty());
    }

    // ---------------- vouchers ----------------

    @Test
    public void vouchersHeldAtLoginShowInTheCashierAndPayAtOnce() {
        login();
        server.creditVouchers(user, 25);
        // a finished login starts the SDK service, which fetches the balances
        runService(new Intent().putExtra("login_success", "login_success"));
        // The voucher balance row reads the static voucher field, so the cashier waits for the
        // service to store 25.
        TestSupport.waitFor(() -> WancmsSDKAppService.djq == 25);
        ChargeActivity cashier = openCashier("8");
        assertEquals("(余额:25)", text(row((ListView) view(cashier, "lv_pay"), ROW_VOUCHERS), "tv_balance"));
        pickChannel(cashier, ROW_VOUCHERS);
        drainStartedServices();

        view(cashier, "btn_pay").performClick();
        TestSupport.waitFor(() -> paid.size() == 1);
        assertEquals(8.0, paid.get(0).money, 1e-9);
        // Vouchers are spent one per yuan: 25 − 8 = 17.
        assertEquals(17, server.vouchers(user));
        assertTrue(cashier.isFinishing());

        // the payment restarts the service, which fetches the lowered balance; too few vouchers are refused
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        TestSupport.waitFor(() -> WancmsSDKAppService.djq == 17);
        ChargeActivity again = openCashier("20");
        pickChannel(again, ROW_VOUCHERS);
        view(again, "btn_pay").performClick();
        // A 20 order against 17 vouchers is refused with a toast before any charge, so balance and
        // callbacks stay as they were.
        assertEquals("貌似游币不够！快去充值吧，骚年", ShadowToast.getTextOfLatestToast());
        assertEquals(17, server.vouchers(user));
        assertEquals(1, paid.size());
        assertTrue(failed.isEmpty());
    }

    // ---------------- Alipay app ----------------

    @Test
    public void alipayOrderIsMadeAndTheUnpaidAnswerReachesTheGame() throws Exception {
        login();
        ChargeActivity cashier = openCashier("6");
        pickChannel(cashier, ROW_ALIPAY);
        view(cashier, "btn_pay").performClick();

        Intent toAlipay = waitForStart(AilipayActivity.class);
        // Launching the Alipay screen runs PayTask, which answers unpaid, so the game hears a
        // failure with the order amount.
        AilipayActivity alipay = TestSupport.launch(toAlipay);
        TestSupport.waitFor(() -> failed.size() == 1);
        assertEquals("支付失败", failed.get(0).msg);
        assertEquals(6.0, failed.get(0).money, 1e-9);
        assertTrue(paid.isEmpty());
        JSONObject order = new JSONObject(server.lastRequest("alipay"));
        assertEquals(6.0, order.getDouble("money"), 1e-9);
        assertEquals(user, order.getString("username"));
        assertTrue(alipay.isFinishing());

        // The Alipay screen's result code is handed back to the cashier, which then opens the wait
        // screen and closes itself.
        shadowOf(cashier).receiveResult(toAlipay, shadowOf(alipay).getResultCode(), null);
        assertNotNull(waitForStart(WaitConfirmationActivity.class));
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void alipayAndWeChatH5OrdersUnderACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally; Germany writes decimals
        // with a comma, which the 6.0 amount and the H5 start must survive.
        Locale.setDefault(Locale.GERMANY);
        try {
            installWeChat();
            login();
            ChargeActivity cashier = openCashier("6");
            pickChannel(cashier, ROW_ALIPAY);
            view(cashier, "btn_pay").performClick();
            TestSupport.launch(waitForStart(AilipayActivity.class));
            TestSupport.waitFor(() -> failed.size() == 1);
            assertEquals(6.0, failed.get(0).money, 1e-9);

            // The same cashier stays open after the Alipay failure and is reused for the WeChat H5
            // channel.
            pickChannel(cashier, ROW_WECHAT_H5);
            view(cashier, "btn_pay").performClick();
            assertNotNull(waitForStart(WXH5PayActivity.class));
        } finally {
            Locale.setDefault(locale);
        }
    }

    // ---------------- web cashier ----------------

    @Test
    public void webCashierLoadsTheOrderPageOfTheServer() throws Exception {
        login();
        ChargeActivity cashier = openCashier("6");
        pickChannel(cashier, ROW_WEB_ALIPAY);
        view(cashier, "btn_pay").performClick();

        // The web cashier intent carries a payid extra chosen by the row; the web Alipay row gives
        // 15.
        Intent toWeb = waitForStart(JZWebPayActivity.class);
        assertEquals("15", toWeb.getStringExtra("payid"));
        JZWebPayActivity web = TestSupport.launch(toWeb);
        WebView page = (WebView) view(web, "wv_content");
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The page loaded is the server's cashier path for the order just created by the chargeJZ
        // request.
        assertEquals(server.baseUrl() + "/cashier/" + server.lastOrderId(), shadowOf(page).getLastLoadedUrl());
        JSONObject order = new JSONObject(server.lastRequest("chargeJZ"));
        assertEquals("zfb", order.getString("paytype"));
        assertEquals("元宝", order.getString("productname"));
        assertEquals(6.0, order.getDouble("money"), 1e-9);

        // A volume key release must neither report payment nor close the web screen.
        web.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(paid.isEmpty());
        assertFalse(web.isFinishing());
        // The back view reports success to the game with a fixed message and closes both the web
        // screen and the cashier.
        view(web, "tv_back").performClick();
        assertEquals(1, paid.size());
        assertEquals("这不是准确回调", paid.get(0).msg);
        assertTrue(cashier.isFinishing());
        assertTrue(web.isFinishing());
    }

    @Test
    public void webCashierWeChatNeedsTheWeChatApp() {
        login();
        ChargeActivity cashier = openCashier("6");
        pickChannel(cashier, ROW_WEB_WECHAT);
        view(cashier, "btn_pay").performClick();
        // Without a package named as WeChat installed, the web WeChat row only shows a toast and
        // starts nothing.
        assertEquals("请安装微信后再进行付款！", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());

        installWeChat();
        view(cashier, "btn_pay").performClick();
        Intent toWeb = waitForStart(JZWebPayActivity.class);
        // Once the package is installed the same click starts the web cashier, with payid 29 for
        // this row.
        assertEquals("29", toWeb.getStringExtra("payid"));
    }

    // ---------------- WeChat H5 ----------------

    @Test
    public void weChatH5LoadsThePaymentPageAndEndsAtTheWaitScreen() throws Exception {
        installWeChat();
        login();
        ChargeActivity cashier = openCashier("6");
        pickChannel(cashier, ROW_WECHAT_H5);
        view(cashier, "btn_pay").performClick();

        Intent toH5 = waitForStart(WXH5PayActivity.class);
        WXH5PayActivity h5 = TestSupport.launch(toH5);
        WebView page = (WebView) view(h5, "wv_content");
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/cashier/" + server.lastOrderId(), url);
        assertEquals("wx", new JSONObject(server.lastRequest("chargeWXH5")).getString("paytype"));

        String other = server.baseUrl() + "/page/home";   // a page that the payment page leads to
        // The shadow WebView records loadUrl without running the client, so onPageFinished is
        // called by hand for each page.
        page.loadUrl(other);
        shadowOf(page).getWebViewClient().onPageFinished(page, other);
        // Finishing a page other than the order URL leaves the H5 screen open; only the order URL
        // closes it.
        assertFalse(h5.isFinishing());
        page.loadUrl(url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(h5.isFinishing());
        // The H5 result is fed back to the cashier, which reports success with money 0.0 and opens
        // the wait screen.
        shadowOf(cashier).receiveResult(toH5, shadowOf(h5).getResultCode(), null);
        assertEquals(1, paid.size());
        assertEquals(0.0, paid.get(0).money, 1e-9);
        assertNotNull(waitForStart(WaitConfirmationActivity.class));
    }

    // ---------------- the wait screen ----------------

    @Test
    public void waitScreenShowsArrivalOnlyOnceTheOrderIsPaid() {
        login();
        ChargeActivity cashier = openCashier("6");
        pickChannel(cashier, ROW_ALIPAY);
        view(cashier, "btn_pay").performClick();
        Intent toAlipay = waitForStart(AilipayActivity.class);
        AilipayActivity alipay = TestSupport.launch(toAlipay);
        TestSupport.waitFor(() -> failed.size() == 1);
        String order = server.lastOrderId();
        shadowOf(cashier).receiveResult(toAlipay, shadowOf(alipay).getResultCode(), null);

        WaitConfirmationActivity wait = TestSupport.launch(waitForStart(WaitConfirmationActivity.class));
        TextView arrived = (TextView) view(wait, "wait_daozhang_text");
        // The wait screen polls GetPayWay with the order id; the test waits for that request
        // before counting idle rounds.
        TestSupport.waitFor(() -> server.lastRequest("GetPayWay") != null
                && server.lastRequest("GetPayWay").contains(order));
        for (int i = 0; i < 25; i++) {
            TestSupport.idle();
        }
        // While the order is unpaid, 25 idle rounds of polling leave the arrival text hidden.
        assertEquals(View.GONE, arrived.getVisibility());

        server.markPaid(order);
        TestSupport.waitFor(() -> arrived.getVisibility() == View.VISIBLE);
    }

    @Test
    public void closedWaitScreenStopsPolling() throws Exception {
        login();
        // setup runs the wait screen through create, start and resume without going through a
        // payment.
        ActivityController<WaitConfirmationActivity> wait = Robolectric.buildActivity(WaitConfirmationActivity.class).setup();
        // Its first poll carries the logged-in user's name, which is what the final check looks
        // for.
        TestSupport.waitFor(() -> server.lastRequest("GetPayWay") != null && server.lastRequest("GetPayWay").contains(user));
        view(wait.get(), "wait_cancle_text").performClick();
        wait.pause().stop().destroy();

        TestSupport.loginAs(user + "b", "pay123456");   // the player goes on with another account
        Thread.sleep(3500);                             // longer than one poll
        TestSupport.idle();
        // After cancel and destroy, a poll made after the second login would carry the new name,
        // so its absence shows polling stopped.
        assertFalse(server.lastRequest("GetPayWay").contains(user + "b"));
    }

    // ---------------- the cashier menu ----------------

    @Test
    public void cashierMenuOpensOrdersServiceAndExplanation() {
        login();
        ChargeActivity cashier = openCashier("6");
        String[] pages = {"lv_order", "tv_service_tel", "tv_back"};
        for (int i = 0; i < pages.length; i++) {
            // Each pass opens the popup menu, picks item i, checks that its page replaced the
            // channel list, then goes back to the list.
            view(cashier, "iv_ingame").performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView menu = (ListView) view(popup.getContentView(), "lv_menu");
            assertEquals(3, menu.getAdapter().getCount());
            menu.performItemClick(null, i, i);
            assertNull(view(cashier, "lv_pay"));
            assertNotNull(view(cashier, pages[i]));
            view(cashier, "tv_back").performClick();
            assertNotNull(view(cashier, "lv_pay"));
        }
        assertFalse(cashier.isFinishing());
    }

    // ---------------- helpers ----------------

    private void login() {
        // Every test logs in with the same password under its own account name.
        TestSupport.loginAs(user, "pay123456");
    }

    private void showPay(String money) {
        // Role, server, product name, description and attach values are fixed; only the amount
        // varies between tests.
        WancmsSDKManager.getInstance(game).showPay(game, "role1", money, "s1", "元宝", "60元宝", "attach1", listener);
    }

    private ChargeActivity openCashier(String money) {
        showPay(money);
        ChargeActivity cashier = TestSupport.launch(waitForStart(ChargeActivity.class));
        ListView channels = (ListView) view(cashier, "lv_pay");
        // Waiting for all six rows makes the ROW_ constants valid for the test that follows.
        TestSupport.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 6);
        return cashier;
    }

    private static DeductionFragment2 openCoupons(ChargeActivity cashier) {
        view(cashier, "charge_rl_deduction").performClick();
        TestSupport.idle();
        // The picker is found by its class name as the fragment tag, then the test waits until at
        // least one coupon has loaded.
        DeductionFragment2 picker = (DeductionFragment2) cashier.getSupportFragmentManager()
                .findFragmentByTag(DeductionFragment2.class.getName());
        ListView list = (ListView) view(picker.getView(), "deduction_listview");
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        return picker;
    }

    /** Confirms the coupon picker with its first coupon picked, or with none. */
    private static void confirmCoupons(ChargeActivity cashier, boolean pickFirst) {
        DeductionFragment2 picker = openCoupons(cashier);
        ListView list = (ListView) view(picker.getView(), "deduction_listview");
        if (pickFirst) {
            view(list.getAdapter().getView(0, null, list), "deduction_content").performClick();
        }
        view(picker.getView(), "deduction_confirm").performClick();
        TestSupport.idle();
    }

    /** The channel row as the list lays it out. */
    private static View row(ListView channels, int position) {
        // A ListView only creates row views during layout, so without a measure and layout
        // getChildAt would return null; the tall fixed size leaves room for the rows the tests ask
        // for.
        channels.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 480, 2000);
        return channels.getChildAt(position);
    }

    private static void pickChannel(ChargeActivity cashier, int position) {
        ListView channels = (ListView) view(cashier, "lv_pay");
        // performItemClick with the laid-out row fires the list's item listener exactly as a tap
        // would.
        channels.performItemClick(row(channels, position), position, position);
    }

    private static Intent waitForStart(Class<? extends Activity> type) {
        // A one-slot array carries the match out of the lambda, since a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent next;
            // Intents that don't match are consumed and dropped, so a later call cannot find a
            // start that was skipped here.
            while ((next = TestSupport.nextStarted()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void runService(Intent intent) {
        // Creating the service and calling startCommand runs its start handler with the given
        // intent, the way a real start would.
        Robolectric.buildService(WancmsSDKAppService.class, intent).create().startCommand(0, 1);
    }

    private static void drainStartedServices() {
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // only services started from here on are looked at
        }
    }

    private static void installWeChat() {
        // Registering a package under the WeChat package name is enough for the cashier's check
        // that WeChat is installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
