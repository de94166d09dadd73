/*
 * Drives each queued document through HTTP upload, transcoding and a final document fetch,
 * reporting status changes to the view. uploadDocument appends an entry and startQueue starts
 * every entry still in its initial state. On a good upload response, non-image entries get a Timer
 * that polls transcoding progress every five seconds, while images go straight to
 * requestTransferredDocument. The queue is the state all callbacks consult: cancelUploadDocument
 * and destroy remove entries, after which pollers stop and late answers are dropped. Callbacks
 * change the entries' status and percentage fields in place, so the view reads them from the same
 * objects.
 */
package com.baijiayun.brtcui.fragment.document;

import com.baijiayun.brtcui.model.DocumentUploadModel;
import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.IBRTMRoom;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocTranslateProgressModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import e.c.a.b.ProgressCallback;
import e.c.a.b.HttpResponse;
import e.c.a.b.HttpException;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class DocumentPresenter implements DocumentContract.Presenter {

    /**
     * Set to null by destroy, which is why some callbacks test it before use.
     */
    DocumentContract.View view;
    IBRTMRoom brtmRoom;
    /**
     * Holds an entry from uploadDocument until the final document request answers, the upload
     * fails to start, or cancel or destroy runs; an entry whose HTTP upload or transcoding fails
     * stays here with failure status. Its iterator is weakly consistent, so startQueue can remove
     * entries while walking it.
     */
    LinkedBlockingQueue<DocumentUploadModel> uploadingQueue;

    public DocumentPresenter(IBRTMRoom brtmRoom, DocumentContract.View mView) {
        this.brtmRoom = brtmRoom;
        view = mView;
        uploadingQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Final step for every entry: both outcomes remove it from the queue, which also ends any
     * poller for it. An answer for an entry already gone (cancelled or destroyed) is dropped.
     */
    final void requestTransferredDocument(DocumentUploadModel uploadModel) {
        brtmRoom.getDocumentManager().requestTransferredDocument(uploadModel.uploadModel, new IBRTMResponseCallback<BRTMDocumentModel>() {
            @Override
            public void onFailure(BRTMError e) {
                BRTMLogger.e("addDocument " + uploadModel.fileName + " onFailure " + e.getMessage());
                if (!uploadingQueue.remove(uploadModel)) {
                    return;
                }
                uploadModel.status = DocumentUploadModel.FAIL;
                view.notifyDocumentList();
                view.uploadDocumentFailed(uploadModel, e);
            }

            @Override
            public void onResponse(BRTMDocumentModel documentModel) {
                BRTMLogger.e("requestTransferredDocument success " + documentModel.name);
                if (!uploadingQueue.remove(uploadModel)) {
                    return;
                }
                uploadModel.status = DocumentUploadModel.SUCCESS;
                view.notifyDocumentList();
                view.uploadDocumentSuccess(documentModel);
            }
        });
    }

    /**
     * Walks the whole queue on each call but starts only entries still in the initial state, so
     * running it after every add leaves uploads that are in progress, finished or failed alone.
     * Marking the entry as uploading before the upload call keeps a later pass from starting it
     * twice.
     */
    private void startQueue() {
        for (DocumentUploadModel model : uploadingQueue) {
            if (model.status == DocumentUploadModel.INITIAL) {
                model.status = DocumentUploadModel.UPLOADING;
                BRTMError e = brtmRoom.getDocumentManager().uploadDocument(model.filePath, model.isAnimPPT, new ProgressCallback() {
                    @Override
                    public void onProgress(long progress, long max) {
                        // Percentage as a float from 0 to 100: progress 512 of max 2048 gives
                        // 25.0.
                        model.uploadPercentage = progress * 100f / max;
                        BRTMLogger.d("上传进度 " + model.uploadPercentage);
                    }

                    @Override
                    public void onFailure(HttpException error) {
                        // The entry stays in the queue, but it is no longer at 0, so startQueue
                        // never restarts it. destroy() sets view to null, hence the check.
                        model.status = DocumentUploadModel.FAIL;
                        if (view != null) {
                            view.notifyDocumentList();
                        }
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        try {
                            // The body is read as a short result whose data object becomes the
                            // upload record; its fileId keys the polling below. A parse or read
                            // failure goes to the catch, which leaves the entry in the queue with
                            // whatever status it had reached.
                            BRTMShortResult<JsonObject> result = BRTMJsonUtils.parseString(response.raw.body().string(), BRTMShortResult.class);
                            model.uploadModel = BRTMJsonUtils.parseJsonObject(result.data, BRTMUploadDocModel.class);
                            model.status = DocumentUploadModel.TRANSFER;
                            BRTMLogger.d("TRANSFER 上传成功 " + model.fileName);
                            view.notifyDocumentList();
                            // Images need no transcoding, so they skip polling and fetch the
                            // document at once.
                            if (model.isImg) {
                                model.status = DocumentUploadModel.TRANSFERRED;
                                requestTransferredDocument(model);
                            } else {
                                String fileId = String.valueOf(model.uploadModel.fileId);
                                // Each non-image upload gets its own Timer, with its own
                                // background thread; the first tick runs at once because the delay
                                // is 0.
                                Timer timer = new Timer();
                                BRTMLogger.d("开始轮询 " + model.fileName + ", timer " + timer.toString());
                                // poll the transcoding progress every 5 seconds
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Cancel or destroy removes the entry, so the next tick
                                        // stops this timer instead of polling for an upload nobody
                                        // tracks.
                                        if (!uploadingQueue.contains(model)) {
                                            timer.cancel();
                                            return;
                                        }
                                        brtmRoom.getDocumentManager().requestDocumentTransferProgress(fileId, new IBRTMResponseCallback<BRTMDocTranslateProgressModel>() {
                                            @Override
                                            public void onResponse(BRTMDocTranslateProgressModel progressModel) {
                                                BRTMLogger.d("转码进度 " + model.fileName + ", " + progressModel.progress);
                                                // Replies still in flight once the entry is gone
                                                // or past polling (several when replies are slower
                                                // than the interval) are dropped.
                                                if (model.status != DocumentUploadModel.TRANSFER || !uploadingQueue.contains(model)) {
                                                    return;
                                                }
                                                // Negative progress means transcoding failed: the
                                                // timer stops and the entry keeps its queue slot
                                                // with failure status.
                                                if (progressModel.progress < 0) {
                                                    model.status = DocumentUploadModel.FAIL;
                                                    timer.cancel();
                                                    view.notifyDocumentList();
                                                }
                                                // The timer is cancelled before the request, so
                                                // later ticks do not ask for the document again,
                                                // and replies already in flight find status 4.
                                                if (progressModel.progress >= 100) {
                                                    model.status = DocumentUploadModel.TRANSFERRED;
                                                    timer.cancel();
                                                    requestTransferredDocument(model);
                                                }
                                            }

                                            @Override
                                            public void onFailure(BRTMError e) {

                                            }
                                        });
                                    }
                                }, 0, 5000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (view != null) {
                                view.showToast(e.getMessage());
                            }
                        }
                    }
                });
                // A non-null error means the upload never started; the entry leaves the queue, the
                // view handles it as cancelled and shows the error code and message.
                if (e != null) {
                    model.status = DocumentUploadModel.FAIL;
                    uploadingQueue.remove(model);
                    view.cancelUploadDocument(model);
                    view.showToast(e.getCode() + ", " + e.getMessage());
                } else {
                    model.status = DocumentUploadModel.UPLOADING;
                    BRTMLogger.d("UPLOADING " + model.fileName);
                }
                // Runs once for each entry started in this pass.
                view.notifyDocumentList();
            }
        }
    }

    @Override
    public void uploadDocument(DocumentUploadModel uploadModel) {
        // The entry goes to the tail; startQueue then starts it along with any other entry still
        // in the initial state.
        uploadingQueue.add(uploadModel);
        startQueue();
    }

    @Override
    public void cancelUploadDocument(DocumentUploadModel uploadModel) {
        // Removing the entry is what stops its poller on the next tick and makes the answer to its
        // final request be ignored; the view is told at once.
        uploadingQueue.remove(uploadModel);
        view.cancelUploadDocument(uploadModel);
    }

    @Override
    public void destroy() {
        // Clearing the queue makes every running poller stop on its next tick; callbacks that
        // check view skip their updates afterwards.
        brtmRoom = null;
        view = null;
        uploadingQueue.clear();
    }
}
