/*
 * Drives the demo's entry screens under Robolectric. MainActivity's start and join buttons each
 * launch EnterInitActivity, whose form is filled through its EditTexts and submitted with the
 * start button. Each intent one activity starts is read from its shadow and replayed into a
 * freshly built activity, so extras such as the join flag carry over. The later tests go through a
 * local StandInServer or a JoinedCall. They check the toasts the form raises, whether a token
 * request is pending in currentRequest, and the token and engine settings that reach the joined
 * call.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiayun.brtcui.activity.JoinedCall;
import com.tencent.trtc.TRTCCloud;

import org.jaltavia.brtc_android_demo.R;
import org.jaltavia.standin.SignInService;
import org.jaltavia.standin.Sig;
import org.jaltavia.standin.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's buttons and the "start / join meeting" form, into a joined call. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the button, takes the intent MainActivity started and builds EnterInitActivity from
     * that same intent, so whatever the button put in it decides whether the form starts or joins.
     * The check fails if the click started some other screen.
     */
    private EnterInitActivity openFrom(MainActivity main, int button) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterInitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EnterInitActivity.class, intent).setup().get();
    }

    /**
     * Writes all three fields in one go, and an empty string clears a field. The start-button and
     * toast checks below depend on this.
     */
    private static void fill(EnterInitActivity form, String roomId, String userId, String name) {
        ((EditText) form.findViewById(R.id.et_roomid)).setText(roomId);
        ((EditText) form.findViewById(R.id.et_userid)).setText(userId);
        ((EditText) form.findViewById(R.id.et_user_name)).setText(name);
    }

    @Test
    public void startAndJoinOpenTheForm() {
        // Stored before MainActivity is created, so the home screen starts with a login value in
        // brtc_config.
        app.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putString("Ulogin", "13800000000").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EnterInitActivity start = openFrom(main, R.id.iv_start);
        assertFalse(start.isJoinRoom);
        // The start path is checked against a fixed title and the join path against the join_call
        // resource, so the two titles are what tell the modes apart on screen.
        assertEquals("开始会议", ((TextView) start.findViewById(R.id.start_call_title)).getText().toString());
        EnterInitActivity join = openFrom(main, R.id.iv_join);
        assertTrue(join.isJoinRoom);
        assertEquals(app.getString(R.string.join_call), ((TextView) join.findViewById(R.id.start_call_title)).getText().toString());
    }

    @Test
    public void clearButtonsAndStartButtonState() {
        // Built without an intent and with empty fields, the form starts with its start button
        // disabled.
        EnterInitActivity form = Robolectric.buildActivity(EnterInitActivity.class).setup().get();
        View start = form.findViewById(R.id.btn_start_call);
        EditText roomId = form.findViewById(R.id.et_roomid);
        assertFalse(start.isEnabled());
        fill(form, "1001", "", "");
        // A room id alone is not enough: start stays disabled until the user id is filled as well.
        assertFalse(start.isEnabled());
        // the user name is optional (EnterCallCallback names an unnamed user by the user id)
        fill(form, "1001", "42", "");
        assertTrue(start.isEnabled());

        View clearRoomId = form.findViewById(R.id.iv_delete_roomid);
        // The clear icon is hidden, not gone, until its field takes focus.
        assertEquals(View.INVISIBLE, clearRoomId.getVisibility());
        roomId.requestFocus();
        assertEquals(View.VISIBLE, clearRoomId.getVisibility());
        clearRoomId.performClick();
        assertEquals("", roomId.getText().toString());
        // Emptying the room id through its clear icon disables start again, the same rule as
        // typing.
        assertFalse(start.isEnabled());
        // The user id field is focused first, as the room id's clear icon showed only once its
        // field had focus.
        form.findViewById(R.id.et_userid).requestFocus();
        form.findViewById(R.id.iv_delete_userid).performClick();
        assertEquals("", ((EditText) form.findViewById(R.id.et_userid)).getText().toString());
    }

    @Test
    public void formChecksToastAndStop() throws Exception {
        // Port 0 lets the server take any free port. Its url() is then written to finalUrl so the
        // form's token request goes to this server, and try-with-resources closes it even when an
        // assertion fails.
        try (StandInServer server = new StandInServer().start(0)) {
            // The first handler only delays. The half-second wait keeps the token request pending
            // long enough for the second tap below to find currentRequest still set.
            server.add(request -> {
                Thread.sleep(500); // replies come late
                return null;
            });
            server.add(new SignInService());
            app.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putString("finalUrl", server.url()).commit();
            EnterInitActivity form = Robolectric.buildActivity(EnterInitActivity.class).setup().get();
            View start = form.findViewById(R.id.btn_start_call);

            // Each invalid case is submitted and identified by its toast: room id 10 has too few
            // digits, user id 0 is too small, and 99999999999 is past the allowed maximum.
            fill(form, "10", "42", "");
            start.performClick();
            assertEquals("房间号至少大于3位数", ShadowToast.getTextOfLatestToast());
            fill(form, "1001", "0", "");
            start.performClick();
            assertEquals("用户ID必须大于1", ShadowToast.getTextOfLatestToast());
            fill(form, "1001", "99999999999", "");
            start.performClick();
            assertEquals("用户ID须为数字，且不超过214748364", ShadowToast.getTextOfLatestToast());
            // None of the rejected inputs started a request.
            assertNull(form.currentRequest);
            // Seventeen characters go in, and the field keeps 16. The toast comes straight away,
            // without a tap on start.
            fill(form, "1001", "42", "一二三四五六七八九十一二三四五六七");
            assertEquals(16, ((EditText) form.findViewById(R.id.et_user_name)).getText().length());
            assertEquals("用户名字数不得超过16", ShadowToast.getTextOfLatestToast());

            // not logged in: the token is refused; a tap while the request is under way only toasts
            start.performClick();
            // Valid input now starts a request, which stays in currentRequest until it ends.
            assertNotNull(form.currentRequest);
            start.performClick();
            assertEquals("请求中，请勿重复点击！", ShadowToast.getTextOfLatestToast());
            // Waits for the toast that begins 获取token失败 from the refused token. Afterwards the
            // request is cleared and no call screen has been started.
            JoinedCall.await(() -> ShadowToast.getTextOfLatestToast().startsWith("获取token失败"));
            assertNull(form.currentRequest);
            assertNull(shadowOf(form).getNextStartedActivity());
        }
    }

    @Test
    public void startEntersAJoinedCall() throws Exception {
        // The joined call's token is parsed back into its parts, so the test sees exactly what was
        // asked of the token service.
        try (JoinedCall joined = new JoinedCall("")) {
            // the token asked for: the manifest's test app id, user id 42 sent as 420, the default lifetime
            Sig sig = Sig.parse(joined.call.playerConfigModel.sig);
            assertEquals("brtctest", sig.appId);
            assertEquals(JoinedCall.ROOM, sig.roomId);
            assertEquals("420", sig.userId);
            // More than 3,600,000 ms, one hour, remain before expiry.
            assertTrue(sig.expiresAt - System.currentTimeMillis() > 3600_000);
            // The joined screen shows the same room id the form sent.
            assertEquals(JoinedCall.ROOM, ((TextView) joined.call.findViewById(com.baijiayun.brtcui.R.id.tv_room_id)).getText().toString());
            assertEquals("用户42", joined.call.getBRTMRoom().getCurrentUser().getName());
            joined.second();
        }
    }

    @Test
    public void testModeOptionsReachTheTokenAndQos() throws Exception {
        try (JoinedCall joined = new JoinedCall("", R.id.rb_tencent, R.id.cb_token, R.id.rb_smooth)) {
            Sig sig = Sig.parse(joined.call.playerConfigModel.sig);
            // With rb_tencent the app id is 1400000001 in place of brtctest. With cb_token checked
            // the token lives at most 120,000 ms, two minutes, against over an hour by default.
            assertEquals("1400000001", sig.appId);
            assertTrue(sig.expiresAt - System.currentTimeMillis() <= 120_000);
            assertEquals(0, TRTCCloud.sharedInstance(app).networkQosParam.preference); // smooth
            joined.second(); // a TRTC anchor: the call is on the TRTC engine
            assertNotNull(joined.otherTrtc);
        }
    }
}
