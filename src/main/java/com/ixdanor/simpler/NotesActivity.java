/*
 * Lets the user view and edit the notes of one row in simpler_tasks. onCreate reads the task id
 * and title from the launching intent, binds the notes field, then starts a background load that
 * queries task_notes and hands the value to the UI thread through publishProgress. Pressing the
 * toolbar home button starts a background save that writes the field's text, or NULL when it is
 * empty, and finishes the activity once the write returns. Both tasks share taskID, taskNotesField
 * and the DBHelper singleton.
 */
package com.ixdanor.simpler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixdanor.simpler.db.DBHelper;

public class NotesActivity extends AppCompatActivity {
    EditText taskNotesField;
    DBHelper dbHelper;
    String taskID;
    InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        dbHelper = DBHelper.getInstance(this);
        // Both extras must be present; otherwise taskID stays null and the title is left as it is.
        if (getIntent().hasExtra("taskID") && (getIntent().hasExtra("taskName"))) {
            taskID = getIntent().getStringExtra("taskID");
            setTitle(getIntent().getStringExtra("taskName"));
        }
        // registerUI runs before the load is started so taskNotesField is set by the time
        // onProgressUpdate appends to it.
        registerUI();
        new GetNotesBackgroundThread().execute();
        // Used only by hideKeyboard, which runs from the save task's onPreExecute.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled; any other item returns false, marking it unhandled.
        boolean returned = false;
        if (item.getItemId() == android.R.id.home) {
            // Saving takes the place of plain up navigation: the activity closes from
            // onPostExecute, only after the write has returned.
            new InsertNotesBackgroundThread().execute();
            returned = true;
        }
        return returned;
    }

    private void registerUI() {
        taskNotesField = findViewById(R.id.task_notes_field);
    }

    void hideKeyboard(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private class InsertNotesBackgroundThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the keyboard is dismissed before the write
            // starts.
            hideKeyboard(taskNotesField);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Empty text is stored as NULL rather than "", so a later load gets null and appends
            // nothing.
            if (!(taskNotesField.getText().toString().equals(""))) {
                // The boolean from writeDB is not checked; an SQLException is only logged inside
                // writeDB and finish still runs.
                dbHelper.writeDB("UPDATE simpler_tasks SET task_notes=? WHERE task_id=?", new Object[]{taskNotesField.getText().toString(), taskID});
            } else {
                dbHelper.writeDB("UPDATE simpler_tasks SET task_notes=NULL WHERE task_id=?", new Object[]{taskID});
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            finish();
        }
    }

    private class GetNotesBackgroundThread extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // An empty id skips the query and leaves the field empty.
            if (!(taskID.equals(""))) {
                try {
                    SQLiteDatabase database = dbHelper.getReadableDatabase();
                    String getNotesQuery = "SELECT task_notes FROM simpler_tasks WHERE task_id=? ";
                    Cursor c = database.rawQuery(getNotesQuery, new String[]{taskID});
                    // getColumnIndex checks that the result set has the column, not that a row was
                    // found.
                    if (c.getColumnIndex("task_notes") != -1) {
                        c.moveToFirst();
                        // Column 0 is task_notes, the only column selected; publishProgress
                        // carries it to onProgressUpdate on the UI thread.
                        publishProgress(c.getString(0));
                    }
                    c.close();
                    // Closing releases only the extra reference that DBHelper.getReadableDatabase
                    // took for this caller.
                    database.close();
                } catch (SQLException e) {
                    Log.d("Err Getting Notes", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // NULL notes append nothing. A field that already holds text, as restored after a
            // rotation, keeps it.
            if (values[0] != null && taskNotesField.length() == 0) {
                taskNotesField.append(values[0]);
            }
        }
    }
}
