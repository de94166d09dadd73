// Stand-in for the GPUImage fork's antique filter.
package com.baijiayun.gpuimage;

public class GPUImageAntiqueFilter extends GPUImageFilter {
}
