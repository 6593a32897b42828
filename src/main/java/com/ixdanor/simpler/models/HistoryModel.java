/*
 * Builds a history entry from a cursor row read by column index: id, completion date, due date,
 * task id.
 */
package com.ixdanor.simpler.models;

import android.database.Cursor;

public class HistoryModel {
    public int history_id, task_id;
    public String completed_date, due_date;

    public HistoryModel(Cursor cursor) {
        history_id = cursor.getInt(0);
        completed_date = cursor.getString(1);
        due_date = cursor.getString(2);
        task_id = cursor.getInt(3);
    }
}
