/*
 * Interface through which the parts of one room session reach each other. Its getters hand out the
 * web, room and chat servers, the master server, room and chat login answers, the partner
 * settings, the room token, the current user, and the five view models, so one view model can
 * reach another. Its four setters take the app's document, room, shape and user listeners, each
 * paired with a getter of the same name. initConfig receives the BRTMConfig carrying room id, user
 * and sig, and release is the teardown call.
 */
package com.baijiayun.brtm.context;

import android.content.Context;

import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.listener.IBRTMShapeListener;
import com.baijiayun.brtm.listener.IBRTMUserListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.chatresponse.BRTMResChatLoginModel;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginModel;
import com.baijiayun.brtm.models.room.BRTMLoginModel;
import com.baijiayun.brtm.models.room.BRTMRoomInfo;
import com.baijiayun.brtm.models.room.LPEnterRoomNative;
import com.baijiayun.brtm.network.BRTMChatServer;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.baijiayun.brtm.network.BRTMWebServer;
import com.baijiayun.brtm.viewmodels.BRTMChatViewModel;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;
import com.baijiayun.brtm.viewmodels.BRTMOnlineUserViewModel;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

/**
 * What the view models reach of a room: its servers, its state after entering, its listeners.
 */
public interface IBRTMSDKContext {
    /**
     * Each call returns a BRTMSDKTaskQueue tied to the given LPTaskQueueListener; the chat queue
     * and the initial queue come from separate methods.
     */
    BRTMSDKTaskQueue createChatTaskQueue(BRTMSDKTaskQueue.LPTaskQueueListener listener);

    BRTMSDKTaskQueue createInitialTaskQueue(BRTMSDKTaskQueue.LPTaskQueueListener listener);

    BRTMWebServer getBrtmWebServer();

    /**
     * The chat server's login answer; BRTMResChatLoginModel has no fields.
     */
    BRTMResChatLoginModel getChatLoginModel();

    BRTMChatServer getChatServer();

    BRTMChatViewModel getChatVM();

    Context getContext();

    BRTMUserModel getCurrentUser();

    IBRTMDocumentListener getDocumentListener();

    BRTMDocumentViewModel getDocumentVM();

    BRTMGlobalViewModel getGlobalVM();

    /**
     * The master server's answer, holding the room and chat server addresses with their proxy
     * lists.
     */
    BRTMLoginModel getMasterServerInfo();

    BRTMOnlineUserViewModel getOnlineUserVM();

    /**
     * Typed partner settings such as proxies, the slide page url and picture hosts.
     */
    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    BRTMRoomInfo getRoomInfo();

    IBRTMRoomListener getRoomListener();

    /**
     * The room server's login answer with its code and rtm_abilities value.
     */
    BRTMResRoomLoginModel getRoomLoginModel();

    BRTMRoomServer getRoomServer();

    String getRoomToken();

    IBRTMShapeListener getShapeListener();

    BRTMShapeViewModel getShapeVM();

    IBRTMUserListener getUserListener();

    void initConfig(BRTMConfig config);

    void release();

    void setDocumentListener(IBRTMDocumentListener listener);

    void setRoomListener(IBRTMRoomListener listener);

    void setShapeListener(IBRTMShapeListener listener);

    void setUserListener(IBRTMUserListener listener);
}
