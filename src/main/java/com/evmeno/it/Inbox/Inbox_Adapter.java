/*
 * Puts each entry of the shared inbox list into a row and reports a tap with that entry. Rows are
 * recycled, so every bind sets the text again and reloads the picture through Picasso as a 100x100
 * centre crop. It also sets the count badge's visibility in both directions, so a row never keeps
 * a badge left over from the entry that used its view before.
 */
package com.evmeno.it.Inbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evmeno.it.Chat.Forword.Forward_Get_Set;
import com.evmeno.it.R;

import java.util.ArrayList;

/**
 * Inbox rows: picture, name, last message and the unread count, hidden when there is none.
 */
public class Inbox_Adapter extends RecyclerView.Adapter<Inbox_Adapter.CustomViewHolder> {
    public Context context;
    /**
     * The caller's own list; its contents change outside this adapter, and the caller calls
     * notifyDataSetChanged.
     */
    ArrayList<Forward_Get_Set> inbox_dataList;
    private OnItemClickListener listener;

    public Inbox_Adapter(Context context, ArrayList<Forward_Get_Set> inbox_dataList, OnItemClickListener listener) {
        this.context = context;
        this.inbox_dataList = inbox_dataList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Forward_Get_Set item);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout params that fill the list's width are
        // set by hand.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox_list, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return inbox_dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Forward_Get_Set item = inbox_dataList.get(position);
        holder.bind(item, listener);

        holder.user_name.setText(item.name);
        holder.message.setText(item.message);

        Picasso.with(context)
                .load(item.pic)
                .placeholder(R.drawable.image_placeholder)
                .resize(100, 100)
                .centerCrop()
                .into(holder.user_image);

        // A null count or the string "0" hides the badge; any other string, for example "3", is
        // shown as stored, without parsing it as a number.
        if (item.count == null || item.count.equals("0")) {
            holder.count_txt.setVisibility(View.GONE);
        } else {
            holder.count_txt.setVisibility(View.VISIBLE);
            holder.count_txt.setText(item.count);
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, message, count_txt;
        ImageView user_image;

        public CustomViewHolder(View itemView) {
            super(itemView);
            user_name = (TextView) itemView.findViewById(R.id.username);
            message = (TextView) itemView.findViewById(R.id.message);
            count_txt = (TextView) itemView.findViewById(R.id.count_txt);
            user_image = (ImageView) itemView.findViewById(R.id.userimage);
        }

        /**
         * Set on every bind so that a recycled row reports its current entry, not the one it first
         * showed.
         */
        public void bind(final Forward_Get_Set item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
