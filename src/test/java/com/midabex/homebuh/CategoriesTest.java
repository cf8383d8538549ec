/*
 * Drives the category, subcategory and unit screens and CategoryEditor under Robolectric as a user
 * would, then checks what the lists show and what the content provider stores. Every test starts
 * from logIn, which inserts a fresh user and marks them logged in, and AsyncTask work runs inline
 * so the lists are filled without waiting. The helpers chain together: open starts a navigation
 * screen; fab, tap and contextMenu act on its list; save takes the editor request the screen
 * started, runs that editor and hands its result back before resuming the host; rows reads the
 * visible row texts after forcing a layout. Dialogs are read through lastDialog once idle has run.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.getString;
import static com.midabex.homebuh.Screens.idle;
import static com.midabex.homebuh.Screens.lastDialog;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.CategoryContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.UnitsContract;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.CategoryEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Category, subcategory and unit lists and their editor, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    /**
     * The application's resolver, used to insert fixtures and to check stored rows directly,
     * bypassing the screens.
     */
    private ContentResolver cr;
    /**
     * Id of the logged-in user, taken as the last path segment of its insert URI; the category
     * rows' Name column holds such ids, which is why the sharing test compares against it.
     */
    private String ann;

    @Before
    public void logIn() {
        // The lists load through AsyncTask; run it at once so the screens show their rows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The cast only holds because the test application is HBApp; setUserId is called on it
        // below.
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // A user as UserEditor inserts one (the provider gives it the default categories and
        // units), logged in as LoginActivity does it.
        ContentValues user = new ContentValues();
        user.put("Name", "Ann");
        user.putNull("Password");
        user.put("PassExists", 0);
        user.put("RemindQuestion", "");
        user.put("RemindAnswer", "");
        // The provider returns the new user's URI; its last segment is the id used both as the
        // session user and for the later update.
        Uri userUri = cr.insert(UsersContract.contentUri, user);
        ann = userUri.getLastPathSegment();
        app.setUserId(ann);
        ContentValues login = new ContentValues();
        login.put("TruePass", 1);
        login.put("LastUser", 1);
        cr.update(userUri, login, null, null);
    }

    @Test
    public void aCategoryGetsTwoSubcategoriesOneRenamedAndOneHiddenInsteadOfDeleted() {
        ActivityController<BaseNavigationActivity> nav = open(Intent.ACTION_VIEW, CategoryContract.categoryExpensesUri);
        // A fresh user is expected to start with ten expense categories, and the footer must agree
        // with that count.
        assertEquals(10, rows(nav.get()).size());
        assertEquals(getString(StringIds.stringTotal) + " 10",
                ((TextView) nav.get().findViewById(ResourceIds.footerCount)).getText().toString());

        // Add, then "save and open": the new category's subcategories open in BaseListActivity.
        fab(nav.get()).performClick();
        // launchNew is the "save and open" button; the finished editor is returned so the activity
        // it started next can be inspected.
        CategoryEditor editor = save(nav, "garden", R.id.launchNew);
        Intent subcategories = shadowOf(editor).getNextStartedActivity();
        assertEquals(BaseListActivity.class.getName(), subcategories.getComponent().getClassName());
        // Robolectric only records started activities, so the subcategory screen is built by hand
        // from the recorded intent.
        ActivityController<BaseListActivity> sub = Robolectric.buildActivity(BaseListActivity.class, subcategories).setup();
        fab(sub.get()).performClick();
        // Names are typed in lower case; the asserted rows show them capitalised, so the editor
        // changes the first letter before saving.
        save(sub, "seeds", R.id.buttonSave);
        fab(sub.get()).performClick();
        // The editor's result carries the new row's URI as its action string; parsing it back
        // keeps the id for the stored-row check further down.
        Uri tools = Uri.parse(shadowOf(save(sub, "tools", R.id.buttonSave)).getResultIntent().getAction());
        // The parent's name heads the list.
        assertEquals(asList("Garden", "Seeds", "Tools"), rows(sub.get()));

        // A tap on a subcategory opens its editor for result, which the following save follows; it
        // is renamed from Seeds to Plants.
        tap(sub.get(), "Seeds");
        save(sub, "Plants", R.id.buttonSave);
        // Deleting from the context menu opens a dialog with a hide checkbox; ticking it turns the
        // delete into hiding the row.
        contextMenu(sub.get(), "Tools", StringIds.stringDelete);
        AlertDialog delete = lastDialog();
        ((CheckBox) delete.findViewById(ResourceIds.hideCheckBox)).setChecked(true);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(asList("Garden", "Plants"), rows(sub.get()));
        // The row is read by its id from the base category URI; finding it with Hidden set to 1
        // shows the row was kept, only no longer listed.
        try (Cursor c = cr.query(ContentUris.withAppendedId(CategoryContract.contentUri, ContentUris.parseId(tools)),
                new String[]{"Category", "Hidden"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Tools", c.getString(0));
            assertEquals(1, c.getInt(1));
        }

        // In the drawer's list the new category opens the same subcategories, Back returns.
        assertTrue(rows(nav.get()).contains("Garden"));
        // In the navigation screen a tap on a category drills into its subcategories in place, so
        // the same two rows appear there.
        tap(nav.get(), "Garden");
        assertEquals(asList("Garden", "Plants"), rows(nav.get()));
        nav.get().onBackPressed();
        idle();
        // Back returns to the top-level list, now the ten defaults plus Garden; the hidden Tools
        // was a subcategory and does not count here.
        assertEquals(11, rows(nav.get()).size());
    }

    @Test
    public void aNameThatExistsOrNoNameIsRefusedForEveryKind() {
        // Inserted straight through the provider so a subcategory list exists; its URI is the
        // subcategory base URI plus the parent's id.
        Uri garden = cr.insert(CategoryContract.categoryExpensesUri, category("Garden"));
        Uri gardenSubcategories = Uri.withAppendedPath(CategoryContract.subCategoryExpensesUri, garden.getLastPathSegment());
        cr.insert(gardenSubcategories, category("Seeds"));
        // Each row holds the list URI, the name to try and the expected message. The seeds entry
        // differs from the stored Seeds only in case and the last name is blank, so the editor is
        // expected to refuse both.
        Object[][] kinds = {
                {CategoryContract.categoryExpensesUri, "жильё", R.string.category_exists},
                {gardenSubcategories, "seeds", R.string.sub_category_exists},
                {CategoryContract.categoryCreditorsUri, "Банки", R.string.category_debtor_creditor_exists},
                {UnitsContract.contentUri, "кг", R.string.unit_exists},
                {CategoryContract.categoryIncomesUri, "  ", R.string.category_name_empty},
        };
        for (Object[] kind : kinds) {
            Uri list = (Uri) kind[0];
            // Counted before saving so the last assertion proves no row was added.
            int before = count(list);
            CategoryEditor editor = Robolectric.buildActivity(CategoryEditor.class, new Intent(Intent.ACTION_INSERT, list)).setup().get();
            ((EditText) editor.findViewById(R.id.nameField)).setText((String) kind[1]);
            editor.findViewById(R.id.buttonSave).performClick();
            idle();
            // The list URI is the assertion message, so a failure names the kind that let the save
            // through.
            assertFalse(list.toString(), editor.isFinishing());
            assertEquals(list.toString(), getString((Integer) kind[2]), message(lastDialog()));
            assertEquals(list.toString(), before, count(list));
        }
    }

    @Test
    public void deletingACategoryWithExpensesWarnsAndCanHideItInstead() {
        // A currency as CurrencyEditor writes it, an account as AccountEditor does, an expense.
        ContentValues rouble = new ContentValues();
        rouble.put("NameCurrency", "R");
        rouble.put("NameFull", "Rouble");
        rouble.put("NameShort", "R");
        rouble.put("CurrencyList", 1);
        rouble.put("CurDefault", 1);
        rouble.put("NumCurrencyUser", 1);
        rouble.put("CurrencyDecimals", 2);
        rouble.put("RateDecimals", 4);
        // The expense needs a currency id, so one currency row is inserted first.
        Uri currency = cr.insert(HomeBuhContract.CurrencyContract.contentUri, rouble);
        ContentValues account = new ContentValues();
        account.put("Account", "Cash");
        Uri cash = cr.insert(AccountsContract.contentUri, account);
        // The default category is looked up by its stored name; idOf fails the test if it is
        // missing.
        long transport = idOf(CategoryContract.categoryExpensesUri, "Транспорт");
        ContentValues expense = new ContentValues();
        expense.put("Account", ContentUris.parseId(cash));
        expense.put("Category", transport);
        expense.put("Money", 120.0);
        expense.put("NumCurrency", ContentUris.parseId(currency));
        expense.put("MyDate", 1709251200L);
        Uri spent = cr.insert(ExpensesContract.contentUri, expense);

        CategoryEditor editor = Robolectric.buildActivity(CategoryEditor.class, new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(CategoryContract.categoryExpensesUri, transport))).setup().get();
        shadowOf(editor).clickMenuItem(17);
        // Idle lets the warning dialog appear before lastDialog reads it.
        idle();
        AlertDialog warning = lastDialog();
        assertEquals(getString(R.string.delete_category_warning),
                ((TextView) warning.findViewById(R.id.textDescription)).getText().toString());
        ((CheckBox) warning.findViewById(R.id.checkHiddenOnly)).setChecked(true);
        // With the hidden-only box ticked, confirming hides the category instead of deleting it:
        // the editor closes and the list drops from ten to nine.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(9, count(CategoryContract.categoryExpensesUri));
        // The expense still points at the hidden category's id, so hiding left linked records
        // untouched.
        try (Cursor c = cr.query(spent, new String[]{"Category_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(transport, c.getLong(0));
        }
    }

    @Test
    public void aCategoryIsSharedWithAProtectedUserOnlyWithTheirPassword() {
        ContentValues bob = new ContentValues();
        bob.put("Name", "Bob");
        bob.put("Password", "secret");
        bob.put("PassExists", 1);
        bob.put("RemindQuestion", "Pet?");
        bob.put("RemindAnswer", "cat");
        // A second user protected by a password and a reminder question, so ticking them in the
        // sharing list has to ask for it.
        String bobId = cr.insert(UsersContract.contentUri, bob).getLastPathSegment();
        CategoryEditor editor = Robolectric.buildActivity(CategoryEditor.class,
                new Intent(Intent.ACTION_INSERT, CategoryContract.categoryExpensesUri)).setup().get();
        ((RadioButton) editor.findViewById(R.id.radioAll)).setChecked(true);
        // Choosing the "all" radio button shows the per-user checkboxes.
        LinearLayout users = editor.findViewById(R.id.layoutCheck);
        assertEquals(View.VISIBLE, users.getVisibility());
        // The test expects the second user's box at child index 1.
        CheckBox bobBox = (CheckBox) users.getChildAt(1);
        assertEquals("Bob", bobBox.getText().toString());

        // A wrong password unticks Bob again.
        bobBox.setChecked(true);
        // Ticking a protected user opens a password dialog whose label is the password string
        // formatted with that user's name.
        idle();
        AlertDialog password = lastDialog();
        assertEquals(String.format(getString(R.string.account_password), "Bob"),
                ((TextView) password.findViewById(R.id.labelPassword)).getText().toString());
        ((EditText) password.findViewById(R.id.editPassword)).setText("wrong");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A wrong password unticks the box again and shows the wrong-password message.
        assertFalse(bobBox.isChecked());
        assertEquals(getString(R.string.wrong_password), message(lastDialog()));

        // "Forgot password" asks Bob's question; the right answer shows the password.
        bobBox.setChecked(true);
        idle();
        // The forgot-password button sits inside the password dialog that ticking the box just
        // opened.
        lastDialog().findViewById(R.id.buttonForgotPassword).performClick();
        idle();
        AlertDialog reminder = lastDialog();
        assertEquals("Pet?", ((TextView) reminder.findViewById(R.id.labelQuestion)).getText().toString());
        ((EditText) reminder.findViewById(R.id.editAnswer)).setText("cat");
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The right answer shows the stored password after the recovered message, but the box
        // stays unticked, so it must be ticked again.
        assertEquals(getString(R.string.password_recovered) + " secret", message(lastDialog()));
        assertFalse(bobBox.isChecked());

        bobBox.setChecked(true);
        idle();
        password = lastDialog();
        ((EditText) password.findViewById(R.id.editPassword)).setText("secret");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The right password keeps the box ticked.
        assertTrue(bobBox.isChecked());
        ((EditText) editor.findViewById(R.id.nameField)).setText("garden");
        editor.findViewById(R.id.buttonSave).performClick();
        idle();
        // Saving stores one category row for each chosen user, which the query below counts by
        // owner id.
        assertTrue(editor.isFinishing());
        List<String> owners = new ArrayList<>();
        // Sorted by Name so the expected list is in a fixed order.
        try (Cursor c = cr.query(CategoryContract.contentUri, new String[]{"Name"}, "(Name=? OR Name=?) AND Category=?",
                new String[]{ann, bobId, "Garden"}, "Name")) {
            while (c.moveToNext()) {
                owners.add(c.getString(0));
            }
        }
        assertEquals(asList(ann, bobId), owners);
    }

    @Test
    public void aUnitAddedInTheUnitsListIsPickedForTheCallerAndDeleted() {
        // The units list opens with the five default units.
        ActivityController<BaseNavigationActivity> units = open(Intent.ACTION_VIEW, UnitsContract.contentUri);
        assertEquals(asList("г", "кг", "л", "м", "шт."), rows(units.get()));
        fab(units.get()).performClick();
        // As with categories, the editor's result action holds the new unit's URI, kept to compare
        // with what the picker returns.
        Uri box = Uri.parse(shadowOf(save(units, "box", R.id.buttonSave)).getResultIntent().getAction());
        // The list is sorted, and box comes first; the count label shows six.
        assertEquals(asList("box", "г", "кг", "л", "м", "шт."), rows(units.get()));
        assertEquals(getString(StringIds.count_label) + " 6",
                ((TextView) units.get().findViewById(ResourceIds.count)).getText().toString());

        // Opened to pick, a tap chooses the unit and Back hands its URI to the caller.
        ActivityController<BaseNavigationActivity> pick = open(Intent.ACTION_PICK, UnitsContract.contentUri);
        tap(pick.get(), "box");
        // Back finishes the picker with RESULT_OK and the chosen unit's URI as the result data.
        pick.get().onBackPressed();
        assertTrue(pick.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick.get()).getResultCode());
        assertEquals(box, shadowOf(pick.get()).getResultIntent().getData());

        // Units have their own delete title and a plain confirmation; confirming removes box, and
        // the five defaults remain.
        contextMenu(units.get(), "box", StringIds.delete);
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(asList("г", "кг", "л", "м", "шт."), rows(units.get()));
    }

    // ------------------------------------------------------------------ helpers

    private static ActivityController<BaseNavigationActivity> open(String action, Uri section) {
        // setup runs the activity through create, start and resume; idle then lets posted work
        // finish before rows are read.
        ActivityController<BaseNavigationActivity> nav =
                Robolectric.buildActivity(BaseNavigationActivity.class, new Intent(action, section)).setup();
        idle();
        return nav;
    }

    /**
     * Follows the editor the screen started, types the name and presses the button; the finished
     * editor's result goes back to the screen, which then resumes.
     */
    private static CategoryEditor save(ActivityController<? extends Activity> host, String name, int button) {
        // Takes the pending request for result, so each save must be preceded by exactly one click
        // that started an editor.
        Intent request = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        // The host is paused as it would be behind the editor, then receiveResult and resume
        // deliver the result in the order a real return does.
        host.pause();
        CategoryEditor editor = Robolectric.buildActivity(CategoryEditor.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.nameField)).setText(name);
        editor.findViewById(button).performClick();
        idle();
        // The editor must have finished, otherwise no result code or intent has been set.
        assertTrue(editor.isFinishing());
        shadowOf(host.get()).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        host.resume();
        idle();
        return editor;
    }

    private static ListView list(Activity a) {
        ListView list = a.findViewById(android.R.id.list);
        View decor = a.getWindow().getDecorView();
        // Without a measure and layout the ListView creates no child views, so rows and tap would
        // see nothing; the 5000-pixel height lets every row fit.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The text of each row the list shows (a header first). */
    private static List<String> rows(Activity a) {
        ListView list = list(a);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows that are view groups with a TextView first child are counted; their first
            // child's text is the row text.
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof TextView) {
                rows.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
            }
        }
        return rows;
    }

    private static void tap(Activity a, String row) {
        ListView list = list(a);
        int position = rows(a).indexOf(row);
        assertTrue(row, position >= 0);
        // The index in the row texts is used as the list position for the click and the item id.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A long press on the row opens its context menu; the item with this title is tapped. */
    private static void contextMenu(Activity a, String row, int title) {
        ListView list = list(a);
        int position = rows(a).indexOf(row);
        assertTrue(row, position >= 0);
        // The menu is shown as a dialog, which lastDialog then returns.
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        idle();
        ListView menu = lastDialog().getListView();
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their title against the resolved string, and the first match is
            // clicked; if none matches the test fails with the title.
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(getString(title))) {
                menu.performItemClick(null, i, items.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + getString(title));
    }

    private static View fab(Activity a) {
        // The add button is a sibling of the list inside the list's parent frame.
        ViewGroup frame = (ViewGroup) list(a).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof FloatingActionButton) {
                return frame.getChildAt(i);
            }
        }
        throw new AssertionError("no add button");
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the TextView that shows an AlertDialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static ContentValues category(String name) {
        ContentValues values = new ContentValues();
        // Only the Category column is set.
        values.put("Category", name);
        return values;
    }

    private int count(Uri list) {
        // Counts what the list URI's query returns, so after the hide test the hidden category is
        // not counted.
        try (Cursor c = cr.query(list, new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }

    private long idOf(Uri list, String name) {
        try (Cursor c = cr.query(list, new String[]{"_id"}, "Category=?", new String[]{name}, null)) {
            // Fails with the name as the message when no row has it.
            assertTrue(name, c.moveToFirst());
            return c.getLong(0);
        }
    }
}
