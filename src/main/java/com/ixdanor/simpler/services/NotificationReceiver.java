/*
 * Handles the alarm broadcast: reads the request code, looks up that task's name, and posts a
 * reminder that opens `MainActivity` with the task id. If no task row has that id, for example
 * because the task was deleted, it cancels the alarm instead. `getMessages` must run first,
 * because it stores the name in `contentMessage`, which the notification text then reads.
 */
package com.ixdanor.simpler.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixdanor.simpler.MainActivity;
import com.ixdanor.simpler.R;
import com.ixdanor.simpler.db.DBHelper;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Set by `getMessages` during the same `onReceive` call that reads it.
     */
    private String contentMessage;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Falls back to 0 when the extra is missing.
            int uniqueRequestCode = intent.getIntExtra("uniqueRequestCode", 0);
            if (getMessages(context, uniqueRequestCode)) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent openIntent = new Intent(context, MainActivity.class);
                openIntent.putExtra("Task", String.valueOf(uniqueRequestCode));
                openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code keeps each task's `PendingIntent` separate, so reminders for
                // different tasks do not overwrite each other's extras.
                PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueRequestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists has no effect, so doing it on every
                    // alarm is harmless.
                    NotificationChannel mChannel = new NotificationChannel("simpler_reminders", "Simpler", NotificationManager.IMPORTANCE_HIGH);
                    if (mNotificationManager != null) {
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                }
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher_notification)
                        .setContentTitle("Reminder")
                        .setContentText(contentMessage)
                        .setContentIntent(contentIntent)
                        .setChannelId("simpler_reminders")
                        .setAutoCancel(true);

                if (mNotificationManager != null) {
                    // Using the task id as the notification id makes a later reminder for the same
                    // task replace the earlier one.
                    mNotificationManager.notify(uniqueRequestCode, mBuilder.build());
                }
            } else {
                AlarmCreator.getInstance(context).Cancel(uniqueRequestCode);
            }
        } catch (Exception ex) {
            Log.d("Error Notification", ex.toString());
        }
    }

    /**
     * Returns true and fills `contentMessage` only when a row exists for the id; an empty result
     * or a `SQLException` gives false.
     */
    private boolean getMessages(Context context, int id) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        boolean found;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String query = "SELECT task_name FROM simpler_tasks WHERE task_id='" + id + "' ";
            Cursor result = db.rawQuery(query, null);
            result.moveToFirst();
            if (result.getCount() != 0) {
                contentMessage = result.getString(0);
                found = true;
            } else {
                found = false;
            }
            result.close();
            db.close();
        } catch (SQLException ex) {
            Log.d("Error Getting Not. Task", ex.toString());
            found = false;
        }
        return found;
    }
}
