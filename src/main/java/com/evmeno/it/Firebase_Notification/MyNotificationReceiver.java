package com.evmeno.it.Firebase_Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.Variables;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyNotificationReceiver extends BroadcastReceiver {
    String title;
    String message;
    String pic;
    String senderid;
    String RidGroupid;
    String where_from;
    public Context context;
    DatabaseReference rootref;
    SharedPreferences sharedPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        Bundle extras = intent.getExtras();
        rootref= FirebaseDatabase.getInstance().getReference();
        if (extras != null) {

            sharedPreferences =context.getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE);

            title = extras.getString("title");
            message=extras.getString("body");
            pic= extras.getString("icon");
            senderid= extras.getString("senderid");
            RidGroupid= extras.getString("receiverid");
            where_from= extras.getString("action_type");

            if (where_from.equals("public_group") ||where_from.equals("user_group")) {
                if (!Variables.Opened_Chat_id.equals(RidGroupid)) {
                    rootref.child("Inbox").child(sharedPreferences.getString(Variables.u_id, "null")).child(RidGroupid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                Object countValue = snapshot.child("count").getValue();
                                String value = countValue != null ? countValue.toString() : null;
                                int val = 0;
                                if (value != null) {
                                    val = Integer.parseInt(value);
                                }
                                final Date date = Calendar.getInstance().getTime();
                                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ssZZ");
                                final String timestamp = dateFormat.format(date);
                                Map<String, Object> inbox_update = new HashMap<>();
                                inbox_update.put("count", val + 1 + "");
                                inbox_update.put("message", message);
                                inbox_update.put("timestamp", timestamp);
                                rootref.child("Inbox").child(sharedPreferences.getString(Variables.u_id, "null")).child(RidGroupid).updateChildren(inbox_update);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }
        }
    }
}
