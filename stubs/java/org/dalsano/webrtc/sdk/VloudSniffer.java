// Stand-in for the Vloud client's network probe: records whether it runs; probes nothing.
package org.dalsano.webrtc.sdk;

public class VloudSniffer {
    public final String url;
    public boolean running;

    public VloudSniffer(String url) {
        this.url = url;
    }

    public void Start() {
        running = true;
    }

    public void Stop() {
        running = false;
    }
}
