package kd.bos.threads;

/**
 * Stand-in for the platform: creates named thread pools.
 */
public final class ThreadPools {

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name, size);
    }
}
