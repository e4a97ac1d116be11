/*
 * Drives the account screens under Robolectric against the in-process BurnServer held in server.
 * Each test seeds users straight into server.users, types and taps through real activities, then
 * checks toasts, started intents, the session stored in App and the server's records. Before each
 * test, System.out is copied into a buffer so that the SMS codes the server prints can be read
 * back, and the test joins EventBus to collect login events. After each test, both are undone and
 * the static third-party login replies are cleared.
 */
package com.drarovik.burn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.activity.BindPhone2Act;
import com.drarovik.burn.activity.BindPhoneAct;
import com.drarovik.burn.activity.ChangPhoneAct;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.RegisterAct;
import com.drarovik.burn.activity.me.PersonalDataAct;
import com.drarovik.burn.activity.me.ResetPwdAct;
import com.drarovik.burn.activity.me.UserAgreementAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.LoginResult;
import com.drarovik.burn.event.LoginEvent;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import burnserver.BurnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs against the server stand-in: log in, register, reset, third-party login, phones, agreements. */
// NoDoubleClickListener reads System.currentTimeMillis: instrumented, it follows Robolectric's clock, which tap() moves.
@Config(instrumentedPackages = "com.drarovik.burn.view")
public class AccountTest extends ServerTest {
    /**
     * Holds a copy of everything written to System.out during a test; sendCode and the
     * profile-save check search it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Login events posted on the default EventBus, in arrival order, added by onLogin.
     */
    private final List<LoginEvent> events = new ArrayList<>();
    private PrintStream console;

