/*
 * Runnable that passes one statistics snapshot to the engine's event handler, and skips delivery
 * if no handler is set when it runs.
 */
package app.jaltavia.room;

import org.jaltavia.sdk.model.output.BRTCStatistics;

public class StatisticsCallback implements Runnable {
    public final BrtcEngine engine;
    public final BRTCStatistics statistics;

    public StatisticsCallback(BrtcEngine engine, BRTCStatistics statistics) {
        this.engine = engine;
        this.statistics = statistics;
    }

    @Override
    public void run() {
        if (null != engine.eventHandler) {
            engine.eventHandler.onStatistics(statistics);
        }
    }
}
