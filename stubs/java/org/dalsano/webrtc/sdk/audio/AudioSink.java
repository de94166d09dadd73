// Stand-in for the Vloud client's audio sink: 16-bit PCM, 10 ms a call.
package org.dalsano.webrtc.sdk.audio;

import java.nio.ByteBuffer;

public interface AudioSink {
    void onData(ByteBuffer data, int bitsPerSample, int sampleRate, int channels, int frames);
}
