/*
 * Defers a log level change. run reads adapter.adaptee when it runs, so it targets whichever
 * engine exists then.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

public class SetLogLevelTask implements Runnable {

    public final BrtcAdapter adapter;

    public final Constant.BRTCLogLevel level;

    public SetLogLevelTask(BrtcAdapter adapter, Constant.BRTCLogLevel level) {
        this.adapter = adapter;
        this.level = level;
    }

    @Override
    public void run() {
        adapter.adaptee.setLogLevel(level);
    }
}
