// Stand-in for the WebRTC fork's VideoSource (the encoder mirror modes only).
package com.baijiayun;

public class VideoSource {
    public enum EncMirrorMode {
        NO_MIRROR,
        HORIZON_MIRROR,
        VERTICAL_MIRROR,
        HORIZON_VERTICAL_MIRROR
    }
}
