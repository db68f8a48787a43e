package com.tencent.grobot.core;

/**
 * A service GRobotManager holds, found by its class's simple name.
 */
public interface IService {
}
