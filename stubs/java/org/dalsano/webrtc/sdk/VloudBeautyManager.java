// Stand-in for the Vloud client's beauty settings.
package org.dalsano.webrtc.sdk;

public class VloudBeautyManager {
    private boolean enabled;
    public float beautyLevel;
    public float brightLevel;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setBrightLevel(float level) {
        brightLevel = level;
    }
}
