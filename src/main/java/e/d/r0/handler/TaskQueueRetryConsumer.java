package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMSDKTaskQueue;

public final class TaskQueueRetryConsumer implements f.a.p.c_2 {
    public final BRTMSDKTaskQueue taskQueue;

    public TaskQueueRetryConsumer(BRTMSDKTaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    @Override
    public final void a(Object obj) {
        // The emitted item is ignored; each emission triggers one retry call.
        this.taskQueue.retry();
    }
}
