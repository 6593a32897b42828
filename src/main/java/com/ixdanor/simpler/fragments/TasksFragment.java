package com.ixdanor.simpler.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.ixdanor.simpler.services.AlarmCreator;
import com.ixdanor.simpler.services.RepeaterCreator;

import java.util.ArrayList;

/**
 * Shows the tasks of one list from simpler_tasks. Left swipe deletes after confirmation, drag
 * reorders, and the checkbox toggles the status and the reminder alarm.
 */
public class TasksFragment extends Fragment implements TasksAdapter.TasksCallBacks, RecyclerViewItemTouchHelper.RecyclerViewItemTouchHelperListener {

    TasksFragmentCallbacks listener;
    ListsAdapter.ListsCallBacks listsCallBacks;
    ArrayList<TaskModel> tasks = new ArrayList<>();
    RecyclerView.Adapter tasksAdapter;
    LinearLayoutManager tasksLayoutManager;
    RecyclerView tasksRecyclerView;
    int currentList;
    TextView messageEmptyList;
    DBHelper dbHelper;
    RemoveDialog removeTaskDialog;
    String listName;
    AlarmCreator alarmCreator;

    public TasksFragment() {
        // Required empty public constructor
    }

    public static TasksFragment newInstance(int listID, String listName) {
        TasksFragment tasksFragment = new TasksFragment();
        // pass the id and name of the task list to show
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putInt("List", listID);
        args.putString("ListName", listName);
        tasksFragment.setArguments(args);
        return tasksFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read the task list passed in the arguments
        if (getArguments() != null) {
            // Without a "List" key getInt yields 0, and currentList stays 0 when there are no
            // arguments.
            currentList = getArguments().getInt("List");
            listName = getArguments().getString("ListName");
        }

        dbHelper = DBHelper.getInstance(getActivity());
        alarmCreator = AlarmCreator.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tasks, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
        registerUI(v);
        // Recycler View Tasks
        setupTasksRecyclerView();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ListsAdapter.ListsCallBacks) {
            listsCallBacks = (ListsAdapter.ListsCallBacks) context;
        } else {
            Log.d("Err", "must implement ListsCallBacks");
        }

