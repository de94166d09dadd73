// Stand-in for the Vloud client's stream: a local one it publishes, or another client's one it subscribes.
package org.dalsano.webrtc.sdk;

import android.graphics.Matrix;

import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.Size;
import com.baijiayun.TextureBufferImpl;
import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.baijiayun.VideoSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalsano.webrtc.sdk.audio.AudioSink;
import org.dalsano.webrtc.sdk.bean.VloudStatsReport;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.video.DefaultVideoProcessor;
import org.dalsano.webrtc.sdk.video.GPUImageProcessor;

/**
 * No media travels: a local stream's "microphone" is a steady tone at half scale times the record
 * volume while its audio is on, its frames carry no pixels (the size of the layer shown), and its
 * statistics are the bitrates, frame rate and size it was configured with. A subscriber hears and
 * counts what the publisher sends.
 */
public class VloudStream {
    final VloudStreamConfig config;
    /** For a subscribed stream, the publisher's local stream; null for a local one. */
    final VloudStream source;
    /** The client a local stream was added to, or the client that sees a remote one. */
    VloudClient client;
    /** A local stream's views in the other clients. */
    final List<VloudStream> handles = new CopyOnWriteArrayList<>();
    private final List<VloudStreamObserver> observers = new CopyOnWriteArrayList<>();
    private final List<AudioSink> sinks = new CopyOnWriteArrayList<>();
    public final List<VideoSink> renders = new CopyOnWriteArrayList<>();
    volatile boolean published;
    private volatile boolean previewing;
    private volatile boolean subscribed;
    private volatile boolean reporting;
    private volatile boolean released;
    private volatile boolean audioEnabled = true;
    private volatile boolean videoEnabled = true;
    private volatile int recordVolume = 100;
    private long audioBytes;
    private long videoBytes;
    public VideoCapturer capturer;
    /** A camera's frames pass the beauty processor, which follows the beauty manager. */
    DefaultVideoProcessor videoProcessor;
    public List<Size> captureSizes;
    public VideoSource.EncMirrorMode encoderMirror = VideoSource.EncMirrorMode.NO_MIRROR;

    private VloudStream(VloudStreamConfig config, VloudStream source, VloudClient client) {
        this.config = config;
        this.source = source;
        this.client = client;
    }

    public static VloudStream create(VloudStreamConfig config) {
        return new VloudStream(config, null, null);
    }

    /** This local stream as the given client sees it. */
    VloudStream handleFor(VloudClient viewer) {
        VloudStream handle = new VloudStream(config.copy(), this, viewer);
        handles.add(handle);
        viewer.remotes.add(handle);
        return handle;
    }

    public String getUserId() {
        return config.streamId;
    }

    public boolean isLocal() {
        return source == null;
    }

    public VloudStreamConfig getConfig() {
        return config;
    }

    private void check() {
        if (released) {
            throw new IllegalStateException("stream released");
        }
    }

    public void registerObserver(VloudStreamObserver observer) {
        observers.add(observer);
    }

    public void addSink(AudioSink sink) {
        sinks.add(sink);
    }

    public void addRender(VideoSink sink) {
        renders.add(sink);
    }

    public void removeRender(VideoSink sink) {
        renders.remove(sink);
    }

    public void setVideoCapture(VideoCapturer capturer) {
        this.capturer = capturer;
        if (capturer instanceof CameraVideoCapturer) {
            GPUImageProcessor beauty = new GPUImageProcessor(null);
            videoProcessor = new DefaultVideoProcessor();
            videoProcessor.addProcessor(beauty);
            VloudClient.getVloudBeautyManager().observe(beauty);
        }
    }

    public void setCameraCaptureSizeList(List<Size> sizes) {
        captureSizes = sizes;
    }

    public void setVideoEncoderMirror(VideoSource.EncMirrorMode mode) {
        encoderMirror = mode;
    }

