/*
 * Shows and clears a task's reminder, due-date and repeat labels in an activity's layout, and sets
 * the matching columns of the simpler_tasks table to NULL. The constructor looks up the three
 * status rows and hides them. The set methods then show a row, fill in its text and, for dates,
 * strike the text through once the date has passed. The delete methods write NULL through
 * queryToWriteDB and hide the row; deleting a reminder also cancels its alarm.
 */
package com.ixdanor.simpler.views;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixdanor.simpler.R;
import com.ixdanor.simpler.db.DBHelper;
import com.ixdanor.simpler.services.AlarmCreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmsView {

    Activity activity;

    DBHelper dbHelper;

    private SimpleDateFormat reminderDateFormat;
    private SimpleDateFormat dueDateFormat;

    // UI Variables

    ConstraintLayout taskReminderStatus;
    ConstraintLayout taskDueDateStatus;
    ConstraintLayout taskRepeaterStatus;

    TextView taskRemindMe;
    TextView taskDueDate;
    TextView taskRepeater;

    public AlarmsView(Activity activity, DBHelper dbHelper){
        this.activity = activity;
        this.dbHelper = dbHelper;
        // Must run before any set or delete call, because those use the view fields it fills; the
        // activity's current layout must hold these ids.
        registerUI();
        reminderDateFormat =
                new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a",
                        Locale.ENGLISH);

        dueDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy",
                Locale.ENGLISH);
    }

    void registerUI(){

        taskReminderStatus = activity.findViewById(R.id.task_reminder_status);
        taskDueDateStatus = activity.findViewById(R.id.task_due_date_status);
        taskRepeaterStatus = activity.findViewById(R.id.task_repeater_status);

        taskReminderStatus.setVisibility(View.GONE);
        taskDueDateStatus.setVisibility(View.GONE);
        taskRepeaterStatus.setVisibility(View.GONE);

        taskRemindMe = activity.findViewById(R.id.task_remind_me_date);
        taskDueDate = activity.findViewById(R.id.task_due_date);
        taskRepeater = activity.findViewById(R.id.task_repeater);

    }

    // Query to write

    void queryToWriteDB(String query, Object[] arguments){
        // Opens a connection for each write and closes it below even when the SQL fails, since the
        // SQLException is only logged and not rethrown.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            db.execSQL(query, arguments);
        }catch (SQLException e){
            Log.d("Error W Alarms View", e.toString());
        }
        db.close();
    }

    // Strikes the text through once the date has passed
    void isDateBeforeToday(TextView textView, Date date, boolean isReminder){

        Calendar nowCal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);

        // Due dates have no time of day, so the cutoff is moved later. On a lenient Calendar, hour
        // 24 rolls over to 00 of the next day, so a due date of day D counts as past only after
        // 00:59 on day D+1.
        if(!isReminder){
            dateCal.set(Calendar.HOUR_OF_DAY, 24);
            dateCal.set(Calendar.MINUTE, 59);
        }

        if(dateCal.before(nowCal)){
            // OR adds the strike-through flag and AND with the complement clears it. Both keep any
            // other paint flags the view already has.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

    }

    // Set Reminder

    public void setReminder(Date date){
        taskReminderStatus.setVisibility(View.VISIBLE);
        // The text includes the time, so the reminder is compared to the exact minute (isReminder
        // is true).
        taskRemindMe.setText(reminderDateFormat.format(date));
        isDateBeforeToday(taskRemindMe, date, true);
    }

    public void deleteReminder(int taskID){
        try{
            String query = "UPDATE simpler_tasks SET task_reminder=NULL " +
                    "WHERE task_id=?";
            // A failed update is logged inside queryToWriteDB and is not thrown here, so the row
            // is still hidden and the alarm still cancelled.
            queryToWriteDB(query, new Object[]{taskID});
            taskReminderStatus.setVisibility(View.GONE);
            AlarmCreator.getInstance(activity).Cancel(taskID);
        }catch (Exception e){
            Log.d("Error Deleting Reminder", e.toString());
        }
    }

    // Set Due Date

    public void setDueDate(Date date){
        taskDueDateStatus.setVisibility(View.VISIBLE);
        taskDueDate.setText(dueDateFormat.format(date));
        isDateBeforeToday(taskDueDate, date, false);
    }

    public void deleteDueDate(int taskID){
        try{
            String query = "UPDATE simpler_tasks SET task_due_date=NULL " +
                    "WHERE task_id=?";
            queryToWriteDB(query, new Object[]{taskID});
            taskDueDateStatus.setVisibility(View.GONE);
        }catch (Exception e){
            Log.d("Error Deleting Due Date", e.toString());
        }
    }

    // Set Repeater

    public void setRepeater(String repeater){
        taskRepeaterStatus.setVisibility(View.VISIBLE);
        String displayText = "Every " +
                repeater.substring(0, 1).toUpperCase() + repeater.substring(1);
        taskRepeater.setText(displayText);
    }

    public void deleteRepeater(int taskID){
        try{
            String query = "UPDATE simpler_tasks SET task_repeater=NULL " +
                    "WHERE task_id=?";
            // As in deleteReminder, the row is hidden even if the write failed, because errors are
            // only logged.
            queryToWriteDB(query, new Object[]{taskID});
            taskRepeaterStatus.setVisibility(View.GONE);
        }catch (Exception e){
            Log.d("Error Deleting Repeater", e.toString());
        }
    }

}
