/*
 * Runs tasks on one Android Looper thread, either a thread of its own started by requestStart or a
 * Looper handed in. requestStart blocks until run() has prepared the looper and created the
 * Handler. After that, execute runs a task inline when already on that thread and otherwise posts
 * it, and requestStop posts a quit. ExecutorFactory keeps at most one started executor per name.
 */
package com.baijiayun.brtcui.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;

public class LooperExecutor extends Thread implements Executor {

    private static final String TAG = "vldLooperExecutor";

    /**
     * Id of the looper thread, set in run() and 0 until then; execute compares the caller's id
     * with it to decide whether to run inline.
     */
    private long threadId;
    private final Object looperStartedEvent = new Object();
    private Handler handler = null;
    private boolean running = false;

    private int mPriority = 0;

    private boolean outLooper = false;
    private Looper looper;

    public LooperExecutor(String name, int priority) {
        super(name);
        mPriority = priority;
    }

    public LooperExecutor(String name) {
        super(name);
    }

    /**
     * In this mode running stays false and threadId stays 0. execute always posts, while
     * executeDelayed and executeFront return without running the task.
     */
    public LooperExecutor(Looper looper) {
        outLooper = true;
        this.looper = looper;
    }

    public static class ExecutorFactory {
        private static ConcurrentSkipListMap<String, LooperExecutor> map = new ConcurrentSkipListMap<>();

        public static void clear() {
            Set<String> name = map.keySet();
            for (String key : name)
                dropByName(key);
            name.clear();
        }

        /**
         * Synchronized so two callers asking for the same new name get the same started executor.
         */
        public static synchronized LooperExecutor createByName(String name) {
            LooperExecutor executor = map.get(name);
            if (executor == null) {
                executor = new LooperExecutor(name);
                map.put(name, executor);
                executor.requestStart();
            }
            return executor;
        }

        public static void dropByName(String name) {
            LooperExecutor executor = map.get(name);
            if (executor != null) {
                executor.requestStop();
                map.remove(name);
            }
        }
    }

    /**
     * 当前是否在主循环的线程
     *
     * @return true：在主循环的线程
     */
    public boolean checkOnLooperThread() {
        return (Thread.currentThread().getId() == threadId);
    }


    @Override
    public void execute(Runnable runnable) {
        // In the external-looper mode this check passes, so requestStart must still have been
        // called first or handler is null.
        if (!running && !outLooper) {
            Log.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }

        // On the looper thread the task runs at once instead of being queued, so it runs ahead of
        // tasks already posted.
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * 在主循环中定时执行任务
     *
     * @param millis   毫秒
     * @param runnable 执行的任务
     */
    public void executeDelayed(long millis, Runnable runnable) {
        if (!running) {
            Log.d(TAG, "LooperExecutor.executeDelayed(): [ms, runnable] Running looper executor without calling requestStart()");
            return;
        }
        handler.postDelayed(runnable, millis);
    }

    public void executeFront(Runnable runnable) {
        if (!running) {
            Log.d(TAG, "LooperExecutor.executeFront(): [runnable] Running looper executor without calling requestStart()");
            return;
        }
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * A Thread can be started only once, so after requestStop this instance cannot be started
     * again.
     */
    synchronized public void requestStart() {
        if (outLooper) {
            handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
            return;
        }
        if (running) {
            return;
        }
        running = true;
        handler = null;
        this.start();
        synchronized (looperStartedEvent) {
            // Waits on the same monitor run() uses to publish the handler, so handler is non-null
            // on return. Testing handler before waiting covers a notify that came first.
            while (handler == null) {
                try {
                    //处理handler报NPE
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    running = false;
                }
            }
        }
    }


    /**
     * The quit is posted, so tasks queued before it still run. Once running is false, execute,
     * executeDelayed and executeFront refuse new tasks.
     */
    synchronized public void requestStop() {
        if (!running) {
            return;
        }
        running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {

                // 调用quit函数后，该线程的Looper不再执行Message的循环
                Looper.myLooper().quit();
                Log.d(TAG, "LooperExecutor.run(): [] Looper thread finished.");
            }
        });
    }


    @Override
    public void run() {

        // prepare must come before new Handler(), which binds to this thread's Looper.
        Looper.prepare();
        //同步块
        synchronized (looperStartedEvent) {
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            looperStartedEvent.notify();
        }

        // Priority is set after the waiter is released and before the loop starts; it defaults to
        // 0.
        android.os.Process.setThreadPriority(mPriority);
        Looper.loop();
    }
}
