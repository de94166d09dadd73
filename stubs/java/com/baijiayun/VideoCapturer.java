// Stand-in for the WebRTC fork's VideoCapturer (a marker here: no frames are captured).
package com.baijiayun;

public interface VideoCapturer {
}
