/*
 * Turns the caller's ListModel entries into RecyclerView rows. Each row is inflated once per
 * holder, refilled from the entry at its position on every bind, and sends taps to the
 * ListsCallBacks passed to the constructor.
 */
package com.ixdanor.simpler.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdanor.simpler.R;
import com.ixdanor.simpler.models.ListModel;

import java.util.ArrayList;

/**
 * Binds ListModel items to drawer rows with the list name and its task count. A row click goes to
 * the listener with the row's adapter position.
 */
public class ListsAdapter extends RecyclerView.Adapter<ListsAdapter.ViewHolder> {

    ArrayList<ListModel> data = new ArrayList<>();
    ListsCallBacks listener;

    public ListsAdapter(ArrayList<ListModel> data, ListsCallBacks listener) {
        // Keeps a reference to the caller's list, not a copy, so the row count and the bound text
        // follow that list's current contents.
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.listName.setText(data.get(position).list_name);
        holder.taskCounter.setText(data.get(position).task_counter);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView listName;
        TextView taskCounter;

        ViewHolder(View itemView) {
            super(itemView);
            // The whole row, not just its text, takes the tap.
            itemView.setOnClickListener(this);
            listName = itemView.findViewById(R.id.lists_item_name);
            taskCounter = itemView.findViewById(R.id.lists_item_counter);
        }

        @Override
        public void onClick(View view) {
            // Reads the position when the tap happens, not the one bound earlier; while an update
            // is pending this can be RecyclerView.NO_POSITION (-1), which is passed on as is.
            listener.onListClickItem(getAdapterPosition());
        }
    }

    /**
     * Of these callbacks, this adapter calls only onListClickItem.
     */
    public interface ListsCallBacks {
        void onListClickItem(int position);

        void closeDrawers();

        void notificationItemChange(int listID);
    }
}
