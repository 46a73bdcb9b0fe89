/*
 * Runs as a foreground service that uploads one video or PDF picked for a group chat and then
 * posts it as a message. Each start with action "startservice" copies the sender, group and
 * recipient details from the intent into fields, shows the upload notification and, by the "type"
 * extra, calls save_video_in_firebase or save_pdf_in_firebase. These reserve a chat key, upload
 * the file to Firebase Storage under that key, stop the service and pass the URL with a copy of
 * the fields to Upload_video or Upload_pdf. Once the chat entry is saved, those write the sender's
 * inbox row for non-public groups, queue a push request and, for a non-member, add the sender to
 * Members.
 */
package com.evmeno.it.Chat.Group;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.Variables;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Group_Send_file_Service extends Service {

    /**
     * Storage and database roots, set in onCreate; every upload and write in this service starts
     * from them.
     */
    StorageReference reference;
    DatabaseReference rootref ;
    /**
     * The file from the latest start's "uri" extra; each save method reads it when it begins its
     * upload.
     */
    Uri uri;

    String Group_id;
    String Group_name;
    String Group_pic;

    String Sender_id;
    String Sender_pic;
    String Sender_name;

    /**
     * These fields hold the latest start's values, and the next start overwrites them.
     */
    ArrayList<String>token_list;
    boolean is_public_chat;
    boolean is_already_member;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is used only through start intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        // Initializing first lets the getInstance calls below find a default Firebase app.
        FirebaseApp.initializeApp(this);
        reference= FirebaseStorage.getInstance().getReference();
        rootref= FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Other actions, and the null intent a START_STICKY restart can deliver, are ignored.
        if(intent!=null&&intent.getAction().equals("startservice"))
        {
            showNotification(intent.getStringExtra("type"));
            uri=Uri.parse(intent.getStringExtra("uri"));

            Sender_id=intent.getStringExtra("sender_id");
            Sender_name=intent.getStringExtra("sender_name");
            Sender_pic=intent.getStringExtra("sender_pic");
            Group_id=intent.getStringExtra("group_id");
            Group_name=intent.getStringExtra("group_name");
            Group_pic=intent.getStringExtra("group_pic");
            // A missing extra counts as a public chat, so no inbox row is written; a missing
            // "group_ismember" counts as not a member, so the sender is added to Members.
            is_public_chat=intent.getBooleanExtra("is_public_chat",true);
            token_list=intent.getStringArrayListExtra("token");
            is_already_member=intent.getBooleanExtra("group_ismember",false);

            String type=intent.getStringExtra("type");

            // Any other type shows the notification but starts no upload.
            if(type.equals("video"))
                save_video_in_firebase();
            else if(type.equals("pdf"))
                save_pdf_in_firebase();

        }

        // START_STICKY asks the system to restart the service if it is killed, passing a null
        // intent, which the check above skips.
        return START_STICKY;
    }

    /**
     * The notification names the type being uploaded, a PDF or a video; id 101 is the foreground
     * notification id.
     */
    private void showNotification(String type) {
        Intent notificationIntent = new Intent(this, MainMenuActivity.class);

        // Tapping the notification opens MainMenuActivity; request code and flags are both 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(type.equals("pdf") ? "Uploading PDF" : "Uploading Video")
                .setContentText(type.equals("pdf") ? "Please wait! PDF is uploading...." : "Please wait! Video is uploading....")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        android.R.drawable.stat_sys_upload))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .build();

        // startForeground keeps the service in the foreground with this notification while the
        // upload runs; stopSelf in the upload callbacks ends it.
        startForeground(101, notification);
    }

    /** A failed upload, of a video or a PDF, stops the service and says so. */
    final OnFailureListener upload_failed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            stopSelf();
            Toast.makeText(Group_Send_file_Service.this, "Could not upload the file", Toast.LENGTH_SHORT).show();
        }
    };

    public void save_video_in_firebase()
    {
        DatabaseReference reference_key=rootref.child("Groups")
                .child(Group_id).child("Chat");
        // push().getKey() makes a unique key without writing; it names both the Storage object
        // Video/<key>.mp4 and the chat entry written later.
        final String key=reference_key.push().getKey();
        // A later start overwrites the fields, so this upload keeps its own group and recipients.
        final String group_id=Group_id, group_name=Group_name, group_pic=Group_pic;
        final boolean public_chat=is_public_chat, member=is_already_member;
        final ArrayList<String> tokens=token_list;

        StorageReference reference2=reference.child("Video")
                .child(key+".mp4");

        reference2.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The service stops as soon as the upload succeeds; the database writes that
                // follow run in this callback after stopSelf. A failed upload stops it too.
                stopSelf();
                // The download URL from the upload's snapshot is what the chat entry will point
                // at.
                String downloaded_url=taskSnapshot.getDownloadUrl().toString();
                Upload_video(downloaded_url,key,group_id,group_name,group_pic,public_chat,member,tokens);

            }
        }).addOnFailureListener(upload_failed);
    }
    /**
     * Writes the video's chat entry under the key that was reserved earlier; the download URL is
     * stored under "pic_url", the same field image messages use. The group and recipients are the
     * upload's own, passed in, as the fields may belong to a later upload by now.
     */
    public void Upload_video(String video_url,final String key,final String Group_id,final String Group_name,
                             final String Group_pic,final boolean is_public_chat,final boolean member,final ArrayList<String> token_list)
    {
        Date date = Calendar.getInstance().getTime();
        final String chat_date = Variables.df.format(date);

        // The entry has the same fields as other chat messages; type "video" is what marks it as a
        // video.
        HashMap<String,Object> livechat_map=new HashMap<>();
        livechat_map.put("user_id", Variables.user_id);
        livechat_map.put("chat_id",key);
        livechat_map.put("group_id",Group_id);
        livechat_map.put("user_name", Variables.user_name);
        livechat_map.put("user_pic",Variables.user_pic);
        livechat_map.put("role",Variables.user_role);
        livechat_map.put("pic_url",video_url);
        livechat_map.put("type","video");
        livechat_map.put("timestamp",chat_date);

        rootref.child("Groups")
                .child(Group_id)
                .child("Chat")
                .child(key).setValue(livechat_map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The steps below run only when setValue succeeded, so a chat entry that
                        // was not written gets no inbox row, push or membership.
                        if(task.isSuccessful())
                        {
                            if(!is_public_chat)
                            {
                                // The row puts this group in the sender's own inbox with count "0"
                                // and the fixed text "Send an video".
                                HashMap<String,Object> group_chatmap=new HashMap<>();
                                group_chatmap.put("id",Group_id);
                                group_chatmap.put("name",Group_name);
                                group_chatmap.put("pic",Group_pic);
                                group_chatmap.put("count","0");
                                group_chatmap.put("message","Send an video");
                                group_chatmap.put("type","group");
                                group_chatmap.put("timestamp",chat_date);
                                rootref.child("Inbox")
                                        .child(Variables.user_id)
                                        .child(Group_id).setValue(group_chatmap);
                            }
                            // One push request per upload, carrying this upload's own group and
                            // token list.
                            SendPushNotification("Send an video",Group_id,Group_name,Group_pic,token_list);

                            // The first message sent by a non-member adds the sender to Members;
                            // member is this upload's flag, as the intent gave it.
                            if(!member)
                            {
                                // The field is set too, though the next start replaces it with its
                                // own extra.
                                is_already_member=true;
                                rootref.child("Groups")
                                        .child(Group_id)
                                        .child("Members")
                                        .child(Variables.user_id)
                                        .setValue(true);

                            }

                        }
                    }
                });


    }

    public void save_pdf_in_firebase()
    {

        // Same steps as the video path; the file goes to Document/<key>.pdf under its own reserved
        // key.
        DatabaseReference reference_key=rootref.child("Groups")
                .child(Group_id).child("Chat");
        final String key=reference_key.push().getKey();
        // These copies keep this upload's group and recipients, as in the video path.
        final String group_id=Group_id, group_name=Group_name, group_pic=Group_pic;
        final boolean public_chat=is_public_chat, member=is_already_member;
        final ArrayList<String> tokens=token_list;

        StorageReference reference2=reference.child("Document")
                .child(key+".pdf");
        reference2.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // As with video, the service stops before the database writes in Upload_pdf run.
                stopSelf();
                String downloaded_url=taskSnapshot.getDownloadUrl().toString();
                Upload_pdf(downloaded_url,key,group_id,group_name,group_pic,public_chat,member,tokens);
            }
        }).addOnFailureListener(upload_failed);

    }
    /**
     * Mirrors Upload_video with type "pdf" and the text "Send an pdf file": the inbox row only for
     * non-public groups, and the push and membership only after the entry is saved.
     */
    public void Upload_pdf(String pdf_url,final String key,final String Group_id,final String Group_name,
                           final String Group_pic,final boolean is_public_chat,final boolean member,final ArrayList<String> token_list)
    {
        Date date = Calendar.getInstance().getTime();
        final String chat_date = Variables.df.format(date);

        HashMap<String,Object> livechat_map=new HashMap<>();
        livechat_map.put("user_id", Variables.user_id);
        livechat_map.put("chat_id",key);
        livechat_map.put("group_id",Group_id);
        livechat_map.put("user_name", Variables.user_name);
        livechat_map.put("user_pic",Variables.user_pic);
        livechat_map.put("role",Variables.user_role);
        livechat_map.put("pic_url",pdf_url);
        livechat_map.put("type","pdf");
        livechat_map.put("timestamp",chat_date);

        rootref.child("Groups")
                .child(Group_id)
                .child("Chat")
                .child(key).setValue(livechat_map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful())
                        {
                            if(!is_public_chat)
                            {
                                HashMap<String,Object> group_chatmap=new HashMap<>();
                                group_chatmap.put("id",Group_id);
                                group_chatmap.put("name",Group_name);
                                group_chatmap.put("pic",Group_pic);
                                group_chatmap.put("count","0");
                                group_chatmap.put("message","Send an pdf file");
                                group_chatmap.put("type","group");
                                group_chatmap.put("timestamp",chat_date);
                                rootref.child("Inbox")
                                        .child(Variables.user_id)
                                        .child(Group_id).setValue(group_chatmap);
                            }
                            SendPushNotification("Send an pdf file",Group_id,Group_name,Group_pic,token_list);

                            if(!member)
                            {
                                is_already_member=true;
                                rootref.child("Groups")
                                        .child(Group_id)
                                        .child("Members")
                                        .child(Variables.user_id)
                                        .setValue(true);

                            }
                        }
                    }
                });


    }

    /**
     * Queues a push request under notifications/<Sender_id>; the whole token list goes in one
     * entry for all recipients of the upload's group.
     */
    public void SendPushNotification( String message,String Group_id,String Group_name,String Group_pic,ArrayList<String> token_list)
    {
        // The request carries the group's name and picture, not the sender's, and FromWhere
        // "group" sets it apart from other kinds of request.
        Map<String,Object> group_notification = new HashMap<>();
        group_notification.put("name",Group_name);
        group_notification.put("message",message);
        group_notification.put("picture", Group_pic);
        group_notification.put("token", token_list);
        group_notification.put("RidorGroupid",Group_id);
        group_notification.put("FromWhere", "group");
        // Sender_id is read from the field, so it is the latest start's sender; push() gives each
        // request its own key, so requests never overwrite one another.
        rootref.child("notifications")
                .child(Sender_id)
                .push().setValue(group_notification);


    }
}
