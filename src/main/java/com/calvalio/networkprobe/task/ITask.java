/*
 * A single probe step; execute may throw any exception to its caller.
 */
package com.calvalio.networkprobe.task;

public interface ITask {
    void execute() throws Exception;
}
