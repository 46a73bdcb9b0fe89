/*
 * Shows one member per row: it sets the click listener, then the name and role text, then a
 * picture that Picasso loads into a 100x100 image. When userdata_map has an entry for the member's
 * user id, that entry's "name" and "user_pic" replace the values in the member record. Otherwise
 * the member record's own values are shown. The adapter keeps the caller's list and map objects,
 * so the caller changes them and then notifies the adapter.
 */
package com.evmeno.it.Group_Members;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evmeno.it.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid of a group's members: picture, name and role. Name and picture come from userdata_map
 * (the members' own user records) when it holds the member, else from the group's copy.
 */
public class Group_member_Adapter extends RecyclerView.Adapter<Group_member_Adapter.CustomViewHolder> {
    public Context context;
    /**
     * The constructor replaces this with the caller's list, so the empty list made here is
     * dropped.
     */
    ArrayList<Group_member_GetSet> member_dataList = new ArrayList<>();
    HashMap<String, Map> userdata_map;
    private OnItemClickListener listener;

    public Group_member_Adapter(Context context, ArrayList<Group_member_GetSet> member_dataList, HashMap<String, Map> userdata_map, OnItemClickListener listener) {
        this.context = context;
        this.member_dataList = member_dataList;
        this.userdata_map = userdata_map;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Group_member_GetSet item);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout params that fill the list's width are
        // set by hand.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member_layout, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return member_dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Group_member_GetSet item = member_dataList.get(position);
        holder.bind(item, listener);

        String name = item.getUser_name();
        String pic = item.getUser_pic();
        // A map entry wins even when its values are missing: for example, an entry without "name"
        // sets the row's name to null instead of keeping the name in the member record.
        if (userdata_map.containsKey(item.getUser_id())) {
            Map map = userdata_map.get(item.getUser_id());
            name = (String) map.get("name");
            pic = (String) map.get("user_pic");
        }

        holder.user_name.setText(name);
        holder.role_txt.setText(item.getRole());

        Picasso.with(context)
                .load(pic)
                .placeholder(R.drawable.image_placeholder)
                .resize(100, 100)
                .into(holder.user_image);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, role_txt;
        ImageView user_image;

        public CustomViewHolder(View itemView) {
            super(itemView);
            user_name = (TextView) itemView.findViewById(R.id.username);
            user_image = (ImageView) itemView.findViewById(R.id.userimage);
            role_txt = (TextView) itemView.findViewById(R.id.role_txt);
        }

        public void bind(final Group_member_GetSet item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
