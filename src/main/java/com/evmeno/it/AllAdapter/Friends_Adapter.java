/*
 * Shows a caller-owned list of users as rows with name, picture and a pending mark, and reports a
 * tap on a row with its user and position. Two fields hold lists: user_dataList is the full list,
 * and user_dataList_filter is the one getItemCount and onBindViewHolder read. Both start as the
 * same object, so the caller's changes show after a notify. After a non-empty search, the shown
 * list is a new list built from the full one. An empty search points it back at the full list
 * object.
 */
package com.evmeno.it.AllAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;

import java.util.ArrayList;

/**
 * Rows of Friends/<me>: name, picture and a "Pending" mark while friend_status is "0";
 * filterable by name. The filtered list is what the RecyclerView shows.
 */
public class Friends_Adapter extends RecyclerView.Adapter<Friends_Adapter.CustomViewHolder> implements Filterable {
    public Context context;
    ArrayList<Users_get_set> user_dataList = new ArrayList<>();
    /**
     * Aliased to user_dataList by the constructor; only publishResults replaces it.
     */
    ArrayList<Users_get_set> user_dataList_filter = new ArrayList<>();
    private OnItemClickListener listener;

    public Friends_Adapter(Context context, ArrayList<Users_get_set> user_dataList, OnItemClickListener listener) {
        this.context = context;
        this.user_dataList = user_dataList;
        this.user_dataList_filter = user_dataList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Users_get_set item, int index);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_layout, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return user_dataList_filter.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Users_get_set item = user_dataList_filter.get(position);
        // The click listener is set again on every bind, replacing the one left from the row's
        // earlier item.
        holder.bind(item, position, listener);

        holder.user_name.setText(item.user_name);

        Picasso.with(context)
                .load(item.user_pic)
                .placeholder(R.drawable.image_placeholder)
                .resize(100, 100)
                .into(holder.user_image);

        // Any status other than exactly "0", null included, hides the mark; calling equals on the
        // literal keeps a null status from throwing.
        if ("0".equals(item.friend_status)) {
            holder.pending_txt.setVisibility(View.VISIBLE);
        } else {
            holder.pending_txt.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String search_text = charSequence.toString();
                ArrayList<Users_get_set> result_list;
                // An empty query returns the full list object itself, not a copy, so later edits
                // to it show after a notify.
                if (search_text.isEmpty()) {
                    result_list = user_dataList;
                } else {
                    ArrayList<Users_get_set> filteredList = new ArrayList<>();
                    for (Users_get_set user : user_dataList) {
                        // This is a case-insensitive substring match: the query "an" keeps "Anna"
                        // and "Dan" but drops "Bob".
                        if (user.user_name.toLowerCase().contains(search_text.toLowerCase())) {
                            filteredList.add(user);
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
                // This runs on the main thread after performFiltering, which Filter runs on a
                // worker thread; the whole list is redrawn.
                user_dataList_filter = (ArrayList<Users_get_set>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, pending_txt;
        ImageView user_image;

        public CustomViewHolder(View itemView) {
            super(itemView);
            user_name = (TextView) itemView.findViewById(R.id.username);
            user_image = (ImageView) itemView.findViewById(R.id.userimage);
            pending_txt = (TextView) itemView.findViewById(R.id.pending_txt);
        }

        /**
         * position indexes the shown (filtered) list at bind time, not the full list.
         */
        public void bind(final Users_get_set item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });
        }
    }
}
