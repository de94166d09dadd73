/*
 * Pairs a presenter that uploads documents, cancels uploads and tears itself down with a fragment
 * view that it tells to refresh the list and reports cancelled, failed or finished uploads to.
 */
package com.baijiayun.brtcui.fragment.document;

import com.baijiayun.brtcui.fragment.IBaseFragmentView;
import com.baijiayun.brtcui.model.DocumentUploadModel;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;

public interface DocumentContract {

    interface Presenter {
        void uploadDocument(DocumentUploadModel uploadModel);

        void cancelUploadDocument(DocumentUploadModel uploadModel);

        void destroy();
    }

    interface View extends IBaseFragmentView {
        void notifyDocumentList();

        void cancelUploadDocument(DocumentUploadModel uploadModel);

        /**
         * Receives the entry with its status already set to failure, plus the error from the final
         * document request.
         */
        void uploadDocumentFailed(DocumentUploadModel uploadModel, BRTMError e);

        void uploadDocumentSuccess(BRTMDocumentModel documentModel);
    }
}
