/*
 * Runs background work on one shared worker thread created on first use. addATask builds the
 * singleton under a class lock, wraps each task so a thrown exception is printed, and submits it
 * for in-order execution.
 */
package com.selteto.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BambooTask {
    private static BambooTask instance;
    private ExecutorService executorService;

    private BambooTask() {
    }

    public static void addATask(Runnable runnable) {
        synchronized (BambooTask.class) {
            if (null == instance) {
                instance = new BambooTask();
            }
        }

        instance.add(runnable);
    }

    private void add(Runnable runnable) {
        // A null task is dropped without error.
        if (null == runnable) return;

        // Synchronized, so concurrent first calls share one executor.
        prepare();

        Runnable r = () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        executorService.submit(r);
    }

    private synchronized void prepare() {
        if (null == executorService) {
            executorService = Executors.newSingleThreadExecutor();
        }
    }
}
