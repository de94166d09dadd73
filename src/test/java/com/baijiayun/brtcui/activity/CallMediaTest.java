/*
 * Runs each test twice through ParameterizedRobolectricTestRunner, once per engine, choosing the
 * engine only by whether appId is empty. Each test joins CallingNvMActivity through JoinedCall,
 * clicks its views, and checks both the screen and what the engine did, read from TRTCCloud's
 * fields or from BrtcEngine's private state by reflection. device() prepares cameras, the overlay
 * settings screen, the music volume and debug preferences before every test, and leave() closes
 * whatever call is still joined. Most checks poll with JoinedCall.await, because engine events
 * reach the screen on the main looper rather than at once.
 */
package com.baijiayun.brtcui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.fragment.video.VideoLayout;
import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMOnlineUserManager;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleRoomListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserInfo;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.VloudStream;
import org.dalsano.webrtc.sdk.VloudUser;
import org.dalsano.webrtc.sdk.VloudViewRenderer;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCTestBase;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.jaltavia.adapter.AbstractRtcEngine;
import app.jaltavia.adapter.BrtcAdapter;
import app.jaltavia.canvas.TrtcRtcEngine;
import app.jaltavia.room.BrtcEngine;

/** The in-call media jobs through the call screen as the app joins it, on each engine. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = CallMediaTest.ZoomTorchCamera.class)
public class CallMediaTest {
    /**
     * Empty on the Vloud run; trtc() treats any other value as the TRTC run, and join() hands it
     * to JoinedCall.
     */
    private final String appId;
    /**
     * Tests commit values here before join(), and cameraStartsWithTheSettingsThenTurnsOffAndOn
     * expects the call to apply them, for example 320x240 at 300 kbps.
     */
    private final SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by join() and replaced by each later join(); leave() closes it only when the test joined
     * at all.
     */
    private JoinedCall joined;

    /**
     * engine only labels the run through the {0} in the Parameters name; nothing else reads it.
     */
    public CallMediaTest(String engine, String appId) {
        this.appId = appId;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        // Each array becomes one constructor call, so every test runs once per engine.
        return Arrays.asList(new Object[] {"Vloud", ""}, new Object[] {"TRTC", "1400000001"});
    }

    /** The device's cameras zoom (up to 10) and have a torch. */
    @Implements(Camera.class)
    public static class ZoomTorchCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Camera.Parameters keeps its values under string keys, so setting these keys is
            // enough for isZoomSupported, getMaxZoom and the supported flash modes to report zoom
            // up to 10 and a torch.
            Camera.Parameters parameters = super.getParameters();
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "10");
            parameters.set("flash-mode-values", "off,torch");
            return parameters;
        }
    }

    /** The engine BRTC chose. */
    private static AbstractRtcEngine engine() {
        // Returns a BrtcEngine on the Vloud run and a TrtcRtcEngine on the TRTC run; callers cast
        // to the one their run uses.
        return ((BrtcAdapter) field(BRTC.sharedInstance(RuntimeEnvironment.getApplication()), "brtcAdapter")).adaptee;
    }

    /** A field the code keeps private; a static one when owner is its class. */
    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the exact class given, not its superclasses; for a
            // Class owner the field is read with a null instance, as a static must be, e.g.
            // field(BRTC.class, "brtc").
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // Turning a missing or inaccessible field into an AssertionError fails the test at
            // once without a checked exception in every caller.
            throw new AssertionError(e);
        }
    }

    @Before
    public void device() {
        BRTCTestBase.twoCameras();
        // the utility library works with this test's application; the device has a settings screen for the
        // overlay permission and its volume up; the debug overlay shows what each stream sends
        Utils.init(app);
        // The ResolveInfo is registered for exactly the intent the app sends, the action plus this
        // package's package: URI, so that intent resolves to an activity.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "OverlaySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + app.getPackageName())), settings);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Music volume starts at 10, so the speaker icon begins in its normal state;
        // speakerEarpieceAndHeadsets later drops it to 0 and raises it to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        // commit() writes synchronously, so the call screen started later sees is_debug on and the
        // audio-bitrate line that micMutesAndUnmutes waits for.
        config.edit().putBoolean("is_debug", true).putBoolean("debug_audioBitrate", true).commit();
    }

    @After
    public void leave() throws Exception {
        if (joined != null) joined.close();
    }

    private boolean trtc() {
        return !appId.isEmpty();
    }

    private CallingNvMActivity join() throws Exception {
        joined = new JoinedCall(appId);
        return joined.call;
    }

    private VideoLayout tile(int uid) {
        // Tiles are looked up by the user id as a string; a user without a tile gives null, which
        // gridShowsTheOthersFourAPage relies on.
        return joined.call.videoPageAdapter.getVideoLayoutByUserId(String.valueOf(uid));
    }

    private static int icon(View tile, int id) {
        // Compares the resource id the drawable was created from with R.mipmap or R.drawable
        // constants, so icons are checked without reading pixels.
        return shadowOf(((ImageView) tile.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Nothing sent on video, or nothing at all. */
    private static final String NO_VIDEO = "^(?![\\s\\S]*videoBitrate : [1-9])";

    /** Waits until the tile's debug overlay shows a match of regex. */
    private void awaitDebug(int uid, String regex) throws InterruptedException {
        try {
            // The pattern is searched with find(), not matched whole, and is compiled again on
            // each poll; on timeout the AssertionError is replaced by one naming the regex and the
            // overlay's last text.
            JoinedCall.await(() -> Pattern.compile(regex).matcher(text(tile(uid).getView(), R.id.tv_debug)).find());
        } catch (AssertionError e) {
            throw new AssertionError("no " + regex + " in " + text(tile(uid).getView(), R.id.tv_debug));
        }
    }

    @Test
    public void micMutesAndUnmutes() throws Exception {
        CallingNvMActivity call = join();
        // Audio has to be flowing before the mute, or the later wait for 0 could pass without the
        // mute doing anything.
        awaitDebug(JoinedCall.UID, "audioBitrate : [1-9]");
        call.findViewById(R.id.ly_publish_audio).performClick();
        // The click flips the button's selected state and label at once; the tile's icon and the
        // bitrate change only after the engine reacts, hence the awaits.
        assertFalse(call.findViewById(R.id.iv_publish_audio).isSelected());
        assertEquals("解除静音", text(call.getWindow().getDecorView(), R.id.tv_publish_audio));
        JoinedCall.await(() -> icon(tile(JoinedCall.UID).getView(), R.id.iv_audio) == R.mipmap.ic_mic_close);
        awaitDebug(JoinedCall.UID, "audioBitrate : 0 ");

        call.findViewById(R.id.ly_publish_audio).performClick();
        assertTrue(call.findViewById(R.id.iv_publish_audio).isSelected());
        assertEquals("静音", text(call.getWindow().getDecorView(), R.id.tv_publish_audio));
        awaitDebug(JoinedCall.UID, "audioBitrate : [1-9]");
        // the own speaking level: the tone the stand-in's microphone gives at full capture volume
        JoinedCall.await(() -> icon(tile(JoinedCall.UID).getView(), R.id.iv_audio) == R.mipmap.ic_mic_volume_percent_50);
    }

    @Test
    public void cameraStartsWithTheSettingsThenTurnsOffAndOn() throws Exception {
        // with the microphone off too: the Vloud engine builds its stream once, when it first sends
        config.edit().putBoolean("publish_audio", false).putBoolean("publish_video", false).putInt("resolution_width", 320).putInt("resolution_height", 240)
                .putInt("bit_rate", 300).commit();
        // publish_audio and publish_video are off, so the call starts sending nothing.
        CallingNvMActivity call = join();
        View own = tile(JoinedCall.UID).getView();
        // Checked without waiting: with video off the own tile shows its no-video layout from the
        // start.
        assertEquals(View.VISIBLE, own.findViewById(R.id.ly_no_video).getVisibility());
        // sendBytes : 0 confirms nothing at all was sent before the camera is turned on.
        awaitDebug(JoinedCall.UID, "sendBytes : 0 ");

        call.findViewById(R.id.ly_publish_video).performClick();
        assertTrue(call.findViewById(R.id.iv_publish_video).isSelected());
        assertEquals("关闭视频", text(call.getWindow().getDecorView(), R.id.tv_publish_video));
        JoinedCall.await(() -> own.findViewById(R.id.ly_video).getVisibility() == View.VISIBLE);
        // Exactly one line of any text must sit between the resolution and bitrate lines, as
        // frameRate does in gridShowsTheOthersFourAPage; the space after 300 keeps, say, 3000 from
        // matching.
        awaitDebug(JoinedCall.UID, "videoResolution : 320\\*240\\n.*\\nvideoBitrate : 300 ");

        call.findViewById(R.id.ly_publish_video).performClick();
        assertEquals("开启视频", text(call.getWindow().getDecorView(), R.id.tv_publish_video));
        JoinedCall.await(() -> own.findViewById(R.id.ly_no_video).getVisibility() == View.VISIBLE);
        // NO_VIDEO is a lookahead anchored at the start: it matches empty text at index 0 unless
        // "videoBitrate : " followed by 1-9 appears anywhere, since [\s\S] crosses line breaks;
        // "videoBitrate : 0 Kbps" or an empty overlay matches, "videoBitrate : 300" doesn't.
        awaitDebug(JoinedCall.UID, NO_VIDEO);
        call.findViewById(R.id.ly_publish_video).performClick();
        awaitDebug(JoinedCall.UID, "videoBitrate : 300 ");
    }

    @Test
    public void callScreenRecreatedBuildsItsPagesAgain() throws Exception {
        join();
        // Right after recreate() the new activity's adapter has no pages yet, so pages aren't
        // carried over; the test then destroys the recreated activity itself.
        joined.controller.recreate();
        assertEquals(0, joined.controller.get().videoPageAdapter.getCount());
        joined.controller.pause().stop().destroy();
    }

    private boolean frontCamera() {
        // On TRTC the side is read from TRTCCloud's frontCamera field, on Vloud from BRTC's device
        // manager.
        return trtc() ? TRTCCloud.sharedInstance(app).frontCamera : BRTC.sharedInstance(app).getDeviceManager().isFrontCamera();
    }

    @Test
    public void switchCameraTurnsToTheOtherSide() throws Exception {
        CallingNvMActivity call = join();
        // The call starts on the front camera; each tap on the switch icon flips the side.
        JoinedCall.await(this::frontCamera);
        call.findViewById(R.id.iv_switch_camera).performClick();
        JoinedCall.await(() -> !frontCamera());
        call.findViewById(R.id.iv_switch_camera).performClick();
        JoinedCall.await(this::frontCamera);
    }

    private boolean speakerOn() {
        return trtc() ? TRTCCloud.sharedInstance(app).audioRoute == 0 : app.getSystemService(AudioManager.class).isSpeakerphoneOn();
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues delivery on the main looper; idle() runs the receivers so the
        // next assertion sees their effect.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speakerEarpieceAndHeadsets() throws Exception {
        CallingNvMActivity call = join();
        View speaker = call.findViewById(R.id.iv_loudspeaker);
        View screen = call.getWindow().getDecorView();
        // Starts on the speaker; clicks alternate between earpiece and speaker, and the icon
        // follows each.
        JoinedCall.await(this::speakerOn);
        speaker.performClick();
        JoinedCall.await(() -> !speakerOn());
        assertEquals(R.mipmap.ic_ear_normal, icon(screen, R.id.iv_loudspeaker));
        speaker.performClick();
        JoinedCall.await(this::speakerOn);
        assertEquals(R.mipmap.ic_loudspeaker_normal, icon(screen, R.id.iv_loudspeaker));

        // a wired headset takes the sound; unplugged, the speaker has it again
        speaker.performClick();
        // The click above chose the earpiece; a wired headset with state 1 then disables the
        // button.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertFalse(speaker.isEnabled());
        assertEquals(R.mipmap.ic_ear_normal, icon(screen, R.id.iv_loudspeaker));
        // State 0 enables the button again and the route returns to the speaker, not to the
        // earpiece chosen before the plug.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(speaker.isEnabled());
        JoinedCall.await(this::speakerOn);
        // so does a Bluetooth headset
        speaker.performClick();
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertFalse(speaker.isEnabled());
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertTrue(speaker.isEnabled());
        // As with the wired headset, the route after disconnecting is the speaker, although the
        // earpiece was chosen just before connecting.
        JoinedCall.await(this::speakerOn);
        assertEquals(R.mipmap.ic_loudspeaker_normal, icon(screen, R.id.iv_loudspeaker));

        // the music volume turned down to 0 and up again
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The same intent is sent twice; it carries no volume, so the receiver must read the
        // current music volume, and 0 gives the closed speaker icon while 5 gives the normal one.
        Intent volume = new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        broadcast(volume);
        assertEquals(R.mipmap.ic_loudspeaker_close, icon(screen, R.id.iv_loudspeaker));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        broadcast(volume);
        assertEquals(R.mipmap.ic_loudspeaker_normal, icon(screen, R.id.iv_loudspeaker));
    }

    /**
     * Down and up at the same point 50 ms apart make a tap rather than a drag.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void panelsShowAndHide() throws Exception {
        CallingNvMActivity call = join();
        View up = call.findViewById(R.id.ll_panel_up);
        View down = call.findViewById(R.id.ll_panel_down);
        View more = call.findViewById(R.id.ll_panel_more_setting);
        // hidden 2 s after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, up.getVisibility());
        // The lower panel isn't hidden by visibility: a negative bottom margin moves it off the
        // bottom, and 0 brings it back.
        assertTrue(((ViewGroup.MarginLayoutParams) down.getLayoutParams()).bottomMargin < 0);
        tap(call.findViewById(R.id.video_page));
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) down.getLayoutParams()).bottomMargin);

        call.findViewById(R.id.ly_set_in_room).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.ly_set_in_room_red_point).getVisibility());
        call.findViewById(R.id.ly_set_in_room).performClick();
        // The second click hides the panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, more.getVisibility());
        call.findViewById(R.id.ly_set_in_room).performClick();
        // each use keeps them 2 s longer, then they hide with the more-settings panel
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, up.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, up.getVisibility());
        assertEquals(View.INVISIBLE, more.getVisibility());
        // a tap shows them, the next hides them
        tap(call.findViewById(R.id.video_page));
        // With no idle between the taps, the second hides the panels at once.
        tap(call.findViewById(R.id.video_page));
        assertEquals(View.GONE, up.getVisibility());
    }

    private Object other() {
        // Gives the other user's TRTC or Vloud client, for BRTCTestBase.publish and for the leave
        // step.
        return trtc() ? joined.otherTrtc : joined.otherVloud;
    }

    @Test
    public void gridShowsTheOthersFourAPage() throws Exception {
        CallingNvMActivity call = join();
        joined.second();
        BRTCTestBase.publish(other(), JoinedCall.OTHER_UID);
        View other = tile(JoinedCall.OTHER_UID).getView();
        assertEquals("用户43", text(other, R.id.tv_user_name));
        assertEquals("自己", text(tile(JoinedCall.UID).getView(), R.id.tv_user_name));
        JoinedCall.await(() -> other.findViewById(R.id.ly_video).getVisibility() == View.VISIBLE);
        // The other user's overlay lists 640*360, 15 fps and 400 kbps, the BRTCSendVideoConfig
        // defaults, and 48 kbps of audio, on consecutive lines in that order.
        awaitDebug(JoinedCall.OTHER_UID, "finalLoss : 0 %\nvideoResolution : 640\\*360\nframeRate : 15\nvideoBitrate : 400 Kbps\naudioBitrate : 48 Kbps");
        // the level of the tone the other's microphone gives at full volume
        JoinedCall.await(() -> icon(other, R.id.iv_audio) == R.mipmap.ic_mic_volume_percent_50);

        // five tiles: two pages
        for (int uid = 440; uid <= 460; uid += 10) joined.joinMedia(uid);
        // Uids 440, 450 and 460 join; with the own and the other tile that is five tiles, and four
        // a page makes two pages.
        JoinedCall.await(() -> call.videoPageAdapter.getCount() == 2);
        ViewGroup dots = call.findViewById(R.id.room_points_container);
        assertEquals(2, dots.getChildCount());
        ViewPager pager = call.findViewById(R.id.video_page);
        pager.setCurrentItem(1);
        // idle() lets the pager's page-change callbacks run before the adapter's current index is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, call.videoPageAdapter.getCurrentIndex());
        assertEquals(R.mipmap.ic_point_blue, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // The second page holds only the fifth tile.
        assertEquals(1, call.videoPageAdapter.getCurrentFragment().getLayouts().size());

        // the other leaves: its tile goes, the last one moves up, one page is left
        joined.otherRoom.leaveRoom();
        // The other leaves both the BRTM room and its media session, the TRTC run through exitRoom
        // and the Vloud run by destroying its client.
        if (trtc()) joined.otherTrtc.exitRoom(); else VloudClient.destroy(joined.otherVloud);
        JoinedCall.await(() -> call.videoPageAdapter.getCount() == 1);
        assertEquals(null, tile(JoinedCall.OTHER_UID));
        // Down to one page, the indicator shows no dots at all rather than a single one.
        assertEquals(0, dots.getChildCount());
        // The remaining four tiles fill the single page, so the later tiles moved up into it.
        assertEquals(4, call.videoPageAdapter.getCurrentFragment().getLayouts().size());
    }

    @Test
    public void roomFullLeavesNewcomersOutOfTheGrid() throws Exception {
        CallingNvMActivity call = join();
        // more than twelve pages of four
        for (int uid = 440; uid < 440 + 48 * 10; uid += 10) joined.joinMedia(uid);
        // 48 users join, uids 440 to 910 in steps of 10; with the own tile that is 49 tiles,
        // twelve full pages and a thirteenth holding one.
        JoinedCall.await(() -> call.videoPageAdapter.getCount() == 13);
        int toasts = ShadowToast.shownToastCount();
        joined.joinMedia(9990);
        // The toast count taken just before lets the wait see a new toast rather than an older
        // one.
        JoinedCall.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(null, call.videoPageAdapter.getCanvasByUserId(9990));
        // The newcomer gets no canvas and no page although the thirteenth page has room for three
        // more, so the limit is on tiles, not on page space.
        assertEquals(13, call.videoPageAdapter.getCount());
    }

    /** The system's answer to an Activity started for a result, the user allowing it or not. */
    static void answer(Activity activity, int result) {
        // idle() first lets the start request be recorded; receiveResult then delivers the result
        // with an empty data Intent to onActivityResult, and the second idle() runs what that
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, result, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's answer in MediaProjection's dialog, which the Vloud engine's helper Activity opens. */
    static void answerScreenCapture(Application app, int result) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] helper = new Intent[1];
        // the system's screen-capture prompt asked for before is a started Activity too, and may come first
        JoinedCall.await(() -> (helper[0] = shadowOf(app).getNextStartedActivity()) != null && helper[0].getComponent() != null
                && helper[0].getComponent().getClassName().equals(BRTCScreenCapture.BRTCScreenCaptureActivity.class.getName()));
        // Robolectric doesn't launch the helper Activity; it is built from the found intent and
        // created here so its request for a result exists for answer to reply to.
        answer(Robolectric.buildActivity(BRTCScreenCapture.BRTCScreenCaptureActivity.class, helper[0]).create().get(), result);
    }

    /** The floating view, if shown over other apps. */
    private View floatingView() {
        // Scans every view added to the WindowManager and picks the one holding a dismiss icon.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.iv_dismiss) != null) return view;
        }
        return null;
    }

    @Test
    public void shareTheScreenWithTheFloatingViewInBackground() throws Exception {
        CallingNvMActivity call = join();
        // The overlay permission is denied at first, so the share has to ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        call.findViewById(R.id.lv_white_board).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_share_screen).performClick();

        // the overlay permission first: the user allows it in the system's screen
        ActivityController<UtilsTransActivity> ask = Robolectric.buildActivity(UtilsTransActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Granted before the result arrives, so the check made on that result finds the
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        answer(ask.get(), Activity.RESULT_OK);
        ask.pause().stop().destroy();
        // Only the Vloud run has a capture prompt to answer; on TRTC sharing goes on after the
        // overlay step.
        if (!trtc()) answerScreenCapture(app, Activity.RESULT_OK);
        JoinedCall.await(() -> call.isShareScreen);
        assertEquals(View.VISIBLE, call.findViewById(R.id.ll_is_sharing_screen).getVisibility());
        assertEquals(R.drawable.ic_stop_share, icon(call.getWindow().getDecorView(), R.id.iv_white_board));
        // While the screen is shared the camera button is deselected and can't be clicked.
        assertFalse(call.findViewById(R.id.iv_publish_video).isSelected());
        assertFalse(call.findViewById(R.id.ly_publish_video).isClickable());

        // in background the floating view shows; back in the call, it goes
        joined.controller.pause().stop();
        // Backgrounding with the permission granted adds the floating view to the WindowManager.
        assertTrue(floatingView() != null);
        joined.controller.restart().resume();
        assertEquals(null, floatingView());
        // without the overlay permission it is asked for again first
        ShadowSettings.setCanDrawOverlays(false);
        joined.controller.pause().stop();
        // With the permission now denied, backgrounding adds no view; instead the call activity
        // starts a request for a result, answered below.
        assertEquals(null, floatingView());
        ShadowSettings.setCanDrawOverlays(true);
        answer(call, Activity.RESULT_OK);
        // Answered with the permission granted, the view appears while still in background, and
        // its dismiss icon removes it.
        floatingView().findViewById(R.id.iv_dismiss).performClick();
        assertEquals(null, floatingView());
        joined.controller.restart().resume();

        // the SDK pauses and resumes the capture
        BRTC.sharedInstance(app).pauseScreenCapture();
        // pauseScreenCapture and resumeScreenCapture on the SDK reach the screen as isSharePause.
        JoinedCall.await(() -> call.isSharePause);
        BRTC.sharedInstance(app).resumeScreenCapture();
        JoinedCall.await(() -> !call.isSharePause);

        call.findViewById(R.id.tv_stop_share).performClick();
        // Stopping the share restores the share icon and makes the camera button selected and
        // clickable again.
        JoinedCall.await(() -> !call.isShareScreen);
        assertEquals(View.GONE, call.findViewById(R.id.ll_is_sharing_screen).getVisibility());
        assertEquals(R.drawable.ic_share_screen, icon(call.getWindow().getDecorView(), R.id.iv_white_board));
        assertTrue(call.findViewById(R.id.iv_publish_video).isSelected());
        assertTrue(call.findViewById(R.id.ly_publish_video).isClickable());
    }

    /** The view under root showing text. */
    private static View withText(View root, String text) {
        // Depth-first, a parent before its children; the first match wins, and contentEquals
        // compares the CharSequence text directly.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of a settings list with the title. */
    private static View row(ViewGroup rows, String title) {
        // Climbs from the matching text view to the direct child of rows, the whole row; a title
        // not shown makes withText return null and the climb throw.
        View view = withText(rows, title);
        while (view.getParent() != rows) view = (View) view.getParent();
        return view;
    }

    private boolean mirrored() {
        if (trtc()) {
            TRTCCloudDef.TRTCRenderParams params = TRTCCloud.sharedInstance(app).localRenderParams;
            return params != null && params.mirrorType == 1 && params.rotation == 0;
        }
        // On Vloud the renderer is the first child of the own canvas; any other view there counts
        // as not mirrored.
        View view = ((ViewGroup) joined.call.videoPageAdapter.getCanvasByUserId(JoinedCall.UID).getView()).getChildAt(0);
        return view instanceof VloudViewRenderer && ((VloudViewRenderer) view).mirror;
    }

    @Test
    public void inRoomSettingsApplyBackInTheCall() throws Exception {
        // is_debug off hides the overlays at the start, while debug_streamType on makes the
        // stream-type line appear once debug mode is switched on in the settings screen.
        config.edit().putBoolean("is_debug", false).putBoolean("debug_streamType", true).commit();
        CallingNvMActivity call = join();
        joined.second();
        BRTCTestBase.publish(other(), JoinedCall.OTHER_UID);
        call.findViewById(R.id.more_setting_set).performClick();
        // Robolectric only records the started intent; the test builds SetInRoomActivity from it
        // and pauses the call as a real switch would.
        Intent open = shadowOf(call).getNextStartedActivity();
        assertEquals(SetInRoomActivity.class.getName(), open.getComponent().getClassName());
        joined.controller.pause().stop();
        ActivityController<SetInRoomActivity> settings = Robolectric.buildActivity(SetInRoomActivity.class, open).setup();
        ViewGroup rows = settings.get().findViewById(R.id.setting_room_item_container);
        // The row's click opens a choice dialog, whose item at position 1 is picked.
        row(rows, "本地镜像").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        row(rows, "开启拉小流").findViewById(R.id.item_setting_switch).performClick();
        row(rows, "调试模式").findViewById(R.id.item_setting_switch).performClick();
        // 300 ms of virtual time runs any delayed work the switches posted before the back button
        // closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settings.get().findViewById(R.id.iv_back).performClick();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        // The call comes back to the foreground and is expected to apply the new settings.
        joined.controller.restart().resume();

        JoinedCall.await(this::mirrored);
        // 320*180 and the small-stream line show the other user is now received on its small
        // stream rather than at 640*360.
        awaitDebug(JoinedCall.OTHER_UID, "videoResolution : 320\\*180\n[\\s\\S]*streamType : small stream");
        assertEquals(View.VISIBLE, tile(JoinedCall.OTHER_UID).getView().findViewById(R.id.tv_debug).getVisibility());
    }

    private static Object camera(String name) {
        // Reads a private field of BrtcEngine's camera capturer; only the Vloud run calls it.
        return field(((BrtcEngine) engine()).cameraCapturer, name);
    }

    private Constant.BRTCNetworkQosParam.BRTCVideoQosPreference qos() {
        // Vloud keeps the preference on BrtcEngine; TRTC's networkQosParam is null until set, and
        // its preference is mapped through BRTCVideoQosPreference.valueOf.
        if (!trtc()) return ((BrtcEngine) engine()).qosPreference;
        TRTCCloudDef.TRTCNetworkQosParam param = TRTCCloud.sharedInstance(app).networkQosParam;
        return param == null ? null : Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.valueOf(param.preference);
    }

    @Test
    public void apiTestPanel() throws Exception {
        CallingNvMActivity call = join();
        joined.second();
        BRTCTestBase.publish(other(), JoinedCall.OTHER_UID);
        View screen = call.getWindow().getDecorView();
        View panel = call.findViewById(R.id.ll_api_test);
        // Tapping the room id opens the API test panel; tapping it again closes it.
        call.findViewById(R.id.tv_room_id).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // a) b) the volumes, read back from the SDK when the panel closes
        ((SeekBar) call.findViewById(R.id.set_speaker_volume)).setProgress(40);
        ((SeekBar) call.findViewById(R.id.set_mic_volume)).setProgress(60);
        // The labels follow the bars at once; the SDK's volumes are then awaited.
        assertEquals("40", text(screen, R.id.speaker_volume));
        assertEquals("60", text(screen, R.id.mic_volume));
        JoinedCall.await(() -> BRTC.sharedInstance(app).getAudioCaptureVolume() == 60);
        JoinedCall.await(() -> BRTC.sharedInstance(app).getAudioPlayoutVolume() == 40);
        call.findViewById(R.id.tv_room_id).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The bars hold the values read back from the SDK, which match what was set.
        assertEquals(60, ((SeekBar) call.findViewById(R.id.set_mic_volume)).getProgress());
        assertEquals(40, ((SeekBar) call.findViewById(R.id.set_speaker_volume)).getProgress());
        call.findViewById(R.id.tv_room_id).performClick();

        // c) QoS
        call.findViewById(R.id.smooth_enable).performClick();
        JoinedCall.await(() -> qos() == Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth);
        call.findViewById(R.id.smooth_enable).performClick();
        // Each click flips the preference, smooth then clear.
        JoinedCall.await(() -> qos() == Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear);

        // d) the torch
        call.findViewById(R.id.flashlight_enable).performClick();
        // The Vloud run reads the capturer's private torch flag.
        JoinedCall.await(() -> trtc() ? TRTCCloud.sharedInstance(app).torch : (boolean) camera("torch"));

        // e) zoom, kept within 1..5
        EditText zoom = call.findViewById(R.id.et_zoom_input);
        zoom.setText("9");
        call.findViewById(R.id.btn_set_zoom).performClick();
        // 9 is clamped to 5 and the field rewritten to 5, and 0 becomes 1, before the camera zoom
        // is set.
        assertEquals("5", zoom.getText().toString());
        JoinedCall.await(() -> (trtc() ? TRTCCloud.sharedInstance(app).zoom : (int) camera("zoom")) == 5);
        zoom.setText("0");
        call.findViewById(R.id.btn_set_zoom).performClick();
        assertEquals("1", zoom.getText().toString());
        JoinedCall.await(() -> (trtc() ? TRTCCloud.sharedInstance(app).zoom : (int) camera("zoom")) == 1);

        // f) a snapshot: of nobody in the call nothing comes; of user 43, its picture
        ImageView shown = call.findViewById(R.id.iv_screen_show);
        EditText user = call.findViewById(R.id.screen_shot_name);
        user.setText("99");
        call.findViewById(R.id.btn_screen_shot).performClick();
        // For uid 99, 500 ms pass without any picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, picture(shown));
        user.setText("43");
        call.findViewById(R.id.btn_screen_shot).performClick();
        JoinedCall.await(() -> picture(shown) != null);
        // The picture is 640x360, the size user 43 sends.
        assertEquals(640, picture(shown).getWidth());
        assertEquals(360, picture(shown).getHeight());
    }

    private static Bitmap picture(ImageView view) {
        // Null when the view has no drawable; otherwise the drawable is taken to be a
        // BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean listed(IBRTMOnlineUserManager users, int uid) {
        // The online user list names users by number as a string, so the uid is compared as text.
        return users.getOnlineUser().stream().anyMatch(user -> user.getNumber().equals(String.valueOf(uid)));
    }

    /** Taps the hang-up button and answers its dialog. */
    private static void answerExit(CallingNvMActivity call, int button) {
        // Finds the hang-up button by its label inside the top panel, clicks the chosen button of
        // the dialog it opens, and runs the main looper.
        withText(call.findViewById(R.id.ll_panel_up), "结束").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leaveClosesTheOpenListsFirstThenBothRooms() throws Exception {
        CallingNvMActivity call = join();
        joined.second();
        IBRTMOnlineUserManager users = joined.otherRoom.getOnlineUserManager();
        users.loadMoreUser();
        JoinedCall.await(() -> listed(users, JoinedCall.UID));
        // One service is bound while the call runs; leaving must unbind it, checked at the end.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // the participant list is open: leaving closes it first
        call.findViewById(R.id.lv_user_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.nvm_fragment_container).getVisibility());
        // With the participant list open, confirming closes the list instead of leaving.
        answerExit(call, DialogInterface.BUTTON_POSITIVE);
        assertFalse(call.isFinishing());
        assertEquals(View.GONE, call.findViewById(R.id.nvm_fragment_container).getVisibility());
        // so does the back key for the chat
        call.findViewById(R.id.more_setting_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        call.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call.isFinishing());
        assertEquals(View.GONE, call.findViewById(R.id.nvm_fragment_container).getVisibility());

        // "cancel" stays, "confirm" leaves
        answerExit(call, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(call.isFinishing());
        answerExit(call, DialogInterface.BUTTON_POSITIVE);
        assertTrue(call.isFinishing());
        joined.controller.pause().stop().destroy();
        // After destroy, the other side no longer lists the own uid and BRTC's static brtc field
        // is null.
        JoinedCall.await(() -> !listed(users, JoinedCall.UID) && field(BRTC.class, "brtc") == null);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** What the vendor's servers tell the engine, through the listener it gave the vendor's SDK. */
    private void fromServer(Consumer<VloudClientObserver> vloud, Consumer<TRTCCloudListener> trtc) {
        // Each test gives both forms of an event; only the one for this run's engine is called, on
        // that engine's listener.
        if (trtc()) trtc.accept(((TrtcRtcEngine) engine()).cloudListener);
        else vloud.accept(((BrtcEngine) engine()).clientObserver);
    }

    private void awaitLeaving() throws InterruptedException {
        JoinedCall.await(joined.call::isFinishing);
    }

    @Test
    public void callEndedNotices() throws Exception {
        // an error the SDK can't name only shows
        CallingNvMActivity call = join();
        // The two codes are each engine's form of an error with no known message; 3 s later only a
        // toast has shown.
        fromServer(o -> o.onFailed(1, "failed"), l -> l.onError(-3301, "failed", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        assertFalse(call.isFinishing());

        // the connection lost and back within 10 s: the call goes on; lost for 10 s, it ends
        fromServer(VloudClientObserver::onDisConnect, TRTCCloudListener::onConnectionLost);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fromServer(VloudClientObserver::onReConnect, TRTCCloudListener::onConnectionRecovery);
        // Lost at 0 s and recovered at 5 s, the call still runs 10 s after recovery, so recovery
        // cancels the pending end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(call.isFinishing());
        fromServer(VloudClientObserver::onDisConnect, TRTCCloudListener::onConnectionLost);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(call.isFinishing());
        // Lost again: still running after 9 s, finished with a toast after 11 s, so the end comes
        // between 9 and 11 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.showedToast("连接失败, 请重新登录"));
        assertTrue(call.isFinishing());
        joined.close();

        // evicted
        join();
        // Each engine's form of the own user being evicted; the call then finishes.
        fromServer(o -> o.onEvicted(JoinedCall.ROOM, new VloudUser(String.valueOf(JoinedCall.UID), new VloudStream[0])), l -> l.onExitRoom(1));
        awaitLeaving();
        joined.close();

        // the room closed
        join();
        fromServer(o -> o.onRoomClosed(JoinedCall.ROOM), l -> l.onExitRoom(2));
        awaitLeaving();
        joined.close();

        // logged in elsewhere: the same user enters the room again
        call = join();
        BRTMRoom elsewhere = BRTMRoom.createInstance(app);
        elsewhere.setRoomListener(new BRTMSimpleRoomListener());
        // A second BRTM room joins the same room as the same uid with the call's sig.
        elsewhere.joinRoomWithConfig(new BRTMConfig(JoinedCall.ROOM, new BRTMUserInfo(JoinedCall.UID, BRTMConstants.BRTMUserRole.User),
                call.playerConfigModel.sig));
        JoinedCall.await(() -> shadowOf(app).getLatestPopupWindow() != null && withText(shadowOf(app).getLatestPopupWindow().getContentView(), "您已在其他端登录") != null);
        // Confirming the popup finishes the call; the second room then leaves.
        withText(shadowOf(app).getLatestPopupWindow().getContentView(), "确定").performClick();
        assertTrue(call.isFinishing());
        elsewhere.leaveRoom();
    }
}
