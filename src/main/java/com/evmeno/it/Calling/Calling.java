/*
 * Runs the screen for one voice call with the user whose id arrives in the "receipt_id" extra. The
 * screen either answers a call the service already holds or places a new one. It binds to
 * CallingService on start and registers itself as the service's callback. It then redraws its
 * labels and buttons from the status strings and time text that the service pushes through
 * ShowStatus and ShowTime. Throughout, it watches the Firebase node Call_Status/<own id>/<other
 * id>: any value appearing there ends the call and closes the screen, and cancelling while the
 * call still rings writes such a mark under the other user's path. The proximity sensor drives a
 * wake lock so the screen goes dark near the ear.
 */
package com.evmeno.it.Calling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.util.Calendar;

public class Calling extends AppCompatActivity implements ServiceCallback,SensorEventListener {

    private TextView callState;
    private TextView timer;
    /**
     * mService stays null until onServiceConnected runs, and mBound tells onStop whether there is
     * a binding to undo.
     */
    CallingService mService;
    boolean mBound = false;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Level handed to newWakeLock; it keeps this value unless the reflection lookup in onCreate
     * succeeds.
     */
    private int wakeLockLevel = 0x00000020;
    private SensorManager mSensorManager;
    private Sensor  mProximity;
    ImageButton receive_call, disconnect_call,cancel_call,micbtn,speakerbtn;
    RelativeLayout receive_disconnect_layout;
    String user_id;
    private String recipientId;
    TextView username;
    ImageView userimage;
    DatabaseReference rootref;
    SharedPreferences sharedPreferences;
    AudioManager audioManager;
    LinearLayout speakermiclayout;
    Calendar calender;
    Intent callIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen show over the lock screen and switch the display on when a
        // call comes in, then keep it on for the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        setContentView(R.layout.activity_calling);
        rootref=FirebaseDatabase.getInstance().getReference();
        sharedPreferences=getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE);
        // Own id falls back to "0" when nothing is saved, and every database path below is built
        // from it.
        user_id=sharedPreferences.getString(Variables.u_id,"0");
        audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The audio mode is set for the device as soon as the screen opens, before any call
        // connects.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        receive_disconnect_layout = findViewById(R.id.receive_disconnect_layout);
        receive_call = findViewById(R.id.receivecall);
        disconnect_call = findViewById(R.id.disconnect_call);
        cancel_call=findViewById(R.id.cancel_call);
        speakermiclayout=findViewById(R.id.speakermiclayout);
        micbtn=findViewById(R.id.micbtn);
        speakerbtn=findViewById(R.id.speakerbtn);
        username=findViewById(R.id.username);
        userimage=findViewById(R.id.userimage);
        callState = findViewById(R.id.callState);
        timer = findViewById(R.id.timer);
        callIntent=getIntent();
        if (callIntent!=null)
        {
            recipientId=callIntent.getStringExtra("receipt_id");
            getuserdata(recipientId);
            // A starting label can be passed in and is shown until the service sends its first
            // status.
            if (callIntent.getStringExtra("connectstatus")!=null)
            callState.setText(callIntent.getStringExtra("connectstatus"));
            // A non-null Buttonstatus means the service already has this call, so nothing is
            // dialed from here (see onServiceConnected). "Answer" shows the answer and decline
            // pair with the speaker on, and any other value shows only the cancel button.
            if (callIntent.getStringExtra("Buttonstatus")!=null) {
                if (callIntent.getStringExtra("Buttonstatus").equals("Answer")) {
                    receive_disconnect_layout.setVisibility(View.VISIBLE);
                audioManager.setSpeakerphoneOn(true);
                    }
                else
                    cancel_call.setVisibility(View.VISIBLE);
            }

        }
        // mService is set only once the binding connects: a tap on answer before that does nothing.
        receive_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null)
                    mService.answercall();
            }
        });
        disconnect_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declining ends the call but writes no cut mark for the other side.
                End_call();
                finish();
            }
        });
        cancel_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send_Call_status reads the label still on screen, so a cancel while it shows
                // ringing or Connecting... also tells the other side the call was cut.
                End_call();
                Send_Call_status();
                finish();
            }
        });
        // A call placed here can't have been cut yet: a mark left from an earlier call between the
        // two goes before it is listened for.
        if (callIntent.getStringExtra("Buttonstatus")==null)
            rootref.child("Call_Status").child(user_id).child(recipientId).removeValue();
        Check_call_status();
        // Proximity sensor turns the screen off while the phone is held to the ear
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        try {
            // The lookup is made through reflection, and any failure keeps the fallback value in
            // wakeLockLevel.
            wakeLockLevel = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {}
        powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // The lock is only created here; onSensorChanged takes and releases it.
        wakeLock = powerManager.newWakeLock(wakeLockLevel, getLocalClassName());
    }
    @Override
    public void ShowTime(String time){
        // The service sends ready-formatted text, which is shown unchanged.
        timer.setText(time);

    }
    /**
     * Runs when a call connects: it unmutes first, then each tap reads the live mute state from
     * AudioManager and flips it with the matching icon, so no separate flag can drift.
     */
    public void checkmic(){
        audioManager.setMicrophoneMute(false);
        micbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioManager.isMicrophoneMute()){
                    micbtn.setImageResource(R.drawable.ic_mic_btn);
                    audioManager.setMicrophoneMute(false);
                }else{
                    audioManager.setMicrophoneMute(true);
                    micbtn.setImageResource(R.drawable.ic_mic_off);
                }
            }
        });
    }
    public void checkspeaker(){
        // Turning the speaker off here undoes the speakerphone set in onCreate for an incoming
        // call; taps then toggle it from the live state.
        audioManager.setSpeakerphoneOn(false);
        speakerbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!audioManager.isSpeakerphoneOn()){
                    speakerbtn.setImageResource(R.drawable.ic_speaker_on);
                    audioManager.setSpeakerphoneOn(true);
                }else{
                    audioManager.setSpeakerphoneOn(false);
                    speakerbtn.setImageResource(R.drawable.ic_speaker_off);
                }
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, CallingService.class);
        // BIND_AUTO_CREATE creates the service if needed, and the binder arrives later in
        // mConnection.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            // Callbacks are cleared before unbinding so the service stops calling into a screen
            // that is no longer visible.
            mService.setCallbacks(null);
            unbindService(mConnection);
            mBound = false;
        }
    }
    @Override
    public void ShowStatus(String callStateStr) {
        if (callStateStr.equals("Hang Up") )
        {

        }else if(callStateStr.equals("Call")){
            // iscalling is true only if "Connected" came first, so the end moment is stamped once
            // and the flag is reset for the next call.
            if (iscalling){
                calender =Calendar.getInstance();
                iscalling=false;
            }
            this.setVolumeControlStream(Integer.MIN_VALUE);
            finish();
        }else if(callStateStr.equals("Connected")){
            callState.setText("connected");
            // Marks that the call really connected, which the later "Call" status checks.
            iscalling=true;
            receive_disconnect_layout.setVisibility(View.GONE);
            cancel_call.setVisibility(View.VISIBLE);
            speakermiclayout.setVisibility(View.VISIBLE);
            checkmic();
            checkspeaker();

        }else if(callStateStr.equals("ringing")){
            callState.setText("ringing");
        }
        else if(callStateStr.equals("Answer")){
            callState.setText("Calling You");
            receive_disconnect_layout.setVisibility(View.VISIBLE);
            cancel_call.setVisibility(View.GONE);

        }
    }
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to CallingService, cast the IBinder and get the CallingService instance
            CallingService.LocalBinder binder = (CallingService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.setCallbacks(Calling.this); // register
            // Only a screen opened without Buttonstatus dials, and only when the service's static
            // flag reports no call running; the cancel button shows either way.
            if (callIntent.getStringExtra("Buttonstatus")==null) {
                if (!CallingService.iscallrunning)
                    mService.Do_call(recipientId);
                cancel_call.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * The parameter shadows the field of the same name and holds the other user's id here. The
     * method reads Users/<id> once; a missing record or a cancelled read leaves the name and
     * picture as the layout set them.
     */
    public void getuserdata(String user_id){
        rootref.child("Users").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Users_get_set users_get_set=dataSnapshot.getValue(Users_get_set.class);
                    username.setText(users_get_set.user_name);
                    Picasso.with(Calling.this).load(users_get_set.user_pic).into(userimage);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * isclose and isopen make each edge act once: a run of near readings takes the lock once, and
     * a run of far readings releases it once.
     */
    boolean isclose = true;
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this,mProximity,SensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        // The lock is let go with the listener; a near reading after onResume takes it again.
        if (wakeLock.isHeld())
            wakeLock.release();
        isclose = true;
    }
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The cast truncates, so any reading from 0 up to just under 1 counts as near; for
        // example, 0.5 becomes 0 and counts as near, while 1.0 or more counts as far.
        int distance = (int) event.values[0];
        if (distance < 1) {
            if (isclose) {
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                isclose = false;
            }
            isopen = true;
        } else {
            if (isopen) {
                if (wakeLock.isHeld())
                    wakeLock.release();
                isopen = false;
            }
            isclose = true;
        }
    }
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    public void onBackPressed() {
        // While the service reports a call running, back only shows a toast, so the screen can't
        // be left without ending the call.
        if (CallingService.iscallrunning)
        Toast.makeText(this, "Call is Running", Toast.LENGTH_SHORT).show();
        else
            finish();
    }
    boolean isopen = true;
    /**
     * Static, so the flag outlives a single screen instance.
     */
    public static boolean iscalling=false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This ends the call whenever the activity is destroyed, bound or not.
        End_call();
        // The listener is removed only here, so it keeps running while the screen is stopped.
        if (query != null && call_status_listener != null) {
            query.removeEventListener(call_status_listener);
        }
    }

    /**
     * Ends the call through the service, or, before the binding connects, in the database, where
     * the services' listeners see it end; nothing when the service has no call running.
     */
    void End_call() {
        if (mService != null)
            mService.EndCall();
        else if (CallingService.iscallrunning) {
            rootref.child("Calls").child(user_id).removeValue();
            rootref.child("Calls").child(recipientId).removeValue();
        }
    }

    public void Send_Call_status() {
        // The label shown on screen stands in for the call state here.
        String call_status = callState.getText().toString();

        // Only a call that never connected leaves a mark. For example, cancelling while the label
        // says ringing sets Call_Status/<recipientId>/<user_id>/is_cut_call to "true", which is
        // the path the other user's screen watches with the ids swapped.
        if (call_status.equals("ringing") || call_status.equals("Connecting...")) {
            rootref.child("Call_Status").child(recipientId).child(user_id).child("is_cut_call").setValue("true");
        }
    }

    Query query;
    ValueEventListener call_status_listener;

    public void Check_call_status() {
        // Any value under this path counts as a hang-up; its content is never read.
        query = rootref.child("Call_Status").child(user_id).child(recipientId);
        call_status_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    End_call();
                   // The mark is removed once handled, so a later call between the same two users
                   // doesn't end as soon as it starts.
                   rootref.child("Call_Status").child(user_id).child(recipientId).removeValue();
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        query.addValueEventListener(call_status_listener);

    }
}
