package com.baijiayun.brtm;

import android.graphics.Bitmap;
import android.view.View;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;

import java.util.List;

/**
 * PPT view contract: the page list, picture hosts, page navigation and drawing settings.
 */
public interface IBRTMPPT {
    View getDocumentView();

    //set pre page image url list of the PPT
    void setDocList(List<BRTMDocModel> docLists);

    /**
     * backPictureHost lists alternative hosts for pictureHost.
     */
    void setPictureHost(String pictureHost, List<String> backPictureHost);

    /**
     * Restores the starting page from a page-change message.
     */
    void recoverInitialPage(BRTMResRoomPageChangeModel restoreMessage);

    /**
     * Page changes return a BRTMError when they cannot be completed.
     */
    BRTMError goToPage(int pageNumber);

    int getTotalPage();

    int getCurrentPageIndex();

    Bitmap getScreenshotOfAllShape();

    /**
     * whether page changes are synchronized
     *
     * @param pageChangeInSync boolean
     */
    void setPageChangeInSync(boolean pageChangeInSync);

    /**
     * request to go to previous PPT page
     *
     * @return BRTMError if the operation could not be completed
     */
    BRTMError pageStepBackward();

    /**
     * request to go to next PPT page
     *
     * @return BRTMError if the operation could not be completed
     */
    BRTMError pageStepForward();

    // set draw mode to pen, eraser, selection
    void setShapeOperateMode(BRTMConstants.ShapeOperateMode shapeOperateMode);

    /**
     * eraseAllShapes works on all shapes, eraseSelectedShapes only on the selected ones.
     */
    void eraseAllShapes();

    void eraseSelectedShapes();

    void setZoomEnable(boolean zoomEnable);

    void setUserScrollEnable(boolean scrollEnable);

    // enable disable laser pen
    void enableLaserShape(boolean enabled);

    void setPaintColor(int shapePaintColor);

    void setPaintTextSize(float textSize);

    void setShapeStrokeWidth(float strokeWidth);

    /**
     * @param shapeType pen shape, no specified shape if null
     */
    void setShapeType(BRTMConstants.ShapeType shapeType);

    void setShowPaintOwnerEnable(boolean showPaintOwnerEnable);

    void setMaxPage(int maxPage);

    void setShapeSendListener(IBRTMShapeSendListener listener);

    void sendText(String shapeId, String text);

    void sendTextComplete();

    void destroy();
}
