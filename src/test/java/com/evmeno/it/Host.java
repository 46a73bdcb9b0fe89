package com.evmeno.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

/** The host's part for the start and the tests: the API replacement on loopback, a fresh database, the main looper. */
public class Host {

    /** Brings the API replacement up on a free loopback port before Variables reads its address. */
    public static void up() throws Exception {
        // The server starts once per JVM, and api.url is set only then, so the address never
        // changes between tests.
        if (ApiServer.port() < 0) {
            System.setProperty("api.url", "http://localhost:" + ApiServer.start(0) + "/");
        }
        // Push bodies recorded by an earlier test are dropped.
        ApiServer.pushes().clear();
        FirebaseDatabase.resetForTests();
        // This static value outlives a test, so it is set back to "" each time.
        Variables.Opened_Chat_id = "";
    }

    /** Runs what the main looper holds, letting background work (Volley, Picasso) post back for up to ms. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Idles at least once, sleeping 20 ms between rounds so other threads can post back. The
        // last step moves the clock 10 ms, which runs posts delayed by up to that.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }

    public static void idle() {
        // Runs only what is already queued; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the step with the storage folder set to a file, not a folder, so that its uploads fail. */
    public static void withFailingStorage(Runnable step) throws IOException {
        String dir = System.getProperty("storage.dir");
        // createTempFile makes an actual file, so using its path as the storage folder fails.
        System.setProperty("storage.dir", File.createTempFile("storage", null).getPath());
        try {
            step.run();
        } finally {
            // Puts back the previous value, or removes the property if it was unset.
            if (dir == null) System.clearProperty("storage.dir"); else System.setProperty("storage.dir", dir);
        }
    }

    /** Launches the activity that the app asked to start last, as the host would. */
    public static Activity next() {
        // Takes the next intent started from the application; with none started, the intent is
        // null and this throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A Users record as Signup writes it, and returns its id. */
    public static String user(String name, String password) {
        // The push key is used both as the node name and as user_id.
        String id = FirebaseDatabase.getInstance().getReference().child("Users").push().getKey();
        HashMap<String, Object> user = new HashMap<>();
        user.put("user_id", id);
        user.put("user_name", name);
        user.put("user_password", password);
        user.put("user_pic", "android.resource://com.evmeno.it/drawable/image_placeholder");
        user.put("token", "token-" + name);
        user.put("role", "user");
        user.put("notification", "1");
        FirebaseDatabase.getInstance().getReference().child("Users").child(id).setValue(user);
        return id;
    }

    /** Accepted friends both ways, each entry holding the other user's record as the app writes it. */
    @SuppressWarnings("unchecked")
    public static void friends(String x, String y) {
        // Writes x's entry for y and y's entry for x. Each copies the other user's record, and
        // sender_id is x in both. A user missing from the database makes the copy throw.
        for (String[] p : new String[][]{{x, y}, {y, x}}) {
            HashMap<String, Object> entry = new HashMap<>((Map<String, Object>) get("Users/" + p[1]));
            entry.put("sender_id", x);
            entry.put("friend_status", "1");
            FirebaseDatabase.getInstance().getReference().child("Friends").child(p[0]).child(p[1]).setValue(entry);
        }
    }

    /** What the database holds at path now. */
    public static DataSnapshot read(String path) {
        // The listener fills this holder during idle(); if it never fires or the read is
        // cancelled, read() returns null.
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    public static Object get(String path) {
        // A path with no data gives null, which the tests check with assertNull.
        return read(path).getValue();
    }

    /** The main menu of a signed-in user. */
    public static AppCompatActivity menu(String id, String name) {
        signIn(id, name);
        AppCompatActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle();
        return menu;
    }

    /** The preferences that Login_A writes for a signed-in user. */
    public static void signIn(String id, String name) {
        // commit() writes synchronously, so the preferences are in place before the activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE).edit()
                .putString(Variables.u_id, id).putString(Variables.u_name, name)
                .putString(Variables.u_pic, "android.resource://com.evmeno.it/drawable/image_placeholder")
                .putBoolean(Variables.islogin, true).commit();
    }

    /** The visible text of a screen, one view a line, indented by depth. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        print(view, "", out);
        return out.toString();
    }

    private static void print(View view, String indent, StringBuilder out) {
        // Hidden and gone views are left out with their children, so row() never matches text the
        // user cannot see.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getClass().getSimpleName();
        if (view.getId() > 0) line += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The text is quoted so that callers can match it exactly.
            line += " \"" + text.getText() + "\"";
            if (text.getHint() != null) line += " (" + text.getHint() + ")";
        }
        out.append(indent).append(line).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
