package com.midabex.homebuh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midabex.homebuh.ui.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT from " + a.getClass().getSimpleName() + ": " + i);
        return i;
    }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    static Uri addUser(String name, String password, boolean remembered) {
        ContentValues v = new ContentValues();
        v.put("Name", name);
        v.put("Password", password);
        v.put("PassExists", password == null ? 0 : 1);
        v.put("RemindQuestion", password == null ? null : "Pet?");
        v.put("RemindAnswer", password == null ? null : "Rex");
        v.put("TruePass", remembered ? 1 : 0);
        v.put("LastUser", remembered ? 1 : 0);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(HomeBuhContract.UsersContract.contentUri, v);
    }

    static void addCurrency() {
        ContentValues v = new ContentValues();
        v.put("NameCurrency", "Euro");
        v.put("NameFull", "Euro");
        v.put("NameShort", "EUR");
        v.put("CurDefault", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(HomeBuhContract.CurrencyContract.contentUri, v);
    }

    static int count(Uri uri, String where) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    static Dialog lastDialog() { idle(); return ShadowDialog.getLatestDialog(); }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstRunFromLauncherToStartPage() throws Exception {
        ActivityController<HomeBuhActivity> home = Robolectric.buildActivity(HomeBuhActivity.class).setup();
        idle();
        ShadowActivity.IntentForResult login = shadowOf(home.get()).getNextStartedActivityForResult();
        ActivityController<Activity> lc = open(login.intent);
        ActivityController<Activity> w1 = open(next(lc.get()));
        click(w1.get(), ResourceIds.resourceId2131361993);
        ActivityController<Activity> w2 = open(next(w1.get()));
        click(w2.get(), ResourceIds.resourceId2131361993);
        ActivityController<Activity> ue = open(next(w2.get()));
        type(ue.get(), ResourceIds.resourceId2131362468, "Ann");
        click(ue.get(), ResourceIds.resourceId2131361990);
        assertTrue(ue.get().isFinishing());
        w2.pause().resume(); idle();
        ActivityController<Activity> w3 = open(next(w2.get()));
        click(w3.get(), ResourceIds.ButtonAdd);
        ActivityController<Activity> ce = open(next(w3.get()));
        click(ce.get(), ResourceIds.confirmButton);
        assertTrue(ce.get().isFinishing());
        w3.pause().resume(); idle();
        click(w3.get(), ResourceIds.resourceId2131361993);
        ActivityController<Activity> w4 = open(next(w3.get()));
        click(w4.get(), ResourceIds.ButtonAdd);
        ActivityController<Activity> ae = open(next(w4.get()));
        type(ae.get(), ResourceIds.editAccount, "Cash");
        click(ae.get(), ResourceIds.buttonSave);
        assertTrue(ae.get().isFinishing());
        w4.pause().resume(); idle();
        click(w4.get(), ResourceIds.resourceId2131361993);
        ActivityController<Activity> w5 = open(next(w4.get()));
        click(w5.get(), ResourceIds.resourceId2131361993);
        assertTrue(w5.get().isFinishing());
        lc.pause().resume(); idle();
        click(lc.get(), ResourceIds.buttonLogin);
        assertTrue(lc.get().isFinishing());
        shadowOf(home.get()).receiveResult(login.intent, shadowOf(lc.get()).getResultCode(), shadowOf(lc.get()).getResultIntent());
        idle();

        assertEquals(1, count(HomeBuhContract.UsersContract.contentUri, "Name='Ann' AND LastUser=1"));
        assertEquals(1, count(HomeBuhContract.CurrencyContract.contentUri, null));
        assertEquals(1, count(HomeBuhContract.AccountsContract.contentUri, "Accounts.Account='Cash'"));
        ListView start = (ListView) ((ViewGroup) home.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(21, start.getAdapter().getCount());
        dump(home.get().getWindow().getDecorView(), "");
        start.performItemClick(null, 0, 0);
        Intent section = next(home.get());
        assertEquals(BaseNavigationActivity.class.getName(), section.getComponent().getClassName());
        assertEquals(HomeBuhContract.AccountsContract.contentUri, section.getData());
    }

    @Test
    public void wrongPasswordIsRefusedAtLogin() throws Exception {
        addUser("Bob", "secret", false);
        addCurrency();
        ActivityController<HomeBuhActivity> home = Robolectric.buildActivity(HomeBuhActivity.class).setup();
        idle();
        ActivityController<Activity> lc = open(shadowOf(home.get()).getNextStartedActivityForResult().intent);
        dump(lc.get().getWindow().getDecorView(), "");
        type(lc.get(), ResourceIds.editPassword, "guess");
        click(lc.get(), ResourceIds.buttonLogin);
        assertFalse(lc.get().isFinishing());
        System.out.println("DIALOG " + message(lastDialog()));
        type(lc.get(), ResourceIds.editPassword, "secret");
        click(lc.get(), ResourceIds.buttonLogin);
        assertTrue(lc.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lc.get()).getResultCode());
    }

    @Test
    public void userAddedInUsersListAndProtectedOneDeletedWithItsPassword() throws Exception {
        ActivityController<Activity> users = open(new Intent(RuntimeEnvironment.getApplication(), UsersList.class));
        click(users.get(), ResourceIds.resourceId2131362205);
        ActivityController<Activity> editor = open(next(users.get()));
        type(editor.get(), ResourceIds.resourceId2131362468, "Ann");
        click(editor.get(), ResourceIds.resourceId2131361990);
        assertEquals(1, count(HomeBuhContract.UsersContract.contentUri, "Name='Ann'"));
        // the unpaid store edition keeps one user: the next Add opens the premium screen
        click(users.get(), ResourceIds.resourceId2131362205);
        assertEquals(PremiumActivity.class.getName(), next(users.get()).getComponent().getClassName());

        addUser("Bob", "secret", false); // e.g. restored from a backup
        idle();
        deleteFromList(users.get(), 1, "guess");
        assertTrue(message(lastDialog()).contains(users.get().getString(StringIds.wrongPasswordMessage)));
        assertEquals(1, count(HomeBuhContract.UsersContract.contentUri, "Name='Bob'"));
        deleteFromList(users.get(), 1, "secret");
        ((AlertDialog) lastDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count(HomeBuhContract.UsersContract.contentUri, "Name='Bob'"));
    }

    /** Long-presses the list row, picks "delete" in its context menu and answers the password question. */
    static void deleteFromList(Activity users, int row, String password) {
        ListView list = ((ListActivity) users).getListView();
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        ListView menu = ((AlertDialog) lastDialog()).getListView();
        shadowOf(menu).populateItems();
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        AlertDialog question = (AlertDialog) lastDialog();
        ((EditText) question.findViewById(ResourceIds.resourceId2131362517)).setText(password);
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pinSetInSettingsIsAskedAfterTheTimeout() throws Exception {
        addUser("Ann", null, true);
        addCurrency();
        ActivityController<HomeBuhActivity> home = Robolectric.buildActivity(HomeBuhActivity.class).setup();
        idle();
        startPage(home.get()).performItemClick(null, 20, 20); // Settings
        ActivityController<Activity> settings = open(next(home.get()));
        clickPreference(settings.get(), "pincode");
        Intent setPin = next(settings.get());
        ActivityController<Activity> pin = open(setPin);
        enterPin(pin.get(), "1234");
        enterPin(pin.get(), "1234"); // confirmed
        assertTrue(pin.get().isFinishing());
        shadowOf(settings.get()).receiveResult(setPin, shadowOf(pin.get()).getResultCode(), null);
        clickPreference(settings.get(), "pincode_timeout");
        System.out.println("DLG " + lastDialog());
        ((AlertDialog) lastDialog()).getListView().performItemClick(null, 1, 1); // 1 minute
        idle();
        System.out.println("PREFS " + android.preference.PreferenceManager.getDefaultSharedPreferences(settings.get()).getAll());
        System.out.println("LOCK " + settings.get().getSharedPreferences("d.c.a.a.a.pin_lock", 0).getAll());
        pin.pause().stop().destroy();
        settings.pause().stop().destroy();

        // away shorter than the timeout: no lock
        lockState("before stop");
        home.pause().stop();
        lockState("after stop");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        lockState("after 30");
        home.restart().resume();
        lockState("after restart");
        idle();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        // away longer: the lock covers the screen, a wrong PIN is refused, the right one lets in
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        home.restart().resume();
        idle();
        ActivityController<Activity> lock = open(next(home.get()));
        assertEquals(PinActivity.class, lock.get().getClass());
        enterPin(lock.get(), "0000");
        assertFalse(lock.get().isFinishing());
        enterPin(lock.get(), "1234");
        assertTrue(lock.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock.get()).getResultCode());
    }

    static void lockState(String w) throws Exception {
        Object lock = d.c.a.a.a.n.e_2.c().b();
        StringBuilder sb = new StringBuilder(w + ": now=" + System.currentTimeMillis());
        for (String f : new String[]{"started", "backgroundSince", "locked"}) {
            java.lang.reflect.Field fl = lock.getClass().getDeclaredField(f); fl.setAccessible(true); sb.append(" " + f + "=" + fl.get(lock));
        }
        System.out.println(sb);
    }

    static ListView startPage(Activity home) {
        return (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the preference with this key in the settings list. */
    static void clickPreference(Activity settings, String key) {
        ListView list = ((PreferenceActivity) settings).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (key.equals(((android.preference.Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    static void enterPin(Activity pin, String digits) {
        int[] keys = {d.c.a.a.a.g_2.a, d.c.a.a.a.g_2.b, d.c.a.a.a.g_2.c, d.c.a.a.a.g_2.d, d.c.a.a.a.g_2.e,
                d.c.a.a.a.g_2.f, d.c.a.a.a.g_2.g, d.c.a.a.a.g_2.h, d.c.a.a.a.g_2.i, d.c.a.a.a.g_2.j};
        for (char ch : digits.toCharArray()) click(pin, keys[ch - '0']);
    }

    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        try { id = v.getId() > 0x7f000000 ? " #" + v.getResources().getResourceEntryName(v.getId()) : ""; } catch (RuntimeException e) { id = " #" + Integer.toHexString(v.getId()); }
        System.out.println(indent + v.getClass().getSimpleName() + id + t + (v.getVisibility() != View.VISIBLE ? " (hidden)" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
