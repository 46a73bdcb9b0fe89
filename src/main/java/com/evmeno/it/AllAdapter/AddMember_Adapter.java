/*
 * Shows each user of the caller's list as a row with a name, a 100×100 picture loaded by Picasso
 * and a check box set from the item's is_seleted flag. The adapter reads the caller's list
 * directly, so the caller owns it and must notify after changing it. Each check change calls the
 * listener with the box, the user and the row's bound position. The adapter itself never writes
 * is_seleted, so the listener has to store the new state, or a recycled row will show the old one.
 */
package com.evmeno.it.AllAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;

import java.util.ArrayList;

/**
 * Friends with a check box each; every check change is reported with the row's user and position.
 */
public class AddMember_Adapter extends RecyclerView.Adapter<AddMember_Adapter.CustomViewHolder> {
    public Context context;
    /**
     * The constructor replaces this with the caller's list, so the adapter holds the same list
     * object and does not copy it.
     */
    ArrayList<Users_get_set> user_dataList = new ArrayList<>();
    private OnItemClickListener listener;

    public AddMember_Adapter(Context context, ArrayList<Users_get_set> user_dataList, OnItemClickListener listener) {
        this.context = context;
        this.user_dataList = user_dataList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CompoundButton buttonView, Users_get_set user, int postion);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the root's layout params from the XML are
        // dropped; the next line sets full width and wrap-content height instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_member_layout, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return user_dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Users_get_set item = user_dataList.get(position);

        holder.user_name.setText(item.user_name);

        Picasso.with(context)
                .load(item.user_pic)
                .placeholder(R.drawable.image_placeholder)
                .resize(100, 100)
                .into(holder.user_image);

        // The listener is detached while the stored state is put back, so a recycled row does not
        // report a change nobody made.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(item.is_seleted);
        // The listener is attached only after setChecked, so restoring the state above does not
        // fire it; the position is fixed at bind time.
        holder.bind(item, position, listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView user_name;
        ImageView user_image;
        CheckBox checkbox;

        public CustomViewHolder(View itemView) {
            super(itemView);
            user_name = (TextView) itemView.findViewById(R.id.username);
            user_image = (ImageView) itemView.findViewById(R.id.userimage);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }

        public void bind(final Users_get_set item, final int position, final OnItemClickListener listener) {
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isChecked is not passed on; the listener reads the new state from
                    // buttonView.
                    listener.onItemClick(buttonView, item, position);
                }
            });
        }
    }
}
