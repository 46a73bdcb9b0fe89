/*
 * Lets the signed-in user edit their profile. It reads their record under Users once to prefill
 * the form. A picked gallery image is cropped square, rotated by its EXIF tag and compressed into
 * a byte array. On Done, a chain of asynchronous callbacks runs: a name query against other users,
 * then an optional Storage upload that refreshes Variables.user_pic, then a merge into the user's
 * record that also updates the cached name and shared preferences. A non-cancelable progress
 * dialog covers the whole chain, and every ending path closes it.
 */
package com.evmeno.it.Profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.evmeno.it.Functions;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Edit_Profile_Activity extends AppCompatActivity {

    DatabaseReference rootref;
    /**
     * The dialog is built non-cancelable, so every branch of the save chain must dismiss or cancel
     * it, or the screen stays blocked behind it.
     */
    IOSDialog iosDialog;
    ImageView profile_image;
    ImageButton edit_profile_image;
    LinearLayout Done_layout;
    /**
     * Holds the compressed JPEG of the latest successful crop and is null until one succeeds.
     * Whether it is set decides if saving uploads a picture first. It is not cleared after a save,
     * so each later save on this screen uploads it again.
     */
    byte[] image_byte_array;
    EditText name_edit, status_edit, email_edit, dob_edit, city_edit, country_edit;
    RadioGroup gender_group;
    RadioButton male_btn, female_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        rootref = FirebaseDatabase.getInstance().getReference();

        iosDialog = new IOSDialog.Builder(Edit_Profile_Activity.this)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();

        profile_image = (ImageView) findViewById(R.id.profile_image);
        // Shows the cached picture URL at once, before the database read below completes.
        Picasso.with(this).load(Variables.user_pic).into(profile_image);

        edit_profile_image = (ImageButton) findViewById(R.id.edit_profile_image);
        edit_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Done_layout = (LinearLayout) findViewById(R.id.Done_layout);
        Done_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Check_Validation_and_Save_Data();
            }
        });

        name_edit = (EditText) findViewById(R.id.name_edit);
        status_edit = (EditText) findViewById(R.id.status_edit);
        email_edit = (EditText) findViewById(R.id.email_edit);
        gender_group = (RadioGroup) findViewById(R.id.gender_group);
        male_btn = (RadioButton) findViewById(R.id.male_btn);
        female_btn = (RadioButton) findViewById(R.id.female_btn);
        dob_edit = (EditText) findViewById(R.id.dob_edit);
        city_edit = (EditText) findViewById(R.id.city_edit);
        country_edit = (EditText) findViewById(R.id.country_edit);
        dob_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.Opendate_picker(Edit_Profile_Activity.this, dob_edit);
            }
        });

        // Runs after every view is looked up, because its callback writes into those fields.
        placedata();
    }

    /**
     * Reads the user's record once and copies each non-null field into the form. Null fields and a
     * cancelled read leave the views as laid out. Gender checks a button only for the exact
     * strings Male or Female; any other value leaves both unchecked.
     */
    public void placedata() {

        rootref.child("Users").child(Variables.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Users_get_set item = dataSnapshot.getValue(Users_get_set.class);
                // A missing record leaves the form as laid out.
                if (item == null) {
                    return;
                }
                if (item.user_name != null) {
                    name_edit.setText(item.user_name);
                }
                if (item.user_status != null) {
                    status_edit.setText(item.user_status);
                }
                if (item.user_email != null) {
                    email_edit.setText(item.user_email);
                }
                if (item.user_gender != null) {
                    if (item.user_gender.equals("Male")) {
                        male_btn.setChecked(true);
                    } else if (item.user_gender.equals("Female")) {
                        female_btn.setChecked(true);
                    }
                }
                if (item.user_dob != null) {
                    dob_edit.setText(item.user_dob);
                }

                if (item.user_city != null) {
                    city_edit.setText(item.user_city);
                }
                if (item.user_country != null) {
                    country_edit.setText(item.user_country);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    //Choose image from the gallery
    private void selectImage() {

        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 is the one that onActivityResult routes to beginCrop.
        startActivityForResult(i, 2);
    }

    @Override
    public void onActivityResult(int request, int result, final Intent data) {
        super.onActivityResult(request, result, data);
        // This branch matches on request code alone and does not check the picker's result code,
        // so only a null intent stops the crop from starting.
        if (request == 2) {
            // picker was dismissed without a selection
            if (data != null) {
                beginCrop(data.getData());
            }
        } else if (request == 123) {
            // The crop's result code is passed on so handleCrop can tell success, error and
            // cancellation apart.
            handleCrop(result, data);
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cache file, overwriting the previous one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // Square output keeps width and height equal, so the later rotation never changes the
        // image size. Request code 123 matches the branch in onActivityResult.
        Crop.of(source, destination).asSquare().start(this, 123);
    }

    /**
     * Turns a successful crop into the preview bitmap and into image_byte_array. A crop error
     * shows the library's message, and any other result code leaves both untouched.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            // Clears the old preview before the new bitmap is decoded.
            profile_image.setImageBitmap(null);

            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // The stream is closed once decoding is done; the decoded bitmap no longer needs it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The crop output here is a file URI, so its path names the cached file that
            // ExifInterface reads.
            String filePath = uri.getPath();

            Matrix matrix = new Matrix();

            // Below API 24 no tag is read and the matrix stays identity, so the bitmap is kept as
            // decoded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //exifinterface Method for Android7.0(Api level 24) or above versions.
                try {
                    ExifInterface ei = new ExifInterface(filePath);
                    int orientation = ei.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    // A ROTATE_90 tag turns a 500x500 crop by 90 degrees, and it stays 500x500
                    // because the crop is square. Normal, flipped or missing tags leave the matrix
                    // unchanged.
                    switch (orientation) {

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            // This is the last case, so it needs no break.
                            matrix.postRotate(270);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With filter set to true, rotated pixels are resampled smoothly. With an identity
            // matrix, the result has the same pixels as the decoded bitmap.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 20 on the 0 to 100 scale compresses heavily, which shrinks the bytes that
            // Save_data_with_image uploads.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
            profile_image.setImageBitmap(rotatedBitmap);
            image_byte_array = byteArrayOutputStream.toByteArray();

        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the library's error message here; a cancelled crop reaches neither branch.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //check if name already exits or not
    public void Check_Validation_and_Save_Data() {
        // The dialog stays up until a name clash is found, a step fails or the profile write
        // completes.
        iosDialog.show();

        // The trimmed text is what gets compared, so leading or trailing spaces cannot make a
        // taken name look new.
        final String username = name_edit.getText().toString().trim();
        rootref.child("Users")
                .orderByChild("user_name")
                .equalTo(username)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // A match passes when the typed name equals the cached
                        // Variables.user_name. Keeping one's own name "sam" finds one's own record
                        // and passes. Typing "alex" while another user holds it sets the error and
                        // stops the chain.
                        if (dataSnapshot.exists() && !username.equals(Variables.user_name)) {
                            name_edit.setError("Username is already exits");
                            iosDialog.dismiss();
                        } else {
                            // When there is a new crop, the upload runs first so the new picture
                            // URL is in place before the record is written.
                            if (image_byte_array != null) {
                                Save_data_with_image();
                            } else {
                                Save_data_without_pic();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A failed or denied query ends the chain here, with nothing written.
                        iosDialog.dismiss();
                        Toast.makeText(Edit_Profile_Activity.this, "Profile not saved, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //Save data with image
    public void Save_data_with_image() {

        // The dialog is already showing when this is called from the name check; showing it again
        // keeps it up when this method is entered directly.
        iosDialog.show();

        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        // Uploads to User_image/<user_id>.jpg, replacing any picture already stored under that
        // name.
        storageReference.child("User_image").child(Variables.user_id + ".jpg").putBytes(image_byte_array).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // This must be set before Save_data_without_pic runs, because that method writes
                // Variables.user_pic into the record.
                Variables.user_pic = taskSnapshot.getDownloadUrl().toString();
                // commit writes the preference synchronously on the calling thread.
                MainMenuActivity.sharedPreferences.edit().putString(Variables.u_pic, taskSnapshot.getDownloadUrl().toString()).commit();

                Save_data_without_pic();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed upload ends the chain without touching the record, the cached URL or
                // image_byte_array.
                iosDialog.dismiss();
                Toast.makeText(Edit_Profile_Activity.this, "Picture upload failed, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Save data without image
    public void Save_data_without_pic() {

        // Keeps the dialog up when this is called straight from the name check; on the upload path
        // it is already showing.
        iosDialog.show();

        // The trimmed name is the one written and, once the write succeeds, cached.
        final String user_name = name_edit.getText().toString().trim();
        // updateChildren merges only these keys into the record, so other stored fields, such as
        // number, stay as they are.
        Map<String, Object> User_Profile_updates = new HashMap<>();
        User_Profile_updates.put("user_name", user_name);
        User_Profile_updates.put("user_status", status_edit.getText().toString());
        User_Profile_updates.put("user_email", email_edit.getText().toString());
        // Without a new upload, this writes back the cached URL unchanged.
        User_Profile_updates.put("user_pic", Variables.user_pic);
        // With neither button checked, no gender key is sent, so the stored gender is kept.
        if (gender_group.getCheckedRadioButtonId() == R.id.male_btn) {
            User_Profile_updates.put("user_gender", "Male");
        } else if (gender_group.getCheckedRadioButtonId() == R.id.female_btn) {
            User_Profile_updates.put("user_gender", "Female");
        }
        // Unlike the name, these values are stored exactly as typed, without trimming.
        User_Profile_updates.put("user_dob", dob_edit.getText().toString());
        User_Profile_updates.put("user_city", city_edit.getText().toString());
        User_Profile_updates.put("user_country", country_edit.getText().toString());

        rootref.child("Users").child(Variables.user_id).updateChildren(User_Profile_updates)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {

                        // A failed write leaves the cached name and preference as they were.
                        if (!task.isSuccessful()) {
                            iosDialog.cancel();
                            Toast.makeText(Edit_Profile_Activity.this, "Profile not saved, please try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The cached name is updated only after a successful write, so the name
                        // check compares against what is actually stored.
                        Variables.user_name = user_name;
                        MainMenuActivity.sharedPreferences.edit().putString(Variables.u_name, user_name).commit();

                        iosDialog.cancel();

                        Functions.Show_Alert_Dialog(Edit_Profile_Activity.this, "Took", "Your Profile Update Compeletely");
                    }
                });

    }


}
