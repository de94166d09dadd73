// Stand-in for the Vloud client's join config.
package org.dalsano.webrtc.sdk.bean;

public class JoinConfig {
    public String roomId;
    public String userId;
    public String platform;
    public String version;
    public String customInfo;
    public int videoLoss;
    public int audioLoss;
    public int downVideoLoss;
    public int downAudioLoss;
    public int videoFrameRate;
    public int videoInterval;
    public int audioInterval;
    public String proxiesInfo;

    public static class Builder {
        private final JoinConfig config = new JoinConfig();

        public Builder setRoomId(String roomId) { config.roomId = roomId; return this; }
        public Builder setUserId(String userId) { config.userId = userId; return this; }
        public Builder setPlatform(String platform) { config.platform = platform; return this; }
        public Builder setVersion(String version) { config.version = version; return this; }
        public Builder setCustomInfo(String customInfo) { config.customInfo = customInfo; return this; }
        public Builder setVideoLoss(int videoLoss) { config.videoLoss = videoLoss; return this; }
        public Builder setAudioLoss(int audioLoss) { config.audioLoss = audioLoss; return this; }
        public Builder setDownVideoLoss(int downVideoLoss) { config.downVideoLoss = downVideoLoss; return this; }
        public Builder setDownAudioLoss(int downAudioLoss) { config.downAudioLoss = downAudioLoss; return this; }
        public Builder setVideoFrameRate(int videoFrameRate) { config.videoFrameRate = videoFrameRate; return this; }
        public Builder setVideoInterval(int videoInterval) { config.videoInterval = videoInterval; return this; }
        public Builder setAudioInterval(int audioInterval) { config.audioInterval = audioInterval; return this; }
        public Builder setProxiesInfo(String proxiesInfo) { config.proxiesInfo = proxiesInfo; return this; }

        public JoinConfig create() {
            return config;
        }
    }
}
