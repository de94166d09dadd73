/*
 * Declares the entry point to a room. It joins with a BRTMConfig, sends broadcast or single-user
 * messages under an action name, and registers room, document, shape and user listeners. It also
 * gives access to the user, chat and document managers, returns the default document, and leaves
 * the room.
 */
package com.baijiayun.brtm;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.listener.IBRTMShapeListener;
import com.baijiayun.brtm.listener.IBRTMUserListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMChatManager;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMDocumentManager;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMOnlineUserManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface IBRTMRoom {
    /**
     * 加入房间
     */
    void joinRoomWithConfig(BRTMConfig config);
    /**
     * 发送广播消息
     */
    BRTMError sendBroadcastMessage(String action, JsonElement payload, boolean saveMsg);

    /**
     * 发送消息
     */
    BRTMError sendMessage(String action, JsonPrimitive content, String uid);
    /**
     * 请求广播消息
     */
    void requestBroadcastMessageCache(String action);
    /**
     * 设置房间事件监听
     *
     * @param IBRTMRoomListener IBRTMRoomListener
     */
    void setRoomListener(IBRTMRoomListener IBRTMRoomListener);

    /**
     * The document listener is set separately from enableDocumentService and
     * disableDocumentService, which switch the document service on or off.
     */
    void setDocumentListener(IBRTMDocumentListener documentListener);

    void enableDocumentService();

    void disableDocumentService();

    /**
     * Shape and user events each have their own listener setter, alongside the room and document
     * ones.
     */
    void setShapeListener(IBRTMShapeListener shapeListener);

    void setUserListener(IBRTMUserListener userListener);
    /**
     * 获取当前用户
     */
    BRTMUserModel getCurrentUser();
    /**
     * 获取用户管理
     */
    IBRTMOnlineUserManager getOnlineUserManager();
    /**
     * 获取聊天管理
     */
    IBRTMChatManager getChatManager();
    /**
     * 获取文档管理
     */
    IBRTMDocumentManager getDocumentManager();

    // 得到默认的文档
    IBRTMDocument obtainDocument();

    // 离开房间
    void leaveRoom();
}
