/*
 * Creates a room object (only once a static app id is set), joins it through an initial task
 * queue, and keeps the chat, document and online-user view models taken from a shared SDK context.
 * When the server's abilities update on the main thread with the document bit cleared, every
 * document handed out by obtainDocument is detached and destroyed. The document service switch
 * compares the server's current state with the requested one before sending anything. leaveRoom
 * disposes the abilities subscription, destroys the documents, releases the SDK context and clears
 * the cached view models so the getters fetch them again.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.BRTMSDKTaskQueue;
import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.listener.IBRTMShapeListener;
import com.baijiayun.brtm.listener.IBRTMUserListener;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleRoomListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.doc.LPRTMAbilitiesChangeModel;
import com.baijiayun.brtm.models.imodels.IUserModel;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.viewmodels.BRTMChatViewModel;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;
import com.baijiayun.brtm.viewmodels.BRTMOnlineUserViewModel;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMChatManager;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMDocumentManager;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMOnlineUserManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BRTMRoom implements IBRTMRoom {

    /**
     * Lowest bit of rtmAbilities: for example 3 & 1 = 1 means documents are on, and 2 & 1 = 0
     * means they are off.
     */
    public static final int DOCUMENT_ENABLE_MASK = 1;
    private Context context;
    private BRTMSDKContextImpl sdkContext;
    private IBRTMRoomListener roomListener;

    // 是否进教室成功
    private boolean isRoomJoined;

    /**
     * Static, so one value is shared by every instance; createInstance refuses to build a room
     * while it is null or empty.
     */
    public static String sAppId;
    private BRTMChatViewModel chatVM;
    private BRTMDocumentViewModel docVM;
    private BRTMOnlineUserViewModel userVM;
    /**
     * Every document returned by obtainDocument; emptied when the document bit is cleared or on
     * leaveRoom.
     */
    private List<BRTMDocument> brtmDocuments = new ArrayList<>();

    private Disposable disposableOfRTMAbilitiesChange;

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    /**
     * Returns null when setAppId has not been given a non-empty value, so callers must check the
     * result.
     */
    public static BRTMRoom createInstance(Context context) {
        if (TextUtils.isEmpty(sAppId)) {
            Log.e("BRTM", "appId未初始化");
            return null;
        }
        return new BRTMRoom(context);
    }


    private BRTMRoom(Context context) {
        this.context = context;
        sdkContext = new BRTMSDKContextImpl(context);
        // A default listener keeps roomListener non-null, so the join callback can call it without
        // a check. setRoomListener replaces it; leaveRoom nulls it and a later join without a new
        // one puts the default back.
        roomListener = new BRTMSimpleRoomListener();
        sdkContext.setRoomListener(roomListener);

        // Observed on the main thread because the handler detaches document views from their
        // parents.
        disposableOfRTMAbilitiesChange = sdkContext.getRoomServer()
                .getObservableOfRTMAbilitiesChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((LPRTMAbilitiesChangeModel rtmAbilitiesChangeModel) -> {
                    final boolean isDocEnable = (rtmAbilitiesChangeModel.rtmAbilities & DOCUMENT_ENABLE_MASK) == DOCUMENT_ENABLE_MASK;
                    if (!isDocEnable) {
                        // Only the disabled case acts: each view is detached before its document
                        // is destroyed, and the list is then emptied so later documents start from
                        // none.
                        for (BRTMDocument document : brtmDocuments) {
                            BRTMUtils.removeSelfFromParent(document.getView());
                            document.destroy();
                        }
                        brtmDocuments.clear();
                    }
                });
    }


    @Override
    public void disableDocumentService() {
        enableDocument(false);
    }

    @Override
    public void enableDocumentService() {
        enableDocument(true);
    }

    /**
     * Fetches and caches the document view model first, then acts on the server state. Traced:
     * server off and enable true sends ability 1; server on and enable true re-requests all
     * documents; server on and enable false sends 0; server off and enable false sends nothing.
     * The local flag is set in every case.
     */
    private void enableDocument(boolean enableDocument) {
        getDocumentManager();
        if (sdkContext.getRoomServer().isDocumentEnable() != enableDocument) {
            sdkContext.getRoomServer().requestRTMAbilitiesChange(enableDocument ? 1 : 0);
        } else if (enableDocument) {
            sdkContext.getRoomServer().requestDocAllReq();
        }
        sdkContext.getRoomServer().setDocumentEnable(enableDocument);
    }

    @Override
    public IBRTMChatManager getChatManager() {
        // Each manager getter fetches lazily and caches until leaveRoom nulls the field.
        if (chatVM == null) {
            chatVM = sdkContext.getChatVM();
        }
        return chatVM;
    }

    @Override
    public BRTMUserModel getCurrentUser() {
       return sdkContext.getCurrentUser();
    }

    @Override
    public IBRTMDocumentManager getDocumentManager() {
        if (docVM == null) {
            docVM = sdkContext.getDocumentVM();
        }
        return docVM;
    }

    @Override
    public IBRTMOnlineUserManager getOnlineUserManager() {
        if (userVM == null) {
            userVM = sdkContext.getOnlineUserVM();
        }
        return userVM;
    }

    @Override
    public void joinRoomWithConfig(BRTMConfig roomInfo) {
        // A repeated join is ignored until leaveRoom clears the flag.
        if (isRoomJoined) {
            return;
        }
        if (roomListener == null) {
            setRoomListener(new BRTMSimpleRoomListener());
        }
        // The config is applied before the online-user model is fetched and the initial task queue
        // is built.
        sdkContext.initConfig(roomInfo);
        getOnlineUserManager();
        final BRTMSDKTaskQueue initialTaskQueue = sdkContext.createInitialTaskQueue(new BRTMSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(BRTMSDKTaskQueue queue) {
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(BRTMSDKTaskQueue queue, BRTMSDKTaskQueue.TaskItem item) {
                // Returns true for any task carrying an error, asking the queue to pause at it.
                return item.getError() != null;
            }

            @Override
            public void onTaskQueueFinished(BRTMSDKTaskQueue queue) {
                // The listener hears onRoomJoined before isRoomJoined becomes true.
                queue.stop();
                roomListener.onRoomJoined();
                isRoomJoined = true;
                // If documents are already on at join time, the document listener is told with an
                // empty message and the full document list is requested.
                if (sdkContext.getRoomServer().isDocumentEnable()) {
                    getDocumentManager();
                    //文档服务是开着的
                    if (sdkContext.getDocumentListener() != null) {
                        sdkContext.getDocumentListener().onDocumentServiceEnable(true, "");
                    }
                    sdkContext.getRoomServer().requestDocAllReq();
                }
            }
        });
        initialTaskQueue.start();
    }

    @Override
    public void leaveRoom() {
        BRTMLogger.e("leaveRoom");
        // The listener is told before it is dropped. Documents here are destroyed without being
        // detached from their parents, unlike the disable path.
        if (roomListener != null) {
            roomListener.onLeaveRoom();
        }
        isRoomJoined = false;
        roomListener = null;
        BRTMRxUtils.dispose(disposableOfRTMAbilitiesChange);
        for (BRTMDocument document : brtmDocuments) {
            document.destroy();
        }
        brtmDocuments.clear();
        sdkContext.release();
        docVM = null;
        userVM = null;
        chatVM = null;
    }

    @Override
    public IBRTMDocument obtainDocument() {
        // Each call makes a new document, tracked so it can be destroyed later.
        BRTMDocument document = new BRTMDocument(context, sdkContext);
        brtmDocuments.add(document);
        return document;
    }

    /**
     * 请求房间自定义消息缓存的方法
     */
    @Override
    public void requestBroadcastMessageCache(String event) {
        sdkContext.getRoomServer().requestCustomBroadcastCache(event);
    }


    @Override
    public BRTMError sendBroadcastMessage(String event, JsonElement content, boolean isCache) {
        return sdkContext.getRoomServer().sendCustomBroadcast(event, content, isCache);
    }

    @Override
    public BRTMError sendMessage(String event, JsonPrimitive content, String toUserId) {
        // Looks the target up among online users. If found, its own user id is sent and the last
        // flag is true; otherwise the raw toUserId is sent with false.
        IUserModel userModel = sdkContext.getOnlineUserVM().searchUserByUserId(toUserId, false);
        return sdkContext.getRoomServer().sendBRTMCommand(event,
                content,
                sdkContext.getCurrentUser().getUserId(),
                userModel != null ? userModel.getUserId() : toUserId,
                userModel != null);
    }

    @Override
    public void setDocumentListener(IBRTMDocumentListener l) {
        sdkContext.setDocumentListener(l);
    }

    @Override
    public void setRoomListener(IBRTMRoomListener l) {
        // Kept locally for the join and leave callbacks and also forwarded to the SDK context.
        this.roomListener = l;
        sdkContext.setRoomListener(l);
    }

    @Override
    public void setShapeListener(IBRTMShapeListener l) {
        sdkContext.setShapeListener(l);
    }

    @Override
    public void setUserListener(IBRTMUserListener l) {
        sdkContext.setUserListener(l);
    }
}
