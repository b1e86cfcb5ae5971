/*
 * Creates on first use a single shared executor with five fixed threads and an unbounded queue.
 * Submissions therefore never block or get refused for lack of room, and they start in arrival
 * order as threads free up.
 */
package com.solvito.gaokao.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one pool the app's background work (server calls, downloads) runs on. removeTask takes
 * a task out of the queue if it has not started yet. Its threads are daemons, so they do not
 * keep the process alive.
 */
public class ThreadPoolWrap {

    private static final int POOL_SIZE = 5;

    private static ThreadPoolWrap mThreadPoolWrap;

    private ThreadPoolExecutor mExecutor;

    private ThreadPoolWrap() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past five. The zero keep-alive would only apply to threads above the core.
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Every thread gets the same name.
                        Thread thread = new Thread(r, "exam-pool");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    public static synchronized ThreadPoolWrap getThreadPool() {
        if (mThreadPoolWrap == null) {
            mThreadPoolWrap = new ThreadPoolWrap();
        }
        return mThreadPoolWrap;
    }

    public void executeTask(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void removeTask(Runnable runnable) {
        // Needs the same Runnable object that was passed to executeTask. A task that is already
        // running is not interrupted.
        mExecutor.remove(runnable);
    }
}
