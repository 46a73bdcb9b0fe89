/*
 * Looks up a message row's views once per holder and sets its clicks again on every bind. Each
 * two-argument bind sets a long-click listener that passes the row's item and the pressed view to
 * the adapter's callback and consumes the press. Each three-argument bind calls the matching
 * two-argument one first, then adds a plain click listener. Listeners are replaced on every bind,
 * so a recycled row reports the item it was last bound to, not the one it first showed.
 */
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
 * Text row of both chat lists, and the views and clicks that every other message row shares.
 * Views a layout does not hold stay null: message_seen, msg_date, p_bar and not_send_message_icon
 * are in the one-to-one layouts, user_name, user_image and time_txt in the group ones.
 */
public class Chatviewholder extends RecyclerView.ViewHolder {
    public TextView message, datetxt, message_seen, msg_date, user_name, time_txt;
    public ImageView user_image, not_send_message_icon;
    public ProgressBar p_bar;
    /**
     * The row's root view, kept package-visible so that subclasses in this package look up their
     * own views from it.
     */
    View view;

    public Chatviewholder(View itemView) {
        super(itemView);
        view = itemView;
        message = (TextView) view.findViewById(R.id.message);
        datetxt = (TextView) view.findViewById(R.id.datetxt);
        message_seen = (TextView) view.findViewById(R.id.message_seen);
        msg_date = (TextView) view.findViewById(R.id.msg_date);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_image = (ImageView) view.findViewById(R.id.user_image);
        time_txt = (TextView) view.findViewById(R.id.time_txt);
        not_send_message_icon = (ImageView) view.findViewById(R.id.not_send_message_icon);
        p_bar = (ProgressBar) view.findViewById(R.id.p_bar);
    }

    public void bind(final Chat_GetSet item, final ChatAdapter.OnLongClickListener long_listener) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                long_listener.onLongclick(item, v);
                // Returning true consumes the long press, so no plain click fires after it.
                return true;
            }
        });
    }

    public void bind(final Group_Chat_GetSet item, final Group_Chat_Adapter.OnLongClickListener long_listener) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                long_listener.onLongclick(item, v);
                return true;
            }
        });
    }

    public void bind(final Chat_GetSet item, final ChatAdapter.OnItemClickListener listener,
                     ChatAdapter.OnLongClickListener long_listener) {
        // The long click is set first, then the click; each setter replaces the listener left by
        // the row's previous item.
        bind(item, long_listener);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, v);
            }
        });
    }

    public void bind(final Group_Chat_GetSet item, final Group_Chat_Adapter.OnItemClickListener listener,
                     Group_Chat_Adapter.OnLongClickListener long_listener) {
        bind(item, long_listener);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, v);
            }
        });
    }
}
