// Stand-in for the Vloud client's frame helpers.
package org.dalsano.webrtc.sdk;

import android.graphics.Bitmap;

import com.baijiayun.VideoFrame;

import java.io.ByteArrayOutputStream;

public class Utils {
    /** The frame's size as a JPEG; the stand-in's frames carry no pixels, so it is black. */
    public static byte[] videoFrameToJpegByteArray(VideoFrame frame, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(frame.getRotatedWidth(), frame.getRotatedHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        return jpeg.toByteArray();
    }
}
