// Stand-in for the GPUImage fork's frame buffer: sizes and ids only; no GL objects.
package com.baijiayun.gpuimage;

public class FrameBuffer {
    private static int nextId = 1;
    public final int width;
    public final int height;
    private int frameBufferId;
    private int textureId;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void init() {
        frameBufferId = nextId++;
        textureId = nextId++;
    }

    public void destroy() {
        frameBufferId = 0;
        textureId = 0;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }
}
