// Stand-in for the WebRTC fork's TextureBufferImpl: holds the texture's description.
package com.baijiayun;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final int textureId;
    private final Matrix transformMatrix;
    private final Runnable releaseCallback;

    /**
     * The type, handler and converter are ignored, unlike WebRTC, which keeps them for I420
     * conversion.
     */
    public TextureBufferImpl(int width, int height, Type type, int textureId, Matrix transformMatrix,
                             Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.textureId = textureId;
        this.transformMatrix = transformMatrix;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    /**
     * Runs the callback on each call, unlike WebRTC, which counts references and runs it at zero.
     */
    @Override
    public void release() {
        if (releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
