// Stand-in for Tencent TRTC's definitions (the members this app uses; values are the stand-in's own).
package com.tencent.trtc;

import android.view.View;

public class TRTCCloudDef {
    /** width * 10000 + height */
    public static final int TRTC_VIDEO_RESOLUTION_160_120 = 1600120;
    public static final int TRTC_VIDEO_RESOLUTION_320_180 = 3200180;
    public static final int TRTC_VIDEO_RESOLUTION_320_240 = 3200240;
    public static final int TRTC_VIDEO_RESOLUTION_480_360 = 4800360;
    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 6400360;
    public static final int TRTC_VIDEO_RESOLUTION_640_480 = 6400480;
    public static final int TRTC_VIDEO_RESOLUTION_960_540 = 9600540;
    public static final int TRTC_VIDEO_RESOLUTION_1280_720 = 12800720;
    public static final int TRTC_VIDEO_RESOLUTION_1920_1080 = 19201080;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String streamId;
        /** 20 anchor, 21 audience */
        public int role;
        public String businessInfo;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution = TRTC_VIDEO_RESOLUTION_640_360;
        public int videoResolutionMode = TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        public int videoFps = 15;
        /** kbps */
        public int videoBitrate = 550;
    }

    public static class TRTCScreenShareParams {
        public View floatingView;
    }

    public static class TRTCRenderParams {
        public int rotation;
        public int mirrorType;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
        public int controlMode;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    /**
     * This stub's class is empty; the SDK's TRTCQuality holds a user ID and a quality grade.
     */
    public static class TRTCQuality {
    }

    public static class TRTCSpeedTestResult {
    }
}
