// Stand-in for the GPUImage fork's beautify filter: keeps its levels; no GL drawing.
package com.baijiayun.gpuimage;

public class GPUImageBeautifyFilter extends GPUImageFilter {
    public float beautyLevel;
    public float brightLevel;

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setBrightLevel(float level) {
        brightLevel = level;
    }
}
