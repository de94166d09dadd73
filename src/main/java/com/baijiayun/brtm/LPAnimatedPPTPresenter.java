/*
 * Bridges an animated PPT running in a web view with the room's document state. Messages from the
 * page arrive in onJSCallBack as JSON with a name and a data object. Some requests are answered
 * from local state through view.callJS, others go to the document view model through
 * sendJsCommand, and page events go to the listener. In the other direction, subscribe listens on
 * the main thread to the view model's JS command stream, updates the cached document list and
 * user-active reply, and forwards chosen messages to the page as rs_receive. Both directions share
 * docAllModel, userActiveResMessage and docId, and destroy ends the subscription.
 */
package com.baijiayun.brtm;

import android.text.TextUtils;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.doc.BRTMAnimPPTJSWrapperModel;
import com.baijiayun.brtm.models.doc.BRTMAnimPPTPageChangeEndModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.ppt.listener.BRTMAnimPPTListener;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class LPAnimatedPPTPresenter implements BRTMAnimatedPPTContract.Presenter {

    /**
     * Raw text of the latest user_active_res message from the stream, replayed unchanged when the
     * page sends user_active_req; null until one arrives.
     */
    private String userActiveResMessage;
    /**
     * Held so destroy can dispose the stream subscription made in subscribe.
     */
    private Disposable disposableOfJsCommand;

    private BRTMSDKContextImpl brtmSdkContext;
    private BRTMDocumentViewModel brtmDocumentViewModel;
    private BRTMAnimatedPPTContract.View view;
    /**
     * Cached document list sent to the page on doc_all_req; replaced by doc_all_res, re-read from
     * the view model on doc_add, doc_del and every forward, and edited in place by page_add,
     * page_del and setDocId.
     */
    private BRTMResRoomDocAllModel docAllModel;

    private BRTMAnimPPTListener animPPTListener;
    /**
     * Gates only page_change_trigger requests from the page; other rs_send message types are
     * forwarded whatever this holds.
     */
    private boolean enableSync = true;

    /**
     * Document this presenter shows; while it is null or empty, page_change messages for every
     * document pass through.
     */
    private String docId;

    public LPAnimatedPPTPresenter(BRTMAnimatedPPTContract.View view, BRTMSDKContextImpl brtmSdkContext) {
        this.view = view;
        this.brtmSdkContext = brtmSdkContext;
        this.brtmDocumentViewModel = brtmSdkContext.getDocumentVM();
        this.docAllModel = brtmDocumentViewModel.getDocAllRes();
        // Subscribing here means stream messages reach this instance from construction on, before
        // any setDocId call.
        subscribe();
    }


    /**
     * For example, with docId "b" a page_change for "a" is dropped and one for "b" passes; with
     * docId unset both pass.
     */
    private boolean shouldTransportMessageToJs(String docId) {
        return TextUtils.isEmpty(this.docId) || this.docId.equals(docId);
    }

    /**
     * Wraps the raw stream message as the data of an rs_receive model and pushes it to the page;
     * failures are swallowed without logging, and nothing is sent once destroy has cleared the
     * view.
     */
    private void transportMessageToJs(String message) {
        BRTMAnimPPTJSWrapperModel model = new BRTMAnimPPTJSWrapperModel();
        try {
            model.name = "rs_receive";
            model.data = BRTMJsonUtils.toJsonObject(message);
            // Re-reads the cache from the view model on every forward, so a later doc_all_req
            // reply uses what the view model holds at that point.
            docAllModel = brtmDocumentViewModel.getDocAllRes();
            if (view != null) {
                view.callJS(BRTMJsonUtils.toString(model));
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void destroy() {
        // Once these are cleared, a later onJSCallBack that reaches view or brtmSdkContext throws
        // and ends in its catch, and transportMessageToJs skips sending.
        brtmSdkContext = null;
        view = null;
        animPPTListener = null;
        BRTMRxUtils.dispose(disposableOfJsCommand);
    }

    @Override
    public void onJSCallBack(String json) {
        BRTMLogger.e("onJSCallBack " + json);
        // Any parse failure or missing field lands in the catch, so that message is dropped
        // without a reply; the failure goes to the log.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = jsonObject.getString("name");
            // A log message is handled from the org.json object and returns before the Gson parse,
            // so it needs only a name field.
            if ("log".equals(name)) {
                view.onClassRoomConnect();
                return;
            }
            BRTMAnimPPTJSWrapperModel model = BRTMJsonUtils.parseString(json, BRTMAnimPPTJSWrapperModel.class);
            JsonElement element = model.data.get("use_relative_page");
            if (element != null) {
                model.data.get("use_relative_page").getAsInt();
            }
            // A name not listed here is ignored without any reply.
            switch (model.name) {
                case "rs_send":
                    String messageType = model.data.get("message_type").getAsString();
                    // These three requests are answered locally from SDK and cached state and
                    // never reach the view model.
                    if ("login_req".equals(messageType)) {
                        model = new BRTMAnimPPTJSWrapperModel();
                        model.name = "rs_receive";
                        model.data = BRTMJsonUtils.toJsonObject(brtmSdkContext.getRoomLoginModel());
                        view.callJS(BRTMJsonUtils.toString(model));
                    } else if ("user_active_req".equals(messageType)) {
                        model = new BRTMAnimPPTJSWrapperModel();
                        model.name = "rs_receive";
                        model.data = BRTMJsonUtils.toJsonObject(userActiveResMessage);
                        view.callJS(BRTMJsonUtils.toString(model));
                    } else if ("doc_all_req".equals(messageType)) {
                        model = new BRTMAnimPPTJSWrapperModel();
                        model.name = "rs_receive";
                        model.data = BRTMJsonUtils.toJsonObject(docAllModel);
                        view.callJS(BRTMJsonUtils.toString(model));
                    } else if ("page_change_trigger".equals(messageType)) {
                        // With sync off, the page's own page turn stays local and is not sent on
                        // to the room.
                        if (!enableSync) {
                            return;
                        }
                        brtmDocumentViewModel.sendJsCommand(model.data.toString());
                    } else {
                        // Any other rs_send message type is forwarded to the view model as its
                        // data JSON.
                        brtmDocumentViewModel.sendJsCommand(model.data.toString());
                    }
                    break;
                case "ms_send":
                    String messageType2 = model.data.get("message_type").getAsString();
                    // Other ms_send message types get no reply.
                    if ("server_info_req".equals(messageType2)) {
                        model = new BRTMAnimPPTJSWrapperModel();
                        model.name = "ms_receive";
                        model.data = BRTMJsonUtils.toJsonObject(brtmSdkContext.getMasterServerInfo());
                        view.callJS(BRTMJsonUtils.toString(model));
                    }
                    break;
                case "page_change_start":
                    if (animPPTListener != null) {
                        animPPTListener.onPageChangeStarted(model.data.get("is_step_change").getAsBoolean());
                    }
                    break;
                case "page_change_end":
                    if (animPPTListener != null) {
                        BRTMAnimPPTPageChangeEndModel pageChangeEndModel = BRTMJsonUtils.parseJsonObject(model.data, BRTMAnimPPTPageChangeEndModel.class);
                        animPPTListener.onPageChangeEnd(pageChangeEndModel);
                    }
                    break;
                case "size_change":
                    if (animPPTListener != null) {
                        animPPTListener.onPageSizeChanged(model.data.get("width").getAsInt(), model.data.get("height").getAsInt());
                    }
                    break;
                case "max_page_change":
                    if (animPPTListener != null) {
                        // Reads max_page through org.json from the original text rather than from
                        // the Gson model.
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        animPPTListener.onMaxPageChanged(dataJson.getInt("max_page"));
                    }
                    break;
                case "page_count_change":
                    if (animPPTListener != null) {
                        animPPTListener.onPageCountChanged(model.data.get("doc_id").getAsString(), model.data.get("page_count").getAsInt());
                    }
                    break;
            }
        } catch (Exception e) {
            BRTMLogger.e("onJSCallBack failed " + e);
        }
    }

    @Override
    public void setDocId(String docId) {
        this.docId = docId;
        BRTMLogger.d("setDocId " + docId);
        // Switching documents resets the cached position; for example, cached doc "a" at page 3
        // becomes doc "b" at page 0 with pageId 0, while setting "a" again keeps page 3.
        if (!docAllModel.docId.equals(docId)) {
            docAllModel.docId = docId;
            docAllModel.page = 0;
            docAllModel.pageId = 0;
        }
    }

    @Override
    public void setListener(BRTMAnimPPTListener listener) {
        this.animPPTListener = listener;
    }


    @Override
    public void setPageChangeInSync(boolean enable) {
        this.enableSync = enable;
    }

    @Override
    public void subscribe() {
        disposableOfJsCommand = brtmDocumentViewModel.getObservableOfJSCommandNotifier()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    JsonObject jsonObject = BRTMJsonUtils.toJsonObject(message);
                    String channelType = jsonObject.get("message_type").getAsString();
                    String docId;
                    // Message types not listed here are ignored.
                    switch (channelType) {
                        case "page_change":
                            docId = jsonObject.get("doc_id").getAsString();
                            if (shouldTransportMessageToJs(docId)) {
                                transportMessageToJs(message);
                            }
                            break;
                        case "doc_all_res":
                            // Replaces the cache with the parsed reply; nothing is forwarded to
                            // the page.
                            this.docAllModel = BRTMJsonUtils.parseString(message, BRTMResRoomDocAllModel.class);
                            break;
                        case "doc_del":
                        case "doc_add":
                            docAllModel = brtmDocumentViewModel.getDocAllRes();
                            // Forwarded only when docId equals the empty string; when docId is
                            // null or names a document, only the cache refresh happens.
                            if ("".equals(this.docId)) {
                                transportMessageToJs(message);
                            }
                            break;
                        case "page_del":
                            int pageId = jsonObject.get("page_id").getAsInt();
                            // The loop stops at the first document whose id is not the whiteboard
                            // id, so only whiteboard entries at the start of the list have their
                            // page ids edited.
                            for (BRTMDocumentModel model : docAllModel.docList) {
                                if (!BRTMConstants.WHITEBOARD_DOC_ID.equals(model.id)) {
                                    break;
                                }
                                int[] oldPageIds = model.pageInfoModel.pageIds;
                                if (oldPageIds != null && oldPageIds.length >= 1) {
                                    // The array shrinks by one when it holds the id. For example,
                                    // deleting 5 from [3,5,7] gives [3,7], and deleting an absent
                                    // 9 from [3,5,7] keeps [3,5,7].
                                    int[] pageIds = new int[oldPageIds.length - 1];
                                    //删掉指定位置的就可以了
                                    int index = 0;
                                    boolean found = false;
                                    for (int i = 0; i < oldPageIds.length; i++) {
                                        // The index guard keeps an absent id from writing past the
                                        // shorter array, since then all n old ids would be copied
                                        // into n-1 slots.
                                        if (oldPageIds[i] != pageId && index < pageIds.length) {
                                            pageIds[index++] = oldPageIds[i];
                                        }
                                        found |= oldPageIds[i] == pageId;
                                    }
                                    // Assigning only when found keeps the old array when the id
                                    // was absent; a one-element array holding the id becomes
                                    // empty.
                                    if (found) {
                                        model.pageInfoModel.pageIds = pageIds;
                                    }
                                }
                            }
                            // The page receives the deletion whatever docId is set.
                            transportMessageToJs(message);
                            break;
                        case "page_add":
                            // Same early stop as page_del: only leading whiteboard entries get the
                            // new id.
                            for (BRTMDocumentModel model : docAllModel.docList) {
                                if (!BRTMConstants.WHITEBOARD_DOC_ID.equals(model.id)) {
                                    break;
                                }
                                if (model.pageInfoModel.pageIds != null) {
                                    int size = model.pageInfoModel.pageIds.length;
                                    // For example, [3,7] with page_id 9 becomes [3,7,9].
                                    int[] pageIds = new int[size + 1];
                                    System.arraycopy(model.pageInfoModel.pageIds, 0, pageIds, 0, model.pageInfoModel.pageIds.length);
                                    pageIds[size] = jsonObject.get("page_id").getAsInt(); //添加到最后
                                    model.pageInfoModel.pageIds = pageIds;
                                } else {
                                    // A null array becomes one holding just the new id.
                                    model.pageInfoModel.pageIds = new int[]{jsonObject.get("page_id").getAsInt()};
                                }
                            }
                            // The page receives the addition whatever docId is set.
                            transportMessageToJs(message);
                            break;
                        case "user_active_res":
                            // Stored only; it is sent later when the page asks with
                            // user_active_req.
                            this.userActiveResMessage = message;
                            break;
                    }
                });
    }
}
