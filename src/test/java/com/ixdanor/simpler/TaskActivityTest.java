/*
 * Tests TaskActivity's detail screen. Before each test, aList stores a list named Work; task
 * inserts a Report task in it with the given extra columns and opens it, setting controller and
 * screen. shown, visibility and menu all read screen, so task or an explicit openTask must run
 * first. The tests cover the dates card, history and subtasks; storing the title when the field
 * loses focus; the due-date picker and repeat popup; the delete buttons and their alarm; adding,
 * ticking, reordering and swiping subtasks; the notes round trip through NotesActivity; and
 * completing repeating and plain tasks.
 */
package com.ixdanor.simpler;

import static android.support.v7.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdanor.simpler.db.DBHelper;
import com.ixdanor.simpler.services.AlarmCreator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskActivityTest extends SimplerTestBase {

    long list;
    ActivityController<TaskActivity> controller;
    TaskActivity screen;

    @Before
    public void aList() {
        // Runs before each test, so every task can use this id as its task_list.
        list = insert("simpler_lists", "list_name", "Work", "list_position", 0);
    }

    /** A task named Report in the list, with the given columns, opened in TaskActivity. */
    long task(Object... columnsAndValues) {
        // Caller pairs go after these defaults, and ContentValues keeps the last value for a
        // column, so a caller could override either one.
        List<Object> values = new ArrayList<>(Arrays.asList("task_name", "Report", "task_list", list));
        values.addAll(Arrays.asList(columnsAndValues));
        long task = insert("simpler_tasks", values.toArray());
        controller = openTask(task);
        screen = controller.get();
        return task;
    }

    String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Fires the toolbar item by id, then idles so its work and any toast are done.
     */
    void menu(int item) {
        screen.toolbar.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void showsTheTaskWithItsCardSubtasksAndHistory() {
        // Rows are inserted directly rather than through task, so the subtask and history exist
        // before the screen opens and loads them.
        long id = insert("simpler_tasks", "task_name", "Report", "task_list", list, "task_notes", "Two pages",
                "task_due_date", "2030-01-30", "task_repeater", "week");
        insert("simpler_subtasks", "subtask_name", "Outline", "subtask_task", id, "subtask_position", 0);
        insert("simpler_history", "history_completed_date", "Jan 23, 2030 10:00 AM", "history_due_date", "Jan 23, 2030", "history_task", id);
        screen = openTask(id).get();

        assertEquals("Report", shown(R.id.task_details_title));
        assertEquals("Two pages", shown(R.id.task_details_notes));
        assertEquals(View.VISIBLE, visibility(R.id.task_alarms_card_view));
        // With no reminder stored, the reminder status line is hidden.
        assertEquals(View.GONE, visibility(R.id.task_reminder_status));
        // 2030-01-30 is shown as Wed, Jan 30, 2030, and the stored week is shown as Every Week.
        assertEquals("Wed, Jan 30, 2030", shown(R.id.task_due_date));
        assertEquals("Every Week", shown(R.id.task_repeater));
        assertEquals("Outline", text(row(screen.subTasksRecyclerView, 0), R.id.subtask_title_name));
        assertEquals("Jan 23, 2030 10:00 AM", text(row(screen.historyRecyclerView, 0), R.id.task_history_item_date));
        assertEquals(View.GONE, visibility(R.id.message_empty_history));
        // The screen title comes from the ListName extra that openTask passes.
        assertEquals("Work", screen.getTitle().toString());
    }

    @Test
    public void aTaskWithNothingSetHidesTheCardAndHasNoHistory() {
        task();
        // With no due date, reminder or repeater, the card is hidden; with no history rows, the
        // empty message shows.
        assertEquals(View.GONE, visibility(R.id.task_alarms_card_view));
        assertEquals(View.VISIBLE, visibility(R.id.message_empty_history));
    }

    @Test
    public void aPassedDueDateIsStruckThrough() {
        // A due date already past gets the strike-through paint flag.
        task("task_due_date", "2001-01-01");
        TextView dueDate = screen.findViewById(R.id.task_due_date);
        assertTrue((dueDate.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void storesTheTitleWhenTheFieldLosesFocus() {
        long id = task();
        // A reader of the shared database, open while the title is written.
        Cursor reading = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT task_name FROM simpler_tasks", null);
        EditText title = screen.findViewById(R.id.task_details_title);
        // No idle runs between the focus change and the query, so the title is written by the time
        // clearFocus returns; AsyncTask work runs inline in these tests.
        title.requestFocus();
        title.setText("Annual report");
        title.clearFocus();
        assertEquals("Annual report", query("SELECT task_name FROM simpler_tasks WHERE task_id=?", id));
        // The cursor opened before the write can still read, so the write leaves the shared
        // database open.
        assertTrue(reading.moveToFirst());
        reading.close();

        // A rotation keeps the title as it was, once.
        screen = controller.recreate().get();
        // After the rotation the screen shows the edited title, once.
        idle();
        assertEquals("Annual report", shown(R.id.task_details_title));
    }

    @Test
    public void setsADueDateFromThePicker() {
        long id = task();
        screen.findViewById(R.id.task_set_duedate).performClick();
        // The latest dialog is the due-date picker, whose months are zero-based: month 2 is March.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 2, 5);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();

        // The date is stored as 2030-03-05 and shown as Tue, Mar 05, 2030.
        assertEquals("2030-03-05", query("SELECT task_due_date FROM simpler_tasks WHERE task_id=?", id));
        assertEquals("Tue, Mar 05, 2030", shown(R.id.task_due_date));
        // Setting a due date brings the hidden card back.
        assertEquals(View.VISIBLE, visibility(R.id.task_alarms_card_view));
    }

    @Test
    public void storesEachRepeatFromThePopupAsTheRepeaterReadsIt() throws Exception {
        long id = task();
        // The popup position i matches stored[i] and display[i], so the order of the popup's items
        // is checked too.
        String[] stored = {"day", "week", "month", "year"};
        String[] display = {"Every Day", "Every Week", "Every Month", "Every Year"};
        for (int i = 0; i < stored.length; i++) {
            screen.findViewById(R.id.task_set_repeater).performClick();
            idle();
            // The popup's list is found by walking its content view.
            ListView items = findListView(shadowOf(app).getLatestPopupWindow().getContentView());
            items.performItemClick(null, i, i);
            // The choice is stored on a thread of its own, which then has the main thread show it.
            for (int wait = 0; wait < 200 && !display[i].equals(shown(R.id.task_repeater)); wait++) {
                // Polls up to 200 times, 10 ms apart, giving the background thread about two
                // seconds to store the choice.
                Thread.sleep(10);
                idle();
            }
            assertEquals(stored[i], query("SELECT task_repeater FROM simpler_tasks WHERE task_id=?", id));
            assertEquals(display[i], shown(R.id.task_repeater));
        }
    }

    /**
     * Searches depth-first and returns the first ListView found, or null when there is none.
     */
    static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theDeleteButtonsClearTheirPartsAndTheReminderAlarm() {
        // The alarm is scheduled by hand, so the reminder's delete button has one to cancel.
        Date reminder = new Date(System.currentTimeMillis() + 3600_000);
        long id = task("task_reminder", reminder.toString(), "task_due_date", "2030-01-30", "task_repeater", "day");
        AlarmCreator.getInstance(app).Builder(reminder, (int) id);
        screen.findViewById(R.id.task_delete_reminder).performClick();
        screen.findViewById(R.id.task_delete_due_date).performClick();
        screen.findViewById(R.id.task_delete_repeater).performClick();
        idle();

        // coalesce returns the first non-null of the three columns, so null means the buttons
        // cleared all of them.
        assertNull(query("SELECT coalesce(task_reminder, task_due_date, task_repeater) FROM simpler_tasks WHERE task_id=?", id));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals(View.GONE, visibility(R.id.task_alarms_card_view));
    }

    @Test
    public void addsTicksUnticksAndReordersSubtasks() throws Exception {
        long id = task();
        addSubtask("Outline");
        addSubtask("Draft");
        RecyclerView subtasks = screen.subTasksRecyclerView;
        // The newest subtask goes on top: Draft is row 0 and Outline row 1.
        assertEquals("Draft", text(row(subtasks, 0), R.id.subtask_title_name));
        // Ticking and unticking Outline's row stores status 1 and then 0.
        row(subtasks, 1).findViewById(R.id.subtask_status_checkbox).performClick();
        idle();
        assertEquals("1", query("SELECT subtask_status FROM simpler_subtasks WHERE subtask_name='Outline'"));
        row(subtasks, 1).findViewById(R.id.subtask_status_checkbox).performClick();
        idle();
        assertEquals("0", query("SELECT subtask_status FROM simpler_subtasks WHERE subtask_name='Outline'"));

        // The drag moves Draft below Outline.
        drag(subtasks, 0, 1);
        assertEquals("Outline", text(row(subtasks, 0), R.id.subtask_title_name));
        // A subtask added after the move goes on top, and stays there.
        addSubtask("Review");
        // A freshly opened screen reads the order stored in the database.
        screen = openTask(id).get();
        assertEquals("Review", text(row(screen.subTasksRecyclerView, 0), R.id.subtask_title_name));
        assertEquals("Outline", text(row(screen.subTasksRecyclerView, 1), R.id.subtask_title_name));
        assertEquals("Draft", text(row(screen.subTasksRecyclerView, 2), R.id.subtask_title_name));
    }

    void addSubtask(String name) {
        // The add-subtask dialog reuses the add-list field.
        screen.findViewById(R.id.add_sub_task_button).performClick();
        ((EditText) latestDialog().findViewById(R.id.add_list_edit_text)).setText(name);
        latestDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void swipingASubtaskLeftDeletesItWhenConfirmed() throws Exception {
        // Inserted directly, so the subtask exists before the screen loads.
        long id = insert("simpler_tasks", "task_name", "Report", "task_list", list);
        insert("simpler_subtasks", "subtask_name", "Outline", "subtask_task", id, "subtask_position", 0);
        screen = openTask(id).get();
        RecyclerView subtasks = screen.subTasksRecyclerView;
        swipeLeft(subtasks, 0);
        latestDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();

        assertNull(query("SELECT subtask_id FROM simpler_subtasks"));
        // With no subtasks left, their list is hidden.
        assertEquals(View.GONE, subtasks.getVisibility());
    }

    @Test
    public void notesEditedInNotesActivityShowOnTheTask() {
        long id = task("task_notes", "Two pages");
        // Tapping the notes starts NotesActivity; the task screen is paused and stopped, as if
        // covered by it.
        screen.findViewById(R.id.task_details_notes).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        controller.pause().stop();
        // NotesActivity is built from the recorded intent.
        ActivityController<NotesActivity> notesController = Robolectric.buildActivity(NotesActivity.class, started).setup();
        idle();
        // A rotation after the notes have loaded shows them once.
        NotesActivity notes = notesController.recreate().get();
        idle();
        EditText field = notes.findViewById(R.id.task_notes_field);
        // The notes appear once after the rotation, the title is the task name, and the Up arrow
        // is shown.
        assertEquals("Two pages", field.getText().toString());
        assertEquals("Report", notes.getTitle().toString());
        assertTrue((notes.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        field.setText("Three pages");
        // Pressing Up stores the edited notes and finishes NotesActivity.
        shadowOf(notes).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(notes.isFinishing());

        // Restarting and resuming the task screen reloads the notes from the database.
        controller.restart().resume();
        assertEquals("Three pages", query("SELECT task_notes FROM simpler_tasks WHERE task_id=?", id));
        assertEquals("Three pages", shown(R.id.task_details_notes));
    }

    @Test
    public void completingARepeatingTaskAddsHistoryAndMovesItsDates() {
        Calendar reminder = Calendar.getInstance();
        // 30 January 2030 at 9:00:00, local time; the milliseconds still hold the current time's,
        // which the toString text and the per-second comparison ignore.
        reminder.set(2030, 0, 30, 9, 0, 0);
        long id = task("task_due_date", "2030-01-30", "task_repeater", "week", "task_reminder", reminder.getTime().toString());
        menu(R.id.task_menu_complete);

        // A weekly task logs its old due date in history and moves both the due date and the
        // reminder on by 7 days.
        assertEquals("Jan 30, 2030", query("SELECT history_due_date FROM simpler_history WHERE history_task=?", id));
        assertEquals("2030-02-06", query("SELECT task_due_date FROM simpler_tasks WHERE task_id=?", id));
        reminder.add(Calendar.DATE, 7);
        assertEquals(reminder.getTime().toString(), query("SELECT task_reminder FROM simpler_tasks WHERE task_id=?", id));
        // The alarm is rescheduled to the new reminder, compared to the second.
        assertEquals(reminder.getTimeInMillis() / 1000, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        // The task stays open for its next run, and the screen closes.
        assertEquals("0", query("SELECT task_status FROM simpler_tasks WHERE task_id=?", id));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void completingAPlainTaskMarksItDoneOnce() {
        long id = task();
        menu(R.id.task_menu_complete);
        // A plain task is marked done with no history row, and a toast confirms it.
        assertEquals("1", query("SELECT task_status FROM simpler_tasks WHERE task_id=?", id));
        assertNull(query("SELECT history_id FROM simpler_history"));
        assertEquals("Task Completed!", ShadowToast.getTextOfLatestToast());

        // Completing it again from a freshly opened screen only shows the Already Completed!
        // toast.
        screen = openTask(id).get();
        menu(R.id.task_menu_complete);
        assertEquals("Already Completed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removesTheTaskFromTheMenu() {
        long id = task();
        menu(R.id.task_menu_remove);
        // Remove deletes the task's row and closes the screen.
        assertNull(query("SELECT task_id FROM simpler_tasks WHERE task_id=?", id));
        assertTrue(screen.isFinishing());
    }
}
