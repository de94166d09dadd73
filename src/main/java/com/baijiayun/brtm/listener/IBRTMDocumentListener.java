/*
 * Callback interface for document events. Its data callbacks take the room server's models: the
 * whole list at once, single additions and deletions, and the page now selected. Its tap and
 * whiteboard-page callbacks carry no data.
 */
package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;

/**
 * Documents of the room and taps on the document view.
 */
public interface IBRTMDocumentListener {
    void onAllDocumentsReceived(BRTMResRoomDocAllModel docAllModel);

    void onDocumentAdded(BRTMResRoomDocAddModel docAddModel);

    void onDocumentDeleted(BRTMResRoomDocDelModel docDelModel);

    /**
     * Only a document id is passed, not the changed list.
     */
    void onDocumentListChanged(String docId);

    void onDocumentServiceEnable(boolean enable, String operatorNumber);

    void onDocumentTypeChanged(String docId);

    /**
     * The model carries docId, page, pageId and step.
     */
    void onPageSelected(BRTMResRoomPageChangeModel pageChangeModel);

    void onSingleTapConfirmed();

    void onDoubleTapConfirmed();

    void onDoubleTapOnShape();

    void onWhiteboardPageAdded();

    void onWhiteboardPageDeleted();
}
