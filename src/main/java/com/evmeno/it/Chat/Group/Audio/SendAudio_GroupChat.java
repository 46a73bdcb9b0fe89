/*
 * Records a short voice message for a group chat and posts it. Runbeep("start") shows 00:00,
 * schedules a 30-second on-screen counter and starts the recorder once the beep ends.
 * stopRecording, called by hand or when the counter runs out, ends the recording and uploads the
 * file, while stop_timer drops the recording without uploading it. The handler, runnable, timer
 * and recorder fields are shared by these calls, and a null runnable tells a pending start to give
 * up. UploadAudio writes a placeholder chat entry, uploads the file to Firebase Storage, then
 * fills in the download URL and sets the sender's inbox row.
 */
package com.evmeno.it.Chat.Group.Audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_Activity;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SendAudio_GroupChat
{
    EditText message_field;
    DatabaseReference rootref;
    String group_id="";
    String group_name="";
    String group_pic="";

    public SendAudio_GroupChat(Context context, EditText message_field, DatabaseReference rootref,
                               String group_id, String group_name, String group_pic)
    {
        this.context=context;
        this.message_field=message_field;
        this.rootref=rootref;
        this.group_id=group_id;
        this.group_name=group_name;
        this.group_pic=group_pic;
        // Each recording goes to one fixed file in the external cache, so a new recording
        // overwrites the last; mFileName is static, so every instance shares it and the latest
        // constructor sets it.
        mFileName = context.getExternalCacheDir().getAbsolutePath();
        mFileName = mFileName + "/audiorecordtest.mp3";

    }

    private MediaRecorder mRecorder = null;
    Context context;
    private static String mFileName;
    private void startRecording() {
        try {
            // Any earlier recorder is stopped and released first, so a new recording never runs
            // alongside an old one.
            if (mRecorder != null) {

                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
            mRecorder = new MediaRecorder();


            // MediaRecorder needs this order before prepare: source, then output format, then
            // output file, then encoder.
            if (mRecorder!=null)
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (mRecorder!=null)
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            if (mRecorder!=null)
                mRecorder.setOutputFile(mFileName);
            if (mRecorder!=null)
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                if (mRecorder!=null)
                    mRecorder.prepare();

            } catch (IOException e) {
                // Releasing and nulling the recorder here makes the start below skip; any other
                // exception in this method is swallowed and leaves no recording.
                Log.e("resp", "prepare() failed");
                mRecorder.release();
                mRecorder = null;
            }
            if (mRecorder!=null)
                mRecorder.start();
        }
        catch (Exception e)
        {

        }

    }
    /**
     * The pending start and the counter are cancelled first; the beep and upload follow only when
     * a recorder existed, so a stop before recording began uploads nothing.
     */
    public void stopRecording() {
        try{
            stop_timer_without_recoder();
            if (mRecorder != null)
            {

                // stop throws when the recording has only just begun; the recorder is let go all
                // the same and nothing is uploaded.
                try {
                    mRecorder.stop();
                } finally {
                    mRecorder.reset();
                    mRecorder.release();
                    mRecorder = null;
                }
                Runbeep("stop");
                UploadAudio();
            }
        }
        catch (Exception e)
        {

        }
    }
    /**
     * These hold the delayed start_timer call so the stop methods can cancel it; runnable also
     * acts as the flag checked when the beep ends.
     */
    Handler handler;
    Runnable runnable;
    /**
     * "start" shows 00:00, starts the timer after 700 ms and starts recording only after the beep
     * finishes, so the beep is not recorded, unless a stop or cancel came first. "stop" only plays
     * the beep.
     */
    public void Runbeep(final String action)
    {
        try{
            // A new Handler binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            handler=new Handler();
            if(action.equals("start"))
            {
                message_field.setText("00:00");
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        start_timer();
                    }
                };
                handler.postDelayed(runnable,700);
            }


            // Each beep gets its own player, freed in the completion listener once it has played.
            final MediaPlayer beep=MediaPlayer.create(context, R.raw.sound);
            beep.setVolume(100,100);
            beep.start();
            beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    beep.release();
                    // A stop or cancel during the beep cleared runnable, so no recording starts.
                    if(action.equals("start")&&runnable!=null)
                        startRecording();
                }
            });

        }
        catch (Exception e)
        {

        }

    }


    /**
     * The entry is written first with pic_url "none", so the message appears before the upload
     * ends; a successful upload then fills in the URL under the same push id, a failed one removes
     * the entry.
     */
    public void  UploadAudio()
    {
        // The one timestamp string goes into the placeholder, the final entry and the inbox row,
        // so all three agree.
        Date date = Calendar.getInstance().getTime();
        final String chat_date = Variables.df.format(date);
        StorageReference reference= FirebaseStorage.getInstance().getReference();

        final DatabaseReference group_chat_ref= rootref.child("Groups")
                .child(group_id)
                .child("Chat");

        // push().getKey() makes a unique key on the client without writing anything; it names both
        // the chat entry and the stored file.
        final String pushid=group_chat_ref.push().getKey();

        // Marks this push id as uploading until the upload ends, when it is reset to "none".
        Chat_Activity.uploading_Audio_id=pushid;
        HashMap<String,Object> livechat_map=new HashMap<>();
        livechat_map.put("user_id", Variables.user_id);
        livechat_map.put("chat_id",pushid);
        livechat_map.put("group_id",group_id);
        livechat_map.put("user_name", Variables.user_name);
        livechat_map.put("user_pic",Variables.user_pic);
        livechat_map.put("role",Variables.user_role);
        livechat_map.put("pic_url","none");
        livechat_map.put("type","audio");
        livechat_map.put("timestamp",chat_date);

        group_chat_ref
                .child(pushid).setValue(livechat_map);
        Uri file= Uri.fromFile(new File(mFileName));
        // Stored as Audio/<pushid>.mp3, so each message gets its own object even though the local
        // file is reused.
        StorageReference reference2=reference.child("Audio")
                .child(pushid+".mp3");
        reference2.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                Chat_Activity.uploading_Audio_id="none";
                HashMap<String,Object> livechat_map=new HashMap<>();
                livechat_map.put("user_id", Variables.user_id);
                livechat_map.put("chat_id",pushid);
                livechat_map.put("group_id",group_id);
                livechat_map.put("user_name", Variables.user_name);
                livechat_map.put("user_pic",Variables.user_pic);
                livechat_map.put("role",Variables.user_role);
                livechat_map.put("pic_url",taskSnapshot.getDownloadUrl().toString());
                livechat_map.put("type","audio");
                livechat_map.put("timestamp",chat_date);

                // The same fields are written again with the real URL; updateChildren changes only
                // these keys under the entry.
                group_chat_ref.child(pushid).updateChildren(livechat_map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // This runs once the update completes, whatever its outcome; the row gives
                        // the sender's inbox the group, count "0" and a fixed message text.
                        HashMap<String,Object> chatmap=new HashMap<>();
                        chatmap.put("id",group_id);
                        chatmap.put("name",group_name);
                        chatmap.put("pic",group_pic);
                        chatmap.put("count","0");
                        chatmap.put("message","Send an Audio");
                        chatmap.put("type","group");
                        chatmap.put("timestamp",chat_date);
                        rootref.child("Inbox")
                                .child(Variables.user_id)
                                .child(group_id).setValue(chatmap);

                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The placeholder entry goes, as no audio will fill it in.
                Chat_Activity.uploading_Audio_id="none";
                group_chat_ref.child(pushid).removeValue();
                Toast.makeText(context, "Could not send the audio", Toast.LENGTH_SHORT).show();
            }
        });

    }





    CountDownTimer timer;
    public void start_timer()
    {

        // 30000 ms in all, ticking every 1000 ms; when it runs out onFinish stops and uploads the
        // recording, so a message lasts about 30 seconds at most.
        timer = new CountDownTimer(30000,1000)
        {
            @Override
            public void onTick(long millisUntilFinished) {
                // elapsed time in seconds
                int elapsed_seconds = (int) ((30000 - millisUntilFinished) / 1000);
                int minutes = elapsed_seconds / 60;
                // get the remaining seconds
                int seconds = elapsed_seconds % 60;

                String text_time = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

                message_field.setText(text_time);

            }


            @Override
            public void onFinish() {
                stopRecording();
                message_field.setText(null);
            }
        };
        timer.start();
    }
    /**
     * Cancels a recording without uploading it: recorder, pending start, counter and field are all
     * cleared, and no beep plays.
     */
    public void stop_timer()
    {
        try{
            if (mRecorder != null)
            {

                // stop throws when the recording has only just begun; the recorder, timer and
                // callback are let go all the same.
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                }
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
            if(handler!=null&&runnable!=null)
                handler.removeCallbacks(runnable);
            // Nulling runnable also keeps a beep still playing from starting the recorder when it
            // ends.
            runnable=null;

            message_field.setText(null);
            if (timer != null) {
                timer.cancel();

                message_field.setText(null);

            }
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Does the same cancelling as stop_timer but leaves the recorder running, so stopRecording can
     * still stop it and upload the file.
     */
    public void stop_timer_without_recoder()
    {
        try{
            if(handler!=null&&runnable!=null)
                handler.removeCallbacks(runnable);
            runnable=null;

            message_field.setText(null);
            if (timer != null) {
                timer.cancel();

                message_field.setText(null);

            }
        }
        catch (Exception e)
        {

        }
    }
}
