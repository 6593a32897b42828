/*
 * Displays one row per HistoryModel entry, showing only its completed_date text, from a list kept
 * by reference; no listeners are attached, so the rows only display.
 */
package com.ixdanor.simpler.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdanor.simpler.R;
import com.ixdanor.simpler.models.HistoryModel;

import java.util.ArrayList;

public class TaskHistoryAdapter extends RecyclerView.Adapter<TaskHistoryAdapter.ViewHolder> {

    /**
     * Replaced by the constructor argument; changes to that list show up after the caller notifies
     * the adapter.
     */
    ArrayList<HistoryModel> data = new ArrayList<>();


    public TaskHistoryAdapter(ArrayList<HistoryModel> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_history_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // completed_date is shown exactly as stored, with no date formatting.
        holder.historyItemDate.setText(data.get(position).completed_date);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView historyItemDate;

        ViewHolder(View itemView) {
            super(itemView);
            historyItemDate = itemView.findViewById(R.id.task_history_item_date);

        }
    }
}
