// Stand-in for the Vloud client's per-stream statistics report.
package org.dalsano.webrtc.sdk.bean;

public class VloudStatsReport {
    public static class Bitrate {
        /** kbps */
        public float audioUpload, videoUpload, audioDownload, videoDownload;
    }

    public static class Resolution {
        public int width, height;
    }

    public static class StatsStatistics {
        public long audioBytesSent, videoBytesSent, audioBytesReceived, videoBytesReceived;

        public long getAudioBytesSent() { return audioBytesSent; }
        public long getVideoBytesSent() { return videoBytesSent; }
        public long getAudioBytesReceived() { return audioBytesReceived; }
        public long getVideoBytesReceived() { return videoBytesReceived; }
    }

    public static class Transport {
        /** ms */
        public double RTT;
    }

    public static class PacketLoss {
        /** percent */
        public float audioUpload, videoUpload, audioDownload, videoDownload, total;
    }

    public static class AudioQuality {
        public double jitter;
    }

    public static class Quality {
        public AudioQuality audio = new AudioQuality();
    }

    public Bitrate bitrate = new Bitrate();
    public int framerate;
    public Resolution resolution = new Resolution();
    public StatsStatistics statsStatistics = new StatsStatistics();
    public Transport[] transport_new = {new Transport()};
    public PacketLoss packetLoss = new PacketLoss();
    public Quality quality = new Quality();
}
