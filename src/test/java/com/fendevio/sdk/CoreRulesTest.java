/*
 * Checks the core helpers that the login, pop-up, panel and payment flows build on, each in its
 * own test under Robolectric. The tests cover the saved-account DAO's newest-first order and
 * deletion by name, and ResultCode's parsing of replies that lack the login time. They also cover
 * SaveUserInfoManager's defaults and read-back, UConstants building every address from the
 * wancms.server system property, MessagePollingService's badge visibility, exact subtraction in
 * NumerUtil, and DialogUtil's shown state.
 */
package com.fendevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.fendevio.sdk.db.UserLoginInfoDao;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.WancmsUserInfo;
import com.fendevio.sdk.service.MessagePollingService;
import com.fendevio.sdk.util.DialogUtil;
import com.fendevio.sdk.util.NumerUtil;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.sdk.util.UConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the core classes that the login, pop-up, panel and payment flows rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * The Robolectric application context, handed to each getInstance call below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The saved-account list, the account auto-login picks, re-saving and deleting. */
    @Test
    public void savedAccountsNewestFirstMovedOnReloginAndDeletedByName() {
        UserLoginInfoDao dao = UserLoginInfoDao.getInstance(app);
        // Before anything is saved, the last account reads as null rather than an empty record.
        assertNull(dao.getUserInfoLast());

        dao.saveUserLoginInfo("alice", "pw1");
        dao.saveUserLoginInfo("bob", "pw2");
        // The last account is the most recently saved one: bob was saved after alice.
        WancmsUserInfo last = dao.getUserInfoLast();
        assertEquals("bob", last.username);
        assertEquals("pw2", last.password);

        // a repeated login is deleted and saved again by the screens, which puts it first
        dao.deleteUserLoginByName("alice");
        // Deleting alice first and then saving her again leaves two rows, not three, with alice
        // now the newest.
        dao.saveUserLoginInfo("alice", "pw3");
        List<WancmsUserInfo> list = dao.getUserLoginInfo();
        // The list is newest first: alice (pw3) at index 0, then bob.
        assertEquals(2, list.size());
        assertEquals("alice", list.get(0).username);
        assertEquals("pw3", list.get(0).password);
        assertEquals("bob", list.get(1).username);

        dao.deleteUserLoginByName("bob");
        // Deletion by name removes only the named row; find returns a boolean, not a record.
        assertFalse(dao.findUserLoginInfoByName("bob"));
        assertTrue(dao.findUserLoginInfoByName("alice"));

        // names are values, not SQL
        dao.saveUserLoginInfo("o'neil", "x");
        // The apostrophe would break a query built by joining strings, so this passes only if the
        // name reaches the database as a value.
        assertTrue(dao.findUserLoginInfoByName("o'neil"));
        // Two rows remain, alice and o'neil, since bob was deleted; they are read through a new
        // getInstance call.
        assertEquals(2, UserLoginInfoDao.getInstance(app).getUserLoginInfo().size());
    }

    /** A reply without a login time ("e") still gives its message and the panel addresses. */
    @Test
    public void repliesWithoutLoginTimeKeepTheirMessage() throws JSONException {
        ResultCode login = new ResultCode();
        // Login replies put the status in "z" and the message in "x"; with no "e" key,
        // parseLoginJson must still fill msg and sdk_url.
        login.parseLoginJson(new JSONObject("{\"z\":-3,\"x\":\"密码错误\",\"sdk_url\":{}}"));
        assertEquals("密码错误", login.msg);
        assertNotNull(login.sdk_url);
        ResultCode code = new ResultCode();
        // Each parser reads the message from its own key: parseJson from "f", regJson from "d".
        code.parseJson(new JSONObject("{\"z\":-1,\"f\":\"手机号错误\"}"));
        assertEquals("手机号错误", code.msg);
        ResultCode register = new ResultCode();
        register.regJson(new JSONObject("{\"z\":-2,\"d\":\"用户名已存在\"}"));
        assertEquals("用户名已存在", register.msg);
    }

    /** The 24 h rules read "never shown" before the first save; keys read "" when unset. */
    @Test
    public void storeStartsEmptyAndKeepsShownTimesPerUser() {
        SaveUserInfoManager store = SaveUserInfoManager.getInstance(app);
        // Unset values read as 0 for times and "" for names and keys, not null.
        assertEquals(0, store.getAdTime(app));
        assertEquals("", store.getAdTimeUsername(app));
        assertEquals("", store.get("imei"));

        store.saveAdTime(123456789L, "alice", app);
        store.saveAnnouncementTime(987L, "bob", app);
        store.save("logout_time", "{}");
        // A key that is saved and then removed should read back like one that was never set.
        store.remove("logout_time");

        // A second getInstance call reads back each time together with the username it was saved
        // with: 123456789/alice for the ad, 987/bob for the announcement.
        SaveUserInfoManager again = SaveUserInfoManager.getInstance(app);
        assertEquals(123456789L, again.getAdTime(app));
        assertEquals("alice", again.getAdTimeUsername(app));
        assertEquals(987L, again.getAnnouncementTime(app));
        assertEquals("bob", again.getAnnouncementTimeUsername(app));
        assertEquals("", again.get("logout_time"));
    }

    /** Every address UConstants hands out is on the configured server. */
    @Test
    public void addressesAreBuiltOnTheConfiguredServer() {
        // System properties are shared across the whole JVM, so the old value is kept and restored
        // in finally.
        String before = System.getProperty("wancms.server");
        try {
            // The property has a trailing slash; the expected BASE_URL below has none.
            System.setProperty("wancms.server", "http://localhost:4321/");
            // init(0) rebuilds the addresses from the property, so it must run after setProperty.
            UConstants.getInstance().init(0);
            String base = "http://localhost:4321";
            assertEquals(base, UConstants.BASE_URL);
            UConstants c = UConstants.getInstance();
            for (String url : new String[]{c.getJumpAppUrl(), c.getJumpAppUrl2(), c.getURLFloatUSER(),
                    c.getURLFloatGuide(), c.getURLFloatKefu(), c.getURLFloatGONGGAO(), c.getURLFloatGift(),
                    c.getURLForgetpwd(), c.getWebviewKefu(), c.getWebviewFeedback(), c.getMainMessage()}) {
                // The failing address is passed as the assertion message.
                assertTrue(url, url.startsWith(base + "/page/"));
            }
            assertTrue(UConstants.GET_CODE_REQUEST.startsWith(base + "/"));
            assertTrue(UConstants.GET_USER_INFO.startsWith(base + "/"));
            assertTrue(UConstants.GET_QQ_UNIONID.startsWith(base + "/"));
        } finally {
            if (before == null) {
                System.clearProperty("wancms.server");
            } else {
                System.setProperty("wancms.server", before);
            }
            // Rebuilds the addresses after the property is restored, so later tests do not see
            // localhost:4321.
            UConstants.getInstance().init(0);
        }
    }

    /** The ball's badge shows on the ball's side while there is news, and goes on a tap. */
    @Test
    public void ballBadgeFollowsSideAndGoesOnReset() {
        MessagePollingService polling = MessagePollingService.getInstance();
        ImageView right = new ImageView(app);
        ImageView left = new ImageView(app);
        // The first argument is the right-side badge and the second is the left-side badge.
        polling.setImageView(right, left);

        polling.setNearTheLeft(true);
        // When the ball is near the left edge, only the left badge shows.
        polling.setImageViewPrompt();
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());

        polling.setNearTheLeft(false);
        // After the side changes, checkSetImage moves the badge to the right view.
        polling.checkSetImage();
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // A reset hides both badges, whichever side the ball is on.
        polling.resetPolling();
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
    }

    /** Amount less coupon is exact, and the one progress dialog reports whether it shows. */
    @Test
    public void amountArithmeticIsExactAndDialogStateIsTracked() {
        // Plain double subtraction of 0.3 - 0.1 gives 0.19999999999999998; the zero delta demands
        // exactly 0.2.
        assertEquals(0.2, NumerUtil.subDouble(0.3, 0.1), 0);
        assertEquals(99.9, NumerUtil.subDouble(100, 0.1), 0);

        // The dialog needs an activity window; setup() takes the activity through create, start
        // and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtil.showDialog(activity, "正在登录...");
        assertTrue(DialogUtil.isShowing());
        DialogUtil.dismissDialog();
        assertFalse(DialogUtil.isShowing());
        // A second dismiss, with no dialog showing, must not throw.
        DialogUtil.dismissDialog();
    }
}
