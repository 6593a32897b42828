/*
 * Single app-wide SQLiteOpenHelper for simpler.db, which holds four tables: lists, tasks in a
 * list, subtasks of a task, and completion history of a task, linked by foreign keys with
 * cascading deletes. getInstance builds one instance on the application context. The overridden
 * getters add a reference on each call so every caller can close what it received, and onOpen
 * turns on foreign-key enforcement for each opened connection. writeDB runs one parameterized
 * statement and reports success as a boolean.
 */
package com.ixdanor.simpler.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "simpler.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every table, discarding all stored
     * rows.
     */
    static final int DB_VERSION = 1;

    final String CREATE_TABLE_LISTS = "CREATE TABLE simpler_lists (list_id INTEGER PRIMARY KEY AUTOINCREMENT,list_name TEXT NOT NULL,list_position INTEGER)";
    final String CREATE_TABLE_TASKS = "CREATE TABLE simpler_tasks (task_id INTEGER PRIMARY KEY AUTOINCREMENT,task_name TEXT NOT NULL,task_isFavorite INTEGER DEFAULT 0,task_status INTEGER DEFAULT 0,task_reminder DATE,task_due_date TEXT,task_repeater TEXT,task_notes TEXT,task_position INTEGER,task_list INTEGER, FOREIGN KEY (task_list) REFERENCES simpler_lists(list_id) ON DELETE CASCADE)";
    final String CREATE_TABLE_SUBTASKS = "CREATE TABLE simpler_subtasks (subtask_id INTEGER PRIMARY KEY AUTOINCREMENT,subtask_name TEXT NOT NULL,subtask_status INTEGER DEFAULT 0,subtask_position INTEGER,subtask_task INTEGER, FOREIGN KEY (subtask_task) REFERENCES simpler_tasks(task_id) ON DELETE CASCADE)";
    final String CREATE_TABLE_HISTORY = "CREATE TABLE simpler_history (history_id INTEGER PRIMARY KEY AUTOINCREMENT,history_completed_date TEXT NOT NULL,history_due_date TEXT NOT NULL,history_task INTEGER NOT NULL,FOREIGN KEY (history_task) REFERENCES simpler_tasks(task_id) ON DELETE CASCADE)";


    private static DBHelper mInstance = null;

    private DBHelper(Context mContext) {
        super(mContext, DB_NAME, null, DB_VERSION);
        // Opens the database, creating the tables on first run, as soon as the singleton is built.
        getWritableDatabase();
    }

    public static DBHelper getInstance(Context context) {
        // The second check inside the lock stops two threads that both saw null from each building
        // an instance; the application context keeps the singleton from holding on to an activity.
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    mInstance = new DBHelper(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }


    /**
     * Each caller gets a reference of its own to the one shared connection, so its close() releases
     * only that reference and never closes the database under other users.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        // Same pairing as getWritableDatabase: the caller's close() drops only this added
        // reference.
        db.acquireReference();
        return db;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            // SQLite leaves foreign-key enforcement off on each new connection, so it has to be
            // switched on every time one opens; a failure is only logged.
            db.execSQL("PRAGMA foreign_keys = ON;");
        } catch (SQLException e) {
            Log.d("Error Open DB", e.toString());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // Parent tables are created before the tables whose foreign keys refer to them.
            sqLiteDatabase.execSQL(CREATE_TABLE_LISTS);
            sqLiteDatabase.execSQL(CREATE_TABLE_TASKS);
            sqLiteDatabase.execSQL(CREATE_TABLE_SUBTASKS);
            sqLiteDatabase.execSQL(CREATE_TABLE_HISTORY);
        } catch (Exception e) {
            Log.d("Creating", e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops every table, losing all data, then rebuilds the empty schema through onCreate.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS simpler_lists");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS simpler_tasks");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS simpler_subtasks");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS simpler_history");
        onCreate(sqLiteDatabase);
    }

    public boolean writeDB(String query, Object[] params) {
        boolean writen = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Parameters bind to the ? marks in order; NotesActivity passes {notes, taskID} for
            // task_notes=? and task_id=?.
            db.execSQL(query, params);
            // Releases only the reference added by the getWritableDatabase override.
            db.close();
            writen = true;
        } catch (SQLException e) {
            // Only SQLException is caught; in that case the method returns false.
            Log.d("Error Writing DB", e.toString());
        }
        return writen;
    }
}
