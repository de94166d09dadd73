/*
 * Describes the room-document operations: list pages, set the whiteboard's background, aspect
 * ratio, scale type and laser picture, upload files, query conversion, fetch converted documents
 * and delete them.
 */
package com.baijiayun.brtm.viewmodels.interfaces;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocTranslateProgressModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;

import e.c.a.b.ProgressCallback;

import java.util.List;

/**
 * The room's documents: their pages, the whiteboard's look, uploading, converting and deleting.
 */
public interface IBRTMDocumentManager {
    /**
     * A null or empty docId returns the pages of every document, in list order.
     */
    List<BRTMDocModel> getDocumentList(String docId);

    void setWhiteboardBackgroundImageUrl(String url);

    void setWhiteboardAspectRation(float ratio);

    void setWhiteboardScaleType(ImageView.ScaleType scaleType);

    void setLaserBitmap(Bitmap bitmap);

    /**
     * A non-null result means the upload was refused before any request was made.
     */
    BRTMError uploadDocument(String path, boolean isAnimPPT, ProgressCallback callback);

    void requestDocumentTransferProgress(String fileId, IBRTMResponseCallback<BRTMDocTranslateProgressModel> callback);

    void requestTransferredDocument(BRTMUploadDocModel uploadDocModel, IBRTMResponseCallback<BRTMDocumentModel> callback);

    void requestDocumentDelete(String docId);
}
