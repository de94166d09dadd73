// Stand-in for the GPUImage fork's TextureRotationUtil (the unrotated texture coordinates).
package com.baijiayun.gpuimage;

public class TextureRotationUtil {
    public static final float[] TEXTURE_NO_ROTATION = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
}
