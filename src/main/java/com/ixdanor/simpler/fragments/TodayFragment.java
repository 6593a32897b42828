/*
 * Shows the tasks due today that are still open, loaded from SQLite each time the fragment
 * resumes, and lets the user open, complete or delete them. The adapter renders the same `tasks`
 * list the fragment mutates, so every add or remove is followed by a notify call on the adapter.
 * Loading and completion run in AsyncTasks: `doInBackground` touches only the database, and
 * `tasks` changes only in `onPreExecute`, `onProgressUpdate` or `onPostExecute` on the UI thread.
 * `emptyDay` runs after each change to swap between the list and the empty-day message.
 */
package com.ixdanor.simpler.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdanor.simpler.R;
import com.ixdanor.simpler.TaskActivity;
import com.ixdanor.simpler.adapters.ListsAdapter;
import com.ixdanor.simpler.adapters.TasksAdapter;
import com.ixdanor.simpler.db.DBHelper;
import com.ixdanor.simpler.features.RecyclerViewItemTouchHelper;
import com.ixdanor.simpler.features.RemoveDialog;
import com.ixdanor.simpler.models.TaskModel;
import com.ixdanor.simpler.services.RepeaterCreator;

import java.util.ArrayList;

/**
 * Receives item clicks and checkbox changes from `TasksAdapter`, and swipe events from
 * `RecyclerViewItemTouchHelper`.
 */
public class TodayFragment extends Fragment implements TasksAdapter.TasksCallBacks, RecyclerViewItemTouchHelper.RecyclerViewItemTouchHelperListener {
    RemoveDialog removeTaskDialog;
    /**
     * Shared by reference with `TasksAdapter`, so an index here is the adapter position used in
     * the notify calls.
     */
    ArrayList<TaskModel> tasks = new ArrayList<>();
    RecyclerView tasksRecyclerView;
    RecyclerView.LayoutManager tasksLayoutManager;
    RecyclerView.Adapter tasksAdapter;
    ListsAdapter.ListsCallBacks listsCallBacks;
    TextView messageEmptyDay;
    DBHelper dbHelper;

    /**
     * Only builds the views and the adapter; the rows are filled later by `onResume`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_today, container, false);
        dbHelper = DBHelper.getInstance(getActivity());
        registerUI(v);
        setupTasksRecyclerView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first show and on every return, for example after `TaskActivity` closes, so
        // edits made there are picked up.
        new GetTodayTasksBackgroundThread().execute();
    }

    /**
     * Both overloads hold the same check so the callback is set whichever one the platform calls;
     * if both run, the same object is stored twice.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ListsAdapter.ListsCallBacks) {
            listsCallBacks = (ListsAdapter.ListsCallBacks) context;
        } else {
            Log.d("Err", "must implement ListsCallBacks");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ListsAdapter.ListsCallBacks) {
            listsCallBacks = (ListsAdapter.ListsCallBacks) activity;
        } else {
            Log.d("Err", "must implement ListsCallBacks");
        }
    }

    private void registerUI(View view) {
        tasksRecyclerView = view.findViewById(R.id.myday_recyclerview);
        messageEmptyDay = view.findViewById(R.id.message_empty_day);
    }

    /**
     * Shows the list when `tasks` has rows and the message when it is empty, changing a view only
     * if its visibility differs.
     */
    private void emptyDay() {
        if (tasks.size() != 0) {
            if (tasksRecyclerView.getVisibility() == View.GONE)
                tasksRecyclerView.setVisibility(View.VISIBLE);
            if (messageEmptyDay.getVisibility() == View.VISIBLE)
                messageEmptyDay.setVisibility(View.GONE);
        } else {
            if (tasksRecyclerView.getVisibility() == View.VISIBLE)
                tasksRecyclerView.setVisibility(View.GONE);
            if (messageEmptyDay.getVisibility() == View.GONE)
                messageEmptyDay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fixed size lets the RecyclerView skip re-measuring itself when items change.
     */
    private void setupTasksRecyclerView() {
        tasksRecyclerView.setHasFixedSize(true);
        tasksLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        tasksRecyclerView.setLayoutManager(tasksLayoutManager);
        tasksAdapter = new TasksAdapter(tasks, this);
        tasksRecyclerView.setAdapter(tasksAdapter);
        // A drag flag of 0 and a swipe flag of `LEFT` mean rows can only be swiped left, never
        // dragged.
        new ItemTouchHelper(new RecyclerViewItemTouchHelper(0, ItemTouchHelper.LEFT, getActivity(), this)).attachToRecyclerView(tasksRecyclerView);
    }

    /**
     * `position` is captured at swipe time and used later by whichever dialog button is pressed.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        if (direction == ItemTouchHelper.LEFT) {
            removeTaskDialog = new RemoveDialog(getActivity());
            removeTaskDialog.CreateDialog("Are you sure?", "You won't be able to undone this!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The row is removed from the list and the adapter only if the database delete
                    // reports success; otherwise it stays on screen as swiped.
                    if (dbHelper.writeDB("DELETE FROM simpler_tasks WHERE task_id=?", new Object[]{tasks.get(position).task_id})) {
                        tasks.remove(position);
                        tasksAdapter.notifyItemRemoved(position);
                        emptyDay();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Redraws the row so the swiped item slides back into place.
                    tasksAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

    }

    /**
     * Returns true once `execSQL` finishes, or false after logging a `SQLException`; the database
     * is closed only on success.
     */
    boolean queryToWriteDB(String query, Object[] args) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(query, args);
            db.close();
            return true;
        } catch (SQLException ex) {
            Log.d("Error Updating Task: ", ex.toString());
            return false;
        }
    }

