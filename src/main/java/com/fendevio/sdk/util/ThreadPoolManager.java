/*
 * Runs the SDK's background tasks on one lazily created pool of three daemon threads that all
 * callers share. Tasks beyond three wait in the fixed pool's unbounded queue.
 */
package com.fendevio.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Small shared executor for the SDK's background work.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService executor;

    private ThreadPoolManager() {
        executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "wancms-pool");
                // Daemon threads do not keep the JVM alive, so queued work can be dropped when the
                // process exits.
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addTask(Runnable task) {
        // Returns at once. A task that throws ends its worker thread, and the pool starts a
        // replacement.
        executor.execute(task);
    }
}
