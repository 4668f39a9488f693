/*
 * Holds one eagerly created, process-wide cached thread pool that callers reach through
 * getInstance().getExecutorService() to run background work.
 */
package com.taltalia.eyehd.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程的管理类
 */
public class ThreadPool {
    private static ThreadPool instance = new ThreadPool();
    private ExecutorService executorService;

    private ThreadPool(){
        // A cached pool reuses idle threads and creates new ones when none are free.
        executorService = Executors.newCachedThreadPool();
    }

    public static ThreadPool getInstance(){
        return instance;
    }

    public ExecutorService getExecutorService(){
        return executorService;
    }
}
