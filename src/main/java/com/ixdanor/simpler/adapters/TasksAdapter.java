/*
 * Binds TaskModel entries to task rows: a title struck through when task_status is 1, a checkbox,
 * a due date, a repeat icon and a reminder area. Row taps and checkbox taps go to a TasksCallBacks
 * listener with the row's adapter position. Two English-locale formatters, built once per adapter,
 * turn the due and reminder dates into text. onCreateNewTask is part of the interface but is not
 * called from this adapter.
 */
package com.ixdanor.simpler.adapters;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdanor.simpler.R;
import com.ixdanor.simpler.models.TaskModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.ViewHolder> {

    private ArrayList<TaskModel> data = new ArrayList<>();
    private TasksCallBacks listener;
    /**
     * Built once and reused on every bind; binding runs on the main thread, so the shared
     * SimpleDateFormat instances are not used concurrently.
     */
    private SimpleDateFormat reminderDateFormat, dueDateFormat;

    public TasksAdapter(ArrayList<TaskModel> data, TasksCallBacks listener) {
        this.data = data;
        this.listener = listener;
        // Weekday, month, day, year and 12-hour time with AM/PM; Locale.ENGLISH keeps day and
        // month names in English whatever the device language.
        this.reminderDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a", Locale.ENGLISH);
        this.dueDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.taskTitle.setText(data.get(position).task_name);
        if (data.get(position).task_status == 1) {
            // Strike-through is added or masked out rather than setting the flags outright, since
            // a recycled holder may still carry it from an earlier row.
            holder.taskTitle.setPaintFlags(holder.taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.taskStatus.setChecked(true);
        } else {
            holder.taskTitle.setPaintFlags(holder.taskTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.taskStatus.setChecked(false);
        }

        Date dueDate = data.get(position).task_due_date, reminder = data.get(position).task_reminder;

        // Each view's visibility is set on every bind so a recycled holder never keeps state from
        // the row it showed before.
        holder.dueDate.setVisibility(data.get(position).task_due_date != null ? View.VISIBLE : View.GONE);
        holder.repeatIcon.setVisibility(data.get(position).task_repeater != null ? View.VISIBLE : View.GONE);


        // Three cases: a reminder with a due date shows the holder without its date text; a
        // reminder with no due date shows the holder with the formatted reminder time; no reminder
        // hides the holder.
        if (reminder != null) {
            holder.reminderHolder.setVisibility(View.VISIBLE);
            if (dueDate != null) {
                holder.reminderDate.setVisibility(View.GONE);
            } else {
                holder.reminderDate.setText(reminderDateFormat.format(reminder));
                holder.reminderDate.setVisibility(View.VISIBLE);
            }
        } else {
            holder.reminderHolder.setVisibility(View.GONE);
        }
        // With no due date the text is set to null; the view is already GONE from the visibility
        // line above.
        holder.dueDate.setText(data.get(position).task_due_date != null ? dueDateFormat.format(dueDate) : null);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface TasksCallBacks {

        void onTaskStatusChange(boolean isDone, int position);

        void onTaskClickItem(int position);

        void onCreateNewTask(String taskName);

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox taskStatus;
        TextView taskTitle;
        TextView reminderDate, dueDate;
        LinearLayout reminderHolder;
        ImageView repeatIcon, reminderIcon;

        ViewHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the row reports onTaskClickItem; the checkbox's own listener takes
            // its taps and reports a status change instead.
            itemView.setOnClickListener(this);
            taskStatus = itemView.findViewById(R.id.task_status_checkbox);
            taskTitle = itemView.findViewById(R.id.task_title);
            reminderHolder = itemView.findViewById(R.id.task_item_reminder_holder);
            repeatIcon = itemView.findViewById(R.id.task_item_repeat_icon);
            reminderIcon = itemView.findViewById(R.id.task_item_reminder_icon);
            reminderDate = itemView.findViewById(R.id.task_item_reminder_date);
            dueDate = itemView.findViewById(R.id.task_item_due_date);


            // Only a tap reports a change: setChecked during binding fires no click.
            taskStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position may be RecyclerView.NO_POSITION (-1) while the row is being
                    // removed; it is passed on unchecked.
                    listener.onTaskStatusChange(taskStatus.isChecked(), getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View view) {
            listener.onTaskClickItem(getAdapterPosition());
        }
    }
}
