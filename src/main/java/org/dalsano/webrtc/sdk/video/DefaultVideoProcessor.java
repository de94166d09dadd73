/*
 * Runs a chain of VloudVideoProcessor objects between a capturer and a single sink. Capture start
 * and stop events go to each processor in the order it was added. Each frame passes through the
 * chain, so one processor's output is the next one's input. The result is then adapted and handed
 * to the sink given to setSink.
 */
package org.dalsano.webrtc.sdk.video;

import com.baijiayun.VideoFrame;
import com.baijiayun.VideoProcessor;
import com.baijiayun.VideoSink;

import java.util.LinkedList;
import java.util.List;

public class DefaultVideoProcessor implements VideoProcessor {

    /**
     * List order is the order frames pass through the chain. A processor added twice runs twice,
     * and removeProcessor drops only its first entry.
     */
    private List<VloudVideoProcessor> processors = new LinkedList<>();
    private VideoSink srcSink;


    public void addProcessor(VloudVideoProcessor processor) {
        processors.add(processor);
    }

    public void clearProcessor() {
        processors.clear();
    }

    @Override
    public void onCapturerStarted(boolean success) {
        for (VloudVideoProcessor p : processors) {
            p.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        for (VloudVideoProcessor p : processors) {
            p.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame, FrameAdaptationParameters frameAdaptationParameters) {
        // The caller keeps ownership of videoFrame; only a different frame returned at the end of
        // the chain is released in this method.
        VideoFrame frame = videoFrame;
        for (VloudVideoProcessor p : processors) {
            frame = p.ProcessorVideoFrame(frame);
        }

        // The adapted frame is separate from frame. It is released right after the sink has seen
        // it, and a null result means nothing is delivered.
        VideoFrame adaptedFrame = VideoProcessor.applyFrameAdaptationParameters(frame, frameAdaptationParameters);
        if (adaptedFrame != null) {
            onFrameCaptured(adaptedFrame);
            adaptedFrame.release();
        }

        // 处理器生成的新帧需要在这里释放
        if (frame != videoFrame){
            frame.release();
        }
    }

    public void removeProcessor(VloudVideoProcessor processor) {
        processors.remove(processor);
    }

    @Override
    public void setSink(VideoSink videoSink) {
        srcSink = videoSink;
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        // Frames that arrive before setSink, or after it was given null, are dropped.
        if (srcSink != null) {
            srcSink.onFrame(videoFrame);
        }
    }
}
