/*
 * Shows and edits one task, identified by the "Task" intent extra, against the app's SQLite
 * tables. Every change is written to the database first. The task row is then re-read through
 * getTaskDataFromDB, which rebuilds `task` and posts a message code to a main-looper handler that
 * redraws the title, notes or alarm card. Subtasks and history are loaded by AsyncTasks into the
 * `subTasks` and `history` lists. These lists are the same instances the RecyclerView adapters
 * hold, so they are cleared and refilled, never replaced, and changed only on the main thread
 * before the adapter is notified. onCreate must bind the views before listeners, adapters and the
 * first task read use them.
 */
package com.ixdanor.simpler;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixdanor.simpler.adapters.SubTaskAdapter;
import com.ixdanor.simpler.adapters.TaskHistoryAdapter;
import com.ixdanor.simpler.db.DBHelper;
import com.ixdanor.simpler.features.InsertDialog;
import com.ixdanor.simpler.features.RecyclerViewItemTouchHelper;
import com.ixdanor.simpler.features.RemoveDialog;
import com.ixdanor.simpler.models.HistoryModel;
import com.ixdanor.simpler.models.SubTaskModel;
import com.ixdanor.simpler.models.TaskModel;
import com.ixdanor.simpler.services.AlarmCreator;
import com.ixdanor.simpler.services.RepeaterCreator;
import com.ixdanor.simpler.views.AlarmsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Receives subtask checkbox changes from SubTaskAdapter, and left swipes and up/down drags from
 * RecyclerViewItemTouchHelper.
 */
public class TaskActivity extends AppCompatActivity implements SubTaskAdapter.SubTasksCallBacks, RecyclerViewItemTouchHelper.RecyclerViewItemTouchHelperListener {

//IntentFrom
String task_id;

//ToolBar
Toolbar toolbar;

//TaskName
EditText taskTitle;
//Overview
RecyclerView subTasksRecyclerView;
RecyclerView.Adapter subTasksAdapter;
RecyclerView.LayoutManager subTasksLayoutManager;
TextView addSubTaskButton;
/**
 * Held in the order the loader returns, highest subtask_position first, so list index 0 is the
 * highest stored position; the reorder and insert tasks depend on this mapping.
 */
ArrayList<SubTaskModel> subTasks = new ArrayList<>();
//Alarms
AlarmsView alarmsView;
LinearLayout setTaskReminder;
LinearLayout setTaskDueDate;
LinearLayout setTaskRepeater;
FrameLayout taskAlarmsHolder;
ImageButton deleteReminderButton, deleteDueDateButton, deleteRepeater;
AlarmCreator alarmCreator;
//Notes
TextView taskDetailsNotes;

//History
RecyclerView historyRecyclerView;
TextView messageEmptyHistory;
/**
 * Filled once by GetHistoryBackgroundThread and never cleared, so a second load would append
 * duplicates.
 */
ArrayList<HistoryModel> history = new ArrayList<>();
RecyclerView.Adapter historyAdapter;
RecyclerView.LayoutManager historyLayoutManager;


//InputMethodManager()
InputMethodManager inputMethodManager;

//InsertDialog
InsertDialog addSubTaskDialog;
RemoveDialog removeSubTaskDialog;

//DataBaseHelper
DBHelper dbHelper;


//HandlerMessages
TaskModel task;

/**
 * Message codes for the handler: 0 redraws text and alarms, 1 only title and notes, 2 only the
 * alarm card.
 */
private static final int SET_DATA_FIRST_RUN = 0;
private static final int UPDATE_TASK_NAME = 1;
private static final int UPDATE_ALARMS = 2;


/**
 * getTaskDataFromDB can run on a worker thread (updateRepeaterDB calls it from a plain Thread), so
 * view updates are routed through this main-looper handler rather than done inline.
 */
Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SET_DATA_FIRST_RUN:
                setDataToUI();
                setDataToAlarmsView();
                break;
            case UPDATE_TASK_NAME:
                setDataToUI();
                break;
            case UPDATE_ALARMS:
                setDataToAlarmsView();
                break;
        }
    }
};


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_task);

    // The id stays a String because it is bound directly as a query argument in every read this
    // activity makes.
    if (getIntent().hasExtra("Task")) {
        this.task_id = getIntent().getStringExtra("Task");
    }

    dbHelper = DBHelper.getInstance(this);
    alarmCreator = AlarmCreator.getInstance(this);
    alarmsView = new AlarmsView(TaskActivity.this, dbHelper);

    // Must run before setSupportActionBar and the setup methods, which all read the view fields it
    // assigns.
    registerUI();


    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("ListName")) {
            setTitle(getIntent().getStringExtra("ListName"));
        }
    }


    setupActionListeners();
    setupSubTasksRecyclerView();
    setupHistoryRecyclerView();


    // This read runs synchronously on the main thread, so `task` is set before any listener can
    // fire. The two AsyncTasks that follow run one after another on AsyncTask's default serial
    // executor.
    getTaskDataFromDB(SET_DATA_FIRST_RUN);
    new GetAllSubTasksBackgroundThread().execute();
    new GetHistoryBackgroundThread().execute();

    // Only the title's focus listener uses this, and it can fire only after onCreate returns.
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

}

