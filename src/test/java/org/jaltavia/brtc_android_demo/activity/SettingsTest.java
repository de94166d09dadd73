/*
 * Checks that the settings screens write brtc_config and that a later call reads those values
 * back. Each step finds a row by its title among the RecyclerView's laid-out children. It then
 * clicks the row's switch, picks an item in its dialog or types into its input, and advances the
 * main looper's clock so the saved value can be read from SharedPreferences. A JoinedCall then
 * shows the values applied: the buttons, the render and encoder parameters, the debug overlay's
 * text and the statistics a second TRTC client reports. A last test binds a single input row on
 * its own to check that redrawing it submits nothing.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.activity.JoinedCall;
import com.baijiayun.brtcui.activity.SetDebugConfigActivity;
import com.baijiayun.brtcui.fragment.video.VideoLayout;
import com.baijiayun.brtcui.widget.setting.SettingAdapter;
import com.baijiayun.brtcui.widget.setting.SettingItemModel;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.time.Duration;
import java.util.Collections;

import org.jaltavia.brtc_android_demo.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings rows and the debug overlay's statistics screen, saved and applied by the next call; the version row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp") // every row on screen
public class SettingsTest {
    /**
     * Id of each row's title text, which row() matches titles against.
     */
    private static final int UI = com.baijiayun.brtcui.R.id.item_setting_main_text;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the screens write, read directly to check each saved value.
     */
    private final SharedPreferences config = app.getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
    /**
     * Set by the TRTC listener in the first test to the last remote statistics the other client
     * reports for this app's user. It stays null until a report for that user arrives, which the
     * await polls for.
     */
    private TRTCStatistics.TRTCRemoteStatistics seenByOther;

    /**
     * Advances main looper time instead of sleeping, so posts due within the given window run at
     * once and in order.
     */
    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row of the settings list whose title is title. */
    private static View row(Activity activity, int list, String title) {
        // Only children the RecyclerView has laid out are searched, so a row scrolled off screen
        // is not found and an AssertionError is thrown.
        RecyclerView rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares the title with the view's CharSequence text, which may be
            // styled rather than a plain String.
            if (title.contentEquals(((TextView) rows.getChildAt(i).findViewById(UI)).getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Clicks the row's switch, not the row itself, then gives the change 300 ms to be saved.
     */
    private static void flip(Activity activity, int list, String title) {
        row(activity, list, title).findViewById(com.baijiayun.brtcui.R.id.item_setting_switch).performClick();
        settle(300);
    }

    /**
     * The dialog is passed in because it is a field of the settings activity. The item is the list
     * position and is also used as the item id; for example, resolution item 5 is stored as 1280
     * by 720.
     */
    private static void choose(View row, AlertDialog dialog, int item) {
        row.performClick();
        assertTrue(dialog.isShowing());
        dialog.getListView().performItemClick(null, item, item);
        settle(300);
    }

    /**
     * Input rows get 600 ms, twice the wait for switches, before their value is read back.
     */
    private static void type(View row, String text) {
        ((EditText) row.findViewById(com.baijiayun.brtcui.R.id.item_setting_input)).setText(text);
        settle(600);
    }

    /**
     * Follows the same path as a user would: click, read the intent the source activity started,
     * check its target, and build the target from that intent.
     */
    private <T extends Activity> T open(Activity from, View button, Class<T> screen) {
        button.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A hidden overlay reads as empty, so the contains checks keep failing until the overlay is
     * shown with its text.
     */
    private static String debugText(VideoLayout tile) {
        TextView debug = tile.getView().findViewById(com.baijiayun.brtcui.R.id.tv_debug);
        return debug.getVisibility() == View.VISIBLE ? debug.getText().toString() : "";
    }

    @Test
    public void rowsSaveTheirValuesAndTheCallAppliesThem() throws Exception {
        config.edit().putString("Ulogin", "13800000000").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = open(main, main.findViewById(R.id.iv_config), SettingActivity.class);
        int list = R.id.activity_setting_item_container;

        // Each check passes a default opposite to the expected value, so a key that was never
        // written fails it. Flipping the microphone row stores false, and the camera row, flipped
        // twice, ends at true.
        flip(settings, list, "进入房间时打开麦克风");
        assertFalse(config.getBoolean("publish_audio", true));
        flip(settings, list, "进入房间时打开摄像头");
        assertFalse(config.getBoolean("publish_video", true));
        flip(settings, list, "进入房间时打开摄像头");
        assertTrue(config.getBoolean("publish_video", false));
        // Mirror item 2 is stored as 2. The call below shows it as render rotation 2 with mirror
        // type 1.
        choose(row(settings, list, "本地镜像"), settings.mirrorDialog, 2);
        assertEquals(2, config.getInt("local_mirror_type", 0));
        flip(settings, list, "开启推大小流");
        assertTrue(config.getBoolean("publish_dual_stream", false));
        flip(settings, list, "开启拉小流");
        assertTrue(config.getBoolean("receive_dual_stream", false));
        flip(settings, list, "调试模式");
        assertTrue(config.getBoolean("is_debug", false));
        // List positions map to values: resolution item 5 gives 1280x720 and frame rate item 2
        // gives 30.
        choose(row(settings, list, "分辨率"), settings.resolutionDialog, 5);
        assertEquals(1280, config.getInt("resolution_width", 0));
        assertEquals(720, config.getInt("resolution_height", 0));
        choose(row(settings, list, "帧率"), settings.frameRateDialog, 2);
        assertEquals(30, config.getInt("fps", 0));
        // An empty bit rate input reads back as 700, and typing 900 then replaces it.
        type(row(settings, list, "码率"), "");
        assertEquals(700, config.getInt("bit_rate", 0));
        type(row(settings, list, "码率"), "900");
        assertEquals(900, config.getInt("bit_rate", 0));
        // the small-stream rows came with dual stream publishing
        choose(row(settings, list, "小流分辨率"), settings.smallResolutionDialog, 0);
        assertEquals(160, config.getInt("small_resolution_width", 0));
        assertEquals(120, config.getInt("small_resolution_height", 0));
        choose(row(settings, list, "小流帧率"), settings.smallFrameRateDialog, 1);
        assertEquals(20, config.getInt("small_fps", 0));
        type(row(settings, list, "小流码率"), "150");
        assertEquals(150, config.getInt("small_bit_rate", 0));

        // the statistics shown in the debug overlay
        SetDebugConfigActivity debugConfig = open(settings, row(settings, list, "调试模式参数设置"), SetDebugConfigActivity.class);
        int debugList = com.baijiayun.brtcui.R.id.debug_config_item_container;
        // On the debug screen sentBytes starts on and is turned off, while CPU and streamType
        // start off and are turned on. They are saved as debug_sentBytes, debug_cpu and
        // debug_streamType.
        flip(debugConfig, debugList, "sentBytes");
        flip(debugConfig, debugList, "CPU");
        flip(debugConfig, debugList, "streamType");
        assertFalse(config.getBoolean("debug_sentBytes", true));
        assertTrue(config.getBoolean("debug_cpu", false));
        assertTrue(config.getBoolean("debug_streamType", false));

        // the version row
        AppVersionActivity version = open(settings, row(settings, list, "版本号"), AppVersionActivity.class);
        // The version screen puts the app version and the SDK version on two lines.
        assertEquals("版本号：1.0.0\nSDK版本号：1", ((TextView) version.findViewById(R.id.tv_app_version)).getText().toString());

        // The call is built after every setting is saved, so it starts from those values.
        try (JoinedCall joined = new JoinedCall("1400000001").second()) {
            // Microphone off and camera on follow the publish_audio false and publish_video true
            // saved above.
            assertFalse(joined.call.findViewById(com.baijiayun.brtcui.R.id.iv_publish_audio).isSelected());
            assertTrue(joined.call.findViewById(com.baijiayun.brtcui.R.id.iv_publish_video).isSelected());
            TRTCCloud own = TRTCCloud.sharedInstance(app);
            // Awaited rather than asserted at once, because the render parameters reach the engine
            // only after the call opens.
            JoinedCall.await(() -> own.localRenderParams != null && own.localRenderParams.rotation == 2 && own.localRenderParams.mirrorType == 1);

            // the own tile's overlay: the chosen statistics of the big stream as set
            VideoLayout ownTile = joined.call.videoPageAdapter.getVideoLayoutByUserId(String.valueOf(JoinedCall.UID));
            JoinedCall.await(() -> debugText(ownTile).contains("videoResolution : 1280*720"));
            String shown = debugText(ownTile);
            // shown doubles as the assertion message, so a failure prints the whole overlay. Frame
            // rate 30, bit rate 900 and appCpu come from the settings, and receiveBytes stays at
            // its default. sendBytes is gone because sentBytes was turned off.
            assertTrue(shown, shown.contains("frameRate : 30\n") && shown.contains("videoBitrate : 900 Kbps") && shown.contains("appCpu"));
            assertTrue(shown, shown.contains("receiveBytes") && !shown.contains("sendBytes"));

            // the small stream as the other participant receives it
            joined.otherTrtc.setListener(new TRTCCloudListener() {
                @Override
                public void onStatistics(TRTCStatistics statistics) {
                    for (TRTCStatistics.TRTCRemoteStatistics remote : statistics.remoteArray) {
                        if (remote.userId.equals(String.valueOf(JoinedCall.UID))) seenByOther = remote;
                    }
                }
            });
            // Type 1 asks the other client for this user's small stream. The awaited statistics
            // confirm that type before the size, frame rate and bit rate are compared with the
            // small-stream settings.
            joined.otherTrtc.setRemoteVideoStreamType(String.valueOf(JoinedCall.UID), 1);
            JoinedCall.await(() -> seenByOther != null && seenByOther.streamType == 1);
            assertEquals(160, seenByOther.width);
            assertEquals(120, seenByOther.height);
            assertEquals(20, seenByOther.frameRate);
            assertEquals(150, seenByOther.videoBitrate);

            // receiving the small stream: the other participant publishes both, the call takes the small one
            TRTCCloudDef.TRTCVideoEncParam small = new TRTCCloudDef.TRTCVideoEncParam();
            small.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
            joined.otherTrtc.enableEncSmallVideoStream(true, small);
            joined.otherTrtc.startLocalPreview(true, null);
            VideoLayout otherTile = joined.call.videoPageAdapter.getVideoLayoutByUserId(String.valueOf(JoinedCall.OTHER_UID));
            JoinedCall.await(() -> debugText(otherTile).contains("streamType : small stream"));
        }
    }

    @Test
    public void aRedrawnInputRowSubmitsNothing() {
        // A one-element array, so the anonymous listener can count submits.
        int[] submitted = {0};
        // A bit rate row with 700 in its input, hosted in a bare activity so that only
        // SettingAdapter's own binding runs.
        SettingItemModel bitRate = new SettingItemModel(1, "码率", "", "700", "单位：kbps", new SettingItemModel.SettingItemSimpleEventListener() {
            @Override
            public void onSubmitInput(String input) {
                submitted[0]++;
            }
        });
        SettingAdapter adapter = new SettingAdapter(Collections.singletonList(bitRate));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        rows.setAdapter(adapter);
        host.setContentView(rows);
        // settle(0) runs the pending layout pass, so the row is bound once before the redraws.
        settle(0);
        // the row drawn again, twice, as the settings screen redraws its rows
        adapter.notifyDataSetChanged();
        settle(0);
        adapter.notifyDataSetChanged();
        settle(600);
        assertEquals(0, submitted[0]);
    }
}
