// Stand-in for the Vloud client's beauty observer interface.
package org.dalsano.webrtc.sdk;

public interface IBeautyObserver {
    void onBeautyLevelUpdated(float beautyLevel);

    void onBrightLevelupdated(float brightLevel);

    void onEnabled(boolean enable);
}
