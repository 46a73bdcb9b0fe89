/*
 * Drives the group chat screens of MainMenuActivity under Robolectric, against the backend that
 * Host starts before each test and the ApiServer that records push requests. Each test signs a
 * user in, builds the menu into the shared controller field, and opens a trending room or a
 * private group. It then works the chat fragment's widgets and checks both the screen and the
 * database paths the app writes. Helpers hide the waiting: row and push poll for up to about five
 * seconds, and touch advances the main looper past the mic's delays. pick and runService replay
 * the picker result and the upload service start that the fragment asked for. close destroys the
 * current activity before the next signIn builds a new one into the same field.
 */
package com.evmeno.it.Chat.Group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evmeno.it.Chat.Forword.Forword_message_F;
import com.evmeno.it.Chat.Group.Audio.SendAudio_GroupChat;
import com.evmeno.it.Groups.Popular_Group_F;
import com.evmeno.it.Groups.Trending_Group_F;
import com.evmeno.it.Host;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.Main_Menu.MainMenuFragment;
import com.evmeno.it.R;
import com.evmeno.it.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

/** The Trending and Popular rooms, public and private group chats. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Set by each signIn to the newest menu activity; close, chat, tab and the tests' own fragment
     * lookups all act through it.
     */
    ActivityController<MainMenuActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The backend comes up before any user is made; the granted permissions let the app's
        // storage, audio recording and camera checks pass when the chat records or picks files.
        Host.up();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @Test
    public void twoUsersChatInPublicRoomAndBecomeMembers() {
        // Host.user returns each new account's id, which later goes into membership and inbox
        // paths.
        String ann = Host.user("ann", "pw"), bob = Host.user("bob", "pw");
        Group_Chat_F chat = openRoom(ann, "ann", "Football Talk");
        // Opening the room records its id globally; Football Talk is expected to have the id
        // room_tr_1.
        assertEquals("room_tr_1", Variables.Opened_Chat_id);
        send(chat, "hi from ann");
        close();

        chat = openRoom(bob, "bob", "Football Talk");
        // The second user must see the earlier message labelled with the first user's name and a
        // clock time.
        assertSentBy(row(chat.chatlist, "hi from ann"), "ann");
        send(chat, "hi from bob");
        // push(1) waits for exactly one recorded push, so the first message, sent while the room
        // had no other user, produced none. The second user's message notified the first user's
        // token as a public_group push.
        String push = push(1);
        assertTrue(push, push.contains("token-ann") && push.contains("public_group") && push.contains("hi from bob"));
        close();

        chat = openRoom(ann, "ann", "Football Talk");
        assertSentBy(row(chat.chatlist, "hi from bob"), "bob");
        // Sending in a public room makes both senders members of it.
        DataSnapshot members = Host.read("Groups/room_tr_1/Members");
        assertTrue(members.hasChild(ann) && members.hasChild(bob));
    }

    @Test
    public void tabsListRoomsByTypeAndEmptyOrCancelledMessagesAreNotSent() {
        signIn(Host.user("ann", "pw"), "ann");
        RecyclerView trending = tab(Trending_Group_F.class), popular = tab(Popular_Group_F.class);
        // Waiting for one known row in each tab ensures both lists have loaded before their whole
        // text is compared.
        row(trending, "Tech News");
        row(popular, "Cooking");
        String t = Host.screen(trending), p = Host.screen(popular);
        // Each tab lists only its own kind of room: Movies appears only under Popular, and Tech
        // News only under Trending.
        assertTrue(t, t.contains("Football Talk") && t.contains("Music Corner") && !t.contains("Movies"));
        assertTrue(p, p.contains("Movies") && p.contains("Travel Friends") && !p.contains("Tech News"));
        row(popular, "Movies").performClick();
        Host.idle(200);
        Group_Chat_F chat = chat();
        assertEquals("Movies", chat.title_txt.getText().toString());

        // An empty send and a mic press that is cancelled must both leave the room with no node at
        // all and the input empty.
        send(chat, "");
        touch(chat, MotionEvent.ACTION_DOWN);
        touch(chat, MotionEvent.ACTION_CANCEL);
        assertFalse(Host.read("Groups/room_po_1").exists());
        assertEquals("", chat.message_edit.getText().toString());
        close();
        // Closing the chat resets the opened-chat id to the empty string.
        assertEquals("", Variables.Opened_Chat_id);
    }

    // With the API out of reach both tabs stop their spinners and say so.
    @Test
    public void tabsTellWhenRoomsCannotLoad() {
        // The default selector is kept so the finally block can restore it and later tests reach
        // the API again.
        ProxySelector proxies = ProxySelector.getDefault();
        // Every URI is routed through a proxy on a local port, so the tabs' HTTP calls fail
        // instead of reaching the server.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) { return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))); }
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            signIn(Host.user("ann", "pw"), "ann");
            // Polls up to 50 × 100 ms for two toasts, one from each tab.
            for (int i = 0; i < 50 && ShadowToast.shownToastCount() < 2; i++) Host.idle(100);
        } finally {
            ProxySelector.setDefault(proxies);
        }
        for (Class<? extends Fragment> type : List.of(Trending_Group_F.class, Popular_Group_F.class))
            assertEquals(View.GONE, ((View) tab(type).getParent()).findViewById(R.id.progress_loader).getVisibility());
        assertEquals("Could not load groups", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privateGroupSendsTextImageVoiceVideoAndPdf() throws Exception {
        String ann = Host.user("ann", "pw");
        // openGroup seeds group g1 with both users as members and opens it for the first user.
        Group_Chat_F chat = openGroup(ann, Host.user("bob", "pw"));
        send(chat, "hello group");
        String push = push(1);
        // A private group push uses the user_group type and goes to the other member's token.
        assertTrue(push, push.contains("token-bob") && push.contains("user_group"));
        // The sender's own inbox entry for the group carries the last message text.
        assertEquals("hello group", Host.read("Inbox/" + ann + "/g1/message").getValue());

        pick(chat, 0, file("a.jpg"));
        // The recording is expected at audiorecordtest.mp3 in the external cache; a one-byte file
        // there lets the mic press and release send an audio message.
        Files.write(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "audiorecordtest.mp3").toPath(), new byte[]{1});
        touch(chat, MotionEvent.ACTION_DOWN);
        touch(chat, MotionEvent.ACTION_UP);
        // Options 0, 1 and 2 pick an image, a video and a pdf; each started upload service is run
        // before the next pick, so each file is stored in turn.
        pick(chat, 1, file("v.mp4"));
        runService();
        pick(chat, 2, file("d.pdf"));
        runService();

        // Maps each message type to its expected storage path, with %s standing for the chat id.
        // Entries are removed as they are matched, so the map empties only if all four media types
        // were stored.
        HashMap<String, Object> stored = map("image", "Images/%s.jpg", "audio", "Audio/%s.mp3", "video", "Video/%s.mp4", "pdf", "Document/%s.pdf");
        String id = null, url = null;
        for (DataSnapshot m : Host.read("Groups/g1/Chat").getChildren()) {
            Object where = stored.remove(m.child("type").getValue());
            // id and url keep the last child's values; the test relies on that child being the pdf
            // for the download check below.
            id = "" + m.child("chat_id").getValue();
            url = "" + m.child("pic_url").getValue();
            // Text messages have no entry, so their url goes unchecked. A video with chat id m5,
            // for example, must have a localhost URL ending in Video/m5.mp4.
            assertTrue(url, where == null || url.startsWith("http://localhost") && url.endsWith(String.format("" + where, id)));
        }
        assertTrue(stored.toString(), stored.isEmpty());
        // Five rows: the text, image, audio, video and pdf messages.
        assertEquals(5, chat.chatlist.getAdapter().getItemCount());
        assertEquals("Send an pdf file", Host.read("Inbox/" + ann + "/g1/message").getValue());

        // Tapping the pdf row at position 4 starts a download, whose id is stored under the chat
        // id in download_pref; "0" is only the fallback default.
        chat.chatlist.findViewHolderForAdapterPosition(4).itemView.performClick();
        Host.idle(200);
        long download = Long.parseLong(MainMenuActivity.download_pref.getString(id, "0"));
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(download)).getUri().toString());
    }

    @Test
    public void ownMessageDeletedAndAnyForwarded() {
        String ann = Host.user("ann", "pw"), bob = Host.user("bob", "pw");
        // Digits are literal in a SimpleDateFormat pattern, so the timestamp always has the year
        // 2001, for example 05-03-2001 14:20:11+0000. This makes the message older than today.
        FirebaseDatabase.getInstance().getReference().child("Groups/g1/Chat/m1").setValue(map("user_id", bob, "chat_id", "m1",
                "user_name", "bob", "type", "text", "message", "from bob", "timestamp", new SimpleDateFormat("dd-MM-2001 HH:mm:ssZZ").format(new Date())));
        Group_Chat_F chat = openGroup(ann, bob);
        send(chat, "from ann");

        // A long press on the user's own message offers two options; the first deletes it.
        row(chat.chatlist, "from ann").performLongClick();
        assertEquals(2, options());
        choose(0);
        Host.idle(200);
        String screen = Host.screen(chat.chatlist);
        // Double spaces are collapsed before matching the deleted-message placeholder.
        assertTrue(screen, screen.replace("  ", " ").contains("You have delete this message") && !screen.contains("from ann"));

        String bobs = Host.screen(row(chat.chatlist, "from bob"));
        // An old message shows its dated timestamp rather than Today.
        assertTrue(bobs, bobs.contains("-2001\"") && !bobs.contains("Today"));
        row(chat.chatlist, "from bob").performLongClick();
        // Another user's message offers a single option, which opens the forward screen.
        assertEquals(1, options());
        choose(0);
        Fragment top = controller.get().getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
        assertTrue(top instanceof Forword_message_F);
        // The forward screen receives the chosen message object, whose chat id must be m1.
        assertEquals("m1", ((Group_Chat_GetSet) top.getArguments().getSerializable("data_object")).getChat_id());
        row(top.getView().findViewById(R.id.recylerview), "Family");
        // After the inbox is removed while the activity is stopped, resuming must reload the
        // forward list so that Family is gone.
        controller.pause().stop();
        FirebaseDatabase.getInstance().getReference().child("Inbox/" + ann).removeValue();
        controller.restart().resume();
        Host.idle(200);
        assertFalse(Host.screen(top.getView()).contains("Family"));
    }

    @Test
    public void uploadsKeepTheirGroupAndFailedOrCancelledOnesEnd() throws Exception {
        String ann = Host.user("ann", "pw");
        Group_Chat_F chat = openGroup(ann, Host.user("bob", "pw"));
        pick(chat, 1, file("v.mp4"));
        // The video upload's start intent is only captured here; it runs later, after the user has
        // switched to another group.
        Intent video = upload();
        // A second group g2 is created with only the first user as member, and the chat is
        // switched to it.
        FirebaseDatabase.getInstance().getReference().child("Groups/g2").updateChildren(map("Info/id", "g2", "Members/" + ann + "/user_id", ann));
        ((MainMenuFragment) controller.get().getSupportFragmentManager().findFragmentByTag("MainMenuFragment")).Open_Group_Chat("g2", "Work", "null", false);
        Host.idle(200);
        chat = chat();
        pick(chat, 2, file("d.pdf"));
        // One service instance takes both start commands with start ids 1 and 2. Each upload must
        // still report to the group it was picked in: the video to g1 and the pdf to g2.
        Group_Send_file_Service service = Robolectric.buildService(Group_Send_file_Service.class).create().get();
        service.onStartCommand(video, 0, 1);
        service.onStartCommand(upload(), 0, 2);
        Host.idle(300);
        assertEquals("Send an video", Host.get("Inbox/" + ann + "/g1/message"));
        assertEquals("Send an pdf file", Host.get("Inbox/" + ann + "/g2/message"));

        File gone = file("gone.mp4");
        pick(chat, 1, gone);
        // The file is deleted after it is picked, so the upload cannot read it; the service must
        // stop itself and toast the failure.
        gone.delete();
        assertTrue(shadowOf(runService()).isStoppedBySelf());
        assertEquals("Could not upload the file", ShadowToast.getTextOfLatestToast());

        // With no recording file, the mic release has nothing to send, so no audio message may
        // appear in g2.
        new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "audiorecordtest.mp3").delete();
        touch(chat, MotionEvent.ACTION_DOWN);
        touch(chat, MotionEvent.ACTION_UP);
        assertFalse(Host.get("Groups/g2/Chat").toString().contains("audio"));
        assertEquals("Could not send the audio", ShadowToast.getTextOfLatestToast());

        // Unlike touch, this press is not followed by a two-second idle, so the release comes
        // straight after it. The private recorder field, read by reflection, must be null
        // afterwards.
        chat.mic_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        touch(chat, MotionEvent.ACTION_UP);
        Field recorder = SendAudio_GroupChat.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        assertNull(recorder.get(chat.sendAudio));
    }

    private MainMenuActivity signIn(String id, String name) {
        // Signing in before the activity is built makes the menu start as that user; setup runs
        // the activity through create, start and resume.
        Host.signIn(id, name);
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        Host.idle();
        return controller.get();
    }

    private void close() {
        controller.pause().stop().destroy();
        Host.idle();
    }

    private Group_Chat_F chat() {
        // The chat is whatever fragment fills the main container; the cast fails if another screen
        // is showing.
        return (Group_Chat_F) controller.get().getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
    }

    private Group_Chat_F openRoom(String id, String name, String room) {
        signIn(id, name);
        // Only rooms in the Trending tab can be opened this way.
        row(tab(Trending_Group_F.class), room).performClick();
        Host.idle(200);
        return chat();
    }

    private Group_Chat_F openGroup(String ann, String bob) {
        // updateChildren writes just the Info and Members paths, leaving any existing Chat
        // children of g1 in place.
        FirebaseDatabase.getInstance().getReference().child("Groups/g1").updateChildren(map("Info/id", "g1", "Info/Name", "Family",
                "Members/" + ann + "/user_id", ann, "Members/" + bob + "/user_id", bob));
        signIn(ann, "ann");
        ((MainMenuFragment) controller.get().getSupportFragmentManager().findFragmentByTag("MainMenuFragment")).Open_Group_Chat("g1", "Family", "null", false);
        Host.idle(200);
        return chat();
    }

    private static HashMap<String, Object> map(String... kv) {
        HashMap<String, Object> map = new HashMap<>();
        // Consumes arguments as key, value pairs; map("a","1","b","2") gives {a=1, b=2}, and an
        // odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    private static void assertSentBy(View row, String name) {
        String text = Host.screen(row);
        // (?s) lets the pattern span line breaks; a row passes if it contains the quoted name and
        // a quoted time such as "03:07 PM".
        assertTrue(text, text.contains("\"" + name + "\"") && text.matches("(?s).*\"\\d\\d:\\d\\d [AP]M\".*"));
    }

    private static void touch(Group_Chat_F chat, int action) {
        // Every media source reports a 100 ms duration with no preparation delay, so the shadow
        // player can prepare the recorded audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The event is at (1, 1) with zero down and event times; idling the main looper for 2 s
        // then runs the mic's delayed tasks.
        chat.mic_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Host.idle(200);
    }

    private static File file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Each file holds its own name's bytes, so it is never empty.
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    private static int options() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount();
    }

    private static void choose(int option) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, 0);
        Host.idle();
    }

    private static void pick(Group_Chat_F chat, int option, File f) {
        // The upload button opens the choice dialog, and the option picks the file type. The
        // picker started for a result is then answered with RESULT_OK and the file's Uri.
        chat.uploadfilebtn.performClick();
        Host.idle();
        choose(option);
        ShadowActivity activity = shadowOf(chat.getActivity());
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Host.idle(300);
    }

    /** The next start of the upload service that Group_Chat_F asked for. */
    private static Intent upload() {
        Intent intent;
        // Skips other started services until the upload service. If none remains,
        // getNextStartedService returns null and the loop fails with a NullPointerException.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(Group_Send_file_Service.class.getName()));
        return intent;
    }

    /** Runs the upload service as the system would start it for Group_Chat_F. */
    private static Group_Send_file_Service runService() {
        // The service is created with the captured intent and started with flags 0 and start id 1,
        // then given 300 ms to write the file and message.
        Group_Send_file_Service service = Robolectric.buildService(Group_Send_file_Service.class, upload()).create().startCommand(0, 1).get();
        Host.idle(300);
        return service;
    }

    private RecyclerView tab(Class<? extends Fragment> type) {
        // The tab fragment may be nested in child fragment managers, so find searches them all.
        return find(controller.get().getSupportFragmentManager(), type).getView().findViewById(R.id.grouplist);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            // Depth-first: the first fragment of the type wins, and null means none was found at
            // any depth.
            Fragment t = type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The row showing text, waiting up to 5 s for it. */
    private static View row(RecyclerView rv, String text) {
        // Waits up to 50 × 100 ms for the text; only attached children are then searched, so a row
        // scrolled out of view is not found.
        for (int i = 0; i < 50 && !Host.screen(rv).contains(text); i++) Host.idle(100);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Host.screen(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + Host.screen(rv));
    }

    private static void send(Group_Chat_F chat, String text) {
        chat.message_edit.setText(text);
        chat.sendbtn.performClick();
        Host.idle(200);
    }

    private static String push(int n) {
        // Waits until at least n pushes arrive, then requires exactly n and returns the newest, so
        // a push(1) call fails if an extra push was sent.
        for (int i = 0; i < 50 && ApiServer.pushes().size() < n; i++) Host.idle(100);
        assertEquals(n, ApiServer.pushes().size());
        return ApiServer.pushes().get(n - 1);
    }

}
