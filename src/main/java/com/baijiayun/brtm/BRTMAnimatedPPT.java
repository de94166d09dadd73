/*
 * Shows an animated slide document as a web view with a whiteboard overlay stacked in one
 * FrameLayout, and implements the document interface on top of them. Navigation calls go to the
 * web view, drawing calls to the whiteboard view, and shape erases and fetches to the shape view
 * model. The presenter reports page events back through the listener methods here. A page start
 * clears drawings; a page end stores the step flags, recomputes page size and offsets, tells the
 * document listener and requests the page's shapes. The constructor builds everything and loads
 * the page URL at once.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.doc.BRTMAnimPPTPageChangeEndModel;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.ppt.listener.BRTMAnimPPTListener;
import com.baijiayun.brtm.ppt.photoview.IOnTapListener;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.DisplayUtils;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BRTMAnimatedPPT implements IBRTMPPT, BRTMAnimPPTListener {

    private Context context;
    private FrameLayout animPPTContainer;
    private WhiteboardView animPPTWhiteboardView;
    private BRTMAnimatedWebView animWebView;
    private LPAnimatedPPTPresenter animPPTPresenter;
    private String docId;

    private BRTMSDKContextImpl sdkContext;
    private BRTMShapeViewModel shapeVM;
    /**
     * The last reported page end. It stays null until the first onPageChangeEnd, so until then
     * getCurrentPageIndex() returns 0 and eraseAllShapes() does nothing.
     */
    private BRTMAnimPPTPageChangeEndModel pageChangeEndModel;
    /**
     * Whether the current page still has an animation step ahead or behind; both are cleared when
     * a full page change starts.
     */
    private boolean hasNextStep;
    private boolean hasPreStep;
    /**
     * Page size in pixels, plus the offsets that centre it, kept so onPageSizeChanged can skip
     * unchanged reports.
     */
    private int currentWidth;
    private int currentHeight;
    private boolean canSyncPage = true;
    private boolean hasWhiteboard = false;

    /**
     * There is no page limit until setMaxPage() is called.
     */
    private int maxPage = Integer.MAX_VALUE;

    /**
     * Indexed by absolute page number in requestPageAllShapes.
     */
    private List<BRTMDocModel> docList = new ArrayList<>();
    private int offsetHeight = 0;
    private int offsetWidth = 0;

    public BRTMAnimatedPPT(Context context, BRTMSDKContextImpl sdkContext, String docId) {
        this.context = context;
        this.sdkContext = sdkContext;
        this.docId = docId;
        init();
    }

    /**
     * The presenter is built on the web view and then handed back to it, so the two refer to each
     * other before any page loads. The whiteboard is added after the web view, so it is drawn on
     * top; -1 is MATCH_PARENT for both.
     */
    public void init() {

        shapeVM = sdkContext.getShapeVM();

        animWebView = new BRTMAnimatedWebView(context);
        animPPTPresenter = new LPAnimatedPPTPresenter(animWebView, sdkContext);
        animPPTPresenter.setDocId(docId);
        animPPTPresenter.setListener(this);
        animWebView.setPresenter(animPPTPresenter);
        animPPTWhiteboardView = new WhiteboardView(context);

        animPPTWhiteboardView.initShapeHelper(sdkContext);
        animPPTWhiteboardView.setAnimPPT(true);
        // Taps on the whiteboard go to the document listener; the tapped shape is not passed on.
        animPPTWhiteboardView.setOnTapListener(new IOnTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                sdkContext.getDocumentListener().onSingleTapConfirmed();
            }

            @Override
            public void onDoubleTapConfirmed() {
                sdkContext.getDocumentListener().onDoubleTapConfirmed();
            }

            @Override
            public void onDoubleTapOnShape(Shape shape) {
                sdkContext.getDocumentListener().onDoubleTapOnShape();
            }
        });

        animPPTContainer = new FrameLayout(context);
        animPPTContainer.addView(animWebView, -1, -1);
        animPPTContainer.addView(animPPTWhiteboardView, -1, -1);

        loadUrl();
    }

    @Override
    public int getCurrentPageIndex() {
        return pageChangeEndModel != null ? pageChangeEndModel.page : 0;
    }

    @Override
    public int getTotalPage() {
        // Counts docList entries, so it is 0 until setDocList() runs, whatever the web view shows.
        return docList.size();
    }

    @Override
    public BRTMError goToPage(int page) {
        // The limit is inclusive: with maxPage 5, page 5 is sent and page 6 returns error 2004.
        if (page <= maxPage) {
            //动态ppt滑动页码
            animWebView.gotoPage(docId, page);
            return null;
        } else {
            return new BRTMError(2004, "超过最大页码");
        }
    }

    @Override
    public BRTMError pageStepForward() {
        // Plays the next animation step while one remains, and only then moves to the next page;
        // no error is ever returned.
        if (hasNextStep) {
            animWebView.nextStep();
        } else {
            animWebView.nextPage();
        }
        return null;
    }

    @Override
    public BRTMError pageStepBackward() {
        if (hasPreStep) {
            animWebView.prevStep();
        } else {
            animWebView.prevPage();
        }
        return null;
    }

    @Override
    public void setPictureHost(String pictureHost, List<String> backPictureHost) {

    }

    @Override
    public void setUserScrollEnable(boolean enable) {

    }

    @Override
    public void setPageChangeInSync(boolean sync) {
        animPPTPresenter.setPageChangeInSync(sync);
    }

    @Override
    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    @Override
    public void setShowPaintOwnerEnable(boolean enable) {
        animPPTWhiteboardView.setShowPaintOwnerEnable(enable);
    }

    @Override
    public void setZoomEnable(boolean enable) {

    }

    /**
     * sdkContext becomes null, so erase calls and presenter page callbacks must not arrive after
     * this.
     */
    @Override
    public void destroy() {
        animWebView.destroy();
        animPPTWhiteboardView.destroy();
        sdkContext = null;
    }

    @Override
    public void setShapeOperateMode(BRTMConstants.ShapeOperateMode mode) {
        animPPTWhiteboardView.setShapeOperateMode(mode);
    }

    @Override
    public void setShapeStrokeWidth(float width) {
        animPPTWhiteboardView.setShapeStrokeWidth(width);
    }

    @Override
    public void setShapeType(BRTMConstants.ShapeType type) {
        animPPTWhiteboardView.setCustomShapeType(type);
    }

    @Override
    public void setPaintColor(int color) {
        animPPTWhiteboardView.setPaintColor(color);
    }

    @Override
    public void setShapeSendListener(IBRTMShapeSendListener listener) {
        animPPTWhiteboardView.setShapeSendListener(listener);
    }

    @Override
    public void eraseSelectedShapes() {
        // The whiteboard removes the selected shapes locally and returns the shape id; the delete
        // request then uses the doc and page the whiteboard view reports.
        String shapeId = animPPTWhiteboardView.eraseShapes();

        BRTMResRoomShapeDelModel delModel = new BRTMResRoomShapeDelModel();
        delModel.docId = animPPTWhiteboardView.getDocId();
        delModel.page = animPPTWhiteboardView.getPage();
        delModel.shapeId = shapeId;
        sdkContext.getShapeVM().eraseShape(delModel);
    }

    @Override
    public void eraseAllShapes() {
        BRTMResRoomShapeDelModel delModel = new BRTMResRoomShapeDelModel();
        // Before the first onPageChangeEnd there is no page, and nothing is erased.
        if (pageChangeEndModel == null) {
            return;
        }
        // Unlike eraseSelectedShapes, the target comes from the last page end, not from the
        // whiteboard view.
        delModel.docId = pageChangeEndModel.docId;
        delModel.page = pageChangeEndModel.page;
        sdkContext.getShapeVM().eraseAllShapes(delModel);
    }

    @Override
    public void setPaintTextSize(float size) {
        animPPTWhiteboardView.setPaintTextSize(size);
    }

    @Override
    public void sendText(String text, String textId) {
        animPPTWhiteboardView.sendDrawTextConfirmed(text, textId);
    }

    @Override
    public void sendTextComplete() {
        animPPTWhiteboardView.invalidateTextBoundary();
    }

    @Override
    public void recoverInitialPage(BRTMResRoomPageChangeModel pageChangeModel) {

    }

    @Override
    public Bitmap getScreenshotOfAllShape() {
        return animPPTWhiteboardView.getScreenshotOfAllShape();
    }

    @Override
    public void enableLaserShape(boolean enable) {
        if (animPPTWhiteboardView != null) {
            animPPTWhiteboardView.enableLaserShape(enable);
        }
    }

    @Override
    public View getDocumentView() {
        return animPPTContainer;
    }

    @Override
    public void setDocList(List<BRTMDocModel> docList) {
        // Entries are copied into this class's own list, so later changes to the caller's list do
        // not reach it.
        this.docList.clear();
        this.docList.addAll(docList);
    }

    /**
     * Only loadUrl() reads this, so it takes effect on the next load.
     */
    public void setHasWhiteboard(boolean hasWhiteboard) {
        this.hasWhiteboard = hasWhiteboard;
    }

    /**
     * The avatar and the name are URL-encoded. user_type is always the Admin role, and can_page
     * is always "1" because canSyncPage is never changed here. init() calls this before
     * setHasWhiteboard() can run, so the first load uses hasWhiteboard false.
     */
    public void loadUrl() {
        String user_avatar = sdkContext.getCurrentUser().getAvatar();
        try {
            // For a user in group 0, the first load ends the query with
            // user_group=0&can_page=1&has_whiteboard=0.
            String url = BRTMConstants.BASE_ANIM_PPT_URL
                    .concat("?class_id=").concat(sdkContext.getRoomInfo().roomId)
                    .concat("&token=").concat(sdkContext.getRoomToken())
                    .concat("&user_avatar=").concat(URLEncoder.encode(user_avatar, "UTF-8"))
                    .concat("&user_name=").concat(URLEncoder.encode(sdkContext.getCurrentUser().getName(), "UTF-8"))
                    .concat("&user_number=").concat(sdkContext.getCurrentUser().getNumber())
                    .concat("&user_type=").concat(String.valueOf(BRTMConstants.BRTMUserRole.Admin.getRole()))
                    .concat("&user_group=").concat(String.valueOf(sdkContext.getCurrentUser().groupId))
                    .concat("&can_page=").concat(canSyncPage ? "1" : "0")
                    .concat("&has_whiteboard=").concat(hasWhiteboard ? "1" : "0");
            animWebView.loadUrl(url);

        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this is not expected to run; if it
            // did, no URL would load.
            e.printStackTrace();
        }
    }

    @Override
    public void onPageChangeStarted(boolean isStepChange) {
        // Step changes keep the drawings and step flags; only a move to another page clears them.
        if (!isStepChange) {
            animPPTWhiteboardView.onShapeClear();
            hasNextStep = false;
            hasPreStep = false;
        }
    }

    @Override
    public void onPageChangeEnd(BRTMAnimPPTPageChangeEndModel pageChangeEndModel) {
        // Stored even for step changes, so the step flags and the current page follow the latest
        // report.
        this.pageChangeEndModel = pageChangeEndModel;
        this.hasNextStep = pageChangeEndModel.hasNextStep;
        this.hasPreStep = pageChangeEndModel.hasPrevStep;

        // Size, offsets, selection and shapes change only with the page, so step changes stop
        // here.
        if (!pageChangeEndModel.isStepChange) {
            currentWidth = DisplayUtils.dip2px(context, pageChangeEndModel.width);
            currentHeight = DisplayUtils.dip2px(context, pageChangeEndModel.height);

            // Centres the page: a whiteboard view 1000 px wide showing an 800 px page gives an
            // offset of 100 px on each side.
            offsetWidth = (animPPTWhiteboardView.getViewWidth() - currentWidth) / 2;
            offsetHeight = (animPPTWhiteboardView.getViewHeight() - currentHeight) / 2;

            BRTMResRoomPageChangeModel brtmResRoomPageChangeModel = new BRTMResRoomPageChangeModel();
            brtmResRoomPageChangeModel.docId = pageChangeEndModel.docId;
            brtmResRoomPageChangeModel.page = pageChangeEndModel.page;
            brtmResRoomPageChangeModel.step = pageChangeEndModel.step;
            sdkContext.getDocumentListener().onPageSelected(brtmResRoomPageChangeModel);

            // Points the whiteboard at the new doc and page before that page's shapes are
            // requested.
            animPPTWhiteboardView.setIdentity(pageChangeEndModel.docId, pageChangeEndModel.page, 0);
            requestPageAllShapes(pageChangeEndModel);
        }
    }

    @Override
    public void onPageSizeChanged(int width, int height) {
        // Non-positive sizes are ignored, so the previous layout stays.
        if (width <= 0 || height <= 0) {
            return;
        }

        int newHeight = DisplayUtils.dip2px(context, height);
        int newWidth = DisplayUtils.dip2px(context, width);
        // Unlike onPageChangeEnd, these offsets come from the container's size.
        int newOffsetWidth = (animPPTContainer.getWidth() - newWidth) / 2;
        int newOffsetHeight = (animPPTContainer.getHeight() - newHeight) / 2;
        // Returning when nothing changed avoids a relayout and a shape redraw for repeated
        // reports.
        if (newHeight == currentHeight && newWidth == currentWidth && newOffsetWidth == offsetWidth && newOffsetHeight == offsetHeight) {
            return;
        }
        currentHeight = newHeight;
        currentWidth = newWidth;
        offsetHeight = newOffsetHeight;
        offsetWidth = newOffsetWidth;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The overlay stays MATCH_PARENT but is pushed right and down by the offsets, so its
        // origin sits on the page's top-left corner; a 1080 px container and a 960 px page give a
        // leftMargin of 60.
        params.leftMargin = newOffsetWidth;
        params.topMargin = newOffsetHeight;

        animPPTWhiteboardView.setLayoutParams(params);
        BRTMLogger.d("onAnimPageSizeChange ContainerWidth=" + animPPTContainer.getWidth() + ", currentWidth=" + newWidth);
        BRTMLogger.d("onAnimPageSizeChange leftMargin=" + params.leftMargin + ", topMargin=" + params.topMargin);
        // Shapes are redrawn for the new page size and position.
        animPPTWhiteboardView.invalidateShape(newWidth, newHeight, newOffsetWidth, newOffsetHeight);
    }

    @Override
    public void onPageCountChanged(String docId, int page) {
        if (this.docId.equals(docId)) {
            sdkContext.getDocumentListener().onDocumentListChanged(docId);
        }
    }

    @Override
    public void onMaxPageChanged(int maxPage) {

    }

    /**
     * With useRelativePage, the reported doc and page are requested as they are. Otherwise the
     * page indexes docList: an entry whose docId is the whiteboard id uses its pageId, any other
     * uses its index. For example, page 2 on a whiteboard entry with pageId 7 requests (whiteboard
     * id, 7). A page past the list, a null entry or no shape view model requests nothing.
     */
    public void requestPageAllShapes(BRTMAnimPPTPageChangeEndModel brtmAnimPagdChangeEndModel) {
        //直接使用页码，不用换算
        if (brtmAnimPagdChangeEndModel.useRelativePage) {
            shapeVM.requestPageAllShape(brtmAnimPagdChangeEndModel.docId, brtmAnimPagdChangeEndModel.page);
        } else {
            //超过最大页码
            if (brtmAnimPagdChangeEndModel.page >= docList.size()) {
                return;
            }
            if (shapeVM == null || docList.get(brtmAnimPagdChangeEndModel.page) == null) {
                return;
            }
            int page = BRTMConstants.WHITEBOARD_DOC_ID.equals(docList.get(brtmAnimPagdChangeEndModel.page).docId) ? docList.get(brtmAnimPagdChangeEndModel.page).pageId : docList.get(brtmAnimPagdChangeEndModel.page).index;
            shapeVM.requestPageAllShape(docList.get(brtmAnimPagdChangeEndModel.page).docId, page);
        }
    }
}
