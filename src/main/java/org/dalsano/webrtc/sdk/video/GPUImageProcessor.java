/*
 * Applies a GPU beauty filter to texture frames as one step of a VloudVideoProcessor chain, and
 * takes level and on/off updates as an IBeautyObserver. A filter group, an OES input filter
 * followed by the beautify filter, draws each frame into a framebuffer sized to that frame. The
 * output texture is then wrapped as a new RGB texture frame that uses the given Handler and a
 * shared YuvConverter for later I420 conversion. init builds the group, onCapturerStarted
 * initialises it, and onCapturerStopped or stop tears it down. enableVpp gates all processing, and
 * startLock keeps stop from releasing GL objects while a frame is being drawn.
 */
package org.dalsano.webrtc.sdk.video;

import android.opengl.GLES20;
import android.os.Handler;

import com.baijiayun.RendererCommon;
import com.baijiayun.TextureBufferImpl;
import com.baijiayun.VideoFrame;
import com.baijiayun.YuvConverter;
import com.baijiayun.gpuimage.FrameBuffer;
import com.baijiayun.gpuimage.GPUImageAntiqueFilter;
import com.baijiayun.gpuimage.GPUImageBeautifyFilter;
import com.baijiayun.gpuimage.GPUImageFilterGroup;
import com.baijiayun.gpuimage.GPUImageGrayscaleFilter;
import com.baijiayun.gpuimage.GPUImageOesInputFilter;
import com.baijiayun.gpuimage.OpenGlUtils;
import com.baijiayun.gpuimage.TextureRotationUtil;
import com.baijiayun.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.dalsano.webrtc.sdk.IBeautyObserver;
import org.dalsano.webrtc.sdk.VloudClient;

/**
 * 基于GPUImage的视频处理器
 */
public class GPUImageProcessor implements VloudVideoProcessor, IBeautyObserver {

    private static final String TAG = "GPUImageProcessor";

    /**
     * Both buffers are direct and in native byte order, with four bytes per float. They are
     * rewound to position 0 so each draw reads the vertex and texture coordinates from the start.
     */
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;

    // 视频处理滤镜
    private GPUImageFilterGroup gpuImageGroup;
    private GPUImageOesInputFilter oesInputFilter;
    private GPUImageBeautifyFilter beautifyFilter;
    private GPUImageAntiqueFilter antiqueFilter;
    private GPUImageGrayscaleFilter grayscaleFilter;

    private boolean enableVpp; //开启美颜
    private boolean isInit; // 初始化过

    // 输出纹理转I420时使用的Handler
    private Handler toI420Handler;
    // 纹理转YUV的转换器
    private YuvConverter yuvConverter;
    // 输出纹理缓存
    private FrameBuffer frameBuffer;
    // 帧宽高
    private int frameWidth, frameHeight;

    /**
     * ProcessorVideoFrame holds this lock while drawing, and stop holds it while clearing
     * enableVpp and releasing. start only takes and drops it.
     */
    private final Object startLock = new Object();

    public GPUImageProcessor(Handler toI420Handler) {
        this.toI420Handler = toI420Handler;
        cubeBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(OpenGlUtils.CUBE).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        yuvConverter = new YuvConverter();
        // After construction the group exists but is not yet initialised; onCapturerStarted calls
        // gpuImageGroup.init before frames are drawn.
        init();
    }

    /**
     * Does nothing once isInit is set. enableVpp starts from the beauty manager's current state,
     * not from onEnabled. A beauty filter made before is kept, with its levels.
     */
    private void init() {
        if (isInit)
            return;
        gpuImageGroup = new GPUImageFilterGroup();
        oesInputFilter = new GPUImageOesInputFilter();
        gpuImageGroup.addFilter(oesInputFilter);
        if (beautifyFilter == null)
            beautifyFilter = new GPUImageBeautifyFilter();
        gpuImageGroup.addFilter(beautifyFilter);
        enableVpp = VloudClient.getVloudBeautyManager().isEnabled();
        isInit = true;
    }