    @Before
    public void readServerLog() {
        // The original stream is kept so that output still reaches the console and can be put back
        // in restore.
        console = System.out;
        // Every byte goes both to the console and to the buffer. Autoflush pushes each println
        // through at once, so a printed line is searchable as soon as it is written.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                log.write(b);
            }
        }, true));
        // Registering here and unregistering in restore stops a finished test instance from
        // receiving later events.
        EventBus.getDefault().register(this);
    }

    @After
    public void restore() {
        System.setOut(console);
        EventBus.getDefault().unregister(this);
        // These are static hooks, so clearing them keeps a reply set by one test from reaching the
        // next.
        Tencent.testLoginReply = null;
        UserInfo.testUserInfoReply = null;
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        events.add(event);
    }

    private BurnServer.User user(String name, String phone, String password) {
        BurnServer.User u = new BurnServer.User();
        // Ids follow the map's size (u1, u2 and so on), which stay unique only while users are
        // never removed.
        u.uid = "u" + (server.users.size() + 1);
        u.username = name;
        u.mobile = phone;
        u.password = password;
        // The user goes straight into the server's map, so seeding needs no registration request.
        server.users.put(u.uid, u);
        return u;
    }

    /** A user's tap: taps on one button come at least a second apart. */
    private static void tap(Activity a, int id) {
        // The clock moves before the click, so the gap since the last accepted click is at least
        // 1000 ms, and the >= check in NoDoubleClickListener lets even an exact 1000 pass.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as toasts and activity
        // starts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) throws InterruptedException {
        // The toast may appear only after a server reply, so it is polled with waitFor. The
        // assertEquals then repeats the check so that a mismatch is reported with both texts.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the send button and reads the code the server printed for the phone, as the user reads the SMS. */
    private String sendCode(Activity a, int button, String phone) throws Exception {
        // Clearing the buffer first keeps a code printed for an earlier send to the same phone
        // from being matched.
        log.reset();
        tap(a, button);
        // Matches a server line such as "[server] sms 13900000002 482913" followed by a line
        // break, and captures the digits.
        Pattern p = Pattern.compile("\\[server] sms " + phone + " (\\d+)\\R");
        waitFor(() -> p.matcher(new String(log.toByteArray(), StandardCharsets.UTF_8)).find());
        // A fresh matcher over a fresh copy of the buffer is needed because the one built inside
        // the wait lambda is not kept.
        Matcher m = p.matcher(new String(log.toByteArray(), StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Builds whichever activity class the intent names and runs its full setup lifecycle, so
        // an intent captured from one screen becomes the next live screen.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static void assertScreen(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    private static void installQq() {
        PackageInfo qq = new PackageInfo();
        // Registering a package under this name in the shadow package manager makes the app treat
        // the third-party client as installed.
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
    }

    @Test
    public void phoneLoginChecksInputsThenOpensMainTabsOnTheFirstLogin() throws Exception {
        BurnServer.User u = user("lilei", "13800000001", "secret1");
        u.nickname = "刷题达人";
        u.age = "23";
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // Checks run in this order: an empty account, a short password, a wrong password, then the
        // right one. The first two fail before any request, so their toasts are read at once; the
        // wrong password needs a server reply and is waited for.
        tap(login, R.id.tv_login);
        assertEquals("手机号/账号不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "123");
        tap(login, R.id.tv_login);
        assertEquals("密码长度不能少于6位数！！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong12");
        tap(login, R.id.tv_login);
        waitToast("密码错误");

        type(login, R.id.et_password, "secret1");
        tap(login, R.id.tv_login);
        // The intent must carry the first-login flag, and App must now hold the user's randomId
        // and phone.
        Intent main = nextStarted(login);
        assertScreen(MainTabAct.class, main);
        assertEquals("first_login", main.getStringExtra("firstLogin"));
        assertEquals(u.randomId, App.getAppRandomId());
        assertEquals("13800000001", App.getPhone());
        assertTrue(events.get(0).isLogin);

        // The login brings the profile: the tab and 个人资料 show it, and leaving 个人资料 unchanged keeps it.
        MainTabAct tab = Robolectric.buildActivity(MainTabAct.class).setup().get();
        // Tab 3 holds tv_user; idling lets the tab's content be added before its text is read.
        tab.selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("刷题达人\n13800000001", text(tab, R.id.tv_user));
        ActivityController<PersonalDataAct> profile = Robolectric.buildActivity(PersonalDataAct.class).setup();
        assertEquals("23", text(profile.get(), R.id.et_age));
        log.reset();
        // Pausing and stopping the profile screen sends User/update_data. The buffer is reset
        // first so that only this save is found, and the server's fields must still hold the
        // values the login brought.
        profile.pause().stop();
        waitFor(() -> log.toString().contains("User/update_data"));
        assertEquals("刷题达人", u.nickname);
        assertEquals("23", u.age);
    }

    @Test
    public void userNameLoginWithoutPhoneGoesToBindingAndIsRemembered() throws Exception {
        user("hanmeimei", "", "secret2");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // Switching mode relabels the toggle, and the login that follows shows that et_phone now
        // accepts a user name.
        tap(login, R.id.tv_change_type);
        assertEquals("切换为手机登录》", text(login, R.id.tv_change_type));
        type(login, R.id.et_phone, "hanmeimei");
        type(login, R.id.et_password, "secret2");
        tap(login, R.id.tv_login);
        Intent bind = nextStarted(login);
        assertScreen(BindPhoneAct.class, bind);
        // A user without a phone is sent to binding with type 3 and the login result. A main-tab
        // intent with pos 0 is started as well and is read next with getNextStartedActivity.
        assertEquals(3, bind.getIntExtra("type", 0));
        assertEquals("hanmeimei", ((LoginResult) bind.getSerializableExtra("data")).username);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertScreen(MainTabAct.class, main);
        assertEquals(0, main.getIntExtra("pos", -1));
        // The account is remembered, the password is kept nowhere on the device.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("burn_prefs", 0).getAll().toString().contains("secret2"));

        // A fresh login screen restores the remembered account in text input mode with an empty
        // password; switching back to phone mode clears the field.
        LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
        assertEquals("hanmeimei", text(again, R.id.et_phone));
        assertEquals("", text(again, R.id.et_password));
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) again.findViewById(R.id.et_phone)).getInputType());
        tap(again, R.id.tv_change_type);
        assertEquals("切换为用户名登录》", text(again, R.id.tv_change_type));
        assertEquals("", text(again, R.id.et_phone));
    }

    @Test
    public void registerWithSmsCodeLandsLoggedInOnTab2() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login, R.id.tv_regist);
        RegisterAct reg = open(shadowOf(login).getNextStartedActivity());
        tap(reg, R.id.tv_next_step);
        // The failures come in order: an unchecked agreement, then an empty phone when a code is
        // requested.
        assertEquals("请勾选用户协议！", ShadowToast.getTextOfLatestToast());
        tap(reg, R.id.get_sms_code_btn);
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.et_phone, "13900000002");
        String code = sendCode(reg, R.id.get_sms_code_btn, "13900000002");
        // After a send, the button hides and the countdown shows; waiting for 58秒 proves that the
        // countdown is running.
        assertEquals(View.GONE, reg.findViewById(R.id.get_sms_code_btn).getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.login_time).getVisibility());
        waitFor(() -> text(reg, R.id.login_time).equals("58秒"));
        assertEquals("58秒", text(reg, R.id.login_time));

        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        // Both checks fail locally before any request: a two-digit code, then a three-character
        // password, each with its own toast.
        type(reg, R.id.et_login_message, "12");
        tap(reg, R.id.tv_next_step);
        assertEquals("验证码最小不能少于四位", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_login_message, code);
        type(reg, R.id.et_password, "abc");
        tap(reg, R.id.tv_next_step);
        assertEquals("请输入4-20位非空字符", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_password, "abc123");
        // Builds a wrong code by raising only the sixth digit mod 10, so 482913 becomes 482914 and
        // 482919 becomes 482910. This needs at least six digits, and any seventh digit would be
        // dropped.
        type(reg, R.id.et_login_message, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        tap(reg, R.id.tv_next_step);
        waitToast("验证码验证失败！");
        type(reg, R.id.et_login_message, code);
        tap(reg, R.id.tv_next_step);
        Intent main = nextStarted(reg);
        assertScreen(MainTabAct.class, main);
        // Registration lands on tab index 2. The server's only user now holds the typed password,
        // and App holds its randomId and phone.
        assertEquals(2, main.getIntExtra("pos", 0));
        BurnServer.User u = server.users.values().iterator().next();
        assertEquals("abc123", u.password);
        assertEquals(u.randomId, App.getAppRandomId());
        assertEquals("13900000002", App.getPhone());
    }

    @Test
    public void smsRefusedForARegisteredPhoneShowsWhyAndOffersResend() throws Exception {
        // A code request for a phone already in the server's map is refused. The screen must show
        // the reason and bring the send button back with its resend label, with the countdown
        // hidden.
        user("tom", "13900000003", "secret3");
        RegisterAct reg = Robolectric.buildActivity(RegisterAct.class).setup().get();
        type(reg, R.id.et_phone, "13900000003");
        tap(reg, R.id.get_sms_code_btn);
        waitToast("该手机号已注册");
        waitFor(() -> reg.findViewById(R.id.get_sms_code_btn).getVisibility() == View.VISIBLE);
        assertEquals("重新发送", text(reg, R.id.get_sms_code_btn));
        assertEquals(View.GONE, reg.findViewById(R.id.login_time).getVisibility());
    }

    @Test
    public void resetPasswordBySmsFromLogin() throws Exception {
        BurnServer.User u = user("lucy", "13700000004", "oldpass1");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login, R.id.tv_forgot_password);
        ResetPwdAct reset = open(shadowOf(login).getNextStartedActivity());
        type(reset, R.id.et_phone, "13700000004");
        String code = sendCode(reset, R.id.get_sms_code_btn, "13700000004");
        type(reset, R.id.et_password, "newpass1");
        // 0000 is shorter than the six-digit printed code, so it always draws the server's
        // rejection before the real code is tried.
        type(reset, R.id.et_login_message, "0000");
        tap(reset, R.id.tv_submit);
        waitToast("验证码错误");
        type(reset, R.id.et_login_message, code);
        tap(reset, R.id.tv_submit);
        // On success the screen finishes instead of opening another, so the test waits for
        // isFinishing and then checks the server's stored password.
        waitFor(reset::isFinishing);
        assertTrue(reset.isFinishing());
        assertEquals("newpass1", u.password);
    }

    @Test
    public void weChatAndQqShowTheirErrors() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // With no client installed, both buttons refuse. After installQq the login path runs, but
        // with no test login reply set it fails and starts nothing.
        tap(login, R.id.iv_weixin);
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.iv_qq);
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        installQq();
        tap(login, R.id.iv_qq);
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newQqAccountBindsAPhoneSetsAPasswordAndLogsInNextTime() throws Exception {
        installQq();
        // Canned replies for the SDK's login and user-info calls; the openid must come through
        // into the binding screen's extras.
        Tencent.testLoginReply = new JSONObject().put("access_token", "token1").put("openid", "OPEN1").put("expires_in", "7776000");
        UserInfo.testUserInfoReply = new JSONObject().put("nickname", "小明");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login, R.id.iv_qq);
        Intent bindIntent = nextStarted(login);
        assertScreen(BindPhoneAct.class, bindIntent);
        // A new third-party account goes to binding with type 2 and its openid.
        assertEquals(2, bindIntent.getIntExtra("type", 0));
        assertEquals("OPEN1", bindIntent.getStringExtra("openid"));

        BindPhoneAct bind = open(bindIntent);
        type(bind, R.id.et_phone, "13600000005");
        String code = sendCode(bind, R.id.get_sms_code_btn, "13600000005");
        type(bind, R.id.et_login_message, code);
        tap(bind, R.id.tv_next_step);
        BindPhone2Act password = open(nextStarted(bind));
        // The password step reuses et_phone as its input; five characters fall short of the
        // six-character minimum.
        type(password, R.id.et_phone, "12345");
        tap(password, R.id.tv_next_step);
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_phone, "qqpass1");
        tap(password, R.id.tv_next_step);
        Intent main = nextStarted(password);
        assertScreen(MainTabAct.class, main);
        assertEquals(0, main.getIntExtra("pos", -1));
        // The server's user now holds the openid, the bound phone and the new password.
        BurnServer.User u = server.users.values().iterator().next();
        assertEquals("OPEN1", u.openId);
        assertEquals("13600000005", u.mobile);
        assertEquals("qqpass1", u.password);

        // Clearing the stored session forces a real login; the next tap must reach the main tabs
        // directly, because the server already knows this openid.
        App.saveUser("", "", "", "", "", "", "");
        LoginAct next = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(next, R.id.iv_qq);
        assertScreen(MainTabAct.class, nextStarted(next));
        assertEquals(u.randomId, App.getAppRandomId());
    }

    @Test
    public void qqLoginWithARegisteredPhoneJoinsThatAccount() throws Exception {
        // Binding to a phone that already has an account goes straight to the main tabs after the
        // code, without the password step.
        user("tom", "13600000009", "secret6");
        installQq();
        Tencent.testLoginReply = new JSONObject().put("access_token", "token2").put("openid", "OPEN2").put("expires_in", "7776000");
        UserInfo.testUserInfoReply = new JSONObject().put("nickname", "汤姆");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login, R.id.iv_qq);
        BindPhoneAct bind = open(nextStarted(login));
        type(bind, R.id.et_phone, "13600000009");
        type(bind, R.id.et_login_message, sendCode(bind, R.id.get_sms_code_btn, "13600000009"));
        tap(bind, R.id.tv_next_step);
        assertScreen(MainTabAct.class, nextStarted(bind));
        assertEquals("OPEN2", server.users.values().iterator().next().openId);
        LoginAct next = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(next, R.id.iv_qq);
        assertScreen(MainTabAct.class, nextStarted(next));
    }

    @Test
    public void ownAccountBindsAPhoneThenChangesIt() throws Exception {
        BurnServer.User u = user("lily", "", "secret4");
        // The first saveUser argument is what server.login returns for this user, so the profile
        // opens as logged in without going through the login screen.
        App.saveUser(server.login(u), u.uid, u.username, "", "", "", "");
        PersonalDataAct profile = Robolectric.buildActivity(PersonalDataAct.class).setup().get();
        // With no phone stored, ll_changePhone opens binding; once a phone is set, the same row
        // opens the change-phone screen instead.
        tap(profile, R.id.ll_changePhone);
        BindPhoneAct bind = open(shadowOf(profile).getNextStartedActivity());
        type(bind, R.id.et_phone, "13500000006");
        type(bind, R.id.et_login_message, sendCode(bind, R.id.get_sms_code_btn, "13500000006"));
        tap(bind, R.id.tv_next_step);
        assertScreen(MainTabAct.class, nextStarted(bind));
        assertEquals("13500000006", App.getPhone());
        assertEquals("13500000006", u.mobile);

        profile = Robolectric.buildActivity(PersonalDataAct.class).setup().get();
        tap(profile, R.id.ll_changePhone);
        ChangPhoneAct change = open(shadowOf(profile).getNextStartedActivity());
        assertEquals("13500000006", text(change, R.id.cet_phone));
        // Changing the phone takes two rounds: first a code for the current phone, after which the
        // button label changes, then a code for the new phone.
        type(change, R.id.cet_yzm, sendCode(change, R.id.tv_get_yzm, "13500000006"));
        tap(change, R.id.tv_next_step);
        waitFor(() -> text(change, R.id.tv_next_step).equals("确 定"));
        type(change, R.id.cet_phone, "13500000007");
        type(change, R.id.cet_yzm, sendCode(change, R.id.tv_get_yzm, "13500000007"));
        tap(change, R.id.tv_next_step);
        waitFor(change::isFinishing);
        assertTrue(change.isFinishing());
        assertEquals("13500000007", App.getPhone());
        assertEquals("13500000007", u.mobile);
    }

    @Test
    public void agreementPagesLoadTheirUrlsFromLoginAndRegister() throws Exception {
        String user = "https://api.examplequiz.example/quiz_app/basic/useragree";
        String privacy = "https://app.quizbank.example/quiz_app/basic/privacy";
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        RegisterAct reg = Robolectric.buildActivity(RegisterAct.class).setup().get();
        // Each row gives the screen, the link view, the URL its page must load, and the heading
        // the served page must contain.
        Object[][] links = {{login, R.id.tv_user, user, "用户协议"}, {login, R.id.tv_privacy, privacy, "隐私协议"},
                {reg, R.id.tv_agreement, user, "用户协议"}, {reg, R.id.tv_privacy, privacy, "隐私协议"}};
        for (Object[] link : links) {
            Activity from = (Activity) link[0];
            tap(from, (Integer) link[1]);
            UserAgreementAct page = open(shadowOf(from).getNextStartedActivity());
            WebView web = page.findViewById(R.id.webViewPreview);
            assertEquals(link[2], shadowOf(web).getLastLoadedUrl());
            // The agreement web view must refuse mixed HTTP content.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            // The stand-in serves the page, as the app's host would.
            URLConnection served = new URL("http://127.0.0.1:" + server.port() + Uri.parse((String) link[2]).getPath()).openConnection();
            // Only the link's path is requested from the local server port, and the answer must be
            // UTF-8 HTML containing the heading.
            assertEquals("text/html; charset=utf-8", served.getContentType());
            assertTrue(new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + link[3]));
        }
    }

    @Test
    public void userTabOpensLoginAndLogoutReturnsToTheTabs() throws Exception {
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        // With no session yet, tapping tv_user opens the login screen without the logout flag.
        main.selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        tap(main, R.id.tv_user);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertScreen(LoginAct.class, login);
        assertFalse(login.getBooleanExtra("islogout", false));

        BurnServer.User u = user("jim", "13400000008", "secret5");
        // The session is seeded after the tabs are built. Item 7 of lv_entries then acts as
        // logout: it clears App's randomId and starts the login screen with islogout true.
        App.saveUser(server.login(u), u.uid, u.username, "", "", "", "13400000008");
        ListView entries = main.findViewById(R.id.lv_entries);
        shadowOf(entries).performItemClick(7);
        Intent logout = shadowOf(main).getNextStartedActivity();
        assertTrue(logout.getBooleanExtra("islogout", false));
        assertEquals("", App.getAppRandomId());
        LoginAct again = open(logout);
        // Backing out of a login screen reached through logout returns to the tabs at pos 1.
        tap(again, R.id.iv_back_left);
        Intent back = shadowOf(again).getNextStartedActivity();
        assertScreen(MainTabAct.class, back);
        assertEquals(1, back.getIntExtra("pos", 0));
    }
}