        if (context instanceof TasksFragmentCallbacks) {
            listener = (TasksFragmentCallbacks) context;
        } else {
            Log.d("Err", "must implement TasksFragmentCallBacks");
        }
    }

    /**
     * Below API 23 only this overload exists. On newer levels onAttach(Context) reaches it through
     * super, so both run and assign the same fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ListsAdapter.ListsCallBacks) {
            listsCallBacks = (ListsAdapter.ListsCallBacks) activity;
        } else {
            Log.d("Err", "must implement ListsCallBacks");
        }

        if (activity instanceof TasksFragmentCallbacks) {
            listener = (TasksFragmentCallbacks) activity;
        } else {
            Log.d("Err", "must implement TasksFragmentCallBacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops holding the activity; menu handlers and AsyncTask
        // callbacks that run after this see null.
        listener = null;
        listsCallBacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole list reloads on every resume, including the return from TaskActivity.
        new GetTasksBackgroundThread().execute();
    }

    // inflate lists options menu into action bar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lists_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // in first case, rename the list, in the second one delete it
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.list_menu_rename_list)
            listener.onListUpdateName();
        else if (id == R.id.list_menu_delete_list)
            listener.onListRemove(currentList);

        // Rename and delete are passed to the host with this list's id; the result of super is
        // returned either way.
        return super.onOptionsItemSelected(item);
    }

    // reference each UI element by its ID
    private void registerUI(View view) {
        tasksRecyclerView = view.findViewById(R.id.tasks_recycler_view);
        messageEmptyList = view.findViewById(R.id.message_empty_list);
    }

    // check if list is empty, change to no-data if needed
    private void emptyList() {
        // Runs after each load, insert and delete so the empty-list message follows the list size.
        if (tasks.size() != 0) {
            if (tasksRecyclerView.getVisibility() == View.GONE)
                tasksRecyclerView.setVisibility(View.VISIBLE);

            if (messageEmptyList.getVisibility() == View.VISIBLE)
                messageEmptyList.setVisibility(View.GONE);
        } else {
            if (tasksRecyclerView.getVisibility() == View.VISIBLE)
                tasksRecyclerView.setVisibility(View.GONE);

            if (messageEmptyList.getVisibility() == View.GONE)
                messageEmptyList.setVisibility(View.VISIBLE);
        }
    }

    // set-up the recycler view for the tasks
    private void setupTasksRecyclerView() {
        // Item changes don't resize the RecyclerView itself, so it can skip re-measuring on
        // updates.
        tasksRecyclerView.setHasFixedSize(true);
        tasksLayoutManager = new LinearLayoutManager(getActivity());
        tasksRecyclerView.setLayoutManager(tasksLayoutManager);
        tasksAdapter = new TasksAdapter(tasks, this);
        tasksRecyclerView.setAdapter(tasksAdapter);

        // Drag up or down reorders rows; only a left swipe is enabled, which is the only direction
        // onSwiped handles.
        ItemTouchHelper.SimpleCallback tasksItemTouchHelper = new RecyclerViewItemTouchHelper(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT, getActivity(), this);
        new ItemTouchHelper(tasksItemTouchHelper).attachToRecyclerView(tasksRecyclerView);
    }


    // swiped task to remove it after swiping left
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        // Captured before the dialog so the delete uses this task's id after confirmation.
        final TaskModel copySave = tasks.get(position);
        switch (direction) {
            case ItemTouchHelper.LEFT:
                removeTaskDialog = new RemoveDialog(getActivity());
                removeTaskDialog
                        .CreateDialog("Are you sure?",
                                "You won't be able to undone this!",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The row leaves the list and adapter on the main thread
                                        // before the db delete; RemoveTaskBackgroundThread then
                                        // refreshes the empty-state view.
                                        tasks.remove(position);
                                        tasksAdapter.notifyItemRemoved(position);
                                        // delete task in background thread
                                        new RemoveTaskBackgroundThread(copySave.task_id).execute();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel rebinds the row so the swiped-away view returns;
                                        // the task stays in the list and the db.
                                        tasksAdapter.notifyItemChanged(position);
                                    }
                                });
                break;
        }
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // reorder the tasks' position
        new ReorderTasksBackgroundThread(viewHolder.getAdapterPosition(), target.getAdapterPosition()).execute();
        // onMove returns false, so ItemTouchHelper never moves the row itself; this notify does.
        // Both positions are read on the main thread before the adapter learns of the move.
        tasksAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * Returns false only on SQLException; callers use it to decide whether to mirror the change in
     * memory.
     */
    boolean queryToWriteDB(String query, Object[] args) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(query, args);
            db.close();
        } catch (SQLException e) {
            Log.d("Error Updating Task: ", e.toString());
            return false;
        }
        return true;
    }

    // update the task's status in the db by its id, then the task at the given position in the ArrayList
    void updateStatusTask(int status, int task_id, int position) {
        String query = "UPDATE simpler_tasks SET task_status=? WHERE task_id=?";
        // The in-memory status, adapter row and alarm change only if the db write succeeded.
        boolean update = queryToWriteDB(query, new Object[]{status, task_id});
        if (update) {
            tasks.get(position).task_status = status;
            tasksAdapter.notifyItemChanged(position);
            if (tasks.get(position).task_reminder != null) {
                // update alarm status
                if (status == 0)
                    alarmCreator.Builder(tasks.get(position).task_reminder, task_id);
                else
                    alarmCreator.Cancel(task_id);
            }
        }
    }

    // create new task event
    @Override
    public void onCreateNewTask(String task_name) {
        // create task in background thread
        new InsertTaskBackgroundThread(task_name).execute();
    }

    @Override
    public void onTaskClickItem(int position) {
        // next activity to show task properties
        Intent intent = new Intent(getActivity(), TaskActivity.class);
        // The id travels as a String extra, so the receiver must read it with getStringExtra, not
        // getIntExtra.
        intent.putExtra("Task", String.valueOf(tasks.get(position).task_id));
        intent.putExtra("ListName", listName);
        startActivity(intent);
    }

    // status task change event
    @Override
    public void onTaskStatusChange(boolean isChecked, int position) {
        // update the status in db only when the checkbox state differs from the stored status,
        // so the task becomes completed or incompleted (and vice versa)
        if (isChecked && tasks.get(position).task_status != 1) {
            // A repeating task with a due date is not set to 1 here; RepeaterCreator handles it
            // and the row is re-read from the db.
            if (tasks.get(position).task_repeater != null && tasks.get(position).task_due_date != null) {
                new DuplicateTaskBackgroundThread(position).execute();
            } else {
                updateStatusTask(1, tasks.get(position).task_id, position);
            }
        } else if (!isChecked && tasks.get(position).task_status != 0) {
            updateStatusTask(0, tasks.get(position).task_id, position);
        }

    }

    // fire callbacks from the container (activity)
    public interface TasksFragmentCallbacks {
        void onListUpdateName();

        void onListRemove(int id);
    }

    // Initialize loading tasks from db method
    private class GetTasksBackgroundThread extends AsyncTask<Void, TaskModel, Void> {

        @Override
        protected void onPreExecute() {
            //check if tasks ArrayList has data to clean before fill it, on the main thread, and
            //tell the adapter at once
            if (tasks != null)
                tasks.clear();
            tasksAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // select all tasks of the current list
                String query = "SELECT * FROM simpler_tasks WHERE task_list = '" + currentList + "' ORDER BY task_position DESC";
                Cursor result = db.rawQuery(query, null);
                //move cursor to first position and iterate fill result into tasks arraylist
                result.moveToFirst();
                while (!result.isAfterLast()) {
                    // Each row goes through publishProgress, so tasks grows on the main thread;
                    // onPostExecute notifies the adapter once at the end.
                    publishProgress(new TaskModel(result));
                    result.moveToNext();
                }

                // close connections db
                result.close();
                db.close();
            } catch (SQLException e) {
                // print error
                Log.d("Error Fetching Tasks: ", e.toString());
            }
            return null;
        }

        // add task while is reading method
        @Override
        protected void onProgressUpdate(TaskModel... values) {
            tasks.add(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // initialize UI after loading database
            tasksAdapter.notifyDataSetChanged();
            // Requires the host activity to implement ListsAdapter.ListsCallBacks; onAttach only
            // logs when it doesn't. It is null once the fragment has detached.
            if (listsCallBacks != null)
                listsCallBacks.closeDrawers();
            emptyList();
        }
    }

    // Insert task in db method
    private class InsertTaskBackgroundThread extends AsyncTask<Void, TaskModel, Void> {

        String task_name;

        InsertTaskBackgroundThread(String task_name) {
            this.task_name = task_name;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // declare and initialize db
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("task_name", task_name);
                values.put("task_position", tasks.size());
                values.put("task_list", currentList);
                // insert content values and retrieve new id
                long id = db.insert("simpler_tasks", null, values);
                // select the new task by its id
                String queryInsert = "SELECT * FROM simpler_tasks WHERE task_id='" + id + "' ";
                // retrieve data from db into the result cursor and move the cursor to the first row
                Cursor result = db.rawQuery(queryInsert, null);
                result.moveToFirst();

                // add task while is reading method
                publishProgress(new TaskModel(result));
                result.close();
            } catch (SQLException e) {
                // print error
                Log.d("Error Inserting Task: ", e.toString());
            }

            // close connections db
            db.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(TaskModel... values) {
            super.onProgressUpdate(values);
            // The new task goes to index 0, the top of the list, and is added on the main thread
            // through publishProgress.
            tasks.add(0, values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // initialize UI after inserted task in db
            tasksAdapter.notifyItemInserted(0);
            tasksRecyclerView.scrollToPosition(0);
            if (listsCallBacks != null)
                listsCallBacks.notificationItemChange(currentList);
            emptyList();
        }
    }


    // Delete task in db method
    private class RemoveTaskBackgroundThread extends AsyncTask<Void, Void, Void> {

        int taskID;

        RemoveTaskBackgroundThread(int taskID) {
            this.taskID = taskID;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // delete the task from db by its id
            String query = "DELETE FROM simpler_tasks WHERE task_id=?";
            queryToWriteDB(query, new Object[]{taskID});
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // initialize UI after deleting from db
            if (listsCallBacks != null)
                listsCallBacks.notificationItemChange(currentList);
            emptyList();
        }
    }

    // Reorder task in db method
    private class ReorderTasksBackgroundThread extends AsyncTask<Void, Void, Void> {

        int current;
        int next;
        TaskModel taskModel, nextTaskModel;

        ReorderTasksBackgroundThread(int current, int next) {
            this.current = current;
            this.next = next;
        }

        // move the task in the ArrayList on the main thread, as the adapter is told of the move
        @Override
        protected void onPreExecute() {
            taskModel = tasks.get(current);
            nextTaskModel = tasks.get(next);
            tasks.remove(current);
            tasks.add(next, taskModel);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            updatePosition(current, next);
            return null;
        }

        // swap the stored positions of the two tasks
        private void updatePosition(int current, int next) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String query = "UPDATE simpler_tasks SET task_position=? WHERE task_id=?";
                // Positions are stored reversed, index i as size-1-i, to match the task_position
                // DESC load order. With 5 tasks, moving index 1 to 3 stores 1 for the dragged task
                // and 3 for the one at index 3.
                db.execSQL(query, new Object[]{(tasks.size() - 1) - next, taskModel.task_id});
                db.execSQL(query, new Object[]{(tasks.size() - 1) - current, nextTaskModel.task_id});

                db.close();
            } catch (SQLException e) {
                Log.d("Error Reordering Lists", e.toString());
            }
        }

    }

    // Duplicate task in db method
    private class DuplicateTaskBackgroundThread extends AsyncTask<Void, String, Void> {

        int position;
        TaskModel refreshed;

        DuplicateTaskBackgroundThread(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RepeaterCreator duplicate = new RepeaterCreator(getActivity(), dbHelper);
            duplicate.createRepeater(tasks.get(position));
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String query = "SELECT * FROM simpler_tasks WHERE task_id='" + tasks.get(position).task_id + "' ";
                Cursor result = db.rawQuery(query, null);
                // replace the task in the list with its refreshed data
                result.moveToFirst();
                publishProgress("remove");
                Thread.sleep(1000);

                refreshed = new TaskModel(result);
                publishProgress("insert");

                result.close();
                db.close();

            } catch (SQLException e) {
                Log.d("Error", e.toString());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The strings are only signals; position is the index the task is removed from and
            // reinserted at, here on the main thread with the adapter.
            if (values[0].equals("remove")) {
                tasks.remove(position);
                tasksAdapter.notifyItemRemoved(position);
            } else if (values[0].equals("insert")) {
                tasks.add(position, refreshed);
                tasksAdapter.notifyItemInserted(position);
            }
        }
    }
}
