/*
 * Joins the call screen through JoinedCall on the engine an empty appId selects, triggers one
 * failure per test, and checks which failures leave CallingNvMActivity running and which make it
 * finish. Each test closes its JoinedCall in try-with-resources, so a failed assertion still tears
 * the call down. Timing is checked on Robolectric's paused main looper: settle moves its clock
 * forward so that delayed posts due in that span run.
 */
package com.baijiayun.brtcui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.baijiayun.brtcui.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCTestBase;
import org.jaltavia.standin.TokenService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.jaltavia.adapter.BrtcAdapter;
import app.jaltavia.room.BrtcEngine;

/**
 * The call's error paths that only the Vloud engine has (TRTC's engine checks no permission bits,
 * its stand-in can't refuse a screen capture, and it names its errors -1): the ones that only show
 * and the one that ends the call.
 */
@RunWith(RobolectricTestRunner.class)
public class CallErrorsTest {

    /**
     * Advances the main looper's virtual clock, running every task posted for that span; settle(3)
     * after a toast shows that no delayed finish ran within those 3 s.
     */
    private static void settle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void missingPermissionBitsOnlyShow() throws Exception {
        TokenService tokens = new TokenService();
        tokens.permissions = 1; // restricted, with neither audio nor video
        try (JoinedCall joined = new JoinedCall(tokens, "")) {
            JoinedCall.await(() -> ShadowToast.showedToast("没有视频推流权限") && ShadowToast.showedToast("没有音频推流权限"));
            settle(3);
            assertFalse(joined.call.isFinishing());
        }
    }

    @Test
    public void refusedScreenCaptureOnlyShows() throws Exception {
        BRTCTestBase.twoCameras();
        try (JoinedCall joined = new JoinedCall("")) {
            CallingNvMActivity call = joined.call;
            ShadowSettings.setCanDrawOverlays(true);
            // RESULT_CANCELED comes first; each pass opens the share menu again, only the refused
            // pass is checked inside the loop, and the allowed pass is checked after it.
            for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
                call.findViewById(R.id.lv_white_board).performClick();
                shadowOf(joined.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_screen).performClick();
                CallMediaTest.answerScreenCapture(joined.app, result);
                if (result == Activity.RESULT_CANCELED) {
                    JoinedCall.await(() -> ShadowToast.showedToast("屏幕共享启动失败"));
                    settle(3);
                    assertFalse(call.isShareScreen);
                    assertFalse(call.isFinishing());
                }
            }
            // asked again, the capture starts
            JoinedCall.await(() -> call.isShareScreen);
        }
    }

    @Test
    public void failedJoinEndsTheCall() throws Exception {
        try (JoinedCall joined = new JoinedCall("")) {
            // The engine is reached by reflection through BRTC's private brtcAdapter, so the test
            // can call the observer's onFailed as if the server had sent it.
            Field adapter = BRTC.class.getDeclaredField("brtcAdapter");
            adapter.setAccessible(true);
            ((BrtcEngine) ((BrtcAdapter) adapter.get(BRTC.sharedInstance(joined.app))).adaptee).clientObserver.onFailed(22, "join failed");
            // With 1 s gone the red tip shows and the screen still runs; 2 s later it is
            // finishing, so the delayed finish falls between 1 s and 3 s.
            settle(1);
            TextView tip = joined.call.findViewById(R.id.tv_loading_tip);
            assertEquals("进入房间失败：加入房间失败", tip.getText().toString());
            assertEquals(Color.RED, tip.getCurrentTextColor());
            assertFalse(joined.call.isFinishing());
            settle(2);
            assertTrue(joined.call.isFinishing());
        }
    }
}
