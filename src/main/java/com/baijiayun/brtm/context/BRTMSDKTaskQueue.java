/*
 * Keeps an ordered list of items and the index of the running one. start resets the index, tells
 * the listener, and runs the first item. Each item's setResult or setError leads to
 * onItemFinished, which pauses, or else advances and runs the next item; past the end it marks the
 * queue finished and tells the listener. addTaskItem is what links an item to the queue, so an
 * item reports nowhere until it is added. Reports from an item that is not current, or that arrive
 * while the queue is not running, are dropped.
 */
package com.baijiayun.brtm.context;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its task items one after another: an item ends with setResult (the next one runs) or
 * setError (the listener decides whether the queue pauses; retry runs the failed item again).
 */
public class BRTMSDKTaskQueue {

    public enum TaskQueueState {
        Initial, Running, Paused, Finished, Stopped
    }

    public interface LPTaskQueueListener {
        void onTaskQueueShouldStart(BRTMSDKTaskQueue queue);

        boolean areYouNeedPauseTheTaskQueue(BRTMSDKTaskQueue queue, TaskItem item);

        void onTaskQueueFinished(BRTMSDKTaskQueue queue);
    }

    /**
     * Given to a task item when it is made.
     */
    public interface LPTaskItemListener {
    }

    public abstract static class TaskItem<T> {
        private BRTMSDKTaskQueue queue;
        private BRTMError error;

        /**
         * The listener is not stored.
         */
        public TaskItem(LPTaskItemListener listener) {
        }

        public abstract void run();

        public void onCancel() {
        }

        public String getTaskName() {
            return getClass().getSimpleName();
        }

        /**
         * The result value is not kept; only the fact that the item finished is passed on.
         */
        public void setResult(T result) {
            if (queue != null) {
                queue.onItemFinished(this);
            }
        }

        /**
         * Stored before the queue is told, so the listener can read it through getError when
         * deciding on a pause.
         */
        public void setError(BRTMError error) {
            this.error = error;
            if (queue != null) {
                queue.onItemFinished(this);
            }
        }

        public BRTMError getError() {
            return error;
        }
    }

    private final LPTaskQueueListener listener;
    private final List<TaskItem> items = new ArrayList<>();
    private int current;
    private TaskQueueState state = TaskQueueState.Initial;

    public BRTMSDKTaskQueue(LPTaskQueueListener listener) {
        this.listener = listener;
    }

    public void addTaskItem(TaskItem item) {
        item.queue = this;
        items.add(item);
    }

    public TaskQueueState getState() {
        return state;
    }

    public void start() {
        state = TaskQueueState.Running;
        // Starting again goes back to the first item, so a finished queue can be run again from
        // the top.
        current = 0;
        if (listener != null) {
            listener.onTaskQueueShouldStart(this);
        }
        runCurrent();
    }

    /**
     * Runs the paused item again.
     */
    public void retry() {
        // Only a paused queue can retry; in any other state the call does nothing.
        if (state != TaskQueueState.Paused) {
            return;
        }
        state = TaskQueueState.Running;
        runCurrent();
    }

    /**
     * Cancels the item still running; items that have ended keep what they set up.
     */
    public void stop() {
        if (state == TaskQueueState.Running || state == TaskQueueState.Paused) {
            // Only the item at current is cancelled, since the items after it have not run.
            items.get(current).onCancel();
        }
        state = TaskQueueState.Stopped;
    }

    private void runCurrent() {
        if (current >= items.size()) {
            state = TaskQueueState.Finished;
            if (listener != null) {
                listener.onTaskQueueFinished(this);
            }
            return;
        }
        TaskItem item = items.get(current);
        // Cleared before each run, a retry included, so an error from an earlier attempt is not
        // read as this run's error.
        item.error = null;
        // run is called on the caller's thread, so an item that calls setResult inside run starts
        // the next item inside that call, and a chain of such items nests.
        item.run();
    }

    private void onItemFinished(TaskItem item) {
        // Drops late or repeated reports: after stop, or a second setResult from an item once
        // current has moved past it, nothing happens.
        if (state != TaskQueueState.Running || current >= items.size() || items.get(current) != item) {
            return;
        }
        // The listener is asked after results as well as errors. With no listener, an error never
        // pauses the queue, which moves on as it does after a result.
        if (listener != null && listener.areYouNeedPauseTheTaskQueue(this, item)) {
            state = TaskQueueState.Paused;
            return;
        }
        current++;
        runCurrent();
    }
}
