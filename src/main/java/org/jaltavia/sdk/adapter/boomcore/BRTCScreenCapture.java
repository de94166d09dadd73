/*
 * Holds the state for a screen-capture session and defines a helper Activity that receives the
 * screen-projection permission result. On creation the helper stores itself in the static
 * activeActivity and broadcasts "BRTCScreenCapture.OnAssistantActivityCreated". When a result
 * arrives with an owner, nonzero state and non-null data, it posts message 2 to the owner's
 * handler and marks the owner as capturing. It notifies the listener only for RESULT_OK. If the
 * owner is set but any other condition fails, state resets to 0 and capturing to false. In every
 * case the helper finishes and drops both references.
 */
package org.jaltavia.sdk.adapter.boomcore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.baijiayun.ScreenCapturerAndroid;

import app.jaltavia.adapter.MainThreadEventProxy;
import app.jaltavia.room.ScreenCaptureReceiver;

import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BRTCScreenCapture {
    /**
     * Built during field initialisation with this instance as its argument.
     */
    public BroadcastReceiver receiver = new ScreenCaptureReceiver(this);
    public static BRTCScreenCaptureActivity activeActivity = null;
    public boolean capturing;
    public Context context;
    /**
     * Starts at 0, which onActivityResult treats as no capture pending; any nonzero value lets a
     * result be forwarded.
     */
    public AtomicInteger state;
    public MainThreadEventProxy listener;
    public MediaProjectionManager projectionManager;
    /**
     * Dereferenced whenever onActivityResult forwards a result, so it must be set before state
     * becomes nonzero.
     */
    public Handler handler;
    public ScreenCapturerAndroid screenCapturer;

    public View view;

    public BRTCScreenCapture(Context context) {
        this.context = context;
        this.state = new AtomicInteger(0);
    }

    public static class BRTCScreenCaptureActivity extends Activity {
        public BRTCScreenCaptureActivity() {
            super();
        }

        public BRTCScreenCapture owner;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // All three conditions must hold to forward the result; a null data Intent, as with a
            // cancelled request, takes the reset branch whenever owner is set.
            if (this.owner != null && this.owner.state.get() != 0 && data != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = requestCode;
                msg.arg2 = resultCode;
                msg.obj = data;
                // Set for any forwarded result, including one whose resultCode is not RESULT_OK;
                // only the listener call checks the code.
                this.owner.capturing = true;
                // Drops any still-queued message 2 so the handler sees only this latest result.
                this.owner.handler.removeMessages(2);
                this.owner.handler.sendMessage(msg);
                if (this.owner.listener != null && resultCode == Activity.RESULT_OK) {
                    this.owner.listener.onScreenCaptureStarted();
                }
            } else if (this.owner != null) {
                // Without an owner there is no capture to reset; the activity just finishes.
                this.owner.state.set(0);
                this.owner.capturing = false;
            }

            this.finish();
            // Clearing owner and the static activeActivity stops the finished activity from being
            // reached again.
            this.owner = null;
            activeActivity = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Published statically before the broadcast, so receivers of the broadcast can find
            // this instance through activeActivity.
            activeActivity = this;
            Intent intent = new Intent("BRTCScreenCapture.OnAssistantActivityCreated");
            sendBroadcast(intent);
        }
    }

    public enum ScreenCaptureStatus {
        NO_ERROR,
        INVALID_STATE,
        OS_VERSION_UNSUPPORT,
        ALREADY_START;

        ScreenCaptureStatus() {
        }
    }
}
