/*
 * Schedules and cancels reminder alarms that broadcast to `NotificationReceiver`, keyed by an
 * integer request code. `RepeaterCreator` passes the task id as that code. Each call rebuilds a
 * `PendingIntent` with the same code; the system treats it as the same entry, so scheduling again
 * replaces the earlier alarm and `Cancel` can find it.
 */
package com.ixdanor.simpler.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * A process-wide singleton that keeps only the application context, so it holds no reference to an
 * Activity.
 */
public class AlarmCreator {
    private Context mContext;
    private static AlarmCreator mInstance = null;

    private AlarmCreator(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking creates the instance once even if several threads call this at the
     * same time.
     */
    public static AlarmCreator getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AlarmCreator.class) {
                if (mInstance == null) {
                    mInstance = new AlarmCreator(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * `FLAG_UPDATE_CURRENT` replaces the extras of an existing matching `PendingIntent`, so the
     * receiver always reads the latest request code. Before KitKat the alarm repeats every day;
     * from KitKat on it fires exactly once at `date`.
     */
    public void Builder(Date date, int uniqueRequestCode) {
        try {
            Intent intent = new Intent(mContext, NotificationReceiver.class);
            intent.putExtra("uniqueRequestCode", uniqueRequestCode);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, uniqueRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (alarmManager != null) {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                }
            } else if (alarmManager != null) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }

        } catch (Exception ex) {
            Log.d("Error Calendar Creator", ex.toString());
        }
    }

    public void Cancel(int uniqueRequestCode) {
        try {
            Intent intent = new Intent(mContext, NotificationReceiver.class);
            // Extras are ignored when matching `PendingIntent`s, so this intent without the extra
            // still matches the one built in `Builder`.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, uniqueRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            // Cancels the `PendingIntent` itself as well as the alarm, so nothing keeps the stale
            // entry.
            pendingIntent.cancel();
        } catch (Exception ex) {
            Log.d("Error Canceling Alarm", ex.toString());
        }

    }
}