    /**
     * The completion path passes 1 as the status.
     */
    boolean updateStatusTask(int status, int task_id) {
        return queryToWriteDB("UPDATE simpler_tasks SET task_status=? WHERE task_id=?", new Object[]{status, task_id});
    }

    @Override
    public void onCreateNewTask(String task_name) {

    }

    /**
     * The task id goes into the extras as a String under "Task", and the list name is fixed to
     * "Today".
     */
    @Override
    public void onTaskClickItem(int position) {
        Intent intent = new Intent(getActivity(), TaskActivity.class);
        intent.putExtra("Task", String.valueOf(tasks.get(position).task_id));
        intent.putExtra("ListName", "Today");
        startActivity(intent);
    }

    @Override
    public void onTaskStatusChange(boolean isChecked, int position) {
        // Counts as repeating only when it has both a repeat rule and a due date, because
        // `RepeaterCreator` advances the due date.
        boolean isRepeater = tasks.get(position).task_repeater != null && tasks.get(position).task_due_date != null;
        new UpdateStatusTaskBackgroundThread(position, isRepeater).execute();
    }

    /**
     * Writes the task's new status in the background. publishProgress then removes it from tasks
     * and the adapter on the UI thread.
     */
    private class UpdateStatusTaskBackgroundThread extends AsyncTask<Void, Void, Void> {
        int position;
        boolean isRepeater;

        UpdateStatusTaskBackgroundThread(int position, boolean isRepeater) {
            this.position = position;
            this.isRepeater = isRepeater;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A repeating task is rolled forward to its next due date instead of being marked
            // done; either way it leaves today's list.
            if (isRepeater) {
                RepeaterCreator duplicate = new RepeaterCreator(getActivity(), dbHelper);
                duplicate.createRepeater(tasks.get(position));
                publishProgress();
            } else if (updateStatusTask(1, tasks.get(position).task_id)) {
                publishProgress();
            }
            return null;
        }

        /**
         * Runs on the UI thread because `tasks` and the adapter must only be changed there.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            tasks.remove(position);
            tasksAdapter.notifyItemRemoved(position);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A `Handler` built here binds to the main looper, so `emptyDay` runs on the UI thread
            // 200 ms after the background work ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emptyDay();
                }
            }, 200);
        }
    }

    /**
     * Clears tasks first, so each resume replaces the list instead of appending to it. tasks changes
     * only on the UI thread.
     */
    private class GetTodayTasksBackgroundThread extends AsyncTask<Void, TaskModel, Void> {
        @Override
        protected void onPreExecute() {
            if (tasks != null) {
                tasks.clear();
            }
            tasksAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // SQLite `Date('now','localtime')` yields yyyy-MM-dd text, the same layout
                // `TaskModel` parses and `RepeaterCreator` writes for due dates, so only exact
                // matches for today with status 0 are returned.
                String query = "SELECT * FROM simpler_tasks WHERE task_due_date = Date('now','localtime') AND task_status=0";
                Cursor result = db.rawQuery(query, null);
                // An empty result puts the cursor after the last row, so the loop body never runs.
                result.moveToFirst();
                while (!result.isAfterLast()) {
                    publishProgress(new TaskModel(result));
                    result.moveToNext();
                }
                result.close();
                db.close();
            } catch (SQLException ex) {
                Log.d("Error Getting T. Tasks", ex.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(TaskModel... values) {
            // Each row is published alone, so index 0 is the only value.
            tasks.add(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // One full refresh after all rows are added, since `onProgressUpdate` adds rows
            // without notifying.
            tasksAdapter.notifyDataSetChanged();
            emptyDay();
        }
    }
}
