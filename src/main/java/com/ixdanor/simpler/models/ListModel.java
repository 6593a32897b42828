package com.ixdanor.simpler.models;

import android.database.Cursor;

public class ListModel {
    public int list_id, list_position;
    public String list_name, task_counter;


    /**
     * The query must return id, name, position and task_counter in this order.
     */
    public ListModel(Cursor result) {
        list_id = result.getInt(0);
        list_name = result.getString(1);
        list_position = result.getInt(2);
        task_counter = result.getString(3);
    }
}