@Override
protected void onRestart() {
    super.onRestart();
    // Notes are edited in NotesActivity, so they are re-read whenever this activity comes back
    // from being stopped.
    onRestartGetNotes();
}

/**
 * Reads only the notes column. A NULL value becomes "", so the text view is cleared rather than
 * left with stale text. The cursor and database are closed only when a row is found.
 */
void onRestartGetNotes() {
    try {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT task_notes FROM simpler_tasks WHERE task_id=?";

        Cursor result = db.rawQuery(query, new String[]{task_id});

        if (result.getCount() != 0) {
            result.moveToFirst();
            task.task_notes = result.getString(0) != null ? result.getString(0) : "";
            taskDetailsNotes.setText(task.task_notes != null ? task.task_notes : "");
            result.close();
            db.close();
        }

    } catch (SQLException e) {
        Log.d("Err", "Error updating notes " + e.toString());
    }
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.task_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

    // Only the home item reports the event as handled. Delete and complete start background tasks
    // that finish the activity themselves.
    boolean itemSelected = false;

    int id = item.getItemId();


    if (item.getItemId() == android.R.id.home) {
        finish();
        itemSelected = true;
    } else if (id == R.id.task_menu_remove) {
        new DeleteTaskBackgroundThread().execute();
    } else if (id == R.id.task_menu_complete) {
        new RepeaterCreatorBackgroundThread().execute();
    }


    return itemSelected;
}


void registerUI() {
    toolbar = findViewById(R.id.toolbar_task);

    taskTitle = findViewById(R.id.task_details_title);

    subTasksRecyclerView = findViewById(R.id.subtasks_recycler_view);

    setTaskReminder = findViewById(R.id.task_set_reminder);
    setTaskDueDate = findViewById(R.id.task_set_duedate);
    setTaskRepeater = findViewById(R.id.task_set_repeater);

    taskAlarmsHolder = findViewById(R.id.task_alarms_card_view);

    deleteReminderButton = findViewById(R.id.task_delete_reminder);
    deleteDueDateButton = findViewById(R.id.task_delete_due_date);
    deleteRepeater = findViewById(R.id.task_delete_repeater);

    addSubTaskButton = findViewById(R.id.add_sub_task_button);

    taskDetailsNotes = findViewById(R.id.task_details_notes);

    historyRecyclerView = findViewById(R.id.task_history_recyclerview);
    messageEmptyHistory = findViewById(R.id.message_empty_history);

}

/**
 * A null notes value leaves whatever text the notes view already shows.
 */
void setDataToUI() {

    // The name goes only into an empty field, so a title restored after a rotation is not doubled.
    if (taskTitle.length() == 0) taskTitle.append(task.task_name);

    if (task.task_notes != null) {
        taskDetailsNotes.setText(task.task_notes);
    }

}

/**
 * The card is hidden only when all three alarm fields are null. Otherwise each non-null field is
 * handed to alarmsView, and null fields are skipped rather than passed.
 */
