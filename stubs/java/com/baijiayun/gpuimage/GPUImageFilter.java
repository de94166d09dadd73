// Stand-in for the GPUImage fork's base filter: keeps its output size; no GL drawing.
package com.baijiayun.gpuimage;

import java.nio.FloatBuffer;

public class GPUImageFilter {
    public int outputWidth;
    public int outputHeight;
    public float[] textureTransform;

    public void init() {
    }

    public void destroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setTextureTransform(float[] matrix) {
        textureTransform = matrix;
    }

    public void draw(int textureId, int frameBufferId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }
}
