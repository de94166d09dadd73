/*
 * Releases the adapter's engine under the adapter's lock: the sniffer, if any, is stopped first,
 * then the adaptee is released and cleared.
 */
package app.jaltavia.sdk.adapter;

import app.jaltavia.adapter.BrtcAdapter;

import org.dalsano.webrtc.sdk.VloudSniffer;

public class DestroyTask implements Runnable {
    public final BrtcAdapter owner;

    public DestroyTask(BrtcAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner.lock) {
            // With no adaptee there is nothing to release, so a repeated run does nothing.
            if (owner.adaptee != null) {
                VloudSniffer sniffer = owner.sniffer;
                if (sniffer != null) {
                    sniffer.Stop();
                }
                owner.adaptee.release();
                owner.adaptee = null;
            }

        }
    }

}
