/*
 * Renders video into a SurfaceView wrapped by a Tencent TXCloudVideoView, and sizes that surface
 * inside a FrameLayout container. init builds the surface and view, then reapplies the stored
 * mirror and render mode. setRenderMode stores the mode and calls updateLayout, which posts to the
 * main handler and reads videoWidth, videoHeight and the container size. This class never assigns
 * the container field or the video size, so callers must set them before the layout or z-order
 * code runs.
 */
package app.jaltavia.canvas;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.baijiayun.utils.LogUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

public class TxVideoCanvas extends BRTCCanvas {
    public FrameLayout container;
    public SurfaceView surfaceView;
    public int videoWidth, videoHeight;  // 视频的分辨率的宽和高

    public TxVideoCanvas(Context context) {
        super(context);
    }

    @Override
    public void init() {
        surfaceView = new SurfaceView(context);
        view = new TXCloudVideoView(surfaceView);
        // Reapplies the inherited mirror flags and render mode to the new view, because init
        // replaces view each time it runs.
        setMirror(horizontalMirror, verticalMirror);
        setRenderMode(renderMode);
    }

    @Override
    public void setMirror(boolean mirror, boolean flip) {
        TXCloudVideoView videoView = (TXCloudVideoView) view;
        LogUtil.i("BRTCTXCanvas", "setMirror: " + mirror);
        videoView.setMirror(mirror);
    }

    @Override
    public void setRenderMode(Constant.BRTCVideoRenderMode mode) {
        this.renderMode = mode;
        TXCloudVideoView videoView = (TXCloudVideoView) view;

        // Only the mode whose ordinal is 1 maps to TXCloudVideoView mode 0, and every other mode
        // maps to 1.
        if (mode.ordinal() != 1) {
            videoView.setRenderMode(1);
        } else {
            videoView.setRenderMode(0);
        }
        updateLayout();
    }

    /**
     * 设置当前画布内容是否显示在旧的内容上
     */
    @Override
    public void setZOrderMediaOverlay(final boolean onTop) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setZOrderMediaOverlay(onTop);
                // Removing and re-adding the surface detaches it from the window, so the new
                // z-order takes effect when it is attached again.
                container.removeAllViews();
                container.addView(surfaceView, surfaceView.getLayoutParams());
            }
        });
    }

    public final void updateLayout() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                // With no layout params the surface has not been added to a container yet, so
                // there is nothing to resize.
                if (lp == null) return;

                if (renderMode == Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFit) {
                    Pair<Integer, Integer> sizeResult;
                    if (videoWidth != 0 && videoHeight != 0) {
                        int containerWidth = container.getWidth();
                        int containerHeight = container.getHeight();
                        float rationX = containerWidth * 1.0f / videoWidth;
                        float rationY = containerHeight * 1.0f / videoHeight;
                        // Taking the smaller ratio keeps the whole frame visible. For a 640x480
                        // video in a 1080x720 container the ratios are 1.6875 and 1.5, so the
                        // surface becomes 960x720, centered.
                        float targetRation = Math.min(rationX, rationY);
                        sizeResult = new Pair<>((int)(videoWidth * targetRation), (int)(videoHeight * targetRation));
                    } else {
                        // When the video size is not yet known, the surface fills the container's
                        // current pixel size.
                        sizeResult = new Pair<>(container.getWidth(), container.getHeight());
                    }

                    lp.width = sizeResult.first;
                    lp.height = sizeResult.second;
                    lp.gravity = Gravity.CENTER;
                } else {
                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                surfaceView.setLayoutParams(lp);
            }
        });

    }
}
