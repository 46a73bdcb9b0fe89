package com.evmeno.it.Chat.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import com.evmeno.it.R;

/**
 * Image and gif row of both chat lists.
 */
public class Chatimageviewholder extends Chatviewholder {
    public ImageView chatimage;

    public Chatimageviewholder(View itemView) {
        super(itemView);
        // Uses the base class's view field, which super has already set.
        chatimage = (ImageView) view.findViewById(R.id.chatimage);
    }
}
