/*
 * Base class with an empty body for each of the twelve IBRTMDocumentListener callbacks, so a
 * subclass overrides only the events it handles and still compiles when it ignores the rest.
 */
package com.baijiayun.brtm.listener.defalutImpl;

import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;

/**
 * Does nothing; override what you need.
 */
public class BRTMSimpleDocumentListener implements IBRTMDocumentListener {
    /**
     * Ignores the full list; an override gets docList together with the docId, page and pageId to
     * show.
     */
    @Override
    public void onAllDocumentsReceived(BRTMResRoomDocAllModel docAllModel) {
    }

    @Override
    public void onDocumentAdded(BRTMResRoomDocAddModel docAddModel) {
    }

    /**
     * Ignores deletions; the model names the document only by docId.
     */
    @Override
    public void onDocumentDeleted(BRTMResRoomDocDelModel docDelModel) {
    }

    @Override
    public void onDocumentListChanged(String docId) {
    }

    @Override
    public void onDocumentServiceEnable(boolean enable, String operatorNumber) {
    }

    @Override
    public void onDocumentTypeChanged(String docId) {
    }

    /**
     * Ignores page changes; override this to follow the shown docId, page and step.
     */
    @Override
    public void onPageSelected(BRTMResRoomPageChangeModel pageChangeModel) {
    }

    /**
     * The tap callbacks take no arguments, so an override learns nothing beyond the event itself.
     */
    @Override
    public void onSingleTapConfirmed() {
    }

    @Override
    public void onDoubleTapConfirmed() {
    }

    @Override
    public void onDoubleTapOnShape() {
    }

    @Override
    public void onWhiteboardPageAdded() {
    }

    @Override
    public void onWhiteboardPageDeleted() {
    }
}
