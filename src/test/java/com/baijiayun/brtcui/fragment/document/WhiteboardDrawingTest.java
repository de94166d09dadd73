/*
 * Drives the whiteboard's tools on the call screen and checks what reaches the second
 * participant's board. @Before joins the call with user 430, configures that participant's
 * document manager the way the call screen does, shares the whiteboard, and keeps its
 * WhiteboardView in board. othersBoard then opens the other participant's board in an activity of
 * its own. Gestures go through touch and finger as real MotionEvents. Results are read as pixels
 * of getScreenshotOfAllShape, using the predicates WHITE and INK, ink counts or exact colours.
 * Every wait is JoinedCall.await, which runs the main looper until the condition holds or fails
 * after 15 s. The fields are reset for each test, and @After closes the call.
 */
package com.baijiayun.brtcui.fragment.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.JoinedCall;
import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.IBRTMDocument;
import com.baijiayun.brtm.WhiteboardView;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeMultipleModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMDocumentManager;

import io.reactivex.subscribers.TestSubscriber;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drawing on the call's whiteboard and saving it: DocumentFragment's whiteboard as the call
 * screen opens it, against the room stand-in, with a second participant whose whiteboard, opened as the app
 * opens it, shows what reaches it. Both boards show the page 320 px wide, so a point is at the same place on
 * both; what a board shows is read from its shapes' picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardDrawingTest {
    /**
     * The colour a new pen stroke or shape gets when no colour has been picked; it is compared
     * exactly against the pixels.
     */
    private static final int PEN = Color.parseColor("#FFF69A21");
    /**
     * The swatch in cell (2, 0) of the colour grid.
     */
    private static final int RED = Color.parseColor("#FFDC0019");
    /**
     * The screenshot's background is white, so INK matches any other pixel, including anti-aliased
     * edge pixels.
     */
    private static final IntPredicate WHITE = pixel -> pixel == Color.WHITE;
    private static final IntPredicate INK = WHITE.negate();

    private JoinedCall joined;
    private WhiteboardView board;

    @Before
    public void shareWhiteboard() throws Exception {
        // second() supplies otherRoom, which othersBoard needs.
        joined = new JoinedCall("").second();
        // the second participant's app sets its whiteboard up as DocumentFragment does
        IBRTMDocumentManager othersDocuments = joined.otherRoom.getDocumentManager();
        othersDocuments.setWhiteboardBackgroundImageUrl("https://img.example/whiteboard/130173910954194b9f695e0798e2aedb/wbv3.png");
        othersDocuments.setWhiteboardAspectRation(2.0f);
        othersDocuments.setWhiteboardScaleType(ImageView.ScaleType.FIT_START);
        joined.call.findViewById(R.id.lv_white_board).performClick();
        // Shares the whiteboard from the popup that the whiteboard button opened.
        popup().findViewById(R.id.tv_share_white_board).performClick();
        // board is assigned inside the condition. A width above zero means the board has been laid
        // out, and only then can touches and pixels be used.
        JoinedCall.await(() -> document() != null && (board = board(tool(R.id.whiteboard_view_container))) != null
                && board.getCurrentWidth() > 0);
    }

    @After
    public void close() throws Exception {
        joined.close();
    }

    private DocumentFragment document() {
        // Null until the whiteboard is shared, which is why @Before checks it first.
        return (DocumentFragment) joined.call.getSupportFragmentManager().findFragmentById(R.id.nvm_fragment_container);
    }

    private View tool(int id) {
        // Looks only inside the fragment's content view, where the toolbar, page label and board
        // container live.
        return document().contentView.findViewById(id);
    }

    private View popup() {
        // The most recently shown popup in the whole app. A confirmation dialog replaces the tool
        // popup as the latest one, which is why tests keep the eraser popup in a variable first.
        return shadowOf(joined.app).getLatestPopupWindow().getContentView();
    }

    /** Cell (row, column) of a grid popup. */
    private View cell(int row, int column) {
        // The popup's root holds one ViewGroup per row, and each row holds its cells.
        return ((ViewGroup) ((ViewGroup) popup()).getChildAt(row)).getChildAt(column);
    }

    /**
     * Depth-first search that returns the first WhiteboardView found, or null. The loop condition
     * stops the descent at views that are not groups.
     */
    private static WhiteboardView board(View view) {
        if (view instanceof WhiteboardView) return (WhiteboardView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WhiteboardView board = board(((ViewGroup) view).getChildAt(i));
            if (board != null) return board;
        }
        return null;
    }

    /** The second participant opens the whiteboard, in a window of its own; its page loaded. */
    private WhiteboardView othersBoard() throws Exception {
        IBRTMDocument document = joined.otherRoom.obtainDocument();
        // Opens document "0"; the small-blackboard test addresses shapes to the same doc id.
        document.init("0");
        // The document's view has to sit in a resumed activity to be measured and laid out; until
        // then its board has no width.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(document.getView());
        JoinedCall.await(() -> board(document.getView()) != null && board(document.getView()).getCurrentWidth() > 0);
        return board(document.getView());
    }

    /** A finger down at the first point, moved through the others and lifted at the last, on the board as drawn. */
    private static void touch(View view, float... xy) {
        // Draws the view once into a throwaway bitmap so a drawing pass has run before the events
        // arrive.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Sends one more event than there are points. With 6 values, i=0 is DOWN at point 0, i=2
        // and i=4 are MOVEs, and i=6 is UP at min(6, 4), the last point. With 2 values the gesture
        // is DOWN then UP at the same spot, which is a tap.
        for (int i = 0; i <= xy.length; i += 2) {
            int last = Math.min(i, xy.length - 2);
            finger(view, i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[last], xy[last + 1]);
        }
    }

    private static void finger(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state. The event is recycled once it
        // has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A moment later, as a user goes on: the server's answers to what was just drawn have reached the board too. */
    private static void aMomentLater() throws InterruptedException {
        // Waits 300 ms of wall-clock time while the looper runs, so the replies to the last
        // gesture are handled before the next one.
        long later = System.currentTimeMillis() + 300;
        JoinedCall.await(() -> System.currentTimeMillis() > later);
    }

    private static int pixel(WhiteboardView board, int x, int y) {
        // Takes a fresh screenshot on every call, so each read shows the current shapes; x and y
        // are board pixels.
        return board.getScreenshotOfAllShape().getPixel(x, y);
    }

    private static void awaitPixel(WhiteboardView board, int x, int y, IntPredicate shown) throws InterruptedException {
        try {
            JoinedCall.await(() -> shown.test(pixel(board, x, y)));
        } catch (AssertionError timedOut) {
            // Replaces the bare "timed out" with the colour actually found, in hex.
            throw new AssertionError("(" + x + ", " + y + ") shows " + Integer.toHexString(pixel(board, x, y)));
        }
    }

    /** Coloured pixels in the rectangle. */
    private static int ink(WhiteboardView board, int left, int top, int right, int bottom) {
        // Counts non-white pixels over the half-open range [left, right) by [top, bottom). A
        // one-pixel-wide column is (150, top, 151, bottom).
        Bitmap shot = board.getScreenshotOfAllShape();
        int ink = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (shot.getPixel(x, y) != Color.WHITE) ink++;
            }
        }
        return ink;
    }

    @Test
    public void penStrokesInFourWidths() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_pen).performClick();
        int[] widths = {R.id.iv_line_1, R.id.iv_line_2, R.id.iv_line_3, R.id.iv_line_4};
        for (int i = 0; i < 4; i++) {
            popup().findViewById(widths[i]).performClick();
            // Horizontal strokes at y = 50, 110, 170 and 230, running from x = 20 to 200, one for
            // each width.
            touch(board, 20, 50 + 60 * i, 100, 50 + 60 * i, 200, 50 + 60 * i);
        }
        // The widest stroke at y = 230 is drawn last, so waiting for its pen colour also covers
        // the earlier strokes.
        awaitPixel(others, 150, 230, pixel -> pixel == PEN);
        assertTrue(INK.test(pixel(others, 150, 50)));
        // each stroke is thicker than the one before, where they cross x = 150
        for (int i = 1; i < 4; i++) {
            // Compares the 60-px band of column x = 150 centred on stroke i with the band centred
            // on stroke i-1. For i=1 that is y 80..140 against y 20..80.
            assertTrue("stroke " + i, ink(others, 150, 20 + 60 * i, 151, 80 + 60 * i) > ink(others, 150, 60 * i - 40, 151, 60 * i + 20));
        }
    }

    @Test
    public void shapesOfTheGrid() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_shape).performClick();
        // rectangle, triangle, oval; the same solid; line, arrow, double arrow: each from (10, 10) to (90, 90) of its cell
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                cell(row, column).performClick();
                // Each cell of the 3 by 3 grid gets its own 100 px square. For row 1, column 2 the
                // drag runs from (210, 110) to (290, 190).
                int x = 100 * column, y = 100 * row;
                touch(board, x + 10, y + 10, x + 50, y + 50, x + 90, y + 90);
            }
        }
        // (250, 250) lies on the diagonal of the last shape drawn, the double arrow.
        awaitPixel(others, 250, 250, INK);
        StringBuilder seen = new StringBuilder();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int x = 100 * column, y = 100 * row;
                // middle; left and bottom edges; on the diagonal; beyond its end; before its start
                seen.append(INK.test(pixel(others, x + 50, y + 60)) ? "m" : "-")
                        .append(INK.test(pixel(others, x + 10, y + 88)) ? "l" : "-")
                        .append(INK.test(pixel(others, x + 50, y + 90)) ? "b" : "-")
                        .append(INK.test(pixel(others, x + 30, y + 30)) ? "d" : "-")
                        .append(INK.test(pixel(others, x + 93, y + 93)) ? ">" : "-")
                        .append(INK.test(pixel(others, x + 7, y + 7)) ? "<" : "-").append(' ');
            }
        }
        // Each cell gives a six-letter code, with '-' wherever the probe is white. The hollow
        // rectangle has only its left and bottom edges inked ("-lb---"), while the filled
        // rectangle also inks its middle and diagonal ("mlbd--"). Only the double arrow has ink
        // both past its end and before its start ("---d><").
        assertEquals("-lb--- -lb--- --b--- mlbd-- mlb--- m-bd-- ---d-- ---d>- ---d>< ", seen.toString());
    }

    @Test
    public void textWrittenInPlace() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_text).performClick();
        ((SeekBar) popup().findViewById(R.id.text_size_bar)).setProgress(11);
        // Progress 11 on the size bar shows as 80 in the label.
        assertEquals("80", ((TextView) popup().findViewById(R.id.tv_text_size)).getText().toString());
        // plain, bold, then italic (bold off), each tapped in place and typed into the editor that opens there
        int[] ink = new int[3];
        for (int i = 0; i < 3; i++) {
            // Bold is tapped at i=1 and again at i=2. The third line is therefore bold off and
            // italic on, not bold italic.
            if (i > 0) popup().findViewById(R.id.iv_bold).performClick();
            if (i == 2) popup().findViewById(R.id.iv_italic).performClick();
            int y = 20 + 100 * i;
            // A two-value touch is a tap, and with the text tool a tap opens an editor there as
            // the only child of edit_text_container.
            touch(board, 40, y);
            ViewGroup editor = (ViewGroup) tool(R.id.edit_text_container);
            JoinedCall.await(() -> editor.getChildCount() == 1);
            ((EditText) ((ViewGroup) editor.getChildAt(0)).getChildAt(0)).setText("白板");
            // Measures the 60-px band starting at the tap's y, which holds that line's text on the
            // other board.
            JoinedCall.await(() -> ink(others, 0, y, 320, y + 60) > 0);
            ink[i] = ink(others, 0, y, 320, y + 60);
            tool(R.id.iv_text).performClick();
        }
        assertTrue(ink[1] > ink[0]);
        // Italic is only required to differ from plain, not to be larger.
        assertNotEquals(ink[0], ink[2]);
        // written on: the text grows; emptied: it is erased
        touch(board, 40, 320);
        JoinedCall.await(() -> ((ViewGroup) tool(R.id.edit_text_container)).getChildCount() == 1);
        EditText editor = (EditText) ((ViewGroup) ((ViewGroup) tool(R.id.edit_text_container)).getChildAt(0)).getChildAt(0);
        editor.setText("白");
        JoinedCall.await(() -> ink(others, 0, 320, 320, 380) > 0);
        int one = ink(others, 0, 320, 320, 380);
        // Lets the reply for the one-character text arrive before the same text is extended.
        aMomentLater();
        editor.append("板白板");
        // Four characters must more than double the ink of one.
        JoinedCall.await(() -> ink(others, 0, 320, 320, 380) > 2 * one);
        editor.setText("");
        tool(R.id.iv_select).performClick();
        // Emptying the text and switching to the select tool erases the text on both boards.
        JoinedCall.await(() -> ink(others, 0, 320, 320, 380) == 0 && ink(board, 0, 320, 320, 380) == 0);
    }

    @Test
    public void selectMoveAndDeleteSelected() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_shape).performClick();
        cell(1, 0).performClick();
        // Cell (1, 0) is the filled rectangle, dragged from (20, 20) to (80, 80).
        touch(board, 20, 20, 80, 80);
        cell(2, 1).performClick();
        // Cell (2, 1) is the arrow, from (220, 20) to (280, 80).
        touch(board, 220, 20, 250, 50, 280, 80);
        awaitPixel(others, 250, 50, INK);
        aMomentLater();
        // the square picked up and moved down by 150
        tool(R.id.iv_select).performClick();
        // With the select tool, a drag that starts on the square moves it by 150 px. Its y range
        // 20..80 becomes 170..230, so (50, 180) is inked and (50, 50) turns white.
        touch(board, 50, 50, 50, 100, 50, 200);
        awaitPixel(others, 50, 180, INK);
        assertTrue(WHITE.test(pixel(others, 50, 50)));
        // both in a frame dragged round them, moved down by 50 together, then deleted
        touch(board, 10, 10, 300, 250);
        // A drag inside the frame moves both shapes down 50 px. The arrow's point (250, 50) goes
        // to (250, 100), and the square moves to y 220..280, covering (50, 250).
        touch(board, 150, 100, 150, 150);
        awaitPixel(others, 250, 100, INK);
        assertTrue(WHITE.test(pixel(others, 250, 50)) && INK.test(pixel(others, 50, 250)));
        tool(R.id.iv_eraser).performClick();
        // Deletes the current selection on both boards.
        popup().findViewById(R.id.iv_clear_path).performClick();
        JoinedCall.await(() -> ink(others, 0, 0, 320, 300) == 0 && ink(board, 0, 0, 320, 300) == 0);
    }

    @Test
    public void eraserAndClearAllAfterAsking() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_pen).performClick();
        touch(board, 20, 50, 300, 50);
        touch(board, 20, 150, 300, 150);
        awaitPixel(others, 160, 150, INK);
        aMomentLater();
        // rubbed out where the eraser crosses it
        tool(R.id.iv_eraser).performClick();
        // A vertical eraser pass at x = 160 through y 30..70 crosses only the stroke at y = 50.
        touch(board, 160, 30, 160, 50, 160, 70);
        awaitPixel(others, 160, 50, WHITE);
        assertTrue(INK.test(pixel(others, 160, 150)));
        // Kept because the confirmation dialog becomes the latest popup.
        View eraser = popup();
        eraser.findViewById(R.id.iv_clear_all).performClick();
        assertEquals("确定要清空全部画板吗？", ((TextView) popup().findViewById(R.id.tv_popup_content)).getText().toString());
        // Cancelled once first; the second tap on clear all is then confirmed.
        popup().findViewById(R.id.tv_popup_negative).performClick();
        eraser.findViewById(R.id.iv_clear_all).performClick();
        popup().findViewById(R.id.tv_popup_positive).performClick();
        JoinedCall.await(() -> ink(others, 0, 0, 320, 300) == 0 && ink(board, 0, 0, 320, 300) == 0);
    }

    @Test
    public void eraserSkipsAShapeWithoutItsIdYetAndNothingSelectedDeletesNothing() throws Exception {
        WhiteboardView others = othersBoard();
        // clearing the page while it is empty
        tool(R.id.iv_eraser).performClick();
        View eraser = popup();
        eraser.findViewById(R.id.iv_clear_all).performClick();
        // Confirms clear all on a page that is still empty; the drawing that follows must still
        // work.
        popup().findViewById(R.id.tv_popup_positive).performClick();
        // a stroke rubbed out before the server has given it its id stays
        tool(R.id.iv_pen).performClick();
        touch(board, 20, 50, 300, 50);
        tool(R.id.iv_eraser).performClick();
        // No aMomentLater between drawing and erasing, so the stroke has no server id yet when the
        // eraser passes over it.
        touch(board, 160, 30, 160, 50, 160, 70);
        awaitPixel(others, 160, 50, INK);
        // with nothing selected, deleting the selection deletes nothing
        eraser.findViewById(R.id.iv_clear_path).performClick();
        tool(R.id.iv_pen).performClick();
        touch(board, 20, 150, 300, 150);
        awaitPixel(others, 160, 150, INK);
        // The first stroke survives on both boards, after both the erasing and the delete with
        // nothing selected.
        assertTrue(INK.test(pixel(others, 160, 50)) && INK.test(pixel(board, 160, 50)));
    }

    @Test
    public void laserPointer() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_laser_pen).performClick();
        // Six small moves, then a move off the page to (-5, -5), where the finger is lifted.
        touch(board, 160, 120, 161, 121, 162, 122, 163, 123, 164, 124, 165, 125, -5, -5);
        // shown a little above the finger, to the other too, where it last was on the page once the
        // finger leaves it, and gone 3 s after the finger has left
        awaitPixel(others, 165, 117, INK);
        awaitPixel(others, 165, 117, WHITE);
    }

    @Test
    public void aStrokeLeavingThePageIsOneShape() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_pen).performClick();
        // The stroke ends off the page, and the finger is lifted there as well.
        touch(board, 20, 50, 300, 50, -5, -5);
        awaitPixel(others, 160, 50, INK);
        aMomentLater();
        // one pass of the eraser rubs it out on both boards
        tool(R.id.iv_eraser).performClick();
        // A single tap of the eraser at (160, 50) must remove the whole stroke on both boards.
        touch(board, 160, 50, 160, 50);
        awaitPixel(others, 160, 50, WHITE);
        assertTrue(WHITE.test(pixel(board, 160, 50)));
    }

    @Test
    public void aLevelArrow() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_shape).performClick();
        cell(2, 1).performClick();
        // A perfectly horizontal arrow, with no change in y.
        touch(board, 20, 100, 100, 100, 200, 100);
        awaitPixel(others, 150, 100, INK);
        assertTrue(INK.test(pixel(board, 150, 100)));
    }

    @Test
    public void aSmallBlackboardShowsTheOthersSquareMovedAndLaser() throws Exception {
        // the board shows the small blackboard of its page (320 by 160 px), to which the other draws
        int page = board.getPage();
        // The small-blackboard signal prefix plus the doc id switches the board to that page's
        // small blackboard, which is 320 by 160 px.
        board.setIdentity(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + board.getDocId(), page, page);
        // Reads the other room's private sdkContext field by reflection so shape requests can be
        // sent through its room server directly.
        BRTMRoomServer others = ((BRTMSDKContextImpl) ReflectionHelpers.getField(joined.otherRoom, "sdkContext")).getRoomServer();
        // Records the shape-add replies so the id the server assigns can be read below.
        TestSubscriber<BRTMResRoomShapeSingleModel> added = others.getObservableOfShapeAdd().test();
        BRTMResRoomShapeSingleModel square = new BRTMResRoomShapeSingleModel();
        square.docId = "0";
        square.page = page;
        square.shape = new BRTMShapeModel();
        square.shape.name = BRTMConstants.ShapeType.Rect;
        square.shape.number = "square";
        square.shape.color = Color.BLACK;
        square.shape.strokeWidth = 0.01f;
        // Points are fractions of the board: 0.1 × 320 = 32, so (32, 32) is the square's top-left
        // corner.
        square.shape.points = new float[] {0.1f, 0.1f, 0.3f, 0.3f};
        others.requestShapeAdd(square, 0, true);
        awaitPixel(board, 32, 32, INK);
        // moved to the right
        JoinedCall.await(() -> added.valueCount() == 1);
        BRTMResRoomShapeMultipleModel moved = new BRTMResRoomShapeMultipleModel();
        moved.docId = "0";
        moved.page = page;
        moved.shapeList = Collections.singletonList(square.shape);
        // The update carries the id from the server's add reply, taken from the first recorded
        // value.
        square.shape.id = added.values().get(0).shape.id;
        square.shape.points = new float[] {0.6f, 0.1f, 0.8f, 0.3f};
        others.requestShapeUpdate(moved, true);
        // After the move the left edge is at 0.6 × 320 = 192.
        awaitPixel(board, 192, 32, INK);
        // and pointed at
        square.shape = new BRTMShapeModel();
        square.shape.name = BRTMConstants.ShapeType.Point;
        square.shape.points = new float[] {0.5f, 0.8f};
        others.requestShapeLaserUpdate(square, true);
        // The point (0.5, 0.8) falls at 0.5 × 320 = 160 and 0.8 × 160 = 128 on the small
        // blackboard.
        awaitPixel(board, 160, 128, INK);
    }

    @Test
    public void colourGrid() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.rl_color_select).performClick();
        assertEquals(5, ((ViewGroup) popup()).getChildCount());
        // The colour grid has 5 rows, and the last row has 8 swatches.
        assertEquals(8, ((ViewGroup) cell(4, 0).getParent()).getChildCount());
        cell(2, 0).performClick();
        Drawable swatch = tool(R.id.ll_color_show).getBackground();
        Bitmap shown = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        swatch.setBounds(0, 0, 20, 20);
        // The swatch drawable is drawn into a 20 by 20 bitmap so its colour can be read at the
        // centre pixel.
        swatch.draw(new Canvas(shown));
        assertEquals(RED, shown.getPixel(10, 10));
        tool(R.id.iv_shape).performClick();
        cell(1, 0).performClick();
        touch(board, 20, 20, 80, 80);
        awaitPixel(others, 50, 50, pixel -> pixel == RED);
    }

    @Test
    public void aJoiningParticipantGetsThePagesShapes() throws Exception {
        tool(R.id.iv_shape).performClick();
        cell(1, 0).performClick();
        // This rectangle is drawn before the other participant opens its board, so it can only
        // arrive as the page's existing shapes.
        touch(board, 20, 20, 80, 80);
        // a stroke still being drawn: what it has so far goes out after 400 ms
        tool(R.id.iv_pen).performClick();
        finger(board, MotionEvent.ACTION_DOWN, 20, 150);
        for (int x = 60; x <= 140; x += 40) finger(board, MotionEvent.ACTION_MOVE, x, 150);
        // Real time past the 400 ms after which the unfinished stroke goes out; the previous move
        // was at x = 140.
        Thread.sleep(450);
        finger(board, MotionEvent.ACTION_MOVE, 180, 150);
        WhiteboardView others = othersBoard();
        // The rectangle arrives in its default colour, and (100, 150) lies on the part of the
        // stroke already sent.
        awaitPixel(others, 50, 50, pixel -> pixel == PEN);
        awaitPixel(others, 100, 150, INK);
        finger(board, MotionEvent.ACTION_MOVE, 220, 150);
        finger(board, MotionEvent.ACTION_UP, 220, 150);
        // After the finger lifts at x = 220, the finished stroke reaches (200, 150).
        awaitPixel(others, 200, 150, INK);
    }

    @Test
    public void savesTheBoardAsJpeg() throws Exception {
        tool(R.id.iv_shape).performClick();
        cell(1, 0).performClick();
        touch(board, 20, 20, 80, 80);
        tool(R.id.iv_ppt_download).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存画笔成功 ") && toast.endsWith(".jpg"));
        // The file path is whatever follows the toast's prefix.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(toast.substring("保存画笔成功 ".length())));
        assertEquals(board.getWidth(), saved.getWidth());
        assertEquals(board.getHeight(), saved.getHeight());
        for (int[] point : new int[][] {{50, 50, PEN}, {200, 200, Color.WHITE}}) {
            int pixel = saved.getPixel(point[0], point[1]);
            // A colour matches when the summed per-channel difference stays under 30, since JPEG
            // is lossy. (50, 50) lies inside the rectangle and must be near PEN, while (200, 200)
            // is empty and must be near white.
            assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(point[2])) + Math.abs(Color.green(pixel) - Color.green(point[2]))
                    + Math.abs(Color.blue(pixel) - Color.blue(point[2])) < 30);
        }
    }

    @Test
    public void onAWhiteboardPageWhoseIdIsNotItsPlace() throws Exception {
        // the shape tool chosen; then the first page deleted after a page is added, and another added:
        // the second page, shown for the first time, is page 2
        tool(R.id.iv_shape).performClick();
        TextView label = (TextView) tool(R.id.tv_page_number);
        // Add gives "1/2", delete gives "1/1", add again gives "1/2", and next gives "2/2"; each
        // step waits for its label.
        for (String pages : new String[] {"1/2", "1/1", "1/2", "2/2"}) {
            tool(pages.equals("1/1") ? R.id.iv_delete_page : pages.equals("2/2") ? R.id.iv_next_page : R.id.iv_add_page).performClick();
            JoinedCall.await(() -> pages.equals(label.getText().toString()));
        }
        // The board tagged 1 is the one in second place.
        JoinedCall.await(() -> (board = (WhiteboardView) tool(R.id.whiteboard_view_container).findViewWithTag(1)) != null
                && board.getCurrentWidth() > 0);
        // That second-place board shows page 2, so its page number differs from its place.
        assertEquals(2, board.getPage());
        WhiteboardView others = othersBoard();
        JoinedCall.await(() -> others.getPage() == 2);
        // still a rectangle, which the other sees, moves and points at
        touch(board, 20, 20, 50, 50, 80, 80);
        awaitPixel(others, 20, 50, INK);
        aMomentLater();
        tool(R.id.iv_select).performClick();
        touch(board, 50, 50, 50, 100, 50, 200);
        // Moved 150 px down, the left edge covers (20, 200).
        awaitPixel(others, 20, 200, INK);
        tool(R.id.iv_laser_pen).performClick();
        touch(board, 160, 120, 161, 121, 162, 122, 163, 123, 164, 124, 165, 125);
        // As in laserPointer, the pointer shows 8 px above its last point, (165, 125).
        awaitPixel(others, 165, 117, INK);
    }

    @Test
    public void theShapeButtonKeepsTheShapePicked() throws Exception {
        WhiteboardView others = othersBoard();
        tool(R.id.iv_shape).performClick();
        cell(2, 0).performClick();
        // Tapping the shape button again keeps the pick from cell (2, 0), the line.
        tool(R.id.iv_shape).performClick();
        // a line, as picked, not a rectangle
        touch(board, 10, 10, 50, 50, 90, 90);
        awaitPixel(others, 30, 30, INK);
        // (10, 88) lies on a rectangle's left edge, so white there means no rectangle was drawn.
        assertTrue(WHITE.test(pixel(others, 10, 88)));
    }
}
