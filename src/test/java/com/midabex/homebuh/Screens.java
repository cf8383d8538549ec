package com.midabex.homebuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the screen tests share: a logged-in user and its data, the main looper, views, dialogs and results. */
final class Screens {

    private Screens() {
    }

    /** Inserts the user Ann as UserEditor does and logs her in as LoginActivity does; returns her row. */
    static Uri logIn(HBApp app) {
        ContentResolver cr = app.getContentResolver();
        ContentValues user = new ContentValues();
        user.put("Name", "Ann");
        user.put("PassExists", 0);
        user.put("RemindQuestion", "");
        user.put("RemindAnswer", "");
        Uri userUri = cr.insert(UsersContract.contentUri, user);
        app.setUserId(userUri.getLastPathSegment());
        ContentValues login = new ContentValues();
        login.put("TruePass", 1);
        login.put("LastUser", 1);
        cr.update(userUri, login, null, null);
        return userUri;
    }

    /** Inserts the user with this name and logs them in as LoginActivity does (no password). */
    static void logInAs(HBApp app, String name) {
        ContentValues user = new ContentValues();
        user.put("Name", name);
        app.setUserId(app.getContentResolver().insert(UsersContract.contentUri, user).getLastPathSegment());
    }

    /** Inserts a currency as CurrencyEditor does, its full name "&lt;short name&gt; currency"; returns its id. */
    static long insertCurrency(ContentResolver cr, String shortName, int listCode, int isDefault) {
        return insertCurrency(cr, shortName, shortName + " currency", listCode, isDefault);
    }

    /** Inserts a currency as CurrencyEditor does; returns its id. */
    static long insertCurrency(ContentResolver cr, String shortName, String fullName, int listCode, int isDefault) {
        ContentValues cur = new ContentValues();
        cur.put("NameCurrency", shortName);
        cur.put("NameFull", fullName);
        cur.put("NameShort", shortName);
        cur.put("CurrencyList", listCode);
        cur.put("CurDefault", isDefault);
        cur.put("NumCurrencyUser", 1);
        cur.put("CurrencyDecimals", 2);
        cur.put("RateDecimals", 4);
        return Long.parseLong(cr.insert(CurrencyContract.contentUri, cur).getLastPathSegment());
    }

    /** Inserts an account of the first user as AccountEditor does; returns its id. */
    static long insertAccount(ContentResolver cr, String name) {
        return insertAccount(cr, account(name));
    }

    /** Inserts an account of the first user as AccountEditor does, with no note and no image (both null); returns its id. */
    static long insertAccountWithoutNote(ContentResolver cr, String name) {
        ContentValues acc = account(name);
        acc.putNull("Note");
        acc.putNull("Image");
        return insertAccount(cr, acc);
    }

    private static ContentValues account(String name) {
        ContentValues acc = new ContentValues();
        acc.put("Account", name);
        acc.put("NumAccountUser", 1);
        return acc;
    }

    private static long insertAccount(ContentResolver cr, ContentValues acc) {
        return Long.parseLong(cr.insert(AccountsContract.contentUri, acc).getLastPathSegment());
    }

    /** The id of the category with this name in this list of categories. */
    static long categoryId(ContentResolver cr, Uri categories, String name) {
        try (Cursor c = cr.query(categories, new String[]{"_id"}, "Category = ?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** The refusal names its reason and nothing is saved in the table; the editor stays open. */
    static void assertRefused(Activity e, int message, ContentResolver cr, Uri table) {
        AlertDialog dialog = lastDialog();
        assertEquals(getString(message), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        idle();
        assertFalse(e.isFinishing());
        try (Cursor c = cr.query(table, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** A long press on the row at this flat position opens its context menu; the item with this title is tapped. */
    static void contextMenu(ListView view, int flat, int title) {
        View row = view.getChildAt(flat - view.getFirstVisiblePosition());
        assertTrue(view.showContextMenuForChild(row));
        idle();
        ListView items = lastDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getTitle().toString().equals(getString(title))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + getString(title));
    }

    /** Hands a finished screen's result back to the one that started it, which comes back to the front. */
    static void returnResult(ActivityController<? extends Activity> host, IntentForResult request, Activity done) {
        assertTrue(done.isFinishing());
        host.pause();
        shadowOf(host.get()).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        host.resume();
        idle();
    }

    /** Types a category name into the screen's category field (categoryInput) and waits until it is picked. */
    static void pickCategory(BaseActivity screen, String name) {
        pickCategory(screen, ResourceIds.categoryInput, name);
    }

    /** Types a category name into this field of the screen and waits until the category is picked. */
    static void pickCategory(BaseActivity screen, int field, String name) {
        type(screen, field, name);
        waitFor(() -> screen.categoryView.selectedId != Long.MIN_VALUE);
    }

    /** An amount as the lists show it in the currency R. */
    static String money(double amount) {
        return AppUtils.formatAmountWithCurrency(amount, "R", 2);
    }

    /** The dialog shown last. */
    static AlertDialog lastDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The app's string with this id. */
    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of the activity's view with this id. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the view's child with this id. */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Sets the text of the activity's view with this id and lets the main thread react. */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        idle();
    }

    /** Clicks the activity's view with this id and lets the main thread react. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lists load and fields filter on worker threads; their results come back to the main thread. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Runs the main looper a second on, delayed posts (animations, list refreshes) included. */
    static void idleASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Shows tab i of the section's pager and returns its page. */
    static View tab(BaseNavigationActivity nav, int i) {
        ((ViewPager) nav.findViewById(R.id.pager)).setCurrentItem(i);
        idleASecond();
        Fragment page = nav.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
        return page.getView();
    }

    /** Whether a view under page that is shown has this text. */
    static boolean showsText(View page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) return true;
        }
        return false;
    }

    /** The screens a test started, each with its controller, started and brought back as the system would. */
    static final class Started {
        private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

        /** Starts the screen for this intent and lets it settle. */
        <T extends Activity> T start(Class<T> screen, Intent intent) {
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            screens.put(controller.get(), controller);
            idleASecond();
            return controller.get();
        }

        /** Starts the screen the activity asked for, as the system would. */
        <T extends Activity> T follow(Activity from, Class<T> expected) {
            Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
            assertEquals(expected.getName(), intent.getComponent().getClassName());
            screens.get(from).pause().stop();
            return start(expected, intent);
        }

        /** Hands a finished screen's result back to the one that started it, which comes back to the front. */
        void finish(Activity from, Activity child) {
            assertTrue(child.isFinishing());
            Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
            shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            screens.get(from).restart().resume();
            idleASecond();
        }
    }
}
