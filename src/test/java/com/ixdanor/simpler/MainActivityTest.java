package com.ixdanor.simpler;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivityTest extends SimplerTestBase {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTodayWithTheStoredListsInTheDrawer() {
        long list = insert("simpler_lists", "list_name", "Groceries", "list_position", 0);
        insert("simpler_tasks", "task_name", "Milk", "task_list", list);
        MainActivity main = startMain();

        assertEquals("Today", main.collapsingToolbarLayout.getTitle().toString());
        assertEquals(new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH).format(new Date()), main.todayDate.getText().toString());
        RecyclerView lists = main.findViewById(R.id.lists_recycler_view);
        View row = lists.getChildAt(0);
        assertEquals("Groceries", text(row, R.id.lists_item_name));
        assertEquals("1", text(row, R.id.lists_item_counter));
        assertEquals(View.GONE, main.findViewById(R.id.message_no_lists_created).getVisibility());
    }
}