void setDataToAlarmsView() {

    if (task.task_reminder == null && task.task_due_date == null && task.task_repeater == null) {
        taskAlarmsHolder.setVisibility(View.GONE);
    } else {

        if (taskAlarmsHolder.getVisibility() == View.GONE) {
            taskAlarmsHolder.setVisibility(View.VISIBLE);
        }

        if (task.task_reminder != null) {
            alarmsView.setReminder(task.task_reminder);
        }

        if (task.task_due_date != null) {
            alarmsView.setDueDate(task.task_due_date);
        }

        if (task.task_repeater != null) {
            alarmsView.setRepeater(task.task_repeater);
        }

    }

}


/**
 * Rows can be dragged up or down and swiped left. Drags go to onMoved and swipes go to onSwiped.
 */
void setupSubTasksRecyclerView() {
    subTasksRecyclerView.setHasFixedSize(true);
    subTasksLayoutManager = new LinearLayoutManager(this);
    subTasksRecyclerView.setLayoutManager(subTasksLayoutManager);
    subTasksAdapter = new SubTaskAdapter(subTasks, this);
    subTasksRecyclerView.setAdapter(subTasksAdapter);

    ItemTouchHelper.SimpleCallback itemTouchHelper = new RecyclerViewItemTouchHelper(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT, this, this);
    ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelper);
    touchHelper.attachToRecyclerView(subTasksRecyclerView);
}

/**
 * The position is captured at swipe time and used by both buttons. Cancel calls notifyItemChanged
 * so the swiped row is redrawn back into place instead of staying swiped away.
 */
@Override
public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {

    if (direction == ItemTouchHelper.LEFT) {
        removeSubTaskDialog = new RemoveDialog(this);
        removeSubTaskDialog.CreateDialog("Are you sure?", "You won't be able to undone this!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new RemoveSubTaskBackgroundThread(position).execute();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subTasksAdapter.notifyItemChanged(position);
            }
        });
    }

}

/**
 * AsyncTask.execute runs onPreExecute synchronously on this thread, so `subTasks` is already
 * reordered when the adapter is told of the move. Both positions are read before notifyItemMoved
 * changes them.
 */
@Override
public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

    new ReorderSubtasksBackgroundThread(viewHolder.getAdapterPosition(), target.getAdapterPosition()).execute();
    subTasksAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

}


/**
 * setHasFixedSize(true) stops adapter changes from re-measuring the list, so a layout is requested
 * explicitly and the list's height follows the item count.
 */
void ifDataOnSubTasks() {

    subTasksRecyclerView.requestLayout();

    if (subTasks.size() != 0) {
        if (subTasksRecyclerView.getVisibility() == View.GONE) {
            subTasksRecyclerView.setVisibility(View.VISIBLE);
        }
    } else {
        if (subTasksRecyclerView.getVisibility() == View.VISIBLE) {
            subTasksRecyclerView.setVisibility(View.GONE);
        }
    }
}


/**
 * Exactly one of the history list and the empty-history message is left visible.
 */
void emptyHistory() {

    if (history.size() != 0) {
        if (historyRecyclerView.getVisibility() == View.GONE) {
            historyRecyclerView.setVisibility(View.VISIBLE);
        }
        if (messageEmptyHistory.getVisibility() == View.VISIBLE) {
            messageEmptyHistory.setVisibility(View.GONE);
        }
    } else {
        if (historyRecyclerView.getVisibility() == View.VISIBLE) {
            historyRecyclerView.setVisibility(View.GONE);
        }
        if (messageEmptyHistory.getVisibility() == View.GONE) {
            messageEmptyHistory.setVisibility(View.VISIBLE);
        }
    }
}


void setupHistoryRecyclerView() {
    historyRecyclerView.setHasFixedSize(true);
    historyLayoutManager = new LinearLayoutManager(TaskActivity.this);
    historyRecyclerView.setLayoutManager(historyLayoutManager);
    historyAdapter = new TaskHistoryAdapter(history);
    historyRecyclerView.setAdapter(historyAdapter);
}

