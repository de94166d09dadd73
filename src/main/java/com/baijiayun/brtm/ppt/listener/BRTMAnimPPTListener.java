/*
 * Callbacks for the start and end of page changes, page size, the page count of a document and the
 * max page of animated slides.
 */
package com.baijiayun.brtm.ppt.listener;

import com.baijiayun.brtm.models.doc.BRTMAnimPPTPageChangeEndModel;

/**
 * Page events of the animated-slide web page.
 */
public interface BRTMAnimPPTListener {
    void onPageChangeStarted(boolean isStepChange);

    void onPageChangeEnd(BRTMAnimPPTPageChangeEndModel pageChangeEndModel);

    void onPageSizeChanged(int width, int height);

    void onPageCountChanged(String docId, int pageCount);

    void onMaxPageChanged(int maxPage);
}
