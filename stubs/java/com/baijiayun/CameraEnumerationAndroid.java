// Stand-in for the WebRTC fork's CameraEnumerationAndroid.
package com.baijiayun;

import java.util.List;

public class CameraEnumerationAndroid {
    /**
     * Unlike WebRTC's CaptureFormat, this one keeps no image format and defines no equals.
     */
    public static class CaptureFormat {
        public static class FramerateRange {
            /** fps x 1000 */
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }
    }

    /** The size whose width and height are together nearest the request. */
    public static Size getClosestSupportedSize(List<Size> supportedSizes, int requestedWidth, int requestedHeight) {
        Size closest = supportedSizes.get(0);
        for (Size size : supportedSizes) {
            if (Math.abs(requestedWidth - size.width) + Math.abs(requestedHeight - size.height)
                    < Math.abs(requestedWidth - closest.width) + Math.abs(requestedHeight - closest.height)) {
                closest = size;
            }
        }
        return closest;
    }
}
