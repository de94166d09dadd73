// Stand-in for the GPUImage fork's OES input filter.
package com.baijiayun.gpuimage;

public class GPUImageOesInputFilter extends GPUImageFilter {
}
