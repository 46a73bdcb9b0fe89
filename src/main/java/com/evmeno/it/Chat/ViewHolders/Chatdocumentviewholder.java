package com.evmeno.it.Chat.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmeno.it.Chat.Group.Group_Chat_Adapter;
import com.evmeno.it.Chat.Group.Group_Chat_GetSet;
import com.evmeno.it.Chat.Usesrs_Chat.ChatAdapter;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_GetSet;
import com.evmeno.it.R;

/**
 * Pdf row of both chat lists. Views a layout does not hold stay null: message_seen and msg_date
 * are in the one-to-one layouts, user_name, user_image and time_txt in the group ones.
 */
public class Chatdocumentviewholder extends RecyclerView.ViewHolder {
    public TextView datetxt, message_seen, user_name, time_txt;
    public ImageView user_image;
    public TextView msg_date;
    public ProgressBar p_bar;
    View view;

    public Chatdocumentviewholder(View itemView) {
        super(itemView);
        view = itemView;
        datetxt = (TextView) view.findViewById(R.id.datetxt);
        message_seen = (TextView) view.findViewById(R.id.message_seen);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_image = (ImageView) view.findViewById(R.id.user_image);
        time_txt = (TextView) view.findViewById(R.id.time_txt);
        msg_date = (TextView) view.findViewById(R.id.msg_date);
        p_bar = (ProgressBar) view.findViewById(R.id.p_bar);
    }

    public void bind(final Chat_GetSet item, final ChatAdapter.OnItemClickListener listener,
                     final ChatAdapter.OnLongClickListener long_listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                long_listener.onLongclick(item, v);
                return true;
            }
        });
    }

    public void bind(final Group_Chat_GetSet item, final Group_Chat_Adapter.OnItemClickListener listener,
                     final Group_Chat_Adapter.OnLongClickListener long_listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                long_listener.onLongclick(item, v);
                return true;
            }
        });
    }
}