void setupActionListeners() {

    // The title is saved only when the field loses focus; typing alone writes nothing.
    taskTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {

            if (!b) {
                updateTaskNameDB();
                hideKeyboard(taskTitle);
            }

        }
    });

    setTaskReminder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openReminderDialogPicker();
        }
    });

    setTaskDueDate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openDueDateDialogPicker();
        }
    });

    setTaskRepeater.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openRepeaterDialogPicker();
        }
    });

    deleteReminderButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // After the delete, the row is re-read so `task` matches the database. The
            // UPDATE_ALARMS message then redraws the card, hiding it if all three alarm fields are
            // now null.
            alarmsView.deleteReminder(task.task_id);
            getTaskDataFromDB(UPDATE_ALARMS);
        }
    });

    deleteDueDateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            alarmsView.deleteDueDate(task.task_id);
            getTaskDataFromDB(UPDATE_ALARMS);
        }
    });

    deleteRepeater.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alarmsView.deleteRepeater(task.task_id);
            getTaskDataFromDB(UPDATE_ALARMS);
        }
    });

    addSubTaskButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openSubTaskDialog();
        }
    });


    taskDetailsNotes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openNotesView();
        }
    });

}

/**
 * The text is read when Save is clicked, not when the dialog opens.
 */
void openSubTaskDialog() {
    addSubTaskDialog = new InsertDialog(this);
    addSubTaskDialog.CreateDialog("Add Subtask", null, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new InsertSubTaskBackgroundThread(addSubTaskDialog.getTextData()).execute();
        }
    }, null);

}

void hideKeyboard(View view) {
    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
}

/**
 * Only the date picker is preset from an existing reminder; the time picker opens at its own
 * default.
 */
void openReminderDialogPicker() {
    AlertDialog.Builder reminderDialog = new AlertDialog.Builder(this);
    reminderDialog.setCancelable(false);

    View viewReminderDialog = getLayoutInflater().inflate(R.layout.set_reminder_dialog, null);
    reminderDialog.setView(viewReminderDialog);

    TabHost tabHost = viewReminderDialog.findViewById(android.R.id.tabhost);
    setupReminderTabs(tabHost);

    final DatePicker datePicker = viewReminderDialog.findViewById(R.id.reminder_date);
    final TimePicker timePicker = viewReminderDialog.findViewById(R.id.reminder_time);

    if (task.task_reminder != null) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(task.task_reminder);

        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }


    reminderDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setReminderDate(datePicker, timePicker);
        }
    });


    reminderDialog.setNegativeButton("Cancel", null);


    AlertDialog alertDialog = reminderDialog.create();
    alertDialog.show();

    // AlertDialog.getButton returns a button only after the dialog has been shown, so the colour
    // is set after show().
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.darkGray));


}

/**
 * The seconds are zeroed, but the milliseconds are not reset, so they keep the value from the
 * moment the calendar was created.
 */
void setReminderDate(DatePicker datePicker, TimePicker timePicker) {
    int hour, minute;
    Calendar calendar = Calendar.getInstance();

    // getHour and getMinute exist only from API 23 (M). Older devices use the deprecated getters,
    // which return Integer and are unboxed here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();
    } else {
        hour = timePicker.getHour();
        minute = timePicker.getMinute();
    }

    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute, 0);

    updateReminderDB(calendar.getTime());
}


/**
 * setup() is required before addTab when a TabHost is inflated from a layout outside a
 * TabActivity. Tab 0 (Date) opens first.
 */
void setupReminderTabs(TabHost tabHost) {
    tabHost.setup();

    TabHost.TabSpec tabSpec;

    tabSpec = tabHost.newTabSpec("tab_reminder_date");
    tabSpec.setContent(R.id.tab_reminder_date);
    tabSpec.setIndicator("Date");
    tabHost.addTab(tabSpec);

    tabSpec = tabHost.newTabSpec("tab_reminder_time");
    tabSpec.setContent(R.id.tab_reminder_time);
    tabSpec.setIndicator("Time");
    tabHost.addTab(tabSpec);

    tabHost.setCurrentTab(0);
}


/**
 * The picker opens on the stored due date or, if there is none, on today. Calendar months are
 * zero-based, as DatePickerDialog expects.
 */
