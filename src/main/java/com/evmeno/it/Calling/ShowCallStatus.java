/*
 * Relays a broadcast into the call screen: it starts Calling as a new task and copies the
 * receipt_id, connectstatus and Buttonstatus extras unchanged, so an extra missing from the
 * broadcast arrives as null.
 */
package com.evmeno.it.Calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShowCallStatus extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
     Intent i=new Intent(context,Calling.class);
     i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     i.putExtra("receipt_id",intent.getStringExtra("receipt_id"));
        i.putExtra("connectstatus",intent.getStringExtra("connectstatus"));
        i.putExtra("Buttonstatus",intent.getStringExtra("Buttonstatus"));
        context.startActivity(i);


    }
}
