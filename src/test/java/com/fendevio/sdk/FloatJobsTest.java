package com.fendevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevio.sdk.config.FloatViewConfig;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.domain.LogoutErrorMsg;
import com.fendevio.sdk.domain.LogoutcallBack;
import com.fendevio.sdk.domain.OnLogoutListener;
import com.fendevio.sdk.floatwindow.FloatViewImpl;
import com.fendevio.sdk.service.MessagePollingService;
import com.fendevio.sdk.ui.FloatDetailed;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.view.IdentifyDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The float ball from WancmsSDKManager.showFloatView, its panel and the activity pop-up. */
@RunWith(RobolectricTestRunner.class)
public class FloatJobsTest {
    private static final String USER = "floater1";
    private static final String PASSWORD = "secret12";

    private final List<LogoutcallBack> logouts = new ArrayList<>();
    private final OnLogoutListener logoutListener = new OnLogoutListener() {
        @Override
        public void logoutSuccess(LogoutcallBack callBack) {
            logouts.add(callBack);
        }

        @Override
        public void logoutError(LogoutErrorMsg error) {
            // Any logout error fails the test at once.
            fail(error.toString());
        }
    };
    /** AsyncTasks whose background part has finished (its result is then posted to the main looper). */
    private final AtomicInteger finishedTasks = new AtomicInteger();
    /**
     * Runs AsyncTasks on real threads for popUpShowsOncePerDayAndUser; tearDown shuts it down.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** AsyncTasks held back until the test lets them run. */
    private final List<Runnable> heldTasks = new ArrayList<>();
    private Activity game;
    private String popUpStatus;

    @Before
    public void setUp() {
        // The ball takes touches only while this static flag is false, so a value left by an
        // earlier test is cleared here.
        FloatViewConfig.ANIMATOR_RUNNING = false;
        game = TestSupport.startGame();
        TestSupport.loginAs(USER, PASSWORD);
        // the activity pop-up only where a test asks for it (it follows showFloatView after a second)
        popUpStatus = LoginMsgConfig.MAIN_URL.getHuodong_status();
        // "0" turns the pop-up off. The value saved above is put back by the tests that want the
        // pop-up.
        LoginMsgConfig.MAIN_URL.setHuodong_status("0");
    }

    @After
    public void tearDown() {
        pool.shutdownNow();
    }

    // ---------------- flows ----------------

    /** The ball is added to the game's window, is dragged, settles at the edge and carries the badge. */
    @Test
    public void ballShowsInTheGameWindowIsDraggedToAnEdgeAndCarriesTheBadge() {
        View layout = showBall();
        assertTrue(layout.isAttachedToWindow());
        assertEquals(View.VISIBLE, layout.getVisibility());
        // The ball uses the game window's token, so it lives inside the game's window and not as a
        // separate overlay.
        assertSame(((WindowManager.LayoutParams) game.getWindow().getDecorView().getLayoutParams()).token,
                params(layout).token);
        ImageView ball = view(layout, "iv_float");
        assertNotNull(ball.getDrawable());
        // After showBall's settle, the ball rests at the left edge, x 0.
        assertEquals(0, params(layout).x);

        int width = game.getResources().getDisplayMetrics().widthPixels;
        // Let go 30 px from the right edge, the ball slides to x = width.
        drag(ball, width - 30, 500);
        assertEquals(width, params(layout).x);
        // A drag must not count as a tap, so no panel is started.
        assertNull(TestSupport.nextStarted());

        poll();
        // With the ball on the right, the badge shows on iv_new_message2 and iv_new_message stays
        // gone.
        TestSupport.waitFor(() -> view(layout, "iv_new_message2").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(layout, "iv_new_message").getVisibility());
    }

    /** removeFloatView hides the ball; the panel's FloatGoneDialog takes it away until the next login. */
    @Test
    public void ballIsHiddenByRemoveFloatViewAndByFloatGoneDialog() {
        View layout = showBall();
        WancmsSDKManager.getInstance(game).removeFloatView();
        assertEquals(View.GONE, layout.getVisibility());
        // showFloatView after removeFloatView shows the same layout again instead of building a
        // new one.
        WancmsSDKManager.getInstance(game).showFloatView(logoutListener, game);
        assertEquals(View.VISIBLE, layout.getVisibility());

        FloatDetailed panel = openPanel(layout);
        View hide = view(panel, "float_gone_img");
        TestSupport.waitFor(() -> hide.getVisibility() == View.VISIBLE);   // a second after the panel opens
        hide.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id("float_dialog_hide")).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        // float_dialog_hide detaches the layout from the window; hiding it alone would not pass.
        assertFalse(layout.isAttachedToWindow());