    /**
     * The caller only checks for a TextureBuffer, but this cast needs a TextureBufferImpl.
     */
    private VideoFrame processTextureFrame(VideoFrame videoFrame) {
        TextureBufferImpl videoFrameBuffer = (TextureBufferImpl) videoFrame.getBuffer();
        // The framebuffer is rebuilt only when the size changes. For example, a first 640x480
        // frame replaces the zero size left by release. A later 1280x720 frame destroys that
        // buffer, resizes the group and allocates a new 1280x720 one.
        if (frameWidth != videoFrameBuffer.getWidth() || frameHeight != videoFrameBuffer.getHeight()) {
            frameWidth = videoFrameBuffer.getWidth();
            frameHeight = videoFrameBuffer.getHeight();
            gpuImageGroup.onOutputSizeChanged(frameWidth, frameHeight);
            if (frameBuffer != null) {
                frameBuffer.destroy();
            }
            frameBuffer = new FrameBuffer(frameWidth, frameHeight);
            frameBuffer.init();
        }

        gpuImageGroup.setTextureTransform(RendererCommon.convertMatrixFromAndroidGraphicsMatrix(videoFrameBuffer.getTransformMatrix()));
        gpuImageGroup.draw(videoFrameBuffer.getTextureId(), frameBuffer.getFrameBufferId(), cubeBuffer, textureBuffer);
        // Blocks until the draw has finished on the GPU, so the texture is complete before the new
        // frame refers to it.
        GLES20.glFinish();
        // The output keeps the input's transform matrix and rotation, and it points at this
        // processor's framebuffer texture, so each drawn frame reuses the same texture.
        videoFrameBuffer = new TextureBufferImpl(frameWidth, frameHeight, VideoFrame.TextureBuffer.Type.RGB,
                frameBuffer.getTextureId(), videoFrameBuffer.getTransformMatrix(), toI420Handler, yuvConverter, null);
        return new VideoFrame(videoFrameBuffer, videoFrame.getRotation(), videoFrame.getTimestampNs());
    }

    /**
     * Clears isInit and the frame size, so the next onCapturerStarted builds the group again and
     * the next frame a new framebuffer.
     */
    private void release() {
        if (gpuImageGroup != null) {
            gpuImageGroup.destroy();
            gpuImageGroup = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        frameWidth = frameHeight = 0;
        isInit = false;
    }

    @Override
    public VideoFrame ProcessorVideoFrame(VideoFrame videoFrame) {
        // Unlocked fast path: when processing is off, frames pass straight through without waiting
        // on startLock.
        if (!enableVpp)
            return videoFrame;
        synchronized (startLock) {
            // Checked again under the lock because stop may have cleared enableVpp and released
            // the group after the first check.
            if (!enableVpp)
                return videoFrame;
            VideoFrame.Buffer buffer = videoFrame.getBuffer();
            // Only texture frames are processed; any other buffer type is returned unchanged.
            if (buffer instanceof VideoFrame.TextureBuffer)
                videoFrame = processTextureFrame(videoFrame);
        }
        return videoFrame;
    }

    @Override
    public void onBeautyLevelUpdated(float beautyLevel) {
        LogUtil.d(TAG, "set beauty level: " + beautyLevel);
        if (beautifyFilter != null) {
            beautifyFilter.setBeautyLevel(beautyLevel);
        }
    }

    @Override
    public void onBrightLevelupdated(float brightLevel) {
        LogUtil.d(TAG, "set bright level: " + brightLevel);
        if (beautifyFilter != null) {
            beautifyFilter.setBrightLevel(brightLevel);
        }
    }

    @Override
    public void onCapturerStarted(boolean isScreencast) {
        // init rebuilds the group only if release cleared isInit; the group's GL setup runs on
        // every capture start.
        init();
        if (gpuImageGroup != null)
            gpuImageGroup.init();
    }

    @Override
    public void onCapturerStopped() {
        // The beautify filter is not cleared here, so levels set earlier stay in effect after the
        // next start.
        release();
    }

    @Override
    public void onEnabled(boolean enable) {
        LogUtil.d(TAG, "set enabled: " + enable);
        enableVpp = enable;
    }

    @Override
    public void start() {
        synchronized (startLock) {
        }
    }

    @Override
    public void stop() {
        // enableVpp is cleared before release, inside the lock, so a frame already being drawn
        // finishes first. Later frames take the fast path.
        synchronized (startLock) {
            enableVpp = false;
            release();
        }
    }
}