void openDueDateDialogPicker() {

    Calendar calendar = Calendar.getInstance();


    if (task.task_due_date != null) {
        calendar.setTime(task.task_due_date);
    }


    int y = calendar.get(Calendar.YEAR);
    int m = calendar.get(Calendar.MONTH);
    int d = calendar.get(Calendar.DAY_OF_MONTH);


    DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // set() keeps the current time of day, but the format below drops it. For example,
            // month index 2 and day 5 become "...-03-05".
            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth);

            // A fixed English locale keeps the stored digits ASCII whatever the device locale is.
            @SuppressWarnings("SpellCheckingInspection") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            String setTime = dateFormat.format(date.getTime());


            updateDueDateDB(setTime);
        }
    }, y, m, d);

    datePickerDialog.show();

    datePickerDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.darkGray));

}


/**
 * The second space-separated word of the chosen item's title is stored in lower case, so each menu
 * title needs at least two words. A title such as "Repeat Daily" would store "daily".
 */
void openRepeaterDialogPicker() {

    PopupMenu popupMenu = new PopupMenu(TaskActivity.this, setTaskRepeater);
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            updateRepeaterDB(item.getTitle().toString());

            return false;
        }
    });

    popupMenu.inflate(R.menu.popup_select_repeater_menu);
    popupMenu.show();
}

/**
 * Any notes saved in NotesActivity are picked up by onRestartGetNotes when this screen returns.
 */
void openNotesView() {
    Intent addNotesDialog = new Intent(TaskActivity.this, NotesActivity.class);
    addNotesDialog.putExtra("taskID", String.valueOf(task.task_id));
    addNotesDialog.putExtra("taskName", task.task_name);
    startActivity(addNotesDialog);
}


/**
 * Runs on the caller's thread, replaces `task` with a fresh model from the full row, and only then
 * posts the message code. If a SQLException is thrown, it is logged and no message is sent, so the
 * views keep their old state.
 */
void getTaskDataFromDB(final int message) {
    try {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = "SELECT * FROM simpler_tasks WHERE task_id=?";

        Cursor result = db.rawQuery(query, new String[]{this.task_id});


        result.moveToFirst();
        task = new TaskModel(result);

        result.close();
        db.close();


        handler.sendEmptyMessage(message);

    } catch (SQLException e) {
        Log.d("Error Getting Task", e.toString());
    }
}

/**
 * Writes the current text as typed, synchronously on the main thread.
 */
void updateTaskNameDB() {
    Object[] data = {taskTitle.getText().toString(), task.task_id};
    dbHelper.writeDB("UPDATE simpler_tasks SET task_name=? WHERE task_id=?", data);
}

/**
 * The alarm is scheduled only while the task is not completed (status 1). The row is then re-read
 * so the card shows the new reminder.
 */
void updateReminderDB(final Date date) {

    Object[] data = {date, task.task_id};

    if (dbHelper.writeDB("UPDATE simpler_tasks SET task_reminder=? WHERE task_id=?", data)) {

        if (task.task_status != 1) {
            alarmCreator.Builder(date, task.task_id);
        }


        getTaskDataFromDB(UPDATE_ALARMS);
    }

}


/**
 * Stores the due date as the yyyy-MM-dd string built by the picker.
 */
void updateDueDateDB(final String time) {

    Object[] data = {time, task.task_id};

    if (dbHelper.writeDB("UPDATE simpler_tasks SET task_due_date=? WHERE task_id=?", data)) {
        getTaskDataFromDB(UPDATE_ALARMS);
    }

}

/**
 * The write runs on a new Thread, so the getTaskDataFromDB call inside it also runs off the main
 * thread. It depends on the handler to post the UI refresh.
 */
void updateRepeaterDB(String repeater) {

    final String value = repeater;
    Thread updateRepeater = new Thread(new Runnable() {
        @Override
        public void run() {

            String[] spliter = value.split(" ");

            String repeat = spliter[1].toLowerCase();


            Object[] data = {repeat, task.task_id};

            if (dbHelper.writeDB("UPDATE simpler_tasks SET task_repeater=? WHERE task_id=?", data)) {
                getTaskDataFromDB(UPDATE_ALARMS);
            }
        }
    });

    updateRepeater.start();

}


