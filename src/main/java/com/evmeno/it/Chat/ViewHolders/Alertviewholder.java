package com.evmeno.it.Chat.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evmeno.it.R;

/**
 * Alert and deleted-message row of the one-to-one chat list; it takes no clicks.
 */
public class Alertviewholder extends RecyclerView.ViewHolder {
    public TextView message, datetxt;
    View view;

    public Alertviewholder(View itemView) {
        super(itemView);
        view = itemView;
        // Both views are looked up once per holder rather than on every bind.
        message = (TextView) view.findViewById(R.id.message);
        datetxt = (TextView) view.findViewById(R.id.datetxt);
    }
}
