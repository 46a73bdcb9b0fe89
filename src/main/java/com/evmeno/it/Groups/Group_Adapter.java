/*
 * Shows a list of groups in a RecyclerView and filters it by name on demand. The caller's list is
 * held twice: as the master list, and as the list that is actually displayed, which starts as that
 * same object. getFilter builds a case-insensitive match of the search text against the master
 * list, then swaps the displayed list and redraws. Each row shows the name, its first letter and a
 * colour swatch. A tap on a row goes to the listener.
 */
package com.evmeno.it.Groups;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeno.it.R;

import java.util.ArrayList;

public class Group_Adapter extends RecyclerView.Adapter<Group_Adapter.CustomViewHolder> implements Filterable {

    public Context context;
    /**
     * Master list; filtering always reads from this one.
     */
    ArrayList<Group_GetSet> group_dataList = new ArrayList<>();
    /**
     * The list that is displayed and counted; it is replaced whenever a filter publishes its
     * results.
     */
    ArrayList<Group_GetSet> group_dataList_filter = new ArrayList<>();
    private OnItemClickListener listener;

    public Group_Adapter(final Context context, ArrayList<Group_GetSet> group_dataList, OnItemClickListener listener) {
        this.context = context;
        this.group_dataList = group_dataList;
        // Both fields point at the caller's list, so the caller can clear or refill it and call
        // notifyDataSetChanged without going through the filter.
        this.group_dataList_filter = group_dataList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Group_GetSet item);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated with no parent, so its layout params are set by hand just below.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_groups_layout, null);
        // Full width, height wraps the content
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count comes from the filtered list, not the master list, so rows hidden by a search
        // are not laid out.
        return group_dataList_filter.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        Group_GetSet model = group_dataList_filter.get(i);
        // The click listener is rebound on each bind, so a recycled view always reports the group
        // it currently shows.
        customViewHolder.bind(model, listener);
        // Every name must have at least one character, since substring(0, 1) throws on an empty
        // string.
        customViewHolder.name_single_letter.setText(model.name.substring(0, 1));
        customViewHolder.groupname.setText(model.name);
        // imageColor is a packed colour int, drawn as a solid fill.
        customViewHolder.imageView.setImageDrawable(new ColorDrawable(model.imageColor));
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView groupname, name_single_letter;
        ImageView imageView;

        public CustomViewHolder(View view) {
            super(view);

            groupname = (TextView) view.findViewById(R.id.name);
            imageView = (ImageView) view.findViewById(R.id.imageview);
            name_single_letter = (TextView) view.findViewById(R.id.name_single_letter);
        }

        /**
         * Wraps the whole row view, so a tap anywhere on the row counts as a click.
         */
        public void bind(final Group_GetSet item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. The framework runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String search_text = charSequence.toString();
                ArrayList<Group_GetSet> result_list;
                // Empty text restores the full master list itself, not a copy.
                if (search_text.isEmpty()) {
                    result_list = group_dataList;
                } else {
                    ArrayList<Group_GetSet> filteredList = new ArrayList<>();
                    for (Group_GetSet group_getSet : group_dataList) {
                        String group_name = group_getSet.name.toLowerCase();
                        // Both sides are lower-cased. For example, "pro" matches "My Project"
                        // because "my project" contains "pro".
                        String search_text_lower = search_text.toLowerCase();
                        if (group_name.contains(search_text_lower)) {
                            filteredList.add(group_getSet);
                        }
                    }
                    result_list = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result_list;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the displayed list here, on the main thread, keeps getItemCount and
                // onBindViewHolder consistent with one another.
                group_dataList_filter = (ArrayList<Group_GetSet>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
