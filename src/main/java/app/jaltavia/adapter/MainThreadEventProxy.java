/*
 * Moves engine event callbacks onto the thread of one Android Handler. Each callback captures its
 * arguments in an anonymous Runnable and posts it; that Runnable logs the event and then calls the
 * same method on the wrapped listener. The two public fields are the only state. The listener
 * field is read twice: once when the callback arrives and once when the task runs. So the object
 * that receives an event is whichever listener is set at run time, not the one set when it was
 * posted.
 */
package app.jaltavia.adapter;

import android.os.Handler;

import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * Forwards every engine callback to the listener by posting it to the given handler. Callbacks run
 * on that handler's looper thread, in the order they arrived. If either field is null when a
 * callback comes in, the event is dropped, not queued; a task that finds the listener cleared
 * when it runs does nothing.
 */
public class MainThreadEventProxy implements IBRTCEventHandler {
    /**
     * Looper target for every posted task. It is public and mutable, so assigning null stops new
     * events from being queued while tasks already posted still run.
     */
    public Handler handler;
    /**
     * Receiver of the forwarded calls. Each task reads this field when it runs, so replacing it
     * redirects tasks already queued, and setting it to null makes them skip delivery.
     */
    public IBRTCEventHandler listener;

    /**
     * Either argument may be null; the proxy then accepts callbacks but posts nothing until both
     * fields are set.
     */
    public MainThreadEventProxy(Handler handler, IBRTCEventHandler listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Every callback below follows one pattern: check both fields, post a task, then log and
     * re-check the listener inside the task. The value returned by Handler.post is not checked, so
     * a task posted to a looper that is quitting never runs and leaves no log line.
     */
    @Override
    public void firstRemoteAudioFrameDecoded(final int uid) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "firstRemoteAudioFrameDecoded: " +
                            "uid-" + uid);
                    if (listener != null) {
                        listener.firstRemoteAudioFrameDecoded(uid);
                    }
                }
            });
        }
    }

    /**
     * Width and height are captured at post time and passed on unchanged; the log line formats
     * them as width x height, for example 640x480.
     */
    @Override
    public void firstRemoteVideoFrameDecoded(final int uid, final int width, final int height) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "firstRemoteVideoFrameDecoded: " +
                            "uid:" + uid + ", " + width + "x" + height);
                    if (listener != null) {
                        listener.firstRemoteVideoFrameDecoded(uid, width, height);
                    }
                }
            });
        }
    }

    /**
     * The state is an int passed through as-is, with no mapping or filtering here, so repeated
     * identical states each reach the listener.
     */
    @Override
    public void onConnectionChangedToState(final int state) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onConnectionChangedToState: " +
                            "state-" + state);
                    if (listener != null) {
                        listener.onConnectionChangedToState(state);
                    }
                }
            });
        }
    }

    /**
     * Logged at error level rather than debug, unlike the other callbacks; the code is forwarded
     * unchanged.
     */
    @Override
    public void onError(final int errorCode) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("MainThreadProxyEventHan", "onError: errorCode-" + errorCode);
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Room id and user id are logged and forwarded as given; a null room id prints as null in the
     * log and is still delivered.
     */
    @Override
    public void onEvicted(final String roomId, final int userId) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onEvicted: roomId-" + roomId + ", uid-" + userId);
                    if (listener != null) {
                        listener.onEvicted(roomId, userId);
                    }
                }
            });

        }
    }

    /**
     * Separate from firstRemoteAudioFrameDecoded above; each is forwarded to its own listener
     * method, and neither triggers the other.
     */
    @Override
    public void onFirstRemoteAudioFrame(final int uid) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onFirstRemoteAudioFrame: " +
                            "uid-" + uid);
                    if (listener != null) {
                        listener.onFirstRemoteAudioFrame(uid);
                    }
                }
            });
        }
    }

    @Override
    public void onFirstVideoFrameRendered(final int uid, final int width, final int height) {

        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("MainThreadProxyEventHan", "onFirstVideoFrameRendered: " +
                            "uid-" + uid + ", width-" + width + ", height-" + height);
                    if (listener != null) {
                        listener.onFirstVideoFrameRendered(uid, width, height);
                    }
                }
            });
        }
    }

    /**
     * roomInfo is captured and forwarded but not logged; the listener receives the same object
     * reference, not a copy.
     */
    @Override
    public void onJoinedRoom(final String roomId, final int userId, final BRTCRoomInfo
            roomInfo) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onJoinedRoom: roomId-" + roomId + ", " +
                            "userId-" + userId);
                    if (listener != null) {
                        listener.onJoinedRoom(roomId, userId, roomInfo);
                    }
                }
            });
        }
    }

    /**
     * reason must not be null. name() is called on it inside the task before the listener check,
     * so a null reason throws on the handler thread and the listener is not called.
     */
    @Override
    public void onLeaveRoom(final Constant.BRTCUserOfflineReason reason) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onLeaveRoom: reason-" + reason.name());
                    if (listener != null) {
                        listener.onLeaveRoom(reason);
                    }
                }
            });
        }
    }

    /**
     * The byte array is posted by reference, so the listener sees its contents as they are when
     * the task runs. The whole array is written to the debug log through Arrays.toString, which
     * prints null for a null array.
     */
    @Override
    public void onRecvSEIMsg(final String userId, final byte[] data) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("MainThreadProxyEventHan", "onRecvSEIMsg: userId-" + userId +
                            ", data-" + Arrays.toString
                            (data));
                    if (listener != null) {
                        listener.onRecvSEIMsg(userId, data);
                    }
                }
            });
        }
    }

    /**
     * Only the room id is forwarded. Nothing here clears the fields, so events that arrive after a
     * room closes are still delivered.
     */
    @Override
    public void onRoomClosed(final String roomId) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onRoomClosed: roomId-" + roomId);
                    if (listener != null) {
                        listener.onRoomClosed(roomId);
                    }
                }
            });
        }
    }

    @Override
    public void onScreenCapturePaused() {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onScreenCapturePaused()");
                    if (listener != null) {
                        listener.onScreenCapturePaused();
                    }
                }
            });
        }
    }

    @Override
    public void onScreenCaptureResumed() {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onScreenCaptureResumed()");
                    if (listener != null) {
                        listener.onScreenCaptureResumed();
                    }
                }
            });
        }
    }

    @Override
    public void onScreenCaptureStarted() {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onScreenCaptureStarted()");
                    if (listener != null) {
                        listener.onScreenCaptureStarted();
                    }
                }
            });
        }
    }

    /**
     * The stop reason is an int forwarded unchanged; no value is treated specially here.
     */
    @Override
    public void onScreenCaptureStopped(final int reason) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onScreenCaptureStopped: " +
                            "reason-" + reason);
                    if (listener != null) {
                        listener.onScreenCaptureStopped(reason);
                    }
                }
            });
        }
    }

    @Override
    public void onSendFirstLocalAudioFrame(final int uid) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onSendFirstLocalAudioFrame: uid-" +
                            uid);
                    if (listener != null) {
                        listener.onSendFirstLocalAudioFrame(uid);
                    }
                }
            });
        }
    }

    @Override
    public void onSendFirstLocalVideoFrame(final int uid) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onSendFirstLocalVideoFrame: uid-" +
                            uid);
                    if (listener != null) {
                        listener.onSendFirstLocalVideoFrame(uid);
                    }
                }
            });
        }
    }

    /**
     * statistics must not be null, because toString() is called on it inside the task before the
     * listener check. Its full string form is written to the debug log on every call.
     */
    @Override
    public void onStatistics(final BRTCStatistics statistics) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onStatistics: statistics-" + statistics
                            .toString());
                    if (listener != null) {
                        listener.onStatistics(statistics);
                    }
                }
            });
        }
    }

    /**
     * available is forwarded as given, so a repeated true or false reaches the listener again.
     */
    @Override
    public void onUserAudioAvailable(final int uid, final boolean available) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onUserAudioAvailable: uid-" + uid + ", " +
                            "available-" + available);
                    if (listener != null) {
                        listener.onUserAudioAvailable(uid, available);
                    }
                }
            });

        }
    }

    /**
     * Joins are forwarded with the room id they came with; no per-room filtering happens here.
     */
    @Override
    public void onUserJoined(final String roomId, final int uid) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onUserJoined: roomId-" + roomId + ", " +
                            "uid-" + uid);
                    if (listener != null) {
                        listener.onUserJoined(roomId, uid);
                    }
                }
            });

        }
    }

    /**
     * As in onLeaveRoom, reason.name() is evaluated inside the task before the listener check, so
     * reason must not be null.
     */
    @Override
    public void onUserLeave(final String roomId, final int uid, final Constant.BRTCUserOfflineReason
            reason) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("MainThreadProxyEventHan", "onUserLeave: roomId-" + roomId + ", " +
                            "uid-" + uid + ", " +
                            "reason-" + reason.name());
                    if (listener != null) {
                        listener.onUserLeave(roomId, uid, reason);
                    }
                }
            });

        }
    }

    @Override
    public void onUserSubStreamAvailable(final int uid, final boolean available) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onUserSubStreamAvailable: uid-" + uid + ", " +
                            "available-" + available);
                    if (listener != null) {
                        listener.onUserSubStreamAvailable(uid, available);
                    }
                }
            });
        }
    }

    /**
     * Unlike the other callbacks, the log call sits inside the listener check, so nothing is
     * logged when the listener has been cleared by the time the task runs.
     */
    @Override
    public void onUserVideoAvailable(final int uid, final boolean available) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (listener != null) {
                        LogUtil.d("MainThreadProxyEventHan", "onUserVideoAvailable: uid-" + uid +
                                ", " +
                                "available-" + available);
                        listener.onUserVideoAvailable(uid, available);
                    }
                }
            });

        }
    }

    /**
     * Only totalVolume is logged. The volumes list is forwarded by reference, so changes made to
     * it before the task runs are visible to the listener.
     */
    @Override
    public void onUserVoiceVolume(final ArrayList<BRTCVolumeInfo> volumes, final int totalVolume) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("MainThreadProxyEventHan", "onUserVoiceVolume: totalVolume-" +
                            totalVolume);
                    if (listener != null) {
                        listener.onUserVoiceVolume(volumes, totalVolume);
                    }
                }
            });
        }
    }
}
