/*
 * Runs the app's main screen: a drawer of user-created lists stored in the SQLite tables
 * simpler_lists and simpler_tasks, and a content area that shows either a Today fragment or the
 * tasks fragment of one list. Database work runs in AsyncTask subclasses; each passes ListModel
 * rows back through publishProgress, so the shared lists array and the adapter change only on the
 * main thread. currentList records which entry of lists is open and is -1 until a list is clicked;
 * rename, delete and task-count refreshes all index by it. A floating button opens an inline
 * add-task panel whose text goes to the open TasksFragment.
 */
package com.ixdanor.simpler;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdanor.simpler.adapters.ListsAdapter;
import com.ixdanor.simpler.adapters.TasksAdapter;
import com.ixdanor.simpler.db.DBHelper;
import com.ixdanor.simpler.features.InsertDialog;
import com.ixdanor.simpler.features.RemoveDialog;
import com.ixdanor.simpler.fragments.TasksFragment;
import com.ixdanor.simpler.fragments.TodayFragment;
import com.ixdanor.simpler.models.ListModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the callback target of ListsAdapter (list click, rename, remove, drawer close) and of
 * TasksFragment (task changes that alter a list's counter).
 */
public class MainActivity extends AppCompatActivity implements ListsAdapter.ListsCallBacks, TasksFragment.TasksFragmentCallbacks {

    View addTaskViewHolder;
    FloatingActionButton addTaskButton;
    EditText addTaskEditText;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;

    LinearLayout dueTodayNavigationMenu;

    DrawerLayout listsDrawer;
    NavigationView navigationView;

    RecyclerView listsRecyclerView;
    RecyclerView.LayoutManager listsLayoutManager;
    RecyclerView.Adapter listsAdapter;

    InputMethodManager inputMethodManager;

    TasksAdapter.TasksCallBacks tasksListener;
    InsertDialog insertDialog;
    RemoveDialog removeListDialog;

    TextView todayDate;
    TextView messageNoListsCreated;
    SimpleDateFormat todayDateFormat;

    DBHelper dbHelper;
    /**
     * Holds the drawer's rows in display order; the adapter is built over this object, and the
     * background tasks mutate it before telling the adapter what changed.
     */
    ArrayList<ListModel> lists = new ArrayList<>();
    FloatingActionButton addListButton;

    /**
     * Index in lists of the list whose tasks are shown; -1 means none has been opened yet, which
     * notificationItemChange checks before indexing.
     */
    int currentList = -1;

    Animation scaleFront;
    Animation scaleBack;
    Button cancelAddTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Fixes English weekday and month abbreviations for the drawer header date, whatever the
        // device locale.
        todayDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH);
        registerGUI();
        registerAnimations();
        setSupportActionBar(toolbar);
        showMyDayFragment();
        dbHelper = DBHelper.getInstance(this);
        // The lists load is started before setupListsRecyclerView builds the adapter; this works
        // because onPostExecute is delivered on the main thread, which cannot run it until
        // onCreate has returned and listsAdapter exists.
        new GetListsBackgroundThread().execute();
        setupListsRecyclerView();
        setupNavigationMenu();
        setupActionListeners();
        // When launched with a "Task" extra, forwards that string straight to TaskActivity on top
        // of this screen.
        if(getIntent().hasExtra("Task")) openFromNotification(getIntent());
    }

    void openFromNotification(Intent intent){
        Intent task = new Intent(this,TaskActivity.class);
        task.putExtra("Task",intent.getStringExtra("Task"));
        startActivity(task);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger lift anywhere on screen while the add-task panel is shown clears the edit
        // text's focus, which makes the focus listener close the panel.
        if (addTaskViewHolder.getVisibility() == View.VISIBLE && ev.getAction() == MotionEvent.ACTION_UP) {
            addTaskEditText.clearFocus();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the Today view: sets the title and drawer date, swaps in a new TodayFragment, and
     * hides the add-task button so no task can be typed without an open list.
     */
    public void showMyDayFragment() {
        collapsingToolbarLayout.setTitle("Today");
        todayDate.setText(todayDateFormat.format(Calendar.getInstance().getTime()));
        TodayFragment myDayFragment = new TodayFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.tasks_scroll, myDayFragment)
                .commit();
        if (addTaskButton.getVisibility() == View.VISIBLE)
            addTaskButton.setVisibility(View.GONE);
    }

    private void registerGUI() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        listsDrawer = findViewById(R.id.list_drawers);
        navigationView = findViewById(R.id.navigation_view);
        todayDate = navigationView.getHeaderView(0).findViewById(R.id.today_date);
        dueTodayNavigationMenu = navigationView.getHeaderView(0).findViewById(R.id.due_today_navigation_menu);
        listsRecyclerView = findViewById(R.id.lists_recycler_view);
        addListButton = findViewById(R.id.add_list_button);
        messageNoListsCreated = findViewById(R.id.message_no_lists_created);

        addTaskViewHolder = findViewById(R.id.add_task_view_holder);
        addTaskButton = findViewById(R.id.add_task_button);
        addTaskEditText = findViewById(R.id.add_task_edit_text);
        cancelAddTask = findViewById(R.id.add_task_cancel_button);

        insertDialog = new InsertDialog(this);
    }

    private void registerAnimations() {
        scaleFront = AnimationUtils.loadAnimation(this, R.anim.scale_front);
        scaleBack = AnimationUtils.loadAnimation(this, R.anim.scale_back);
    }

    /**
     * Switches between the lists recycler and the empty-drawer message by the size of lists; each
     * change is made only when the view is not already in the wanted state.
     */
    private void noListsCreated() {
        if (lists.size() != 0) {
            if (listsRecyclerView.getVisibility() == View.GONE)
                listsRecyclerView.setVisibility(View.VISIBLE);
            if (messageNoListsCreated.getVisibility() == View.VISIBLE)
                messageNoListsCreated.setVisibility(View.GONE);
        } else {
            if (listsRecyclerView.getVisibility() == View.VISIBLE)
                listsRecyclerView.setVisibility(View.GONE);
            if (messageNoListsCreated.getVisibility() == View.GONE)
                messageNoListsCreated.setVisibility(View.VISIBLE);
        }
    }

    private void setupListsRecyclerView() {
        listsRecyclerView.setHasFixedSize(true);
        listsLayoutManager = new LinearLayoutManager(this);
        listsRecyclerView.setLayoutManager(listsLayoutManager);
        listsAdapter = new ListsAdapter(lists, this);
        listsRecyclerView.setAdapter(listsAdapter);
        // Drag directions are up and down only and the swipe flags are 0, so rows can be reordered
        // but never swiped away; onSwiped is therefore left empty.
        ItemTouchHelper touchHelper = new ItemTouchHelper(reorderListItemCallBack());
        touchHelper.attachToRecyclerView(listsRecyclerView);
    }

    private ItemTouchHelper.Callback reorderListItemCallBack() {
        return new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The task captures both adapter positions before the adapter is told about the
                // move. It moves the in-memory list at once and swaps the stored positions in the
                // background.
                new ReorderListsBackgroundThread(viewHolder.getAdapterPosition(), target.getAdapterPosition()).execute();
                listsAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // Returning true tells ItemTouchHelper the move was accepted, so dragging
                // continues from the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
    }

    private void setupNavigationMenu() {
        toolbar.setNavigationIcon(R.drawable.ic_action_menu_lists);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the lists drawer from the left edge (start side) when the toolbar's menu
                // icon is tapped.
                listsDrawer.openDrawer(Gravity.START);
            }
        });
    }

    private void setupActionListeners() {

        dueTodayNavigationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows Today at once and closes the drawer 100 ms later.
                showMyDayFragment();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listsDrawer.closeDrawer(navigationView);
                    }
                }, 100);
            }
        });

        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer closes first and the new-list dialog appears 300 ms later.
                listsDrawer.closeDrawers();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addListDialog();
                    }
                }, 300);
            }
        });

        addTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs a three-step chain: the button scales down, after 200 ms it is removed, and
                // 100 ms after that the panel appears with focus, keyboard, and the app bar
                // collapsed.
                addTaskButton.startAnimation(scaleBack);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addTaskButton.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addTaskViewHolder.setVisibility(View.VISIBLE);
                                addTaskEditText.requestFocus();
                                inputMethodManager.showSoftInput(addTaskEditText, InputMethodManager.SHOW_IMPLICIT);
                                appBarLayout.setExpanded(false, true);
                            }
                        }, 100);
                    }
                }, 200);
            }
        });

        addTaskEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The panel can only be opened from the add-task button, which onListClickItem
                // shows right after setting tasksListener. On Done the text goes to the open
                // fragment and the field is cleared but keeps focus, so several tasks can be typed
                // in a row.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tasksListener.onCreateNewTask(addTaskEditText.getText().toString());
                    addTaskEditText.setText(null);
                }
                // Returning true consumes every editor action, so actions other than Done do
                // nothing here.
                return true;
            }
        });

        addTaskEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus is the single way the panel closes: text cleared, panel hidden,
                // keyboard dismissed, and the button brought back with a scale-up after 200 ms if
                // it was hidden.
                if (!b) {
                    addTaskEditText.setText(null);
                    addTaskViewHolder.setVisibility(View.GONE);
                    hideKeyboard();
                    if (addTaskButton.getVisibility() == View.GONE)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addTaskButton.setVisibility(View.VISIBLE);
                                addTaskButton.startAnimation(scaleFront);
                            }
                        }, 200);
                }
            }
        });

        cancelAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus lets the focus listener close the panel; the app bar, collapsed
                // when the panel opened, is expanded again.
                addTaskEditText.clearFocus();
                appBarLayout.setExpanded(true, true);
            }
        });
    }

    void hideKeyboard() {
        // Uses the edit text's window token, so the keyboard is dismissed for the window the panel
        // belongs to.
        inputMethodManager.hideSoftInputFromWindow(addTaskEditText.getWindowToken(), 0);
    }

    private void addListDialog() {
        insertDialog.CreateDialog("New list", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Saves the typed name in the background and reopens the drawer after 100 ms so
                // the new row can be seen appearing; cancelling also reopens the drawer.
                new InsertListBackgroundThread(insertDialog.getTextData()).execute();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listsDrawer.openDrawer(Gravity.START);
                    }
                }, 100);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listsDrawer.openDrawer(Gravity.START);
            }
        });
    }

    @Override
    public void onListClickItem(int position) {
        // Records the clicked index as the open list, shows its name as the title, and swaps in a
        // TasksFragment for its id and name; that fragment also becomes tasksListener, so the
        // add-task panel feeds it.
        currentList = position;
        collapsingToolbarLayout.setTitle(lists.get(position).list_name);
        TasksFragment tasksFragment = TasksFragment.newInstance(lists.get(position).list_id, lists.get(position).list_name);
        tasksListener = tasksFragment;
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.tasks_scroll, tasksFragment).commit();
        if (addTaskButton.getVisibility() == View.GONE)
            addTaskButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeDrawers() {
        // Closes the drawer after 100 ms rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listsDrawer.closeDrawer(navigationView);
            }
        }, 100);
    }

    @Override
    public void notificationItemChange(int listID) {
        // Skips the refresh while no list is open, since the refresh replaces
        // lists.get(currentList) and -1 would be out of range.
        if (currentList != -1) {
            new NotificationItemChangeBackgroundThread(listID).execute();
        }
    }

    @Override
    public void onListUpdateName() {
        // After 350 ms, opens an edit dialog prefilled with the open list's name; confirming saves
        // the new name for the entry at currentList.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                insertDialog.CreateDialog("Edit list", lists.get(currentList).list_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new UpdateListNameBackgroundThread(insertDialog.getTextData(), currentList).execute();
                    }
                }, null);
            }
        }, 350);

    }

    @Override
    public void onListRemove(final int listID) {
        // After 350 ms, asks for confirmation with a fresh RemoveDialog; only the positive button
        // deletes, by the given list id.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeListDialog = new RemoveDialog(MainActivity.this);
                removeListDialog.CreateDialog("Are you sure?", "You won't be able to undone this!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new DeleteListBackgroundThread(listID).execute();
                    }
                }, null);
            }
        }, 350);

    }

    /**
     * Handles one drag step: the list moves in memory in onPreExecute, on the caller's thread, and
     * the two affected rows get their stored positions swapped in the background.
     */
    private class ReorderListsBackgroundThread extends AsyncTask<Void, Void, Void> {

        int current;
        int next;
        ListModel listModel, nextListModel;

        ReorderListsBackgroundThread(int current, int next) {
            this.current = current;
            this.next = next;
        }

        @Override
        protected void onPreExecute() {
            // The in-memory list moves here, on the main thread, as the adapter is told of the
            // move, and the open list's index follows it.
            listModel = lists.get(current);
            nextListModel = lists.get(next);
            lists.remove(current);
            lists.add(next, listModel);
            // Keeps currentList pointing at the open list: e.g. open list at 3 dragged to 2 gives
            // currentList 2; if 2 was open while 3 was dragged over it, currentList becomes 3.
            if (currentList == current) currentList = next;
            else if (currentList == next) currentList = current;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            updatePosition(current, next);
            return null;
        }

        private void updatePosition(int current, int next) {
            try {
                // Stored positions equal the list indexes, so the dragged list gets next and the
                // displaced one gets current. For neighbours such as 2 and 3, removing at 2 and
                // inserting at 3 is the same as this swap.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String query = "UPDATE simpler_lists SET list_position=? WHERE list_id=?";
                db.execSQL(query, new Object[]{next, listModel.list_id});
                db.execSQL(query, new Object[]{current, nextListModel.list_id});
                db.close();
            } catch (SQLException e) {
                Log.d("Error Reordering Lists", e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Deletes a list row by id in the background, then drops the entry at currentList from memory
     * and returns to Today.
     */
    private class DeleteListBackgroundThread extends AsyncTask<Void, Void, Void> {

        int listID;

        DeleteListBackgroundThread(int listID) {
            this.listID = listID;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String query = "DELETE FROM simpler_lists WHERE list_id=?";
                db.execSQL(query, new Object[]{listID});
            } catch (SQLException e) {
                Log.d("Error Deleting List", e.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Memory removal uses currentList rather than listID, so the deleted list is expected
            // to be the open one.
            lists.remove(currentList);
            listsAdapter.notifyItemRemoved(currentList);
            // Rebinds every row from the removed index to the end, since the rows after it have
            // moved up by one.
            listsAdapter.notifyItemRangeChanged(currentList, lists.size());
            showMyDayFragment();
            noListsCreated();
        }
    }

    /**
     * Reloads a single list row with a fresh task counter after its tasks change, and replaces the
     * open entry with it.
     */
    private class NotificationItemChangeBackgroundThread extends AsyncTask<Void, ListModel, Void> {

        int listID;

        NotificationItemChangeBackgroundThread(int listID) {
            this.listID = listID;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The left join with count(task_id) yields 0 for a list without tasks, and
                // grouping by list_id gives one row per list.
                String query = "select simpler_lists.*, count(simpler_tasks.task_id) as task_counter from simpler_lists left join simpler_tasks" +
                        " on simpler_tasks.task_list = simpler_lists.list_id where simpler_lists.list_id='" + listID + "' group by simpler_lists.list_id";
                Cursor result = db.rawQuery(query, null);
                // With no matching row nothing is published and the old entry stays, though
                // onPostExecute still rebinds that row.
                if (result.getCount() != 0) {
                    result.moveToFirst();
                    publishProgress(new ListModel(result));
                }
                result.close();
                db.close();
            } catch (SQLException e) {
                Log.d("Error Upd. List Item", e.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ListModel... values) {
            super.onProgressUpdate(values);
            // Removes the current object at currentList and, if found, puts the reloaded model at
            // that same index, so the listID passed in is expected to belong to the open list.
            if (lists.remove(lists.get(currentList)))
                lists.add(currentList, values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listsAdapter.notifyItemChanged(currentList);
        }
    }

    /**
     * Saves a new name for the list at the given index, updates the in-memory model once the write
     * succeeds, then rebinds the row.
     */
    private class UpdateListNameBackgroundThread extends AsyncTask<Void, Void, Void> {

        String list_name;
        int position;

        UpdateListNameBackgroundThread(String list_name, int position) {
            this.position = position;
            this.list_name = list_name;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String query = "UPDATE simpler_lists SET list_name=? WHERE list_id=?";
                db.execSQL(query, new Object[]{list_name, lists.get(position).list_id});
                // The in-memory name changes only after execSQL returns, on the main thread. A
                // thrown SQLException leaves the old name in place.
                publishProgress();
            } catch (SQLException e) {
                Log.d("Error Updating L. Name", e.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            lists.get(position).list_name = list_name;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            listsAdapter.notifyItemChanged(position);
            // Reopens the open list so the toolbar title and the fragment pick up the new name.
            onListClickItem(currentList);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Adds a new list as the last row: inserts it, reads it back with its task counter, and
     * appends the model on the main thread.
     */
    private class InsertListBackgroundThread extends AsyncTask<Void, ListModel, Void> {

        String list_name;

        InsertListBackgroundThread(String list_name) {
            this.list_name = list_name;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("list_name", list_name);

                // The new list's position is the current count, e.g. three lists at positions 0 to
                // 2 give the new one position 3, so it sorts last.
                values.put("list_position", lists.size());

                // insert returns the generated row id, which the follow-up select uses to read the
                // full row with a counter of 0.
                long id = db.insert("simpler_lists", null, values);

                String querySelect = "select simpler_lists.*, count(simpler_tasks.task_id) as task_counter from simpler_lists left join simpler_tasks on " +
                        "simpler_lists.list_id = simpler_tasks.task_list WHERE simpler_lists.list_id = '" + id + "' " +
                        "group by simpler_lists.list_id ORDER BY list_position ASC ";

                Cursor result = db.rawQuery(querySelect, null);
                result.moveToFirst();
                publishProgress(new ListModel(result));
                result.close();
            } catch (Exception e) {
                Log.d("Error Inserting Lists: ", e.toString());
            }
            db.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(ListModel... values) {
            super.onProgressUpdate(values);
            lists.add(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // the new list was appended, so it sits at the last index
            listsAdapter.notifyItemInserted(lists.size() - 1);
            noListsCreated();
        }
    }

    /**
     * Loads every list with its task counter in stored position order, clears the in-memory array,
     * and appends rows one by one through onProgressUpdate on the main thread.
     */
    private class GetListsBackgroundThread extends AsyncTask<Void, ListModel, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String query = "select simpler_lists.*, count(simpler_tasks.task_id) as task_counter from simpler_lists left join simpler_tasks on simpler_lists.list_id = simpler_tasks.task_list group by simpler_lists.list_id ORDER BY list_position ASC";
                Cursor result = db.rawQuery(query, null);
                if (lists != null) lists.clear();
                result.moveToFirst();
                while (!result.isAfterLast()) {
                    publishProgress(new ListModel(result));
                    result.moveToNext();
                }
                result.close();
                db.close();
            } catch (Exception e) {
                Log.d("Error Fetching Lists: ", e.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ListModel... values) {
            lists.add(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // One full refresh after all rows are appended, then the empty-drawer message is shown
            // or hidden by the final count.
            listsAdapter.notifyDataSetChanged();
            noListsCreated();
        }
    }


}
