/*
 * Runs submitted Callables on a single-thread executor, so they execute one at a time in
 * submission order, and keeps two counters from which progress is derived. It is a process-wide
 * singleton. Tasks call back into it to decrement the pending count, read progress, and forward
 * Messages to the UI callback. The callback is held only weakly, so once nothing else references
 * it, messages are dropped.
 */
package com.solrania.snapnload.ocr.manager;

import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Custom Thread pool for synchronous processing where it not switch to next task until current task is completed.
 */
public class CustomThreadPoolManager {
    private static final String TAG = "CustomThreadPoolManager";
    /**
     * With one worker thread, a new task starts only after the previous one has returned.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 1;

    private static CustomThreadPoolManager sInstance = new CustomThreadPoolManager();
    private final BlockingQueue<Runnable> mTaskQueue;
    private final ExecutorService mExecutorService;
    /**
     * Pending count: incremented on each add and decremented by the tasks themselves through
     * getDecrementedQueueSize; totalNumberOfTasks counts every add since the last reset.
     */
    private AtomicInteger queueSize = new AtomicInteger(0);
    private AtomicInteger totalNumberOfTasks = new AtomicInteger(0);

    private List<Future> mRunningTaskList;
    private WeakReference<UiThreadCallback> uiThreadCallbackWeakReference;

    private CustomThreadPoolManager() {
        mTaskQueue = new LinkedBlockingQueue<>();
        mRunningTaskList = new ArrayList<>();
        mExecutorService = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE, new BackgroundThreadFactory());
    }

    public static CustomThreadPoolManager getsInstance() {
        return sInstance;
    }

    /**
     * Submits right away and keeps the Future so cancelAllTasks can cancel it; both counters go up
     * by one.
     */
    public void addCallable(Callable callable) {
        Future future = mExecutorService.submit(callable);
        mRunningTaskList.add(future);
        queueSize.incrementAndGet();
        totalNumberOfTasks.incrementAndGet();
    }

    /**
     * Does nothing when no callback was set or the callback has been garbage-collected.
     */
    public void sendMessageToUiThread(Message message) {
        if (uiThreadCallbackWeakReference != null && uiThreadCallbackWeakReference.get() != null) {
            uiThreadCallbackWeakReference.get().publishToUiThread(message);
        }
    }

    public void setUiThreadCallback(UiThreadCallback uiThreadCallback) {
        uiThreadCallbackWeakReference = new WeakReference<UiThreadCallback>(uiThreadCallback);
    }

    public void removeUiThreadCallback() {
        uiThreadCallbackWeakReference.clear();
    }

    /**
     * The lock on this guards the list while it is walked and cleared; cancel(true) may interrupt
     * a running task. The counters are left as they are. An empty Message (what 0) is then sent
     * outside the lock.
     */
    public void cancelAllTasks() {
        synchronized(this) {
            mTaskQueue.clear();
            for (Future future : mRunningTaskList) {
                if (!future.isDone())
                    future.cancel(true);
            }
            mRunningTaskList.clear();
        }
        sendMessageToUiThread(new Message());
    }

    /**
     * Returns the new value so a task can tell it was the last one, at zero.
     */
    public int getDecrementedQueueSize() {
        return queueSize.decrementAndGet();
    }

    public int getQueueSize() {
        return queueSize.get();
    }

    /**
     * Percentage of finished tasks: with 10 total and 4 pending, (10 - 4) * 100 = 600, and 600 /
     * 10 gives 60; with no tasks it stays 0.
     */
    public int getProgressPerCent() {
        int progress = 0;
        if(totalNumberOfTasks.get() > 0) {
            int itemsDone = (totalNumberOfTasks.get() - queueSize.get()) * 100;
            progress = (int) ((float)itemsDone / (float)totalNumberOfTasks.get());
        }

        return progress;
    }

    /**
     * Only zeroes the counters; queued or running tasks are not touched.
     */
    public void reset() {
        queueSize.set(0);
        totalNumberOfTasks.set(0);
    }

    /**
     * Names threads, gives them maximum priority and logs uncaught exceptions; exceptions thrown
     * inside a submitted Callable are captured by its Future instead.
     */
    private static class BackgroundThreadFactory implements ThreadFactory {
        private static int sTag = 1;

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("CustomThread" + sTag);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setUncaughtExceptionHandler((thread1, throwable) -> Log.e(TAG, thread1.getName() + " encountered an error: " + throwable.getMessage()));

            return thread;
        }
    }

}
