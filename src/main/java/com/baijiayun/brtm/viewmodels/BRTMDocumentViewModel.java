/*
 * Keeps a local mirror of the room's document list, updated on the main thread from room-server
 * events. A full list replaces the mirror, added and deleted documents change it, and whiteboard
 * page events rewrite the whiteboard's page ids. Each change is announced on docListChange with
 * the document id, and the SDK's document listener is called. The last known page of each document
 * is kept per id and serves the first page shown. Page requests go to the room server and their
 * results return as events. Uploads and conversion queries go through the web server and report to
 * callbacks.
 */
package com.baijiayun.brtm.viewmodels;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocTranslateProgressModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomWhiteboardModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMDocumentManager;

import e.c.a.b.ProgressCallback;
import e.d.r0.handler.DocTranslateProgressConsumer;
import e.d.r0.handler.DocUploadResultConsumer;
import e.d.r0.handler.DocumentAbilitiesConsumer;
import e.d.r0.handler.ErrorWrapConsumer;
import e.d.r0.handler.FailureCallbackConsumer;
import e.d.r0.handler.RequestFailureConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's documents as the room server reports them (doc_all_res, then doc_add / doc_del and
 * the whiteboard's page_add / page_del), the page each document is on, and the document HTTP
 * requests. Page i of a document has the picture urlPrefix + (i + 1) + ".png"; the pages of the
 * whiteboard (document "0") all have the whiteboard background.
 */
public class BRTMDocumentViewModel extends BRTMBaseViewModel implements IBRTMDocumentManager {
    /**
     * Replaced whole on each full-list event; its docList is never null, so the add and delete
     * handlers can use it directly.
     */
    private BRTMResRoomDocAllModel docAllRes = new BRTMResRoomDocAllModel();
    /**
     * Keyed by document id; holds the last full-list position or page-change event for that
     * document.
     */
    private final Map<String, BRTMResRoomPageChangeModel> currentPages = new HashMap<>();
    private final PublishSubject<String> docListChange = PublishSubject.create();
    private String whiteboardBackgroundImageUrl;
    private float whiteboardAspectRation;
    private ImageView.ScaleType whiteboardScaleType = ImageView.ScaleType.FIT_CENTER;

