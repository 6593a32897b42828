package com.ixdanor.simpler;

import static com.ixdanor.simpler.SimplerTestBase.row;
import static com.ixdanor.simpler.SimplerTestBase.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

/**
 * The app's start, not a test (`mvn -q test -Dtest=Start`): Robolectric stands in for the device,
 * launches MainActivity through its launcher intent, lets its background loading finish and prints
 * what the opening screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // AsyncTask.execute runs one task at a time, in order: once this one has run, those before
        // it have too, and the main thread then shows their results.
        for (int round = 0; round < 3; round++) {
            FutureTask<Void> after = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(after);
            after.get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Toolbar: " + main.collapsingToolbarLayout.getTitle());
        System.out.println("Drawer header: " + main.todayDate.getText());
        print("Drawer", main, R.id.lists_recycler_view, R.id.message_no_lists_created, R.id.lists_item_name, R.id.lists_item_counter);
        print("Today", main, R.id.myday_recyclerview, R.id.message_empty_day, R.id.task_title, R.id.task_item_due_date);
    }

    static void print(String title, MainActivity main, int recycler, int emptyMessage, int name, int detail) {
        RecyclerView rows = main.findViewById(recycler);
        if (rows.getVisibility() != View.VISIBLE) {
            System.out.println(title + ": " + ((TextView) main.findViewById(emptyMessage)).getText());
        }
        for (int i = 0; rows.getVisibility() == View.VISIBLE && i < rows.getAdapter().getItemCount(); i++) {
            System.out.println(title + ": " + text(row(rows, i), name) + "  " + text(row(rows, i), detail));
        }
    }
}
