/*
 * Field initializers give every new config the defaults, and the five-argument constructor
 * replaces resolution, frame rate, bitrate and orientation while leaving the codec at H264.
 */
package org.jaltavia.sdk.model.input;

/**
 * The default is H264 at 15 fps, one 640x360 layer at 400 kbps, the defaults the engines use when
 * no video config is given.
 */
public class BRTCSendVideoConfig {
    /**
     * A ready 1280x720 resolution; it is one shared object whose public fields can be written.
     */
    public static final BRTCVideoResolution BRTC_VS_1280_720 = new BRTCVideoResolution(1280, 720);

    public BRTCVideoResolution resolution = new BRTCVideoResolution(640, 360);
    /**
     * FRAME_RATE has a single constant, and the int it wraps, 15, is what this field stores.
     */
    public int frameRate = FRAME_RATE.FRAME_RATE_FPS_15.getValue();
    /** kbps */
    public int bitrate = 400;
    public VideoCodec codec = VideoCodec.H264;
    public ORIENTATION_MODE orientationMode = ORIENTATION_MODE.ORIENTATION_MODE_AUTO;

    public BRTCSendVideoConfig() {
    }

    /**
     * Width and height go into a new BRTCVideoResolution; no argument is checked.
     */
    public BRTCSendVideoConfig(int width, int height, int frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.resolution = new BRTCVideoResolution(width, height);
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    public static class BRTCVideoResolution {
        public int width;
        public int height;

        public BRTCVideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum VideoCodec {
        H264
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_AUTO,
        ORIENTATION_MODE_PORTRAIT
    }

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15(15);

        private final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
