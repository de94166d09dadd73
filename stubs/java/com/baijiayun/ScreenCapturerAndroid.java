// Stand-in for the WebRTC fork's ScreenCapturerAndroid: keeps the projection grant and whether frames flow.
package com.baijiayun;

import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * Unlike WebRTC's class, it never starts a MediaProjection or delivers frames.
 */
public class ScreenCapturerAndroid implements VideoCapturer {
    public final Intent mediaProjectionPermissionResultData;
    public final MediaProjection.Callback mediaProjectionCallback;
    public boolean screenStreamEnabled = true;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    public void enableScreenStream(boolean enable) {
        screenStreamEnabled = enable;
    }
}