        WancmsSDKManager.getInstance(game).showFloatView(logoutListener, game);
        // Until the next login, showFloatView must not build a new ball, so the static instance
        // stays null.
        assertNull(ReflectionHelpers.getStaticField(FloatViewImpl.class, "instance"));
    }

    /** The ball's logout item tells the game through its OnLogoutListener and takes the ball away. */
    @Test
    public void logoutFromTheBallCallsTheGamesLogoutListener() {
        View layout = showBall();
        // The ball is dragged right first, so the ball that logout removes rests on the right when
        // the orientation check runs.
        drag(view(layout, "iv_float"), game.getResources().getDisplayMetrics().widthPixels - 30, 500);
        view(layout, "float_item_logout_lay").performClick();
        TestSupport.idle();
        assertEquals(1, logouts.size());
        assertEquals(USER, logouts.get(0).username);
        assertFalse(WancmsSDKAppService.isLogin);
        assertFalse(layout.isAttachedToWindow());
        // the device turns afterwards: the removed ball, which rested on the right, is left alone
        WancmsSDKManager.getInstance(game).checkHorizontalAndVertical(game);
    }

    /** A tap on the ball opens the panel; each tab loads the page the login reply set. */
    @Test
    public void eachTabOfThePanelLoadsTheAddressTheLoginSet() {
        FloatDetailed panel = openPanel(showBall());
        WebView web = view(panel, "main_web");
        // The panel's WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String[] expected = {LoginMsgConfig.MAIN_URL.getHome_url(), LoginMsgConfig.MAIN_URL.getServer_url(),
                LoginMsgConfig.MAIN_URL.getFuli_url(), LoginMsgConfig.MAIN_URL.getFaxian_url(),
                LoginMsgConfig.MAIN_URL.getKefu_url()};
        // Tabs wancms_re1 to wancms_re5 map in order to the home, server, fuli, faxian and kefu
        // addresses.
        for (int tab = 0; tab < 5; tab++) {
            view(panel, "wancms_re" + (tab + 1)).performClick();
            assertEquals(expected[tab], shadowOf(web).getLastLoadedUrl());
            assertTrue(expected[tab].startsWith(UConstants.BASE_URL + "/page/"));
        }
    }

    /** The panel's header shows the user's name, coins and avatar from the server. */
    @Test
    public void headerShowsNameCoinsAndAvatar() {
        // Coins are credited before the panel opens, because the header is loaded when the panel
        // opens.
        TestSupport.server().creditCoins(USER, 25);
        FloatDetailed panel = openPanel(showBall());
        TextView name = view(panel, "tv_name");
        TestSupport.waitFor(() -> USER.equals(name.getText().toString()));
        // The label shows the coin count after its prefix: 25 here.
        assertEquals("平台币：25", ((TextView) view(panel, "tv_platform_currency")).getText().toString());
        assertNotNull(((ImageView) view(panel, "iv_avatar")).getDrawable());
    }

    /** A header load that returns after the panel closed, or that the server refuses, leaves the panel working. */
    @Test
    public void headerSurvivesALateAndARefusedLoad() {
        View layout = showBall();
        // AsyncTasks are queued in heldTasks instead of running, so the first panel's header load
        // is still pending after that panel is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        drainStarted();
        tap(view(layout, "iv_float"));
        ActivityController<FloatDetailed> closed = Robolectric.buildActivity(FloatDetailed.class, TestSupport.nextStarted()).setup();
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        // The held results now reach a destroyed activity, and this must not crash.
        runHeldTasks();

        TestSupport.server().reset();   // the server no longer knows the account
        FloatDetailed panel = openPanel(layout);
        // This time the header load returns a refusal.
        runHeldTasks();
        // The real-name entry must still open its dialog after the refused load.
        view(panel, "tv_real_name").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Each JavaScript method of the panel's page reaches its effect. */
    @Test
    public void panelPagesTalkBackThroughTheJavaScriptBridge() throws Exception {
        FloatDetailed panel = openPanel(showBall());
        WebView web = view(panel, "main_web");
        // "AndroidWebView" is the name under which the page's script sees the bridge.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
        String base = UConstants.BASE_URL + "/page/";

        js(bridge, "payMoney", "11", base + "pingtaibi");
        assertEquals(base + "pingtaibi", shadowOf(web).getLastLoadedUrl());
        // payMoney loads the page inside the panel and sends a Referer header with it.
        assertNotNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // Older intents are dropped so that assertView reads the intent from intoApp.
        drainStarted();
        js(bridge, "intoApp", "3", base + "download");
        assertView(base + "download");
        // The four-argument intoApp also opens the download page in a browser.
        js(bridge, "intoApp", "3", base + "download", "7");
        assertView(base + "download");

        js(bridge, "share", "{\"androidParam\":\"9\",\"downurl\":\"" + base + "download\",\"title\":\"分享\"}");
        // share starts nothing until its dialog is confirmed.
        assertNull(TestSupport.nextStarted());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(id("dialog_sure")).performClick();
        assertView(base + "download");

        View head = view(panel, "main_ll_head");
        js(bridge, "hideHeadView");
        assertEquals(View.GONE, head.getVisibility());
        js(bridge, "showHeadView");
        assertEquals(View.VISIBLE, head.getVisibility());

        js(bridge, "setWebHeight", 120f);
        // The height is given in dp: 120 times the density, for example 240 px at density 2.0.
        assertEquals((int) (120 * panel.getResources().getDisplayMetrics().density), web.getLayoutParams().height);

        js(bridge, "findOpenNewWindow", base + "guide");
        assertView(base + "guide");
    }

    /** After login the activity pop-up shows on the game's current activity; its picture opens the panel on the activity's page. */
    @Test
    public void popUpAfterLoginOpensThePanelOnTheActivityPage() {
        LoginMsgConfig.MAIN_URL.setHuodong_status(popUpStatus);
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        // With the game finished, the pop-up must attach to current, the activity shown now.
        game.finish();
        WancmsSDKManager.getInstance(current).showFloatView(logoutListener, current);
        TestSupport.waitFor(() -> popUps().size() == 1);
        Dialog popUp = popUps().get(0);
        // The dialog's context wraps current itself, not the application.
        assertSame(current, ((ContextWrapper) popUp.getContext()).getBaseContext());
        drainStarted();
        popUp.findViewById(id("image")).performClick();
        // Tapping the picture closes the pop-up before the panel starts.
        assertFalse(popUp.isShowing());
        Intent intent = TestSupport.nextStarted();
        assertEquals(FloatDetailed.class.getName(), intent.getComponent().getClassName());
        FloatDetailed panel = TestSupport.launch(intent);
        assertEquals(UConstants.BASE_URL + "/page/activity", shadowOf((WebView) view(panel, "main_web")).getLastLoadedUrl());
    }

    // ---------------- rules ----------------

    /** The same user sees the pop-up again only after 24 hours; another user sees it at once. */
    @Test
    public void popUpShowsOncePerDayAndUser() {
        // Tasks run on pool threads and are counted when done, so askForPopUp can wait for a
        // request whose answer shows nothing.
        ShadowPausedAsyncTask.overrideExecutor(r -> pool.execute(() -> {
            r.run();
            finishedTasks.incrementAndGet();
        }));
        LoginMsgConfig.MAIN_URL.setHuodong_status(popUpStatus);
        WancmsSDKManager manager = WancmsSDKManager.getInstance(game);
        manager.showOpenWindow(game);
        TestSupport.waitFor(() -> popUps().size() == 1);

        // The same user within 24 h gets no second pop-up.
        askForPopUp(manager);
        assertEquals(1, popUps().size());

        // 25 * 60 * 60 * 1000 = 90,000,000 ms back, past the 24 h limit of 86,400,000 ms.
        SaveUserInfoManager.getInstance(game).saveAdTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L, USER, game);
        manager.showOpenWindow(game);
        TestSupport.waitFor(() -> popUps().size() == 2);

        // A different user sees the pop-up at once, and the stored name becomes theirs.
        TestSupport.loginAs("floater2", PASSWORD);
        manager.showOpenWindow(game);
        TestSupport.waitFor(() -> popUps().size() == 3);
        assertEquals("floater2", SaveUserInfoManager.getInstance(game).getAdTimeUsername(game));
    }

    /** A ball let go in the left half (the centre line included) slides back to the left edge. */
    @Test
    public void ballSettlesAtTheEdgeOfTheHalfItIsLetGoIn() {
        View layout = showBall();
        ImageView ball = view(layout, "iv_float");
        int width = game.getResources().getDisplayMetrics().widthPixels;
        // width / 2 + 1 lies in the right half, so the ball ends at x = width. Exactly width / 2
        // counts as left, so it ends at x 0.
        drag(ball, width / 2 + 1, 400);
        assertEquals(width, params(layout).x);
        drag(ball, width / 2, 400);
        assertEquals(0, params(layout).x);
    }

    /** The badge sits on the side away from the edge, follows the ball across and goes when it is tapped. */
    @Test
    public void badgeFollowsTheBallAndIsClearedByATap() {
        View layout = showBall();
        ImageView ball = view(layout, "iv_float");
        View leftEdgeBadge = view(layout, "iv_new_message");
        View rightEdgeBadge = view(layout, "iv_new_message2");
        assertEquals(View.GONE, leftEdgeBadge.getVisibility());
        poll();
        // With the ball at the left edge, the badge shows on iv_new_message.
        TestSupport.waitFor(() -> leftEdgeBadge.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rightEdgeBadge.getVisibility());

        int width = game.getResources().getDisplayMetrics().widthPixels;
        drag(ball, width - 30, 400);
        // After the drag to the right, the badge moves to the other view.
        assertEquals(View.VISIBLE, rightEdgeBadge.getVisibility());
        assertEquals(View.GONE, leftEdgeBadge.getVisibility());

        drainStarted();
        // One tap both clears the badge and opens the panel.
        tap(ball);
        assertEquals(View.GONE, rightEdgeBadge.getVisibility());
        assertEquals(View.GONE, leftEdgeBadge.getVisibility());
        assertEquals(FloatDetailed.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    // ---------------- helpers ----------------

    /** showFloatView as the game calls it; the ball's first slide to the left edge is played out. */
    private View showBall() {
        WancmsSDKManager.getInstance(game).showFloatView(logoutListener, game);
        // The layout comes from FloatViewImpl's static field. Repeated showFloatView calls keep
        // the same view.
        View layout = ReflectionHelpers.getStaticField(FloatViewImpl.class, "mFloatLayout");
        settle();
        return layout;
    }

    /** Plays the slide out and waits for the ball to take touches again (500 ms after the slide). */
    private static void settle() {
        // 2100 ms on the main looper plays the slide out. The wait then covers the 500 ms before
        // the ball takes touches again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        TestSupport.waitFor(() -> !FloatViewConfig.ANIMATOR_RUNNING);
    }

    private FloatDetailed openPanel(View layout) {
        drainStarted();
        tap(view(layout, "iv_float"));
        Intent intent = TestSupport.nextStarted();
        assertEquals(FloatDetailed.class.getName(), intent.getComponent().getClassName());
        return TestSupport.launch(intent);
    }

    /** Runs the held AsyncTasks here and delivers their results. */
    private void runHeldTasks() {
        // The list is copied and cleared first, so tasks queued while these run wait for the next
        // call.
        List<Runnable> tasks = new ArrayList<>(heldTasks);
        heldTasks.clear();
        tasks.forEach(Runnable::run);
        TestSupport.idle();
    }

    /** The next run of MessagePollingService, a minute after the last. */
    private static void poll() {
        // 61 s is just past the one-minute polling interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /** showOpenWindow when no pop-up is due: waits until its request has come back. */
    private void askForPopUp(WancmsSDKManager manager) {
        // The count is read before the call, so a task that finishes before waitFor starts still
        // counts.
        int before = finishedTasks.get();
        manager.showOpenWindow(game);
        TestSupport.waitFor(() -> finishedTasks.get() > before);
        TestSupport.idle();
    }

    private List<Dialog> popUps() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Pop-ups are told apart from other dialogs by having both an image view and an
            // iv_cancel view.
            if (dialog.findViewById(id("image")) != null && dialog.findViewById(id("iv_cancel")) != null) {
                found.add(dialog);
            }
        }
        return found;
    }

    private static void tap(View ball) {
        // Down and up at the same point, with no pause in between, make a tap.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 400);
        touch(ball, MotionEvent.ACTION_UP, 20, 400);
        TestSupport.idle();
    }

    /** Down, a pause longer than a tap, a move to (x, y), up there; the slide to the edge is played out. */
    private static void drag(View ball, int x, int y) {
        touch(ball, MotionEvent.ACTION_DOWN, 20, 400);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The event uses raw coordinates and a metaState of 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drainStarted() {
        while (TestSupport.nextStarted() != null) {
            // drop what was started before
        }
    }

    /** The next started activity is a browser on the given address. */
    private static void assertView(String url) {
        TestSupport.idle();
        Intent intent = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void js(Object bridge, String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            // Methods are matched by name and argument count, so the two intoApp overloads are
            // told apart.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Bridge methods need not be public, so access is forced.
                method.setAccessible(true);
                method.invoke(bridge, args);
                TestSupport.idle();
                return;
            }
        }
        fail("no bridge method " + name);
    }

    private static WindowManager.LayoutParams params(View layout) {
        return (WindowManager.LayoutParams) layout.getLayoutParams();
    }

    private int id(String name) {
        // Ids are looked up by name at run time through MResource.
        return MResource.getIdByName(game, "id", name);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(View parent, String name) {
        return (T) parent.findViewById(id(name));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(id(name));
    }
}
