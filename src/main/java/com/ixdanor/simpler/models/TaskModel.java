/*
 * Builds a task from a `simpler_tasks` row read by column index 0 to 9. Column 4 (reminder) is
 * parsed in the layout that `Date.toString()` produces, and column 5 (due date) as yyyy-MM-dd. A
 * null column leaves its `Date` field null.
 */
package com.ixdanor.simpler.models;

import android.database.Cursor;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TaskModel {
    public int task_id, task_isFavorite, task_status, task_position, task_list;
    public String task_name, task_repeater, task_notes;
    public Date task_due_date, task_reminder;

    public TaskModel(Cursor result) {
        task_id = result.getInt(0);
        task_name = result.getString(1);
        task_isFavorite = result.getInt(2);
        task_status = result.getInt(3);
        task_repeater = result.getString(6);
        task_notes = result.getString(7);
        task_position = result.getInt(8);
        task_list = result.getInt(9);
        if (result.getString(4) != null)
            task_reminder = stringToDate(result, 4, "EEE MMM dd HH:mm:ss z yyyy");
        if (result.getString(5) != null)
            task_due_date = stringToDate(result, 5, "yyyy-MM-dd");
    }

    /**
     * `parse` with a `ParsePosition` returns null instead of throwing when the text does not match
     * the format.
     */
    private Date stringToDate(Cursor result, int posDB, String format) {
        String stringDate = result.getString(posDB);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return simpleDateFormat.parse(stringDate, new ParsePosition(0));
    }
}
