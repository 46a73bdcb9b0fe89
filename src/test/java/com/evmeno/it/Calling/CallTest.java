/*
 * Robolectric tests of a voice call between users who each have a CallingService built in this one
 * process. Services and screens read the signed-in user, so each helper calls Host.signIn for the
 * side it is acting as before it builds a service or opens a screen. dial places a call from A's
 * Calls tab, and ring then opens B's incoming screen. The tests answer, cancel, mute and hang up,
 * checking the screen text and the Calls and Call_Status nodes in the database. Time moves forward
 * by idling the main looper one second at a time.
 */
package com.evmeno.it.Calling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmeno.it.Host;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.R;
import com.evmeno.it.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * The users' ids a and b come from Host.user; svcA and svcB are the services their screens
     * bind to.
     */
    Application app;
    String a, b;
    CallingService svcA, svcB;

    @Before
    public void setUp() throws Exception {
        Host.up();
        app = RuntimeEnvironment.getApplication();
        a = Host.user("alice", "pw");
        b = Host.user("bob", "pw");
        Host.friends(a, b);
        // The flag is static, so it is cleared here so every test starts with no call running; one
        // test also clears it by hand to play a free caller.
        CallingService.iscallrunning = false;
        // B's service is built first, so afterwards the preferences hold alice, the last user
        // signed in.
        svcB = service(b, "bob");
        svcA = service(a, "alice");
    }


    // The service reads the user's id from the preferences in onCreate.
    private CallingService service(String id, String name) {
        Host.signIn(id, name);
        return Robolectric.buildService(CallingService.class).create().get();
    }

    // Opens the last started screen as the given user, bound to that user's service.
    private Calling open(String id, String name, CallingService svc) {
        Host.signIn(id, name);
        // Makes any binding to CallingService return this service's binder, so the screen talks to
        // the given user's service rather than a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallingService.class), svc.onBind(null));
        // Host.next yields the Calling screen that was last started, whether a click or the
        // callee's service started it.
        return (Calling) Host.next();
    }

    private String text(Calling c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    private boolean shown(Calling c, int id) {
        return c.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(Calling c, int id) {
        c.findViewById(id).performClick();
        Host.idle();
    }

    // A taps B in the Calls tab: A's screen opens and places the call.
    private Calling dial() {
        Host.signIn(a, "alice");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Host.idle();
        ((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(3).select();
        idleSeconds(1);
        RecyclerView list = menu.findViewById(R.id.call_contacts_list);
        // Only bob is listed, since setUp made alice and bob the only pair of friends.
        assertEquals(1, list.getChildCount());
        assertEquals("bob", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
        list.getChildAt(0).performClick();
        Calling ca = open(a, "alice", svcA);
        // The receipt_id extra carries the callee's id.
        assertEquals(b, ca.getIntent().getStringExtra("receipt_id"));
        return ca;
    }

    // ...and B's service has rung B's screen open.
    private Calling[] ring() {
        Calling ca = dial();
        Calling cb = open(b, "bob", svcB);
        // The Buttonstatus extra set to "Answer" marks B's screen as the incoming side, showing
        // answer and reject instead of cancel.
        assertEquals("Answer", cb.getIntent().getStringExtra("Buttonstatus"));
        return new Calling[]{ca, cb};
    }

    private void idleSeconds(int s) {
        // Advancing in one-second steps lets a per-second timer fire each time. For example, 2 s
        // and then 61 s add up to 63 s, which shows as "01:03".
        for (int i = 0; i < s; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void callRingsIsAnsweredAndHungUp() {
        Calling[] c = ring();
        Calling ca = c[0], cb = c[1];
        assertEquals("bob", text(ca, R.id.username));
        assertEquals("ringing", text(ca, R.id.callState));
        assertTrue(shown(ca, R.id.cancel_call));
        assertEquals("alice", text(cb, R.id.username));
        assertEquals("Calling You", text(cb, R.id.callState));
        assertTrue(shown(cb, R.id.receive_disconnect_layout) && shown(cb, R.id.receivecall) && shown(cb, R.id.disconnect_call));
        assertFalse(shown(cb, R.id.cancel_call));

        click(cb, R.id.receivecall);
        for (Calling x : c) {
            assertEquals("connected", text(x, R.id.callState));
            assertTrue(shown(x, R.id.speakermiclayout) && shown(x, R.id.cancel_call));
        }
        idleSeconds(2);
        assertEquals("00:02", text(ca, R.id.timer));
        assertEquals("00:02", text(cb, R.id.timer));
        idleSeconds(61);
        assertEquals("01:03", text(ca, R.id.timer));

        // Either side can hang up; both screens close and the Calls/a and Call_Status/b nodes are
        // removed.
        click(cb, R.id.cancel_call);
        assertTrue(cb.isFinishing());
        assertTrue(ca.isFinishing());
        assertFalse(CallingService.iscallrunning);
        assertNull(Host.get("Calls/" + a));
        assertNull(Host.get("Call_Status/" + b));
    }

    @Test
    public void callerCancelsWhileRinging() {
        // Destroying B's service plays B being offline, so nothing clears the cut mark that A's
        // cancel writes.
        svcB.onDestroy(); // B is offline: the cut mark stays until B's next call
        click(dial(), R.id.cancel_call);
        // The cut mark is stored as the string "true" under Call_Status/callee/caller.
        assertEquals("true", Host.get("Call_Status/" + b + "/" + a + "/is_cut_call"));
        svcB = service(b, "bob");
        // A new call still rings even though the old mark is there: B's screen stays open and A
        // sees "ringing".
        Calling[] c = ring();
        assertFalse(c[1].isFinishing());
        assertEquals("ringing", text(c[0], R.id.callState));
        final List<Object> marks = new ArrayList<>();
        // The listener records every value the mark takes, so a "true" that is written and then
        // quickly removed is still caught.
        FirebaseDatabase.getInstance().getReference().child("Call_Status").child(b).child(a).child("is_cut_call")
                .addValueEventListener(new ValueEventListener() {
                    public void onDataChange(DataSnapshot s) { marks.add(s.getValue()); }
                    public void onCancelled(DatabaseError e) { }
                });
        // Idling delivers the listener's first value before the cancel.
        Host.idle();
        click(c[0], R.id.cancel_call);
        assertTrue(c[0].isFinishing());
        assertTrue(c[1].isFinishing());
        assertTrue(marks.contains("true"));
        // After this cancel the mark is written and then removed again, so the whole node is gone.
        assertNull(Host.get("Call_Status/" + b + "/" + a));
        assertNull(Host.get("Calls/" + b));
        assertFalse(CallingService.iscallrunning);
    }

    // As the Calls tab opens it: the screen of the user signed in, bound to that user's service.
    private Calling place(String from, String name, CallingService svc, String to) {
        Host.signIn(from, name);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, Calling.class).putExtra("receipt_id", to).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return open(from, name, svc);
    }

    @Test
    public void callEndedBeforeTheScreenIsBoundClosesItCleanly() {
        // A cancels before B's ringing screen exists.
        click(dial(), R.id.cancel_call); // A gives up before B's ringing screen opens
        Calling late = open(b, "bob", svcB);
        // The late screen finds the call already ended and closes itself as soon as it opens.
        assertTrue(late.isFinishing());
        assertNull(Host.get("Call_Status/" + b));

        Calling ca = dial();
        // Makes binding to CallingService fail, so B's next screen never gets its service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CallingService.class));
        Host.signIn(b, "bob");
        Calling cb = (Calling) Host.next(); // its binding has not connected
        // Answering without a service reaches nothing, so A stays at "ringing".
        click(cb, R.id.receivecall);
        assertEquals("ringing", text(ca, R.id.callState));
        // Rejecting still ends the call for both sides and removes the whole Calls node.
        click(cb, R.id.disconnect_call);
        assertTrue(cb.isFinishing());
        assertTrue(ca.isFinishing());
        assertNull(Host.get("Calls"));
        assertFalse(CallingService.iscallrunning);
    }

    @Test
    public void callBackAfterAMissedCallRings() {
        svcB.onDestroy(); // B's phone is off when A calls and gives up
        // A missed call while B is offline leaves the cut mark behind.
        click(dial(), R.id.cancel_call);
        svcB = service(b, "bob");
        // B calls A back; the old mark under B's side does not end this new call.
        Calling cb = place(b, "bob", svcB, a);
        assertFalse(cb.isFinishing());
        assertEquals("ringing", text(cb, R.id.callState));
        Calling ca = open(a, "alice", svcA);
        click(ca, R.id.receivecall);
        assertEquals("connected", text(cb, R.id.callState));
        assertEquals("connected", text(ca, R.id.callState));
    }

    @Test
    public void callToAUserInACallEndsAndLeavesThatCall() {
        Calling[] c = ring();
        click(c[1], R.id.receivecall);
        String carol = Host.user("carol", "pw");
        CallingService svcC = service(carol, "carol");
        Object call = Host.get("Calls/" + b);
        // The flag is static and already set by the A–B call in this process, so it is cleared to
        // let carol's screen act as a phone with no call.
        CallingService.iscallrunning = false; // C's own phone has no call
        Calling cc = place(carol, "carol", svcC, b);
        // Calling a user who is already in a call closes the caller's screen at once. It writes no
        // Calls entry for carol, leaves B's call record as it was, and starts no screen.
        assertTrue(cc.isFinishing());
        assertNull(Host.get("Calls/" + carol));
        assertEquals(call, Host.get("Calls/" + b));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The running call goes on, and both timers reach "00:03".
        idleSeconds(3);
        for (Calling y : c) {
            assertFalse(y.isFinishing());
            assertEquals("00:03", text(y, R.id.timer));
        }
        click(c[0], R.id.cancel_call);
        assertTrue(c[1].isFinishing());
    }

    @Test
    public void micAndSpeakerToggle() {
        Calling[] c = ring();
        click(c[1], R.id.receivecall);
        Calling ca = c[0];
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // At the start the microphone is unmuted and the speaker is off.
        assertFalse(audio.isMicrophoneMute());
        assertFalse(audio.isSpeakerphoneOn());
        // Each tap flips the audio state and swaps the button icon; a second tap restores both.
        click(ca, R.id.micbtn);
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_off, image(ca, R.id.micbtn));
        click(ca, R.id.micbtn);
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_btn, image(ca, R.id.micbtn));
        click(ca, R.id.speakerbtn);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_speaker_on, image(ca, R.id.speakerbtn));
        click(ca, R.id.speakerbtn);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_speaker_off, image(ca, R.id.speakerbtn));
    }

    // At the ear the screen takes the proximity lock; leaving the screen lets it go, and back at the ear it is taken again.
    @Test
    public void proximityLockIsLetGoWhenTheScreenPauses() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A proximity sensor is added so the screen has one to register with.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        Host.signIn(a, "alice");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallingService.class), svcA.onBind(null));
        ActivityController<Calling> screen = Robolectric.buildActivity(Calling.class, new Intent(app, Calling.class).putExtra("receipt_id", b)).setup();
        // The newest wake lock is the proximity lock the screen created in setup.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // A reading of 0 reports an object near the sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        assertTrue(lock.isHeld());
        screen.pause();
        assertFalse(lock.isHeld());
        screen.resume();
        // Only a screen that registered again on resume reacts to this second reading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        assertTrue(lock.isHeld());
    }

    private int image(Calling c, int id) {
        // Returns the resource id the button's drawable was created from, so the icon can be
        // compared with R.drawable values.
        return shadowOf(((ImageButton) c.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void serviceStartsWhenLoggedInAndNotRunning() {
        Host.signIn(a, "alice");
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        Host.idle();
        // The menu starts the service for a logged-in user.
        assertEquals(CallingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A BOOT_COMPLETED broadcast starts it too while the user is logged in.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(CallingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // commit() writes the change synchronously, so the receiver already sees islogin as false.
        app.getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE).edit().putBoolean(Variables.islogin, false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertNull(shadowOf(app).getNextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CallingService.class);
        // Once ActivityManager reports the service as running, neither the menu nor the boot
        // broadcast starts it again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Host.signIn(a, "alice");
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

}
