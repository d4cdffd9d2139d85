/*
 * A Robolectric test that runs the SDK the way a game would and plays the player's part by hand.
 * It starts a local platform server holding one account, then launches a plain game activity whose
 * onCreate asks the SDK to log in. The test fills in the login screen, closes the announcement and
 * picks the first sub-account. The game's login callback then sends role data, shows the float
 * ball and requests a payment. Helpers wait for background work, turn each intent the SDK started
 * into a real activity, and find SDK views by resource name. Results go to standard output;
 * nothing is asserted.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.WancmsSDKManager;
import com.fendevio.sdk.domain.LogincallBack;
import com.fendevio.sdk.domain.LoginErrorMsg;
import com.fendevio.sdk.domain.LogoutErrorMsg;
import com.fendevio.sdk.domain.LogoutcallBack;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.OnLogoutListener;
import com.fendevio.sdk.domain.OnPaymentListener;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.ui.LoginActivity;
import com.fendevio.sdk.ui.NoticeBoardFragment;
import com.fendevio.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import platform.PlatformServer;

/**
 * The host's part: a plain game Activity that starts the SDK the way a game does, run under
 * Robolectric with the platform server stand-in on a loopback port. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's own activity. */
    public static class Game extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The same SDK instance is captured by every listener below, so all later calls go
            // through the object bound to this activity.
            final WancmsSDKManager sdk = WancmsSDKManager.getInstance(this);
            // The login UI is requested from onCreate, so the first next() call in the test finds
            // the activity this starts.
            sdk.showLogin(this, true, new OnLoginListener() {
                @Override
                public void loginSuccess(LogincallBack back) {
                    System.out.println("game: logged in as " + back.username);
                    // Role data is sent only after a successful login, using fixed sample values.
                    sdk.setRoleDate(Game.this, "1", "hero", "10", "s1", "server 1", null);
                    // The float ball is attached to the game's own activity; its listener only
                    // reports logout.
                    sdk.showFloatView(new OnLogoutListener() {
                        @Override
                        public void logoutSuccess(LogoutcallBack back) {
                            System.out.println("game: logged out");
                        }

                        @Override
                        public void logoutError(LogoutErrorMsg msg) {
                            System.out.println("game: logout failed");
                        }
                    }, Game.this);
                    // The payment is requested from the same login callback, so the last next() in
                    // the test picks up whatever activity this starts.
                    sdk.showPay(Game.this, "1", "6", "s1", "60 gems", "gems", "", new OnPaymentListener() {
                        @Override
                        public void paymentSuccess(PaymentCallbackInfo info) {
                            System.out.println("game: paid");
                        }

                        @Override
                        public void paymentError(PaymentErrorMsg msg) {
                            System.out.println("game: payment failed");
                        }
                    });
                }

                @Override
                public void loginError(LoginErrorMsg msg) {
                    System.out.println("game: login failed");
                }
            });
        }
    }

    /** Waits for the SDK's background work, idling the main looper, until the condition holds (10 s at most). */
    private static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s bound. Idling the main looper each round runs
        // callbacks that SDK background threads posted to it. On timeout the loop just ends, so
        // the caller must check the condition again.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View view(Activity owner, String id) {
        // SDK views have no compile-time ids here, so the id is resolved from its resource name;
        // findViewById gives null when no such view exists.
        return owner.findViewById(MResource.getIdByName(owner, "id", id));
    }

    /** Builds the activity that the SDK asked to start, as Android would; null when it started none. */
    private static Activity next(ShadowApplication app) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign to a local variable.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = app.getNextStartedActivity()) != null);
        // Null covers both a timeout and an intent with no component, which cannot be turned into
        // an activity class.
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        System.out.println("SDK started " + started[0].getComponent().getShortClassName());
        // setup() takes the new activity through create, start and resume, as Android would after
        // startActivity.
        Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, started[0]).setup().get();
    }

    @Test
    public void run() throws Exception {
        // Registers the account that the login form is filled with below.
        PlatformServer server = PlatformServer.start();
        server.addUser("player1", "pass123");
        System.out.println("platform server stand-in at " + System.getProperty("wancms.server"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Permissions are granted before the game activity starts, so the SDK's startup checks
        // already see them.
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_SMS);
        // setup() runs Game.onCreate, which starts the SDK login.
        Robolectric.buildActivity(Game.class).setup();
        // service_tel is filled in by the SDK's startup work, so a non-null value marks that this
        // work has finished.
        await(() -> WancmsSDKAppService.service_tel != null);
        Intent service;
        // Started services are only drained and printed; Robolectric does not run them from this
        // queue.
        while ((service = app.getNextStartedService()) != null) {
            System.out.println("SDK started service " + service.getComponent().getShortClassName());
        }
        System.out.println("support phone " + WancmsSDKAppService.service_tel + ", QQ " + WancmsSDKAppService.service_qq);

        // The player's part: log in with an account, close the announcement, pick a sub-account.
        LoginActivity login = (LoginActivity) next(app);
        ((EditText) view(login, "et_username")).setText("player1");
        ((EditText) view(login, "et_pwd")).setText("pass123");
        // The login reply arrives on a background thread, hence the wait that follows.
        view(login, "btn_login").performClick();
        String notice = NoticeBoardFragment.class.getName();
        // The announcement fragment is looked up under its class name as tag.
        await(() -> login.getSupportFragmentManager().findFragmentByTag(notice) != null);
        System.out.println("SDK showed the announcement");
        login.getSupportFragmentManager().findFragmentByTag(notice).getView()
                .findViewById(MResource.getIdByName(login, "id", "wancms_dialog_close")).performClick();
        // Closing the announcement makes the SDK start the sub-account screen.
        Activity trumpet = next(app);
        ListView list = (ListView) view(trumpet, "trumpet_listview");
        // The sub-account list is filled asynchronously from the server reply.
        await(() -> list.getAdapter().getCount() > 0);
        // Position 0 picks the first sub-account.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The condition never holds, so this always waits the full 10 s and lets all pending SDK
        // work run, including Game's login callback.
        await(() -> false);
        // True only when both the login flag and the float-ball flag are set.
        System.out.println("float ball showing: " + (WancmsSDKAppService.isLogin && WancmsSDKAppService.noclosefloat));
        // Builds the activity the payment request started, if any; the result is not used.
        next(app);
        server.stop();
    }
}
