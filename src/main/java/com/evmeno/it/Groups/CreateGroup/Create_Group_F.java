/*
 * Collects a group picture and name, then saves the group to Firebase. A gallery pick (request 2)
 * is followed by a square crop (request 123). The crop result is decoded, rotated on Android N and
 * later to match its EXIF orientation, and compressed to JPEG in image_byteArray. Done proceeds
 * only once that array is set and the name is non-empty. It then generates a group key, which
 * names the storage file, the Groups/<id> node and every inbox entry. user_list arrives through
 * the fragment arguments and is reused when writing both the members and the inboxes.
 */
package com.evmeno.it.Groups.CreateGroup;

import android.app.Activity;
import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Creates a group from the members passed in "user_list". A picture and a name are both required.
 * The picture is uploaded first, then the group info and members are saved, then an inbox entry
 * is written for the owner and every member.
 */
public class Create_Group_F  extends Fragment {


    View view;
    Context context;
    ArrayList<Users_get_set> user_list ;
    ImageView profile_image;
    ImageButton edit_profile_image;
    byte[] image_byteArray;
    EditText group_name;
    IOSDialog lodding_view;
    DatabaseReference rootref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_create_group, container, false);
        context = getContext();
        Bundle args = getArguments();
        // The caller must set arguments with a "user_list" entry, as AddMembers_F does. Without
        // any arguments, getArguments returns null and this line throws.
        user_list = (ArrayList<Users_get_set> ) args.getSerializable("user_list");

        group_name = (EditText)view.findViewById(R.id.group_name) ;
        rootref = FirebaseDatabase.getInstance().getReference();
        profile_image = (ImageView)view.findViewById(R.id.profile_image);

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = group_name.getText().toString();

                // The image is checked before the name, so a missing image is reported even when
                // the name is empty too. A name made only of spaces passes TextUtils.isEmpty.
                if (image_byteArray == null) {
                    Toast.makeText(context, "please Select an Group Image", Toast.LENGTH_SHORT).show();

                } else if (TextUtils.isEmpty(title)) {
                    group_name.setError("Please Enter a Group name");

                } else {
                    Saved_Group_picture(title);
                }
            }
        });


        edit_profile_image = (ImageButton) view.findViewById(R.id.edit_profile_image);
        edit_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });



        // The dialog cannot be cancelled by the user. It stays up until the upload or write
        // callbacks call cancel().
        lodding_view = new IOSDialog.Builder(context)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();



        return view;
    }




    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 is how onActivityResult recognises this gallery result.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == 2) {
            // picking can be cancelled, in which case there is no image to crop
            if (resultCode == Activity.RESULT_OK && result != null) {
                beginCrop(result.getData());
            }
        } else if (requestCode == 123) {
            // 123 is the request code beginCrop gives Crop. handleCrop receives every result code
            // for it, including cancellation.
            handleCrop(resultCode, result);
        }
    }

    private void beginCrop(Uri source) {
        // The crop is always written to the same cache file, "cropped", so each new crop
        // overwrites the previous one.
        Uri destination = Uri.fromFile(new File(getContext().getCacheDir(), "cropped"));
        // Passing the fragment found by tag makes the crop result arrive in this fragment's
        // onActivityResult rather than the activity's.
        Crop.of(source, destination).asSquare().start(context,getCurrentFragment(), 123);
    }

    public Fragment getCurrentFragment() {
        // This works only because AddMembers_F committed this fragment under the tag
        // "Create_group_F". Under any other tag, the lookup returns null.
        return getActivity().getSupportFragmentManager().findFragmentByTag("Create_group_F");
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {

            Uri cropped_image =  Crop.getOutput(result);

            InputStream imageStrem = null;
            // The old preview is cleared first, so a failed decode does not leave the previous
            // picture showing.
            profile_image.setImageBitmap(null);


            try {
                imageStrem = getActivity().getContentResolver().openInputStream(cropped_image);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            Bitmap bitmap = BitmapFactory.decodeStream(imageStrem);
            try {
                if (imageStrem != null) imageStrem.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String imagePath = cropped_image.getPath();

            Matrix matrix = new Matrix();
            int orientation = 0;
            // EXIF is read only on API 24 (N) and later. Older versions keep the identity matrix,
            // so no rotation is applied. Orientations other than 90, 180 and 270, flips included,
            // also leave the matrix unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    ExifInterface ei = new ExifInterface(imagePath);
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

            // The matrix applies the rotation. For example, a 300x400 bitmap with
            // ORIENTATION_ROTATE_90 comes out as 400x300. The final true argument filters the
            // result while it is transformed.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 20 out of 100 keeps the upload small at the cost of visible compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);

            // Setting image_byteArray is what lets the Done button proceed past its first check.
            image_byteArray = stream.toByteArray();
            profile_image.setImageBitmap(bitmap);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // A cancelled crop hits neither branch, so any earlier image and byte array are kept.
            Toast.makeText(context, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void Saved_Group_picture(final String group_name) {
        lodding_view.show();


        // push().getKey() generates a unique key on the client without writing anything. The group
        // node appears only with the updateChildren call below.
        final String groupid  = rootref.child("Groups").push().getKey();
        final StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("Groups_Images").child(groupid+".jpg");

        storageRef.putBytes(image_byteArray).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                final String group_pic = taskSnapshot.getDownloadUrl().toString();
                HashMap<String, String> info_map = new HashMap<String, String>();
                info_map.put("Name", group_name);
                info_map.put("Name_for_search", group_name.toLowerCase());
                info_map.put("id", groupid);
                info_map.put("owner_id", Variables.user_id);
                info_map.put("picture", group_pic);

                // The keys "Info" and "Members/<id>" are paths, so updateChildren writes all of
                // them under Groups/<groupid> in one update. The owner is put first with role
                // "owner". AddMembers_F leaves the current user out of user_list, so the loop does
                // not replace that key.
                HashMap<String, Object> group_map = new HashMap<String, Object>();
                group_map.put("Info", info_map);
                group_map.put("Members/" + Variables.user_id, Member_map(Variables.user_id, Variables.user_name, Variables.user_pic, "owner"));
                for (Users_get_set user : user_list)
                group_map.put("Members/" + user.user_id, Member_map(user.user_id, user.user_name, user.user_pic, "user"));

                rootref.child("Groups").child(groupid).updateChildren(group_map).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        // onComplete fires whether the info write succeeded or failed; the
                        // inbox entries are written only when it succeeded.
                        if (task.isSuccessful()) {
                            Add_to_all_Inbox(groupid,group_name,group_pic);
                        } else {
                            Toast.makeText(context, "Could not create the group", Toast.LENGTH_SHORT).show();
                        }

                        // The dialog closes in both outcomes. The inbox writes started by
                        // Add_to_all_Inbox are not awaited.
                        lodding_view.cancel();
                    }
                });


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // If the upload fails, no group data or inbox entries are written. The user stays
                // on this screen and can press Done again, which generates a new group key.
                lodding_view.cancel();
                Toast.makeText(context, "Could not upload the group picture", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Builds one member record; it is used for the owner (role "owner") and for each chosen user
     * (role "user").
     */
    public static HashMap<String, String> Member_map(String user_id, String user_name, String user_pic, String role) {
        HashMap<String, String> member_map = new HashMap<String, String>();
        member_map.put("user_id", user_id);
        member_map.put("user_name", user_name);
        member_map.put("user_pic", user_pic);
        member_map.put("role", role);
        return member_map;
    }

    // A new member's inbox entry for the group.
    public static HashMap<String, String> Inbox_map(String groupid, String group_name, String group_pic) {
        // The timestamp is taken and formatted with Variables.df when the map is built. Every
        // inbox that shares this map therefore carries the same time.
        Date date = Calendar.getInstance().getTime();
        String time_stamp = Variables.df.format(date);

        // Every value is a String, including count, which starts at "0".
        HashMap<String, String> info_map = new HashMap<String, String>();
        info_map.put("id", groupid);
        info_map.put("name", group_name);
        info_map.put("pic", group_pic);
        info_map.put("count", "0");
        info_map.put("message", "Adding in Group. Say hi");
        info_map.put("type", "group");
        info_map.put("timestamp", time_stamp);
        return info_map;
    }

    public void Add_to_all_Inbox(String groupid,String group_name,String group_pic){


        // The same map is written to each inbox.
        HashMap<String, String> info_map = Inbox_map(groupid, group_name, group_pic);



        // setValue replaces whatever is already stored at Inbox/<user>/<groupid>. None of these
        // writes is checked for success.
        rootref.child("Inbox").child(Variables.user_id).child(groupid).setValue(info_map);

        for(int i = 0 ; i < user_list.size() ; i++)
        rootref.child("Inbox").child(user_list.get(i).user_id).child(groupid).setValue(info_map);

    }
}
