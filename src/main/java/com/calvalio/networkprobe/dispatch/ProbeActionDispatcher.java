/*
 * Process-wide singleton that schedules probe actions. Actions of any type other than 2 wait in
 * readyAsyncCalls and run one at a time in FIFO order, while type 2 starts at once alongside
 * whatever is running. runningSyncActions holds started actions until finish removes them. Each
 * finish starts the next queued action only when nothing else is running. RealAction calls finish
 * on every exit path, which keeps the queue moving.
 */
package com.calvalio.networkprobe.dispatch;

import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.Deque;

public class ProbeActionDispatcher {
    /**
     * Created on first use by getInstance with double-checked locking.
     */
    private static ProbeActionDispatcher INSTANCE;

    /**
     * 等待执行的任务
     */
    private final Deque<IAction> readyAsyncCalls = new ArrayDeque<>();

    /**
     * 正在运行的任务。执行完成后通过finish移除。
     */
    private final Deque<IAction> runningSyncActions = new ArrayDeque<>();

    private ProbeActionDispatcher() {}

    public static ProbeActionDispatcher getInstance() {
        if (INSTANCE == null) {
            synchronized (ProbeActionDispatcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProbeActionDispatcher();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Callers hold the dispatcher lock. pop takes the head, and add appends at the tail, so queued
     * actions run in arrival order. The action's execute runs while the lock is held.
     */
    private void promoteAndExecute() {
        //等待队列已经没有了
        if (readyAsyncCalls.size() == 0) {
            return;
        }
        IAction action = readyAsyncCalls.pop();
        this.runningSyncActions.add(action);
        action.execute();
    }

    /**
     * An action that has started only gets its cancel flag set and still calls finish itself. One
     * that has not started is removed from the queue, and a failed removal (for example, an action
     * that was never queued) only logs.
     */
    public void cancel(IAction action) {
        if (action == null) return;

        //如果是执行过（不管是同步还是异步）
        if (action.isExecuted()) {
            action.cancel();
            return;
        }

        //没有执行
        synchronized (this) {
            if (!this.readyAsyncCalls.remove(action)) {
                LogUtil.e("NetstatCheck", "[ProbeActionDispatcher][cancel] remove error");
            }
        }
    }

    /**
     * Clears the queue, then flags each running action; they leave runningSyncActions only through
     * their own finish calls.
     */
    public void cancelAll() {
        synchronized (this) {
            this.readyAsyncCalls.clear();
            synchronized (this.runningSyncActions) {
                if (this.runningSyncActions.size() != 0) {
                    for (IAction action : runningSyncActions) {
                        action.cancel();
                    }
                }
            }
        }
    }

    public void execute(IAction action) {
        synchronized (this) {
            if (action.getType() != 2) {
                this.readyAsyncCalls.add(action);
                // Any running action, including a type-2 action, holds back the queue until it
                // finishes.
                if (this.runningSyncActions.size() > 0) return;
                promoteAndExecute();
            } else {
                //类型2不排队，直接执行
                this.runningSyncActions.add(action);
                action.execute();
            }
        }
    }

    public void finish(IAction action) {
        LogUtil.e("NetstatCheck", "[ProbeActionDispatcher][finish]" + "type: " + action.getType());
        synchronized (this) {
            // A missing action is only logged, so calling finish twice does not throw.
            if (!this.runningSyncActions.remove(action)) {
                LogUtil.e("NetstatCheck", "[ProbeActionDispatcher][finish] remove error");
            }
            // Each finish starts at most one queued action, and only once no other action runs.
            if (this.runningSyncActions.size() == 0) promoteAndExecute();
        }
    }
}
