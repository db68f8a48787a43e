package com.tencent.itop.httpdns.base.log;

/**
 * A log sink that the host hands in with Resolver.addLogNode; it gets every line that HttpDnsLog writes.
 */
public interface ILogNode {
    void log(String msg);
}
