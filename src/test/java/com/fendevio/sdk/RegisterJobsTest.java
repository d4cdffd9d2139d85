/*
 * Drives the SDK's login screen under Robolectric to check phone, account and one-key
 * registration, guest phone binding, the real-name and identity dialogs, and the input rules of
 * each form. setUp resets the shared PlatformServer and starts a fresh game activity through
 * TestSupport. Each test then opens LoginActivity via showLogin and follows the activities,
 * dialogs and fragments the SDK raises. awaitStart drains started intents into the started list,
 * so an intent seen while waiting for one class stays available to a later wait. Background work
 * advances through TestSupport.waitFor and idle. Results are read from the UI, from
 * UserLoginInfoDao and from the requests the server recorded.
 */
package com.fendevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fendevio.sdk.TestSupport.shown;
import static com.fendevio.sdk.TestSupport.text;
import static com.fendevio.sdk.TestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fendevio.sdk.db.UserLoginInfoDao;
import com.fendevio.sdk.domain.LoginErrorMsg;
import com.fendevio.sdk.domain.LogincallBack;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.ui.FloatDialogFragment;
import com.fendevio.sdk.ui.LoginActivity;
import com.fendevio.sdk.ui.PhoneBindingActivity;
import com.fendevio.sdk.ui.TrumpetActivity;
import com.fendevio.sdk.view.IdentifyDialog;
import com.fendevio.sdk.view.RegisterDialog;
import com.fendevio.sdk.widget.dialog.RealNameDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** Registration, phone binding and real name, from the login screen of showLogin. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    /**
     * Eleven digits, the length the phone checks accept; requestCode also uses it to look up the
     * SMS code the server kept.
     */
    private static final String PHONE = "13800138000";
    /**
     * Identity number typed into both the real-name and the identify forms; the tests then look
     * for it in the bindVerified and identify requests.
     */
    private static final String ID_CARD = "11010519491231002X";

    private Application app;
    /**
     * One server for the whole run, reset in setUp before the game starts, so the later
     * lastRequest checks see this test's requests.
     */
    private PlatformServer server;
    /**
     * Plain activity that started the SDK; showLogin gets it both as the manager's context and as
     * its parent activity.
     */
    private Activity game;
    /**
     * Intents drained from Robolectric but not yet claimed by awaitStart; JUnit makes a new test
     * instance per test, so nothing carries over between tests.
     */
    private final List<Intent> started = new ArrayList<>();
    /**
     * Every loginSuccess callback in arrival order; phoneRegistrationLogsTheNewAccountIn expects
     * exactly one after it clicks a list row.
     */
    private final List<LogincallBack> successes = new ArrayList<>();
    /**
     * Listener handed to showLogin: errors are ignored, and only successes are collected.
     */
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack back) {
            successes.add(back);
        }

        @Override
        public void loginError(LoginErrorMsg msg) {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants phone state, storage and SMS permissions to the application before the SDK
        // starts, so any check for them finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS);
        server = TestSupport.server();
        server.reset();
        // startGame first clears the SDK's singletons and login statics, so each test begins with
        // no logged-in user.
        game = TestSupport.startGame();
    }

    // ---------------- helpers ----------------

    private static void type(Object owner, String id, String text) {
        ((EditText) view(owner, id)).setText(text);
    }

    private static void click(Object owner, String id) {
        // performClick runs the click listener at once; any work the listener posts runs only when
        // the main looper is idled.
        view(owner, id).performClick();
    }

    private static String toast() {
        // Text of the most recent toast; qqAndWeChatAreNotYetOffered resets ShadowToast so that an
        // identical second message proves a second toast was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the SDK has started an activity of the class and returns its intent. */
    private Intent awaitStart(Class<?> cls) {
        // One-element array lets the lambda hand out the matching intent, since captured locals
        // must be effectively final.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // Drains every activity the SDK started since the last poll into started, in start
            // order; nextStarted returns null once none are left.
            for (Intent i; (i = TestSupport.nextStarted()) != null; ) {
                started.add(i);
            }
            // Intents without a component, or for another class, stay in started for later calls.
            for (Intent i : started) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    // The claimed intent is removed, so a second wait for the same class needs a
                    // new start; the return follows at once, so the iterator is not advanced after
                    // the removal.
                    started.remove(i);
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Not null at this point, because waitFor fails the test after ten seconds rather than
        // returning without a match.
        return found[0];
    }

    private LoginActivity openLogin() {
        // Robolectric only records the started LoginActivity, so the next line builds the activity
        // itself from the recorded intent.
        WancmsSDKManager.getInstance(game).showLogin(game, false, listener);
        LoginActivity login = TestSupport.launch(awaitStart(LoginActivity.class));
        // Polls until the login button is shown, so callers get a screen ready for typing.
        TestSupport.waitFor(() -> shown(login, "btn_login"));
        return login;
    }

    /** The login screen's 注册: the register view opens in phone registration. */
    private LoginActivity openRegister() {
        LoginActivity login = openLogin();
        click(login, "tv_register");
        // The SMS code button marks phone registration; openAccountRegister checks that account
        // registration hides it.
        assertTrue(shown(login, "btn_get_identifycode"));
        assertEquals("手机注册", text(login, "tv_logo"));
        return login;
    }

    private String requestCode(Object screen, String phone) {
        type(screen, "et_username", phone);
        click(screen, "btn_get_identifycode");
        // Both must hold: the stored code shows that the server got the request, and the success
        // toast shows that the SDK handled the reply.
        TestSupport.waitFor(() -> server.smsCode(phone) != null
                && "获取验证码成功,请查看手机!".equals(toast()));
        // The code the server kept for that phone, which the tests type back in as a user would.
        return server.smsCode(phone);
    }

    private static RegisterDialog awaitRegisterDialog() {
        // Requires the latest dialog to be a showing RegisterDialog, so an earlier dialog still on
        // record cannot satisfy the wait.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (RegisterDialog) ShadowDialog.getLatestDialog();
    }

    private static RealNameDialog awaitRealName(LoginActivity login) {
        // The real-name dialog is added under the FloatDialogFragment class name as its tag, so
        // the lookup uses that name even though the result is cast to RealNameDialog.
        String tag = FloatDialogFragment.class.getName();
        TestSupport.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // One more idle runs any work still queued after the fragment appears, before callers read
        // its view.
        TestSupport.idle();
        return (RealNameDialog) login.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The register view's 账号注册: account registration. */
    private LoginActivity openAccountRegister() {
        LoginActivity login = openRegister();
        click(login, "btn_normalregister");
        // Switching to account registration relabels the logo and hides the SMS code button.
        assertEquals("普通注册", text(login, "tv_logo"));
        assertFalse(shown(login, "btn_get_identifycode"));
        return login;
    }

    private static LoginActivity registerAccount(LoginActivity login, String user, String password) {
        // Account registration uses et_normal_account for the account name; phone registration
        // uses the same field for the SMS code.
        type(login, "et_normal_account", user);
        type(login, "et_pwd", password);
        // btn_game_in submits both registration forms; the caller checks the toast, dialog or
        // request that follows.
        click(login, "btn_game_in");
        return login;
    }

    // ---------------- flows ----------------

    @Test
    public void phoneRegistrationLogsTheNewAccountIn() {
        LoginActivity login = openRegister();
        // The code is fetched first, so the submitted form holds the code the server expects.
        String code = requestCode(login, PHONE);
        type(login, "et_normal_account", code);
        type(login, "et_pwd", "pass123");
        click(login, "btn_game_in");

        // Phone registration goes straight into TrumpetActivity, and the login screen finishes.
        TrumpetActivity trumpet = TestSupport.launch(awaitStart(TrumpetActivity.class));
        assertTrue(login.isFinishing());
        assertEquals(PHONE, text(trumpet, "trumpet_username"));
        // The new account, named by the phone, is stored locally with its password, and the SDK
        // logged it in on the server.
        assertTrue(UserLoginInfoDao.getInstance(app).findUserLoginInfoByName(PHONE));
        assertEquals("pass123", UserLoginInfoDao.getInstance(app).getUserInfoLast().password);
        assertTrue(server.lastRequest("login").contains(PHONE));

        ListView subs = (ListView) view(trumpet, "trumpet_listview");
        // The list fills asynchronously, so the test waits for at least one row before clicking.
        TestSupport.waitFor(() -> subs.getAdapter().getCount() > 0);
        // Clicking row 0 is what reports the login to the game's listener; the reported name
        // starts with the phone but may carry more after it.
        subs.performItemClick(subs.getAdapter().getView(0, null, subs), 0, 0);
        assertEquals(1, successes.size());
        assertTrue(successes.get(0).username.startsWith(PHONE));
    }

    @Test
    public void accountRegistrationShowsTheAccountAndLogsIn() {
        LoginActivity login = openAccountRegister();
        // The user agreement takes over the screen; tv_back must return to account registration,
        // not to phone registration.
        click(login, "tv_user_aggrement");
        assertTrue(shown(login, "tv_back"));
        click(login, "tv_back");
        assertEquals("普通注册", text(login, "tv_logo"));

        registerAccount(login, "player88", "pass888");
        // Unlike phone registration, account registration first shows the new credentials in a
        // dialog.
        RegisterDialog dialog = awaitRegisterDialog();
        assertEquals("账号：player88", text(dialog, "dialog_tv_count"));
        assertEquals("密码：pass888", text(dialog, "dialog_tv_pwd"));
        // Only the dialog's enter button continues into TrumpetActivity.
        click(dialog, "dialog_btn_enter");

        TrumpetActivity trumpet = TestSupport.launch(awaitStart(TrumpetActivity.class));
        assertEquals("player88", text(trumpet, "trumpet_username"));
        assertTrue(UserLoginInfoDao.getInstance(app).findUserLoginInfoByName("player88"));
    }

    @Test
    public void oneKeyRegistrationMakesTheAccountAndShowsIt() {
        LoginActivity login = openRegister();
        // One-key registration swaps the login panel for its own panel and at once asks the server
        // for an account.
        click(login, "text_yijian");
        assertTrue(shown(login, "rl_yijianzhuce"));
        assertFalse(shown(login, "rl_login"));
        TestSupport.waitFor(() -> server.lastRequest("UserOneKeyRegister") != null);
        // The account name the server made arrives in et_username after the UserOneKeyRegister
        // reply; the test reads it rather than predicting it.
        TestSupport.waitFor(() -> !text(login, "et_username").isEmpty());
        String made = text(login, "et_username");
        type(login, "edit_password", "mypass1");
        // Only the password is typed; yijian_sure registers the made account with it.
        click(login, "yijian_sure");

        RegisterDialog dialog = awaitRegisterDialog();
        assertEquals("账号：" + made, text(dialog, "dialog_tv_count"));
        assertEquals("密码：mypass1", text(dialog, "dialog_tv_pwd"));
        click(dialog, "dialog_btn_enter");
        awaitStart(TrumpetActivity.class);
        assertTrue(UserLoginInfoDao.getInstance(app).findUserLoginInfoByName(made));
    }

    @Test
    public void guestBindsAPhone() {
        LoginActivity login = openLogin();
        // The guest button logs in as a visitor and opens the phone binding screen.
        click(login, "iv_login_visitor");
        PhoneBindingActivity binding = TestSupport.launch(awaitStart(PhoneBindingActivity.class));
        // Read once the binding screen is open, when the SDK's static userinfo holds the guest
        // account that the binding request must name.
        String guest = WancmsSDKAppService.userinfo.username;

        String code = requestCode(binding, PHONE);
        // On the binding screen the SMS code goes into et_yzm, not et_normal_account.
        type(binding, "et_yzm", code);
        type(binding, "et_pwd", "bind123");
        click(binding, "btn_game_in");

        // Success is the binding screen finishing, the success toast, and a visitorLoginBinding
        // request that names the guest.
        TestSupport.waitFor(binding::isFinishing);
        assertEquals("手机绑定成功!", toast());
        assertTrue(server.lastRequest("visitorLoginBinding").contains(guest));
    }

    @Test
    public void realNameAskedAfterRegistrationThenNotAgain() {
        // Turns both of the server's real-name flags on; with them, the dialog appears after
        // registration and has no visible cancel icon.
        server.requireRealName(true, true);
        LoginActivity login = registerAccount(openAccountRegister(), "player77", "pass777");
        RealNameDialog realName = awaitRealName(login);
        assertFalse(shown(realName.getView(), "real_name_iv_cancel"));
        type(realName.getView(), "real_name_et_name", "张三");
        type(realName.getView(), "real_name_et_id", ID_CARD);
        click(realName.getView(), "real_name_tv_submit");
        // After the real-name submit, registration goes on to the usual credential dialog.
        click(awaitRegisterDialog(), "dialog_btn_enter");
        awaitStart(TrumpetActivity.class);
        assertTrue(server.lastRequest("bindVerified").contains(ID_CARD));

        // A second login with the same account must not raise the real-name fragment again; the
        // getNoticeBoard request shows that this login has run far enough to have shown it.
        LoginActivity again = openLogin();
        type(again, "et_username", "player77");
        type(again, "et_pwd", "pass777");
        click(again, "btn_login");
        TestSupport.waitFor(() -> server.lastRequest("getNoticeBoard") != null);
        assertNull(again.getSupportFragmentManager().findFragmentByTag(FloatDialogFragment.class.getName()));
    }

    @Test
    public void identityCheckAfterLogin() {
        server.addUser("player1", "pass123");
        // With identify required, a password login is followed by an IdentifyDialog.
        server.requireIdentify(true);
        LoginActivity login = openLogin();
        type(login, "et_username", "player1");
        type(login, "et_pwd", "pass123");
        click(login, "btn_login");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        IdentifyDialog identify = (IdentifyDialog) ShadowDialog.getLatestDialog();
        // Submitting the empty form first checks the name rule: the toast asks for the real name.
        click(identify, "btn_in");
        assertEquals("请填写真实姓名", toast());
        type(identify, "et_username", "张三");
        type(identify, "et_identify", ID_CARD);
        click(identify, "btn_in");
        // Once the identify request has carried the ID number, login goes on to getNoticeBoard and
        // the dialog closes.
        TestSupport.waitFor(() -> server.lastRequest("getNoticeBoard") != null);
        assertTrue(server.lastRequest("identify").contains(ID_CARD));
        assertFalse(identify.isShowing());
    }

    @Test
    public void qqAndWeChatAreNotYetOffered() {
        LoginActivity login = openLogin();
        click(login, "iv_login_qq");
        assertEquals("敬请期待", toast());
        // Both buttons show the same text, so the record is cleared to prove that the second click
        // shows a toast of its own.
        ShadowToast.reset();
        click(login, "iv_login_wechat");
        assertEquals("敬请期待", toast());
    }

    // ---------------- rules ----------------

    @Test
    public void phoneRegistrationInputChecks() {
        LoginActivity login = openRegister();
        // Ten digits: the code request is refused locally, before any request is sent.
        type(login, "et_username", "1380013800");
        click(login, "btn_get_identifycode");
        assertEquals("手机号码为空或者非11位数字号码", toast());
        // Each submit below meets the previous complaint and hits the next rule, in the order the
        // form checks them: phone, code, password present, password format, agreement.
        type(login, "et_username", "");
        click(login, "btn_game_in");
        assertEquals("请输入手机号", toast());
        type(login, "et_username", PHONE);
        click(login, "btn_game_in");
        assertEquals("请输入验证码", toast());
        type(login, "et_normal_account", "123456");
        click(login, "btn_game_in");
        assertEquals("请输入密码", toast());
        type(login, "et_pwd", "12345");
        click(login, "btn_game_in");
        assertEquals("密码只能由6到12位英文或数字组成", toast());
        // Six characters that are neither letters nor digits, so the format rule fails on content,
        // not on length.
        type(login, "et_pwd", "密码密码密码");
        click(login, "btn_game_in");
        assertEquals("密码只能由6到12位英文或数字组成", toast());
        // Clicking iv_agree withdraws agreement, so the now-valid form is refused for that reason
        // alone.
        click(login, "iv_agree");
        type(login, "et_pwd", "pass123");
        click(login, "btn_game_in");
        assertEquals("您还没有同意用户协议!", toast());
        // Runs queued work so that any request posted by the clicks would be recorded before the
        // checks that none was sent.
        TestSupport.idle();
        assertNull(server.lastRequest("getIdentifyCode"));
        assertNull(server.lastRequest("mobileRegister"));
    }

    @Test
    public void accountAndOneKeyInputChecks() {
        LoginActivity login = registerAccount(openAccountRegister(), "", "pass123");
        assertEquals("请输入账号", toast());
        // Five characters, one below the six the account rule requires.
        registerAccount(login, "abc12", "pass123");
        assertEquals("账号只能由6到12位英文或数字组成", toast());
        type(login, "et_normal_account", "player99");
        type(login, "et_pwd", "");
        click(login, "btn_game_in");
        assertEquals("请输入密码", toast());

        // Switches to one-key registration on the same screen; its password field follows the same
        // 6 to 12 rule.
        click(login, "text_yijian");
        click(login, "yijian_sure");
        assertEquals("请输入密码", toast());
        type(login, "edit_password", "abc");
        click(login, "yijian_sure");
        assertEquals("密码只能由6到12位英文或数字组成", toast());
        TestSupport.idle();
        // Neither form reached the server's register endpoint.
        assertNull(server.lastRequest("register"));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LoginActivity login = openRegister();
        String code = requestCode(login, PHONE);
        // Picks a six-digit code that is sure to differ from the real one.
        type(login, "et_normal_account", code.equals("000000") ? "111111" : "000000");
        type(login, "et_pwd", "pass123");
        click(login, "btn_game_in");
        TestSupport.waitFor(() -> "验证码错误".equals(toast()));
        // A refused code keeps the login screen open and stores no account locally.
        assertFalse(login.isFinishing());
        assertFalse(UserLoginInfoDao.getInstance(app).findUserLoginInfoByName(PHONE));
    }

    @Test
    public void wrongSmsCodeFailsTheBinding() {
        LoginActivity login = openLogin();
        click(login, "iv_login_visitor");
        PhoneBindingActivity binding = TestSupport.launch(awaitStart(PhoneBindingActivity.class));
        type(binding, "et_username", "");
        click(binding, "btn_get_identifycode");
        assertEquals("请输入手机号", toast());
        // Twelve characters including a letter: refused for not being all digits.
        type(binding, "et_username", "1380013800a1");
        click(binding, "btn_get_identifycode");
        assertEquals("手机号只能由11位数字组成", toast());
        String code = requestCode(binding, PHONE);
        type(binding, "et_yzm", code.equals("000000") ? "111111" : "000000");
        type(binding, "et_pwd", "bind123");
        click(binding, "btn_game_in");
        TestSupport.waitFor(() -> "验证码错误".equals(toast()));
    }

    @Test
    public void countDownLocksTheCodeButtonFor60Seconds() {
        LoginActivity login = openRegister();
        requestCode(login, PHONE);
        Button button = (Button) view(login, "btn_get_identifycode");
        // Idle runs the first posted update, so the button shows its counting label and is locked.
        TestSupport.idle();
        assertTrue(button.getText().toString().startsWith("剩余"));
        assertFalse(button.isClickable());

        // Thirty seconds in, the button is still locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(button.isClickable());
        // A further 31 s passes the 60-second mark, so the countdown has ended and the button is
        // restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void takenUserNameIsRefused() {
        // Registered ahead of time, so the register request is refused with the name-taken toast
        // and no login request follows.
        server.addUser("player66", "pass666");
        LoginActivity login = registerAccount(openAccountRegister(), "player66", "other66");
        TestSupport.waitFor(() -> "用户名已存在".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(server.lastRequest("login"));
    }
}
