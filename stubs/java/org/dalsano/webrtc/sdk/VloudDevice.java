// Stand-in for the Vloud client's device description.
package org.dalsano.webrtc.sdk;

import android.content.Context;
import android.os.Build;

public class VloudDevice {
    public final String model;

    public VloudDevice(Context context) {
        model = Build.MANUFACTURER + " " + Build.MODEL;
    }
}
