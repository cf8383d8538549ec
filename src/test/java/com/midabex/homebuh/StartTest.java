/*
 * Drives the app's start-up screens under Robolectric by following the intents each activity
 * starts, where a device system would start them itself. next idles the main looper and takes the
 * next started intent, open builds and sets up the activity that intent names, and receiveResult
 * hands results back by hand. Tests fill the users and currency tables through the content
 * resolver, tap views by id, type into fields and read the latest dialog. They then check the
 * screens reached and count rows with count. The PIN test moves the main looper's clock with
 * idleFor to go past the lock timeout.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.click;
import static com.midabex.homebuh.Screens.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.HomeBuhActivity;
import com.midabex.homebuh.ui.activity.PinActivity;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.ui.activity.UsersList;

import d.c.a.a.a.g_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Starting the program: launcher, first run, login, users, PIN lock, backup on leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // ids of the views the screens look up by number
    private static final int NEXT = ResourceIds.resourceId2131361993;
    private static final int USER_NAME = ResourceIds.resourceId2131362468;
    private static final int USER_OK = ResourceIds.resourceId2131361990;
    private static final int USERS_ADD = ResourceIds.resourceId2131362205;
    /**
     * Input field of the password question that deleteFromList fills in.
     */
    private static final int PASSWORD_ASKED = ResourceIds.resourceId2131362517;

    @Test
    public void firstRunGoesFromTheLauncherThroughTheWizardToTheStartPage() throws Exception {
        ActivityController<HomeBuhActivity> home = Robolectric.buildActivity(HomeBuhActivity.class).setup();
        // Kept as loginIntent because the login's result must later be delivered to the launcher
        // for this very intent.
        Intent loginIntent = next(home.get());
        ActivityController<Activity> login = open(loginIntent);
        ActivityController<Activity> welcome = open(next(login.get()));
        click(welcome.get(), NEXT);
        ActivityController<Activity> userStep = open(next(welcome.get()));
        click(userStep.get(), NEXT); // no user yet: opens the user editor
        ActivityController<Activity> userEditor = open(next(userStep.get()));
        type(userEditor.get(), USER_NAME, "Ann");
        click(userEditor.get(), USER_OK);
        userStep.pause().resume(); // back on the step: the user found moves on by itself
        ActivityController<Activity> currencyStep = open(next(userStep.get()));
        click(currencyStep.get(), ResourceIds.ButtonAdd);
        ActivityController<Activity> currencyEditor = open(next(currencyStep.get()));
        click(currencyEditor.get(), ResourceIds.confirmButton); // the first currency of the list, as offered
        currencyStep.pause().resume();
        click(currencyStep.get(), NEXT);
        ActivityController<Activity> accountStep = open(next(currencyStep.get()));
        click(accountStep.get(), ResourceIds.ButtonAdd);
        ActivityController<Activity> accountEditor = open(next(accountStep.get()));
        type(accountEditor.get(), ResourceIds.editAccount, "Cash");
        click(accountEditor.get(), ResourceIds.buttonSave);
        accountStep.pause().resume();
        click(accountStep.get(), NEXT);
        ActivityController<Activity> done = open(next(accountStep.get()));
        click(done.get(), NEXT);
        // The last wizard step closes itself.
        assertTrue(done.get().isFinishing());
        // pause and resume bring the login screen back to the front after the wizard, as coming
        // back to it on a device would.
        login.pause().resume();
        click(login.get(), ResourceIds.buttonLogin);
        assertTrue(login.get().isFinishing());
        // Robolectric does not pass results between activities, so the login's result code and
        // intent go to the launcher by hand.
        shadowOf(home.get()).receiveResult(loginIntent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        idle();

        // The wizard must leave exactly one user, Ann, with LastUser and TruePass both 1, plus one
        // currency and the Cash account.
        assertEquals(1, count(HomeBuhContract.UsersContract.contentUri, "Name='Ann' AND LastUser=1 AND TruePass=1"));
        assertEquals(1, count(HomeBuhContract.CurrencyContract.contentUri, null));
        assertEquals(1, count(HomeBuhContract.AccountsContract.contentUri, "Accounts.Account='Cash'"));
        ListView start = startPage(home.get());
        // The start page has 21 entries; position 0 must open BaseNavigationActivity with the
        // accounts URI as its data.
        assertEquals(21, start.getAdapter().getCount());
        start.performItemClick(null, 0, 0);
        Intent section = next(home.get());
        assertEquals(BaseNavigationActivity.class.getName(), section.getComponent().getClassName());
        assertEquals(HomeBuhContract.AccountsContract.contentUri, section.getData());
    }

    @Test
    public void loginRefusesAWrongPasswordAndTheHintAnswerRevealsIt() throws Exception {
        addUser("Bob", "secret");
        addCurrency();
        ActivityController<HomeBuhActivity> home = Robolectric.buildActivity(HomeBuhActivity.class).setup();
        ActivityController<Activity> login = open(next(home.get()));
        type(login.get(), ResourceIds.editPassword, "guess");
        click(login.get(), ResourceIds.buttonLogin);
        // A wrong password keeps the login screen open and shows the wrong-password message in a
        // dialog.
        assertFalse(login.get().isFinishing());
        assertEquals(login.get().getString(StringIds.stringIdWrongPassword), message(lastDialog()));

        click(login.get(), ResourceIds.buttonHint);
        AlertDialog hint = (AlertDialog) lastDialog();
        assertEquals("Pet?", ((TextView) hint.findViewById(ResourceIds.textRemindQuestion)).getText().toString());
        ((EditText) hint.findViewById(ResourceIds.resourceIdHintInput)).setText("Rex");
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the right answer Rex, the next dialog's message ends with the password.
        assertTrue(message(lastDialog()).endsWith(" secret"));

        type(login.get(), ResourceIds.editPassword, "secret");
        click(login.get(), ResourceIds.buttonLogin);
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
    }

    @Test
    public void aUserIsAddedAndAProtectedOneDeletedOnlyWithItsPassword() throws Exception {
        // UsersList is opened straight from an intent, without going through the launcher.
        ActivityController<Activity> users = open(new Intent(RuntimeEnvironment.getApplication(), UsersList.class));
        click(users.get(), USERS_ADD);
        ActivityController<Activity> editor = open(next(users.get()));
        type(editor.get(), USER_NAME, "Ann");
        click(editor.get(), USER_OK);
        assertEquals(1, count(HomeBuhContract.UsersContract.contentUri, "Name='Ann'"));
        // the store edition without premium keeps one user: the next Add opens the premium screen
        click(users.get(), USERS_ADD);
        assertEquals(PremiumActivity.class.getName(), next(users.get()).getComponent().getClassName());

        addUser("Bob", "secret"); // e.g. from a restored backup
        idle();
        // Row 1 is the second row, which the counts below expect to be Bob's; the wrong password
        // leaves him in the table.
        deleteFromList(users.get(), 1, "guess");
        assertEquals(users.get().getString(StringIds.wrongPasswordMessage), message(lastDialog()));
        assertEquals(1, count(HomeBuhContract.UsersContract.contentUri, "Name='Bob'"));
        deleteFromList(users.get(), 1, "secret");
        ((AlertDialog) lastDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // confirm
        idle();
        // Only the right password followed by the confirm button removes the row.
        assertEquals(0, count(HomeBuhContract.UsersContract.contentUri, "Name='Bob'"));
    }

    @Test
    public void aPinSetInTheSettingsIsAskedWhenTheAppComesBackAfterTheTimeout() throws Exception {
        addRememberedUser();
        addCurrency();
        ActivityController<HomeBuhActivity> home = Robolectric.buildActivity(HomeBuhActivity.class).setup();
        startPage(home.get()).performItemClick(null, 20, 20); // Settings (the remembered user needs no login)
        ActivityController<Activity> settings = open(next(home.get()));
        // Tapping the pincode preference starts the PIN screen; its intent is kept so the result
        // can go back to settings.
        clickPreference(settings.get(), "pincode");
        Intent setPin = next(settings.get());
        ActivityController<Activity> pin = open(setPin);
        // Entering the same four digits twice sets the PIN, and the screen finishes after the
        // second entry.
        enterPin(pin.get(), "1234");
        enterPin(pin.get(), "1234"); // confirmed
        assertTrue(pin.get().isFinishing());
        // Only the result code is passed back; the data intent is null.
        shadowOf(settings.get()).receiveResult(setPin, shadowOf(pin.get()).getResultCode(), null);
        clickPreference(settings.get(), "pincode_timeout");
        ((AlertDialog) lastDialog()).getListView().performItemClick(null, 1, 1); // 1 minute
        // The PIN and settings screens are destroyed so only the launcher takes part in the
        // timeout checks.
        pin.pause().stop().destroy();
        settings.pause().stop().destroy();

        home.pause().stop();
        // 30 seconds away is less than the 1-minute timeout, so no screen may start on return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        home.restart().resume();
        assertNull("back within the timeout: no lock", next(home.get()));

        home.pause().stop();
        // 61 seconds is past the minute, so resuming must start PinActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        home.restart().resume();
        ActivityController<Activity> lock = open(next(home.get()));
        assertEquals(PinActivity.class, lock.get().getClass());
        // A wrong PIN keeps the lock open; the PIN that was set finishes it with RESULT_OK.
        enterPin(lock.get(), "0000");
        assertFalse(lock.get().isFinishing());
        enterPin(lock.get(), "1234");
        assertTrue(lock.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock.get()).getResultCode());
    }

    @Test
    public void leavingTheAppAfterAChangeStartsTheBackup() throws Exception {
        // the startup provider the device installs before the application starts (the process lifecycle)
        Robolectric.setupContentProvider(InitializationProvider.class, "com.midabex.homebuh.androidx-startup");
        addRememberedUser(); // a write: the database changed
        ActivityController<HomeBuhActivity> home = Robolectric.buildActivity(HomeBuhActivity.class).setup();
        idle();
        // No backup timer exists before the app is left, even after the write.
        assertNull(HBApp.backupTimer);
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the process owner's ON_STOP delay
        assertNotNull(HBApp.backupTimer);
        // The static timer is cancelled and cleared so it neither runs on nor stays set after this
        // test.
        HBApp.backupTimer.cancel();
        HBApp.backupTimer = null;
    }

    @Test
    public void aSecondUserWhoLogsInIsTheOnlyLastUser() throws Exception {
        addRememberedUser();
        addUser("Bob", "secret");
        addCurrency();
        ActivityController<HomeBuhActivity> home = Robolectric.buildActivity(HomeBuhActivity.class).setup();
        startPage(home.get()).performItemClick(null, 13, 13); // Users: the section opens the login screen
        ActivityController<Activity> users = open(next(home.get()));
        ActivityController<Activity> login = open(next(users.get()));
        ((Spinner) login.get().findViewById(ResourceIds.spinnerUsers)).setSelection(1);
        idle();
        type(login.get(), ResourceIds.editPassword, "secret");
        click(login.get(), ResourceIds.buttonLogin);
        assertTrue(login.get().isFinishing());
        // Logging in moves LastUser: Bob gets it and Ann loses it.
        assertEquals(1, count(HomeBuhContract.UsersContract.contentUri, "Name='Bob' AND LastUser=1"));
        assertEquals(0, count(HomeBuhContract.UsersContract.contentUri, "Name='Ann' AND LastUser=1"));
    }

    // ------------------------------------------------------------------ helpers

    /** The next activity the app asked to start (null if none). */
    static Intent next(Activity from) {
        // Idles first so that starts posted to the main looper are recorded. Each call removes the
        // intent it returns, so a second call gives the next intent or null.
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity as the system would for this intent. */
    static ActivityController<Activity> open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must name one explicitly; a
        // class that is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
        // Idling after setup lets work posted during creation finish before the caller inspects
        // the screen.
        idle();
        return c;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static ListView startPage(Activity home) {
        // The start page is taken as the first child of the content view; the cast fails if that
        // child is not a ListView.
        return (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Dialog lastDialog() {
        idle();
        // Idles first so that a dialog shown from a posted task counts as the latest.
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void enterPin(Activity pin, String digits) {
        // Entries are picked by digit value: '4' - '0' is 4, so "1234" taps entries 1, 2, 3 and 4.
        // Any character that is not a digit falls outside 0 to 9 and throws.
        int[] keys = {g_2.a, g_2.b, g_2.c, g_2.d, g_2.e, g_2.f, g_2.g, g_2.h, g_2.i, g_2.j};
        for (char ch : digits.toCharArray()) {
            click(pin, keys[ch - '0']);
        }
    }

    /** Taps the preference with this key in the settings list. */
    static void clickPreference(Activity settings, String key) {
        // Scans the adapter in order, casting each item to Preference and comparing keys; the
        // first match is tapped and the main looper idled, and if nothing matches the test fails.
        ListView list = ((PreferenceActivity) settings).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Long-presses the list row, picks "delete" in its context menu and answers the password question. */
    static void deleteFromList(Activity users, int row, String password) {
        ListView list = ((ListActivity) users).getListView();
        // populateItems makes the ListView create its child views under Robolectric, so
        // getChildAt(row) returns a row.
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        ListView menu = ((AlertDialog) lastDialog()).getListView();
        shadowOf(menu).populateItems();
        // Item 1 of the context menu is the delete entry.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        AlertDialog question = (AlertDialog) lastDialog();
        ((EditText) question.findViewById(PASSWORD_ASKED)).setText(password);
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A user with a password, question "Pet?" and answer "Rex". */
    static void addUser(String name, String password) {
        ContentValues v = new ContentValues();
        v.put("Name", name);
        v.put("Password", password);
        // Unlike addRememberedUser, this row has a password and PassExists 1, but no LastUser or
        // TruePass.
        v.put("PassExists", 1);
        v.put("RemindQuestion", "Pet?");
        v.put("RemindAnswer", "Rex");
        insert(HomeBuhContract.UsersContract.contentUri, v);
    }

    /** The user who logged in last and chose to be remembered. */
    static void addRememberedUser() {
        ContentValues v = new ContentValues();
        v.put("Name", "Ann");
        // Both flags are 1 and there is no password column; the tests open sections as this user
        // without a login.
        v.put("TruePass", 1);
        v.put("LastUser", 1);
        insert(HomeBuhContract.UsersContract.contentUri, v);
    }

    static void addCurrency() {
        ContentValues v = new ContentValues();
        v.put("NameCurrency", "Euro");
        v.put("NameFull", "Euro");
        v.put("NameShort", "EUR");
        // Euro with CurDefault 1; each test that opens the launcher with seeded users adds it
        // first.
        v.put("CurDefault", 1);
        insert(HomeBuhContract.CurrencyContract.contentUri, v);
    }

    static void insert(Uri uri, ContentValues v) {
        // Inserts through the application's content resolver and ignores the returned URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
    }

    static int count(Uri uri, String where) {
        // A null selection counts every row. where goes in as raw SQL, so callers quote string
        // values themselves, as in Name='Bob'. try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }
}
