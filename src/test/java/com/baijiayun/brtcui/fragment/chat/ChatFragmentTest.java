/*
 * Tests the call screen's chat. Each test builds a JoinedCall, adds user 430 with second(), and
 * wraps that user's own room in a Chat listener, which both sees what the call sends and sends
 * replies back. The checks read the chat list rows (time label, name, text or emoji, left or right
 * side), the red dots, the send button and the input. Every wait goes through JoinedCall.await,
 * which runs the main looper so that room traffic reaches the views. The last test drives
 * ChatMessageAdapter directly to pin down where time labels go.
 */
package com.baijiayun.brtcui.fragment.chat;

import static com.baijiayun.brtcui.activity.JoinedCall.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.JoinedCall;
import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleRoomListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserInfo;
import com.baijiayun.brtm.models.chatresponse.BRTMMessageModel;
import com.baijiayun.brtm.models.chatresponse.IBRTMMessageModel;
import com.baijiayun.brtm.util.DisplayUtils;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMChatEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jaltavia.standin.Sig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The chat of a joined call, with the second participant on its own BRTMRoom's chat manager. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /** A participant's chat as its room's chat manager reports it; made once the chat server has given the history. */
    private static final class Chat implements IBRTMChatEventListener {
        /**
         * Appended by onReceiveMessage while await polls its size from the test thread; a
         * copy-on-write list lets the size be read without locking.
         */
        final List<IBRTMMessageModel> received = new CopyOnWriteArrayList<>();
        /**
         * Null until onGetMessageAll fires, and the constructor waits on that, so a constructed
         * Chat always has a history. The history may be an empty list.
         */
        List<IBRTMMessageModel> history;

        /**
         * Blocks for up to 15 s. If the chat manager never reports its history, the test fails
         * with "timed out".
         */
        Chat(BRTMRoom room) throws InterruptedException {
            room.getChatManager().registerChatEventListener(this);
            await(() -> history != null);
        }

        @Override
        public void onReceiveMessage(IBRTMMessageModel message) {
            received.add(message);
        }

        @Override
        public void onGetMessageAll(List<IBRTMMessageModel> messages) {
            history = messages;
        }
    }

    /**
     * Taps the chat entry on the call screen and returns the fragment's message list once it
     * exists. The view is looked up a second time because the await condition cannot hand it out.
     */
    private static RecyclerView openChat(JoinedCall joined) throws InterruptedException {
        joined.call.findViewById(R.id.more_setting_chat).performClick();
        await(() -> joined.call.findViewById(R.id.fragment_chat_message_container) != null);
        return joined.call.findViewById(R.id.fragment_chat_message_container);
    }

    /** The row at position once the list has laid it out. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // The holder stays null until the RecyclerView has bound and laid out that position, so
        // this also waits for a message that is still arriving.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The bubble or emoji of a row: held to the right edge (own message) or to the left one. */
    private static void assertSide(boolean right, View view) {
        // For an own message, endToEnd is PARENT_ID and startToStart is UNSET. For another user's
        // message the two are swapped, e.g. right=false expects endToEnd UNSET and startToStart
        // PARENT_ID.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        assertEquals(right ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET, lp.endToEnd);
        assertEquals(right ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID, lp.startToStart);
    }

    @Test
    public void openTheChatWithHistoryAndTheRedDot() throws Exception {
        // The anonymous subclass fills in the beforeStart hook, which runs after the servers are
        // up and before start is tapped. This puts user 440's message into the room history before
        // user 420 enters.
        try (JoinedCall joined = new JoinedCall("") {
            @Override
            protected void beforeStart() throws Exception {
                // user 440 says hello in the room and leaves before user 420 enters
                BRTMRoom.setAppId("brtctest");
                BRTMRoom early = BRTMRoom.createInstance(app);
                AtomicBoolean in = new AtomicBoolean();
                early.setRoomListener(new BRTMSimpleRoomListener() {
                    @Override
                    public void onRoomJoined() {
                        in.set(true);
                    }
                });
                BRTMUserInfo user = new BRTMUserInfo(440, BRTMConstants.BRTMUserRole.User);
                user.userName = "用户44";
                early.joinRoomWithConfig(new BRTMConfig(ROOM, user, Sig.make("brtctest", ROOM, "440", 600)));
                // The in flag is set only in onRoomJoined, so nothing is sent before the join
                // completes.
                await(in::get);
                Chat chat = new Chat(early);
                early.getChatManager().sendMessage("大家好");
                // The sender's own message comes back through onReceiveMessage. Waiting for it
                // before leaveRoom makes sure the message reached the room first.
                await(() -> chat.received.size() == 1);
                early.leaveRoom();
            }
        }) {
            joined.second();
            Chat other = new Chat(joined.otherRoom);
            // The later participant gets the early user's message as the first history entry, even
            // though user 440 has already left.
            assertEquals("大家好", other.history.get(0).getContent());
            View dot = joined.call.findViewById(R.id.more_setting_chat_red_point);
            assertEquals(View.GONE, dot.getVisibility());

            // a message while the chat is closed: the red dots
            joined.otherRoom.getChatManager().sendMessage("[happy]");
            // The dot on the chat entry turns visible only when a message arrives while the chat
            // fragment is closed.
            await(() -> dot.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, joined.call.findViewById(R.id.ly_set_in_room_red_point).getVisibility());

            // open: the dot clears, the history and the new message show, others' on the left, the emoji as its animation
            RecyclerView list = openChat(joined);
            // Opening the chat clears the dot at once, so no await is needed here.
            assertEquals(View.GONE, dot.getVisibility());
            View label = row(list, 0);
            assertEquals(View.VISIBLE, label.findViewById(R.id.item_chat_message_time).getVisibility());
            // The only time label sits at position 0 and shows a two-digit hh:mm time. The message
            // rows below it keep their own time view hidden.
            assertTrue(text(label, R.id.item_chat_message_time).matches("\\d\\d:\\d\\d"));
            View hello = row(list, 1);
            assertEquals("用户44", text(hello, R.id.item_chat_message_name));
            assertEquals("大家好", text(hello, R.id.item_chat_message_content));
            assertSide(false, hello.findViewById(R.id.item_chat_message_content));
            assertEquals(View.GONE, hello.findViewById(R.id.item_chat_message_time).getVisibility());
            View emoji = row(list, 2);
            assertEquals("用户43", text(emoji, R.id.item_chat_message_name));
            // The content "[happy]" is shown through the emoji view, and the text view is hidden.
            assertEquals(View.VISIBLE, emoji.findViewById(R.id.item_chat_message_emoji).getVisibility());
            assertEquals(View.GONE, emoji.findViewById(R.id.item_chat_message_content).getVisibility());
            assertSide(false, emoji.findViewById(R.id.item_chat_message_emoji));
            // The three items are the time label, the history message and the new emoji message.
            // No second label appears because they arrive within minutes of each other.
            assertEquals(3, list.getAdapter().getItemCount());

            // closed again (back), the next message raises the dot again and shows on the next open
            joined.call.findViewById(R.id.fragment_base_ic_back).performClick();
            // Back removes the fragment, so the container lookup returns null. Waiting for this
            // makes sure the next message counts as arriving while the chat is closed.
            await(() -> joined.call.findViewById(R.id.fragment_chat_message_container) == null);
            joined.otherRoom.getChatManager().sendMessage("再见");
            await(() -> dot.getVisibility() == View.VISIBLE);
            // The reopened list keeps the earlier three items, so the new message lands at
            // position 3.
            assertEquals("再见", text(row(openChat(joined), 3), R.id.item_chat_message_content));
        }
    }

    @Test
    public void sendText() throws Exception {
        try (JoinedCall joined = new JoinedCall("")) {
            joined.second();
            Chat other = new Chat(joined.otherRoom);
            RecyclerView list = openChat(joined);
            View send = joined.call.findViewById(R.id.fragment_chat_send);
            EditText input = joined.call.findViewById(R.id.fragment_chat_input);
            assertFalse(send.isEnabled());
            // Tapping the disabled button must send nothing; the later wait for exactly one
            // received message confirms it.
            send.performClick(); // empty: nothing goes out

            input.setText("你好");
            assertTrue(send.isEnabled());
            send.performClick();
            assertEquals("", input.getText().toString());
            // After a send the input is cleared and the button turns disabled again, as it was for
            // empty text.
            assertFalse(send.isEnabled());
            await(() -> other.received.size() == 1);
            assertEquals("你好", other.received.get(0).getContent());
            // The sender is reported as JoinedCall.UID, 420, together with the name typed into the
            // form.
            assertEquals("420", other.received.get(0).getFrom().getNumber());
            assertEquals("用户42", other.received.get(0).getFrom().getName());

            // own message: on the right, selected bubble, no name
            View own = row(list, 1);
            assertEquals("你好", text(own, R.id.item_chat_message_content));
            assertTrue(own.findViewById(R.id.item_chat_message_content).isSelected());
            assertSide(true, own.findViewById(R.id.item_chat_message_content));
            assertEquals(View.GONE, own.findViewById(R.id.item_chat_message_name).getVisibility());

            // the other's answer arrives while the chat is open: in the list, no red dot
            joined.otherRoom.getChatManager().sendMessage("收到");
            // No explicit wait for the reply: row() keeps running the looper until position 2 is
            // bound.
            assertEquals("收到", text(row(list, 2), R.id.item_chat_message_content));
            assertEquals(View.GONE, joined.call.findViewById(R.id.more_setting_chat_red_point).getVisibility());

            // over 140 characters: only a toast, the text stays and send stays enabled
            char[] longText = new char[141];
            Arrays.fill(longText, '长');
            input.setText(new String(longText));
            assertEquals("最多140个字~", ShadowToast.getTextOfLatestToast());
            assertEquals(141, input.getText().length());
            assertTrue(send.isEnabled());
        }
    }

    @Test
    public void sendAnEmojiFromThePanel() throws Exception {
        try (JoinedCall joined = new JoinedCall("")) {
            joined.second();
            Chat other = new Chat(joined.otherRoom);
            RecyclerView list = openChat(joined);
            RecyclerView panel = joined.call.findViewById(R.id.fragment_chat_emoji_container);
            // The open height of the emoji panel is 270 dp in pixels. The closed height checked at
            // the end is 1 px.
            int open = DisplayUtils.dip2px(joined.call, 270);
            View enter = joined.call.findViewById(R.id.fragment_chat_emoji_enter);
            enter.performClick();
            await(() -> panel.getHeight() == open);

            // the second emoji of the first row is [sad]
            ((LinearLayout) row(panel, 0)).getChildAt(1).performClick();
            await(() -> other.received.size() == 1);
            assertEquals("[sad]", other.received.get(0).getContent());
            View own = row(list, 1);
            assertEquals(View.VISIBLE, own.findViewById(R.id.item_chat_message_emoji).getVisibility());
            assertEquals(View.GONE, own.findViewById(R.id.item_chat_message_content).getVisibility());
            assertSide(true, own.findViewById(R.id.item_chat_message_emoji));

            enter.performClick();
            await(() -> panel.getHeight() == 1);
        }
    }

    /**
     * Only the time matters for labels, so every message gets the same content.
     */
    private static BRTMMessageModel message(long time) {
        BRTMMessageModel message = new BRTMMessageModel();
        message.content = "m";
        message.time = time;
        return message;
    }

    @Test
    public void timeLabelsAfterFiveMinuteGaps() {
        // t is a fixed epoch time in milliseconds and minute is 60,000 ms.
        long t = 1_700_000_000_000L, minute = 60_000L;
        List<IBRTMMessageModel> history = new ArrayList<>(Arrays.asList(message(t), message(t + 3 * minute), message(t + 6 * minute)));
        // history: a gap is counted from the last label (0 -> 6 min), so 6 min gets one
        ChatMessageAdapter adapter = new ChatMessageAdapter(history, "420");
        // 5 items: a label, m(0), m(3) (3 min from the label at 0, so no label), a label (6 min
        // from the label at 0) and m(6).
        assertEquals(5, adapter.getItemCount());
        // a new message: counted from the previous message (6 -> 10 min), no label; 10 -> 15 min 1 s, a label
        adapter.addData(message(t + 10 * minute));
        // m(10) is 4 min after m(6), so no label is added: 5 + 1 = 6.
        assertEquals(6, adapter.getItemCount());
        adapter.addData(message(t + 15 * minute + 1000));
        // m(15m1s) is 5 min 1 s after m(10), so a label and the message are added: 6 + 2 = 8.
        assertEquals(8, adapter.getItemCount());
    }
}
