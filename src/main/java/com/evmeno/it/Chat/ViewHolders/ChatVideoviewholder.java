package com.evmeno.it.Chat.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import com.evmeno.it.R;

/**
 * Video row of both chat lists; chatimage holds the thumbnail.
 */
public class ChatVideoviewholder extends Chatviewholder {
    public ImageView chatimage;

    public ChatVideoviewholder(View itemView) {
        super(itemView);
        // chatimage stays null if the inflated layout has no R.id.chatimage.
        chatimage = (ImageView) view.findViewById(R.id.chatimage);
    }
}
