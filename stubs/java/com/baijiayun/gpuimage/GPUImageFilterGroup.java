// Stand-in for the GPUImage fork's filter group: passes each call on to its filters; no GL drawing.
package com.baijiayun.gpuimage;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    public final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public void init() {
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void destroy() {
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void setTextureTransform(float[] matrix) {
        for (GPUImageFilter filter : filters) {
            filter.setTextureTransform(matrix);
        }
    }

    /**
     * Every filter draws the same texture into the same frame buffer; GPUImage's group chains
     * them, each reading the one before.
     */
    @Override
    public void draw(int textureId, int frameBufferId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        for (GPUImageFilter filter : filters) {
            filter.draw(textureId, frameBufferId, cubeBuffer, textureBuffer);
        }
    }
}