    public BRTMDocumentViewModel(IBRTMSDKContext sdkContext) {
        super(sdkContext);
        docAllRes.docList = new ArrayList<>();
        // Each abilities event first passes through DocumentAbilitiesConsumer, then asks for the
        // full list only while the document service is enabled.
        compositeDisposable.add(sdkContext.getRoomServer().getObservableOfRTMAbilitiesChange()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new DocumentAbilitiesConsumer(this))
                .subscribe(model -> {
                    // the documents are asked for once the service is on, by whoever turned it on
                    if (sdkContext.getRoomServer().isDocumentEnable()) {
                        sdkContext.getRoomServer().requestDocAllReq();
                    }
                }));
        compositeDisposable.add(sdkContext.getRoomServer().getObservableOfDocAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.docList == null) {
                        model.docList = new ArrayList<>();
                    }
                    // The new model replaces the old one, so documents added only locally before
                    // this event are dropped.
                    docAllRes = model;
                    BRTMResRoomPageChangeModel page = new BRTMResRoomPageChangeModel();
                    page.docId = model.docId;
                    page.page = model.page;
                    page.pageId = model.pageId;
                    // Seeds the starting page from the full list's own docId, page and pageId.
                    currentPages.put(model.docId, page);
                    if (getDocumentListener() != null) {
                        getDocumentListener().onAllDocumentsReceived(model);
                    }
                }));
        compositeDisposable.add(sdkContext.getRoomServer().getObservableOfDocAdd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    docAllRes.docList.add(model.doc);
                    // Subscribers to docListChange get only the id and must re-read the list
                    // through getDocumentList.
                    docListChange.onNext(model.doc.id);
                    if (getDocumentListener() != null) {
                        getDocumentListener().onDocumentAdded(model);
                    }
                }));
        compositeDisposable.add(sdkContext.getRoomServer().getObservableOfDocDel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    BRTMDocumentModel document = getDocument(model.docId);
                    // When no document has this id, remove(null) leaves the list unchanged, but
                    // the change is still announced.
                    docAllRes.docList.remove(document);
                    currentPages.remove(model.docId);
                    docListChange.onNext(model.docId);
                    if (getDocumentListener() != null) {
                        getDocumentListener().onDocumentDeleted(model);
                    }
                }));
        compositeDisposable.add(sdkContext.getRoomServer().getObservableOfWhiteboardAdd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    BRTMDocumentModel whiteboard = getDocument(model.docId);
                    if (whiteboard != null) {
                        // Appends the new page id: [5, 9] plus page 12 becomes [5, 9, 12] with
                        // totalPages 3; a null array counts as empty.
                        int[] pageIds = whiteboard.pageInfoModel.pageIds == null ? new int[0] : whiteboard.pageInfoModel.pageIds;
                        int[] newPageIds = new int[pageIds.length + 1];
                        System.arraycopy(pageIds, 0, newPageIds, 0, pageIds.length);
                        newPageIds[pageIds.length] = model.pageId;
                        whiteboard.pageInfoModel.pageIds = newPageIds;
                        whiteboard.pageInfoModel.totalPages = newPageIds.length;
                    }
                    docListChange.onNext(model.docId);
                    if (getDocumentListener() != null) {
                        getDocumentListener().onWhiteboardPageAdded();
                    }
                }));
        compositeDisposable.add(sdkContext.getRoomServer().getObservableOfWhiteboardDel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    BRTMDocumentModel whiteboard = getDocument(model.docId);
                    if (whiteboard != null && whiteboard.pageInfoModel.pageIds != null) {
                        List<Integer> kept = new ArrayList<>();
                        // Every entry equal to the deleted id is dropped, duplicates included; [5,
                        // 9, 9] minus 9 leaves [5].
                        for (int pageId : whiteboard.pageInfoModel.pageIds) {
                            if (pageId != model.pageId) {
                                kept.add(pageId);
                            }
                        }
                        int[] pageIds = new int[kept.size()];
                        for (int i = 0; i < pageIds.length; i++) {
                            pageIds[i] = kept.get(i);
                        }
                        whiteboard.pageInfoModel.pageIds = pageIds;
                        whiteboard.pageInfoModel.totalPages = pageIds.length;
                    }
                    docListChange.onNext(model.docId);
                    if (getDocumentListener() != null) {
                        getDocumentListener().onWhiteboardPageDeleted();
                    }
                }));
        // Unlike the other subscriptions this one has no observeOn, so it may run off the main
        // thread; the lock pairs it with getInitialPageModel.
        compositeDisposable.add(sdkContext.getRoomServer().getObservableOfPageChange()
                .subscribe(model -> {
                    synchronized (currentPages) {
                        currentPages.put(model.docId, model);
                    }
                }));
    }

    private IBRTMDocumentListener getDocumentListener() {
        return getLPSDKContext().getDocumentListener();
    }

    private BRTMDocumentModel getDocument(String docId) {
        // Linear search by id; a null docId or an unknown id returns null.
        for (BRTMDocumentModel document : docAllRes.docList) {
            if (document.id != null && document.id.equals(docId)) {
                return document;
            }
        }
        return null;
    }

    /**
     * A copy of the documents as last reported: the animated-slide page's presenter edits its own.
     */
    public BRTMResRoomDocAllModel getDocAllRes() {
        // A round trip through JSON gives a deep copy, so the caller's edits never reach the
        // mirror.
        return BRTMJsonUtils.parseJsonObject(BRTMJsonUtils.toJsonObject(docAllRes), BRTMResRoomDocAllModel.class);
    }

    /**
     * The pages of one document, or of all documents when docId is empty.
     */
    @Override
    public List<BRTMDocModel> getDocumentList(String docId) {
        List<BRTMDocModel> pages = new ArrayList<>();
        for (BRTMDocumentModel document : docAllRes.docList) {
            // A null or empty docId matches every document; otherwise only the document with that
            // exact id is kept.
            if (docId != null && !docId.isEmpty() && !docId.equals(document.id)) {
                continue;
            }
            boolean isWhiteboard = BRTMConstants.WHITEBOARD_DOC_ID.equals(document.id);
            int[] pageIds = document.pageInfoModel == null ? null : document.pageInfoModel.pageIds;
            // The whiteboard's page count comes from its page-id array, and any other document's
            // from totalPages; a missing pageInfoModel gives zero pages.
            int count = isWhiteboard ? (pageIds == null ? 0 : pageIds.length)
                    : (document.pageInfoModel == null ? 0 : document.pageInfoModel.totalPages);
            for (int i = 0; i < count; i++) {
                BRTMDocModel page = new BRTMDocModel();
                page.docId = document.id;
                page.index = i;
                page.page = i;
                // A document with totalPages 3 and prefix P gives pageIds 0, 1, 2 and pictures
                // P1.png, P2.png, P3.png; whiteboard pageIds [5, 9] give pageIds 5 and 9 at
                // indexes 0 and 1.
                page.pageId = isWhiteboard ? pageIds[i] : i;
                page.url = isWhiteboard ? whiteboardBackgroundImageUrl : document.pageInfoModel.urlPrefix + (i + 1) + ".png";
                page.pptUrl = document.pptUrl;
                pages.add(page);
            }
        }
        return pages;
    }

    /**
     * The page the document was last turned to, as a list position; null when none is known.
     */
    public BRTMResRoomPageChangeModel getInitialPageModel(String docId) {
        BRTMResRoomPageChangeModel model;
        synchronized (currentPages) {
            model = currentPages.get(docId);
        }
        // Whiteboard positions are kept as page ids and turned here into list indexes: with
        // pageIds [5, 9] and model.pageId 9, page becomes 1; an id not found leaves page as it
        // was.
        if (model != null && BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            List<BRTMDocModel> pages = getDocumentList(docId);
            for (BRTMDocModel page : pages) {
                if (page.pageId == model.pageId) {
                    // This writes into the stored model itself, so the index stays in
                    // currentPages.
                    model.page = page.index;
                }
            }
        }
        return model;
    }

    public BRTMError addPageToDocument(String docId) {
        // Returns null at once; the new page appears only when the room server's page_add event
        // reaches the whiteboard-add subscription.
        getLPSDKContext().getRoomServer().requestAddWhiteboard();
        return null;
    }

    public void deletePageFromDocument(String docId, int pageId) {
        // The whiteboard-del subscription updates the local page list when the server confirms the
        // deletion.
        getLPSDKContext().getRoomServer().requestDeleteWhiteboard(pageId);
    }

    public Observable<String> getObservableOfDocListChange() {
        // Emits the id of each document whose pages or presence changed, on the main thread.
        return docListChange;
    }

    public Observable<BRTMResRoomPageChangeModel> getObservableOfPageChange() {
        return getLPSDKContext().getRoomServer().getObservableOfPageChange().toObservable();
    }

    public Observable<BRTMResRoomWhiteboardModel> getObservableOfPageDelete() {
        return getLPSDKContext().getRoomServer().getObservableOfWhiteboardDel().toObservable();
    }

    public Observable<String> getObservableOfJSCommandNotifier() {
        return getLPSDKContext().getRoomServer().getObservableOfJSCommandNotifier();
    }

    /**
     * Sends a message of the animated-slide page to the room server as it is.
     */
    public void sendJsCommand(String command) {
        getLPSDKContext().getRoomServer().sendRequest(BRTMJsonUtils.toJsonObject(command));
    }

    public float getWhiteboardAspectRation() {
        return whiteboardAspectRation;
    }

    public ImageView.ScaleType getWhiteboardScaleType() {
        return whiteboardScaleType;
    }

    @Override
    public void setWhiteboardBackgroundImageUrl(String url) {
        // The "brtmUrl" entry of brtc_config, when set, takes the place of the picture's host too.
        String brtmUrl = BRTMUtils.getBrtmUrl(getLPSDKContext().getContext());
        this.whiteboardBackgroundImageUrl = brtmUrl == null || url == null ? url : url.replaceFirst("^\\w+://[^/]+", brtmUrl);
    }

    @Override
    public void setWhiteboardAspectRation(float ratio) {
        this.whiteboardAspectRation = ratio;
    }

    @Override
    public void setWhiteboardScaleType(ImageView.ScaleType scaleType) {
        this.whiteboardScaleType = scaleType;
    }

    @Override
    public void setLaserBitmap(Bitmap bitmap) {
        // A static field, so the bitmap applies to every room in the process.
        BRTMConstants.LASER_BITMAP = bitmap;
    }

    @Override
    public BRTMError uploadDocument(String path, boolean isAnimPPT, ProgressCallback callback) {
        // A missing path, or one that names a directory, fails at once with error 2000 and no
        // request is made.
        if (path == null || !new File(path).isFile()) {
            return new BRTMError(2000, "文件不存在");
        }
        // Progress and the result go to the callback; a null return only means the request was
        // started.
        compositeDisposable.add(getLPSDKContext().getBrtmWebServer()
                .requestUploadDocumentWithProgress(getLPSDKContext().getRoomToken(), path, isAnimPPT, !isAnimPPT)
                .subscribe(callback::onResponse, new ErrorWrapConsumer(callback)));
        return null;
    }

    @Override
    public void requestDocumentTransferProgress(String fileId, IBRTMResponseCallback<BRTMDocTranslateProgressModel> callback) {
        // Only the room id, the room token and the file id are sent; the answer is handed to
        // DocTranslateProgressConsumer with the same fileId.
        compositeDisposable.add(getLPSDKContext().getBrtmWebServer()
                .requestTransferProgress(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getRoomToken(), fileId)
                .subscribe(new DocTranslateProgressConsumer(fileId, callback), new RequestFailureConsumer(callback)));
    }

    @Override
    public void requestTransferredDocument(BRTMUploadDocModel uploadDocModel, IBRTMResponseCallback<BRTMDocumentModel> callback) {
        // The upload's numeric fileId is sent as a string, and DocUploadResultConsumer gets this
        // view model together with the upload model.
        compositeDisposable.add(getLPSDKContext().getBrtmWebServer()
                .requestDocumentImages(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getRoomToken(), String.valueOf(uploadDocModel.fileId))
                .subscribe(new DocUploadResultConsumer(this, uploadDocModel, callback), new FailureCallbackConsumer(callback)));
    }

    @Override
    public void requestDocumentDelete(String docId) {
        // The local list changes only when the room server's doc_del event arrives.
        getLPSDKContext().getRoomServer().requestDocDelete(docId);
    }
}
