/*
 * Keeps a process-wide map from database name to open SQLiteDatabase, where the first database
 * stored for a name stays.
 */
package com.base.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class Databases {

    public static Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    public static SQLiteDatabase get(String dbName){
        return databases.get(dbName);
    }

    /**
     * A name that is already present is ignored, so the stored database is never replaced.
     */
    public static void put(String dbName, SQLiteDatabase database){
        if(!databases.containsKey(dbName)){
            databases.put(dbName,database);
        }
    }
}
