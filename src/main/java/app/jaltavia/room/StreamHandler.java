/*
 * Handles switching between screen sharing and camera video on a given Looper. Message 3 starts
 * the permission flow: it registers the capture's receiver and launches the helper activity, after
 * which ScreenCaptureReceiver requests permission. Messages 2 and 4 rebuild the published local
 * stream. If screen capture is on, they first consume the permission result and create a
 * ScreenCapturerAndroid on success, then unpublish and release the old stream and create, add and
 * publish a new one.
 */
package app.jaltavia.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.utils.LogUtil;

import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;

/**
 * 切换视频到屏幕分享，或者切换屏幕分享到视频，需要走到这里的流程。
 */
public class StreamHandler extends Handler {
    public final BrtcEngine room;

    public StreamHandler(BrtcEngine room, Looper looper) {
        super(looper);
        this.room = room;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            /* 重新创建本地流，屏幕采集开启时先处理屏幕录制授权的结果 */
            case 2:
            case 4:
                // Without a published local stream nothing is rebuilt, and any permission result
                // carried by the message is dropped.
                if ((room.localStream != null) && (room.localStream.vloudStream != null)) {
                    BRTCScreenCapture screenCapture = room.screenCapture;
                    if (screenCapture.capturing) {
                        ScreenCapturerAndroid capturer = null;
                        // The result arrives packed in the message: arg1 is the request code, arg2
                        // the result code and obj the result Intent.
                        int requestCode = msg.arg1;
                        int resultCode = msg.arg2;
                        Intent data = (Intent) msg.obj;
                        // Unregisters the receiver that message 3 registered, because the
                        // permission flow ends here whatever the outcome. This relies on message 3
                        // having run first.
                        screenCapture.context.unregisterReceiver(screenCapture.receiver);
                        // 1001 matches the code ScreenCaptureReceiver passes to
                        // startActivityForResult. Any other code is treated as a failure and
                        // reported with error 6000.
                        if (requestCode != 1001) {
                            LogUtil.d("BRTCScreenCapture", "Unknown request code: " + requestCode);
                            if (null != screenCapture.listener) {
                                screenCapture.listener.onError(6000);
                            }
                        } else if (resultCode != Activity.RESULT_OK) {
                            LogUtil.e("BRTCScreenCapture", "Screen Cast Permission Denied, resultCode: " + resultCode);
                            if (null != screenCapture.listener) {
                                screenCapture.listener.onError(6000);
                            }
                        } else {
                            capturer = new ScreenCapturerAndroid(data, new ScreenCaptureCallback(screenCapture));
                            screenCapture.screenCapturer = capturer;
                        }
                        // On either error path the capturer stays null, so room.screenCapturer is
                        // cleared and the stream is rebuilt below with the camera; a new start
                        // may follow.
                        room.screenCapturer = capturer;
                        if (capturer == null) {
                            screenCapture.capturing = false;
                            screenCapture.state.set(0);
                        }
                    } else {
                        // With screen capture off, the engine's screen capturer is cleared, so
                        // none is carried into the rebuilt stream.
                        room.screenCapturer = null;
                    }

                    LogUtil.d("BRTC", "isScreen: " + room.screenCapture.capturing);
                    // The old stream is unpublished and removed from the client before it is
                    // released. room.screenCapturer is already updated by the time the new stream
                    // is created.
                    room.localStream.vloudStream.unPublish();
                    room.client.removeStream(room.localStream.vloudStream);

                    room.releaseLocalStream();

                    // If creation fails, nothing is added or published, and the failure is only
                    // logged.
                    if(room.createLocalStream(room.createCameraCapturer())) {
                        room.client.addStream(room.localStream.vloudStream);
                        room.localStream.vloudStream.publish();
                        room.localStream.vloudStream.startReportStatus();
                    } else {
                        LogUtil.e("BRTC", "Failed to create local video stream");
                    }
                }

                break;

            /* 开始屏幕采集：请求屏幕录制授权 */
            case 3:
                BRTCScreenCapture capture = room.screenCapture;
                if (null == capture.projectionManager) {
                    // The manager is looked up once and kept on the capture, the same lazy lookup
                    // ScreenCaptureReceiver does.
                    capture.projectionManager = (MediaProjectionManager) capture.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("BRTCScreenCapture.OnAssistantActivityCreated");
                capture.context.registerReceiver(capture.receiver, filter);
                Intent intent = new Intent(capture.context, BRTCScreenCapture.BRTCScreenCaptureActivity.class);
                // NEW_TASK is needed because capture.context may not be an Activity, and starting
                // an activity from a non-Activity context requires it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                capture.context.startActivity(intent);
                break;

            default:
                break;
        }
    }
}
