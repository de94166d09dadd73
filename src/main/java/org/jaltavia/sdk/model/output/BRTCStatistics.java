/*
 * Bundles call-wide counters with one BRTCLocalStatistics per local stream and one
 * BRTCRemoteStatistics per remote stream; toString prints the counters but only the sizes of the
 * two lists.
 */
package org.jaltavia.sdk.model.output;

import java.util.ArrayList;

public class BRTCStatistics {
    public int appCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
    public long sendBytes;
    public long receiveBytes;
    public ArrayList<BRTCLocalStatistics> localArray;
    public ArrayList<BRTCRemoteStatistics> remoteArray;

    public static class BRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int streamType;
    }

    public static class BRTCRemoteStatistics {
        /**
         * Remote entries name their user by a String id, while BRTCUser keeps an int.
         */
        public String userId;
        public int finalLoss;
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int jitterBufferDelay;
        public int streamType;
    }

    @Override
    public String toString() {
        // A null list prints as 0, the same as an empty one, so unset lists don't make toString
        // throw.
        return "BRTCStatistics{appCpu=" + appCpu + ", rtt=" + rtt + ", upLoss=" + upLoss + ", downLoss=" + downLoss
                + ", sendBytes=" + sendBytes + ", receiveBytes=" + receiveBytes
                + ", local=" + (localArray == null ? 0 : localArray.size())
                + ", remote=" + (remoteArray == null ? 0 : remoteArray.size()) + "}";
    }
}
