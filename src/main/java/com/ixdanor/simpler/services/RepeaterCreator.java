/*
 * Rolls a repeating task forward when it is completed. It first inserts a `simpler_history` row
 * with the current time and the old due date. It then rewrites the task with its reminder and due
 * date advanced by one repeat step and its status reset to 0, and schedules the new reminder alarm
 * under the task id. If a statement throws `SQLException`, the later steps are skipped and the
 * error is logged.
 */
package com.ixdanor.simpler.services;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdanor.simpler.db.DBHelper;
import com.ixdanor.simpler.models.TaskModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RepeaterCreator {
    private DBHelper dbHelper;
    private Context context;

    public RepeaterCreator(Context context, DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.context = context;
    }

    /**
     * Needs a non-null `task_due_date`, because `setTime` is called on it directly. The reminder
     * calendar is advanced before any database work, so `reminder_newDate` is ready for both the
     * update and the alarm.
     */
    public void createRepeater(TaskModel task_Data) {
        Calendar calendar_Completed_Date = Calendar.getInstance(), calendar_Reminder_Date = Calendar.getInstance();
        Date reminder_newDate = null;
        if (task_Data.task_reminder != null) {
            calendar_Reminder_Date.setTime(task_Data.task_reminder);
            reminder_newDate = increaseDate(calendar_Reminder_Date, task_Data.task_repeater);
        }
        SimpleDateFormat sdf_DueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar_DueDate = Calendar.getInstance();
        calendar_DueDate.setTime(task_Data.task_due_date);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String query = "INSERT INTO simpler_history (history_completed_date,history_due_date,history_task) VALUES(?,?,?)";
            // History stores the completion time as "MMM dd, yyyy hh:mm a", which is 12-hour with
            // AM/PM, and the due date as "MMM dd, yyyy", not the task table's yyyy-MM-dd.
            db.execSQL(query, new Object[]{formatCompletedDate(calendar_Completed_Date.getTime()), formatDueDate(task_Data.task_due_date), task_Data.task_id});
            String queryUpdate = "UPDATE simpler_tasks SET task_reminder=?, task_due_date=?, task_status=? WHERE task_id=?";
            // The reminder is bound as a `Date` object, and the due date is written back as
            // yyyy-MM-dd so today's query can match it exactly.
            db.execSQL(queryUpdate, new Object[]{task_Data.task_reminder != null ? reminder_newDate : null, sdf_DueDate.format(increaseDate(calendar_DueDate, task_Data.task_repeater)), 0, task_Data.task_id});
            if (task_Data.task_reminder != null) {
                // Reuses the task id as the request code, which replaces any earlier alarm for
                // this task.
                AlarmCreator.getInstance(context).Builder(reminder_newDate, task_Data.task_id);
            }
            db.close();
        } catch (SQLException ex) {
            Log.d("Error Duplicating Task", ex.toString());
        }

    }

    private String formatCompletedDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH);
        return sdf.format(date);
    }

    private String formatDueDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Changes the given `Calendar` in place and returns its new time. Adding one `WEEK_OF_MONTH`
     * moves seven days ahead, and a month step clamps a day past the next month's end to that
     * month's last day. An unrecognised repeat string leaves the date unchanged.
     */
    private Date increaseDate(Calendar date, String repeater) {
        switch (repeater) {
            case "day":
                date.add(Calendar.DATE, 1);
                break;
            case "week":
                date.add(Calendar.WEEK_OF_MONTH, 1);
                break;
            case "month":
                date.add(Calendar.MONTH, 1);
                break;
            case "year":
                date.add(Calendar.YEAR, 1);
                break;
        }
        return date.getTime();
    }
}
