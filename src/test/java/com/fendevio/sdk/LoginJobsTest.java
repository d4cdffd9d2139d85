/*
 * Drives logins from WancmsSDKManager.showLogin to the game's OnLoginListener under Robolectric,
 * with the SDK talking to a PlatformServer. setUp grants permissions, resets the server to one
 * account (player1/pass123) and starts the game activity before each test. A typical path is
 * openLogin, then type, then awaitNotice, then closing the notice, then TrumpetActivity's list,
 * then pick, which calls loginSuccess. Started intents are drained from TestSupport into a local
 * list so that any earlier start can still be found. The flow tests cover password, saved-account,
 * box-app, guest and logout paths; the rule tests cover input checks, failures, cancelling,
 * deletion and the 24 h announcement rule.
 */
package com.fendevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fendevio.sdk.TestSupport.shown;
import static com.fendevio.sdk.TestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevio.sdk.db.UserLoginInfoDao;
import com.fendevio.sdk.domain.LoginErrorMsg;
import com.fendevio.sdk.domain.LogincallBack;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.ui.LoginActivity;
import com.fendevio.sdk.ui.NoticeBoardFragment;
import com.fendevio.sdk.ui.SignOutDialog;
import com.fendevio.sdk.ui.TrumpetActivity;
import com.fendevio.sdk.util.SaveUserInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** From WancmsSDKManager.showLogin to the game's OnLoginListener. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The box app's package name; the content provider authority (BOX + ".provider") and the
     * installed package are both built from it.
     */
    private static final String BOX = "com.lecheng.vplay.android";

    private Application app;
    private PlatformServer server;
    private Activity game;
    /**
     * TestSupport.nextStarted hands out each intent only once, so find stores them here to search
     * them again; openLogin clears the list.
     */
    private final List<Intent> started = new ArrayList<>();
    /**
     * Collected by the listener below so that tests can count and inspect the callbacks.
     */
    private final List<LogincallBack> successes = new ArrayList<>();
    private final List<LoginErrorMsg> errors = new ArrayList<>();
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack back) {
            successes.add(back);
        }

        @Override
        public void loginError(LoginErrorMsg msg) {
            errors.add(msg);
        }
    };

    /** The box app's account, as its content provider hands it to the login screen. */
    public static class BoxProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes its columns from the caller's projection, and the row has six
            // values, so the query must name six columns or MatrixCursor rejects the row.
            MatrixCursor c = new MatrixCursor(projection);
            // boxuser/box123 match the account that the quick-login test adds to the server; the
            // fourth value is checked as the shown nickname.
            c.addRow(new Object[]{"1", "boxuser", "box123", "盒子玩家", "", "{}"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: writes and the type lookup are not supported.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that the SDK's permission checks pass without a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS);
        server = TestSupport.server();
        // Clears accounts and recorded requests from earlier tests before adding the one account
        // most tests log in with.
        server.reset();
        server.addUser("player1", "pass123");
        game = TestSupport.startGame();
    }

    // ---------------- helpers ----------------

    /** Waits until the SDK has started an activity of the class (null: a page to view) and returns its intent. */
    private Intent awaitStart(Class<?> cls) {
        // find runs again after the wait to return the match; matches stay in started, so the
        // second call finds the same intent.
        TestSupport.waitFor(() -> find(cls) != null);
        return find(cls);
    }

    private Intent find(Class<?> cls) {
        Intent i;
        // Empties TestSupport's queue into the local list so that intents from before the wait
        // still count.
        while ((i = TestSupport.nextStarted()) != null) {
            started.add(i);
        }
        for (Intent s : started) {
            // With a null class, any ACTION_VIEW intent matches; otherwise the component class
            // name must match, and implicit intents have no component, hence the null check.
            if (cls == null ? Intent.ACTION_VIEW.equals(s.getAction())
                    : s.getComponent() != null && cls.getName().equals(s.getComponent().getClassName())) {
                return s;
            }
        }
        // Returns null when nothing has matched yet, which keeps waitFor polling.
        return null;
    }

    private LoginActivity openLogin(boolean quick) {
        // quick selects the saved-account or box-app screen instead of the plain password form.
        WancmsSDKManager.getInstance(game).showLogin(game, quick, listener);
        LoginActivity login = TestSupport.launch(awaitStart(LoginActivity.class));
        // Dropped so that a later awaitStart cannot match an intent from before the login screen
        // opened.
        started.clear();
        // Waits for whichever of the three screens appears: the password form, the saved-account
        // auto login, or the box-app quick login.
        TestSupport.waitFor(() -> shown(login, "rl_login") || shown(login, "ll_quick_login")
                || shown(login, "quick_login_ll_all"));
        return login;
    }

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) view(login, "et_username")).setText(user);
        ((EditText) view(login, "et_pwd")).setText(password);
        // A click runs the input checks first; the request is sent only if they pass.
        view(login, "btn_login").performClick();
    }

    private static NoticeBoardFragment awaitNotice(LoginActivity login) {
        String tag = NoticeBoardFragment.class.getName();
        // The announcement fragment is added after the login reply arrives and is found by its
        // class-name tag; idle lets its view finish.
        TestSupport.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null);
        TestSupport.idle();
        return (NoticeBoardFragment) login.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Password login, then the announcement closed, up to the sub-account screen with its list loaded. */
    private TrumpetActivity loginToSubAccounts(String user, String password) {
        LoginActivity login = openLogin(false);
        type(login, user, password);
        // Closing the announcement is what moves the flow on to TrumpetActivity.
        view(awaitNotice(login).getView(), "wancms_dialog_close").performClick();
        TrumpetActivity trumpet = TestSupport.launch(awaitStart(TrumpetActivity.class));
        ListView list = (ListView) view(trumpet, "trumpet_listview");
        // The sub-account list fills after a server reply, so the test waits for at least one row.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        return trumpet;
    }

    private static void pick(TrumpetActivity trumpet, int position) {
        ListView list = (ListView) view(trumpet, "trumpet_listview");
        // getView builds a row for the position; the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private LogincallBack loginToGame() {
        // Position 0 is the account's first sub-account, expected as player1_1 in the flow test.
        pick(loginToSubAccounts("player1", "pass123"), 0);
        assertEquals(1, successes.size());
        return successes.get(0);
    }

    private void installBoxApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = BOX;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BOX;
        // Installs the package and then registers a launcher activity for it, so that a launch
        // query limited to BOX resolves to BOX.MainActivity.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = BOX;
        main.activityInfo.name = BOX + ".MainActivity";
        main.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BOX), main);
    }

    private String downloadPage() {
        // The download page on the test server, used where the box app is not installed.
        return server.baseUrl() + "/page/download";
    }

    // ---------------- flows ----------------

    @Test
    public void passwordLoginAnnouncementAndSubAccountReachTheGame() {
        TrumpetActivity trumpet = loginToSubAccounts("player1", "pass123");
        // The announcement request carries the logged-in account's name.
        assertTrue(server.lastRequest("getNoticeBoardMsgChange").contains("player1"));
        assertEquals("player1", ((TextView) view(trumpet, "trumpet_username")).getText().toString());
        // The password login alone does not count as logged in; only picking a sub-account does.
        assertFalse(WancmsSDKAppService.isLogin);

        pick(trumpet, 0);

        assertEquals(1, successes.size());
        LogincallBack back = successes.get(0);
        // Sub-account names are the account name plus "_1", "_2" and so on, in list order.
        assertEquals("player1_1", back.username);
        assertFalse(back.sign.isEmpty());
        assertTrue(back.logintime > 0);
        assertTrue(WancmsSDKAppService.isLogin);
        assertTrue(trumpet.isFinishing());
        // The account is saved only after a successful login, which is why the wrong-password test
        // finds no saved row.
        assertEquals("pass123", UserLoginInfoDao.getInstance(app).getUserInfoLast().password);
        assertEquals("player1", UserLoginInfoDao.getInstance(app).getUserInfoLast().username);
        // the login reply set the panel's pages on the stand-in
        assertEquals(server.baseUrl() + "/page/home",
                com.fendevio.sdk.config.LoginMsgConfig.MAIN_URL.getHome_url());
    }

    @Test
    public void addedSubAccountIsListedAndPickingItLogsItIn() {
        TrumpetActivity trumpet = loginToSubAccounts("player1", "pass123");
        view(trumpet, "trumpet_add").performClick();
        // The add button shows an AlertDialog whose view is the EditText for the new sub-account's
        // name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("twelve78");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = (ListView) view(trumpet, "trumpet_listview");
        // The list reaches two rows once the server has created the sub-account.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        pick(trumpet, 1);

        assertEquals("player1_2", successes.get(0).username);
        // The picked sub-account is also kept in the app service's user info.
        assertEquals("player1_2", WancmsSDKAppService.userinfo.trumpetusername);
    }

    @Test
    public void autoLoginWithTheLastAccount() {
        // A saved account makes the quick open show the auto-login screen with its name.
        UserLoginInfoDao.getInstance(app).saveUserLoginInfo("player1", "pass123");
        LoginActivity login = openLogin(true);
        assertTrue(shown(login, "ll_quick_login"));
        assertEquals("player1", ((TextView) view(login, "tv_quick_username")).getText().toString());

        awaitNotice(login);
        // Auto-login sends the saved password without any typing.
        assertTrue(server.lastRequest("login").contains("pass123"));
    }

    @Test
    public void quickLoginWithTheBoxAppsAccountAndItsDownloadPage() {
        // Registers the box provider under the authority the login screen queries; the server
        // account lets its credentials log in.
        Robolectric.setupContentProvider(BoxProvider.class, BOX + ".provider");
        server.addUser("boxuser", "box123");
        LoginActivity login = openLogin(true);
        assertTrue(shown(login, "quick_login_ll_all"));
        assertEquals("盒子玩家", ((TextView) view(login, "quick_login_tv_nickname")).getText().toString());

        view(login, "clear").performClick();
        // The "clear" button opens the download page as a view intent, which awaitStart(null)
        // matches.
        assertEquals(downloadPage(), awaitStart(null).getDataString());

        view(login, "quick_login_tv_submit").performClick();
        awaitNotice(login);
        // Submitting the quick login sends the box account's name.
        assertTrue(server.lastRequest("login").contains("boxuser"));
    }

    @Test
    public void forgottenPasswordOpensItsPage() {
        LoginActivity login = openLogin(false);
        view(login, "btn_forget").performClick();
        Intent web = awaitStart(com.fendevio.sdk.floatwindow.FloatWebActivity.class);
        // The page address travels in the "url" extra of FloatWebActivity.
        assertEquals(server.baseUrl() + "/page/forgetpwd", web.getStringExtra("url"));
        // Launching it checks that the page activity starts with that intent.
        TestSupport.launch(web);
    }

    @Test
    public void guestLoginAsksForPhoneBinding() {
        LoginActivity login = openLogin(false);
        view(login, "iv_login_visitor").performClick();
        awaitStart(com.fendevio.sdk.ui.PhoneBindingActivity.class);
        String guest = WancmsSDKAppService.userinfo.username;
        // The guest account's name is made on the spot and starts with "yk".
        assertTrue(guest.startsWith("yk"));
        awaitNotice(login);
    }

    @Test
    public void setRoleDateSendsTheRole() {
        loginToGame();
        WancmsSDKManager.getInstance(game).setRoleDate(game, "7", "hero", "10", "s1", "server 1", null);
        // The role is sent in the background, so the test waits until the server has recorded the
        // request.
        TestSupport.waitFor(() -> server.lastRequest("setRoleDate") != null);
        assertTrue(server.lastRequest("setRoleDate").contains("hero"));
        assertTrue(server.lastRequest("setRoleDate").contains("player1"));
    }

    @Test
    public void exitDialogShowsAndCloses() {
        WancmsSDKManager.getInstance(game).showdialog(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignOutDialog);
        assertTrue(dialog.isShowing());
        assertEquals("退出游戏", ((TextView) view(dialog.getWindow().getDecorView(), "sign_out_gameout")).getText());
        view(dialog.getWindow().getDecorView(), "sign_out_cancle").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recycleLogsOutOnTheServer() {
        loginToGame();
        WancmsSDKManager.getInstance(game).recycle(game);
        // recycle logs out in the background; isLogin turning false marks the end.
        TestSupport.waitFor(() -> !WancmsSDKAppService.isLogin);
        assertTrue(server.lastRequest("loginOut").contains("player1"));
        // The logout record saved under "logout_time" includes the username.
        assertTrue(SaveUserInfoManager.getInstance(app).get("logout_time").contains("player1"));
        // recycle also stops WancmsSDKAppService.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(WancmsSDKAppService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void boxAppOpensWhenInstalledElseItsDownloadPage() {
        WancmsSDKManager.getInstance(game).showdialog(game);
        View exit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Without the box app installed, this button opens the download page.
        view(exit, "sign_out_gonglue").performClick();
        Intent download = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(downloadPage(), download.getDataString());

        installBoxApp();
        // With the package and its launcher activity registered, the same button starts the box
        // app with actionId 3.
        view(exit, "sign_out_gonglue").performClick();
        Intent box = TestSupport.nextStarted();
        assertEquals(BOX, box.getComponent().getPackageName());
        assertEquals(3, box.getIntExtra("actionId", 0));
    }

    // ---------------- rules ----------------

    @Test
    public void inputChecksAndPasswordToggle() {
        LoginActivity login = openLogin(false);
        EditText pwd = (EditText) view(login, "et_pwd");
        view(login, "iv_pwdishow").performClick();
        // Each click of the eye icon switches between a visible password and a hidden one.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        view(login, "iv_pwdishow").performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

        // The checks run in order (empty name, then empty password, then non-alphanumeric name),
        // each ending in its own toast.
        type(login, "", "pass123");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, "player1", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, "玩家1", "pass123");
        assertEquals("账号只能由英文或数字组成", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        // None of the three attempts reached the server.
        assertNull(server.lastRequest("login"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = openLogin(false);
        type(login, "player1", "wrong");
        // The server's message reaches the game through loginError and is also shown as a toast.
        TestSupport.waitFor(() -> !errors.isEmpty());
        assertEquals("密码错误", errors.get(0).msg);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(login, "rl_login"));
        // A failed login leaves no saved account.
        assertFalse(UserLoginInfoDao.getInstance(app).findUserLoginInfoByName("player1"));
    }

    @Test
    public void switchLoginCancelsAutoLogin() throws InterruptedException {
        UserLoginInfoDao.getInstance(app).saveUserLoginInfo("player1", "pass123");
        LoginActivity login = openLogin(true);
        // Switching to another login must cancel the pending auto-login.
        view(login, "tv_cut_login").performClick();
        assertTrue(shown(login, "rl_login"));
        // A 3 s wall-clock pause and two idles give any delayed auto-login time to fire; the test
        // expects none.
        Thread.sleep(3000);
        TestSupport.idle();
        TestSupport.idle();
        assertNull(server.lastRequest("login"));
        assertTrue(successes.isEmpty() && errors.isEmpty());
    }

    @Test
    public void deletingASavedAccount() {
        UserLoginInfoDao.getInstance(app).saveUserLoginInfo("old1", "x1");
        UserLoginInfoDao.getInstance(app).saveUserLoginInfo("player1", "pass123");
        LoginActivity login = openLogin(false);
        // The newest saved account fills the name field.
        assertEquals("player1", ((EditText) view(login, "et_username")).getText().toString());
        view(login, "iv_userselect").performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) view(popup.getContentView(), "lv_pw");
        // The drop-down lists both saved accounts, newest (player1) first.
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        // Deleting row 0 removes player1 and keeps old1.
        view(row, "ib_delete").performClick();

        assertFalse(UserLoginInfoDao.getInstance(app).findUserLoginInfoByName("player1"));
        assertTrue(UserLoginInfoDao.getInstance(app).findUserLoginInfoByName("old1"));
        assertEquals(1, list.getAdapter().getCount());
        // The name field is cleared because it held the deleted account.
        assertEquals("", ((EditText) view(login, "et_username")).getText().toString());
    }

    @Test
    public void announcementNotShownAgainWithin24hOnceDeclined() {
        LoginActivity login = openLogin(false);
        type(login, "player1", "pass123");
        View notice = awaitNotice(login).getView();
        // "No reminder" has to be chosen before closing, so that the close records the shown time.
        view(notice, "ll_no_reminder").performClick();
        view(notice, "wancms_dialog_close").performClick();
        awaitStart(TrumpetActivity.class);
        started.clear();

        // A second login by the same user within 24 h goes straight to TrumpetActivity with no
        // announcement fragment.
        LoginActivity again = openLogin(false);
        type(again, "player1", "pass123");
        awaitStart(TrumpetActivity.class);
        assertNull(again.getSupportFragmentManager().findFragmentByTag(NoticeBoardFragment.class.getName()));
    }

    @Test
    public void setRoleDateBeforeLoginAsksToLogIn() {
        WancmsSDKManager.getInstance(game).setRoleDate(game, "7", "hero", "10", "s1", "server 1", null);
        // Before any login, setRoleDate shows a toast and sends nothing to the server.
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        assertNull(server.lastRequest("setRoleDate"));
    }
}
