/*
 * Calls retry on the task queue whenever an item arrives, ignoring the item's value, so any
 * emission acts as a retry trigger.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMSDKTaskQueue;

public final class TaskQueueRetryConsumer implements io.reactivex.functions.Consumer {
    public final BRTMSDKTaskQueue taskQueue;

    public TaskQueueRetryConsumer(BRTMSDKTaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    @Override
    public final void accept(Object obj) {
        this.taskQueue.retry();
    }
}
