/*
 * Runs a many-user video call screen. It reads a player config from the launching intent, joins a
 * BRTC media room and a BRTM signalling room, and shows each user's video in ViewPager pages
 * through VideoPageAdapter. SDK callbacks in brtcEventHandler feed connection, user and statistics
 * events into the adapter and into UserAvStateService. The publish-audio and publish-video clicks
 * also change state only through that service, whose listener callbacks onAudioCanPlayChanged and
 * onVideoCanPlayChanged then drive the SDK and the buttons. Chat, user-list and document fragments
 * open over the video in one container whose tag records which one is on show, and the back key
 * closes them before it leaves the call.
 */
package com.baijiayun.brtcui.activity;

import android.app.Application;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.router.IRouterBridge;
import com.baijiayun.brtcui.activity.router.IRouterReceiver;
import com.baijiayun.brtcui.fragment.BaseRouterFragment;
import com.baijiayun.brtcui.fragment.ShareScreenFloatingView;
import com.baijiayun.brtcui.fragment.chat.ChatFragment;
import com.baijiayun.brtcui.fragment.document.DocumentFragment;
import com.baijiayun.brtcui.fragment.user.UserFragment;
import com.baijiayun.brtcui.fragment.video.VideoLayout;
import com.baijiayun.brtcui.fragment.video.VideoPageAdapter;
import com.baijiayun.brtcui.model.PlayerConfigModel;
import com.baijiayun.brtcui.service.KillNotificationsService;
import com.baijiayun.brtcui.service.user.IUserStateChangeListener;
import com.baijiayun.brtcui.service.user.UserAVStateModel;
import com.baijiayun.brtcui.service.user.UserAvStateService;
import com.baijiayun.brtcui.utils.Constants;
import com.baijiayun.brtcui.utils.LooperExecutor;
import com.baijiayun.brtcui.utils.PlayerConfigUtil;
import com.baijiayun.brtcui.widget.CommonTitlePopupWindow;
import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.brtm.IBRTMRoom;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleRoomListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserInfo;
import com.baijiayun.brtm.util.DisplayUtils;
import com.baijiayun.log.BJFileLog;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.calling.ui.handlers.ActivityBackPressTask;
import app.calling.ui.handlers.DismissPopupClickListener;
import app.calling.ui.handlers.FinishCallingActivityClickListener;
import app.calling.ui.handlers.KickedFromRoomTask;
import app.calling.ui.handlers.PauseScreenShareTask;
import app.calling.ui.handlers.RefreshLocalVideoViewTask;
import app.calling.ui.handlers.ResumeScreenShareTask;
import app.calling.ui.handlers.RoomDissolvedTask;
import app.calling.ui.handlers.RoomFullToastTask;
import app.calling.ui.handlers.StartScreenShareUiTask;
import app.calling.ui.handlers.StatisticsDebugUpdateTask;
import app.calling.ui.handlers.StopScreenShareUiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCEventHandler;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * As IRouterBridge it lets the chat, user and document fragments register broadcast receivers,
 * reach the BRTM room, open popups and ask to be closed. As IUserStateChangeListener it turns
 * UserAvStateService changes into SDK mute calls and button states.
 */
public class CallingNvMActivity extends AppCompatActivity implements IRouterBridge, IUserStateChangeListener {
    /**
     * Static and public; onResume only logs when it finds this null and then sets it back to
     * "Available".
     */
    public static String IsAppAvailable = "Available";
    private static final String TAG = "BRTCDemo-CallingNvMActivity";
    /**
     * Volume broadcast action and extra key, matched by audioRouteReceiver to refresh the speaker
     * icon when the music stream volume changes.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    /**
     * Request code that onActivityResult matches after requestDrawOverLays opens the
     * overlay-permission settings page.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public TextView TVPublishVideo;
    private BRTC brtcClient;
    private SharedPreferences callingConfig;
    public ImageView ivShareScreen;
    public TextView tvShareScreen;
    private AudioManager audioManager;
    /**
     * Set to true at the end of onJoinedRoom, once the local tile and audio setup are in place.
     */
    private boolean isBrtcRoomJoined;
    private Handler handler;
    /**
     * Follows the SDK connection state: false on disconnected, reconnecting or failed, and true
     * again on connected.
     */
    private boolean isConnected;
    private ViewGroup loadingContainer;
    private SeekBar loadingSeekBar;
    private TextView loadingTip;
    private ImageView ivLoading;
    private View loadingView;
    private AlertDialog loadingDialog;
    private Animation myAlphaAnimation;
    private LooperExecutor executor;

    /**
     * Used only by setLoudSpeaker. True means remote audio plays, and each call flips it after
     * muting or unmuting all remote streams.
     */
    private boolean loudspeakerEnable = true;
    private boolean isRemoteScreen = false;
    private boolean isRemoteCamera = false;
    /**
     * True while the top panel is visible and the bottom panel sits at zero bottom margin.
     * hidePanel and showPanel are the only writers, and each flip pairs with the matching layout
     * change.
     */
    private boolean panelIsShow = true;
    public boolean isShareScreen = false;
    public boolean isSharePause = false;
    /**
     * Current output route, true for speakerphone and false for earpiece. It starts as the
     * opposite of a wired headset being plugged in, setAudioRoute rewrites it, and
     * audioRouteReceiver reads it before touching the speaker icon on volume changes.
     */
    private boolean isLoudspeaker;
    /**
     * Mirrors the wired headset state, so a repeated plug or unplug broadcast with the same state
     * is ignored instead of toggling the button twice.
     */
    private boolean isHeadSetOn = false;


    private ViewGroup panelUp;
    private ViewGroup panelDown;
    /**
     * Posts the panel auto-hide and the delayed exit after a fatal error. The reconnect path
     * clears only handler's own messages, so tasks queued here are not removed by that clear.
     */
    private Handler mHandler;

    /**
     * Keyed by each receiver's hashCode. Two receivers with equal hash codes would replace each
     * other, and the BRTM broadcast listener walks the values to hand every message to each
     * registered receiver.
     */
    private Map<Integer, IRouterReceiver> mRouterReceivers = new ConcurrentHashMap<>();
    /**
     * False until firstPublishVideo starts the camera preview. After that, video toggles for the
     * local user only mute or unmute the stream.
     */
    private boolean isStartLocalPreview = false;


    /**
     * Set when the BRTM room reports it is joined. showFragment refuses to open any fragment until
     * it is true.
     */
    private boolean isBrtmRoomJoined;
    private IBRTMRoom brtmRoom;


    /**
     * Filled in setView from the intent. A null or invalid model makes the activity finish before
     * any room is joined.
     */
    public PlayerConfigModel playerConfigModel;

    private UserFragment userFragment;

    /**
     * Written by onDocumentServiceEnable and read again in onJoinedRoom, so a document service
     * enabled before the media room is joined still opens the document fragment.
     */
    private boolean isDocumentServiceEnable;

    /**
     * quitTipPopupWindow is built once on first use. nowPopupWindow holds the single popup shown
     * through showPopupWindowInFullScreen, so a new one dismisses the old one first.
     */
    private PopupWindow quitTipPopupWindow;
    private PopupWindow nowPopupWindow;

    /**
     * Floating view shown while screen sharing continues with the activity stopped. onResume and
     * onDestroy dismiss it.
     */
    private ShareScreenFloatingView floatView;

    private AlertDialog exitDialog;

    private static final String BRTM_TAG = "brtm";
    /**
     * System paging slop in pixels. The ViewPager touch listener compares it with the horizontal
     * travel to tell a tap from a swipe.
     */
    private int mTouchSlop;

    private ChatFragment chatFragment;
    //导航栏控件
    private ImageView mLoudSpeakerButton;
    private ImageView mPublishAudioButton;
    private TextView TVPublishAudio;
    public ImageView mPublishVideoButton;
    private TextView TVRoomId;
    private ViewGroup panelMoreSetting;
    private View panelMoreSettingRedPoint;
    private View moreSettingChatRedPoint;

    private SwitchCompat smoothCompat;
    private SwitchCompat flashlightCompat;
    private EditText zoomInput;
    private ImageView screenShow;
    private Bitmap screenPicture;
    private EditText screenShotName;

