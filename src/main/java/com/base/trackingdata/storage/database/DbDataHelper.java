/*
 * Stateless entry point for reading report batches: both queryCountBean overloads pass straight
 * through to DataBaseManager.queryPending on the instance for the given context.
 */
package com.base.trackingdata.storage.database;

import android.content.Context;

import java.util.List;

/**
 * Reads pending logs for a report batch.
 */
public class DbDataHelper {
    private static final DbDataHelper instance = new DbDataHelper();

    public static DbDataHelper getInstance() {
        return instance;
    }

    public List<BaseBean> queryCountBean(Context context, String level, int count) {
        return DataBaseManager.getInstance(context).queryPending(level, count);
    }

    /**
     * Passing null as the level takes pending rows of every level.
     */
    public List<BaseBean> queryCountBean(Context context, int count) {
        return DataBaseManager.getInstance(context).queryPending(null, count);
    }
}
