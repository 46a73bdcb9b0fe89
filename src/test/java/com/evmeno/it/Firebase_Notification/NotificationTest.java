/*
 * Tests the push-message path. Notification_Receive turns data messages into notifications whose
 * tap reopens MainMenuActivity on a chat, and MyNotificationReceiver updates a group's unread
 * inbox entry. The tests also cover token upload with the settings switch and the Functions push
 * sender. setUp creates and signs in one user and keeps the NotificationManager shadow so tests
 * can count what was posted. receiveAndTap is the shared route: it clears notifications, delivers
 * a data map, waits for one notification and checks its title and text. It then replays the saved
 * tap intent into a new or running menu and returns the fragment shown.
 */
package com.evmeno.it.Firebase_Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.evmeno.it.Chat.Group.Group_Chat_F;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_Activity;
import com.evmeno.it.Functions;
import com.evmeno.it.Host;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.Main_Menu.MainMenuFragment;
import com.evmeno.it.R;
import com.evmeno.it.Variables;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import apiserver.ApiServer;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The signed-in user's id, used in Inbox/ and Users/ paths.
     */
    String me;
    NotificationManager manager;
    ShadowNotificationManager shown;

    @Before
    public void setUp() throws Exception {
        Host.up();
        me = Host.user("me", "pw");
        Host.signIn(me, "me");
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shown = shadowOf(manager);
    }


    private static Notification_Receive service() {
        // A fresh service is created for each call but never started; tests call its handlers
        // directly.
        return Robolectric.buildService(Notification_Receive.class).create().get();
    }

    private static Map<String, String> push(String type, String to, String title) {
        Map<String, String> m = new HashMap<>();
        m.put("title", title);
        m.put("body", "hello");
        m.put("icon", "android.resource://com.evmeno.it/drawable/image_placeholder");
        m.put("senderid", "s1");
        // receiverid names the chat the notification opens, and it is the id compared with the
        // chat already open.
        m.put("receiverid", to);
        m.put("action_type", type);
        return m;
    }

    // Hands the push to the service, waits for the icon task, taps the notification: the fragment it opens,
    // in a new menu or in the one that is open.
    private Fragment receiveAndTap(Map<String, String> data, String title, ActivityController<MainMenuActivity> open) {
        // Clearing first makes the count below refer to this push alone.
        manager.cancelAll();
        service().onMessageReceived(new RemoteMessage(data));
        // The notification is posted only after the icon task, so this polls up to 50 × 100 ms.
        for (int i = 0; i < 50 && shown.size() == 0; i++) Host.idle(100);
        assertEquals(1, shown.size());
        Notification n = shown.getAllNotifications().get(0);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // With no open menu, the tap intent launches a new activity; otherwise it is delivered to
        // the running one through newIntent.
        MainMenuActivity menu = open == null ? Robolectric.buildActivity(MainMenuActivity.class, tap).setup().get() : open.newIntent(tap).get();
        Host.idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
    }

    // Back from a chat that a notification opened shows the menu's tabs, and they stay.
    private static void backStaysOnMenu(Fragment chat) {
        android.support.v4.app.FragmentActivity menu = chat.getActivity();
        // Pressing Back from the chat must leave the menu fragment in the main container rather
        // than closing the activity.
        menu.onBackPressed();
        Host.idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment) instanceof MainMenuFragment);
    }

    @Test
    public void pushShowsNotificationOpeningItsChatUnlessThatChatIsOpen() {
        // When the open chat's id equals receiverid, the push must post nothing.
        Variables.Opened_Chat_id = "u2";
        service().onMessageReceived(new RemoteMessage(push("user", "u2", "Bob")));
        Host.idle(500);
        assertEquals(0, shown.size());

        Variables.Opened_Chat_id = "";
        Fragment chat = receiveAndTap(push("user", "u2", "Bob"), "Bob", null);
        assertTrue(chat instanceof Chat_Activity);
        assertEquals("u2", chat.getArguments().getString("Receiver_Id"));
        assertEquals("Bob", ((TextView) chat.getView().findViewById(R.id.username)).getText().toString());
        backStaysOnMenu(chat);

        // The group push is tapped into a menu that is already running, so the newIntent path is
        // tested.
        Fragment group = receiveAndTap(push("user_group", "g1", "Team"), "Team", Robolectric.buildActivity(MainMenuActivity.class).setup());
        assertTrue(group instanceof Group_Chat_F);
        assertEquals("g1", group.getArguments().getString("id"));
        // A user_group push opens the group as a private chat.
        assertEquals(false, group.getArguments().getBoolean("is_public_chat"));
        backStaysOnMenu(group);
    }

    @Test
    public void groupPushRaisesUnreadCountThatOpeningTheGroupClears() {
        Map<String, Object> inbox = new HashMap<>();
        inbox.put("id", "g1");
        // The count is stored as a string; the receiver raises "2" to "3".
        inbox.put("count", "2");
        FirebaseDatabase.getInstance().getReference().child("Inbox/" + me + "/g1").setValue(inbox);
        // A c2dm RECEIVE intent carries the push fields as extras and is handed straight to
        // onReceive.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : push("user_group", "g1", "Team").entrySet()) intent.putExtra(e.getKey(), e.getValue());
        new MyNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        Host.idle();
        assertEquals("3", Host.get("Inbox/" + me + "/g1/count"));
        assertEquals("hello", Host.get("Inbox/" + me + "/g1/message"));
        receiveAndTap(push("user_group", "g1", "Team"), "Team", null);
        // Opening the group from the notification resets its unread count to "0".
        assertEquals("0", Host.get("Inbox/" + me + "/g1/count"));
        receiveAndTap(push("public_group", "r1", "Room"), "Room", null);
        // A public room push creates no inbox entry for the room.
        assertNull(Host.get("Inbox/" + me + "/r1"));
    }

    @Test
    public void newTokenReachesUserAndSettingsSwitchClearsAndRestoresIt() {
        // The token arrives before the menu exists; after the menu is built it must be stored
        // under the user.
        service().onNewToken("tok1");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Host.idle();
        assertEquals("tok1", Host.get("Users/" + me + "/token"));

        menu.findViewById(R.id.setting_layout).performClick();
        Host.idle();
        Switch sw = menu.findViewById(R.id.notification_switch);
        assertTrue(sw.isChecked());
        // Switching off writes "Null" as the token and "0" as the flag; switching back on restores
        // the token and "1".
        sw.performClick();
        Host.idle();
        assertEquals("Null", Host.get("Users/" + me + "/token"));
        assertEquals("0", Host.get("Users/" + me + "/notification"));
        sw.performClick();
        Host.idle();
        assertEquals("tok1", Host.get("Users/" + me + "/token"));
        assertEquals("1", Host.get("Users/" + me + "/notification"));
    }

    // Every push the app sends goes through one request queue: more pushes start no more dispatcher threads.
    @Test
    public void pushesShareOneRequestQueue() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Functions.Call_api_Send_Notification(activity, new JSONObject().put("to", "1"));
        // Dispatcher threads are counted after the first push, once the queue exists, so only
        // later pushes are compared.
        long threads = dispatchers();
        Functions.Call_api_Send_Notification(activity, new JSONObject().put("to", "2"));
        Functions.Call_api_Send_Notification(activity, new JSONObject().put("to", "3"));
        for (int i = 0; i < 50 && ApiServer.pushes().size() < 3; i++) Host.idle(100);
        assertEquals(3, ApiServer.pushes().size());
        assertEquals(threads, dispatchers());
    }

    private static long dispatchers() {
        // Counts live NetworkDispatcher threads across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }
}
