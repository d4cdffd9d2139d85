import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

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
            final WancmsSDKManager sdk = WancmsSDKManager.getInstance(this);
            sdk.showLogin(this, true, new OnLoginListener() {
                @Override
                public void loginSuccess(LogincallBack back) {
                    System.out.println("game: logged in as " + back.username);
                    sdk.setRoleDate(Game.this, "1", "hero", "10", "s1", "server 1", null);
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

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        System.out.println("platform server stand-in at " + System.getProperty("wancms.server"));
        Robolectric.buildActivity(Game.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && WancmsSDKAppService.service_tel == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            System.out.println("SDK started service " + service.getComponent().getShortClassName());
        }
        System.out.println("support phone " + WancmsSDKAppService.service_tel + ", QQ " + WancmsSDKAppService.service_qq);
        Intent login = app.getNextStartedActivity();
        System.out.println("SDK started " + (login == null ? "nothing" : login.getComponent().getShortClassName()));
        server.stop();
    }
}
