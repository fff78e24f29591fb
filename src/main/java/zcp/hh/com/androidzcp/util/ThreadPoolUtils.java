/*
 * One cached pool shared by the whole app: idle threads are reused, and a new one starts only when
 * all of them are busy.
 */
package zcp.hh.com.androidzcp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One shared pool for short background jobs.
 */
public class ThreadPoolUtils {
    private static final ThreadPoolUtils instance = new ThreadPoolUtils();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolUtils getInstance() {
        return instance;
    }

    public Future<?> submit(Runnable runnable) {
        // An exception thrown by the job is held in the returned Future rather than thrown here.
        return executor.submit(runnable);
    }
}
