/*
 * Wraps one writable SQLite database per database name in synchronized insert, update, delete,
 * replace and query helpers. The constructor registers the helper's database in the shared
 * Databases map and then reads it back, so managers built for the same name share the first
 * database stored. Writes report success as a boolean. Queries copy every row into ContentValues
 * and close the cursor, returning null on failure. Most methods lock the manager and then the
 * database, in that order.
 */
package com.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    private final SQLiteDatabase database;

    /**
     * Only the first put for a name is kept, so a later helper with the same name gets the earlier
     * database, not its own.
     */
    private DatabaseManager(SQLiteOpenHelper openHelper) {
        Databases.put(openHelper.getDatabaseName(),openHelper.getWritableDatabase());
        this.database = Databases.get(openHelper.getDatabaseName());
    }

    /**
     * Every column is read with getString, so numbers arrive as text and SQL NULL as null.
     */
    private ContentValues convert(Cursor cursor){
        ContentValues values =  new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return values;
    }

    /**
     * Each call builds a new manager; the class lock only keeps two constructions from running at
     * the same time.
     */
    public static DatabaseManager getInstance(SQLiteOpenHelper openHelper){
        synchronized (DatabaseManager.class) {
            return new DatabaseManager(openHelper);
        }
    }


    /**
     * Success means execSQL did not throw; the number of rows removed is not known here.
     */
    public boolean delete(String executeSql){
        boolean isSucceed = false;

        synchronized (this) {
            synchronized (database) {
                try {
                    database.execSQL(executeSql);
                    isSucceed = true;
                }catch (Exception e){
                    return isSucceed;
                }
            }
            return isSucceed;
        }
    }

    /**
     * database.delete returns the number of rows removed, so a clause that matches nothing gives 0
     * and still counts as success; only an exception gives false.
     */
    public boolean delete(String table, String whereClause, String[] whereArgs){
        boolean isSucceed = false;

        synchronized (this) {
            int count = -1;
            synchronized (database) {
                try {
                    count = database.delete(table,whereClause,whereArgs);
                }catch (Exception e){
                    return isSucceed;
                }
            }
            isSucceed = ( count > -1 ? true : false);
            return isSucceed;
        }
    }


    /**
     * The params fill the statement's ? placeholders; as with the plain form, success only means
     * no exception.
     */
    public boolean delete(String executeSql, Object[] params){
        boolean isSucceed = false;

        synchronized (this) {
            synchronized (database) {
                try {
                    database.execSQL(executeSql,params);
                    isSucceed = true;
                }catch (Exception e){
                    return isSucceed;
                }
            }
            return isSucceed;
        }
    }

    /**
     * Runs any SQL text; true only means execSQL completed without throwing.
     */
    public boolean insert(String executeSql){
        boolean isSucceed = false;
        synchronized (this) {
            synchronized (database) {
                try {
                    database.execSQL(executeSql);
                    isSucceed= true;
                }catch (Exception e){
                    return isSucceed;
                }
            }
            return isSucceed;
        }

    }

    /**
     * SQLiteDatabase.insert returns -1 when the row could not be added, so rowId -1 gives false
     * and any real row id gives true.
     */
    public boolean insert(String table, String nullColumnHack, ContentValues values){
        boolean isSucceed = false;

        synchronized (this) {
            long rowId  = -1L;
            synchronized (database) {
                try {
                    rowId  = database.insert(table, nullColumnHack, values);
                }catch (Exception e){
                    return isSucceed;
                }
            }
            isSucceed = (rowId > -1 ? true : false);
            return isSucceed;
        }
    }

    /**
     * Locks only the database, not the manager, unlike the other write methods.
     */
    public boolean insert(String sqlString, Object[] params){
        boolean isSucceed = false;
        synchronized (database) {
            try {
                database.execSQL(sqlString, params);
                isSucceed = true;
            }catch (Exception e){
                return isSucceed;
            }
        }
        return isSucceed;
    }

    /**
     * Rows come back in cursor order, one ContentValues per row; an empty result gives an empty
     * list.
     */
    public List<ContentValues> query(String sqlString, String[] params){
        List<ContentValues> values = null;

        synchronized (this) {
            synchronized (database) {
                // A failed query gives null, so that it is not taken for a query without rows.
                values = new ArrayList<ContentValues>();

                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sqlString, params);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            values.add(convert(cursor));
                        }
                    }
                } catch (Exception e) {
                    values = null;
                } finally {
                    if (cursor != null){
                        cursor.close();
                    }
                }
            }
        }

        return  values;
    }

    /**
     * The method is synchronized on the manager, which gives the same lock order as the
     * block-based methods.
     */
    public synchronized List<ContentValues> query( boolean distinct, String table,  String[] columns,  String selection, String[] selectionArgs,  String groupBy,  String having,  String orderBy,  String limit)
    {
        synchronized (database) {
            List<ContentValues> values = new ArrayList<ContentValues>();
            Cursor cursor = null;
            try {
                cursor = database.query(distinct,table,columns,selection,selectionArgs,groupBy,having,orderBy,limit);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        values.add(convert(cursor));
                    }
                }
            } catch (Exception e) {
                // Any rows already collected are dropped, so the caller sees null rather than a
                // partial list.
                values = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return values;
        }
    }

    /**
     * The table name is placed straight into the SQL text.
     */
    public List<ContentValues> queryAll(String tableName){
        List<ContentValues> values = null;

        synchronized (this) {
            synchronized (database) {
                values = new ArrayList<ContentValues>();

                Cursor cursor = null;
                try {
                    String sqlString = "select * from " + tableName;
                    cursor = database.rawQuery(sqlString, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            values.add(convert(cursor));
                        }
                    }
                } catch (Exception e) {
                    values = null;
                } finally {
                    if (cursor != null){
                        cursor.close();
                    }
                }
            }
        }

        return  values;
    }

    public int queryCount(String tableName){
        int count  = 0;

        synchronized (this) {
            synchronized (database) {
                Cursor cursor = null;
                try {
                    // Counts by loading the whole select * result; an error or a missing table
                    // yields -1.
                    String sqlString = "select * from " + tableName;
                    cursor = database.rawQuery(sqlString, null);
                    if (cursor != null) {
                        count  = cursor.getCount();
                    }
                } catch (Exception e) {
                    count = -1;
                } finally {
                    if (cursor != null){
                        cursor.close();
                    }
                }
            }
        }

        return  count;
    }

    /**
     * replace deletes a row with a clashing key and inserts the new one; -1 from it means failure
     * and gives false.
     */
    public boolean replace(String table, String nullColumnHack, ContentValues values ){
        boolean isSucceed = false;

        synchronized (this) {
            long rowId  = -1L;
            synchronized (database) {
                try {
                    rowId  = database.replace(table, nullColumnHack, values);
                }catch (Exception e){
                    return isSucceed;
                }
            }
            isSucceed = (rowId > -1 ? true : false);
            return isSucceed;
        }

    }

    public boolean update(String executeSql){
        boolean isSucceed = false;
        synchronized (this) {
            synchronized (database) {
                try {
                    database.execSQL(executeSql);
                    isSucceed  =  true;
                }catch (Exception e){
                    return isSucceed;
                }
            }
            return isSucceed;
        }
    }

    /**
     * Like delete, an update that matches no rows returns 0 and still reports true.
     */
    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs){
        boolean isSucceed = false;

        synchronized (this) {
            int count = -1;
            synchronized (database) {
                try {
                    count = database.update(table,values,whereClause,whereArgs);
                }catch (Exception e){
                    return isSucceed;
                }
            }
            isSucceed = ( count > -1 ? true : false);
            return isSucceed;
        }
    }

    /**
     * The params fill the ? placeholders; success means execSQL did not throw.
     */
    public boolean update(String executeSql, Object[] params){
        boolean isSucceed = false;
        synchronized (this) {
            synchronized (database) {
                try {
                    database.execSQL(executeSql,params);
                    isSucceed = true;
                }catch (Exception e){
                    return isSucceed;
                }
            }
            return isSucceed;
        }
    }

}
