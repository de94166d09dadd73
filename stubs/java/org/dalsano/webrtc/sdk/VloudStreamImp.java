// Stand-in for the Vloud client's stream states.
package org.dalsano.webrtc.sdk;

public class VloudStreamImp {
    public enum ConnectionState {
        Connected,
        Failed,
        Closed
    }

    public enum StreamState {
        Published,
        Unpublished,
        Subscribed,
        Unsubscribed
    }
}
