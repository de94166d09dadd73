// Stand-in for the Vloud client's stream config.
package org.dalsano.webrtc.sdk.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VloudStreamConfig {
    public enum VideoStreamType {
        BIG,
        SUB
    }

    public enum VloudDegradationPreference {
        MAINTAIN_RESOLUTION,
        MAINTAIN_FRAMERATE
    }

    public String streamId;
    public boolean hasAudio;
    public boolean hasVideo;
    public VloudDegradationPreference degradationPreference;
    public HashMap<String, Boolean> audioProcessConfig;
    public boolean audioNack;
    public boolean audioProcessing;
    public String audioCodec;
    /** kbps */
    public int audioBandWidth;
    public String videoCodec;
    public int fps;
    /** One {width, height, kbps} per layer, in the order added. */
    public final List<int[]> videoInfos = new ArrayList<>();
    public VideoStreamType videoStreamType = VideoStreamType.BIG;

    public boolean getVideoEnable() {
        return hasVideo;
    }

    public boolean getAudioEnable() {
        return hasAudio;
    }

    public int getVideoStreamCount() {
        return videoInfos.size();
    }

    public void setVideoStreamType(VideoStreamType type) {
        videoStreamType = type;
    }

    /** The same settings, for one subscriber to choose its own layer on. */
    public VloudStreamConfig copy() {
        VloudStreamConfig copy = new VloudStreamConfig();
        copy.streamId = streamId;
        copy.hasAudio = hasAudio;
        copy.hasVideo = hasVideo;
        copy.audioBandWidth = audioBandWidth;
        copy.fps = fps;
        copy.videoInfos.addAll(videoInfos);
        return copy;
    }

    public static class Builder {
        private final VloudStreamConfig config = new VloudStreamConfig();

        public static Builder create() {
            return new Builder();
        }

        public Builder setStreamId(String streamId) { config.streamId = streamId; return this; }
        public Builder setHasAudio(boolean hasAudio) { config.hasAudio = hasAudio; return this; }
        public Builder setHasVideo(boolean hasVideo) { config.hasVideo = hasVideo; return this; }
        public Builder setVloudDegradationPreference(VloudDegradationPreference p) { config.degradationPreference = p; return this; }
        public Builder setAudioProcessConfig(HashMap<String, Boolean> c) { config.audioProcessConfig = c; return this; }
        public Builder setAudioNack(boolean nack) { config.audioNack = nack; return this; }
        public Builder setAudioProcessing(boolean processing) { config.audioProcessing = processing; return this; }
        public Builder setAudioCodec(String codec) { config.audioCodec = codec; return this; }
        public Builder setAudioBandWidth(int kbps) { config.audioBandWidth = kbps; return this; }
        public Builder setVideoCodec(String codec) { config.videoCodec = codec; return this; }
        public Builder setFps(int fps) { config.fps = fps; return this; }
        public Builder addVideoInfo(int width, int height, int kbps) { config.videoInfos.add(new int[] {width, height, kbps}); return this; }

        public VloudStreamConfig getConfig() {
            return config;
        }
    }
}
