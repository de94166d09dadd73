/*
 * Builds a document model from an upload result, asks the room to add it, and returns it through
 * the callback. The upload model supplies the file id, extension and name. The file id is used
 * both as the document number and as the key into the result data. The first image entry under
 * that key supplies page size, page count, URL prefix, doc flag, remark info and an optional HTML
 * URL.
 */
package e.d.r0.handler;

import android.text.TextUtils;

import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocExtraModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentImageModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;

public final class DocUploadResultConsumer implements io.reactivex.functions.Consumer {
    public final BRTMDocumentViewModel documentViewModel;
    public final BRTMUploadDocModel uploadDocModel;
    public final IBRTMResponseCallback callback;

    public DocUploadResultConsumer(BRTMDocumentViewModel documentViewModel, BRTMUploadDocModel uploadDocModel, IBRTMResponseCallback callback) {
        this.documentViewModel = documentViewModel;
        this.uploadDocModel = uploadDocModel;
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        BRTMShortResult result = (BRTMShortResult) obj;
        // the first image entry stored under the uploaded file id
        BRTMDocumentImageModel imageModel = BRTMJsonUtils.parseJsonObject(((com.google.gson.JsonObject) result.data)
                .get(String.valueOf(this.uploadDocModel.fileId)).getAsJsonArray().get(0).getAsJsonObject(), BRTMDocumentImageModel.class);
        // If parsing yields null, no document is added and the callback is not called for this
        // result.
        if (imageModel != null) {
            BRTMDocumentModel documentModel = new BRTMDocumentModel();
            documentModel.number = String.valueOf(this.uploadDocModel.fileId);
            documentModel.ext = this.uploadDocModel.fext;
            documentModel.name = this.uploadDocModel.name;
            BRTMDocExtraModel extraModel = new BRTMDocExtraModel();
            // A new document starts on page 0, step 0, and visible (1).
            extraModel.page = 0;
            extraModel.step = 0;
            extraModel.visible = 1;
            documentModel.extraModel = extraModel;
            BRTMDocumentModel.BRTMDocPageInfoModel pageInfoModel = new BRTMDocumentModel.BRTMDocPageInfoModel();
            pageInfoModel.width = imageModel.width;
            pageInfoModel.height = imageModel.height;
            pageInfoModel.totalPages = imageModel.totalPages;
            pageInfoModel.urlPrefix = imageModel.urlPrefix;
            pageInfoModel.isDoc = imageModel.isDoc;
            documentModel.pageInfoModel = pageInfoModel;
            documentModel.remarkInfo = imageModel.remarkInfo;
            // pptUrl is set only when a non-empty HTML URL came back, so an empty or null one
            // leaves the model's default in place.
            if (!TextUtils.isEmpty(imageModel.pptHtmlUrl)) {
                documentModel.pptUrl = imageModel.pptHtmlUrl;
            }
            // The add request goes to the room server before the callback is told, so the callback
            // always runs after the request has been issued.
            this.documentViewModel.getLPSDKContext().getRoomServer().requestDocAdd(documentModel);
            this.callback.onResponse(documentModel);
        }
    }
}
