// Stand-in for the GPUImage fork's grayscale filter.
package com.baijiayun.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
