/*
 * Checks under Robolectric that the launcher shows the login form, that a saved login forwards to
 * MainActivity, and that every activity the manifest declares can be built and resumed. Before
 * each test a StandInServer with a TokenService is stored as "kTokenApi" in the "brtc" preferences
 * and the camera, audio and storage permissions are granted. After each test the SDK and server
 * are torn down and BRTCScreenCapture's static activity is cleared. open builds whichever class an
 * intent names. everyScreenOpens gets the call screen's intent from EnterCallCallback, then opens
 * each declared screen with either that intent or a bare one, and waits on the call screen's
 * loading bar.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.jaltavia.brtc_android_demo.R;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;
import org.jaltavia.standin.Sig;
import org.jaltavia.standin.StandInServer;
import org.jaltavia.standin.TokenService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.listener.EnterCallCallback;

/** The app's start (the manifest's launcher) and every screen the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startStandIns() throws Exception {
        server = new StandInServer().start(0);
        server.add(new TokenService());
        // commit so the token address is stored before any screen is built.
        app.getSharedPreferences("brtc", Context.MODE_PRIVATE).edit().putString("kTokenApi", server.url()).commit();
        // Granted up front, so screens that check these permissions find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() throws Exception {
        BRTC.destroy();
        server.close();
        // The screen-capture helper opened with no capture asked stays the SDK's static active one (no result comes).
        BRTCScreenCapture.activeActivity = null;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The class is taken from the intent's component name, so one helper opens any declared
        // screen.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = open(launch);
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_tel).isShown());
        assertTrue(login.findViewById(R.id.et_pswd).isShown());
        assertTrue(login.findViewById(R.id.tv_get_verification).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        // Without a saved login, nothing is started after the form.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedLoginGoesOnToMainActivity() throws Exception {
        // A stored Ulogin is enough for the login screen to finish and hand over to MainActivity.
        app.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putString("Ulogin", "13800000000").commit();
        Activity login = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyScreenOpens() throws Exception {
        // The same saved login as in the previous test, so every screen opens as for a signed-in
        // user.
        app.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putString("Ulogin", "13800000000").commit();
        // the call screen gets what EnterCallCallback hands on with the sign-in service's u_sig (as EnterInitActivity calls it)
        EnterInitActivity enter = (EnterInitActivity) open(new Intent(app, EnterInitActivity.class));
        new EnterCallCallback(enter, "1001", "42", "", "brtctest").accept(Sig.make("brtctest", "1001", "420", 600));
        shadowOf(Looper.getMainLooper()).idle();
        // The intent that EnterCallCallback started from the enter screen is the call screen's
        // intent; if nothing was started, call is null and the loop throws.
        Intent call = shadowOf(enter).getNextStartedActivity();

        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            // Only the call screen gets the prepared intent; every other screen gets a bare intent
            // naming its class. The identity check below picks the call screen out.
            Intent intent = screen.name.equals(call.getComponent().getClassName()) ? call : new Intent().setClassName(app, screen.name);
            Activity activity = open(intent);
            if (intent == call) {
                // it joins the RTC room through the token stand-in and its loading bar goes; the room
                // SDK's join may fail (its server is not here yet): the screen then toasts and closes
                View loading = activity.findViewById(com.baijiayun.brtcui.R.id.loading_container);
                // Up to 100 rounds, each moving looper time on by 100 ms and sleeping 20 ms of
                // real time: at most 10 s of looper time and about 2 s of real time.
                for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                // Fails if the loading bar is still shown after the wait.
                assertEquals(View.GONE, loading.getVisibility());
            }
        }
    }
}
