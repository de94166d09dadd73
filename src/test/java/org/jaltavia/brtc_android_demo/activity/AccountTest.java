/*
 * Drives the login flow under Robolectric against a local StandInServer carrying a SignInService,
 * covering SMS codes, the captcha panel, login, agreement pages, logout and the environment
 * switch. Each test starts its own server and writes its address to the app's "finalUrl"
 * preference. A handler added ahead of the SignInService logs each request's path and
 * Authorization header to requests, and can hold answers (gate) or drop connections (down). The
 * helpers launch the manifest's launcher and tap only views a user could tap. They also poll with
 * until, which idles the main looper between sleeps so that answers from network threads reach the
 * UI. Helpers build on each other: logIn and captchaPanel both start with requestCode.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.jaltavia.brtc_android_demo.R;
import org.jaltavia.standin.SignInService;
import org.jaltavia.standin.StandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, captcha, agreement pages, logout and the environment switch from the launcher, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Eleven digits; emptyFieldsSendNothing types a seven-digit prefix of it as the too-short
     * case.
     */
    private static final String PHONE = "13800000000";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preference file; the tests read and write its keys finalUrl, Ulogin, Utoken
     * and appMode.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
    /** "path Authorization" of each request the stand-in got */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** the service holds its answers until this opens; it drops the connections while down */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Volatile for the same reason: the test thread sets it and the server thread reads it.
     */
    private volatile boolean down;
    private StandInServer server;
    private SignInService signIn;

    @Before
    public void startStandIn() throws Exception {
        // start(0) with server.url() gives each test its own address, so no test sees another's
        // recorded requests or codes.
        server = new StandInServer().start(0);
        server.add(request -> {
            // Recorded before the gate, so a request still held by the latch is already counted.
            requests.add(request.getPath() + " " + request.getHeader("Authorization"));
            gate.await();
            // When down, the connection is dropped after the request is read, so the app sees a
            // failed call; otherwise null leaves the request to the SignInService added next.
            return down ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : null;
        });
        signIn = server.add(new SignInService());
        // commit, not apply, so the address is stored before the first activity is built and reads
        // it.
        prefs.edit().putString("finalUrl", server.url()).commit();
    }

    @After
    public void stop() throws Exception {
        // Closes the server and the connections it still holds.
        server.close();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s of real time. It idles the paused main looper each
     * round so callbacks posted from network threads run, and fails the test if the condition
     * still does not hold at the end.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** a finger's tap: only a shown, enabled and clickable view takes it */
    private static void tap(View view) {
        assertTrue(view.isShown() && view.isEnabled() && view.isClickable());
        view.performClick();
    }

    /** the screen the app started with this intent, which must be cls */
    private static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> cls) {
        // A null intent, meaning nothing was started, throws here as well, so a missing or wrong
        // navigation fails before any screen is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private LoginActivity launch() {
        // The launch intent comes from the manifest's launcher entry and must name LoginActivity.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), LoginActivity.class).get();
    }

    private static Intent next(Activity activity) {
        // Takes the intent off Robolectric's queue of started activities, so each call yields the
        // next one, or null when none is queued.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Phone typed, "获取验证码" tapped, the countdown runs */
    private void requestCode(LoginActivity login) throws Exception {
        ((EditText) login.findViewById(R.id.et_tel)).setText(PHONE);
        tap(login.findViewById(R.id.tv_get_verification));
        // The countdown view appearing is the sign that the code request succeeded.
        until(() -> login.findViewById(R.id.tv_60s_time).isShown());
    }

    /** An SMS code, then a login with the code the stand-in printed for the phone */
    private LoginActivity logIn() throws Exception {
        LoginActivity login = launch();
        requestCode(login);
        ((EditText) login.findViewById(R.id.et_pswd)).setText(signIn.lastSmsCode(PHONE));
        tap(login.findViewById(R.id.btn_login));
        // The login screen finishing is the sign that the login was accepted.
        until(login::isFinishing);
        return login;
    }

    @Test
    public void getCodeSendsAnSmsAndCountsDown() throws Exception {
        LoginActivity login = launch();
        requestCode(login);
        assertNotNull(signIn.lastSmsCode(PHONE));
        assertFalse(login.findViewById(R.id.tv_get_verification).isShown());
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // Moves looper time on 59 s without waiting in real time; by then the countdown has ended
        // and the get-code control is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(login.findViewById(R.id.tv_get_verification).isShown());
        assertFalse(login.findViewById(R.id.tv_60s_time).isShown());
    }

    /** A second code within 60 s asks for the captcha; the right answer unlocks and sends the code */
    @Test
    public void captchaUnlocksTheFormAndSendsTheCodeAgain() throws Exception {
        LoginActivity login = captchaPanel();
        ImageView image = login.captchaView.getPicView();
        Object first = image.getDrawable();
        // Tapping the picture asks for a new captcha; the identity check on the drawable notices
        // when it has been replaced.
        tap(image);
        until(() -> image.getDrawable() != first);

        // No confirm tap follows: entering the answer alone is enough for the code to be sent and
        // the panel to close.
        login.captchaView.getEditText().setText(signIn.lastCaptcha(PHONE));
        until(() -> login.findViewById(R.id.tv_60s_time).isShown());
        assertEquals(0, login.picLayout.getChildCount());
        assertTrue(login.findViewById(R.id.et_tel).isEnabled());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // The prefix ends in a space because each log entry is the path, a space and the header,
        // so only that exact path matches.
        assertEquals(3, requests.stream().filter(r -> r.startsWith("/api/auth/service/sms ")).count());
    }

    /** A wrong captcha answer gives the service's message and a new image; the close control unlocks the form */
    @Test
    public void wrongCaptchaGivesANewImageAndCloseUnlocks() throws Exception {
        LoginActivity login = captchaPanel();
        String captcha = signIn.lastCaptcha(PHONE);
        Object first = login.captchaView.getPicView().getDrawable();
        // Chooses whichever of two answers differs from the real one, so the answer is always
        // wrong.
        login.captchaView.getEditText().setText(captcha.equals("AAAA") ? "BBBB" : "AAAA");
        until(() -> login.captchaView.getPicView().getDrawable() != first);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        // After a wrong answer the answer field is emptied.
        assertEquals("", login.captchaView.getEditText().getText().toString());

        tap(login.captchaView.getCloseView());
        assertEquals(0, login.picLayout.getChildCount());
        assertTrue(login.findViewById(R.id.et_tel).isEnabled());
        assertTrue(login.findViewById(R.id.tv_get_verification).isClickable());
    }

    private LoginActivity captchaPanel() throws Exception {
        LoginActivity login = launch();
        requestCode(login);
        // Waits out the first countdown so the second tap is accepted. That tap, coming within the
        // service's limit, brings up the captcha instead of a code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        tap(login.findViewById(R.id.tv_get_verification));
        // The panel counts as ready once its picture has loaded.
        until(() -> login.captchaView.getPicView().getDrawable() != null);
        assertTrue(login.captchaView.isShown());
        // While the panel is shown, the phone field, the get-code control and the login button are
        // all locked.
        assertFalse(login.findViewById(R.id.et_tel).isEnabled());
        assertFalse(login.findViewById(R.id.tv_get_verification).isClickable());
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        return login;
    }

    @Test
    public void loginStoresTheLoginAndOpensTheHomeScreen() throws Exception {
        LoginActivity login = logIn();
        assertEquals(PHONE, prefs.getString("Ulogin", ""));
        assertFalse(prefs.getString("Utoken", "").isEmpty());
        // open asserts that the intent MainActivity was the next screen started.
        open(next(login), MainActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongSmsCodeShowsTheServicesMessage() throws Exception {
        LoginActivity login = launch();
        requestCode(login);
        String code = signIn.lastSmsCode(PHONE);
        ((EditText) login.findViewById(R.id.et_pswd)).setText(code.equals("0000") ? "1111" : "0000");
        tap(login.findViewById(R.id.btn_login));
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A rejected code leaves no login stored.
        assertEquals("", prefs.getString("Ulogin", ""));
    }

    /** Empty fields post nothing; a short phone leaves neither "获取验证码" nor "登录" usable */
    @Test
    public void emptyFieldsSendNothing() throws Exception {
        LoginActivity login = launch();
        // tap asserts that the login button is clickable even with empty fields, yet the check at
        // the end shows it posted nothing.
        tap(login.findViewById(R.id.btn_login));
        ((EditText) login.findViewById(R.id.et_tel)).setText("1380000");
        assertFalse(login.findViewById(R.id.tv_get_verification).isEnabled());
        assertFalse(login.findViewById(R.id.btn_login).isClickable());
        // Gives any request that was wrongly started 200 ms of real time to reach the server
        // before requests is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests.isEmpty());
    }

    /** A second tap on "获取验证码" while the first request is under way sends nothing more */
    @Test
    public void secondTapWhileTheCodeIsRequestedSendsNothing() throws Exception {
        // A count of 1 holds the first answer, so the second tap lands while the request is still
        // open.
        gate = new CountDownLatch(1);
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.et_tel)).setText(PHONE);
        View getCode = login.findViewById(R.id.tv_get_verification);
        tap(getCode);
        // tap asserts that the control is still tappable at this point; the single logged request
        // shows the second tap was dropped.
        tap(getCode);
        gate.countDown();
        until(() -> login.findViewById(R.id.tv_60s_time).isShown());
        assertEquals(1, requests.size());
    }

    /** A failed request (service down) is told and leaves "获取验证码" working */
    @Test
    public void failedCodeRequestLeavesGetCodeWorking() throws Exception {
        down = true;
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.et_tel)).setText(PHONE);
        tap(login.findViewById(R.id.tv_get_verification));
        // isSending clears once the failed call is handled.
        until(() -> !login.isSending);
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求失败："));
        down = false;
        // With down cleared, the same screen requests a code successfully.
        requestCode(login);
        assertNotNull(signIn.lastSmsCode(PHONE));
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        LoginActivity login = launch();
        TextView protocol = login.findViewById(R.id.tv_protocol);
        // The spans are taken in text order: index 0 leads to the service agreement, index 1 to
        // the privacy agreement.
        ClickableSpan[] spans = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        String[][] pages = {{"用户服务协议", "https://www.rtc-vendor.example/auth/protocol"},
                {"用户隐私协议", "https://www.rtc-vendor.example/default/auth/securityProtocol"}};
        for (int i = 0; i < 2; i++) {
            // Clicking a span directly must start ProtocolActivity with the matching title and
            // URL.
            spans[i].onClick(protocol);
            ProtocolActivity page = open(next(login), ProtocolActivity.class).get();
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.tv_protocol_name)).getText().toString());
            // The page's URL is checked as the WebView's last load.
            assertEquals(pages[i][1], shadowOf(page.webView).getLastLoadedUrl());
            tap(page.findViewById(R.id.iv_back));
            assertTrue(page.isFinishing());
        }
    }

    /** Settings' "退出登录" logs the token out and ends on the login screen */
    @Test
    public void logoutClearsTheLoginAndEndsOnTheLoginScreen() throws Exception {
        ActivityController<MainActivity> main = open(next(logIn()), MainActivity.class);
        String token = prefs.getString("Utoken", "");
        tap(main.get().findViewById(R.id.iv_config));
        SettingActivity settings = open(next(main.get()), SettingActivity.class).get();
        // Main is paused and stopped as it would be under Settings, so restarting it later reruns
        // its checks.
        main.pause().stop();
        RecyclerView rows = settings.findViewById(R.id.activity_setting_item_container);
        // Scrolls to the last row so it is laid out; the loop below only sees attached child
        // views.
        rows.scrollToPosition(settings.adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View logout = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(com.baijiayun.brtcui.R.id.item_setting_main_text);
            if ("退出登录".equals(title.getText().toString())) logout = rows.getChildAt(i);
        }
        // If no row carried the logout title, logout is null here and tap throws.
        tap(logout);
        until(settings::isFinishing);
        // The logout call must carry the token stored at login as a Bearer header.
        assertTrue(requests.contains("/api/auth/service/logout Bearer " + token));
        assertFalse(ShadowToast.showedToast("登录已失效"));
        // The "x" default only comes back when a key is absent, so these asserts show that logout
        // stores empty strings instead of removing the keys.
        assertEquals("", prefs.getString("Ulogin", "x"));
        assertEquals("", prefs.getString("Utoken", "x"));

        // On coming back without a login, main finishes, shows "请先登录" and starts LoginActivity.
        main.restart().resume();
        assertTrue(main.get().isFinishing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        open(next(main.get()), LoginActivity.class);
    }

    /** The environment dialog clears the login and points the next requests at the chosen address */
    @Test
    public void environmentSwitchPointsTheAppAtTheChosenService() throws Exception {
        // A second server plays the beta service; try-with-resources closes it even if an assert
        // fails.
        try (StandInServer beta = new StandInServer().start(0)) {
            SignInService betaSignIn = beta.add(new SignInService());
            // Puts the beta address into the package's manifest metadata, where the app reads
            // "betaAppUrl".
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("betaAppUrl", beta.url());
            ActivityController<MainActivity> main = open(next(logIn()), MainActivity.class);
            // A long press on the calling-mode label opens the environment dialog; true means the
            // long click was handled.
            assertTrue(main.get().findViewById(R.id.tv_calling_mode).performLongClick());
            shadowOf(Looper.getMainLooper()).idle();
            // Picking item 1 stores the beta address in finalUrl, sets appMode to "beta" and
            // clears the login, as the asserts below check.
            shadowOf(main.get().alertDialog.getListView()).performItemClick(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(main.get().alertDialog.isShowing());
            assertEquals(beta.url(), prefs.getString("finalUrl", ""));
            assertEquals("beta", prefs.getString("appMode", ""));
            assertEquals("", prefs.getString("Ulogin", "x"));
            assertEquals("", prefs.getString("Utoken", "x"));

            // Pausing and resuming reruns main's login check, which now sends the user to
            // LoginActivity.
            main.pause().resume();
            LoginActivity login = open(next(main.get()), LoginActivity.class).get();
            requestCode(login);
            // The code request reaches the beta service, which shows the new address is in use.
            assertNotNull(betaSignIn.lastSmsCode(PHONE));
        }
    }
}
