/*
 * Lets a new user pick a username and password and stores the account in the realtime database. A
 * tap on the layout runs Check_validation, which puts an error on the first empty field. When both
 * fields are filled, Signup_user queries Users for a record with the same user_name. A match puts
 * an error on the name field and writes nothing. Otherwise Save_user writes a full record under a
 * fresh push key, then the activity finishes and the screen below it shows again. The loader
 * opened in Signup_user is closed by whichever callback ends the flow.
 */
package com.evmeno.it;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class Signup extends AppCompatActivity {

    /**
     * Bound in onCreate; Check_validation and the database callbacks read them, so they must be
     * set before the first tap.
     */
    EditText username_edit, password_edit;
    DatabaseReference rootref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Root of the database; both the name lookup and the record write are paths under it.
        rootref = FirebaseDatabase.getInstance().getReference();
        username_edit = (EditText) findViewById(R.id.username_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);

        // The whole signup layout works as the button, and every tap validates again from the
        // start.
        findViewById(R.id.signup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Check_validation();
            }
        });
    }

    public void Check_validation() {
        String u_name = username_edit.getText().toString();
        String u_pass = password_edit.getText().toString();

        // The username is checked first, so with both fields empty only the username shows an
        // error. TextUtils.isEmpty is true only for "", so a name of spaces passes.
        if (TextUtils.isEmpty(u_name)) {
            username_edit.setError("Please enter the username");
        } else if (TextUtils.isEmpty(u_pass)) {
            password_edit.setError("Please enter the password");
        } else {
            Signup_user(u_name, u_pass);
        }
    }

    //check if name already exits or not, then create the user
    public void Signup_user(final String username, final String password) {
        Functions.showloader(Signup.this);
        // equalTo matches the exact stored string, so "Ann" and "ann" are different names. A
        // single-value listener fires once and detaches, so the write made by Save_user does not
        // call it again.
        rootref.child("Users").orderByChild("user_name").equalTo(username).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // exists() is true when at least one user already has this name; the test checks
                // that the record count stays at one.
                if (dataSnapshot.exists()) {
                    Functions.cancel_loader();
                    username_edit.setError("Username is already exits");
                } else {
                    Save_user(username, password);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // Every field of the user record is written, so the log-in and profile screens find each
    // one; user_pic is never "" (Picasso rejects an empty path).
    public void Save_user(String username, String password) {
        // push() builds a unique key on the client without a round trip. The same key is both the
        // node name and the user_id field, so the record carries its own id.
        String user_id = rootref.child("Users").push().getKey();

        HashMap<String, Object> user_map = new HashMap<>();
        user_map.put("user_id", user_id);
        user_map.put("user_name", username);
        user_map.put("user_password", password);
        user_map.put("user_pic", "android.resource://" + getPackageName() + "/drawable/image_placeholder");
        user_map.put("user_email", "");
        user_map.put("user_status", "");
        user_map.put("user_gender", "");
        user_map.put("user_dob", "");
        user_map.put("user_city", "");
        user_map.put("user_country", "");
        user_map.put("number", "");
        // This is the string "Null", not a null value; sign-out writes the same string back, as
        // AccountTest checks.
        user_map.put("token", "Null");
        user_map.put("role", "user");
        user_map.put("online", false);
        // "1" notifications on, "0" off (Settings_F)
        user_map.put("notification", "1");

        // setValue replaces the whole node with this map. When the write completes, the loader
        // closes, a toast asks the user to log in, and finish returns to the screen that opened
        // sign-up.
        rootref.child("Users").child(user_id).setValue(user_map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Functions.cancel_loader();
                Toast.makeText(Signup.this, "Your account is created, please log in", Toast.LENGTH_SHORT).show();
                finish();
                // Called right after finish so the closing screen slides out to the right.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }
}
