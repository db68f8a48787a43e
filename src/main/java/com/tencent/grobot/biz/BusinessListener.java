package com.tencent.grobot.biz;

/**
 * Listens to a session's business.
 */
public interface BusinessListener<T extends Session> {
}
