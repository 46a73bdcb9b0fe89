/*
 * Shows another user's profile, passed in as a Users_get_set extra under "object", and lets the
 * signed-in user accept a pending friend request from them. The extra supplies the title and the
 * friend state. onResume rereads that user's record under Users to fill the detail views.
 * Accepting writes friend_status "1" in both directions under Friends and redraws the label from
 * the local copy, without waiting for the writes to finish.
 */
package com.evmeno.it.Profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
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

public class Profile_Activity extends AppCompatActivity implements View.OnClickListener {

    DatabaseReference rootref;
    ImageView user_image;
    TextView status_txt, friend_status, gender_txt, dob_txt, city_txt, country_txt;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * This is the intent's copy of the user. Its sender_id and friend_status must be non-null,
     * because Show_Friend_status calls equals on them.
     */
    Users_get_set item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rootref = FirebaseDatabase.getInstance().getReference();

        // Starting this screen without extras throws here, because getExtras() then returns null.
        item = (Users_get_set) getIntent().getExtras().getSerializable("object");

        user_image = (ImageView) findViewById(R.id.user_image);
        friend_status = (TextView) findViewById(R.id.friend_status);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.image_placeholder);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(true);
        collapsingToolbarLayout.setTitle(item.user_name);

        Palette.from(bitmap1).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int mutedColor = palette.getMutedColor(getResources().getColor(R.color.colorprimary));
                collapsingToolbarLayout.setContentScrimColor(mutedColor);
                collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorprimary));
            }
        });
        // Called before status_txt and the other views are looked up; it only touches
        // friend_status, which is already assigned above.
        Show_Friend_status();

        status_txt = (TextView) findViewById(R.id.status_txt);
        gender_txt = (TextView) findViewById(R.id.gender_txt);
        dob_txt = (TextView) findViewById(R.id.dob_txt);
        city_txt = (TextView) findViewById(R.id.city_txt);
        country_txt = (TextView) findViewById(R.id.country_txt);

    }

    /**
     * Picks the label from friend_status and sender_id. "0" sent by this user shows Awaiting
     * Confirmation. "0" sent by the other user shows Accept Request and makes the label tappable.
     * "1" shows Friends, and any other value leaves the label as laid out.
     */
    public void Show_Friend_status() {
        if (item.sender_id.equals(Variables.user_id) && item.friend_status.equals("0")) {
            friend_status.setText("Awaiting Confirmation");
        } else if (!item.sender_id.equals(Variables.user_id) && item.friend_status.equals("0")) {
            friend_status.setText("Accept Request");
            // The listener stays attached after accepting, so a further tap writes "1" again,
            // which leaves the data unchanged.
            friend_status.setOnClickListener(this);
        } else if (item.friend_status.equals("1")) {
            friend_status.setText("Friends");
        }
    }

    /**
     * Sets friend_status to "1" at both Friends/<me>/<them> and Friends/<them>/<me>. For example,
     * with signed-in user u1 viewing profile u2, it writes Friends/u1/u2 and Friends/u2/u1.
     */
    public void Accept_Request() {
        String my_friend_path = "Friends" + "/" + Variables.user_id + "/" + item.user_id;
        String their_friend_path = "Friends" + "/" + item.user_id + "/" + Variables.user_id;

        // Neither write is awaited or checked, so the label below changes even if one of them
        // fails.
        rootref.child(my_friend_path).child("friend_status").setValue("1");
        rootref.child(their_friend_path).child("friend_status").setValue("1");
        // Updating the local copy makes the redraw take the "1" branch and show Friends.
        item.friend_status = "1";
        Show_Friend_status();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyed by the profile's user_id from the extra; a cancelled read leaves the views as laid
        // out.
        rootref.child("Users").child(item.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // This local item shadows the field, so the fresh record fills only these views
                // and the friend state still comes from the extra.
                Users_get_set item = dataSnapshot.getValue(Users_get_set.class);
                // A missing record leaves the views as they were.
                if (item == null) {
                    return;
                }

                // A null or empty picture URL keeps the layout's image.
                if (item.user_pic != null && !item.user_pic.equals("")) {
                    Picasso.with(Profile_Activity.this).load(item.user_pic).placeholder(R.drawable.image_placeholder).into(user_image);
                }
                if (item.user_status != null) {
                    status_txt.setText(item.user_status);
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

    @Override
    public void onClick(View view) {
        // Only the friend_status label is wired to this listener, and only in the Accept Request
        // case.
        switch (view.getId()) {
            case R.id.friend_status:
                Accept_Request();
                break;
        }
    }
}
