/*
 * Shows one room document by wrapping a slide view, either static or animated, behind
 * IBRTMDocument. init settles the document id, loads its pages from the document view model,
 * builds the view and subscribes to page-list changes, page turns and page deletes from the room.
 * updatePPTView builds a new view only when none exists or the type the room calls for changes;
 * otherwise it refreshes the page list. Shapes drawn in the view come back through the
 * IBRTMShapeSendListener methods, which map view pages to room pages and pass models to the shape
 * view model. Methods forwarding to brtmPPT need init to have built it.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.BRTMWhiteboardViewInfo;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeMultipleModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.LaserShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.BRTMShapeConverter;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.util.ShapeUtils;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;

import app.room.callbacks.PageChangePredicate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class BRTMDocument implements IBRTMDocument, IBRTMShapeSendListener {
    private BRTMDocumentViewModel documentVM;
    private BRTMSDKContextImpl sdkContext;
    private IBRTMPPT brtmPPT;
    /**
     * Read only when updatePPTView picks a type, so setAnimatedDocumentEnable takes effect at init
     * or at the next page-list change.
     */
    private boolean enableAnimPPT = true;
    private String docId;
    private boolean enableLaserShape = true;
    /**
     * Pages of the current document as the view model reports them; each new slide view receives
     * this list.
     */
    private List<BRTMDocModel> docList = new ArrayList<>();
    /**
     * Type of the slide view last built; STATIC until updatePPTView first runs.
     */
    private BRTMDocumentType documentViewType = BRTMDocumentType.STATIC;
    private Context context;
    /**
     * Holds the three subscriptions made in init and is disposed in destroy.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private BRTMConstants.ShapeType currentShapeType = BRTMConstants.ShapeType.Doodle;

    public BRTMDocument(Context context, BRTMSDKContextImpl sdkContext) {
        this.sdkContext = sdkContext;
        this.context = context;
    }

    @Override
    public void enableLaserShape(boolean enableLeaser) {
        this.enableLaserShape = enableLeaser;
        if (brtmPPT != null) {
            brtmPPT.enableLaserShape(enableLeaser);
        }
    }

    /**
     * Linear search for the entry whose docId and index both match. It returns null when none
     * does, and the shape senders then drop the shape.
     */
    private BRTMDocModel getDocModel(String docId, int pageOfCurrentDoc) {
        for (BRTMDocModel docModel : docList) {
            if (docId.equals(docModel.docId) && docModel.index == pageOfCurrentDoc) {
                return docModel;
            }
        }
        return null;
    }

    /**
     * Builds a new slide view of the given type and gives it the laser setting, this object as
     * shape listener and the page list. If the view model holds an initial page for this docId,
     * the view starts from it.
     */
    private void initPPT(BRTMDocumentType documentViewType) {
        if (documentViewType == BRTMDocumentType.STATIC) {
            brtmPPT = new BRTMStaticPPT(context, sdkContext);
            // Only the static view is given the partner's default and backup picture hosts.
            brtmPPT.setPictureHost(sdkContext.getPartnerConfig().defaultPicHost, sdkContext.getPartnerConfig().backupPicHosts);
        } else {
            brtmPPT = new BRTMAnimatedPPT(context, sdkContext, docId);
        }
        brtmPPT.enableLaserShape(enableLaserShape);
        brtmPPT.setShapeSendListener(this);
        brtmPPT.setDocList(docList);
        BRTMResRoomPageChangeModel model = documentVM.getInitialPageModel(docId);
        if (model != null && model.docId.equals(docId)) {
            BRTMLogger.e("initPPT " + model.docId + ", " + model.page);
            brtmPPT.recoverInitialPage(model);
        }
    }

    /**
     * 根据条件创建一个白板View
     */
    private void updatePPTView() {
        BRTMDocumentType targetPPTViewType = getTargetPPTViewType();
        if (brtmPPT == null) {
            initPPT(targetPPTViewType);
        } else {
            // Example: when the page list gains a page with a pptUrl, the target turns from STATIC
            // to ANIMATED and an animated view replaces the static one; with no type change only
            // the page list is passed on.
            if (targetPPTViewType != documentViewType) {
                initPPT(targetPPTViewType);
            } else {
                brtmPPT.setDocList(docList);
            }
        }

        documentViewType = targetPPTViewType;
    }

    /**
     * Returns ANIMATED only on API 21 or later, with animation enabled and an animated page in the
     * room; every other case gives STATIC.
     */
    private BRTMDocumentType getTargetPPTViewType() {
        //小于安卓5.0，不支持
        if (Build.VERSION.SDK_INT < 21) {
            return BRTMDocumentType.STATIC;
        }
        //是否启用动画文档；默认启用；
        if (enableAnimPPT) {
            //判断房间内是否包含动画PPT
            if (didRoomContainsAnimPPT()) {
                return BRTMDocumentType.ANIMATED;
            }
            return BRTMDocumentType.STATIC;
        }
        return BRTMDocumentType.STATIC;
    }

    public boolean didRoomContainsAnimPPT() {
        // Reloads docList from the view model when it is empty, so calling this public method can
        // replace the cached list.
        if (BRTMUtils.isEmptyList(docList)) {
            docList = documentVM.getDocumentList(docId);
        }
        if (BRTMUtils.isEmptyList(docList)) {
            return false;
        }
        for (BRTMDocModel docModel : docList) {
            //只看当前文档（未指定文档时看全部）是否带有动画课件地址
            if ((TextUtils.isEmpty(docId) || docId.equals(docModel.docId)) && !TextUtils.isEmpty(docModel.pptUrl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearAllShapes() {
        brtmPPT.eraseAllShapes();
    }

    @Override
    public void clearSelectedShapes() {
        brtmPPT.eraseSelectedShapes();
    }

    @Override
    public BRTMError addPageToDocument(String docId) {
        // Only the whiteboard document accepts new pages; any other id gets error 2003.
        if (!BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            return new BRTMError(2003, "docId非法");
        }
        return documentVM.addPageToDocument(docId);
    }

    @Override
    public BRTMError deletePageFromDocument(String docId, int pageIndex) {
        if (!BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            return new BRTMError(2003, "docId非法");
        }
        // Checks against a fresh list from the view model, not the cached docList. With three
        // pages, index 3 gives error 2000; with a single page, any valid index gives 3002.
        // Otherwise the page is deleted by its pageId, and null means success.
        List<BRTMDocModel> docList = documentVM.getDocumentList(docId);
        if (pageIndex < 0 || pageIndex >= docList.size()) {
            return new BRTMError(2000, "下标越界");
        }
        if (docList.size() == 1) {
            return new BRTMError(3002, "最后一页，不允许删除");
        }
        documentVM.deletePageFromDocument(docId, docList.get(pageIndex).pageId);
        return null;
    }

    @Override
    public void destroy() {
        context=null;
        documentVM=null;
        if(brtmPPT!=null){
            brtmPPT.destroy();
        }
        // Disposing stops the subscription callbacks, which read documentVM and brtmPPT.
        compositeDisposable.dispose();
    }

    @Override
    public void eraseShape(Shape shape, String docId, int page) {
        // The shape is named by its id on the given doc and page; no page lookup is done here.
        BRTMResRoomShapeDelModel model = new BRTMResRoomShapeDelModel();
        model.docId = docId;
        model.page = page;
        model.shapeId = shape.id;
        sdkContext.getShapeVM().eraseShape(model, false);
    }

    @Override
    public int getCurrentPageIndex() {
        return brtmPPT.getCurrentPageIndex();
    }

    /**
     * get the id of current document
     */
    /**
     * 获取当前文档的 id
     */
    @Override
    public String getDocumentId() {
        return docId;
    }

    /**
     * get the type of document, static image or animated ppt
     */
    /**
     * 获取当前文档的类型，静态图片或者动态课件
     */
    @Override
    public BRTMDocumentType getDocumentType() {
        // Type of the view last built by updatePPTView; STATIC if none was built.
        return documentViewType;
    }

    @Override
    public Bitmap getScreenshotOfAllShape() {
        return brtmPPT.getScreenshotOfAllShape();
    }

    /**
     * 获取当前画笔类型
     *
     * @return 当前画笔类型
     */
    @Override
    public BRTMConstants.ShapeType getShapeType() {
        return currentShapeType;
    }

    @Override
    public int getTotalPage() {
        return brtmPPT.getTotalPage();
    }

    @Override
    public View getView() {
        return brtmPPT.getDocumentView();
    }

    @Override
    public BRTMError goToPage(int index) {
        return brtmPPT.goToPage(index);
    }

    /**
     * initialize a document, which should be called before attaching current document to a view
     */
    /**
     * 初始化一个文档，在将这个文档添加到视图前调用
     *
     * @param docId 文档的 id
     */
    @Override
    public void init(String docId) {
        this.docId = docId;
        documentVM = sdkContext.getDocumentVM();
        docList = documentVM.getDocumentList(docId);
        // When the requested id has no pages, the first document the view model lists is used
        // instead. If the room has no documents, init returns without building a view or
        // subscribing, and brtmPPT stays null.
        if (BRTMUtils.isEmptyList(docList)) {
            if (BRTMUtils.isEmptyList(documentVM.getDocAllRes().docList)) {
                return;
            }
            this.docId = documentVM.getDocAllRes().docList.get(0).id;
            docList = documentVM.getDocumentList(this.docId);
        }
        updatePPTView();

        // A list change for this doc, or for any doc when docId is empty, reloads the pages, may
        // swap the view type and then reaches the app's document listener if one is set.
        compositeDisposable.add(documentVM.getObservableOfDocListChange().
                filter(s ->
                        (TextUtils.isEmpty(this.docId) || this.docId.equals(s))
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    docList = documentVM.getDocumentList(this.docId);
                    updatePPTView();
                    if(sdkContext.getDocumentListener()!=null){
                        sdkContext.getDocumentListener().onDocumentListChanged(s);
                    }
                })
        );

        // Room page turns move only the static view, and turns made by the current user are
        // skipped. The cast to BRTMStaticPPT relies on the STATIC filter before it.
        compositeDisposable.add(documentVM.getObservableOfPageChange()
                .filter(docChangeModel -> documentViewType == BRTMDocumentType.STATIC)
                .filter(docChangeModel -> (TextUtils.isEmpty(this.docId) || this.docId.equals(docChangeModel.docId)))
                .filter(new PageChangePredicate(this)::test)
                .filter(docChangeModel -> !BRTMUtils.equals(docChangeModel.userId, sdkContext.getCurrentUser().getUserId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(brtmResRoomPageChangeModel -> {
                    ((BRTMStaticPPT) brtmPPT).goToPage(brtmResRoomPageChangeModel.page, false);
                })
        );

        // As with page turns, the page to show after a delete is set in static mode only; the
        // animated slides' page hears of the delete itself.
        compositeDisposable.add(documentVM.getObservableOfPageDelete()
                .filter(docDelModel -> documentViewType == BRTMDocumentType.STATIC)
                .filter(docDelModel -> TextUtils.isEmpty(this.docId) || this.docId.equals(docDelModel.docId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(brtmResRoomPageDelResModel -> {
                    boolean isSelf = BRTMUtils.equals(brtmResRoomPageDelResModel.userId, sdkContext.getCurrentUser().getUserId());
                    ((BRTMStaticPPT) brtmPPT).goToPage(brtmResRoomPageDelResModel.page, isSelf);
                })
                );
    }

    /**
     * 若要发激光笔的 shape，使用此方法向服务器请求激光笔的状态更新
     *
     * @param shape shape 数据
     * @param viewInfo 视图信息
     */
    @Override
    public void laserShapeUpdate(Shape shape, BRTMWhiteboardViewInfo viewInfo) {
        // A null shape sends nothing.
        if (shape == null) {
            return;
        }

        int pageIndex;
        String docId;

        if (viewInfo.useRelativePage) {
            docId = viewInfo.docId;
            pageIndex = viewInfo.pageOfCurrentDoc;
        } else {
            // Unlike sendShape, the page is taken by its position in docList, not searched by
            // docId and index.
            BRTMDocModel docModel = docList.get(viewInfo.pageOfCurrentDoc);
            // the whiteboard's pages go by their ids, as in sendShape
            pageIndex = BRTMConstants.WHITEBOARD_DOC_ID.equals(docModel.docId) ? docModel.pageId : docModel.index;
            docId = docModel.docId;
        }

        BRTMResRoomShapeSingleModel model = new BRTMResRoomShapeSingleModel();
        model.shape = BRTMShapeConverter.getModelFromShape(shape, viewInfo.viewWidth, viewInfo.viewHeight, viewInfo.offsetWidth, viewInfo.offsetHeight, 1);
        model.docId = docId;
        model.page = pageIndex;

        // The model is built for any shape, but only a LaserShape is sent; other types are
        // dropped.
        if (shape instanceof LaserShape) {
            sdkContext.getShapeVM().requestShapeLaserUpdate(model);
        }
    }

    @Override
    public BRTMError pageStepBackward() {
        return brtmPPT.pageStepBackward();
    }

    @Override
    public BRTMError pageStepForward() {
        return brtmPPT.pageStepForward();
    }

    @Override
    public void sendShape(Shape shape, BRTMWhiteboardViewInfo viewInfo) {
        int pageIndex;
        String docId;

        if (viewInfo.useRelativePage) {
            docId = viewInfo.docId;
            pageIndex = viewInfo.pageOfCurrentDoc;
        } else {
            // Without relative pages, the view's docId and page index are looked up in docList,
            // and a page that is not found drops the shape silently.
            BRTMDocModel model = getDocModel(viewInfo.docId, viewInfo.pageOfCurrentDoc);
            if (model == null) {
                return;
            }
            pageIndex = model.index;
            docId = model.docId;
        }

        BRTMResRoomShapeSingleModel model = new BRTMResRoomShapeSingleModel();
        // DoodleShape converts with a last argument of 0 and every other shape with 1.
        model.shape = BRTMShapeConverter.getModelFromShape(shape, viewInfo.viewWidth, viewInfo.viewHeight, viewInfo.offsetWidth, viewInfo.offsetHeight, shape instanceof DoodleShape ? 0 : 1);
        model.docId = docId;
        // Whiteboard pages are addressed by pageId. Relative pages pass the view's number through;
        // otherwise the pageId comes from docList at the matched index, so a whiteboard page with
        // index 2 and pageId 7 is sent as page 7. That lookup treats a page's index as its
        // position in docList.
        if (BRTMConstants.WHITEBOARD_DOC_ID.equals(model.docId)) {
            if (viewInfo.useRelativePage) {
                model.page = viewInfo.pageOfCurrentDoc;
            } else {
                model.page = docList.get(pageIndex).pageId;
            }
        } else {
            model.page = pageIndex;
        }
        model.shape.dashType = viewInfo.dashType;

        sdkContext.getShapeVM().requestShapeAdd(model, viewInfo.hasAppend);
    }

    @Override
    public void sendShapeAppend(Shape shape, BRTMWhiteboardViewInfo viewInfo, int timeOffset) {
        // Resolves doc and page as sendShape does but always converts with 0. It then records
        // whether this is the last append and stores timeOffset in the shape's index field.
        int pageIndex;
        String docId;

        if (viewInfo.useRelativePage) {
            docId = viewInfo.docId;
            pageIndex = viewInfo.pageOfCurrentDoc;
        } else {
            BRTMDocModel model = getDocModel(viewInfo.docId, viewInfo.pageOfCurrentDoc);
            if (model == null) {
                return;
            }
            pageIndex = model.index;
            docId = model.docId;
        }

        BRTMResRoomShapeSingleModel model = new BRTMResRoomShapeSingleModel();
        model.shape = BRTMShapeConverter.getModelFromShape(shape, viewInfo.viewWidth, viewInfo.viewHeight, viewInfo.offsetWidth, viewInfo.offsetHeight, 0);
        model.docId = docId;
        if (BRTMConstants.WHITEBOARD_DOC_ID.equals(model.docId)) {
            if (viewInfo.useRelativePage) {
                model.page = viewInfo.pageOfCurrentDoc;
            } else {
                model.page = docList.get(pageIndex).pageId;
            }
        } else {
            model.page = pageIndex;
        }
        model.shape.isEnd = viewInfo.isEnd;
        model.shape.index = timeOffset;

        sdkContext.getShapeVM().requestShapeAppend(model);
    }

    @Override
    public void sendText(String text, String flagId) {
        brtmPPT.sendText(text, flagId);
    }

    @Override
    public void sendTextComplete() {
        brtmPPT.sendTextComplete();
    }

    @Override
    public void setAnimatedDocumentEnable(boolean enable) {
        this.enableAnimPPT = enable;
    }

    @Override
    public void setMaxPage(int maxPage) {
        brtmPPT.setMaxPage(maxPage);
    }

    @Override
    public void setPageChangeInSync(boolean inSync) {
        brtmPPT.setPageChangeInSync(inSync);
    }

    @Override
    public void setPaintColor(int color) {
        brtmPPT.setPaintColor(color);
    }

    @Override
    public void setPaintTextBold(boolean bold) {
        // Bold and italic are static fields on ShapeUtils, so they apply to every document in the
        // process and bypass brtmPPT.
        ShapeUtils.isFontWeight = bold;
    }

    @Override
    public void setPaintTextItalic(boolean italic) {
        ShapeUtils.isFontItalic = italic;
    }

    @Override
    public void setPaintTextSize(float textSize) {
        // Clamps to [0.0001, 1.0]: 1.5 becomes 1.0, and 0 or a negative size becomes 0.0001.
        textSize = Math.max(0.0001f, Math.min(1.0f, textSize));
        brtmPPT.setPaintTextSize(textSize);
    }

    @Override
    public void setShapeOperateMode(BRTMConstants.ShapeOperateMode mode) {
        brtmPPT.setShapeOperateMode(mode);
    }

    @Override
    public void setShapeStrokeWidth(float strokeWidth) {
        brtmPPT.setShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void setShapeType(BRTMConstants.ShapeType type) {
        // Stored here as well, so getShapeType answers without asking the view.
        currentShapeType = type;
        brtmPPT.setShapeType(type);
    }

    @Override
    public void setShowShapeAuthor(boolean show) {
        brtmPPT.setShowPaintOwnerEnable(show);
    }

    @Override
    public void setUserScrollEnable(boolean enable) {
        brtmPPT.setUserScrollEnable(enable);
    }

    @Override
    public void setZoomEnable(boolean enable) {
        brtmPPT.setZoomEnable(enable);
    }

    @Override
    public void shapeUpdate(List<Shape> shapeList, BRTMWhiteboardViewInfo viewInfo) {
        // Every shape in the batch goes under one doc and page resolved from viewInfo. A null list
        // or an unmatched page sends nothing.
        if (shapeList == null) {
            return;
        }
        int pageIndex;
        String docId;

        if (viewInfo.useRelativePage) {
            docId = viewInfo.docId;
            pageIndex = viewInfo.pageOfCurrentDoc;
        } else {
            BRTMDocModel model = getDocModel(viewInfo.docId, viewInfo.pageOfCurrentDoc);
            if (model == null) {
                return;
            }
            // the whiteboard's pages go by their ids, as in sendShape
            pageIndex = BRTMConstants.WHITEBOARD_DOC_ID.equals(model.docId) ? model.pageId : model.index;
            docId = model.docId;
        }

        BRTMResRoomShapeMultipleModel model = new BRTMResRoomShapeMultipleModel();
        ArrayList<BRTMShapeModel> multiShapeList = new ArrayList<>();
        for (Shape shape : shapeList) {
            multiShapeList.add(BRTMShapeConverter.getModelFromShape(
                    shape,
                    viewInfo.viewWidth,
                    viewInfo.viewHeight,
                    viewInfo.offsetWidth,
                    viewInfo.offsetHeight,
                    1));
        }
        model.shapeList = multiShapeList;
        model.docId = docId;
        model.page = pageIndex;

        sdkContext.getShapeVM().requestShapeUpdate(model);
    }
}
