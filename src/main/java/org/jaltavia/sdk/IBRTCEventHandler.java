package org.jaltavia.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * User ids arrive as String in the join, leave, evict and SEI callbacks but as int in the
 * availability and first-frame callbacks, so implementers must map between the two.
 */
public interface IBRTCEventHandler {

    /**
     * 错误回调
     * @param errorCode 错误码
     */
    void onError(int errorCode);

    /**
     * 用户加入房间回调
     * @param elapsed 耗时，从调用 enterRoom 开始到事件回调触发所经历的时间，单位毫秒
     *
     */
    void onJoinedRoom(String openToken, int elapsed, BRTCRoomInfo roomInfo);

    /**
     * 用户离开房间回调
     * @param reason 离开原因
     */
    void onLeaveRoom(Constant.BRTCUserOfflineReason reason);

    /**
     * 用户连接状态发生改变
     * @param state
     */
    void onConnectionChangedToState(int state);

    /**
     * 本地用户被踢出回调
     * @param reason 踢出原因
     */
    void onEvicted(String userId, int reason);

    /**
     * 本地用户首次发送视频回调
     * @param elapsed 耗时，从调用 enterRoom 开始到事件回调触发所经历的时间, 单位毫秒
     */
    void onSendFirstLocalVideoFrame(int elapsed);
    /**
     * 本地用户首次发送音频回调
     * @param elapsed 耗时，从调用 enterRoom 开始到事件回调触发所经历的时间, 单位毫秒
     */
    void onSendFirstLocalAudioFrame(int elapsed);

    /**
     * 用户加入房间回调
     * @param userId 用户id
     * @param elapsed 耗时，从调用 enterRoom 开始到事件回调触发所经历的时间, 单位毫秒
     */
    void onUserJoined(String userId, int elapsed);

    /**
     * 用户离开房间回调
     * @param userId 用户id
     * @param elapsed 耗时
     * @param reason 离开原因
     */
    void onUserLeave(String userId, int elapsed, Constant.BRTCUserOfflineReason reason);

    /**
     * 房间被解散时回调
     * @param userId 解散原因
     */
    void onRoomClosed(String userId);

    /**
     * 用户状态通知
     * @param statistics
     */
    void onStatistics(BRTCStatistics statistics);

    /**
     * 用户音频状态发生变化
     * @param userId
     * @param available
     */
    void onUserAudioAvailable(int userId, boolean available);

    /**
     * 用户视频状态发生变化
     * @param userId
     * @param available
     */
    void onUserVideoAvailable(int userId, boolean available);

    /**
     * 用户屏幕分享状态发生变化
     * @param userId
     * @param available
     */
    void onUserSubStreamAvailable(int userId, boolean available);

    /**
     * 首帧视频渲染回调
     * @param userId 用户id
     * @param width 宽
     * @param height 高
     */
    void onFirstVideoFrameRendered(int userId, int width, int height);

    /**
     * 首帧收到音频回调
     * @param userId 用户id
     */
    void onFirstRemoteAudioFrame(int userId);

    /**
     * 房间用户音量
     * @param userVolumes 音量信息
     * @param totalVolume 混音后的总音量
     */
    void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> userVolumes, int totalVolume);

    /**
     * 屏幕分享开启成功
     */
    void onScreenCaptureStarted();
    /**
     * 屏幕分享已停止
     * @param reason  -1：用户主动停止
     *                -2：屏幕分享异常
     */
    void onScreenCaptureStopped(int reason);
    /**
     * 屏幕分享已暂停
     */
    void onScreenCapturePaused();
    /**
     * 屏幕分享已恢复
     */
    void onScreenCaptureResumed();

    /**
     * SEI信息接收回调
     * @param message     收到的数据
     */
    void onRecvSEIMsg(String userId, byte[] message);

    /**
     * 首帧视频解码回调
     *
     * @param userID 用户id
     */
    void firstRemoteVideoFrameDecoded(int userID, int width, int height);

    /**
     * 首帧音频回调
     *
     * @param userId 远端用户id
     */
    void firstRemoteAudioFrameDecoded(int userId);

    /**
     * Being declared inside an interface, this type is implicitly public and static.
     */
    interface BRTCSnapShotListener {
        /**
         * 快照截屏回调
         * @param type     视频流类型：本地画面或者远端画面
         * @param bitmap     截图画面
         */
        void onSnapShotVideo(int type, Bitmap bitmap);
    }

}
