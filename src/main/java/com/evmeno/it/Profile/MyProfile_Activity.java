/*
 * Shows the signed-in user's own profile and opens Edit_Profile_Activity from its button. The
 * toolbar title comes from the cached Variables.user_name in onCreate. The detail views are
 * refilled from the user's record under Users on every onResume, so values saved on the edit
 * screen appear on return. The title is not refreshed there, so an edited name shows in it only
 * when this screen is created again.
 */
package com.evmeno.it.Profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

public class MyProfile_Activity extends AppCompatActivity {

    DatabaseReference rootref;

    FloatingActionButton edit_btn;
    ImageView user_image;
    TextView status_txt, email_txt, phone_txt, gender_txt, dob_txt, city_txt, country_txt;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        rootref=FirebaseDatabase.getInstance().getReference();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        user_image=(ImageView) findViewById(R.id.user_image);

        // The scrim colour is taken from the bundled placeholder drawable, not from the user's
        // picture, so it is the same for every user.
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.image_placeholder);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(true);
        collapsingToolbarLayout.setTitle(Variables.user_name);

        Palette.from(bitmap1).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // Uses the muted swatch when the palette finds one, and colorprimary otherwise;
                // the status bar scrim always uses colorprimary.
                int mutedColor = palette.getMutedColor(getResources().getColor(R.color.colorprimary));
                collapsingToolbarLayout.setContentScrimColor(mutedColor);
                collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorprimary));
            }
        });

        edit_btn=(FloatingActionButton) findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No result is awaited here; onResume reloads the details when this screen comes
                // back to the front.
                Intent intent = new Intent(MyProfile_Activity.this,Edit_Profile_Activity.class);
                startActivity(intent);
            }
        });

        status_txt=(TextView) findViewById(R.id.status_txt);
        email_txt=(TextView) findViewById(R.id.email_txt);
        phone_txt=(TextView) findViewById(R.id.phone_txt);
        gender_txt=(TextView) findViewById(R.id.gender_txt);
        dob_txt=(TextView) findViewById(R.id.dob_txt);
        city_txt=(TextView) findViewById(R.id.city_txt);
        country_txt=(TextView) findViewById(R.id.country_txt);
    }

     @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the views show the layout's defaults until
        // the first read arrives. A cancelled read leaves them as they were.
        rootref.child("Users").child(Variables.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    Users_get_set item=dataSnapshot.getValue(Users_get_set.class);
                    // A missing record leaves the views as they were.
                    if (item == null) {
                        return;
                    }

                    // The record's user_pic only decides whether to load. The URL actually loaded
                    // is the cached Variables.user_pic, which Edit_Profile_Activity updates after
                    // an upload.
                    if (item.user_pic != null && !item.user_pic.equals("")) {
                    Picasso.with(MyProfile_Activity.this).load(Variables.user_pic).placeholder(R.drawable.image_placeholder).into(user_image);
                }
                // Each text view is set only for a non-null field, so a field removed from the
                // record keeps the text shown earlier.
                if (item.user_status != null) {
                    status_txt.setText(item.user_status);
                }
                if (item.user_email != null) {
                    email_txt.setText(item.user_email);
                }

                // The phone number comes from the record's number field, which the edit screen
                // never writes.
                if (item.number != null) {
                    phone_txt.setText(item.number);
                }

                if (item.user_gender != null) {
                    gender_txt.setText(item.user_gender);
                }
                if (item.user_dob != null) {
                    dob_txt.setText(item.user_dob);
                }
                if (item.user_city != null) {
                    city_txt.setText(item.user_city);
                }
                if (item.user_country != null) {
                    country_txt.setText(item.user_country);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
