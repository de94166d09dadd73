/*
 * When the MediaProjection stops, logs a warning and passes error code 6002 to the screen
 * capture's listener if it has one; no other cleanup happens here.
 */
package app.jaltavia.room;

import android.media.projection.MediaProjection;

import com.baijiayun.utils.LogUtil;

import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;

public class ScreenCaptureCallback extends MediaProjection.Callback {
    public final BRTCScreenCapture screenCapture;

    public ScreenCaptureCallback(BRTCScreenCapture screenCapture) {
        this.screenCapture = screenCapture;
    }

    @Override
    public void onStop() {
        LogUtil.w("BRTCScreenCapture", "User stopped MediaProjection");

        // 回调错误
        if (screenCapture.listener != null) {
            screenCapture.listener.onError(6002);
        }
    }
}
