/*
 * Robolectric tests drive the participant list panel of a call screen opened through JoinedCall,
 * usually with a second participant added by second() and controlled through joined.otherRoom and
 * joined.otherVloud. openList taps the panel button and waits for the UserFragment to be resumed.
 * shown flattens the title and each row's name and flags into one string, so whole list states can
 * be compared. awaitShown polls for an expected string, and tapPopup reads and taps the latest
 * popup. Each test closes its JoinedCall through try-with-resources, and the last test calls
 * UserAvStateService directly without any screen.
 */
package com.baijiayun.brtcui.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.JoinedCall;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtcui.service.user.UserAvStateService;
import com.baijiayun.brtm.listener.IBRTMUserListener;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.imodels.IUserModel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dalsano.webrtc.sdk.VloudStream;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The participant list of a joined call, a second participant against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /** Opens the list from the call screen's panel as a user taps it. */
    private static RecyclerView openList(JoinedCall joined) throws InterruptedException {
        // The fragment is added through a transaction that runs later, so the tap alone does not
        // make it findable.
        joined.call.findViewById(R.id.lv_user_list).performClick();
        // Waiting for the resumed state as well as presence ensures getView() on the next line has
        // a view to search.
        JoinedCall.await(() -> fragment(joined) != null && fragment(joined).isResumed());
        return fragment(joined).getView().findViewById(R.id.fragment_user_list_container);
    }

    /**
     * Returns the first UserFragment in the screen's fragment manager, or null while the list has
     * not been opened yet.
     */
    private static UserFragment fragment(JoinedCall joined) {
        for (Fragment f : joined.call.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) return (UserFragment) f;
        }
        return null;
    }

    /** The list as shown: "title | name video audio kick | ..." (+ when an icon is selected or the kick button shown). */
    private static String shown(JoinedCall joined, RecyclerView list) {
        // The title carries the member count, e.g. "成员列表（2）" with two rows, so a join or leave
        // changes the string even before the rows change.
        StringBuilder text = new StringBuilder(fragment(joined).mTitle.getText());
        // Only rows the RecyclerView has attached as children are read; the tests never hold more
        // than two rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row adds " | name" and then a space and three flags for video selected, audio
            // selected and kick button visible; e.g. "用户43 --+" has no media but can be kicked,
            // and the own row "++-" has both on and no kick button.
            text.append(" | ").append(((TextView) row.findViewById(R.id.item_user_control_name)).getText())
                    .append(row.findViewById(R.id.item_user_control_video).isSelected() ? " +" : " -")
                    .append(row.findViewById(R.id.item_user_control_audio).isSelected() ? "+" : "-")
                    .append(row.findViewById(R.id.item_user_control_block).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        return text.toString();
    }

    private static void awaitShown(JoinedCall joined, RecyclerView list, String expected) throws InterruptedException {
        // A timeout surfaces as an AssertionError; catching it and re-asserting with assertEquals
        // makes the failure show the expected and actual list text.
        try {
            JoinedCall.await(() -> expected.equals(shown(joined, list)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown(joined, list));
        }
    }

    /** The popup on screen, its content, and its button with the given id tapped. */
    private static String tapPopup(JoinedCall joined, int button) throws InterruptedException {
        // Polls the application shadow's latest popup until it exists and is showing, since the
        // popup is opened after the tap returns.
        JoinedCall.await(() -> shadowOf(joined.app).getLatestPopupWindow() != null && shadowOf(joined.app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(joined.app).getLatestPopupWindow();
        // The content is read before the tap, because tapping a button may dismiss the popup.
        String content = ((TextView) popup.getContentView().findViewById(R.id.tv_popup_content)).getText().toString();
        popup.getContentView().findViewById(button).performClick();
        return content;
    }

    @Test
    public void listShowsWhoComesAndGoesWithTheirAudioAndVideo() throws Exception {
        try (JoinedCall joined = new JoinedCall("")) {
            RecyclerView list = openList(joined);
            // Alone in the call, the own user is listed with audio and video on and no kick
            // button.
            awaitShown(joined, list, "成员列表（1） | 用户42（自己） ++-");
            // The new participant first appears with video and audio off and a kick button.
            joined.second();
            awaitShown(joined, list, "成员列表（2） | 用户42（自己） ++- | 用户43 --+");
            // the second participant publishes audio only
            VloudStream stream = VloudStream.create(VloudStreamConfig.Builder.create().setStreamId("430").setHasAudio(true).getConfig());
            // Publishing a stream with id "430" and audio only flips just the audio flag of user
            // 43's row, from "--+" to "-++".
            joined.otherVloud.addStream(stream);
            stream.publish();
            awaitShown(joined, list, "成员列表（2） | 用户42（自己） ++- | 用户43 -++");
            // Once the second participant leaves, its row goes and the count in the title falls
            // back to 1.
            joined.otherRoom.leaveRoom();
            joined.otherRoom = null;
            awaitShown(joined, list, "成员列表（1） | 用户42（自己） ++-");
        }
    }

    @Test
    public void ownRowTogglesMicAndCameraOthersAreRefused() throws Exception {
        // second() returns the same JoinedCall, so the call opens with both participants already
        // present.
        try (JoinedCall joined = new JoinedCall("").second()) {
            RecyclerView list = openList(joined);
            awaitShown(joined, list, "成员列表（2） | 用户42（自己） ++- | 用户43 --+");
            TextView panelAudio = joined.call.findViewById(R.id.tv_publish_audio);
            TextView panelVideo = joined.call.findViewById(R.id.tv_publish_video);

            // Tapping the own row's audio icon turns the microphone off, and the call panel
            // follows: its icon is deselected and its label changes to "解除静音".
            list.getChildAt(0).findViewById(R.id.item_user_control_audio).performClick();
            awaitShown(joined, list, "成员列表（2） | 用户42（自己） +-- | 用户43 --+");
            assertFalse(joined.call.findViewById(R.id.iv_publish_audio).isSelected());
            assertEquals("解除静音", panelAudio.getText().toString());
            list.getChildAt(0).findViewById(R.id.item_user_control_audio).performClick();
            awaitShown(joined, list, "成员列表（2） | 用户42（自己） ++- | 用户43 --+");
            assertEquals("静音", panelAudio.getText().toString());
            // The video icon works the same way and keeps the call panel's video label in step.
            list.getChildAt(0).findViewById(R.id.item_user_control_video).performClick();
            awaitShown(joined, list, "成员列表（2） | 用户42（自己） -+- | 用户43 --+");
            assertFalse(joined.call.findViewById(R.id.iv_publish_video).isSelected());
            assertEquals("开启视频", panelVideo.getText().toString());
            list.getChildAt(0).findViewById(R.id.item_user_control_video).performClick();
            awaitShown(joined, list, "成员列表（2） | 用户42（自己） ++- | 用户43 --+");
            assertEquals("关闭视频", panelVideo.getText().toString());

            // Tapping another participant's icons is refused with a toast and changes nothing.
            list.getChildAt(1).findViewById(R.id.item_user_control_audio).performClick();
            assertEquals("无此操作权限", ShadowToast.getTextOfLatestToast());
            // Resetting the toast record makes the next assertion see a toast raised by the video
            // tap, not the one left over from the audio tap.
            ShadowToast.reset();
            list.getChildAt(1).findViewById(R.id.item_user_control_video).performClick();
            assertEquals("无此操作权限", ShadowToast.getTextOfLatestToast());
            // No waiting is needed here, because a refusal must leave the list exactly as it was.
            assertEquals("成员列表（2） | 用户42（自己） ++- | 用户43 --+", shown(joined, list));
        }
    }

    @Test
    public void kickAnotherParticipantOut() throws Exception {
        try (JoinedCall joined = new JoinedCall("").second()) {
            List<BRTMError> kicked = new ArrayList<>();
            // A dynamic proxy stands in for the full IBRTMUserListener interface and records only
            // onKickOut errors; it returns null for every call.
            joined.otherRoom.setUserListener((IBRTMUserListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IBRTMUserListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onKickOut")) kicked.add((BRTMError) args[0]);
                        return null;
                    }));
            RecyclerView list = openList(joined);
            awaitShown(joined, list, "成员列表（2） | 用户42（自己） ++- | 用户43 --+");
            // The kick button on the second row asks for confirmation first; the popup names the
            // user, and tapping its positive button sends the kick.
            list.getChildAt(1).findViewById(R.id.item_user_control_block).performClick();
            assertEquals("确认要踢出“用户43”？", tapPopup(joined, R.id.tv_popup_positive));
            JoinedCall.await(() -> !kicked.isEmpty());
            // The kicked participant receives onKickOut with error code 5004.
            assertEquals(5004, kicked.get(0).getCode());
            // the kicked participant's app leaves on its notice
            joined.otherRoom.leaveRoom();
            joined.otherRoom = null;
            awaitShown(joined, list, "成员列表（1） | 用户42（自己） ++-");
        }
    }

    @Test
    public void kickedOutTheCallScreenShowsItsNoticeAndLeaves() throws Exception {
        try (JoinedCall joined = new JoinedCall("").second()) {
            // The other room loads its user list and waits for both users first; a kick by number
            // needs that user to be known, as unknownUserNumber in BRTMRoomTest shows with code
            // 4001.
            joined.otherRoom.getOnlineUserManager().loadMoreUser();
            JoinedCall.await(() -> joined.otherRoom.getOnlineUserManager().getOnlineUser().size() == 2);
            // A null return means the kick request was accepted.
            assertNull(joined.otherRoom.getOnlineUserManager().requestKickOutUser(String.valueOf(JoinedCall.UID)));
            // The kicked call screen shows a popup with one button, and tapping it finishes the
            // activity.
            assertEquals("您已被踢出房间", tapPopup(joined, R.id.tv_popup_single));
            assertTrue(joined.call.isFinishing());
        }
    }

    @Test
    public void stateReportedBeforeTheUserIsListedIsKept() {
        // video reported available and enabled for a user the list does not hold yet, then the list
        UserAvStateService users = UserAvStateService.getInstance();
        // Video state for user "440" is recorded before any list holds that user.
        users.updateVideoAvailable("440", true);
        users.updateVideoEnable("440", true);
        BRTMUserModel user = new BRTMUserModel();
        user.number = "440";
        user.name = "用户44";
        // When the list later brings that user, the earlier video state and the new user model end
        // up on the same state model.
        users.updateUserList(Collections.<IUserModel>singletonList(user));
        assertTrue(users.getUserAvStateModelByUserId("440").canPlayVideo());
        assertEquals("用户44", users.getUserAvStateModelByUserId("440").userModel.getName());
        UserAvStateService.destroy();
    }
}