/**
 * The in-memory model and its row change only if the database write succeeds, so the list never
 * shows a status that was not stored.
 */
void updateStatusSubTask(int status, int subTaskID, int position) {
    Object[] data = {status, subTaskID};

    boolean update = dbHelper.writeDB("UPDATE simpler_subtasks SET subtask_status=? WHERE subtask_id=?", data);


    if (update) {
        this.subTasks.get(position).setSubtask_status(status);
        subTasksAdapter.notifyItemChanged(position);
    }

}


/**
 * A checkbox state that already matches the stored status writes nothing. Only a real change from
 * 0 to 1 or from 1 to 0 reaches the database.
 */
@Override
public void onSubTaskStatusChange(boolean checked, int position) {

    if (checked && this.subTasks.get(position).subtask_status != 1) {
        updateStatusSubTask(1, this.subTasks.get(position).subtask_id, position);
    } else if (!checked && this.subTasks.get(position).subtask_status != 0) {
        updateStatusSubTask(0, this.subTasks.get(position).subtask_id, position);
    }

}


//           --BACKGROUND THREADS--

private class DeleteTaskBackgroundThread extends AsyncTask<Void, Void, Void> {

    /**
     * Deletes the task row off the main thread, then closes the screen.
     */
    @Override
    protected Void doInBackground(Void... voids) {

        dbHelper.writeDB("DELETE FROM simpler_tasks WHERE task_id=?", new Object[]{task.task_id});

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        finish();
    }
}


/**
 * Completes the task off the main thread. A task with both a repeater and a due date is passed to
 * RepeaterCreator; any other task gets status 1. Toasts go through publishProgress because
 * doInBackground cannot touch views. The activity finishes either way.
 */
private class RepeaterCreatorBackgroundThread extends AsyncTask<Void, String, Void> {

    @Override
    protected Void doInBackground(Void... voids) {

        if (task.task_status != 1) {

            if (task.task_repeater != null && task.task_due_date != null) {
                RepeaterCreator creator = new RepeaterCreator(TaskActivity.this, dbHelper);
                creator.createRepeater(task);
            } else {
                dbHelper.writeDB("UPDATE simpler_tasks SET task_status=? WHERE task_id=?", new Object[]{1, task.task_id});
            }

            publishProgress("completed");

        } else {
            publishProgress("already");
        }


        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        // "already" is published only when the task already had status 1; every other path shows
        // "Task Completed!".
        if (values[0].equals("already")) {
            Toast.makeText(TaskActivity.this, "Already Completed!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(TaskActivity.this, "Task Completed!", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        finish();
    }
}

/**
 * Clears and refills `subTasks` on the worker thread, then notifies the adapter in onPostExecute
 * on the main thread.
 */
private class GetAllSubTasksBackgroundThread extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Descending order puts the highest subtask_position at index 0, which matches new
            // subtasks being added at index 0.
            String query = "SELECT * FROM simpler_subtasks WHERE subtask_task = ? ORDER BY subtask_position DESC";

            Cursor result = db.rawQuery(query, new String[]{TaskActivity.this.task_id});

            if (subTasks != null) {
                subTasks.clear();
            }

            result.moveToFirst();
            while (!result.isAfterLast()) {

                subTasks.add(new SubTaskModel(result));

                result.moveToNext();
            }

            result.close();
            db.close();

        } catch (SQLException e) {
            Log.d("Error Fetch. SubTasks", e.toString());
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        subTasksAdapter.notifyDataSetChanged();
        ifDataOnSubTasks();

    }

}

/**
 * Inserts one subtask and puts it at the top of the list. The insert and the read-back run off the
 * main thread; the list is changed only in onProgressUpdate.
 */
private class InsertSubTaskBackgroundThread extends AsyncTask<Void, SubTaskModel, Void> {

    String subTaskTitle;


