// Stand-in for the Vloud telemetry channel: logs what would be sent to the vendor's servers.
package org.dalsano.webrtc.sdk;

import android.content.Context;
import android.util.Log;

public class VloudDataChannel {
    private boolean open;

    public static VloudDataChannel create(String sdkKey, String channelKey, Context context) {
        return new VloudDataChannel();
    }

    public static void destroy(VloudDataChannel channel) {
        channel.close();
    }

    public void connect() {
        open = true;
    }

    public void send(String message) {
        if (open) {
            Log.v("VloudDataChannel", message);
        }
    }

    public void close() {
        open = false;
    }
}
