// Stand-in for the Vloud client's beauty settings: kept, and passed on to the camera stream's beauty filter.
package org.dalsano.webrtc.sdk;

public class VloudBeautyManager {
    private boolean enabled;
    public float beautyLevel;
    public float brightLevel;
    /** The camera stream's beauty filter, told of each change. */
    public IBeautyObserver observer;

    /** The observer starts from the current settings. */
    void observe(IBeautyObserver observer) {
        this.observer = observer;
        observer.onEnabled(enabled);
        observer.onBeautyLevelUpdated(beautyLevel);
        observer.onBrightLevelupdated(brightLevel);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (observer != null) {
            observer.onEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
        if (observer != null) {
            observer.onBeautyLevelUpdated(level);
        }
    }

    public void setBrightLevel(float level) {
        brightLevel = level;
        if (observer != null) {
            observer.onBrightLevelupdated(level);
        }
    }
}