    InsertSubTaskBackgroundThread(String title) {
        this.subTaskTitle = title;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put("subtask_name", subTaskTitle);
            // The current size becomes the new row's position, the highest value so far, so it
            // sorts first. With three subtasks at positions 0 to 2, the new row gets 3 and goes to
            // index 0.
            cv.put("subtask_position", subTasks.size());
            cv.put("subtask_task", task.task_id);
            //insert data get id
            long id = db.insert("simpler_subtasks", null, cv);
            //get data by id
            final String querySelect = "SELECT * FROM simpler_subtasks WHERE subtask_id='" + id + "'";
            //set data to model
            Cursor result = db.rawQuery(querySelect, null);
            result.moveToFirst();
            // Hands the stored row to onProgressUpdate, where the list can be changed on the main
            // thread.
            publishProgress(new SubTaskModel(result));
            result.close();
            db.close();

        } catch (SQLException e) {
            Log.d("Error Insert. SubTasks", e.toString());
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(SubTaskModel... values) {
        super.onProgressUpdate(values);

        subTasks.add(0, values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs after onProgressUpdate has added the row at index 0, so the adapter is notified of
        // a row that is already in the list.
        subTasksAdapter.notifyItemInserted(0);
        subTasksRecyclerView.scrollToPosition(0);
        ifDataOnSubTasks();
    }
}


/**
 * The position comes from the swipe. The database row is deleted first, and the list entry is
 * removed only afterwards, on the main thread.
 */
private class RemoveSubTaskBackgroundThread extends AsyncTask<Void, Void, Void> {

    int position;

    RemoveSubTaskBackgroundThread(int position) {
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        dbHelper.writeDB("DELETE FROM simpler_subtasks WHERE subtask_id=?", new Object[]{subTasks.get(position).subtask_id});

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


        subTasks.remove(position);
        subTasksAdapter.notifyItemRemoved(position);
        ifDataOnSubTasks();
    }
}


private class ReorderSubtasksBackgroundThread extends AsyncTask<Void, Void, Void> {

    /**
     * Adapter positions before the move: the dragged row's index and the target row's index.
     */
    int current, next;
    SubTaskModel subTaskModel, nextSubTaskModel;

    ReorderSubtasksBackgroundThread(int current, int next) {
        this.current = current;
        this.next = next;
    }

    /**
     * The in-memory list is reordered here, on the main thread, as the adapter is told of the move.
     * The two rows are kept for the writes.
     */
    @Override
    protected void onPreExecute() {
        subTaskModel = subTasks.get(current);
        nextSubTaskModel = subTasks.get(next);
        subTasks.remove(current);
        subTasks.add(next, subTaskModel);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Runs the two position writes off the main thread; the list itself was already reordered
        // in onPreExecute.
        updatePosition(current, next);

        return null;
    }

    /**
     * List index i maps to stored position size - 1 - i, because subtasks load ordered by
     * subtask_position descending. With 4 subtasks, moving index 0 to index 2 stores position 1 on
     * the dragged row and position 3 on the target row.
     */
    void updatePosition(int current, int next) {

        // The two writes use the rows read before the list was reordered.
        dbHelper.writeDB("UPDATE simpler_subtasks SET subtask_position=? WHERE subtask_id=?", new Object[]{(subTasks.size() - 1 - next), subTaskModel.subtask_id});
        dbHelper.writeDB("UPDATE simpler_subtasks SET subtask_position=? WHERE subtask_id=?", new Object[]{(subTasks.size() - 1 - current), nextSubTaskModel.subtask_id});
    }
}


//       HISTORY-->

private class GetHistoryBackgroundThread extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String query = "SELECT * FROM simpler_history WHERE history_task=?";

            Cursor result = db.rawQuery(query, new String[]{TaskActivity.this.task_id});

            result.moveToFirst();

            while (!result.isAfterLast()) {

                history.add(new HistoryModel(result));

                result.moveToNext();
            }

            result.close();
            db.close();

        } catch (SQLException e) {

            Log.d("Error Getting History", e.toString());

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Both steps run on the main thread after the worker thread has filled `history`.
        historyAdapter.notifyDataSetChanged();
        emptyHistory();
    }
}

}
