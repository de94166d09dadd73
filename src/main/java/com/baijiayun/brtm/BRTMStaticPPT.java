/*
 * Shows a document's pages in a ViewPager2 whose adapter renders each page; the page view for a
 * position is found by a tag equal to that position. A page selection, from a swipe or from
 * goToPage and the step methods, goes through requestPageChange. That method sends the change to
 * the room server only when syncing is on and a trigger flag is set, and it always notifies the
 * document listener. Shape actions go either to the adapter for all pages or to the current page's
 * WhiteboardView, and erasures are sent to the shape view model. Navigation bounds are checked
 * against the list from setDocList, so pages exist only after it is called.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class BRTMStaticPPT implements IBRTMPPT {

    private ViewPager2 viewPager2;
    private BRTMStaticPPTAdapter staticPPTAdapter;
    private Context context;
    private BRTMSDKContextImpl sdkContext;


    private List<BRTMDocModel> docList = new ArrayList<>();
    /**
     * Set by onPageSelected and recoverInitialPage; it can point past docList if the list is
     * shorter.
     */
    private int currentPosition;

    //标志位，判断是否需要通知服务其切页了
    private boolean shouldSendPageChangeTrigger = false;
    /**
     * When false, page changes are never sent to the server, but the document listener is still
     * told.
     */
    private boolean pageChangeInSync = true;


    public BRTMStaticPPT(Context context, BRTMSDKContextImpl sdkContext) {
        this.context = context;
        this.sdkContext = sdkContext;
        init();
    }

    /**
     * Default leaves room for maxPage + 1 in pageStepForward: MAX_VALUE - 1 + 1 is MAX_VALUE,
     * while MAX_VALUE + 1 would wrap negative.
     */
    private int maxPage = Integer.MAX_VALUE - 1;

    /**
     * Remembers the user's scroll setting so setShapeOperateMode does not turn swiping back on.
     */
    private boolean scrollEnable = true;

    private void init() {
        staticPPTAdapter = new BRTMStaticPPTAdapter(sdkContext);
        staticPPTAdapter.setHasStableIds(true);

        viewPager2 = new ViewPager2(context);
        viewPager2.setAdapter(staticPPTAdapter);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // 1: 用户正在拖动
                if (state == 1) {
                    shouldSendPageChangeTrigger = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Position is stored before the bounds check; positions with no model are neither
                // reported nor given to the listener.
                currentPosition = position;
                if (position >= docList.size()) {
                    return;
                }
                requestPageChange();
                // Reset after each handled selection, so a later selection is reported only if
                // something sets the flag again.
                shouldSendPageChangeTrigger = false;
            }
        });
    }

    private void requestPageChange() {
        BRTMResRoomPageChangeModel pageChangeModel = BRTMResRoomPageChangeModel.covert(docList.get(currentPosition));
        if (pageChangeInSync && shouldSendPageChangeTrigger) {
            // Whiteboard pages are addressed by pageId, other documents by page number.
            if (BRTMConstants.WHITEBOARD_DOC_ID.equals(pageChangeModel.docId)) {
                sdkContext.getRoomServer().requestPageChange(pageChangeModel.docId, pageChangeModel.pageId);
            } else {
                sdkContext.getRoomServer().requestPageChange(pageChangeModel.docId, pageChangeModel.page);
            }
        }
        if (sdkContext.getDocumentListener() != null) {
            sdkContext.getDocumentListener().onPageSelected(pageChangeModel);
        }
    }

    @Override
    public void destroy() {
        staticPPTAdapter.destroy();
        // After this, any method that uses sdkContext must not be called.
        sdkContext = null;
        context = null;
    }

    @Override
    public void enableLaserShape(boolean enable) {
        if (staticPPTAdapter != null) {
            staticPPTAdapter.enableLaserShape(enable);
        }
    }

    @Override
    public void eraseAllShapes() {
        //从文档列表找出视图对应的docId和页码
        BRTMResRoomShapeDelModel model = new BRTMResRoomShapeDelModel();
        // With no page at currentPosition (no documents yet, or a shorter list) nothing is erased.
        if (currentPosition >= docList.size()) {
            return;
        }
        BRTMDocModel brtmDocModel = docList.get(currentPosition);
        model.docId = brtmDocModel.docId;
        // Whiteboard pages use pageId as the page; other documents use index.
        model.page = BRTMConstants.WHITEBOARD_DOC_ID.equals(model.docId) ? docList.get(currentPosition).pageId : docList.get(currentPosition).index;
        sdkContext.getShapeVM().eraseAllShapes(model);
    }

    @Override
    public void eraseSelectedShapes() {
        // Null when no view carries this position's tag, in which case nothing happens.
        WhiteboardView childViewOfCurrentPPTPage = (WhiteboardView) viewPager2.findViewWithTag(currentPosition);
        if (childViewOfCurrentPPTPage != null) {
            String shapeId = childViewOfCurrentPPTPage.eraseShapes();
            // An empty id means nothing was erased, so no delete is sent.
            if (!TextUtils.isEmpty(shapeId)) {
                BRTMResRoomShapeDelModel model = new BRTMResRoomShapeDelModel();
                model.docId = childViewOfCurrentPPTPage.getDocId();
                model.page = childViewOfCurrentPPTPage.getPage();
                model.shapeId = shapeId;
                sdkContext.getShapeVM().eraseShape(model);
            }
        }
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPosition;
    }

    @Override
    public View getDocumentView() {
        return viewPager2;
    }

    @Override
    public Bitmap getScreenshotOfAllShape() {
        WhiteboardView childViewOfCurrentPPTPage = (WhiteboardView) viewPager2.findViewWithTag(currentPosition);
        if (childViewOfCurrentPPTPage != null) {
            return childViewOfCurrentPPTPage.getScreenshotOfAllShape();
        }
        return null;
    }

    @Override
    public int getTotalPage() {
        return docList.size();
    }

    @Override
    public BRTMError goToPage(int page) {
        return goToPage(page, true);
    }

    public BRTMError goToPage(int page, boolean dispatch) {
        // For example, with 5 pages and maxPage 3, page 4 returns error 2004 and page 3 is
        // accepted.
        if (page < 0 || page >= docList.size() || page > maxPage) {
            return new BRTMError(2004, "下标越界或者超过最大页码");
        } else {
            // With dispatch false the move is shown locally without notifying the server.
            shouldSendPageChangeTrigger = dispatch;
            viewPager2.setCurrentItem(page);
            if (pageChangeInSync && dispatch){
                // Only when the target and currentPosition are both 0 is the change reported here
                // directly, instead of waiting for onPageSelected.
                if (currentPosition == page && currentPosition == 0) {
                    requestPageChange();
                }
            }
            return null;
        }
    }

    @Override
    public BRTMError pageStepBackward() {
        // Fails on the first page or with an empty list.
        if (currentPosition - 1 < 0 || docList.size() <= 0) {
            return new BRTMError(2004, "下标越界或者超过最大页码");
        } else {
            shouldSendPageChangeTrigger = true;
            viewPager2.setCurrentItem(currentPosition - 1);
            return null;
        }
    }


    @Override
    public BRTMError pageStepForward() {
        // The limit is the smaller of the list size and maxPage + 1: with 10 pages and maxPage 4
        // the limit is 5, so stepping forward from position 4 fails.
        if (currentPosition + 1 >= Math.min(docList.size(), maxPage + 1)) {
            return new BRTMError(2004, "下标越界或者超过最大页码");
        } else {
            shouldSendPageChangeTrigger = true;
            viewPager2.setCurrentItem(currentPosition + 1);
            return null;
        }
    }

    @Override
    public void recoverInitialPage(BRTMResRoomPageChangeModel model) {
        if (model != null) {
            // Jumps without animation and sets no trigger; currentPosition is also assigned
            // directly. model.page is not checked against the list.
            viewPager2.setCurrentItem(model.page, false);
            this.currentPosition = model.page;
        }
    }

    @Override
    public void sendText(String text, String textUniqueKey) {
        WhiteboardView childViewOfCurrentPPTPage = (WhiteboardView) viewPager2.findViewWithTag(currentPosition);
        if (childViewOfCurrentPPTPage != null) {
            childViewOfCurrentPPTPage.sendDrawTextConfirmed(text, textUniqueKey);
        }
    }

    @Override
    public void sendTextComplete() {
        WhiteboardView childViewOfCurrentPPTPage = (WhiteboardView) viewPager2.findViewWithTag(currentPosition);
        if (childViewOfCurrentPPTPage != null) {
            childViewOfCurrentPPTPage.invalidateTextBoundary();
        }
    }

    @Override
    public void setDocList(List<BRTMDocModel> docList) {
        // Keeps its own copy for bounds checks, while the adapter receives the caller's list.
        this.docList.clear();
        this.docList.addAll(docList);
        staticPPTAdapter.setDocList(docList);
    }

    @Override
    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    @Override
    public void setPageChangeInSync(boolean pageChangeInSync) {
        this.pageChangeInSync = pageChangeInSync;
    }

    @Override
    public void setPaintColor(int color) {
        staticPPTAdapter.setPaintColor(color);
    }

    @Override
    public void setPaintTextSize(float size) {
        staticPPTAdapter.setPaintTextSize(size);
    }

    @Override
    public void setPictureHost(String pictureHost, List<String> backPictureHost) {
        staticPPTAdapter.setPictureHost(pictureHost, backPictureHost);
    }

    @Override
    public void setShapeOperateMode(BRTMConstants.ShapeOperateMode mode) {
        staticPPTAdapter.setPPTEditMode(mode);
        // With scrolling allowed, swiping is enabled only in Normal mode; otherwise it stays off
        // in every mode.
        if (scrollEnable) {
            viewPager2.setUserInputEnabled(mode == BRTMConstants.ShapeOperateMode.Normal);
        } else {
            viewPager2.setUserInputEnabled(false);
        }
    }

    @Override
    public void setShapeSendListener(IBRTMShapeSendListener listener) {
        staticPPTAdapter.setShapeSendListener(listener);
    }

    @Override
    public void setShapeStrokeWidth(float size) {
        staticPPTAdapter.setShapeStrokeWidth(size);
    }

    @Override
    public void setShapeType(BRTMConstants.ShapeType shapeType) {
        // Choosing a shape type also switches to ShapeMode, which disables swiping; the switch
        // drops the adapter's shape type, so the type is given after it.
        setShapeOperateMode(BRTMConstants.ShapeOperateMode.ShapeMode);
        staticPPTAdapter.setShapeType(shapeType);
    }

    @Override
    public void setShowPaintOwnerEnable(boolean enable) {
        staticPPTAdapter.setShowPaintOwnerEnable(enable);
    }

    @Override
    public void setUserScrollEnable(boolean enable) {
        this.scrollEnable = enable;
        // Applies at once whatever the current shape mode, so enabling it in ShapeMode allows
        // swiping until the next setShapeOperateMode.
        viewPager2.setUserInputEnabled(enable);
    }

    @Override
    public void setZoomEnable(boolean enable) {
        staticPPTAdapter.setZoomEnable(enable);
    }
}
