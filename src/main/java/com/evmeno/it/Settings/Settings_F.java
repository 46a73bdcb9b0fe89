/*
 * Reads the stored setting once when the view is made, shows it on the switch, and only then
 * starts listening for changes. Each toggle writes notification and token together in one
 * updateChildren call on Users/<me>, which leaves the record's other fields as they are.
 */
package com.evmeno.it.Settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.util.HashMap;

/**
 * One setting: notifications on ("1") or off ("0"), kept in Users/<me>/notification. Off stores
 * the token "Null" so no push reaches this user; on stores the saved token again.
 */
public class Settings_F extends Fragment {

    View view;
    DatabaseReference rootref;
    Switch notification_switch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_settings, container, false);
        rootref = FirebaseDatabase.getInstance().getReference();

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        notification_switch = (Switch) view.findViewById(R.id.notification_switch);

        // The listener is set after the stored value is shown, so showing it writes nothing.
        rootref.child("Users").child(Variables.user_id).child("notification").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Anything but the string "0", including a missing value, shows as on.
                notification_switch.setChecked(!"0".equals(dataSnapshot.getValue()));
                notification_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Save_notification(isChecked);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return view;
    }

    public void Save_notification(boolean is_on) {
        HashMap<String, Object> map = new HashMap<>();
        if (is_on) {
            map.put("notification", "1");
            // The token comes from the preferences that MainMenuActivity loaded; if none was
            // saved, "Null" is written, just as when turning notifications off.
            map.put("token", MainMenuActivity.sharedPreferences.getString(Variables.u_token, "Null"));
        } else {
            map.put("notification", "0");
            // The stored flag also matters at startup, because MainMenuActivity does not write the
            // token while this value reads "0".
            map.put("token", "Null");
        }
        // updateChildren sets only these two keys, whereas setValue would replace the whole user
        // record.
        rootref.child("Users").child(Variables.user_id).updateChildren(map);
    }
}
