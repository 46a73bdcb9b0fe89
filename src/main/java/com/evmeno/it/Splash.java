/*
 * Decides where the app opens. It first reads the Skema node once and fills the static skema list.
 * Then Open_next starts the main menu if the preferences mark a user as logged in, or the log-in
 * screen if not. Both the data and the cancel callbacks call Open_next, so a failed read still
 * moves the app on.
 */
package com.evmeno.it;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.Models.Skema;

import java.util.ArrayList;
import java.util.List;

public class Splash extends AppCompatActivity {

    // The ad settings, one entry a child of the "Skema" node; stays null when there is no such
    // node, and Login_A then shows no ads.
    public static List<Skema> skema;

    DatabaseReference rootref;
    /**
     * The private preferences file named by Variables.shared_pref_name; Open_next reads its
     * islogin flag.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPreferences = getSharedPreferences(Variables.shared_pref_name, MODE_PRIVATE);
        rootref = FirebaseDatabase.getInstance().getReference();

        // Login_A reads skema as it is created, so the next screen opens only after this read.
        rootref.child("Skema").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // A new list is built only when the node exists, with each child converted to
                    // a Skema by getValue. When the node is absent, skema keeps whatever it held
                    // before.
                    skema = new ArrayList<>();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        skema.add(childSnapshot.getValue(Skema.class));
                    }
                }
                Open_next();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read skema is left unchanged (null on a first start) and the app
                // still moves on.
                Open_next();
            }
        });
    }

    public void Open_next() {
        // The flag defaults to false, so with no saved preferences the user goes to Login_A.
        if (sharedPreferences.getBoolean(Variables.islogin, false)) {
            startActivity(new Intent(Splash.this, MainMenuActivity.class));
        } else {
            startActivity(new Intent(Splash.this, Login_A.class));
        }
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
