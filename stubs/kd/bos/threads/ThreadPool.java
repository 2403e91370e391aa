package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the platform: a fixed pool of named threads. A running task keeps the JVM alive
 * until it ends; an idle thread ends after a second, so an idle pool does not.
 */
public class ThreadPool {

    private final ThreadPoolExecutor executor;

    ThreadPool(String name, int size) {
        AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(size, size, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), task -> new Thread(task, name + "-" + count.incrementAndGet()));
        executor.allowCoreThreadTimeOut(true);
    }

    public <T> Future<T> submit(Callable<T> task, RequestContext context) {
        return executor.submit(task);
    }
}
