/*
 * Gives every IBRTCEventHandler callback a do-nothing body, so the SDK can call any of them on a
 * subclass that overrides only a few. The callbacks report joining and leaving, connection state,
 * eviction and room closing, first local and remote frames, remote users' audio, video and
 * sub-stream availability, statistics, voice volumes, screen-capture state and SEI messages.
 */
package org.jaltavia.sdk;

import java.util.ArrayList;

import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * IBRTCEventHandler with every callback empty, so a handler overrides only what it needs.
 */
public class BRTCEventHandler implements IBRTCEventHandler {
    @Override public void onError(int errorCode) { }
    @Override public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo roomInfo) { }
    @Override public void onLeaveRoom(Constant.BRTCUserOfflineReason reason) { }
    @Override public void onConnectionChangedToState(int state) { }
    @Override public void onEvicted(String roomId, int userId) { }
    @Override public void onSendFirstLocalVideoFrame(int userId) { }
    @Override public void onSendFirstLocalAudioFrame(int userId) { }
    @Override public void onUserJoined(String roomId, int userId) { }
    /**
     * Gets the same offline-reason type as onLeaveRoom, here for a remote user.
     */
    @Override public void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason) { }
    @Override public void onRoomClosed(String roomId) { }
    @Override public void onStatistics(BRTCStatistics statistics) { }
    @Override public void onUserAudioAvailable(int userId, boolean available) { }
    @Override public void onUserVideoAvailable(int userId, boolean available) { }
    @Override public void onUserSubStreamAvailable(int userId, boolean available) { }
    @Override public void onFirstVideoFrameRendered(int userId, int width, int height) { }
    @Override public void onFirstRemoteAudioFrame(int userId) { }
    /**
     * Takes one entry per user plus an overall level in totalVolume.
     */
    @Override public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> userVolumes, int totalVolume) { }
    @Override public void onScreenCaptureStarted() { }
    @Override public void onScreenCaptureStopped(int reason) { }
    @Override public void onScreenCapturePaused() { }
    @Override public void onScreenCaptureResumed() { }
    /**
     * Unlike the other callbacks, this one gives the user id as a String, and the message as raw
     * bytes.
     */
    @Override public void onRecvSEIMsg(String userId, byte[] message) { }
    @Override public void firstRemoteVideoFrameDecoded(int userId, int width, int height) { }
    @Override public void firstRemoteAudioFrameDecoded(int userId) { }
}
