package com.calvalio.networkprobe.action;

/**
 * 一次探测任务
 */
public interface IAction {
    void cancel();

    void execute();

    boolean isCanceled();

    boolean isExecuted();

    /**
     * 1 = sdk, 2 = user, others = cp
     */
    int getType();
}
