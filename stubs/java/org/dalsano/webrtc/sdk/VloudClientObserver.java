// Stand-in for the Vloud client's observer interface.
package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;

public interface VloudClientObserver {
    void onConnect();

    void onDisConnect();

    void onReConnect();

    void onReConnectFailed();

    void onConnectFailed(int code, String msg);

    void onClientStateChanged(int code, String state);

    void onRoomJoined(String roomId, VloudRoomInfo roomInfo);

    void onRoomSynced(String roomId, VloudRoomInfo roomInfo);

    void onRoomClosed(String roomId);

    void onUserList(String roomId, VloudClientImp.UsersPageInfo usersPageInfo);

    void onUserRejoined(String roomId, VloudClientImp.UserRejoinedInfo userRejoinedInfo);

    void onParticipantJoin(String roomId, VloudUser user);

    void onParticipantLeft(String roomId, VloudUser user);

    void onEvicted(String roomId, VloudUser user);

    void onStreamPublished(VloudStream stream);

    void onStreamUnpublished(VloudStream stream);

    void onFailed(int code, String message);
}