    private SeekBar setSpeakerVolume;
    private SeekBar setMicVolume;
    private TextView speakerVolume;
    private TextView micVolume;

    private Button shareButton;
    /**
     * Volume test panel. Tapping the room id toggles it, but only when the config's kDeployType is
     * 2.
     */
    private ViewGroup apiTestPanel;
    public LinearLayout llShowShareScreen;
    public LinearLayout llPublishVideo;

    private DocumentFragment documentFragment;
    private ViewPager viewPager;
    private LinearLayout pointsContainer;
    private FrameLayout mFragmentContainer;
    public VideoPageAdapter videoPageAdapter;


    /**
     * Debug switches, each reloaded from the brtc_config preferences in onResume. onStatistics
     * reads several of them to decide which lines go into the debug text.
     */
    public boolean isDebug = false;
    public boolean isDebugVideoResolution = false;
    public boolean isDebugFPS = false;
    private boolean isDebugUpLoss = false;
    private boolean isDebugDownLoss = false;
    private boolean isDebugRTT = false;
    public boolean isDebugVideoBitrate = false;
    public boolean isDebugAudioBitrate = false;
    public boolean isDebugAudioSampleRate = false;
    public boolean isDebugStreamType = false;
    public boolean isDebugDelay = false;
    private boolean isDebugCPU = false;        // 应用程序 CPU 使用率回调。
    private boolean isDebugReceiveBytes = false;
    private boolean isDebugSendBytes = false;

    /**
     * Chooses the remote video stream type: Sub when true, Big when false. setView and onResume
     * reload it from preferences, and onVideoCanPlayChanged and resumeAllVideo apply it.
     */
    private boolean isReceiveDualStream = false;

