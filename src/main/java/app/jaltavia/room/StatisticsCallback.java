package app.jaltavia.room;

import org.jaltavia.sdk.model.output.BRTCStatistics;

/**
 * Hands one statistics snapshot to the event handler. If no handler is set, the snapshot is
 * skipped silently.
 */
public class StatisticsCallback implements Runnable {
    public final BrtcEngine room;
    public final BRTCStatistics statistics;

    public StatisticsCallback(BrtcEngine room, BRTCStatistics statistics) {
        this.room = room;
        this.statistics = statistics;
    }

    @Override
    public void run() {
        if (null != room.eventHandler) {
            room.eventHandler.onStatistics(statistics);
        }
    }
}
