package org.jaltavia.sdk.model.input;

/**
 * The default is OPUS at 32 kbps with echo cancellation, noise suppression and the high-pass
 * filter on, the defaults the engines use when no audio config is given.
 */
public class BRTCSendAudioConfig {
    /** kbps */
    public int bitrate = 32;
    public AudioCodec codec = AudioCodec.OPUS;
    public boolean enableAec = true;
    public boolean enableNs = true;
    public boolean enableHighpassFilter = true;

    public enum AudioCodec {
        OPUS
    }

    @Override
    public String toString() {
        return "BRTCSendAudioConfig{bitrate=" + bitrate + ", codec=" + codec + ", aec=" + enableAec
                + ", ns=" + enableNs + ", highpass_filter=" + enableHighpassFilter + "}";
    }
}
