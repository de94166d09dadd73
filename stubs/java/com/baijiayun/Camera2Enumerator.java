// Stand-in for the WebRTC fork's Camera2Enumerator: reports Camera2 unsupported, so Camera1Enumerator is used.
package com.baijiayun;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
