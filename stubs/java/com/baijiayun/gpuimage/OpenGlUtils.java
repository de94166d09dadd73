// Stand-in for the GPUImage fork's OpenGlUtils (the full-screen quad).
package com.baijiayun.gpuimage;

public class OpenGlUtils {
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
}
