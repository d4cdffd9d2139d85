/*
 * Shared test plumbing: one PlatformServer for the run, a way to start the SDK as a game does
 * after clearing the static state earlier tests left behind, polling that lets background threads
 * and the main looper make progress, and view lookups by resource name. startGame calls resetSdk
 * before getInstance, so the SDK's singletons are rebuilt around the new activity. waitFor repeats
 * idle, which pairs a short real sleep with draining Robolectric's main looper, so results that
 * other threads post run on the next poll.
 */
package com.fendevio.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.WancmsUserInfo;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/** Shared by the tests: the server stand-in, a game that starts the SDK, and waiting for background work. */
public final class TestSupport {
    /** Classes whose static self-typed field holds a singleton bound to an earlier test's context. */
    private static final String[] SINGLETONS = {
            "com.fendevio.sdk.WancmsSDKManager", "com.fendevio.sdk.util.GetDataImpl",
            "com.fendevio.sdk.util.SaveUserInfoManager", "com.fendevio.sdk.db.UserLoginInfoDao",
            "com.fendevio.sdk.floatwindow.FloatWindowManager", "com.fendevio.sdk.util.UConstants",
            "com.fendevio.sdk.floatwindow.FloatViewImpl", "com.fendevio.sdk.service.MessagePollingService"};
    /**
     * Created lazily once and kept for the whole run; tests reset it rather than replace it.
     */
    private static PlatformServer server;

    private TestSupport() {
    }

    /**
     * Synchronized, so concurrent first calls still start only one server.
     */
    public static synchronized PlatformServer server() {
        if (server == null) {
            server = PlatformServer.start();
        }
        return server;
    }

    /** The SDK's start as a game does it: a plain game Activity calls WancmsSDKManager.getInstance. */
    public static Activity startGame() {
        server();
        // Must run before getInstance; otherwise the manager still bound to an earlier test's
        // activity would be returned.
        resetSdk();
        // setup drives the activity through create, start and resume, like a running game.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WancmsSDKManager.getInstance(game);
        // Lets the work getInstance posted to the main looper run before the test looks at any
        // state.
        idle();
        return game;
    }

    public static void resetSdk() {
        try {
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    // Clears only static, non-final fields whose type is the class itself; static
                    // finals cannot be set this way, and other statics keep their values.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or an inaccessible field fails the test at once instead of leaving a
            // stale singleton.
            throw new AssertionError(e);
        }
        // Login flags and the current user are statics of other types, so they are cleared by
        // hand.
        WancmsSDKAppService.isLogin = false;
        WancmsSDKAppService.userinfo = null;
        com.fendevio.sdk.view.RegisterView.isSelfRegister = false;
    }

    public static void waitFor(BooleanSupplier cond) {
        // Ten-second wall-clock deadline; each round sleeps 20 ms and then idles the looper, so
        // there are at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            // The deadline is checked only after the condition fails, so a condition met at the
            // deadline still passes.
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            idle();
        }
    }

    public static void idle() {
        try {
            // The real sleep gives SDK threads doing network calls time to post their results; the
            // looper idle then runs those results on the main thread.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted() {
        // Robolectric records started activities without launching them; each call takes the next
        // one, or null when none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // Precondition: the intent names a component; the intents awaitStart returns always
            // do.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Built from the intent, so the activity's getIntent returns what the SDK sent.
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The state a finished password login leaves (LoginView): the user, the panel addresses, logged in. */
    public static void loginAs(String username, String password) {
        server().addUser(username, password);
        WancmsSDKAppService.dm = Util.getDeviceData(RuntimeEnvironment.getApplication(), 1);
        WancmsUserInfo user = new WancmsUserInfo();
        user.username = username;
        user.password = password;
        ResultCode reply = GetDataImpl.getInstance(RuntimeEnvironment.getApplication())
                .login(user.buildJson(RuntimeEnvironment.getApplication()).toString());
        // A null reply, or any code other than 1, fails the test.
        if (reply == null || reply.code != 1) {
            fail("login of " + username + " refused");
        }
        WancmsSDKAppService.userinfo = user;
        // sdk_url from the reply holds the panel addresses that later screens open.
        LoginMsgConfig.MAIN_URL = reply.sdk_url;
        WancmsSDKAppService.isopenfloat = true;
        WancmsSDKAppService.isLogin = true;
    }

    /** The view with the resource id of that name in an activity, a dialog or a view. */
    public static View view(Object owner, String id) {
        // An Activity or a Dialog is searched from its window's decor view; any other owner must
        // be a View, or the cast fails.
        View root = owner instanceof Activity ? ((Activity) owner).getWindow().getDecorView()
                : owner instanceof Dialog ? ((Dialog) owner).getWindow().getDecorView() : (View) owner;
        // Ids are resolved by name through MResource, so tests use the layout's id names; a view
        // outside this tree gives null.
        return root.findViewById(MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", id));
    }

    public static boolean shown(Object owner, String id) {
        View v = view(owner, id);
        // A missing view counts as not shown; isShown is true only when the view and all its
        // ancestors are visible.
        return v != null && v.isShown();
    }

    public static String text(Object owner, String id) {
        // Requires the view to exist and be a TextView; Button and EditText qualify.
        return ((TextView) view(owner, id)).getText().toString();
    }
}
