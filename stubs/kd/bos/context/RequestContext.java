package kd.bos.context;

/**
 * Stand-in for the platform: the request context a pooled task runs under. The stand-in has one
 * tenant and one database, so the context carries nothing.
 */
public class RequestContext {
}
