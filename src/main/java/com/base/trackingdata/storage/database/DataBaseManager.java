/*
 * Owns the single track_log SQLite table and moves each log through two states. insert adds a row
 * with report_state left at its default of 0. queryPending and queryPendingCount read only rows
 * still at 0. update and updateList set a row to 1 by its trace_id, so it drops out of later
 * batches. One lazily built instance is shared, and the open helper creates the schema when the
 * database file is first created.
 */
package com.base.trackingdata.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.base.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking store: one table of logs, each pending (report_state 0) until the server accepts
 * it (report_state 1). SQL goes through com.base.database.DatabaseManager.
 */
public class DataBaseManager {
    private static final String DB_NAME = "track_data.db";
    private static final int DB_VERSION = 1;
    /**
     * report_state is left out of the INSERT, so DEFAULT 0 makes every new row pending. trace_id
     * is UNIQUE, so each trace_id maps to at most one row.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS track_log ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT, page_name TEXT, model_name TEXT, "
            + "log_level TEXT, log_type TEXT, is_focus INTEGER, track_detail TEXT, device_info TEXT, "
            + "game_id TEXT, trace_id TEXT UNIQUE, log_time INTEGER, track_sn INTEGER, report_state INTEGER DEFAULT 0)";
    private static final String INSERT = "INSERT INTO track_log (event_id, page_name, model_name, log_level, log_type, "
            + "is_focus, track_detail, device_info, game_id, trace_id, log_time, track_sn) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String UPDATE = "UPDATE track_log SET report_state = 1 WHERE trace_id = ?";

    private static DataBaseManager instance;
    private final DatabaseManager database;

    private DataBaseManager(Context context) {
        database = DatabaseManager.getInstance(new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_TABLE);
            }

            // While DB_VERSION stays at 1 this is never reached; the table comes only from
            // onCreate on a newly created database file.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the first caller's
     * application context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized DataBaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean insert(BaseBean bean) {
        // The array order must match the INSERT column list. The boolean is bound as 1 or 0.
        return database.insert(INSERT, new Object[]{bean.getEventId(), bean.getPageName(), bean.getModel_name(),
                bean.getLogLevel(), bean.getLogType(), bean.isIs_focus() ? 1 : 0, bean.getTrackDetail(),
                bean.getDeviceInfo(), bean.getGame_id(), bean.getTrace_id(), bean.getLogTime(), bean.getTrackSn()});
    }

    /**
     * Marks the bean's row as reported.
     */
    public boolean update(BaseBean bean) {
        return database.update(UPDATE, new Object[]{bean.getTrace_id()});
    }

    /**
     * Marks one row per bean and discards each result. A bean whose update fails stays pending and
     * can come back in a later batch.
     */
    public void updateList(List<BaseBean> beans) {
        for (BaseBean bean : beans) {
            update(bean);
        }
    }

    /**
     * Oldest pending rows first, at most count of them; a null level means any level. A failed
     * query gives null.
     */
    List<BaseBean> queryPending(String level, int count) {
        // The count is bound as a string into LIMIT. For example, a count of 1000 with 1500
        // pending rows returns the 1000 lowest ids, which are the oldest inserted.
        List<ContentValues> rows = level == null
                ? database.query("SELECT * FROM track_log WHERE report_state = 0 ORDER BY id LIMIT ?",
                new String[]{String.valueOf(count)})
                : database.query("SELECT * FROM track_log WHERE report_state = 0 AND log_level = ? ORDER BY id LIMIT ?",
                new String[]{level, String.valueOf(count)});
        if (rows == null) {
            return null;
        }
        List<BaseBean> beans = new ArrayList<>(rows.size());
        for (ContentValues row : rows) {
            // Rebuilds each bean with its arguments in constructor order. is_focus is true only
            // when the column reads back as the string "1".
            beans.add(new BaseBean(row.getAsString("event_id"), row.getAsString("page_name"),
                    row.getAsString("model_name"), row.getAsString("log_level"), row.getAsString("log_type"),
                    "1".equals(row.getAsString("is_focus")), row.getAsString("track_detail"),
                    row.getAsString("device_info"), row.getAsString("game_id"), row.getAsString("trace_id"),
                    row.getAsLong("log_time"), row.getAsLong("track_sn")));
        }
        return beans;
    }

    public int queryPendingCount() {
        List<ContentValues> rows = database.query("SELECT COUNT(*) AS n FROM track_log WHERE report_state = 0", null);
        // No rows or a failed query both count as 0 pending.
        return rows == null || rows.isEmpty() ? 0 : rows.get(0).getAsInteger("n");
    }
}
