package app.jaltavia.engine.media;

import java.nio.ShortBuffer;

/**
 * Speaking level of 16-bit PCM, fed one 10 ms buffer at a time. The level is the loudest sample
 * of a window of scale buffers, as 0 to 100; counter is 0 right after a window closes.
 */
public class VolumeAnalyzer {

    public static class VolumeState {
        public int volume;
        public int counter;
        public int scale;
        public int peak;
    }

    /** The peak is the same over interleaved channels, so channels does not change the result. */
    public static VolumeState analyze(ShortBuffer samples, int channels, VolumeState state) {
        VolumeState result = state != null ? state : new VolumeState();
        while (samples.hasRemaining()) {
            result.peak = Math.max(result.peak, Math.abs((int) samples.get()));
        }
        result.counter++;
        if (result.counter >= Math.max(1, result.scale)) {
            result.volume = Math.min(100, result.peak * 100 / Short.MAX_VALUE);
            result.peak = 0;
            result.counter = 0;
        }
        return result;
    }
}
