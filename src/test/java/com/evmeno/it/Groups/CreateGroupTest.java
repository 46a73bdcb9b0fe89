/*
 * Robolectric tests that drive group creation and group member management through the app's
 * screens, against a fresh database and loopback API set up by Host. setUp makes five users and
 * friends them all with anna, then drops erin to friend status "0". Each test either builds a
 * group through the add-members and crop screens, or writes one straight to the database with
 * seedGroup and opens it from a member's inbox. The helpers act only on the top fragment of the
 * activity's support fragment manager, and every click runs the main looper so listeners and
 * posted work finish before the next assertion.
 */
package com.evmeno.it.Groups;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeno.it.Chat.Group.Group_Chat_F;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_Activity;
import com.evmeno.it.Group_Members.Group_member_F;
import com.evmeno.it.Groups.AddMembers.AddMembers_F;
import com.evmeno.it.Host;
import com.evmeno.it.Inbox.Chat_inbox_F;
import com.evmeno.it.R;
import com.evmeno.it.Search_Friends.Search_User_F;
import com.google.firebase.database.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    /**
     * The same picture URI that Host.user writes as user_pic, reused for member entries and inbox
     * rows.
     */
    static final String PIC = "android.resource://com.evmeno.it/drawable/image_placeholder";
    DatabaseReference db;
    /**
     * Ids of anna, bobby, carl and dave, set again in each setUp.
     */
    String a, b, c, d;

    @Before
    public void setUp() throws Exception {
        // Resets the database and pushes list, so every test starts with no users or groups.
        Host.up();
        db = FirebaseDatabase.getInstance().getReference();
        a = Host.user("anna", "pw");
        b = Host.user("bobby", "pw");
        c = Host.user("carl", "pw");
        d = Host.user("dave", "pw");
        String e = Host.user("erin", "pw");
        for (String f : new String[]{b, c, d, e}) Host.friends(a, f);
        // Overwrites anna's entry for erin with status "0", so the tests expect erin left out of
        // the add-members list.
        db.child("Friends/" + a + "/" + e + "/friend_status").setValue("0");
    }

    // A opens "create group" from the Friends menu, checks B and C, crops a picture, names it.
    @Test
    public void createGroupFromFriendsMenu() throws Exception {
        AppCompatActivity m = addMembers();
        RecyclerView list = find(m, R.id.recylerview);
        // Three rows, bobby, carl and dave, with erin excluded by her status.
        assertEquals(3, list.getChildCount());
        click(row(list, "bobby").findViewById(R.id.checkbox));
        click(row(list, "carl").findViewById(R.id.checkbox));
        // The first Done confirms the checked members; afterwards the top fragment holds the
        // picture and group_name fields.
        click(find(m, R.id.btn_done));
        crop(m);
        ((EditText) find(m, R.id.group_name)).setText("Book Club");
        // The second Done, with members, picture and name all present, creates the group.
        click(find(m, R.id.btn_done));

        Map groups = (Map) Host.get("Groups");
        assertEquals(1, groups.size());
        // Exactly one group exists, so its push key is the only key under Groups.
        String g = (String) groups.keySet().iterator().next();
        Map info = (Map) Host.get("Groups/" + g + "/Info");
        assertEquals("Book Club", info.get("Name"));
        assertEquals(a, info.get("owner_id"));
        // The uploaded picture's URL points at a loopback server, not a remote host.
        assertTrue(((String) info.get("picture")).startsWith("http://localhost:"));
        // anna is owner and the checked friends are users, each with the shared PIC.
        assertEquals(map(a, member(a, "anna", "owner"), b, member(b, "bobby", "user"), c, member(c, "carl", "user")),
                Host.get("Groups/" + g + "/Members"));
        // dave was not checked, so he gets no inbox row for the group.
        assertNull(Host.get("Inbox/" + d + "/" + g));
        chat(a, "anna");
        chat(b, "bobby");
        chat(c, "carl");
    }

    // Nobody checked, no picture, no name, a failed upload: each step stops with its message and nothing is written.
    @Test
    public void createGroupRefusesMissingParts() throws Exception {
        AppCompatActivity m = addMembers();
        // Done with nobody checked only shows a toast.
        click(find(m, R.id.btn_done));
        assertEquals("No User Seleted", ShadowToast.getTextOfLatestToast());
        assertTrue(top(m) instanceof AddMembers_F);

        click(row((RecyclerView) find(m, R.id.recylerview), "bobby").findViewById(R.id.checkbox));
        click(find(m, R.id.btn_done));
        EditText name = find(m, R.id.group_name);
        name.setText("Book Club");
        click(find(m, R.id.btn_done));
        // A name alone is refused while no picture has been cropped.
        assertEquals("please Select an Group Image", ShadowToast.getTextOfLatestToast());
        crop(m);
        name.setText("");
        click(find(m, R.id.btn_done));
        // An empty name is reported as an error on the field, not as a toast.
        assertEquals("Please Enter a Group name", name.getError().toString());

        name.setText("Book Club"); // the upload fails
        // storage.dir points at a plain file during this click, so the picture upload fails; Host
        // restores the property afterwards.
        Host.withFailingStorage(() -> click(find(m, R.id.btn_done)));
        // The progress dialog is closed after the failed upload.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not upload the group picture", ShadowToast.getTextOfLatestToast());
        assertNull(Host.get("Groups"));
    }

    // The owner sees the members, removes B (gone from list and inbox), adds D through search.
    @Test
    public void ownerRemovesAndAddsMembers() {
        // The seeded group has anna as owner and bobby and carl as users, each with an inbox row.
        String g = seedGroup();
        AppCompatActivity m = members(a, "anna");
        assertEquals("anna", ((TextView) find(m, R.id.owner_name)).getText().toString());
        RecyclerView list = find(m, R.id.member_list);
        // The owner appears only in owner_name, so member_list holds two rows: bobby and carl.
        assertEquals(2, list.getChildCount());
        click(row(list, "bobby"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("bobby", ((TextView) dialog.findViewById(R.id.username)).getText().toString());
        click(dialog.findViewById(R.id.remove_user_btn));
        assertNull(Host.get("Groups/" + g + "/Members/" + b));
        // Removing a member deletes both the member entry and that user's inbox row.
        assertNull(Host.get("Inbox/" + b + "/" + g));
        assertEquals(1, list.getChildCount());
        // row throws if carl is missing, so this line works as an assertion.
        row(list, "carl");

        click(find(m, R.id.addfab_btn));
        assertTrue(top(m) instanceof Search_User_F);
        ((EditText) find(m, R.id.search_edit)).setText("dav");
        // Lets the search listener run for the typed text before the results are read.
        Host.idle();
        RecyclerView found = find(m, R.id.recylerview);
        assertEquals(1, found.getChildCount());
        click(row(found, "dave"));
        assertEquals("Added in Group", ShadowToast.getTextOfLatestToast());
        // A user added through search joins with role "user".
        assertEquals("user", ((Map) Host.get("Groups/" + g + "/Members/" + d)).get("role"));
        chat(d, "dave");
    }

    // A plain member gets no add button; a member's dialog opens a chat with that member.
    @Test
    public void memberDialogOpensChat() {
        seedGroup();
        AppCompatActivity m = members(b, "bobby");
        // bobby is not the owner, so the add button is hidden.
        assertEquals(View.GONE, find(m, R.id.addfab_btn).getVisibility());
        click(row((RecyclerView) find(m, R.id.member_list), "carl"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A non-owner's member dialog has no remove button.
        assertNull(dialog.findViewById(R.id.remove_user_btn));
        click(dialog.findViewById(R.id.message_btn));
        assertTrue(top(m) instanceof Chat_Activity);
        assertEquals(c, top(m).getArguments().getString("Receiver_Id"));
        assertEquals(b, top(m).getArguments().getString("Sender_Id"));
    }

    // A group with no owner entry still lists its members; tapping the empty owner row does nothing.
    @Test
    public void groupWithoutOwnerListsMembers() {
        String g = seedGroup();
        // Removes only the owner's member entry; Info still names anna as owner_id.
        db.child("Groups/" + g + "/Members/" + a).removeValue();
        AppCompatActivity m = members(b, "bobby");
        Dialog before = ShadowDialog.getLatestDialog();
        click(find(m, R.id.owner_layout));
        // No new dialog appeared: the latest dialog is still the same object as before the tap.
        assertSame(before, ShadowDialog.getLatestDialog());
        row((RecyclerView) find(m, R.id.member_list), "carl");
    }


    private String seedGroup() {
        // The push key is generated on the client, before anything is written.
        String g = db.child("Groups").push().getKey();
        // Keys are full paths, so updateChildren writes Info, Members and Inbox in one multi-path
        // update.
        Map<String, Object> all = map("Groups/" + g + "/Info", map("Name", "Book Club", "id", g, "owner_id", a));
        for (String[] u : new String[][]{{a, "anna", "owner"}, {b, "bobby", "user"}, {c, "carl", "user"}}) {
            all.put("Groups/" + g + "/Members/" + u[0], member(u[0], u[1], u[2]));
            all.put("Inbox/" + u[0] + "/" + g, map("id", g, "name", "Book Club", "pic", PIC, "count", "0",
                    "message", "hi", "type", "group", "timestamp", "01-01-2024 10:00:00+0000"));
        }
        db.updateChildren(all);
        // Runs the looper so the update is applied before the test opens any screen.
        Host.idle();
        return g;
    }

    private static Map<String, Object> member(String id, String name, String role) {
        return map("user_id", id, "user_name", name, "user_pic", PIC, "role", role);
    }

    /**
     * Reads kv as key, value pairs; a later duplicate key overwrites the earlier one, an odd count
     * throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }


    private AppCompatActivity addMembers() {
        AppCompatActivity m = Host.menu(a, "anna");
        ((TabLayout) m.findViewById(R.id.tabs)).getTabAt(0).select();
        Host.idle();
        click(m.findViewById(R.id.menu_item4));
        assertTrue(top(m) instanceof AddMembers_F);
        return m;
    }

    // Gallery pick of a real JPEG; the crop screen writes its square where it was told.
    private static void crop(AppCompatActivity m) throws Exception {
        click(find(m, R.id.edit_profile_image));
        // Tapping the picture makes the app start a gallery pick for a result.
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes a real JPEG so the app can decode what was picked.
        File src = jpeg(new File(m.getCacheDir(), "picked.jpg"));
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // After the pick, the app starts a crop request whose data is the picked file and whose
        // EXTRA_OUTPUT names where the square should go.
        Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(src), crop.getData());
        Uri dest = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a JPEG at that destination, as the crop screen would, before the result is
        // delivered.
        jpeg(new File(dest.getPath()));
        shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, dest));
        Host.idle();
    }

    private static File jpeg(File f) throws Exception {
        // A 16x16 solid-colour bitmap, compressed at quality 90, is enough to make a valid JPEG.
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    // Signs in and taps the group's row in the Inbox tab: its chat opens.
    private static AppCompatActivity chat(String id, String name) {
        AppCompatActivity m = Host.menu(id, name);
        // Looks for the inbox among the main menu's child fragments; if none is found, nothing is
        // clicked and the next assertion fails.
        for (Fragment f : m.getSupportFragmentManager().findFragmentByTag("MainMenuFragment").getChildFragmentManager().getFragments())
            if (f instanceof Chat_inbox_F) click(row((RecyclerView) f.getView().findViewById(R.id.recylerview), "Book Club"));
        assertTrue(top(m) instanceof Group_Chat_F);
        assertEquals("Book Club", ((TextView) find(m, R.id.title_txt)).getText().toString());
        return m;
    }

    private static AppCompatActivity members(String id, String name) {
        AppCompatActivity m = chat(id, name);
        // Tapping the chat title opens the member list.
        click(find(m, R.id.title_layout));
        assertTrue(top(m) instanceof Group_member_F);
        return m;
    }

    private static Fragment top(AppCompatActivity m) {
        List<Fragment> all = m.getSupportFragmentManager().getFragments();
        // Takes the last fragment added; an empty list throws IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    private static <T extends View> T find(AppCompatActivity m, int id) {
        // Searches only the top fragment's view, not the whole activity.
        return top(m).getView().findViewById(id);
    }

    private static void click(View v) {
        v.performClick();
        // Runs the main looper so click handlers, database listeners and posted work finish before
        // the caller asserts.
        Host.idle();
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (Host.screen(list.getChildAt(i)).contains("\"" + text + "\"")) return list.getChildAt(i);
        // The failure message includes the whole list's screen dump so a mismatch can be
        // diagnosed.
        throw new AssertionError(text + " not in\n" + Host.screen(list));
    }

}
