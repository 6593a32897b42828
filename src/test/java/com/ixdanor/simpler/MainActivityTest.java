/*
 * Drives MainActivity end to end under Robolectric through SimplerTestBase. Each test seeds the
 * SQLite tables with insert, launches the activity with start, and acts through the drawer,
 * toolbar menu, dialogs and task rows. It then calls idle so that posted work and inline
 * AsyncTasks have finished before it checks the views and re-reads the database with query. start
 * must run before openList, listMenu or tasks, because main and drawerLists are only set there.
 * The tests cover the drawer's names and counters; opening, renaming, deleting and reordering
 * lists; the Today view; adding, ticking, swiping and reordering tasks; and the reminder alarms
 * that ticking cancels or restores.
 */
package com.ixdanor.simpler;

import static android.support.v7.app.AlertDialog.BUTTON_NEGATIVE;
import static android.support.v7.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivityTest extends SimplerTestBase {

    /**
     * Uses the same yyyy-MM-dd form that the tests store in task_due_date, so a task inserted with
     * this value counts as due today; it is computed once, when the class loads.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

    MainActivity main;
    RecyclerView drawerLists;

    /**
     * Builds a fresh MainActivity and caches it together with its drawer RecyclerView; calling it
     * a second time replaces both, so later checks read the new instance and the lists it loaded
     * from the database.
     */
    MainActivity start() {
        main = startMain();
        drawerLists = main.findViewById(R.id.lists_recycler_view);
        return main;
    }

    RecyclerView tasks() {
        return main.findViewById(R.id.tasks_recycler_view);
    }

    /**
     * Clicks the drawer row, which ListsAdapter hands to onListClickItem with its adapter
     * position; the row must already be laid out, since row reads it through
     * findViewHolderForAdapterPosition.
     */
    void openList(int position) {
        row(drawerLists, position).performClick();
        idle();
    }

    /**
     * Fires the toolbar item by id without opening the overflow menu, then idles so the dialog or
     * change it starts is in place before the test looks for it.
     */
    void listMenu(int item) {
        main.toolbar.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void opensOnTodayWithTheStoredListsInTheDrawer() {
        // The returned row id becomes the task's task_list, which attaches Milk to Groceries, so
        // the drawer counter reads 1.
        long list = insert("simpler_lists", "list_name", "Groceries", "list_position", 0);
        insert("simpler_tasks", "task_name", "Milk", "task_list", list);
        start();

        assertEquals("Today", main.collapsingToolbarLayout.getTitle().toString());
        assertEquals(new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH).format(new Date()), main.todayDate.getText().toString());
        assertEquals("Groceries", text(row(drawerLists, 0), R.id.lists_item_name));
        assertEquals("1", text(row(drawerLists, 0), R.id.lists_item_counter));
        // The message stays GONE because at least one list is stored.
        assertEquals(View.GONE, main.findViewById(R.id.message_no_lists_created).getVisibility());
    }

    @Test
    public void withNoListsTheDrawerSaysSo() {
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_no_lists_created).getVisibility());
        assertEquals(View.GONE, drawerLists.getVisibility());
    }

    @Test
    public void createsAListFromTheDrawer() {
        start();
        main.findViewById(R.id.add_list_button).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        // The Add button starts disabled and is enabled by typing a name, so an empty name cannot
        // be confirmed.
        assertFalse(dialog.getButton(BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.add_list_edit_text)).setText("Work");
        assertTrue(dialog.getButton(BUTTON_POSITIVE).isEnabled());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Work", text(row(drawerLists, 0), R.id.lists_item_name));
        assertEquals("0", text(row(drawerLists, 0), R.id.lists_item_counter));
        // The table was empty before, so the first row query reads is the new list.
        assertEquals("Work", query("SELECT list_name FROM simpler_lists"));
    }

    @Test
    public void opensAListFromTheDrawer() {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        insert("simpler_tasks", "task_name", "Report", "task_list", list, "task_position", 0);
        start();
        openList(0);

        assertEquals("Work", main.collapsingToolbarLayout.getTitle().toString());
        assertEquals("Report", text(row(tasks(), 0), R.id.task_title));
        // The add-task button shows inside a list; the Today test expects GONE for the same
        // button.
        assertEquals(View.VISIBLE, main.addTaskButton.getVisibility());
    }

    @Test
    public void leavingAListBeforeItHasLoadedShowsToday() {
        insert("simpler_lists", "list_name", "Work", "list_position", 0);
        start();
        // The list's loading work is held back while Today is chosen, then run; the title must
        // still read Today, so a late result for the list must not retitle the screen.
        List<Runnable> loading = holdBackground();
        openList(0);
        main.dueTodayNavigationMenu.performClick();
        idle();
        runHeld(loading);
        assertEquals("Today", main.collapsingToolbarLayout.getTitle().toString());
    }

    @Test
    public void anEmptyListSaysSo() {
        insert("simpler_lists", "list_name", "Work", "list_position", 0);
        start();
        openList(0);
        // A list with no tasks shows its empty message instead of rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_empty_list).getVisibility());
    }

    @Test
    public void renamesTheOpenList() {
        insert("simpler_lists", "list_name", "Work", "list_position", 0);
        start();
        openList(0);
        listMenu(R.id.list_menu_rename_list);
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.add_list_edit_text);
        // The rename dialog reuses the add-list field, prefilled with the current name.
        assertEquals("Work", name.getText().toString());
        name.setText("Job");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();

        // One rename reaches the database, the drawer row and the toolbar title.
        assertEquals("Job", query("SELECT list_name FROM simpler_lists"));
        assertEquals("Job", text(row(drawerLists, 0), R.id.lists_item_name));
        assertEquals("Job", main.collapsingToolbarLayout.getTitle().toString());
    }

    @Test
    public void deletesTheOpenListWithItsTasks() {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        insert("simpler_tasks", "task_name", "Report", "task_list", list);
        start();
        openList(0);
        listMenu(R.id.list_menu_delete_list);
        latestDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();

        // Deleting the list also removes its task rows, returns to Today and, with no lists left,
        // shows the no-lists message.
        assertNull(query("SELECT list_id FROM simpler_lists"));
        assertNull(query("SELECT task_id FROM simpler_tasks"));
        assertEquals("Today", main.collapsingToolbarLayout.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_no_lists_created).getVisibility());
    }

    @Test
    public void reorderedListsKeepTheirOrderAfterARestart() throws Exception {
        // The lists sort by list_position ascending: First, at -1, is row 0, so openList opens
        // First, as the rename dialog later confirms.
        insert("simpler_lists", "list_name", "First", "list_position", -1);
        insert("simpler_lists", "list_name", "Second", "list_position", 0);
        start();
        openList(0);
        // Moves row 0 onto row 1 through the attached ItemTouchHelper callback, rebinds the rows,
        // then runs the held database writes.
        drag(drawerLists, 0, 1);
        assertEquals("Second", text(row(drawerLists, 0), R.id.lists_item_name));
        // The open list moved with the drag, and its menu still edits it.
        listMenu(R.id.list_menu_rename_list);
        assertEquals("First", ((EditText) latestDialog().findViewById(R.id.add_list_edit_text)).getText().toString());

        // A second start reads the lists back from the database, so this order holds only if the
        // drag stored the new positions.
        start();
        assertEquals("Second", text(row(drawerLists, 0), R.id.lists_item_name));
        assertEquals("First", text(row(drawerLists, 1), R.id.lists_item_name));
    }

    @Test
    public void todayFromTheDrawerHeaderShowsOpenTasksDueToday() {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        // Of the three tasks only Due is both open and due today: Done has task_status 1 and Later
        // has a far date, so Today shows exactly one row.
        insert("simpler_tasks", "task_name", "Due", "task_list", list, "task_due_date", TODAY);
        insert("simpler_tasks", "task_name", "Done", "task_list", list, "task_due_date", TODAY, "task_status", 1);
        insert("simpler_tasks", "task_name", "Later", "task_list", list, "task_due_date", "2999-01-01");
        start();
        openList(0);
        main.dueTodayNavigationMenu.performClick();
        idle();

        RecyclerView today = main.findViewById(R.id.myday_recyclerview);
        assertEquals("Today", main.collapsingToolbarLayout.getTitle().toString());
        assertEquals(1, today.getAdapter().getItemCount());
        assertEquals("Due", text(row(today, 0), R.id.task_title));
        // The add-task button is hidden on Today.
        assertEquals(View.GONE, main.addTaskButton.getVisibility());
    }

    @Test
    public void addsATaskWithDoneOnTheKeyboard() {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        // More tasks than the screen holds: the new one must still show at the top.
        for (int i = 0; i < 30; i++)
            insert("simpler_tasks", "task_name", "Old", "task_list", list, "task_position", i);
        // Each Old row has its own task_position, from 0 to 29.
        start();
        openList(0);
        main.addTaskButton.performClick();
        idle();
        assertEquals(View.VISIBLE, main.addTaskViewHolder.getVisibility());
        main.addTaskEditText.setText("New");
        // Sends the keyboard's Done action, which submits the typed name as the Enter key would.
        main.addTaskEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        // The new task appears at the top, above the thirty existing ones.
        assertEquals("New", text(row(tasks(), 0), R.id.task_title));
        assertEquals("Old", text(row(tasks(), 1), R.id.task_title));
        // 30 existing tasks plus the new one give the counter 31.
        assertEquals("31", text(row(drawerLists, 0), R.id.lists_item_counter));
    }

    @Test
    public void tickingATaskCompletesItAndCancelsItsReminderUntilUnticked() {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        // The reminder is one hour ahead, 3600_000 ms, and is stored as the Date's toString text,
        // because insert passes each value through String.valueOf.
        long task = insert("simpler_tasks", "task_name", "Report", "task_list", list,
                "task_reminder", new Date(System.currentTimeMillis() + 3600_000));
        start();
        openList(0);
        // The shadow records the alarms set through AlarmManager, so the test can count them.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        row(tasks(), 0).findViewById(R.id.task_status_checkbox).performClick();
        idle();
        assertEquals("1", query("SELECT task_status FROM simpler_tasks WHERE task_id=?", task));
        // Ticking stores status 1 and leaves no alarm scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        row(tasks(), 0).findViewById(R.id.task_status_checkbox).performClick();
        idle();
        assertEquals("0", query("SELECT task_status FROM simpler_tasks WHERE task_id=?", task));
        // Unticking stores status 0 and schedules exactly one alarm again, for the stored
        // reminder.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void tickingATaskOnTodayCompletesItAndTakesItOff() {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        long task = insert("simpler_tasks", "task_name", "Due", "task_list", list, "task_due_date", TODAY);
        start();
        // Today is the opening screen, so the row is taken from myday_recyclerview without opening
        // a list.
        RecyclerView today = main.findViewById(R.id.myday_recyclerview);
        row(today, 0).findViewById(R.id.task_status_checkbox).performClick();
        idle();

        assertEquals("1", query("SELECT task_status FROM simpler_tasks WHERE task_id=?", task));
        // Once its only due task is done, Today shows its empty-day message.
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_empty_day).getVisibility());

        // A task due today that shows later, in the ticked row's place, stays open.
        long later = insert("simpler_tasks", "task_name", "Later", "task_list", list, "task_due_date", TODAY);
        // Pausing and resuming reloads Today; the new task, shown in the ticked row's place, must
        // stay open and take row 0.
        mainController.pause().resume();
        idle();
        assertEquals("0", query("SELECT task_status FROM simpler_tasks WHERE task_id=?", later));
        assertEquals("Later", text(row(today, 0), R.id.task_title));
    }

    @Test
    public void tickingARepeatingTaskRollsItForward() {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        // Due 2030-01-31 and repeating monthly, the task rolls to 2030-02-28: adding one month
        // clamps to the last day of February, since 2030 is not a leap year.
        long task = insert("simpler_tasks", "task_name", "Pay rent", "task_list", list, "task_due_date", "2030-01-31", "task_repeater", "month");
        start();
        openList(0);
        row(tasks(), 0).findViewById(R.id.task_status_checkbox).performClick();
        idle();

        // The old due date is logged in history in Mon dd, yyyy form, while the task stays open.
        assertEquals("Jan 31, 2030", query("SELECT history_due_date FROM simpler_history WHERE history_task=?", task));
        assertEquals("2030-02-28", query("SELECT task_due_date FROM simpler_tasks WHERE task_id=?", task));
        assertEquals("0", query("SELECT task_status FROM simpler_tasks WHERE task_id=?", task));
    }

    @Test
    public void swipingATaskLeftDeletesItOnlyWhenConfirmed() throws Exception {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        // Tasks show the higher task_position first, so Drop, at 1, is row 0.
        insert("simpler_tasks", "task_name", "Keep", "task_list", list, "task_position", 0);
        insert("simpler_tasks", "task_name", "Drop", "task_list", list, "task_position", 1);
        start();
        openList(0);
        // The first, confirmed swipe deletes Drop; the second swipe hits Keep and is cancelled.
        swipeLeft(tasks(), 0);
        latestDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        swipeLeft(tasks(), 0);
        latestDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();

        // group_concat joins every remaining name, so Keep alone proves exactly one row is left.
        assertEquals("Keep", query("SELECT group_concat(task_name) FROM simpler_tasks"));
        assertEquals(1, tasks().getAdapter().getItemCount());
        assertEquals("Keep", text(row(tasks(), 0), R.id.task_title));
        // The drawer counter falls from 2 to 1.
        assertEquals("1", text(row(drawerLists, 0), R.id.lists_item_counter));
    }

    @Test
    public void swipingATaskLeftOnTodayDeletesIt() throws Exception {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        insert("simpler_tasks", "task_name", "Due", "task_list", list, "task_due_date", TODAY);
        start();
        RecyclerView today = main.findViewById(R.id.myday_recyclerview);
        // A swipe on Today also asks for confirmation before it deletes.
        swipeLeft(today, 0);
        latestDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();

        assertNull(query("SELECT task_id FROM simpler_tasks"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_empty_day).getVisibility());
    }

    @Test
    public void reorderedTasksKeepTheirOrderAfterAReload() throws Exception {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        // With the higher position on top, First is row 0 and Second row 1, until the drag swaps
        // them.
        insert("simpler_tasks", "task_name", "Second", "task_list", list, "task_position", 0);
        insert("simpler_tasks", "task_name", "First", "task_list", list, "task_position", 1);
        start();
        openList(0);
        drag(tasks(), 0, 1);
        assertEquals("Second", text(row(tasks(), 0), R.id.task_title));
        // A task added after the move goes on top, and stays there.
        main.tasksListener.onCreateNewTask("Third");
        idle();

        // Reopening the list reloads it from the database, so the order checked is the stored one.
        openList(0);
        assertEquals("Third", text(row(tasks(), 0), R.id.task_title));
        assertEquals("Second", text(row(tasks(), 1), R.id.task_title));
        assertEquals("First", text(row(tasks(), 2), R.id.task_title));
    }

    @Test
    public void tappingATaskOpensItsScreen() {
        long list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
        long task = insert("simpler_tasks", "task_name", "Report", "task_list", list);
        start();
        openList(0);
        // A tap on the task row opens the task screen.
        row(tasks(), 0).performClick();

        // The shadow records the started intent without running TaskActivity; Task carries the row
        // id as a string and ListName carries the list's name.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(task), started.getStringExtra("Task"));
        assertEquals("Work", started.getStringExtra("ListName"));
    }
}
