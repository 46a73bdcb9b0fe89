package com.evmeno.it.Chat.ViewHolders;

import android.view.View;

/**
 * Pdf row of both chat lists.
 */
public class Chatdocumentviewholder extends Chatviewholder {

    /**
     * Adds no views of its own. The row uses only the shared views and clicks.
     */
    public Chatdocumentviewholder(View itemView) {
        super(itemView);
    }
}
