package app.jaltavia.canvas;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

/**
 * Holds the TRTC cloud for one TrtcRtcEngine, the camera state and the view the local preview
 * runs on, and turns video configs into TRTC encoder params.
 */
public class TrtcEngineHolder {
    /** TRTC resolutions as {long side, short side, TRTC constant}. */
    private static final int[][] RESOLUTIONS = {
            {160, 120, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120},
            {320, 180, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180},
            {320, 240, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240},
            {480, 360, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360},
            {640, 360, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360},
            {640, 480, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480},
            {960, 540, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540},
            {1280, 720, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720},
            {1920, 1080, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080}};

    public TRTCCloud trtcCloud;
    public TXCloudVideoView localView;
    public boolean frontCamera = true;
    public String version;

    public TrtcEngineHolder(Context context) {
        trtcCloud = TRTCCloud.sharedInstance(context);
        version = TRTCCloud.getSDKVersion();
    }

    /** A null config gives the default one. The resolution is the TRTC size nearest in pixels. */
    public TRTCCloudDef.TRTCVideoEncParam toEncParams(BRTCSendVideoConfig config) {
        BRTCSendVideoConfig video = config != null ? config : new BRTCSendVideoConfig();
        int width = video.resolution.width;
        int height = video.resolution.height;
        int pixels = width * height;
        int[] nearest = RESOLUTIONS[0];
        for (int[] resolution : RESOLUTIONS) {
            if (Math.abs(resolution[0] * resolution[1] - pixels) < Math.abs(nearest[0] * nearest[1] - pixels)) {
                nearest = resolution;
            }
        }
        TRTCCloudDef.TRTCVideoEncParam params = new TRTCCloudDef.TRTCVideoEncParam();
        params.videoResolution = nearest[2];
        // Portrait when asked for, or when the size given is taller than wide.
        params.videoResolutionMode = video.orientationMode == BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_PORTRAIT
                || height > width ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        params.videoFps = video.frameRate;
        params.videoBitrate = video.bitrate;
        return params;
    }
}
