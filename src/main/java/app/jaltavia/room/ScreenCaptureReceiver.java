/*
 * Waits for the broadcast sent once the screen-capture helper activity exists, then uses that
 * activity to ask the user for screen recording permission. It sets this capture as the owner of
 * the static active activity and fetches a MediaProjectionManager if the capture has none. It then
 * starts the permission intent with request code 1001, the code StreamHandler checks when the
 * result comes back.
 */
package app.jaltavia.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;

public class ScreenCaptureReceiver extends BroadcastReceiver {
    public BRTCScreenCapture capture;

    public ScreenCaptureReceiver(BRTCScreenCapture capture) {
        this.capture = capture;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("BRTCScreenCapture.OnAssistantActivityCreated")) {
            BRTCScreenCapture capture = this.capture;
            BRTCScreenCapture.BRTCScreenCaptureActivity activeActivity = BRTCScreenCapture.activeActivity;
            // If there is no active activity the broadcast is ignored, and no permission request
            // is sent.
            if (null != activeActivity) {
                activeActivity.owner = capture;

                if (null == capture.projectionManager) {
                    capture.projectionManager = (MediaProjectionManager) activeActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                }

                Intent permissionIntent = capture.projectionManager.createScreenCaptureIntent();
                activeActivity.startActivityForResult(permissionIntent, 1001);
            }
        }
    }
}
