/*
 * Drives the call screen's document panel end to end under Robolectric, with the second
 * participant's SDK as the observer on the other side. Each test shares the whiteboard through the
 * panel's menu, clicks views inside the DocumentFragment, and waits with JoinedCall.await until
 * the fragment's page label and the second participant's view agree. The second participant's room
 * and document listeners append one-line strings to other, so what reached it is checked by string
 * membership. The helpers find the fragment in nvm_fragment_container, open the document list
 * popup, drive the upload menu and the system picker, and write test files into the app cache.
 */
package com.baijiayun.brtcui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.fragment.document.DocumentFragment;
import com.baijiayun.brtm.BRTMAnimatedWebView;
import com.baijiayun.brtm.IBRTMDocument;
import com.baijiayun.brtm.WhiteboardView;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleDocumentListener;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleRoomListener;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The call's documents: DocumentFragment as the call screen opens it, against the room stand-in, with a
 * second participant (its room SDK reports what it was told into {@link #other}).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Built fresh for every test in joinWithSecond and closed in close; every helper reads the
     * call and the second participant's room through it.
     */
    private JoinedCall joined;
    private CallingNvMActivity call;
    /**
     * Synchronized so listener callbacks and the awaited checks can use it together; entries read
     * like "added photo.png", "deleted <docId>" or "enable true by 420".
     */
    private final List<String> other = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void joinWithSecond() throws Exception {
        // Joins the call and adds the second participant, whose room otherRoom the listeners below
        // observe.
        joined = new JoinedCall("").second();
        call = joined.call;
        joined.otherRoom.setRoomListener(new BRTMSimpleRoomListener() {
            @Override
            public void onBroadcastMessageReceived(String key, Object value) {
                // The value is appended by its string form, so a JsonPrimitive string keeps its
                // quotes: opening the whiteboard records open_doc_id "0", which is the exact text
                // the tests search for.
                other.add(key + " " + value);
            }
        });
        joined.otherRoom.setDocumentListener(new BRTMSimpleDocumentListener() {
            @Override
            public void onDocumentServiceEnable(boolean enable, String who) {
                other.add("enable " + enable + " by " + who);
            }

            @Override
            public void onAllDocumentsReceived(BRTMResRoomDocAllModel all) {
                // Only the count is kept: right after the first share the list holds one document,
                // the whiteboard, giving "documents 1".
                other.add("documents " + all.docList.size());
            }

            @Override
            public void onDocumentAdded(BRTMResRoomDocAddModel added) {
                other.add("added " + added.doc.name);
            }

            @Override
            public void onDocumentDeleted(BRTMResRoomDocDelModel deleted) {
                other.add("deleted " + deleted.docId);
            }
        });
        joined.otherRoom.getDocumentManager();
    }

    @After
    public void close() throws Exception {
        joined.close();
    }

    /**
     * Returns null once no fragment sits in the container, as after the whiteboard closes;
     * closeWhiteboard waits on that.
     */
    private DocumentFragment document() {
        return (DocumentFragment) call.getSupportFragmentManager().findFragmentById(R.id.nvm_fragment_container);
    }

    /**
     * contentView is null until the fragment has built its view, which is why shareWhiteboard
     * checks it before any find.
     */
    private View find(int id) {
        return document().contentView.findViewById(id);
    }

    /**
     * The label reads current page over page count, both counted from 1, e.g. "2/3" for the second
     * of three pages.
     */
    private String page() {
        return ((TextView) find(R.id.tv_page_number)).getText().toString();
    }

    /** "share" in the panel, then "share whiteboard" in its menu; waits until the whiteboard is shown. */
    private void shareWhiteboard() throws Exception {
        // The share menu is read with getLatestPopupWindow, so it must be taken right after this
        // click, before any other popup opens.
        call.findViewById(R.id.lv_white_board).performClick();
        PopupWindow menu = shadowOf(joined.app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_share_white_board).performClick();
        // Waits for exactly one child in the whiteboard container, meaning the board view has been
        // attached.
        JoinedCall.await(() -> document() != null && document().contentView != null
                && ((ViewGroup) find(R.id.whiteboard_view_container)).getChildCount() == 1);
    }

    /** The document list as the document menu shows it. */
    private ListView docList() {
        // Each call clicks doc_menu and opens a fresh popup; tests keep the returned list and
        // reuse it across uploads and deletes.
        find(R.id.doc_menu).performClick();
        return shadowOf(joined.app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_doc_list);
    }

    /** Row i of the list, as the list draws it. */
    private View row(ListView list, int i) {
        // Draws the row from the adapter's current data with no recycled view; tests click the
        // returned view directly, so its click handlers come from the adapter.
        return list.getAdapter().getView(i, null, list);
    }

    private String rowText(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_doc_name)).getText().toString();
    }

    /** "upload" in the list, a static or animated document, and the file picked in the system picker. */
    private void upload(ListView list, File file, boolean animated) {
        ((View) list.getParent()).findViewById(R.id.bt_upload_doc).performClick();
        shadowOf(joined.app).getLatestPopupWindow().getContentView()
                .findViewById(animated ? R.id.ll_anim_item : R.id.ll_static_item).performClick();
        // Picking the document type must start a picker for a result; its intent has to be
        // ACTION_GET_CONTENT, and the picked file comes back as a file URI with RESULT_OK.
        Intent picker = shadowOf(call).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(call).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File file(String name, String content) throws Exception {
        File file = new File(joined.app.getCacheDir(), name);
        // ISO-8859-1 maps each character to one byte, so the file holds exactly the given text; an
        // empty string gives the empty file uploadErrors relies on.
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
        return file;
    }

    private File picture(String name) throws Exception {
        File file = new File(joined.app.getCacheDir(), name);
        // An 80 by 60 RGB image left at its default pixels, written as PNG, enough to upload as a
        // static picture.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The id of the room's last document, as the second participant knows it. */
    private String lastDocId() {
        // Takes the docId of the last entry of the list returned for "", which the tests treat as
        // the most recently added document.
        List<BRTMDocModel> pages = joined.otherRoom.getDocumentManager().getDocumentList("");
        return pages.get(pages.size() - 1).docId;
    }

    /** Whether the call's own room knows every page the second participant's does (a row tapped before opens nothing). */
    private boolean known() {
        // Only the sizes are compared; equal sizes mean the call's own room has caught up with the
        // second participant's.
        return call.getBRTMRoom().getDocumentManager().getDocumentList("").size()
                == joined.otherRoom.getDocumentManager().getDocumentList("").size();
    }

    /** Uploads a picture and waits until it is listed as a room document, the call's own room knowing it too; its row. */
    private int uploadPicture(ListView list, String name) throws Exception {
        upload(list, picture(name), false);
        // Three conditions: the second participant got the add, the last row shows the file name
        // instead of progress text, and the call's own room knows the new pages, so a tap on the
        // row opens it.
        JoinedCall.await(() -> other.contains("added " + name) && rowText(list, list.getCount() - 1).equals(name) && known());
        return list.getCount() - 1;
    }

    @Test
    public void whiteboardSharedInLandscapeOnItsFirstPage() throws Exception {
        // Sharing turns the screen to landscape, opens on page 1 of 1, and shows the add-page
        // button, which is hidden later on non-whiteboard documents.
        shareWhiteboard();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, call.getRequestedOrientation());
        assertEquals("1/1", page());
        assertEquals(View.VISIBLE, find(R.id.iv_add_page).getVisibility());
        // The second participant sees the service enabled by 420 and a list holding one document.
        JoinedCall.await(() -> other.contains("enable true by 420") && other.contains("documents 1"));
    }

    @Test
    public void pageThrough() throws Exception {
        shareWhiteboard();
        // Adding pages leaves the current page as it was, so two adds read "1/3".
        find(R.id.iv_add_page).performClick();
        find(R.id.iv_add_page).performClick();
        JoinedCall.await(() -> page().equals("1/3"));
        IBRTMDocument others = joined.otherRoom.obtainDocument();
        // "0" is the whiteboard's id, the same value broadcast when row 0 is opened.
        others.init("0");
        find(R.id.iv_last_page).performClick();
        // The second participant's index counts from 0, so label "3/3" goes with index 2; each
        // turn is awaited on both sides before the next click.
        JoinedCall.await(() -> page().equals("3/3") && others.getCurrentPageIndex() == 2);
        find(R.id.iv_pre_page).performClick();
        JoinedCall.await(() -> page().equals("2/3") && others.getCurrentPageIndex() == 1);
        find(R.id.iv_first_page).performClick();
        JoinedCall.await(() -> page().equals("1/3") && others.getCurrentPageIndex() == 0);
        find(R.id.iv_next_page).performClick();
        JoinedCall.await(() -> page().equals("2/3") && others.getCurrentPageIndex() == 1);
        // and the call follows the other's page turns
        assertNull(others.goToPage(2));
        JoinedCall.await(() -> page().equals("3/3"));
    }

    @Test
    public void addAndDeleteWhiteboardPages() throws Exception {
        shareWhiteboard();
        find(R.id.iv_add_page).performClick();
        // The second participant's list for "0" holds one entry per whiteboard page, so its size
        // tracks the label's page count.
        JoinedCall.await(() -> page().equals("1/2") && joined.otherRoom.getDocumentManager().getDocumentList("0").size() == 2);
        find(R.id.iv_next_page).performClick();
        JoinedCall.await(() -> page().equals("2/2"));
        find(R.id.iv_delete_page).performClick();
        // Deleting the shown second page leaves one page, shown as "1/1".
        JoinedCall.await(() -> page().equals("1/1") && joined.otherRoom.getDocumentManager().getDocumentList("0").size() == 1);
        find(R.id.iv_delete_page).performClick();
        // Deleting the only remaining page is refused with a toast.
        assertEquals("最后一页，不允许删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showAnotherDocumentToEveryone() throws Exception {
        shareWhiteboard();
        find(R.id.iv_add_page).performClick();
        ListView list = docList();
        // Taken after one page was added, so the whiteboard has two pages when it is shown again
        // below.
        int row = uploadPicture(list, "photo.png");
        row(list, row).performClick();
        // The picture opens as a one-page document, and the add-page button is gone because pages
        // are only added on the whiteboard.
        JoinedCall.await(() -> page().equals("1/1") && find(R.id.iv_add_page).getVisibility() == View.GONE);
        String docId = lastDocId();
        JoinedCall.await(() -> other.contains("open_doc_id \"" + docId + "\""));
        // a late joiner asks for the cached choice
        joined.otherRoom.requestBroadcastMessageCache("open_doc_id");
        // Asking for the cached message delivers the same open_doc_id entry a second time, so a
        // count of 2 proves it was cached.
        JoinedCall.await(() -> other.stream().filter(("open_doc_id \"" + docId + "\"")::equals).count() == 2);
        // pages are added and deleted on the whiteboard only
        IBRTMDocument others = joined.otherRoom.obtainDocument();
        others.init(docId);
        // Both page edits on the uploaded document return the code 2003 through the SDK.
        assertEquals(2003, others.deletePageFromDocument(docId, 0).getCode());
        assertEquals(2003, others.addPageToDocument(docId).getCode());
        // back to the whiteboard, its last page is its own
        row(list, 0).performClick();
        // Row 0 is the whiteboard; it comes back with the two pages it had, "1/2".
        JoinedCall.await(() -> page().equals("1/2"));
        find(R.id.iv_last_page).performClick();
        JoinedCall.await(() -> page().equals("2/2"));
    }

    @Test
    public void uploadDocuments() throws Exception {
        shareWhiteboard();
        ListView list = docList();
        upload(list, file("slides.pdf", "%PDF-1.4 /Type /Page /Type /Page /Type /Page /Type /Pages"), false);
        // Row 0 is the whiteboard, so the upload sits in row 1; its text moves from the uploading
        // label to the transcoding label and then to the file name.
        assertEquals("上传中", rowText(list, 1));
        JoinedCall.await(() -> rowText(list, 1).equals("转码中"));
        JoinedCall.await(() -> rowText(list, 1).equals("slides.pdf") && other.contains("added slides.pdf"));
        assertEquals("slides.pdf 上传成功", ShadowToast.getTextOfLatestToast());
        String docId = lastDocId();
        // The content holds three "/Type /Page" entries and one "/Type /Pages", and the room lists
        // three pages for the new document.
        assertEquals(3, joined.otherRoom.getDocumentManager().getDocumentList(docId).size());
        // A picture upload after the PDF still completes and is listed last.
        uploadPicture(list, "photo.png");
    }

    @Test
    public void uploadErrors() throws Exception {
        shareWhiteboard();
        ListView list = docList();
        upload(list, file("empty.pdf", ""), false);
        // The empty file fails and its row stays, showing the name followed by the failure text.
        JoinedCall.await(() -> rowText(list, 1).equals("empty.pdf 失败"));
        for (int i = 1; i <= 3; i++) {
            upload(list, picture(i + ".png"), false);
        }
        // Five rows: the whiteboard, the failed upload and three pictures, all in progress or
        // done.
        assertEquals(5, list.getCount());
        ((View) list.getParent()).findViewById(R.id.bt_upload_doc).performClick();
        shadowOf(joined.app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_static_item).performClick();
        // The fifth upload is refused at the type menu with a toast, with four upload rows
        // present, the failed one included; no picker is started.
        assertEquals("最大上传4个文档", ShadowToast.getTextOfLatestToast());
        // Waits for the last picture so the pending uploads finish before the call is closed.
        JoinedCall.await(() -> other.contains("added 3.png"));
    }

    @Test
    public void deleteDocumentAndCancelUpload() throws Exception {
        shareWhiteboard();
        ListView list = docList();
        int row = uploadPicture(list, "photo.png");
        row(list, row).performClick();
        JoinedCall.await(() -> find(R.id.iv_add_page).getVisibility() == View.GONE);
        // deleting the shown document while another upload is under way: back to the whiteboard
        String docId = lastDocId();
        upload(list, file("slides.pdf", "%PDF-1.4 /Type /Page"), false);
        // Deleting the shown picture while the PDF upload is still running.
        row(list, row).findViewById(R.id.iv_delete_doc).performClick();
        // The list drops to the whiteboard and the pending PDF, and the view returns to the
        // whiteboard with the add-page button shown.
        JoinedCall.await(() -> other.contains("deleted " + docId) && list.getCount() == 2
                && find(R.id.iv_add_page).getVisibility() == View.VISIBLE);
        assertEquals("1/1", page());
        row(list, 1).findViewById(R.id.iv_delete_doc).performClick();
        // Deleting the pending upload's row cancels it, and the row goes at once, without waiting
        // on the room.
        assertEquals(1, list.getCount());
    }

    @Test
    public void animatedSlidesTouchMode() throws Exception {
        shareWhiteboard();
        ListView list = docList();
        // The animated entry of the type menu is chosen, so the deck is opened as slides in a web
        // page.
        upload(list, file("deck.pptx", "PK /Type /Page /Type /Page"), true);
        JoinedCall.await(() -> other.contains("added deck.pptx") && rowText(list, 1).equals("deck.pptx") && known());
        row(list, 1).performClick();
        JoinedCall.await(() -> find(R.id.iv_anim_ppt).getVisibility() == View.VISIBLE);
        // The slides group holds the web view at index 0 and a WhiteboardView drawing layer over
        // it at index 1.
        ViewGroup slides = (ViewGroup) ((ViewGroup) find(R.id.whiteboard_view_container)).getChildAt(0);
        BRTMAnimatedWebView web = (BRTMAnimatedWebView) slides.getChildAt(0);
        WhiteboardView overlay = (WhiteboardView) slides.getChildAt(1);
        // the page connects and shows its first page (its bridge calls, as its script makes them)
        android.webkit.WebView inner = (android.webkit.WebView) web.getChildAt(0);
        // The script side's calls are made by hand through the JavaScript interface the page
        // registered as "bridge".
        BRTMAnimatedWebView bridge = (BRTMAnimatedWebView) shadowOf(inner).getJavascriptInterface("bridge");
        bridge.send("{\"name\":\"log\",\"data\":{}}");
        String docId = lastDocId();
        bridge.send("{\"name\":\"page_change_end\",\"data\":{\"doc_id\":\"" + docId + "\",\"page\":1,\"step\":0,\"width\":320,\"height\":180}}");
        // page_change_end reports page 1 counted from 0 of a two-page deck, so the label reads
        // "2/2".
        JoinedCall.await(() -> page().equals("2/2"));
        find(R.id.iv_pre_page).performClick();
        // On slides, the previous-page button sends prev_page into the page as a javascript URL;
        // the label waits for the page's own report.
        assertEquals("javascript:bridge.receive({\"name\":\"prev_page\"})", shadowOf(inner).getLastLoadedUrl());
        // touch mode: touches go through the drawing layer to the slides
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 20, 20, 0);
        // By default the drawing layer takes the touch; the iv_anim_ppt toggle lets it pass
        // through to the slides and a second toggle takes it back.
        assertTrue(overlay.dispatchTouchEvent(down));
        find(R.id.iv_anim_ppt).performClick();
        assertFalse(overlay.dispatchTouchEvent(down));
        find(R.id.iv_anim_ppt).performClick();
        assertTrue(overlay.dispatchTouchEvent(down));
        // back on the whiteboard (the slides' page still listens), a page added is one page
        row(list, 0).performClick();
        JoinedCall.await(() -> find(R.id.iv_add_page).getVisibility() == View.VISIBLE);
        find(R.id.iv_add_page).performClick();
        // Adding on the whiteboard yields exactly one new page, "1/2", though the slides' page
        // still listens.
        JoinedCall.await(() -> page().equals("1/2"));
    }

    @Test
    public void closeWhiteboard() throws Exception {
        shareWhiteboard();
        // Row 0 of the list is the whiteboard; its popup is dismissed so the next latest popup is
        // the close confirmation.
        assertEquals("白板", rowText(docList(), 0));
        shadowOf(joined.app).getLatestPopupWindow().dismiss();
        find(R.id.iv_back).performClick();
        PopupWindow ask = shadowOf(joined.app).getLatestPopupWindow();
        assertEquals("确认关闭白板吗？", ((TextView) ask.getContentView().findViewById(R.id.tv_popup_content)).getText().toString());
        // Confirming sends the close, and the panel waits for the room's answer.
        ask.getContentView().findViewById(R.id.tv_popup_positive).performClick();
        // the room's answer reaches both: a share before the call's own room has it would be closed by it
        JoinedCall.await(() -> document() == null && other.contains("enable false by 420")
                && ShadowToast.showedToast("文档功能已被 420 禁用"));
        // After closing, the screen returns to portrait and the fragment container is hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, call.getRequestedOrientation());
        assertEquals(View.GONE, call.findViewById(R.id.nvm_fragment_container).getVisibility());
        // and it opens again, its list at work
        shareWhiteboard();
        row(docList(), 0).performClick();
        // Opening row 0 after the reshare broadcasts the whiteboard's id "0", so the list works on
        // a second share.
        JoinedCall.await(() -> other.contains("open_doc_id \"0\""));
    }

    @Test
    public void aDocumentOpenedBeforeTheCallKnowsItKeepsThePageButtons() throws Exception {
        shareWhiteboard();
        find(R.id.iv_add_page).performClick();
        JoinedCall.await(() -> page().equals("1/2"));
        // An id the call has never listed is broadcast with true as its last argument, and 500 ms
        // are allowed for it to arrive.
        joined.otherRoom.sendBroadcastMessage("open_doc_id", new JsonPrimitive("999"), true);
        long later = System.currentTimeMillis() + 500;
        JoinedCall.await(() -> System.currentTimeMillis() > later);
        // The page buttons still work on the whiteboard after that broadcast.
        find(R.id.iv_last_page).performClick();
        JoinedCall.await(() -> page().equals("2/2"));
        find(R.id.iv_first_page).performClick();
        JoinedCall.await(() -> page().equals("1/2"));
    }

    @Test
    public void listedAgainWhileTheListIsOpen() throws Exception {
        shareWhiteboard();
        ListView list = docList();
        View board = ((ViewGroup) find(R.id.whiteboard_view_container)).getChildAt(0);
        // Enabling the service again from the call's own room makes the fragment rebuild the
        // board, seen as a new child in the container.
        call.getBRTMRoom().enableDocumentService();
        JoinedCall.await(() -> ((ViewGroup) find(R.id.whiteboard_view_container)).getChildAt(0) != board);
        // an upload cancelled in the list now shown is not added
        upload(list, file("slides.pdf", "%PDF-1.4 /Type /Page"), false);
        row(list, 1).findViewById(R.id.iv_delete_doc).performClick();
        // The upload is cancelled in the list opened before the rebuild, and its row goes at once.
        assertEquals(1, list.getCount());
        long later = System.currentTimeMillis() + 7000;
        JoinedCall.await(() -> System.currentTimeMillis() > later);
        // After seven seconds the second participant has still not been told of slides.pdf.
        assertFalse(other.contains("added slides.pdf"));
    }

    @Test
    public void chatOpenedAsTheWhiteboardCloses() throws Exception {
        shareWhiteboard();
        find(R.id.iv_back).performClick();
        shadowOf(joined.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_positive).performClick();
        // The chat is opened before the room's answer to the close arrives.
        call.findViewById(R.id.more_setting_chat).performClick();
        // the room's answer to the close comes with the chat open: back closes the chat
        JoinedCall.await(() -> ShadowToast.showedToast("文档功能已被 420 禁用"));
        // The answer still turns the screen to portrait while the chat is open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, call.getRequestedOrientation());
        call.onBackPressed();
        // Back then closes the chat rather than the activity, and the document container ends up
        // hidden.
        assertFalse(call.isFinishing());
        JoinedCall.await(() -> call.findViewById(R.id.nvm_fragment_container).getVisibility() == View.GONE);
    }
}