    public void setRecordVolume(int volume) {
        recordVolume = volume;
    }

    public int getRecordVolume() {
        return recordVolume;
    }

    public void preview() {
        check();
        previewing = true;
    }

    public void unPreview() {
        previewing = false;
    }

    public void startReportStatus() {
        reporting = true;
    }

    public void stopReportStatus() {
        reporting = false;
    }

    /** A subscriber's choice of layer: 1 the biggest, 0 the smallest. */
    public void toggleVideoStream(int index) {
        config.setVideoStreamType(index == 1 ? VloudStreamConfig.VideoStreamType.BIG : VloudStreamConfig.VideoStreamType.SUB);
    }

    /** On a local stream this is what it sends; on a subscribed one, what this client plays. */
    public void enableAudio(boolean enable) {
        audioEnabled = enable;
        avChanged();
    }

    public void enableVideo(boolean enable) {
        videoEnabled = enable;
        avChanged();
    }

    private void avChanged() {
        VloudClient.EVENTS.execute(() -> {
            for (VloudStream handle : handles) {
                if (handle.subscribed) {
                    for (VloudStreamObserver observer : handle.observers) {
                        observer.onStreamAVStateChange(handle, sendsAudio(), sendsVideo());
                    }
                }
            }
        });
    }

    boolean sendsAudio() {
        return published && audioEnabled && config.getAudioEnable();
    }

    boolean sendsVideo() {
        return published && videoEnabled && config.getVideoEnable();
    }

    /** A paused screen capturer hands the stream no frames. */
    private boolean sendsFrames() {
        return sendsVideo() && !(capturer instanceof ScreenCapturerAndroid && !((ScreenCapturerAndroid) capturer).screenStreamEnabled);
    }

    public void publish() {
        check();
        VloudClient.EVENTS.execute(() -> {
            if (published || client == null || client.roomId == null) {
                return;
            }
            published = true;
            for (VloudStreamObserver observer : observers) {
                observer.onStreamConnectionChange(this, VloudStreamImp.ConnectionState.Connected);
                observer.onStreamStateChange(this, VloudStreamImp.StreamState.Published);
                if (config.getAudioEnable()) {
                    observer.onAudioTrackAdded(this);
                }
                if (config.getVideoEnable()) {
                    observer.onVideoTrackAdded(this);
                }
            }
            for (VloudClient other : client.others()) {
                other.observer.onStreamPublished(handleFor(other));
            }
        });
    }

    public void unPublish() {
        VloudClient.EVENTS.execute(this::unpublishNow);
    }

    void unpublishNow() {
        if (!published) {
            return;
        }
        published = false;
        for (VloudStream handle : handles) {
            handle.client.remotes.remove(handle);
            handle.client.observer.onStreamUnpublished(handle);
        }
        handles.clear();
        for (VloudStreamObserver observer : observers) {
            observer.onStreamStateChange(this, VloudStreamImp.StreamState.Unpublished);
        }
    }

    /** A subscription connects at once and brings the tracks the publisher sends. */
    public void subscribe() {
        check();
        VloudClient.EVENTS.execute(() -> {
            subscribed = true;
            for (VloudStreamObserver observer : observers) {
                observer.onStreamConnectionChange(this, VloudStreamImp.ConnectionState.Connected);
                observer.onStreamStateChange(this, VloudStreamImp.StreamState.Subscribed);
                if (source.sendsAudio()) {
                    observer.onAudioTrackAdded(this);
                }
                if (source.sendsVideo()) {
                    observer.onVideoTrackAdded(this);
                }
            }
        });
    }

    public void unSubscribe() {
        VloudClient.EVENTS.execute(() -> {
            subscribed = false;
            for (VloudStreamObserver observer : observers) {
                observer.onStreamConnectionChange(this, VloudStreamImp.ConnectionState.Closed);
            }
        });
    }

