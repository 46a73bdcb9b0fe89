/*
 * Feeds a RecyclerView of forward targets from a list of Forward_Get_Set entries and narrows that
 * list by name through a Filter. The constructor stores the caller's list as both the source and
 * the displayed list. Until a search runs, changes the caller makes to that list show up after
 * notifyDataSetChanged. getFilter builds a new list of matches off the main thread, and
 * publishResults swaps it into the displayed field that getItemCount and onBindViewHolder read.
 * Row clicks go back through OnItemClickListener with the bound item and its position.
 */
package com.evmeno.it.Chat.Forword;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evmeno.it.R;

import java.util.ArrayList;

public class Forward_Adapter extends RecyclerView.Adapter<Forward_Adapter.CustomViewHolder> implements Filterable {
    public Context context;
    /**
     * The full, unfiltered list; every search scans this one.
     */
    ArrayList<Forward_Get_Set> inbox_dataList = new ArrayList<>();
    /**
     * The list actually shown: either the same object as inbox_dataList or a list of matches built
     * by the filter.
     */
    ArrayList<Forward_Get_Set> inbox_dataList_filter = new ArrayList<>();
    private OnItemClickListener listener;

    public Forward_Adapter(Context context, ArrayList<Forward_Get_Set> inbox_dataList, OnItemClickListener listener) {
        this.context = context;
        this.inbox_dataList = inbox_dataList;
        // Same reference, not a copy, so both fields point at the caller's list until
        // publishResults replaces this one.
        this.inbox_dataList_filter = inbox_dataList;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflated with a null parent, so the layout params of the XML root are not applied; the
        // next line sets full width and content height explicitly.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forward_to_list, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return inbox_dataList_filter.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        Forward_Get_Set item = inbox_dataList_filter.get(position);

        // Holders are marked non-recyclable, so a holder that the branch below styled as sent is
        // never rebound to a different row.
        holder.setIsRecyclable(false);
        holder.bind(item, position, listener);

        holder.user_name.setText(item.getName());

        // Loads the avatar asynchronously, shows the placeholder until it arrives, and scales it
        // to 100 by 100 pixels.
        Picasso.with(context)
                .load(item.getPic())
                .placeholder(R.drawable.image_placeholder)
                .resize(100, 100)
                .into(holder.user_image);

        // Only sent entries change style; unsent rows keep the layout's default background and
        // label.
        if (item.isIssend()) {

            holder.send_layout.setBackgroundColor(context.getResources().getColor(R.color.screen_bg));
            holder.sendtxt.setTextColor(context.getResources().getColor(R.color.black));
            holder.sendtxt.setText("sent");

        }


    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchText) {


                String searchString = searchText.toString();
                ArrayList<Forward_Get_Set> filter_list;

                // An empty query returns the full list object itself, which restores the
                // unfiltered view.
                if (searchString.isEmpty()) {
                    filter_list = inbox_dataList;
                } else {

                    ArrayList<Forward_Get_Set> filterlist_search = new ArrayList<>();

                    // For example, the query "an" keeps "Anna" and "Dan" but drops "Bob".
                    for (Forward_Get_Set itemsModel : inbox_dataList) {

                        // case-insensitive name match
                        if (itemsModel.getName().toLowerCase().contains(searchString.toLowerCase())) {

                            filterlist_search.add(itemsModel);

                        }
                    }

                    // Only publishResults, on the main thread, assigns the filtered list field.
                    filter_list = filterlist_search;

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filter_list;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread; it replaces the displayed list and redraws every row.
                inbox_dataList_filter = (ArrayList<Forward_Get_Set>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnItemClickListener {

        void onItemClick(Forward_Get_Set item, int pos);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, sendtxt;
        ImageView user_image;
        RelativeLayout send_layout;
        public CustomViewHolder(View itemView) {
            super(itemView);

            send_layout = (RelativeLayout) itemView.findViewById(R.id.send_layout);
            sendtxt = (TextView) itemView.findViewById(R.id.sendtxt);
            user_name = (TextView) itemView.findViewById(R.id.username);
            user_image = (ImageView) itemView.findViewById(R.id.userimage);

        }

        /**
         * Captures the item and position at bind time, so a click reports the data the row was
         * bound with.
         */
        public void bind(final Forward_Get_Set item, int postion, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, postion);
                }
            });
        }
    }
}
