/*
 * Follows a reminder from TaskActivity through AlarmManager to a notification and back into the
 * app. The first test sets a date and time in the reminder dialog and checks the stored text, the
 * shown text and the scheduled alarm. It then fires the alarm's PendingIntent by hand, reads the
 * posted notification and launches MainActivity from the notification's intent, which must go on
 * to open the task. The second test deletes a task behind the app's back and checks that its
 * alarm, when fired, posts nothing and leaves no alarm scheduled.
 */
package com.ixdanor.simpler;

import static android.support.v7.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;


import com.ixdanor.simpler.db.DBHelper;
import com.ixdanor.simpler.services.AlarmCreator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

public class ReminderTest extends SimplerTestBase {

    ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void aSavedReminderNotifiesAndItsNotificationOpensTheTask() throws Exception {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        long task = insert("simpler_tasks", "task_name", "Call the bank", "task_list", list);
        // Opens the task screen as TasksFragment does, with the task id as the Task extra.
        TaskActivity screen = openTask(task).get();
        screen.findViewById(R.id.task_set_reminder).performClick();
        AlertDialog dialog = latestDialog();
        ((DatePicker) dialog.findViewById(R.id.reminder_date)).updateDate(2030, 0, 15);
        ((TimePicker) dialog.findViewById(R.id.reminder_time)).setHour(9);
        ((TimePicker) dialog.findViewById(R.id.reminder_time)).setMinute(30);
        // DatePicker months are zero-based, so the date set is 15 January 2030, at 9:30.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();

        // Built in the default time zone; the stored reminder is this moment's Date.toString text.
        Calendar at = Calendar.getInstance();
        at.set(2030, 0, 15, 9, 30, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTime().toString(), query("SELECT task_reminder FROM simpler_tasks"));
        // The screen shows the same moment as Tue, Jan 15, 2030 09:30 AM.
        assertEquals("Tue, Jan 15, 2030 09:30 AM", ((TextView) screen.findViewById(R.id.task_remind_me_date)).getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // setReminderDate sets the seconds, not the milliseconds.
        assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);

        // Sends the alarm's PendingIntent as AlarmManager would at the trigger time; idle lets the
        // resulting work post the notification.
        alarm.operation.send();
        idle();
        // The notification is posted under the task id, and its text is the task name.
        Notification notification = shadowOf(notifications()).getNotification((int) task);
        assertEquals("Call the bank", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Launching MainActivity with the notification's intent must forward straight to
        // TaskActivity with the same Task extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(task), started.getStringExtra("Task"));
    }

    @Test
    public void aDeletedTaskGetsNoNotificationAndItsAlarmIsCancelled() throws Exception {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        long task = insert("simpler_tasks", "task_name", "Call the bank", "task_list", list);
        // Schedules an alarm one minute ahead for the task id, as the app does when a reminder is
        // saved.
        AlarmCreator.getInstance(app).Builder(new Date(System.currentTimeMillis() + 60_000), (int) task);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The row is deleted directly in the database, so the app is not told and the alarm stays
        // scheduled.
        DBHelper.getInstance(app).writeDB("DELETE FROM simpler_tasks WHERE task_id=?", new Object[]{task});

        alarm.operation.send();
        idle();
        // When the alarm fires for a missing task, nothing is posted and no alarm remains
        // scheduled.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
