/*
 * Robolectric tests of one-to-one chat inside the main menu. They cover sending text, opening a
 * chat from the inbox, the seen status, uploading an image to storage, push requests to the local
 * ApiServer, and deleting and forwarding through long-press menus. For file messages they cover
 * day headers and downloads. Data is seeded in the database that Host sets up, screen content is
 * read as text through Host.screen, and ApiServer.pushes lists the push bodies it received. as()
 * sets the static user before acting as A.
 */
package com.evmeno.it.Chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeno.it.Chat.Forword.Forword_message_F;
import com.evmeno.it.Chat.ViewHolders.ChatVideoviewholder;
import com.evmeno.it.Chat.ViewHolders.Chatimageviewholder;
import com.evmeno.it.Host;
import com.evmeno.it.Inbox.Chat_inbox_F;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.Main_Menu.MainMenuFragment;
import com.evmeno.it.R;
import com.evmeno.it.Variables;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Base64 content that is written to p.png and handed back through the image picker in the
     * first test.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    DatabaseReference db;
    String a, b, c;

    @Before
    public void setUp() throws Exception {
        Host.up();
        db = FirebaseDatabase.getInstance().getReference();
        a = Host.user("A", "pw");
        b = Host.user("B", "pw");
        c = Host.user("C", "pw");
        // A is friends with both B and C; B and C are not friends with each other.
        Host.friends(a, b);
        Host.friends(a, c);
    }




    static MainMenuFragment mainMenu(AppCompatActivity m) {
        // The menu fragment is looked up by its tag.
        return (MainMenuFragment) m.getSupportFragmentManager().findFragmentByTag("MainMenuFragment");
    }

    static Fragment top(AppCompatActivity m) {
        Host.idle();
        // The fragment in the mainmenuFragment container is the chat or forward screen that was
        // opened last.
        return m.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
    }

    static RecyclerView list(Fragment f, int id) {
        Host.idle();
        RecyclerView rv = f.getView().findViewById(id);
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind and attach rows;
        // without this step it has no children to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Host.screen quotes each string, so looking for "\"hi\"" does not match "hi" inside a
            // longer text.
            if (Host.screen(rv.getChildAt(i)).contains("\"" + text + "\"")) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in\n" + Host.screen(rv));
    }

    static String screen(Fragment chat) {
        return Host.screen(list(chat, R.id.chatlist));
    }

    static void send(Fragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.msgedittext)).setText(text);
        chat.getView().findViewById(R.id.sendbtn).performClick();
        Host.idle();
    }

    static void pushes(int n) {
        // Idles up to 250 times until n pushes have arrived, then checks the exact count, so an
        // extra push also fails the test.
        for (int i = 0; i < 250 && ApiServer.pushes().size() < n; i++) Host.idle(20);
        assertEquals(n, ApiServer.pushes().size());
    }

    static void as(String id, String name) {
        Variables.user_id = id;
        Variables.user_name = name;
    }

    /**
     * Seeds an inbox entry for owner so it shows in the forward list; type is "user" or "group".
     */
    void inbox(String owner, String id, String name, String type) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id); m.put("name", name); m.put("pic", "android.resource://com.evmeno.it/drawable/image_placeholder"); m.put("message", "x");
        m.put("status", "0"); m.put("type", type); m.put("timestamp", "01-01-2024 10:00:00+0000");
        db.child("Inbox").child(owner).child(id).setValue(m);
    }

    static AlertDialog longPress(View row) {
        row.performLongClick();
        Host.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void textsInboxSeenPictureDeleteForwardAndPushes() throws Exception {
        inbox(a, c, "C", "user");
        inbox(a, "g1", "G1", "group");
        AppCompatActivity ma = Host.menu(a, "A");
        mainMenu(ma).chatFragment(b, "B");
        Fragment ca = top(ma);
        send(ca, "hi");
        send(ca, "how are you");
        // An empty text is not sent, so only two messages exist.
        send(ca, "");
        // Each side keeps its own copy. A's copy is chat/B-A and B's is chat/A-B, and one send
        // writes both: B's copy later holds A's two texts plus B's image.
        assertEquals(2, ((Map) Host.get("chat/" + b + "-" + a)).size());
        String sa = screen(ca);
        assertTrue(sa, sa.contains("\"hi\"") && sa.contains("\"how are you\"") && sa.contains("\"Sent\""));
        // One push per text sent.
        pushes(2);

        AppCompatActivity mb = Host.menu(b, "B");
        Fragment inboxB = null;
        for (Fragment f : mainMenu(mb).getChildFragmentManager().getFragments()) if (f instanceof Chat_inbox_F) inboxB = f;
        View r = row(list(inboxB, R.id.recylerview), "how are you");
        assertEquals("A", ((TextView) r.findViewById(R.id.username)).getText().toString());
        r.performClick();
        Fragment cb = top(mb);
        assertTrue(screen(cb).contains("\"hi\""));
        sa = screen(ca);
        // Once B opens the chat, A's status changes from "Sent" to "Seen at hh:mm AM" or "PM".
        assertTrue(sa, sa.matches("(?s).*\"Seen at \\d\\d:\\d\\d [AP]M\".*") && !sa.contains("\"Sent\""));

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        Files.write(png.toPath(), Base64.decode(PNG, 0));
        cb.getView().findViewById(R.id.uploadimagebtn).performClick();
        // The upload button asks for an ACTION_PICK result; receiveResult hands back the file as
        // the chosen image.
        Intent pick = shadowOf(mb).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Map<String, Map<String, String>> chat = null;
        // Polls until the copy holds three messages and none has pic_url "none", which means the
        // upload URL has been written.
        for (int i = 0; i < 100; i++) {
            Host.idle(20);
            chat = (Map) Host.get("chat/" + a + "-" + b);
            if (chat.size() == 3 && chat.values().stream().allMatch(m -> !"none".equals(m.get("pic_url")))) break;
        }
        Map<String, String> pic = chat.values().stream().filter(m -> "image".equals(m.get("type"))).findFirst().get();
        assertTrue(pic.get("pic_url"), pic.get("pic_url").startsWith("http://"));
        // The file served at the stored URL has the same bytes as the one picked.
        try (InputStream in = new URL(pic.get("pic_url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
        RecyclerView la = list(ca, R.id.chatlist);
        // Position 2 on A's side is drawn with the image view holder.
        assertTrue(la.findViewHolderForAdapterPosition(2) instanceof Chatimageviewholder);
        send(cb, "ok");
        pushes(4);
        List<String> p = ApiServer.pushes();
        for (int i = 0; i < 4; i++) {
            JSONObject j = new JSONObject(p.get(i));
            // The first two pushes go from A to B's token; the image and "ok" pushes go from B to
            // A's token.
            assertEquals(i < 2 ? "token-B" : "token-A", j.getString("token"));
            assertEquals(i < 2 ? a : b, j.getString("senderid"));
            assertEquals("user", j.getString("action_type"));
        }

        as(a, "A");
        // Option 0 on the sender's own message deletes it, and both sides then show the deletion
        // text.
        AlertDialog d = longPress(row(list(ca, R.id.chatlist), "hi"));
        shadowOf(d).clickOnItem(0);
        Host.idle();
        assertTrue(screen(ca).contains("\"This message is deleted by A\""));
        assertTrue(screen(cb).contains("\"This message is deleted by A\""));

        d = longPress(row(list(ca, R.id.chatlist), "ok"));
        // "ok" was sent by B, so A's menu has only one option, which forwards the message.
        assertEquals(1, shadowOf(d).getItems().length);
        shadowOf(d).clickOnItem(0);
        Fragment fw = top(ma);
        assertTrue(fw instanceof Forword_message_F);
        // Tapping a row sends to that chat, and the row then shows "sent".
        row(list(fw, R.id.recylerview), "C").performClick();
        row(list(fw, R.id.recylerview), "G1").performClick();
        RecyclerView fl = list(fw, R.id.recylerview);
        assertTrue(Host.screen(row(fl, "C")).contains("\"sent\""));
        assertTrue(Host.screen(row(fl, "G1")).contains("\"sent\""));
        // The forward lands in C's copy chat/C-A as text and in the group chat under
        // Groups/g1/Chat as message.
        assertEquals("ok", ((Map<String, Map>) Host.get("chat/" + c + "-" + a)).values().iterator().next().get("text"));
        assertEquals("ok", ((Map<String, Map>) Host.get("Groups/g1/Chat")).values().iterator().next().get("message"));
    }

    /**
     * Writes a file message from B straight into A's copy, with the given type, timestamp and URL.
     */
    void fileMessage(String id, String type, String time, String url) {
        Map<String, Object> m = new HashMap<>();
        m.put("receiver_id", a); m.put("sender_id", b); m.put("chat_id", id); m.put("text", ""); m.put("type", type);
        m.put("pic_url", url); m.put("status", "0"); m.put("time", ""); m.put("sender_name", "B"); m.put("timestamp", time);
        db.child("chat").child(a + "-" + b).child(id).setValue(m);
    }

    @Test
    public void videosOfOneDayShareHeaderAndTapDownloads() {
        String[] url = {null};
        // Uploads two bytes to storage to get a real download URL for the seeded messages.
        FirebaseStorage.getInstance().getReference().child("Video/v.mp4").putBytes(new byte[]{1, 2})
                .addOnSuccessListener(s -> url[0] = s.getDownloadUrl().toString());
        Host.idle();
        fileMessage("v1", "video", "05-03-2024 10:00:00+0000", url[0]);
        fileMessage("v2", "video", "05-03-2024 10:01:00+0000", url[0]);
        fileMessage("v3", "pdf", "05-03-2024 10:02:00+0000", url[0]);
        AppCompatActivity ma = Host.menu(a, "A");
        mainMenu(ma).chatFragment(b, "B");
        RecyclerView rv = list(top(ma), R.id.chatlist);
        // The first video of a day shows the date header, and the second one from the same date
        // hides it.
        assertEquals(View.VISIBLE, ((ChatVideoviewholder) rv.findViewHolderForAdapterPosition(0)).datetxt.getVisibility());
        assertEquals(View.GONE, ((ChatVideoviewholder) rv.findViewHolderForAdapterPosition(1)).datetxt.getVisibility());
        ShadowDownloadManager dm = shadowOf((DownloadManager) ma.getSystemService(Context.DOWNLOAD_SERVICE));
        // Tapping the video at position 0 and the pdf at position 2 queues a download. The request
        // id is saved in download_pref under the message's chat_id, and its URI is the stored URL.
        for (int i : new int[]{0, 2}) {
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
            Host.idle();
            long id = Long.parseLong(MainMenuActivity.download_pref.getString(i == 0 ? "v1" : "v3", ""));
            assertEquals(url[0], shadowOf(dm.getRequest(id)).getUri().toString());
            // The list is measured and laid out again after each tap so the next view holder is
            // looked up on fresh rows.
            rv = list(top(ma), R.id.chatlist);
        }
    }
}
