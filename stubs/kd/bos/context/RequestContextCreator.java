package kd.bos.context;

/**
 * Stand-in for the platform: creates the request contexts handed to thread pools.
 */
public final class RequestContextCreator {

    private RequestContextCreator() {
    }

    public static RequestContext createForThreadPool() {
        return new RequestContext();
    }
}