    /**
     * Receives every BRTC SDK callback for this call. Callbacks that touch views pass the work to
     * runOnUiThread, while onJoinedRoom, onUserJoined, onUserLeave and onEvicted call the adapter
     * and client directly on the thread the SDK calls them on.
     */
    private final BRTCEventHandler brtcEventHandler = new BRTCEventHandler() {

        @Override
        public void onConnectionChangedToState(int state) {
            Log.d(TAG, "VideoActivity.onConnectionChangedToState(): [state] " + state);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The runnable can run after the activity is destroyed, when the dialog can no
                    // longer be shown, so it stops there.
                    if (CallingNvMActivity.this.isDestroyed()) return;
                    // Any other state value matches no case and changes nothing.
                    switch (state) {
                        case Constant.BRTCConnectionStateType.BRTC_CONNECTION_STATE_DISCONNECTED:
                        case Constant.BRTCConnectionStateType.BRTC_CONNECTION_STATE_RECONNECTING:
                        case Constant.BRTCConnectionStateType.BRTC_CONNECTION_STATE_FAILED:
                            CallingNvMActivity.this.isConnected = false;
                            // The loading dialog and its timeout are started only once per outage.
                            // 10000 ms later the posted task toasts, closes the dialog and leaves
                            // through onBackPressed, unless the activity is destroyed or the
                            // connection is back by then.
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                                ivLoading.startAnimation(myAlphaAnimation);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isDestroyed()) return;
                                        Toast.makeText(CallingNvMActivity.this, "连接失败, 请重新登录", Toast.LENGTH_LONG).show();
                                        ivLoading.clearAnimation();
                                        loadingDialog.dismiss();
                                        if (!isDestroyed()) onBackPressed();
                                    }
                                }, 10000);
                            }
                            break;
                        case Constant.BRTCConnectionStateType.BRTC_CONNECTION_STATE_CONNECTED:
                            CallingNvMActivity.this.isConnected = true;
                            // The pending give-up of the outage is called off.
                            handler.removeCallbacksAndMessages(null);
                            if (loadingDialog.isShowing()) {
                                ivLoading.clearAnimation();
                                loadingDialog.dismiss();
                            }
                            break;
                    }
                }
            });

        }

        @Override
        public void onEvicted(String roomId, int userId) {
            Log.d(TAG, "CallingNvMActivity.onEvicted(): 用户" + userId + "被踢出房间 " + roomId);
            if (userId == playerConfigModel.localUid) {
                runOnUiThread(new KickedFromRoomTask(CallingNvMActivity.this));
            } else {
                if (videoPageAdapter.getCount() > 0) {
                    brtcClient.stopRemoteView(userId);
                    videoPageAdapter.removeStreamVideo(userId, brtcClient);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "VideoActivity.onError(): errorCode:" + errorCode);
            BJFileLog.d(CallingNvMActivity.class, "brtc onError errorCode=" + errorCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Default text for any code not listed in the switch below.
                    String message = "未知错误";
                    switch (errorCode) {
                        case Constant.ErrorCode.BRTC_ERROR_INVALID_HANDLER:
                            message = "错误的 IBRTCEventHandler";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_INVALID_APPID:
                            message = "无效的 APP ID";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_INVALID_USER_TOKEN:
                            message = "无效的用户 Token";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_JOIN_ROOM_FAILED:
                            message = "加入房间失败";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_INVALID_USER:
                            message = "无效的用户数据";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_PURVIEW_NO_VIDEO_PERMISSION:
                            message = "没有视频推流权限";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_PURVIEW_NO_AUDIO_PERMISSION:
                            message = "没有音频推流权限";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_SCREEN_CAPTURE_START_FAIL:
                            message = "屏幕共享启动失败";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_SCREEN_CAPTURE_UNSURPORT:
                            message = "暂不支持屏幕共享";
                            break;
                        case Constant.ErrorCode.BRTC_ERROR_SCREEN_CAPTURE_STOPPED:
                            message = "屏幕共享已结束";
                            break;
                    }
                    Toast.makeText(CallingNvMActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Codes -1, 5001, 5002 and the screen-share codes 6000-6002 only toast. Every
                    // other code, including unmapped ones shown as the default message, marks the
                    // loading tip red and leaves the page 2000 ms later.
                    if (errorCode != Constant.ErrorCode.BRTC_ERROR_UNKNOWN
                            && errorCode != Constant.ErrorCode.BRTC_ERROR_PURVIEW_NO_VIDEO_PERMISSION
                            && errorCode != Constant.ErrorCode.BRTC_ERROR_PURVIEW_NO_AUDIO_PERMISSION
                            && (errorCode < Constant.ErrorCode.BRTC_ERROR_SCREEN_CAPTURE_START_FAIL || errorCode > Constant.ErrorCode.BRTC_ERROR_SCREEN_CAPTURE_STOPPED)) {
                        loadingTip.setText("进入房间失败：" + message);
                        loadingTip.setTextColor(Color.RED);
                        // Posted on mHandler, so the reconnect path's clear of handler does not
                        // cancel this exit.
                        mHandler.postDelayed(new ActivityBackPressTask(CallingNvMActivity.this), 2000);
                    }
                }
            });
        }

        @Override
        public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo brtcRoomInfo) {
            Log.d(TAG, "onJoinedRoom uid=" + userId);
            BJFileLog.d(CallingNvMActivity.class, "brtc onJoinedRoom roomId=" + roomId + ", uid=" + userId);
            // 设置本地视频镜像
            brtcClient.setLocalViewMirror(Constant.BRTCVideoMirrorMode.valuesOf(callingConfig.getInt("local_mirror_type", 0)));
            brtcClient.setAudioEncoderConfiguration(new BRTCSendAudioConfig());
            brtcClient.enableLocalAudio(true);
            brtcClient.enableAudioVolumeEvaluation(300);
            // The route the screen starts with: the speaker, unless a wired headset is on.
            setAudioRoute(isLoudspeaker);


            // The local tile must exist here, because firstPublishVideo later asks the adapter for
            // the local user's canvas.
            videoPageAdapter.addStreamVideo(playerConfigModel.localUid, brtcClient);
            UserAvStateService.getInstance().updateVideoAvailable(String.valueOf(userId), CallingNvMActivity.this.mPublishVideoButton.isSelected());
            UserAvStateService.getInstance().updateAudioAvailable(String.valueOf(userId), CallingNvMActivity.this.mPublishAudioButton.isSelected());
            runOnUiThread(new RefreshLocalVideoViewTask(CallingNvMActivity.this));
            // Third step of the loading bar. viewJoinRoom sets 34 and adds 34 after joinRoom, so
            // this step makes 34 + 34 + 34 = 102, past the max of 100 set in initView, and the
            // loading container is hidden.
            loadingSeekBar.setProgress(loadingSeekBar.getProgress() + 34);
            if (loadingSeekBar.getProgress() >= loadingSeekBar.getMax()) {
                loadingContainer.setVisibility(View.GONE);
            }
            isBrtcRoomJoined = true;
            // showFragment still needs the BRTM room to be joined, so with BRTM not yet in the
            // room this only toasts.
            if (isDocumentServiceEnable) {
                showFragment(documentFragment);
            }
        }

        @Override
        public void onLeaveRoom(Constant.BRTCUserOfflineReason reason) {
            Log.d(TAG, "VideoActivity.onLeaveRoom(): brtcUserOfflineReason: " + reason);
            if (brtcClient != null) {
                brtcClient.setEventHandler(null);
                BRTC.destroy();
                brtcClient = null;
            }
        }

        @Override
        public void onRoomClosed(String roomId) {
            Log.d(TAG, "VideoActivity.onRoomClosed(): [roomId]: " + roomId);
            runOnUiThread(new RoomDissolvedTask(CallingNvMActivity.this));

        }

        @Override
        public void onScreenCapturePaused() {
            runOnUiThread(new PauseScreenShareTask(CallingNvMActivity.this));

        }

        @Override
        public void onScreenCaptureResumed() {
            runOnUiThread(new ResumeScreenShareTask(CallingNvMActivity.this));
        }

        @Override
        public void onScreenCaptureStarted() {
            runOnUiThread(new StartScreenShareUiTask(CallingNvMActivity.this));
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            runOnUiThread(new StopScreenShareUiTask(CallingNvMActivity.this));
        }

        @Override
        public void onStatistics(BRTCStatistics brtcStatistics) {
            Log.d("onStatistics", "VideoActivity.onStatistics(): brtcStatistics:" + brtcStatistics.toString());
            super.onStatistics(brtcStatistics);
            String debugInfo = "";

            if (isDebugCPU) {
                debugInfo += "appCpu : " + brtcStatistics.appCpu + " %\n";
            }
            if (isDebugRTT) {
                debugInfo += "rtt : " + brtcStatistics.rtt + " ms\n";
            }
            if (isDebugUpLoss) {
                debugInfo += "upLoss : " + brtcStatistics.upLoss + " %\n";
            }
            if (isDebugDownLoss) {
                debugInfo += "downLoss : " + brtcStatistics.downLoss + " %\n";
            }
            if (isDebugSendBytes) {
                debugInfo += "sendBytes : " + brtcStatistics.sendBytes + " B\n";
            }
            if (isDebugReceiveBytes) {
                debugInfo += "receiveBytes : " + brtcStatistics.receiveBytes + " B\n";
            }


            ArrayList<BRTCStatistics.BRTCLocalStatistics> localArray = brtcStatistics.localArray;
            ArrayList<BRTCStatistics.BRTCRemoteStatistics> remoteArray = brtcStatistics.remoteArray;

            // Only the first local entry whose streamType is 0 adds lines, and the break ends the
            // loop there. Entries of other types are skipped.
            for (BRTCStatistics.BRTCLocalStatistics localStatistics : localArray) {
                if (localStatistics.streamType != 0) continue;
                if (isDebugVideoResolution) {
                    debugInfo += "videoResolution : " + localStatistics.width + "*" + localStatistics.height + "\n";
                }
                if (isDebugFPS) {
                    debugInfo += "frameRate : " + localStatistics.frameRate + "\n";
                }
                if (isDebugVideoBitrate) {
                    debugInfo += "videoBitrate : " + localStatistics.videoBitrate + " Kbps\n";
                }
                if (isDebugAudioBitrate) {
                    debugInfo += "audioBitrate : " + localStatistics.audioBitrate + " Kbps\n";
                }

                if (isDebugAudioSampleRate) {
                    debugInfo += "audioSampleRate : " + localStatistics.audioSampleRate + " Hz\n";
                }
                break;
            }

            runOnUiThread(new StatisticsDebugUpdateTask(CallingNvMActivity.this, debugInfo, remoteArray));
        }

        @Override
        public void onUserAudioAvailable(int userId, boolean available) {
            Log.d(TAG, "CallingNvMActivity.onUserAudioAvailable(): [uid, available] " + userId + "  " + available);
            UserAvStateService.getInstance().updateAudioAvailable(String.valueOf(userId), available);
        }

        @Override
        public void onUserJoined(String roomId, int userId) {
            Log.d(TAG, "CallingNvMActivity.onUserJoined(): 用户" + userId + "加入房间");
            BJFileLog.d(CallingNvMActivity.class, "brtc onUserJoined roomId=" + roomId + ", uid=" + userId);
            if (videoPageAdapter.getCount() > 12) {
                runOnUiThread(new RoomFullToastTask(CallingNvMActivity.this));
                BJFileLog.d(CallingNvMActivity.class, "brtc onUserJoined roomId=" + roomId + ", uid=" + userId + ", 房间人数已达上限");
            } else {
                videoPageAdapter.addStreamVideo(userId, brtcClient);
            }
        }

        @Override
        public void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason) {
            Log.d(TAG, "CallingNvMActivity.onUserLeave(): 用户" + userId + "离开房间");
            BJFileLog.d(CallingNvMActivity.class, "brtc onUserLeave roomId=" + roomId + ", uid=" + userId);
            brtcClient.stopRemoteView(userId);
            videoPageAdapter.removeStreamVideo(userId, brtcClient);

        }

        @Override
        public void onUserVideoAvailable(int userId, boolean available) {
            Log.d(TAG, "CallingNvMActivity.onUserVideoAvailable(): [uid, available] " + userId + "  " + available);
            UserAvStateService.getInstance().updateVideoAvailable(String.valueOf(userId), available);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> volumeInfoList, int totalVolume) {
            for (BRTCVolumeInfo volumeInfo : volumeInfoList) {
                VideoLayout videoLayout = videoPageAdapter.getVideoLayoutByUserId(volumeInfo.userId);
                if (videoLayout != null) {
                    videoLayout.setMicAudioVolume(volumeInfo.volume);
                }
            }
        }

        @Override
        public void onFirstVideoFrameRendered(int userId, int w, int h) {
            super.onFirstVideoFrameRendered(userId,w,h);
            Log.d(TAG, "CallingNvMActivity.onFirstVideoFrameRendered(): [uid, available] " + userId);
        }
    };

    /**
     * Keeps KillNotificationsService bound for the call's length, so it hears when the task is
     * removed.
     */
    private final ServiceConnection killNotificationsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Keeps the speaker button in step with the output device. Plugging a wired or Bluetooth
     * headset shows the ear icon and disables the button. Unplugging or disconnecting enables it
     * again and routes audio back to the speakerphone.
     */
    private BroadcastReceiver audioRouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "android.intent.action.HEADSET_PLUG")) {
                // Both branches need the "state" extra, and the default of 2 matches neither 0 nor
                // 1, so a broadcast without a usable state changes nothing.
                if (intent.hasExtra("state") && intent.getIntExtra("state", 2) == 0) {
                    if (isHeadSetOn) {
                        mLoudSpeakerButton.setEnabled(true);
                        setAudioRoute(true);
                        isHeadSetOn = !isHeadSetOn;
                    }
                } else if (intent.hasExtra("state") && intent.getIntExtra("state", 2) == 1) {
                    if (!isHeadSetOn) {
                        mLoudSpeakerButton.setImageResource(R.mipmap.ic_ear_normal);
                        mLoudSpeakerButton.setEnabled(false);
                        isHeadSetOn = !isHeadSetOn;
                    }
                }

            } else if (TextUtils.equals(action, "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                int currentState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if (currentState == BluetoothProfile.STATE_CONNECTED) {
                    mLoudSpeakerButton.setImageResource(R.mipmap.ic_ear_normal);
                    mLoudSpeakerButton.setEnabled(false);
                } else if (currentState == BluetoothProfile.STATE_DISCONNECTED) {
                    mLoudSpeakerButton.setEnabled(true);
                    setAudioRoute(true);
                }
            } else if (isLoudspeaker && TextUtils.equals(action, VOLUME_CHANGED_ACTION)) {
                if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        mLoudSpeakerButton.setImageResource(R.mipmap.ic_loudspeaker_close);
                    } else {
                        mLoudSpeakerButton.setImageResource(R.mipmap.ic_loudspeaker_normal);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // 清理fragment恢复数据
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // Full screen, keeps the screen on, and shows and wakes the screen over the lock screen
        // for the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_calling_nvm);
        handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Any failure to register is ignored. onDestroy likewise ignores a failure to unregister.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction(VOLUME_CHANGED_ACTION);
            registerReceiver(audioRouteReceiver, filter);
        } catch (Exception e) {
        }

        // Bound with BIND_AUTO_CREATE for the whole call and unbound first thing in onDestroy.
        bindService(new Intent(this, KillNotificationsService.class), killNotificationsConnection, Context.BIND_AUTO_CREATE);

        // isLoudspeaker must be set before initView, which picks the initial speaker or ear icon
        // from it.
        isHeadSetOn = audioManager.isWiredHeadsetOn();
        isLoudspeaker = !isHeadSetOn;

        // Created before initView because initView already posts the first hidePanel on it.
        mHandler = new Handler();
        initView();

        // Overrides the icon from initView when the call starts on the speaker with the music
        // stream at zero volume.
        if (isLoudspeaker && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            mLoudSpeakerButton.setImageResource(R.mipmap.ic_loudspeaker_close);
        }
        // setView parses the config, so viewJoinRoom must run after it and only when setView has
        // not finished the activity.
        setView();
        // setView 在配置无效时已结束页面
        if (!isFinishing()) {
            viewJoinRoom();
        }
        // File logging starts here and stops at the end of onDestroy.
        BJFileLog.start(getApplicationContext());
    }

    /**
     * Reads the player config and the saved settings into the views, and installs the page and tap
     * handling on the ViewPager. It calls finish and returns early when the config is missing or
     * invalid.
     */
    private void setView() {
        playerConfigModel = PlayerConfigUtil.getConfigModelFromIntent(getIntent());
        if (playerConfigModel == null || playerConfigModel.checkInValid()) {
            Toast.makeText(this, "player config 尚未初始化，请调用 createPlayerConfig 初始化", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mTouchSlop = ViewConfiguration.get(getApplicationContext()).getScaledPagingTouchSlop();
        TVRoomId.setText(playerConfigModel.roomId);

        // The app id is set on BRTMRoom here, before joinBrtmRoom creates the room instance.
        BRTMRoom.setAppId(playerConfigModel.appId);
        videoPageAdapter.setLocalUserId(playerConfigModel.localUid);

        // "brtc_config" holds the user's call settings. It is a separate store from the "brtc"
        // preferences written in viewJoinRoom.
        callingConfig = getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
        isReceiveDualStream = callingConfig.getBoolean("receive_dual_stream", false);
        boolean config_publish_audio = callingConfig.getBoolean("publish_audio", true);
        boolean config_publish_video = callingConfig.getBoolean("publish_video", true);
        // A selected button means the stream is published. The label offers the opposite action,
        // and its colour switches to tv_stop_share when publishing is off.
        mPublishAudioButton.setSelected(config_publish_audio);
        TVPublishAudio.setText(config_publish_audio ? R.string.calling_audio_mute : R.string.calling_audio_un_mute);
        TVPublishAudio.setTextColor(config_publish_audio ? ContextCompat.getColor(this, R.color.black) : ContextCompat.getColor(this, R.color.tv_stop_share));
        mPublishVideoButton.setSelected(config_publish_video);
        TVPublishVideo.setTextColor(config_publish_video ? ContextCompat.getColor(this, R.color.black) : ContextCompat.getColor(this, R.color.tv_stop_share));
        TVPublishVideo.setText(config_publish_video ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected pos=" + position);
                BJFileLog.d(CallingNvMActivity.class, "onPageSelected pos=" + position);
                updateFragmentPointsView(position, videoPageAdapter.getCount());
                videoPageAdapter.updateCurrentFragmentIndex(position, brtcClient);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Tells a tap from a swipe. Say the slop is 16 px: a move of 20 px sideways marks a swipe,
        // as does 5 px sideways against 10 px down, while 10 px sideways and 3 px down counts as a
        // tap. Each move event overwrites the flag, so only the last one decides.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            public int touchFlag = 0;
            public float x = 0f;
            public float y = 0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchFlag = 0;
                        x = event.getX();
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float xDiff = Math.abs(event.getX() - x);
                        float yDiff = Math.abs(event.getY() - y);
                        if (xDiff >= mTouchSlop || xDiff < yDiff) {
                            touchFlag = -1;
                        } else {
                            touchFlag = 0;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On a tap the pending hide is cancelled and the panel toggles. If it is
                        // now showing, it hides itself again 2000 ms later.
                        if (touchFlag == 0) {
                            mHandler.removeCallbacks(hidePanel);
                            showPanel();
                            if (panelIsShow) {
                                mHandler.postDelayed(hidePanel, 2000);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so paging still works
                // alongside tap detection.
                return false;
            }
        });
    }


    /**
     * Gets the shared SDK client, attaches brtcEventHandler, applies the QoS preference named in
     * the config and stores kDeployType in the "brtc" preferences. It then joins both rooms in one
     * task run 300 ms later on the seek bar's queue.
     */
    private void viewJoinRoom() {
        brtcClient = BRTC.sharedInstance(this);
        brtcClient.setConsoleEnabled(true);
        brtcClient.setEventHandler(brtcEventHandler);
        Constant.BRTCNetworkQosParam.BRTCVideoQosPreference preference = Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.valueOf(playerConfigModel.qosPreference);
        brtcClient.setNetworkQosParam(new Constant.BRTCNetworkQosParam(preference, 1));
        SharedPreferences sp = getSharedPreferences("brtc", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("kDeployType", playerConfigModel.kDeployType);
        editor.apply();
        loadingSeekBar.setProgress(34);
        // The log level and log directory below are set at once, so they are in place before this
        // delayed join runs.
        loadingSeekBar.postDelayed(() -> {
            BRTCConfig config = new BRTCConfig(playerConfigModel.appId, playerConfigModel.roomId, new BRTCUser(playerConfigModel.localUid), playerConfigModel.sig, (Application) getApplicationContext());
            Log.d(TAG, "brtc joinRoom " + config.user.getUserId());
            BJFileLog.d(CallingNvMActivity.class, "brtc joinRoom " + playerConfigModel.roomId + ", localUid=" + playerConfigModel.localUid);
            brtcClient.joinRoom(config);
            // This activity starts listening to UserAvStateService only after joinRoom is called,
            // and is the target of the updates onJoinedRoom pushes.
            UserAvStateService.getInstance().registerStateChangeListener(this);
            loadingSeekBar.setProgress(loadingSeekBar.getProgress() + 34);

            // The BRTM user joins with the User role under the same uid and sig as the media room,
            // and with the configured user name.
            BRTMConfig brtmConfig = new BRTMConfig(
                    playerConfigModel.roomId, new BRTMUserInfo(playerConfigModel.localUid, BRTMConstants.BRTMUserRole.User), playerConfigModel.sig);
            brtmConfig.userInfo.userName = playerConfigModel.userName;
            joinBrtmRoom(brtmConfig);
        }, 300);
        brtcClient.setLogLevel(3);
        brtcClient.setLogDirPath(getExternalFilesDir(null).getAbsolutePath() + "/log/brtc");
    }

    /**
     * Picks the BRTM deploy type from the config, falling back to Product when the name gives
     * null. It creates the room instance only once and makes fresh document and user fragments
     * before joining, so their room listeners exist before any room event arrives.
     */
    private void joinBrtmRoom(BRTMConfig config) {
        BRTMConstants.BRTMDeployType deployType = BRTMConstants.BRTMDeployType.valueOf(playerConfigModel.brtmDeployType);
        BRTMConstants.DEPLOY_TYPE = deployType == null?BRTMConstants.BRTMDeployType.Product:deployType;
        BRTMLogger.enableLog = true;
        if (brtmRoom == null) {
            brtmRoom = BRTMRoom.createInstance(this);
        }
        documentFragment = new DocumentFragment();
        documentFragment.initRoomListener(this);
        userFragment = new UserFragment();
        userFragment.initRoomListener(this);

        brtmRoom.setRoomListener(new BRTMSimpleRoomListener() {
            @Override
            public void onBroadcastMessageReceived(String key, Object value) {
                Log.d(BRTM_TAG, "onCustomBroadcastReceived key=" + key + ", value=" + value.toString());
                for (IRouterReceiver receiver : mRouterReceivers.values()) {
                    receiver.onReceiveBroadCast(key, value);
                }
            }

            @Override
            public void onRoomJoined() {
                Log.d(BRTM_TAG, "onJoinedRoom");
                // The chat fragment is created and the user list requested before the flag is set,
                // so showFragment still refuses until both have run.
                initFragments();
                isBrtmRoomJoined = true;
            }

            @Override
            public void onError(BRTMError error) {
                // Code 3004 is treated as the same account logging in elsewhere. It shows the
                // kick-out popup, whose button finishes the activity. Any other error toasts and
                // finishes at once.
                if (error.getCode() == 3004) {
                    error.setMessage("您已在其他端登录");
                    CallingNvMActivity.this.onKickOut(error);
                    return;
                }
                String errorString = "rtm进房间报错 code=" + error.getCode() + ", msg=" + error.getMessage();
                Toast.makeText(CallingNvMActivity.this, errorString, Toast.LENGTH_LONG).show();
                Log.e(BRTM_TAG, "onError " + error.getCode() + ", msg=" + error.getMessage());
                finish();
            }

            @Override
            public void onMessageReceived(String key, Object value, String from) {
            }
        });
        brtmRoom.joinRoomWithConfig(config);
    }

    /**
     * Runs only after BRTM reports the room joined. Until then chatFragment is null, and the user
     * fragment has not sent its room request.
     */
    private void initFragments() {
        chatFragment = new ChatFragment();
        chatFragment.initRoomListener(this);
        userFragment.initRoomReq(this);
    }

    /**
     * 隐藏面板
     */
    private Runnable hidePanel = new Runnable() {
        @Override
        public void run() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelDown.getLayoutParams();
            if (panelIsShow) {
                panelUp.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, -(int) (48.0F * getApplicationContext().getResources().getDisplayMetrics().density + 0.5F));
                panelDown.setLayoutParams(layoutParams);
                panelIsShow = !panelIsShow;
            }
            changeMoreSettingPanelState(false);
        }
    };

    /**
     * 切换面板的显示与隐藏
     */
    private void showPanel() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelDown.getLayoutParams();
        if (panelIsShow) {
            panelUp.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, -(int) (48.0F * getApplicationContext().getResources().getDisplayMetrics().density + 0.5F));
        } else {
            panelUp.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, 0, 0, 0);
        }
        panelDown.setLayoutParams(layoutParams);
        panelIsShow = !panelIsShow;
        changeMoreSettingPanelState(false);
    }

    /**
     * Looks up the views, creates VideoPageAdapter, wires the switches and seek bars to the SDK,
     * and builds the loading dialog used by the connection handler. It must run before setView,
     * which writes into these views.
     */
    private void initView() {
        //控件初始化
        panelUp = findViewById(R.id.ll_panel_up);
        panelDown = findViewById(R.id.ll_panel_down);
        panelMoreSetting = findViewById(R.id.ll_panel_more_setting);

        panelMoreSettingRedPoint = findViewById(R.id.ly_set_in_room_red_point);
        moreSettingChatRedPoint = findViewById(R.id.more_setting_chat_red_point);
        viewPager = findViewById(R.id.video_page);
        pointsContainer = findViewById(R.id.room_points_container);
        videoPageAdapter = new VideoPageAdapter(this, getSupportFragmentManager(), new VideoPageAdapter.IViewChangeListener() {
            @Override
            public void onVideoCountChange(int totalCount) {
                // Four tiles per page, rounded up: 5 videos give (5 − 1) / 4 + 1 = 2 pages and 4
                // give 1. With 0 videos, Java's integer division gives (−1) / 4 = 0, so 1 page.
                int pageCount = (totalCount - 1) / 4 + 1;
                updateFragmentPointsView(videoPageAdapter.getCurrentIndex(), pageCount);
            }
        });
        viewPager.setAdapter(videoPageAdapter);
        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        mPublishAudioButton = findViewById(R.id.iv_publish_audio);
        mPublishVideoButton = findViewById(R.id.iv_publish_video);
        mLoudSpeakerButton = findViewById(R.id.iv_loudspeaker);

        TVPublishAudio = findViewById(R.id.tv_publish_audio);
        TVPublishVideo = findViewById(R.id.tv_publish_video);
        TVRoomId = findViewById(R.id.tv_room_id);

        smoothCompat = findViewById(R.id.smooth_enable);
        flashlightCompat = findViewById(R.id.flashlight_enable);
        screenShow = findViewById(R.id.iv_screen_show);
        zoomInput = findViewById(R.id.et_zoom_input);
        screenShotName = findViewById(R.id.screen_shot_name);

        setSpeakerVolume = findViewById(R.id.set_speaker_volume);
        setMicVolume = findViewById(R.id.set_mic_volume);
        speakerVolume = findViewById(R.id.speaker_volume);
        micVolume = findViewById(R.id.mic_volume);

        apiTestPanel = findViewById(R.id.ll_api_test);

        llShowShareScreen = findViewById(R.id.ll_is_sharing_screen);
        llPublishVideo = findViewById(R.id.ly_publish_video);

        loadingContainer = findViewById(R.id.loading_container);
        loadingSeekBar = findViewById(R.id.loading_seek_bar);
        loadingTip = findViewById(R.id.tv_loading_tip);
        loadingSeekBar.setMax(100);


        // Built on the application context so it can be shown while the activity is in the
        // background.
        floatView = new ShareScreenFloatingView(getApplicationContext(), R.layout.view_floating_default);
        final View closeButton = floatView.findViewById(R.id.iv_dismiss);
        closeButton.setOnClickListener(v -> floatView.dismiss());

        ivShareScreen = findViewById(R.id.iv_white_board);
        tvShareScreen = findViewById(R.id.tv_white_board);
        mLoudSpeakerButton.setImageResource(isLoudspeaker ? R.mipmap.ic_loudspeaker_normal : R.mipmap.ic_ear_normal);

        // These listeners also run when click sets progress in code, so syncing the bars from the
        // SDK writes the same volumes back to it.
        setSpeakerVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                speakerVolume.setText(String.valueOf(seekBar.getProgress()));
                brtcClient.setAudioPlayoutVolume(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        setMicVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                micVolume.setText(String.valueOf(seekBar.getProgress()));
                brtcClient.setAudioCaptureVolume(seekBar.getProgress());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Switches the QoS preference between smooth and clear at runtime, overriding the
        // preference chosen from the config in viewJoinRoom.
        smoothCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                brtcClient.setNetworkQosParam(new Constant.BRTCNetworkQosParam(Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth, 1));
            } else {
                brtcClient.setNetworkQosParam(new Constant.BRTCNetworkQosParam(Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear, 1));
            }
        });

        // On a camera without torch support the switch moves but nothing is sent to the SDK.
        flashlightCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (brtcClient.isCameraTorchSupported()) {
                brtcClient.enableTorch(isChecked);
            }
        });

        // 初始化loading组件
        loadingView = View.inflate(this, R.layout.dialog_loading, null);
        ivLoading = loadingView.findViewById(R.id.img_loading);
        myAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        myAlphaAnimation.setInterpolator(new LinearInterpolator());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(loadingView);
        loadingDialog = builder.create();
        // First auto-hide of the control panels, 2000 ms after the screen is built.
        mHandler.postDelayed(hidePanel, 2000);
        mFragmentContainer = findViewById(R.id.nvm_fragment_container);
    }

    @Override
    public void onAudioCanPlayChanged(UserAVStateModel userAVStateModel) {
        boolean canOpen = userAVStateModel.canPlayAudio();
        if (String.valueOf(playerConfigModel.localUid).equals(userAVStateModel.userId)) {
            brtcClient.muteLocalAudioStream(!canOpen);
            brtcClient.enableLocalAudio(canOpen);
            mPublishAudioButton.setSelected(canOpen);
            TVPublishAudio.setText(canOpen ? R.string.calling_audio_mute : R.string.calling_audio_un_mute);
            TVPublishAudio.setTextColor(canOpen ? ContextCompat.getColor(this, R.color.black) : ContextCompat.getColor(this, R.color.tv_stop_share));
            videoPageAdapter.updateAudioEnableView(String.valueOf(playerConfigModel.localUid), canOpen);
        } else {
            brtcClient.muteRemoteAudioStream(Integer.parseInt(userAVStateModel.userId), !canOpen);
            videoPageAdapter.updateAudioEnableView(userAVStateModel.userId, canOpen);
        }

        UserAvStateService.getInstance().updateAudioPlayState(userAVStateModel.userId, canOpen);
    }


    @Override
    public void onVideoCanPlayChanged(UserAVStateModel userAVStateModel) {
        boolean canOpen = userAVStateModel.canPlayVideo();
        if (String.valueOf(playerConfigModel.localUid).equals(userAVStateModel.userId)) {
            if (!isStartLocalPreview) {
                firstPublishVideo();
            } else {
                brtcClient.muteLocalVideoStream(!canOpen);
            }
            videoPageAdapter.updateVideoEnableView(String.valueOf(playerConfigModel.localUid), canOpen);
            mPublishVideoButton.setSelected(canOpen);
            TVPublishVideo.setText(canOpen ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);
            TVPublishVideo.setTextColor(canOpen ? ContextCompat.getColor(this, R.color.black) : ContextCompat.getColor(this, R.color.tv_stop_share));
        } else {
            brtcClient.muteRemoteVideoStream(Integer.parseInt(userAVStateModel.userId), !canOpen);
            videoPageAdapter.updateVideoEnableView(userAVStateModel.userId, canOpen);
            brtcClient.setRemoteVideoStreamType(Integer.parseInt(userAVStateModel.userId), isReceiveDualStream ? Constant.BRTCVideoStreamType.BRTCVideoStreamTypeSub : Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        }

        UserAvStateService.getInstance().updateVideoPlayState(userAVStateModel.userId, canOpen);

    }

    /**
     * Sets the main encoder from preferences, with defaults from Constants.DEFAULT_NORMAL_CONFIG
     * read in the order width, height, fps and bitrate. It adds a small stream only when
     * publish_dual_stream is on. The local canvas must already exist, which onJoinedRoom ensures.
     */
    private void firstPublishVideo() {

        // 设置视频大流
        int[] normalDefaultConfig = Constants.DEFAULT_NORMAL_CONFIG;
        BRTCSendVideoConfig videoConfig = new BRTCSendVideoConfig(callingConfig.getInt("resolution_width", normalDefaultConfig[0]),
                callingConfig.getInt("resolution_height", normalDefaultConfig[1]),
                callingConfig.getInt("fps", normalDefaultConfig[2]),
                callingConfig.getInt("bit_rate", normalDefaultConfig[3]),
                BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO);
        brtcClient.setVideoEncoderConfiguration(videoConfig);
        boolean publishSmallVideoStream = callingConfig.getBoolean("publish_dual_stream", false);
        if (publishSmallVideoStream) {
            // 设置视频小流
            int[] smallDefaultConfig = Constants.DEFAULT_SMALL_CONFIG;
            BRTCSendVideoConfig smallConfig = new BRTCSendVideoConfig(callingConfig.getInt("small_resolution_width", smallDefaultConfig[0]),
                    callingConfig.getInt("small_resolution_height", smallDefaultConfig[1]),
                    callingConfig.getInt("small_fps", smallDefaultConfig[2]),
                    callingConfig.getInt("small_bit_rate", smallDefaultConfig[3]),
                    BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO);
            brtcClient.enableEncSmallVideoStream(true, smallConfig);
        }
        brtcClient.startLocalPreview(videoPageAdapter.getCanvasByUserId(playerConfigModel.localUid));
        brtcClient.muteLocalVideoStream(false);
        isStartLocalPreview = true;
    }

    //点击切换扬声器或耳机
    private void setAudioRoute(boolean openLoudSpeaker) {
        isLoudspeaker = openLoudSpeaker;
        if (openLoudSpeaker) {
            brtcClient.setAudioRoute(Constant.BRTCAudioRouteMode.BRTCAudioModeSpeakerphone);
            if (brtcClient.getAudioPlayoutVolume() == 0) {
                mLoudSpeakerButton.setImageResource(R.mipmap.ic_loudspeaker_close);
            } else {
                mLoudSpeakerButton.setImageResource(R.mipmap.ic_loudspeaker_normal);
            }
        } else {
            brtcClient.setAudioRoute(Constant.BRTCAudioRouteMode.BRTCAudioModeEarpiece);
            mLoudSpeakerButton.setImageResource(R.mipmap.ic_ear_normal);
        }
    }

    //扬声器开关
    private void setLoudSpeaker() {
        brtcClient.muteAllRemoteAudioStreams(loudspeakerEnable);
        loudspeakerEnable = !loudspeakerEnable;
        if (loudspeakerEnable) {
            mLoudSpeakerButton.setImageResource(R.mipmap.ic_loudspeaker_normal);
        } else {
            mLoudSpeakerButton.setImageResource(R.mipmap.ic_loudspeaker_close);
        }
    }

    /**
     * 开始屏幕共享
     */
    private void screenCapture() {
        BRTCSendVideoConfig videoConfig = new BRTCSendVideoConfig();
        videoConfig.resolution = BRTCSendVideoConfig.BRTC_VS_1280_720;
        videoConfig.orientationMode = BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_PORTRAIT;
        videoConfig.frameRate = 10;
        videoConfig.bitrate = 1200;

        BRTCScreenShareConfig screenShareConfig = new BRTCScreenShareConfig();
        brtcClient.startScreenCapture(videoConfig, screenShareConfig);
    }

    /**
     * Leaves the media room, then tells each fragment to leave and drops it. Fields already null
     * are skipped, so a repeated call only calls leaveRoom again when the client still exists.
     */
    public void clearAll() {
        if (brtcClient != null) {
            brtcClient.leaveRoom();
        }
        if (documentFragment != null) {
            documentFragment.onLeaveRoom();
            documentFragment = null;
        }
        if (chatFragment != null) {
            chatFragment.onLeaveRoom();
            chatFragment = null;
        }
        if (userFragment != null) {
            userFragment.onLeaveRoom();
            userFragment = null;
        }
    }

    /**
     * Every click cancels the pending auto-hide and schedules a new one at the end, so the panels
     * stay up for 2000 ms after the last tap.
     */
    public void click(View view) {
        mHandler.removeCallbacks(hidePanel);
        int id = view.getId();
        if (id == R.id.iv_switch_camera) {         //切换摄像头
            brtcClient.switchCamera();
        } else if (id == R.id.iv_loudspeaker) {         //切换扬声器
            setAudioRoute(!isLoudspeaker);
        } else if (id == R.id.ly_publish_audio) { //发送音频控制
            // Publish clicks only update the service. The button, label and SDK change later in
            // onAudioCanPlayChanged or onVideoCanPlayChanged.
            UserAvStateService.getInstance().updateAudioAvailable(String.valueOf(playerConfigModel.localUid), !mPublishAudioButton.isSelected());
        } else if (id == R.id.ly_publish_video) { //发送视频控制
            UserAvStateService.getInstance().updateVideoAvailable(String.valueOf(playerConfigModel.localUid), !mPublishVideoButton.isSelected());
        } else if (id == R.id.ly_set_in_room) {
            panelMoreSettingRedPoint.setVisibility(View.GONE);
            // Opening the more-settings panel also clears its red dot. A second tap hides it
            // again.
            changeMoreSettingPanelState(panelMoreSetting.getVisibility() != View.VISIBLE);
        } else if (id == R.id.tv_room_id) {
            if (playerConfigModel.kDeployType == 2) {
                // When the panel is closed, the seek bars and labels are reset to the SDK's
                // current capture and playout volumes.
                if (apiTestPanel.getVisibility() == View.VISIBLE) {
                    apiTestPanel.setVisibility(View.GONE);
                    setMicVolume.setProgress(brtcClient.getAudioCaptureVolume());
                    micVolume.setText(String.valueOf(brtcClient.getAudioCaptureVolume()));
                    setSpeakerVolume.setProgress(brtcClient.getAudioPlayoutVolume());
                    speakerVolume.setText(String.valueOf(brtcClient.getAudioPlayoutVolume()));

                } else {
                    apiTestPanel.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.lv_white_board) {
            // While sharing, the button stops capture. Otherwise it opens the menu to choose
            // screen share or whiteboard.
            if (isShareScreen) {                //关闭屏幕共享
                brtcClient.stopScreenCapture();
            } else {
                showShareMenu();
            }
        } else if (id == R.id.lv_user_list) {          //打开用户列表

            showFragment(userFragment);
        } else if (id == R.id.btn_screen_shot) {        //屏幕截图
            String userIdText = screenShotName.getText().toString();
            if (userIdText != null) {
                // The typed text gets a "0" appended before parsing, so typing 12 asks for user
                // 120. The bitmap is stored and shown on the main queue through mHandler.
                brtcClient.snapShotVideo(Integer.valueOf(userIdText + "0"), new IBRTCEventHandler.BRTCSnapShotListener() {
                    @Override
                    public void onSnapShotVideo(int userId, Bitmap bitmap) {
                        //获取当前截图成功的截图，在主线程中显示
                        screenPicture = bitmap;
                        mHandler.post(() -> showScreenShot());
                    }
                });
            }

        } else if (id == R.id.btn_set_zoom) {        //设置本地视频缩放

            String zoomText = zoomInput.getText().toString();
            if (!TextUtils.isEmpty(zoomText) && brtcClient.isCameraZoomSupported()) {

                // Clamps the typed factor to between 1 and 5 and writes the clamped value back, so
                // typing 9 sets zoom 5 and typing 0 sets zoom 1.
                int zoomTimes = Math.min(5, Math.max(1, Integer.parseInt(zoomText)));    //zoom区间[1~5]
                zoomInput.setText(String.valueOf(zoomTimes));
                zoomInput.clearFocus();
                DisplayUtils.hideKeyboard(zoomInput);
                brtcClient.setZoom(zoomTimes);
            }
        } else if (id == R.id.tv_stop_share) {
            if (brtcClient != null) {
                brtcClient.stopScreenCapture();
            }
        } else if (id == R.id.more_setting_chat) {
            moreSettingChatRedPoint.setVisibility(View.GONE);
            showFragment(chatFragment);
        } else if (id == R.id.more_setting_set){
            startActivity(new Intent(getApplicationContext(), SetInRoomActivity.class));
        }
        mHandler.postDelayed(hidePanel, 2000);
    }

    /**
     * 展示点击屏幕截图后的图片
     */
    private void showScreenShot() {
        screenShow.setImageBitmap(screenPicture);
    }

    /**
     * Draws one dot per page with the current index in blue. A single page clears every dot.
     * Otherwise missing 16 dp dots are added, and extra dots from a larger earlier count remain,
     * drawn white. For example, 3 dots, 2 pages and index 1 give white, blue, white.
     */
    private void updateFragmentPointsView(int index, int pageCount) {
        if (pageCount == 1) {
            pointsContainer.removeAllViews();
        } else {
            for (int i = 0; i < Math.max(pageCount, pointsContainer.getChildCount()); i++) {
                ImageView iconView = (ImageView) pointsContainer.getChildAt(i);
                if (iconView == null) {
                    iconView = new ImageView(this);
                    iconView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(this, 16.0F), DisplayUtils.dip2px(this, 16.0F)));
                    pointsContainer.addView(iconView);
                }
                iconView.setImageResource(index == i ? R.mipmap.ic_point_blue : R.mipmap.ic_point_white);
            }
        }
    }

    public void showExitAlertDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定结束当前会议么?");
        // Confirming goes through onBackPressed, so with a fragment on show it closes that
        // fragment instead of leaving the call.
        builder.setPositiveButton("确定", (dialog, which) -> {
            CallingNvMActivity.this.onBackPressed();
            exitDialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            exitDialog.dismiss();
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (IsAppAvailable == null) {
            Log.d(TAG, "CallingNvMActivity.onDestroy(): Your app was terminated");
        }
        IsAppAvailable = "Available";
        isDebug = callingConfig.getBoolean("is_debug", false);

        isDebugVideoResolution = callingConfig.getBoolean("debug_videoResolution", true);
        isDebugFPS = callingConfig.getBoolean("debug_fps", true);
        isDebugUpLoss = callingConfig.getBoolean("debug_upLoss", true);
        isDebugDownLoss = callingConfig.getBoolean("debug_downLoss", true);
        isDebugRTT = callingConfig.getBoolean("debug_rtt", true);
        isDebugVideoBitrate = callingConfig.getBoolean("debug_videoBitrate", true);

        isDebugAudioBitrate = callingConfig.getBoolean("debug_audioBitrate", false);
        isDebugAudioSampleRate = callingConfig.getBoolean("debug_audioSampleRate", false);
        isDebugStreamType = callingConfig.getBoolean("debug_streamType", false);
        isDebugDelay = callingConfig.getBoolean("debug_jitterBufferDelay", false);


        isDebugCPU = callingConfig.getBoolean("debug_cpu", false);
        isDebugReceiveBytes = callingConfig.getBoolean("debug_receivedBytes", true);
        isDebugSendBytes = callingConfig.getBoolean("debug_sentBytes", true);

        isReceiveDualStream = callingConfig.getBoolean("receive_dual_stream", false);
        if (brtcClient != null) {
            videoPageAdapter.resumeAllVideo(brtcClient,isReceiveDualStream ? Constant.BRTCVideoStreamType.BRTCVideoStreamTypeSub : Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        }
        if (brtcClient != null && callingConfig != null) {
            brtcClient.setLocalViewMirror(Constant.BRTCVideoMirrorMode.valuesOf(callingConfig.getInt("local_mirror_type", 0)));
        }

        if (floatView != null && floatView.isShown()) {
            floatView.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isShareScreen) {
            requestDrawOverLays();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(killNotificationsConnection);
        try {
            unregisterReceiver(audioRouteReceiver);
        } catch (Exception e) {
        }

        if (quitTipPopupWindow != null) {
            quitTipPopupWindow.dismiss();
        }
        if (nowPopupWindow != null) {
            nowPopupWindow.dismiss();
        }
        if (floatView != null && floatView.isShown()) {
            floatView.dismiss();
        }
        if (brtmRoom != null) {
            brtmRoom.leaveRoom();
            brtmRoom = null;
        }
        UserAvStateService.destroy();
        clearAll();
        BJFileLog.stop();
    }

    @Override
    public void onDocumentServiceEnable(boolean enable, String justifyOperator) {
        this.isDocumentServiceEnable = enable;
        if (enable) {
            showFragment(documentFragment);
        } else {
            // Only the whiteboard on show is closed; the tag names what the container shows.
            if (DocumentFragment.class.getSimpleName().equals(mFragmentContainer.getTag())) {
                exitWhiteboardModule(false);
            }
            Toast.makeText(this, "文档功能已被 " + justifyOperator + " 禁用", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void registerRouterReceiver(IRouterReceiver receiver) {
        mRouterReceivers.put(receiver.hashCode(), receiver);
    }

    @Override
    public void unRegisterRouterReceiver(IRouterReceiver receiver) {
        mRouterReceivers.remove(receiver.hashCode());
    }

    @Override
    public void onCloseFragment(BaseRouterFragment baseRouterFragment) {
        removeFragment(baseRouterFragment);
    }

    @Override
    public IBRTMRoom getBRTMRoom() {
        return brtmRoom;
    }

    @Override
    public void showQuitTipPopupWindow() {
        if (quitTipPopupWindow == null) {
            initQuitTipPopupWindow();
        }
        quitTipPopupWindow.showAtLocation(mFragmentContainer, Gravity.CENTER, 0, 0);
    }

    private void initQuitTipPopupWindow() {
        CommonTitlePopupWindow.Builder builder = new CommonTitlePopupWindow.Builder(this)
                .setTitle("提示")
                .setContent("确认关闭白板吗？")
                .setLandScape(true);
        builder.setPositiveBtn("关闭白板", view -> exitWhiteboardModule(true));
        builder.setNegativeBtn("取消", view -> quitTipPopupWindow.dismiss());

        quitTipPopupWindow = builder.create();
    }

    /**
     * Restarts video on the current page and closes the whiteboard. When justifyOperator is true,
     * from the local close button, it also disables the document service. When false, because
     * someone else disabled it, only the local view is closed.
     */
    private void exitWhiteboardModule(boolean justifyOperator) {
        videoPageAdapter.getCurrentFragment().startVideo(brtcClient);
        if (justifyOperator) {
            documentFragment.disableDocumentService();
        }
        if (quitTipPopupWindow != null) {
            quitTipPopupWindow.dismiss();
        }
        documentFragment.releasePopupWindow();
        removeFragment(documentFragment);
    }

    /**
     * Returns true when the fragment is already added or has just been added, and false with a
     * toast while BRTM is not joined. commitNow attaches it at once, before the container tag is
     * set to its class name, the tag that onBackPressed and onDocumentServiceEnable read.
     */
    private boolean showFragment(BaseRouterFragment fragment) {
        if (isBrtmRoomJoined) {
            if (fragment.isAdded()) {
                return true;
            }
            mFragmentContainer.removeAllViews();
            // The fragment's showWithLandScape decides orientation, and removeFragment always
            // returns to portrait.
            setRequestedOrientation(fragment.showWithLandScape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.nvm_fragment_container, fragment, null);
            transaction.commitNow();
            mFragmentContainer.setTag(fragment.getClass().getSimpleName());
            mFragmentContainer.setVisibility(View.VISIBLE);
            return true;
        } else {
            Toast.makeText(this, "brtm进房间未成功，请稍等或退出重试！", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * The removal is committed rather than committed now. The container's visibility is checked in
     * a posted task, which hides it when it has no child views left.
     */
    private void removeFragment(BaseRouterFragment baseRouterFragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.remove(baseRouterFragment);
        trans.commit();
        mFragmentContainer.setTag(null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFragmentContainer.post(() -> mFragmentContainer.setVisibility(mFragmentContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE));
    }

    @Override
    public void showPopupWindowInFullScreen(PopupWindow popupWindow) {
        if (nowPopupWindow != null) {
            nowPopupWindow.dismiss();
            nowPopupWindow = null;
        }
        popupWindow.showAtLocation(mFragmentContainer, Gravity.CENTER, 0, 0);
        nowPopupWindow = popupWindow;
    }

    @Override
    public void onKickOut(BRTMError error) {
        CommonTitlePopupWindow.Builder builder = new CommonTitlePopupWindow.Builder(this)
                .setTitle("提示").setContent(error.getMessage())
                .setSingleBlueBtn("确定", new FinishCallingActivityClickListener(this));
        showPopupWindowInFullScreen(builder.create());
    }

    @Override
    public void onUserListChanged(List<UserAVStateModel> userAVStateBeanList) {
        for (UserAVStateModel model : userAVStateBeanList) {
            VideoLayout videoLayout = videoPageAdapter.getVideoLayoutByUserId(model.userId);
            if (videoLayout != null) {
                int uidInt = Integer.parseInt(model.userId);
                if (uidInt == playerConfigModel.localUid) {
                    videoLayout.setUserName("自己");
                } else {
                    videoLayout.setUserName(model.userModel.getName());
                }
            }
        }
    }

    @Override
    public void onAudioPlayStateChanged(UserAVStateModel userAVStateModel) {
    }

    @Override
    public void onVideoPlayStateChanged(UserAVStateModel userAVStateModel) {
    }

    @Override
    public void onBackPressed() {
        final Object tag = mFragmentContainer.getTag();
        if (tag instanceof String) {
            if (DocumentFragment.class.getSimpleName().equals(tag)) {
                showQuitTipPopupWindow();
                return;
            }
            if (ChatFragment.class.getSimpleName().equals(tag)) {
                removeFragment(chatFragment);
                return;
            }
            if (UserFragment.class.getSimpleName().equals(tag)) {
                removeFragment(userFragment);
                return;
            }
        }
        super.onBackPressed();
    }


    @Override
    public void showChatRedPoint() {
        if (panelMoreSetting.getVisibility() != View.VISIBLE) {
            panelMoreSettingRedPoint.setVisibility(View.VISIBLE);
        }
        moreSettingChatRedPoint.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE, not GONE, so the hidden panel keeps its space in the layout.
     */
    private void changeMoreSettingPanelState(boolean isShow) {
        panelMoreSetting.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
                Toast.makeText(getApplicationContext(), "请在设置-权限设置里打开悬浮窗权限", Toast.LENGTH_SHORT).show();
            } else {
                showFloatingView();
            }
        }
    }

    /**
     * Shows the bottom share menu with three choices: screen capture, whiteboard, which stops the
     * current page's video once the document fragment opens, and cancel. It hides the control
     * panels first if they are showing.
     */
    private void showShareMenu() {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.share_screen_bottom_menu,null,false);
        // 创建弹出窗口对象

        PopupWindow shareMenuWindow = new PopupWindow(view,
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT,
                true);
        // The anchor is a newly inflated copy of the activity layout, not the view on screen.
        View basePanel= LayoutInflater.from(this).inflate(R.layout.activity_calling_nvm, null);
        if (panelIsShow) {
            mHandler.post(hidePanel);
        }
        shareMenuWindow.showAtLocation(basePanel, Gravity.BOTTOM, 0,0);

        View shareInner = view.findViewById(R.id.tv_share_screen);
        shareInner.setOnClickListener(view1 -> {
            startScreenCapture();
            shareMenuWindow.dismiss();
        });

        View shareWhiteBoard = view.findViewById(R.id.tv_share_white_board);
        shareWhiteBoard.setOnClickListener(view12 -> {
            if (showFragment(documentFragment)) {
                documentFragment.enableDocumentService();
                videoPageAdapter.getCurrentFragment().stopVideo(brtcClient);
            }
            shareMenuWindow.dismiss();
        });
        View cancelShare = view.findViewById(R.id.tv_cancel_share);
        cancelShare.setOnClickListener(new DismissPopupClickListener(shareMenuWindow));
    }

    /**
     * From Android M on, screen capture needs the draw-overlay permission. When it is missing,
     * PermissionUtils asks for it and starts capture only on grant. Older versions start capture
     * at once.
     */
    private void startScreenCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGrantedDrawOverlays()) {
                ToastUtils.showShort("需要打开悬浮窗权限");
                PermissionUtils.SimpleCallback callback = new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        screenCapture();
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showShort("需要打开悬浮窗权限");
                    }
                };
                // 通过权限页面申请悬浮窗权限
                PermissionUtils.requestDrawOverlays(callback);
            } else {
                screenCapture();
            }
        } else {
            screenCapture();
        }
    }


    /**
     * Shows the floating view only when it is hidden and the SDK client still exists.
     */
    private void showFloatingView() {
        if (floatView != null && !floatView.isShown() && brtcClient != null) {
            floatView.show();
        }
    }

    /**
     * Above Android N it opens the overlay-permission page for this package when drawing overlays
     * is not allowed, and onActivityResult finishes the flow. Otherwise the floating view is shown
     * directly.
     */
    public void requestDrawOverLays() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                showFloatingView();
            }
        } else {
            showFloatingView();
        }
    }

}
