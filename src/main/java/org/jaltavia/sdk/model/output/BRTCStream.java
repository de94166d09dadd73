/*
 * A plain holder whose setters store their argument unchecked, so any mix of flags can occur, such
 * as hasVideo true with muteVideo still true.
 */
package org.jaltavia.sdk.model.output;

/**
 * One user's stream state. It starts with nothing published: audio and video muted, not living.
 */
public class BRTCStream {
    public String userId;
    public String streamId;
    /**
     * hasVideo and hasAudio have setters but no getters; readers use the public fields.
     */
    public boolean hasVideo;
    public boolean hasAudio;
    public boolean muteVideo = true;
    public boolean muteAudio = true;
    public boolean living;

    /**
     * Only the two ids are set here; the flags keep their initial values until a setter changes
     * them.
     */
    public BRTCStream(String userId, String streamId) {
        this.userId = userId;
        this.streamId = streamId;
    }

    public String getUserId() {
        return userId;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public boolean isLiving() {
        return living;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }
}
