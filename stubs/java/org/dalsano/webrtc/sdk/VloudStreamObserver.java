// Stand-in for the Vloud client's stream observer interface.
package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.sdk.bean.VloudStatsReport;

public interface VloudStreamObserver {
    void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState state);

    void onStreamFailed(VloudStream stream, int code, String msg);

    void onStreamAVStateChange(VloudStream stream, boolean audio, boolean video);

    void onStreamReport(VloudStream stream, VloudStatsReport report);

    void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState state);

    void onVideoTrackAdded(VloudStream stream);

    void onVideoTrackRemoved(VloudStream stream);

    void onAudioTrackAdded(VloudStream stream);

    void onAudioTrackRemoved(VloudStream stream);
}