    public void release() {
        if (isLocal()) {
            unPublish();
        }
        released = true;
    }

    /** Called on the event thread every 100 ms; reportMs is nonzero when statistics are due. */
    void tick(int reportMs) {
        boolean live = isLocal() ? previewing || published : subscribed;
        if (!live || released) {
            return;
        }
        boolean audible = isLocal() ? audioEnabled && config.getAudioEnable() : source.sendsAudio() && audioEnabled;
        short level = (short) (audible ? Short.MAX_VALUE / 2 * (isLocal() ? recordVolume : source.recordVolume) / 100 : 0);
        for (int frame = 0; frame < 10; frame++) {
            ByteBuffer pcm = ByteBuffer.allocate(960).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 480; i++) {
                pcm.putShort(i % 2 == 0 ? level : (short) -level);
            }
            for (AudioSink sink : sinks) {
                pcm.rewind();
                sink.onData(pcm, 16, 48000, 1, 480);
            }
        }
        if (videoEnabled && (isLocal() ? previewing : subscribed && source.sendsFrames()) && config.getVideoStreamCount() > 0) {
            // a frame without pixels, of the layer shown
            int[] layer = shownLayer();
            VideoFrame frame = new VideoFrame(new TextureBufferImpl(layer[0], layer[1], VideoFrame.TextureBuffer.Type.RGB, 0,
                    new Matrix(), null, null, null), 0, System.nanoTime());
            for (VideoSink render : renders) {
                render.onFrame(frame);
            }
        }
        if (reportMs > 0 && reporting) {
            VloudStatsReport report = report(reportMs);
            for (VloudStreamObserver observer : observers) {
                observer.onStreamReport(this, report);
            }
        }
    }

    /** {width, height, kbps} of the layer a sender shows (its first) or a subscriber chose. */
    private int[] shownLayer() {
        int[] layer = config.getVideoStreamCount() == 0 ? new int[3] : config.videoInfos.get(0);
        for (int[] info : config.videoInfos) {
            boolean bigger = info[0] * info[1] > layer[0] * layer[1];
            if (!isLocal() && bigger == (config.videoStreamType == VloudStreamConfig.VideoStreamType.BIG)) {
                layer = info;
            }
        }
        return layer;
    }

    private VloudStatsReport report(int intervalMs) {
        VloudStream sender = isLocal() ? this : source;
        // A subscriber gets what it left enabled.
        boolean audio = sender.sendsAudio() && (isLocal() || subscribed && audioEnabled);
        boolean video = sender.sendsFrames() && (isLocal() || subscribed && videoEnabled) && config.getVideoStreamCount() > 0;
        // A sender counts all its layers and shows its first; a subscriber gets the one it chose.
        int[] layer = shownLayer();
        int videoKbps = 0;
        for (int[] info : config.videoInfos) {
            videoKbps += isLocal() ? info[2] : 0;
        }
        videoKbps = !video ? 0 : isLocal() ? videoKbps : layer[2];
        int audioKbps = audio ? config.audioBandWidth : 0;
        audioBytes += audioKbps * (long) intervalMs / 8;
        videoBytes += videoKbps * (long) intervalMs / 8;
        VloudStatsReport report = new VloudStatsReport();
        report.framerate = video ? config.fps : 0;
        report.resolution.width = video ? layer[0] : 0;
        report.resolution.height = video ? layer[1] : 0;
        if (isLocal()) {
            report.bitrate.audioUpload = audioKbps;
            report.bitrate.videoUpload = videoKbps;
            report.statsStatistics.audioBytesSent = audioBytes;
            report.statsStatistics.videoBytesSent = videoBytes;
        } else {
            report.bitrate.audioDownload = audioKbps;
            report.bitrate.videoDownload = videoKbps;
            report.statsStatistics.audioBytesReceived = audioBytes;
            report.statsStatistics.videoBytesReceived = videoBytes;
        }
        return report;
    }
}
