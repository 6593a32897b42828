/*
 * Shows a list of SubTaskModel entries as rows with a title and a checkbox, striking through the
 * title when subtask_status is 1. A checkbox tap is forwarded to a SubTasksCallBacks listener with
 * the row's adapter position. The adapter never edits its list, so the listener has to update the
 * data and notify the adapter before the strike-through changes.
 */
package com.ixdanor.simpler.adapters;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdanor.simpler.R;
import com.ixdanor.simpler.models.SubTaskModel;

import java.util.ArrayList;

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept by reference, so changes made by the
     * caller show up after a notify call.
     */
    ArrayList<SubTaskModel> data = new ArrayList<>();
    SubTasksCallBacks listener;

    public SubTaskAdapter(ArrayList<SubTaskModel> data, SubTasksCallBacks listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subtask_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.subTaskTitle.setText(data.get(position).subtask_name);
        // Any status other than 1 counts as not done.
        if (data.get(position).subtask_status == 1) {
            // The strike-through bit is ORed in here and masked out below, rather than setting the
            // flags outright, because recycled holders may still carry it from an earlier row and
            // other paint flags must be kept.
            holder.subTaskTitle.setPaintFlags(holder.subTaskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.subTaskStatus.setChecked(true);
        } else {
            holder.subTaskTitle.setPaintFlags(holder.subTaskTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.subTaskStatus.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView subTaskTitle;
        CheckBox subTaskStatus;

        ViewHolder(View itemView) {
            super(itemView);
            subTaskTitle = itemView.findViewById(R.id.subtask_title_name);
            subTaskStatus = itemView.findViewById(R.id.subtask_status_checkbox);

            // Only a tap reports a change: setChecked in onBindViewHolder fires no click.
            subTaskStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                    // being removed, and it is passed on as is.
                    listener.onSubTaskStatusChange(subTaskStatus.isChecked(), getAdapterPosition());
                }
            });
        }
    }

    public interface SubTasksCallBacks {
        /**
         * isDone is the checkbox state after the tap has toggled it.
         */
        void onSubTaskStatusChange(boolean isDone, int position);
    }
}
