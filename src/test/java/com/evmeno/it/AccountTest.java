/*
 * Robolectric tests that drive the account screens from end to end against the backend prepared by
 * Host: sign-up, log-in with remember-me, the drawer actions, and sign-out followed by Splash
 * routing. Each step clicks a view and then calls Host.idle, so pending database callbacks run
 * before the assertions. The activity a click started is taken with Host.next. State carries
 * between steps through Host's database and the shared preferences, and Host.up runs before every
 * test.
 */
package com.evmeno.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeno.it.Calling.CallingService;
import com.evmeno.it.Main_Menu.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        Host.up();
    }


    /**
     * setup() takes the activity through create, start and resume; the idle afterwards lets reads
     * started in onCreate deliver.
     */
    private static Activity start(Class<? extends Activity> type) {
        Activity a = Robolectric.buildActivity(type).setup().get();
        Host.idle();
        return a;
    }

    /**
     * Passing null reads the field without changing its text; error() relies on this.
     */
    private static EditText edit(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        if (text != null) e.setText(text);
        return e;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idle();
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a field with no error into "null", so a missing error fails the
        // comparison instead of throwing.
        return String.valueOf(edit(a, id, null).getError());
    }

    @Test
    public void signupCreatesAccountRefusingEmptyFieldsAndTakenName() {
        // Sign-up is reached through the log-in screen, so when it finishes it returns there.
        click(start(Login_A.class), R.id.create_account_layout);
        Activity signup = Host.next();
        click(signup, R.id.signup_layout);
        assertEquals("Please enter the username", error(signup, R.id.username_edit));
        edit(signup, R.id.username_edit, "ann");
        click(signup, R.id.signup_layout);
        assertEquals("Please enter the password", error(signup, R.id.password_edit));
        edit(signup, R.id.password_edit, "pw");
        click(signup, R.id.signup_layout);
        // isFinishing turns true only in Save_user's completion callback, which means the record
        // was written.
        assertTrue(signup.isFinishing());
        Map<?, ?> users = (Map<?, ?>) Host.get("Users");
        assertEquals(1, users.size());
        Map<?, ?> user = (Map<?, ?>) users.values().iterator().next();
        assertEquals("ann", user.get("user_name"));
        assertEquals("pw", user.get("user_password"));

        // A second sign-up uses the same name with another password: the lookup finds "ann", so no
        // record is added and the screen stays open.
        Activity again = start(Signup.class);
        edit(again, R.id.username_edit, "ann");
        edit(again, R.id.password_edit, "other");
        click(again, R.id.signup_layout);
        assertEquals("Username is already exits", error(again, R.id.username_edit));
        assertFalse(again.isFinishing());
        assertEquals(1, ((Map<?, ?>) Host.get("Users")).size());
    }

    @Test
    public void loginChecksFieldsAndPasswordThenOpensMenuAndRemembers() {
        Host.user("ann", "pw");
        Activity login = start(Login_A.class);
        click(login, R.id.signin_layout);
        assertEquals("Please enter the username", error(login, R.id.username_edit));
        edit(login, R.id.username_edit, "ann");
        click(login, R.id.signin_layout);
        assertEquals("Please enter the password", error(login, R.id.password_edit));
        // A wrong password opens a dialog whose subtitle carries the message, and the log-in
        // screen stays open.
        edit(login, R.id.password_edit, "bad");
        click(login, R.id.signin_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Invalid Login details", ((TextView) dialog.findViewById(R.id.subtitle_msg)).getText().toString());
        assertFalse(login.isFinishing());

        edit(login, R.id.password_edit, "pw");
        ((CheckBox) login.findViewById(R.id.remeber_check)).setChecked(true);
        click(login, R.id.signin_layout);
        assertTrue(login.isFinishing());
        Activity menu = Host.next();
        TabLayout tabs = menu.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The menu opens with four tabs, and the third one (index 2) is selected.
        assertEquals(2, tabs.getSelectedTabPosition());
        TextView name = menu.findViewById(R.id.navigation_view).findViewById(R.id.username);
        assertEquals("ann", name.getText().toString());

        // Remember-me was checked, so a fresh log-in screen comes up with both fields filled in.
        Activity next = start(Login_A.class);
        assertEquals("ann", edit(next, R.id.username_edit, null).getText().toString());
        assertEquals("pw", edit(next, R.id.password_edit, null).getText().toString());
    }

    @Test
    public void drawerSharesRatesAndExits() {
        // Host.user returns the new user's id, and signIn marks that user as logged in before the
        // menu starts.
        Host.signIn(Host.user("ann", "pw"), "ann");
        Activity menu = start(MainMenuActivity.class);
        click(menu, R.id.share_layout);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("'ann'"));
        click(menu, R.id.rate_layout);
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is the stored prefix followed by the package name.
        assertEquals(Variables.Rate_app_link + "com.evmeno.it", rate.getDataString());
        click(menu, R.id.exit_layout);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void signOutClearsTokenStopsCallsAndSplashRoutes() {
        String id = Host.user("ann", "pw");
        Host.signIn(id, "ann");
        // With a user logged in, Splash routes to the main menu.
        start(Splash.class);
        Activity menu = Host.next();
        assertTrue(menu instanceof MainMenuActivity);
        click(menu, R.id.signout_layout);
        // Sign-out writes the "Null" token string back, stops CallingService and opens Login_A.
        assertEquals("Null", Host.get("Users/" + id + "/token"));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(CallingService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertTrue(Host.next() instanceof Login_A);
        // After sign-out Splash goes to Login_A, so the logged-in flag has been cleared.
        start(Splash.class);
        assertTrue(Host.next() instanceof Login_A);
    }
}
