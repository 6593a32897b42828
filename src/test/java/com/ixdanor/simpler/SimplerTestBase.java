package com.ixdanor.simpler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.ixdanor.simpler.db.DBHelper;
import com.ixdanor.simpler.services.AlarmCreator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the device would, on its real SQLite database, with AsyncTasks run on the
 * calling thread so that every step has finished before a test reads the screen or the database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SimplerTestBase {

    Application app;
    ActivityController<MainActivity> mainController;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons would otherwise keep an earlier test's context and database.
        for (Class<?> singleton : new Class<?>[]{DBHelper.class, AlarmCreator.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what the main thread has due in the next second: posted work, delays, layouts. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView recyclerView, int position) {
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static android.support.v7.app.AlertDialog latestDialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    MainActivity startMain() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mainController = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return mainController.get();
    }

    /** TaskActivity, started as TasksFragment starts it. */
    ActivityController<TaskActivity> openTask(long task) {
        Intent intent = new Intent(app, TaskActivity.class).putExtra("Task", String.valueOf(task)).putExtra("ListName", "Work");
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, intent).setup();
        idle();
        return controller;
    }

    long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        return DBHelper.getInstance(app).getWritableDatabase().insert(table, null, values);
    }

    /** The first column of the first row, or null when there is no row. */
    String query(String sql, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) params[i] = String.valueOf(args[i]);
        try (Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery(sql, params)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A row swiped left, as the ItemTouchHelper attached to the recycler view reports it. */
    static void swipeLeft(RecyclerView recyclerView, int position) throws Exception {
        touchCallback(recyclerView).onSwiped(recyclerView.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
    }

    /**
     * A row dragged onto another, as the ItemTouchHelper attached to the recycler view reports it.
     * The rows are bound again, as a scroll would, before the drag's background work has run.
     */
    static void drag(RecyclerView recyclerView, int from, int to) throws Exception {
        List<Runnable> background = holdBackground();
        touchCallback(recyclerView).onMove(recyclerView, recyclerView.findViewHolderForAdapterPosition(from), recyclerView.findViewHolderForAdapterPosition(to));
        recyclerView.getAdapter().notifyDataSetChanged();
        idle();
        runHeld(background);
    }

    /** Holds the AsyncTasks' background work until runHeld, as a slow database would. */
    static List<Runnable> holdBackground() {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        return background;
    }

    static void runHeld(List<Runnable> background) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.forEach(Runnable::run);
        idle();
    }

    private static ItemTouchHelper.Callback touchCallback(RecyclerView recyclerView) throws Exception {
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(recyclerView.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper attached");
    }
}
