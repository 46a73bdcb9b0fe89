/*
 * Exercises the friends and profile screens: search, request and accept, filtering and refreshing
 * the friend list, viewing and editing one's own profile, uploading a picked and cropped picture,
 * and opening profiles whose user record is gone. setUp creates three accounts on a fresh backend.
 * Two ids are kept for paths under Friends/ and Users/, and the third account only has to be
 * found, or not, by searches. Static helpers lay a RecyclerView out at 1080 × 1920 so view holders
 * exist before rows are read. Tests seed data directly through db and check both widgets and the
 * values read back with Host.get.
 */
package com.evmeno.it.Friends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import java.util.concurrent.locks.LockSupport;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmeno.it.Chat.Usesrs_Chat.Chat_Activity;
import com.evmeno.it.Host;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.Profile.Edit_Profile_Activity;
import com.evmeno.it.Profile.MyProfile_Activity;
import com.evmeno.it.Profile.Profile_Activity;
import com.evmeno.it.R;
import com.evmeno.it.Search_Friends.Search_User_F;
import com.evmeno.it.Variables;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Root reference used to seed and remove records under Friends/ and Users/.
     */
    DatabaseReference db;
    String a, b;

    @Before
    public void setUp() throws Exception {
        Host.up();
        db = FirebaseDatabase.getInstance().getReference();
        a = Host.user("anna", "pw");
        b = Host.user("bobby", "pw");
        // A third user whose name contains "rob" but not "obb", so a search for "OBB" finds only
        // bobby.
        Host.user("robert", "pw");
    }



    static RecyclerView list(Activity act, int id) {
        Host.idle();
        RecyclerView rv = act.findViewById(id);
        // Exact measure and layout make the RecyclerView create holders for the visible rows; row
        // relies on them existing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static View row(RecyclerView rv, int i) {
        // Returns null's itemView, so this throws if position i has not been laid out.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String rowName(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.username)).getText().toString();
    }

    static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
        Host.idle();
    }

    static RecyclerView filtered(Activity act, int n) {
        // Waits in real time, up to 250 × 20 ms, re-laying out the list each round, until the
        // adapter holds exactly n rows.
        for (int i = 0; i < 250 && list(act, R.id.usersrecylerview).getAdapter().getItemCount() != n; i++) {
            LockSupport.parkNanos(20_000_000);
        }
        return list(act, R.id.usersrecylerview);
    }

    // The user search from the friends tab, showing the users found for text.
    static RecyclerView search(AppCompatActivity m, String text) {
        // The second menu item must open the user search screen.
        m.findViewById(R.id.menu_item2).performClick();
        Host.idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment) instanceof Search_User_F);
        type(m, R.id.search_edit, text);
        return list(m, R.id.recylerview);
    }

    static void tapAndGoBack(AppCompatActivity m, RecyclerView found) {
        // Tapping the first result acts on that user, here sending or keeping a friend request,
        // before returning with Back.
        row(found, 0).performClick();
        Host.idle();
        m.onBackPressed();
    }

    static Activity tapProfile(RecyclerView rv, int i) {
        row(rv, i).performClick();
        // The tapped row must have started a Profile_Activity.
        Activity p = Host.next();
        assertTrue(p instanceof Profile_Activity);
        return p;
    }

    static String title(Activity act) {
        return ((CollapsingToolbarLayout) act.findViewById(R.id.collapsing_toolbar)).getTitle().toString();
    }

    @Test
    public void requestFindPendingAcceptFriendsAndChat() {
        AppCompatActivity ma = Host.menu(a, "anna");
        assertEquals(View.VISIBLE, ma.findViewById(R.id.no_data_layout).getVisibility());

        // The search ignores case: "OBB" matches bobby, and robert lacks "obb", so there is one
        // result.
        RecyclerView found = search(ma, "OBB");
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("bobby", rowName(found, 0));
        tapAndGoBack(ma, found);
        // The request is mirrored under both users, each record naming the other, with the first
        // user as sender and status "0" for pending.
        for (String[] p : new String[][]{{a, b, "bobby"}, {b, a, "anna"}}) {
            String at = "Friends/" + p[0] + "/" + p[1] + "/";
            assertEquals(p[1], Host.get(at + "user_id"));
            assertEquals(p[2], Host.get(at + "user_name"));
            assertEquals(a, Host.get(at + "sender_id"));
            assertEquals("0", Host.get(at + "friend_status"));
        }

        RecyclerView friends = list(ma, R.id.usersrecylerview);
        assertEquals(View.GONE, ma.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(1, friends.getAdapter().getItemCount());
        assertEquals("bobby", rowName(friends, 0));
        // A pending friend shows the pending marker in the list.
        assertEquals(View.VISIBLE, row(friends, 0).findViewById(R.id.pending_txt).getVisibility());
        Activity pa = tapProfile(friends, 0);
        assertEquals("Awaiting Confirmation", ((TextView) pa.findViewById(R.id.friend_status)).getText().toString());
        assertEquals("bobby", title(pa));

        AppCompatActivity mb = Host.menu(b, "bobby");
        // Tapping the requester in search must not overwrite sender_id on either side.
        tapAndGoBack(mb, search(mb, "anna")); // the request stays anna's
        assertEquals(a, Host.get("Friends/" + a + "/" + b + "/sender_id"));
        assertEquals(a, Host.get("Friends/" + b + "/" + a + "/sender_id"));
        Activity pb = tapProfile(list(mb, R.id.usersrecylerview), 0);
        assertEquals("anna", title(pb));
        TextView status = pb.findViewById(R.id.friend_status);
        assertEquals("Accept Request", status.getText().toString());
        // Accepting turns the label into Friends and sets status "1" on both records.
        status.performClick();
        Host.idle();
        assertEquals("Friends", status.getText().toString());
        tapAndGoBack(mb, search(mb, "anna")); // the friendship stays
        assertEquals("1", Host.get("Friends/" + a + "/" + b + "/friend_status"));
        assertEquals("1", Host.get("Friends/" + b + "/" + a + "/friend_status"));

        // Permissions are granted before the chat is opened, since the chat screen records audio
        // and picks files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        RecyclerView bf = list(mb, R.id.usersrecylerview);
        assertEquals(View.GONE, row(bf, 0).findViewById(R.id.pending_txt).getVisibility());
        row(bf, 0).performClick();
        Host.idle();
        android.support.v4.app.Fragment chat = mb.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
        assertTrue(chat instanceof Chat_Activity);
        // Sender_Id is the viewing user and Receiver_Id the friend tapped.
        assertEquals(b, chat.getArguments().getString("Sender_Id"));
        assertEquals(a, chat.getArguments().getString("Receiver_Id"));
        assertEquals("anna", chat.getArguments().getString("name"));
    }

    @Test
    public void friendsSearchBoxFilters() {
        // Seeds three accepted friends directly; the ids c1 and c2 have no Users records.
        for (String[] f : new String[][]{{b, "bobby"}, {"c1", "carla"}, {"c2", "carl"}}) {
            HashMap<String, Object> m = new HashMap<>();
            m.put("user_id", f[0]);
            m.put("user_name", f[1]);
            m.put("user_pic", "android.resource://com.evmeno.it/drawable/image_placeholder");
            m.put("sender_id", a);
            m.put("friend_status", "1");
            db.child("Friends/" + a + "/" + f[0]).setValue(m);
        }
        AppCompatActivity ma = Host.menu(a, "anna");
        // "cArLa" matches carla but not carl, because matching ignores case and "carla" is longer
        // than "carl"; clearing the box restores all three.
        type(ma, R.id.search_edit, "cArLa");
        RecyclerView rv = filtered(ma, 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("carla", rowName(rv, 0));
        type(ma, R.id.search_edit, "");
        assertEquals(3, filtered(ma, 3).getAdapter().getItemCount());
    }

    // Back from the search, the list redraws once and drops its rows when the last friend goes.
    @Test
    public void friendsListEmptiesAfterReturnFromSearch() {
        Host.friends(a, b);
        AppCompatActivity ma = Host.menu(a, "anna");
        // Opening and leaving the search makes the list attach again on return.
        search(ma, "rob");
        ma.onBackPressed();
        RecyclerView rv = list(ma, R.id.usersrecylerview);
        assertEquals(1, rv.getChildCount());
        // A one-element array lets the anonymous observer count changes.
        int[] changes = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { changes[0]++; }
        });
        db.child("Friends/" + a).removeValue();
        Host.idle();
        assertEquals(0, rv.getChildCount());
        // Removing the last friend must empty the rows with exactly one full-data change
        // notification.
        assertEquals(1, changes[0]);
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfileShowsAndEditSavesRefusingTakenName() {
        // Each row holds the field, its value, and the ids of the view and edit widgets as
        // strings, which are parsed back below.
        String[][] fields = {{"user_status", "busy", "" + R.id.status_txt, "" + R.id.status_edit},
                {"user_email", "anna@x.io", "" + R.id.email_txt, "" + R.id.email_edit},
                {"user_dob", "01-02-2000", "" + R.id.dob_txt, "" + R.id.dob_edit},
                {"user_city", "Oslo", "" + R.id.city_txt, "" + R.id.city_edit},
                {"user_country", "Norway", "" + R.id.country_txt, "" + R.id.country_edit}};
        for (String[] f : fields) db.child("Users/" + a + "/" + f[0]).setValue(f[1]);
        db.child("Users/" + a + "/user_gender").setValue("Female");
        db.child("Users/" + a + "/number").setValue("555");
        AppCompatActivity ma = Host.menu(a, "anna");
        ma.findViewById(R.id.profileimage).performClick();
        Activity my = Host.next();
        assertTrue(my instanceof MyProfile_Activity);
        assertEquals("anna", title(my));
        assertEquals("555", text(my, R.id.phone_txt));
        assertEquals("Female", text(my, R.id.gender_txt));
        for (String[] f : fields) assertEquals(f[1], text(my, Integer.parseInt(f[2])));

        my.findViewById(R.id.edit_btn).performClick();
        Activity ed = Host.next();
        assertTrue(ed instanceof Edit_Profile_Activity);
        assertEquals("anna", text(ed, R.id.name_edit));
        assertTrue(((RadioButton) ed.findViewById(R.id.female_btn)).isChecked());
        for (String[] f : fields) assertEquals(f[1], text(ed, Integer.parseInt(f[3])));

        EditText name = ed.findViewById(R.id.name_edit);
        // Renaming to a name another user holds must be refused with an error, and nothing is
        // saved, not even the changed city.
        name.setText("bobby");
        ((EditText) ed.findViewById(R.id.city_edit)).setText("Bergen");
        ed.findViewById(R.id.Done_layout).performClick();
        Host.idle();
        assertEquals("Username is already exits", String.valueOf(name.getError()));
        assertEquals("anna", Host.get("Users/" + a + "/user_name"));
        assertEquals("Oslo", Host.get("Users/" + a + "/user_city"));

        name.setText("anna");
        // The error is cleared so that the null check below reflects this save alone.
        name.setError(null);
        ed.findViewById(R.id.male_btn).performClick();
        ed.findViewById(R.id.Done_layout).performClick();
        Host.idle();
        assertNull(name.getError());
        assertEquals("anna", Host.get("Users/" + a + "/user_name"));
        assertEquals("Bergen", Host.get("Users/" + a + "/user_city"));
        assertEquals("Male", Host.get("Users/" + a + "/user_gender"));
        // A field left untouched keeps its stored value.
        assertEquals("busy", Host.get("Users/" + a + "/user_status"));
        assertTrue(Host.screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your Profile Update Compeletely"));
    }

    @Test
    public void pickedCroppedPictureIsStoredAndBecomesMine() throws Exception {
        Host.menu(a, "anna");
        Activity ed = Robolectric.buildActivity(Edit_Profile_Activity.class).setup().get();
        Host.idle();
        ed.findViewById(R.id.edit_profile_image).performClick();
        Intent pick = shadowOf(ed).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File src = new File(ed.getCacheDir(), "picked.jpg");
        // A 16 × 16 bitmap of one color, compressed as JPEG, serves as the picked picture and
        // later as the crop output.
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(src)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(ed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        Host.idle();
        Intent crop = shadowOf(ed).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(src), crop.getData());
        // The crop result is written to the file the crop request named as its output, as a crop
        // app would do.
        Uri dest = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(dest.getPath())) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(ed).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, dest));
        Host.idle();

        // The first save runs with storage failing: the progress dialog must close and a toast
        // appear. The second save, outside the wrapper, succeeds.
        Host.withFailingStorage(() -> {
            ed.findViewById(R.id.Done_layout).performClick();
            Host.idle();
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Picture upload failed, please try again", ShadowToast.getTextOfLatestToast());
        ed.findViewById(R.id.Done_layout).performClick();
        Host.idle();
        String pic = (String) Host.get("Users/" + a + "/user_pic");
        // The picture is stored as User_image/<id>.jpg, and the same URL goes to the database,
        // Variables.user_pic and shared preferences.
        assertTrue(pic, pic.startsWith("http://localhost:") && pic.endsWith("User_image/" + a + ".jpg"));
        assertEquals(pic, Variables.user_pic);
        assertEquals(pic, MainMenuActivity.sharedPreferences.getString(Variables.u_pic, ""));
        byte[] got;
        try (InputStream in = new URL(pic).openStream()) {
            got = in.readAllBytes();
        }
        // The bytes served back must begin with the JPEG start marker 0xFF 0xD8.
        assertTrue(got.length > 2 && (got[0] & 0xFF) == 0xFF && (got[1] & 0xFF) == 0xD8);
    }

    @Test
    public void profilesTakeThePrimaryScrimAndBearAMissingRecord() {
        Host.friends(a, b);
        // The friendship is set back to pending before the menu opens.
        db.child("Friends/" + a + "/" + b + "/friend_status").setValue("0");
        AppCompatActivity ma = Host.menu(a, "anna");
        db.child("Users/" + b).removeValue();
        Activity pb = tapProfile(list(ma, R.id.usersrecylerview), 0);
        // The profile still shows the friend's name after their Users record is removed.
        assertEquals("bobby", title(pb));
        db.child("Users/" + a).removeValue();
        ma.findViewById(R.id.profileimage).performClick();
        Activity my = Host.next();
        my.findViewById(R.id.edit_btn).performClick();
        // The edit screen opens with an empty name when the user's own record is gone.
        assertEquals("", text(Host.next(), R.id.name_edit));
        Host.idle(1000);
        for (Activity p : new Activity[]{pb, my}) {
            Drawable scrim = ((CollapsingToolbarLayout) p.findViewById(R.id.collapsing_toolbar)).getStatusBarScrim();
            // Alpha is masked off, so only the low 24 bits are compared with 0x1E88E5, on both
            // profile screens.
            assertEquals(0x1E88E5, ((ColorDrawable) scrim).getColor() & 0xFFFFFF);
        }
    }
}
