/*
 * Builds a subtask from a cursor row read by column index: id, name, status, position, owning task
 * id. The setter changes the status only in memory.
 */
package com.ixdanor.simpler.models;

import android.database.Cursor;

public class SubTaskModel {
    public int subtask_id, subtask_task, subtask_position, subtask_status;
    public String subtask_name;

    public SubTaskModel(Cursor result) {
        subtask_id = result.getInt(0);
        subtask_name = result.getString(1);
        subtask_status = result.getInt(2);
        subtask_position = result.getInt(3);
        subtask_task = result.getInt(4);
    }

    public void setSubtask_status(int subtask_status) {
        this.subtask_status = subtask_status;
    }
}
