/*
 * Eagerly created singleton holding one cached thread pool; execute hands a Runnable to it, which
 * reuses idle threads and otherwise creates new ones with no upper bound.
 */
package com.meltario.im.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 红包请求的后台线程池。
 */
public class ThreadManager {
    private static ThreadManager instance = new ThreadManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
