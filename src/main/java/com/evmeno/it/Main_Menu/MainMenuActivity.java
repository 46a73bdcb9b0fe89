package com.evmeno.it.Main_Menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.Calling.CallingService;
import com.evmeno.it.Functions;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

public class MainMenuActivity extends AppCompatActivity {

    // The intent this screen was opened with; MainMenuFragment routes notification extras from it.
    public static Intent intent;
    public static SharedPreferences sharedPreferences;
    // Download ids, keyed by chat id.
    public static SharedPreferences download_pref;

    MainMenuFragment mainMenuFragment;
    DatabaseReference rootref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // Set before the menu fragment is added, because that fragment reads the extras from here.
        intent = getIntent();

        sharedPreferences = getSharedPreferences(Variables.shared_pref_name, MODE_PRIVATE);
        download_pref = getSharedPreferences("download_pref", MODE_PRIVATE);
        // Each falls back to an empty string when nothing is saved. The screens shown read these
        // static fields, not the preferences.
        Variables.user_id = sharedPreferences.getString(Variables.u_id, "");
        Variables.user_name = sharedPreferences.getString(Variables.u_name, "");
        Variables.user_pic = sharedPreferences.getString(Variables.u_pic, "");

        rootref = FirebaseDatabase.getInstance().getReference();
        // Runs after rootref and sharedPreferences are set, because both are used inside it.
        Save_token();

        // Starts the calling service only when it is not already running, so each launch does not
        // start it again.
        if (!Functions.isCallingServiceRunning(this)) {
            startService(new Intent(this, CallingService.class));
        }

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            mainMenuFragment = new MainMenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainmenuFragment, mainMenuFragment, "MainMenuFragment").commit();
        } else {
            mainMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentByTag("MainMenuFragment");
        }
    }

    // Writes the push token that Notification_Receive saved to this user's record, unless the
    // user has turned notifications off in Settings_F (the token then stays "Null").
    public void Save_token() {
        final String token = sharedPreferences.getString(Variables.u_token, "null");
        // Nothing is written while no token is saved. The check is only against the lowercase
        // "null" default.
        if (!token.equals("null")) {
            rootref.child("Users").child(Variables.user_id).child("notification").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing notification value counts as on. Only the string "0" skips writing
                    // the token.
                    if (!"0".equals(dataSnapshot.getValue())) {
                        rootref.child("Users").child(Variables.user_id).child("token").setValue(token);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    // A notification tapped while this screen is open comes here: the menu is made anew so that it
    // routes the new extras.
    @Override
    protected void onNewIntent(Intent new_intent) {
        super.onNewIntent(new_intent);
        intent = new_intent;
        // Clears every back stack entry first, synchronously, so chat screens opened over the old
        // menu close before it is replaced.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainMenuFragment = new MainMenuFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainmenuFragment, mainMenuFragment, "MainMenuFragment").commit();
    }

    @Override
    public void onBackPressed() {
        // Chat and settings screens sit on this activity's back stack above the menu and close
        // first; on the menu itself the open tab pops its own stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || !mainMenuFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
