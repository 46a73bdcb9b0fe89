package com.evmeno.it.Calling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.Variables;

import java.util.HashMap;
import java.util.Locale;

/**
 * Started while the user is logged in, and bound by Calling. The call's signalling lives under
 * Calls/<user id>: both sides hold the same entry (caller_id, receiver_id, status "ringing" then
 * "answered"), and removing it ends the call. Each side listens on its own node and reports the
 * states Calling.ShowStatus reads to the bound activity, if any.
 */
public class CallingService extends Service {

    /**
     * Static so others can check for a running call without binding; set by Do_call and
     * Incoming_call, cleared only by Call_Ended.
     */
    public static boolean iscallrunning = false;

    private final IBinder binder = new LocalBinder();
    private ServiceCallback serviceCallback;
    DatabaseReference rootref;
    String user_id;
    ValueEventListener call_listener;

    // The other side of the current call, null when there is none.
    String other_id;
    /**
     * True once "answered" has been seen for the current call, so a later change to the entry does
     * not start the timer and the voice again.
     */
    boolean answered;

    /**
     * The main looper, so timer ticks and callbacks run on the UI thread, where the bound activity
     * can touch its views.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    int seconds;

    public class LocalBinder extends Binder {
        CallingService getService() {
            return CallingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        rootref = FirebaseDatabase.getInstance().getReference();
        SharedPreferences sharedPreferences = getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE);
        // Read only here: the node listened on is fixed for the service's lifetime, and a later
        // login is not picked up until the service is created again.
        user_id = sharedPreferences.getString(Variables.u_id, "0");
        call_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    // The other side ended the call (our own EndCall has cleared other_id already).
                    if (other_id != null) {
                        Call_Ended();
                        ShowStatus("Call");
                    }
                    return;
                }
                // An existing entry must carry both caller_id and status; a missing one throws
                // here.
                String caller_id = dataSnapshot.child("caller_id").getValue().toString();
                String status = dataSnapshot.child("status").getValue().toString();
                // The caller's own node holds the same entry with its own id as caller_id, so only
                // the callee, with no call of its own, treats "ringing" as incoming.
                if (status.equals("ringing") && other_id == null && !caller_id.equals(user_id)) {
                    Incoming_call(caller_id);
                } else if (status.equals("answered") && other_id != null && !answered) {
                    answered = true;
                    ShowStatus("Connected");
                    Voice_Stream(true);
                    // Counting starts from zero; the first tick a second later shows "00:01".
                    seconds = 0;
                    handler.postDelayed(timer, 1000);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        rootref.child("Calls").child(user_id).addValueEventListener(call_listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootref.child("Calls").child(user_id).removeEventListener(call_listener);
        handler.removeCallbacks(timer);
    }

    public void setCallbacks(ServiceCallback callbacks) {
        serviceCallback = callbacks;
    }

    /**
     * The caller rings the callee: the same entry goes under both users' nodes. A cut mark left
     * from an earlier call the callee never saw is removed first, or it would end this one at once.
     * A callee who is already in a call is left in it, and this call ends at once.
     */
    public void Do_call(final String id) {
        rootref.child("Call_Status").child(id).child(user_id).removeValue();
        // Set before the callee is looked up, so an EndCall during the lookup clears it and the
        // check below drops the call.
        other_id = id;
        answered = false;
        iscallrunning = true;
        rootref.child("Calls").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Ended on this side before the callee was looked at.
                if (!id.equals(other_id))
                    return;
                if (dataSnapshot.exists()) {
                    Call_Ended();
                    ShowStatus("Call");
                    return;
                }
                HashMap<String, Object> call = new HashMap<>();
                call.put("caller_id", user_id);
                call.put("receiver_id", id);
                call.put("status", "ringing");
                HashMap<String, Object> map = new HashMap<>();
                map.put("Calls/" + user_id, call);
                map.put("Calls/" + id, call);
                // One multi-path update writes both nodes together, so neither side sees the entry
                // without the other.
                rootref.updateChildren(map);
                ShowStatus("ringing");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * The callee answers: both services see "answered" and report "Connected". Does nothing when
     * the caller has already ended the call.
     */
    public void answercall() {
        if (other_id == null)
            return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("Calls/" + user_id + "/status", "answered");
        // Both copies change in one update, so both services see "answered".
        map.put("Calls/" + other_id + "/status", "answered");
        rootref.updateChildren(map);
    }

    /**
     * Ends the call on this side and removes it, so the other side reports "Call". Does nothing
     * when no call runs (Calling calls it again from onDestroy).
     */
    public void EndCall() {
        if (other_id == null)
            return;
        // Kept before Call_Ended clears other_id. Clearing it before the removal means our own
        // listener, seeing the node vanish, reports nothing a second time.
        String id = other_id;
        Call_Ended();
        rootref.child("Calls").child(user_id).removeValue();
        rootref.child("Calls").child(id).removeValue();
    }

    /**
     * An incoming call: ShowCallStatus opens Calling with the answer and decline buttons.
     */
    private void Incoming_call(String caller_id) {
        other_id = caller_id;
        answered = false;
        iscallrunning = true;
        Intent intent = new Intent(this, ShowCallStatus.class);
        intent.setAction("com.evmeno.it.ShowCallStatus");
        intent.putExtra("receipt_id", caller_id);
        intent.putExtra("connectstatus", "Calling You");
        intent.putExtra("Buttonstatus", "Answer");
        sendBroadcast(intent);
        ShowStatus("Answer");
    }

    private void Call_Ended() {
        handler.removeCallbacks(timer);
        // The voice only runs after "answered", so it is only stopped then.
        if (answered)
            Voice_Stream(false);
        other_id = null;
        answered = false;
        iscallrunning = false;
    }

    /**
     * The voice stand-in: no sound device runs here, so nothing is recorded or played. This is
     * the one spot where the microphone would be streamed to the other side and the other side's
     * audio played (start when connected, stop when the call ends).
     */
    private void Voice_Stream(boolean start) {
    }

    Runnable timer = new Runnable() {
        @Override
        public void run() {
            seconds++;
            // E.g. 125 seconds shows "02:05"; minutes are not capped, so 6000 seconds shows
            // "100:00". Locale.ENGLISH keeps the digits ASCII.
            ShowTime(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
            // Reposts itself every second until Call_Ended or onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * With no activity bound the status is dropped, not kept for later.
     */
    private void ShowStatus(String status) {
        if (serviceCallback != null)
            serviceCallback.ShowStatus(status);
    }

    private void ShowTime(String time) {
        if (serviceCallback != null)
            serviceCallback.ShowTime(time);
    }
}
