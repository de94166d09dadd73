// Stand-in for Tencent TRTC's statistics.
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
    public long sendBytes;
    public long receiveBytes;
    public ArrayList<TRTCLocalStatistics> localArray = new ArrayList<>();
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCLocalStatistics {
        public int width, height, frameRate, videoBitrate, audioSampleRate, audioBitrate, streamType;
    }

    public static class TRTCRemoteStatistics {
        public String userId;
        public int finalLoss, width, height, frameRate, videoBitrate, audioSampleRate, audioBitrate, streamType;
    }
}
