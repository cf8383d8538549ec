/*
 * Lets the user create or rename one named entry: an expense or income category, a subcategory, a
 * debtor, a creditor or a unit. The kind comes from the first path segment of the intent data URI,
 * and the intent action picks edit (mode 0) or insert (mode 1). initAfterLogin builds the screen,
 * loads the current name when editing, and adds one checkbox per account when the accounts query
 * returns other than exactly one row. saveCategory rejects an empty or duplicate name, then writes
 * through the ContentResolver for the current entry alone or for every checked account. Checking
 * another account's box may ask for its password through managed dialogs 7 and 8, which share the
 * selectedRow, passwordMatched and recoveredPassword fields.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.R;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class CategoryEditor extends BaseActivity {
    /**
     * Read by position: index 0 is the account id kept in each checkbox tag, 1 the checkbox label,
     * 2 the password, 4 the remind answer and 5 the remind question.
     */
    private static final String[] accountColumns = new String[]{"_id", "Name", "Password", "PassExists", "RemindAnswer", "RemindQuestion"};
    /**
     * When editing a non-unit entry, index 1 is read as the current name; units are queried with
     * AppUtils.UNIT_COLUMNS instead, also reading index 1.
     */
    private static final String[] categoryColumns = new String[]{"_id", "Category", "Parent"};
    public EditText nameField = null;
    public RadioGroup typeGroup = null;
    /**
     * The first three flags are set from the route in initAfterLogin. launchAfterSave is set only
     * by the launch button, and it makes saveCategory open the saved entry's subcategory list.
     */
    Boolean isDebtorOrCreditor = false, isSubCategory = false, isUnits = false, launchAfterSave = false;
    /**
     * Holds one entry per account, filled only when the accounts query returns other than exactly
     * one row; otherwise it is empty and the all-accounts loops in saveCategory do nothing.
     */
    List<CategoryRow> rows;
    /**
     * Three-state result of the password dialog: null when cancelled or closed without OK, true or
     * false after OK compared the typed text.
     */
    Boolean passwordMatched = null;
    private LinearLayout checkboxContainer = null;
    /**
     * The row whose checkbox opened the password dialog; dialogs 7 and 8 read it when they are
     * built and when they close.
     */
    private CategoryRow selectedRow = null;
    /**
     * null means the remind answer was wrong or never confirmed, an empty string means Cancel was
     * pressed, and any other value is the password to show.
     */
    private String recoveredPassword = null;
    /**
     * In edit mode this is the URI of the entry being edited; in insert mode it is the URI
     * returned by the current account's insert. When it is null no result is set and no list is
     * opened after saving.
     */
    private Uri itemUri = null;
    /**
     * 0 for the edit action, 1 for the insert action.
     */
    private int mode;
    /**
     * The name loaded when editing starts. It lets an unchanged name skip the duplicate check and
     * is used to find the same entry in other accounts.
     */
    private String originalName = null;

    /**
     * Per-account data kept beside the checkbox that stands for that account.
     */
    private static class CategoryRow {
        String password = null;
        String remindAnswer = null;
        String remindQuestion = null;
        public CheckBox checkBox = null;

        private CategoryRow() {
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes through the cancel button's listener, so back and cancel share one exit path.
        this.findViewById(R.id.buttonCancel).callOnClick();
    }

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        super.initAfterLogin(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.category_edit);
        final String route;
        Cursor cursor;

        this.nameField = findViewById(R.id.nameField);
        this.nameField.setSelectAllOnFocus(true);
        // Consumes only key events with key code 66; editor actions that arrive without a key
        // event are not consumed.
        this.nameField.setOnEditorActionListener(((v, actionId, event) -> event != null && event.getKeyCode() == 66));
        this.nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The save-and-open button is enabled only while the name field is non-empty.
                CategoryEditor.this.findViewById(R.id.launchNew).setEnabled(!TextUtils.isEmpty(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.checkboxContainer = findViewById(R.id.layoutCheck);
        // The account list stays hidden until the type group selects something other than
        // radioSingle.
        this.checkboxContainer.setVisibility(View.GONE);
        this.typeGroup = findViewById(R.id.radioSelection);
        this.typeGroup.setOnCheckedChangeListener(((group, checkedId) -> onTypeChanged(group, checkedId)));
        String action = intent.getAction();
        // The action decides the mode; any other action closes the screen before the data URI is
        // read.
        if ("android.intent.action.EDIT".equals(action)) {
            this.mode = 0;
            ((RadioButton) this.typeGroup.findViewById(R.id.radioSingle)).setText(R.string.edit_account);
            ((RadioButton) this.typeGroup.findViewById(R.id.radioAll)).setText(R.string.edit_all_account);
        } else if ("android.intent.action.INSERT".equals(action)) {
            this.mode = 1;
        } else {
            Log.e("HomeBuh", "Unknown action, exiting");
            finish();
            return;
        }
        // The first path segment names the kind of entry; for example, a path
        // /SubCategoryExpenses/3 gives the route SubCategoryExpenses. A route not listed below
        // keeps the layout's default label.
        route = intent.getData().getPathSegments().get(0);
        this.isSubCategory = route.equals("SubCategoryExpenses") || route.equals("SubCategoryIncomes");
        switch (route) {
            case "CategoryExpenses":
                ((TextView) findViewById(R.id.category_label)).setText(R.string.category_name);
                break;
            case "CategoryDebtors":
                this.isDebtorOrCreditor = true;
                ((TextView) findViewById(R.id.category_label)).setText(R.string.category_debtor_name);
                break;
            case "SubCategoryIncomes":
                ((TextView) findViewById(R.id.category_label)).setText(R.string.category_subcategory_income_name);
                break;
            case "CategoryIncomes":
                ((TextView) findViewById(R.id.category_label)).setText(R.string.category_income_name);
                break;
            case "SubCategoryExpenses":
                ((TextView) findViewById(R.id.category_label)).setText(R.string.category_subcategory_expense_name);
                break;
            case "Units":
                this.isUnits = true;
                // Limits unit names to 10 characters as they are typed.
                this.nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                ((TextView) findViewById(R.id.category_label)).setText(R.string.category_unit_name);
                break;
            case "CategoryCreditors":
                this.isDebtorOrCreditor = true;
                ((TextView) findViewById(R.id.category_label)).setText(R.string.category_creditor_name);
                break;
        }

        // In edit mode the data URI is kept as the entry's own URI, used later for single updates,
        // hiding and deleting.
        if (this.mode == 0) {
            this.itemUri = intent.getData();
            switch (route) {
                case "CategoryExpenses":
                    this.setTitle(R.string.edit_category_expense);
                    break;
                case "CategoryDebtors":
                    this.setTitle(R.string.edit_category_debtor);
                    break;
                case "SubCategoryIncomes":
                    this.setTitle(R.string.edit_subcategory_income);
                    break;
                case "CategoryIncomes":
                    this.setTitle(R.string.edit_category_income);
                    break;
                case "SubCategoryExpenses":
                    this.setTitle(R.string.edit_subcategory_expense);
                    break;
                case "Units":
                    this.setTitle(R.string.edit_unit);
                    break;
                case "CategoryCreditors":
                    this.setTitle(R.string.edit_category_creditor);
                    break;
            }

            // Units use a different projection; in both cases column 1 holds the name.
            cursor = getContentResolver().query(this.itemUri, route.equals("Units") ? AppUtils.UNIT_COLUMNS : categoryColumns, null, null, null);
            if (cursor == null) {
                android.util.Log.e("HomeBuh", "Record not found, exiting");
                finish();
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    // setTextKeepState keeps the cursor position. If the cursor has no row, the
                    // field is left unchanged and originalName stays null.
                    this.nameField.setTextKeepState(cursor.getString(1));
                    this.originalName = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        } else {
            this.nameField.setText("");
            // An insert caller can prefill the name through the newCategoryValue extra.
            if (intent.hasExtra("newCategoryValue")) {
                this.nameField.setText(intent.getStringExtra("newCategoryValue"));
            }
            switch (route) {
                case "CategoryExpenses":
                    this.setTitle(R.string.new_category_expense);
                    break;
                case "CategoryDebtors":
                    this.setTitle(R.string.new_category_debtor);
                    break;
                case "SubCategoryIncomes":
                    this.setTitle(R.string.new_subcategory_income);
                    break;
                case "CategoryIncomes":
                    this.setTitle(R.string.new_category_income);
                    break;
                case "SubCategoryExpenses":
                    this.setTitle(R.string.new_subcategory_expense);
                    break;
                case "Units":
                    this.setTitle(R.string.new_unit);
                    break;
                case "CategoryCreditors":
                    this.setTitle(R.string.new_category_creditor);
                    break;
            }
        }
        this.nameField.requestFocus();
        this.rows = new ArrayList<>();
        // Reads all accounts. With exactly one account there is nothing to choose, so both the
        // type group and the list are hidden.
        cursor = getContentResolver().query(HomeBuhContract.UsersContract.contentUri, accountColumns, null, null, null);
        if (cursor == null) {
            android.util.Log.e("HomeBuh", "Currency not defined, exiting");
            finish();
            return;
        }
        try {
            if (cursor.getCount() == 1) {
                this.checkboxContainer.setVisibility(View.GONE);
                this.typeGroup.setVisibility(View.GONE);
            } else {
                while (cursor.moveToNext()) {
                    CategoryRow row = new CategoryRow();
                    this.rows.add(row);
                    View userView = View.inflate(this, R.layout.one_user, null);
                    row.checkBox = (CheckBox) userView;
                    row.checkBox.setText(cursor.getString(1));
                    this.checkboxContainer.addView(userView);
                    // The tag holds the account id as a string. It is compared with
                    // getCurrentUserId() and placed into the Name filters in saveCategory.
                    row.checkBox.setTag(cursor.getString(0));
                    row.password = cursor.getString(2);
                    row.remindQuestion = cursor.getString(5);
                    row.remindAnswer = cursor.getString(4);
                    // The current account is checked before its listener is attached, so this
                    // check raises no password prompt.
                    if (!cursor.isNull(0) && cursor.getLong(0) == Long.parseLong(this.getCurrentUserId())) {
                        row.checkBox.setChecked(true);
                    }
                    row.checkBox.setOnCheckedChangeListener(((buttonView, isChecked) -> onRowChecked(buttonView, isChecked)));
                }
            }
        } finally {
            cursor.close();
        }
        // After recreation, the saved name, radio choice and per-account checks replace the
        // freshly loaded values. Listeners are detached while restoring so that restored checks do
        // not prompt for passwords again.
        if (savedInstanceState != null) {
            this.nameField.setTextKeepState(savedInstanceState.getString("category"));
            this.typeGroup.check(savedInstanceState.getInt("selection"));
            Iterator it = this.rows.iterator();

            while (it.hasNext()) {
                CategoryRow row = (CategoryRow) it.next();
                row.checkBox.setOnCheckedChangeListener(null);
                row.checkBox.setChecked(savedInstanceState.getBoolean("user" + row.checkBox.getTag()));
                row.checkBox.setOnCheckedChangeListener(((buttonView, isChecked) -> onRowChecked(buttonView, isChecked)));
            }
        }
        ((Button) findViewById(R.id.buttonSave)).setOnClickListener((view) -> saveCategory(route, intent, view));
        ((Button) findViewById(R.id.buttonCancel)).setOnClickListener((view) -> onCancelClick(view));
        // Save-and-open reuses the save path with launchAfterSave set.
        findViewById(R.id.launchNew).setOnClickListener((view) -> onSaveAndOpenClick(view));
    }

    /**
     * Validates the name and writes it, then finishes the activity. A failed check shows a dialog
     * and returns with the screen still open. Which rows are written depends on the mode and on
     * whether radioAll is checked.
     */
    private void saveCategory(String route, Intent intent, View view) {
        String categoryName = CategoryEditor.this.nameField.getText().toString().trim();
        // New non-unit names are capitalized; edited names and units are saved only trimmed.
        if (!route.equals("Units") && mode != 0) {
            categoryName = BaseActivity.capitalize(categoryName);
        }
        // A name that is empty after trimming is rejected before any query runs.
        if (TextUtils.isEmpty(categoryName)) {
            CategoryEditor.this.nameField.requestFocus();
            new AlertDialog.Builder(CategoryEditor.this).setMessage(R.string.category_name_empty).setNeutralButton(R.string.ok, null).show().setOwnerActivity(CategoryEditor.this);
            return;
        }
        Uri uri = intent.getData();
        String parentCategoryName = null;
        // In edit mode the data URI ends in the entry id, so that segment is cut off to get the
        // list URI. For example, a path ending in /CategoryExpenses/5 becomes /CategoryExpenses,
        // and /SubCategoryExpenses/3/5 becomes /SubCategoryExpenses/3.
        if (mode == 0) {
            String uriText = uri.toString();
            int cut = uriText.lastIndexOf("/" + uri.getLastPathSegment());
            uri = Uri.parse(uriText.substring(0, cut) + uriText.substring(cut + uri.getLastPathSegment().length() + 1));
        }
        // For subcategories, look up the name of the parent category
        if (CategoryEditor.this.isSubCategory) {
            // After trimming, the last segment is read as the parent category id in both modes.
            // The parent's name is used to find the matching parent in other accounts, and it
            // stays null if the lookup finds no row.
            String parentId = uri.getLastPathSegment();
            Cursor categoryCursor = CategoryEditor.this.getContentResolver().query(Uri.withAppendedPath(HomeBuhContract.CategoryContract.contentUri, parentId), new String[]{"Category"}, null, null, null);
            if (categoryCursor != null) {
                try {
                    if (categoryCursor.moveToFirst()) {
                        parentCategoryName = categoryCursor.getString(0);
                    }
                } finally {
                    categoryCursor.close();
                }
            }
        }
        // The duplicate check runs for every insert, and for an edit only when the name differs
        // from originalName. It queries the list URI computed above, with the name as the
        // selection argument.
        if (mode != 0 || !categoryName.equals(CategoryEditor.this.originalName)) {
            Cursor exists = CategoryEditor.this.getContentResolver().query(uri, new String[]{"_id"}, (route.equals("Units") ? "Unit=?" : "Category=?"), new String[]{categoryName}, null);
            if (exists != null) {
                try {
                    if (exists.moveToFirst()) {
                        CategoryEditor.this.nameField.requestFocus();
                        String message;
                        // The message is chosen by route: units first, then debtors and creditors,
                        // then any other category, and subcategories last.
                        if (route.equals("Units")) {
                            message = getText(R.string.unit_exists).toString();
                        } else if (!(route.equals("SubCategoryExpenses") || route.equals("SubCategoryIncomes"))) {
                            if (route.equals("CategoryCreditors") || route.equals("CategoryDebtors")) {
                                message = getText(R.string.category_debtor_creditor_exists).toString();
                            } else {
                                message = getText(R.string.category_exists).toString();
                            }
                        } else {
                            message = getText(R.string.sub_category_exists).toString();
                        }
                        new AlertDialog.Builder(CategoryEditor.this).setMessage(message).setNeutralButton(R.string.ok, null).show().setOwnerActivity(CategoryEditor.this);
                        return;
                    }
                } finally {
                    exists.close();
                }
            }
        }
        // The column is Unit for units and Category otherwise, matching the duplicate-check
        // filter.
        ContentValues values = new ContentValues();
        values.put(route.equals("Units") ? "Unit" : "Category", categoryName);
        Iterator it;
        CategoryRow row;
        if (mode == 0) {
            // Edits every checked account. The current account's row updates the edited entry
            // directly. Other accounts are changed only when the name changed, matching rows by
            // the account id in Name and by originalName.
            if (CategoryEditor.this.typeGroup.getCheckedRadioButtonId() == R.id.radioAll) {
                it = CategoryEditor.this.rows.iterator();

                while (it.hasNext()) {
                    row = (CategoryRow) it.next();
                    if (row.checkBox.isChecked()) {
                        if (CategoryEditor.this.getCurrentUserId().equals(row.checkBox.getTag())) {
                            CategoryEditor.this.getContentResolver().update(CategoryEditor.this.itemUri, values, null, null);
                        } else if (!CategoryEditor.this.originalName.equals(categoryName)) {
                            if (CategoryEditor.this.isSubCategory) {
                                String parentId = null;

                                // Finds the other account's parent category that has the same name
                                // as this entry's parent; the Name column is compared with the
                                // account id from the tag.
                                Cursor categoryCursor = CategoryEditor.this.getContentResolver().query(route.equals("SubCategoryExpenses") ? HomeBuhContract.CategoryContract.categoryExpensesUri : HomeBuhContract.CategoryContract.categoryIncomesUri, new String[]{"_id"}, "Name=" + row.checkBox.getTag() + " AND Category=?", new String[]{parentCategoryName}, null);
                                if (categoryCursor != null) {
                                    try {
                                        if (categoryCursor.moveToFirst()) {
                                            parentId = categoryCursor.getString(0);
                                        }
                                    } finally {
                                        categoryCursor.close();
                                    }
                                }

                                // If that account has no such parent, nothing is renamed for it.
                                if (parentId != null) {
                                    CategoryEditor.this.getContentResolver().update(Uri.withAppendedPath(route.equals("SubCategoryExpenses") ? HomeBuhContract.CategoryContract.subCategoryExpensesUri : HomeBuhContract.CategoryContract.subCategoryIncomesUri, parentId), values, "Name=" + row.checkBox.getTag() + " AND Category=?", new String[]{CategoryEditor.this.originalName});
                                }
                            } else {
                                ContentResolver contentResolver = CategoryEditor.this.getContentResolver();

                                contentResolver.update(uri, values, "Name" + "=" + row.checkBox.getTag() + " AND " + (route.equals("Units") ? "Unit" : "Category") + "=?", new String[]{CategoryEditor.this.originalName});
                            }
                        }
                    } else if (CategoryEditor.this.getCurrentUserId().equals(row.checkBox.getTag())) {
                        // When the current account is unchecked, the edited entry itself is not
                        // written, so no result is returned and no list is opened.
                        CategoryEditor.this.itemUri = null;
                    }
                }
            } else {
                // Single mode renames only the entry being edited.
                CategoryEditor.this.getContentResolver().update(CategoryEditor.this.itemUri, values, null, null);
            }
            if (CategoryEditor.this.itemUri != null) {
                // The result's action carries the entry URI.
                CategoryEditor.this.setResult(RESULT_OK, new Intent().setAction(CategoryEditor.this.itemUri.toString()));
            }
        } else {
            // Cleared so that only a successful insert for the current account sets it again.
            CategoryEditor.this.itemUri = null;
            // Inserts for every checked account. Name is set to that account's id, replacing the
            // value from the previous iteration.
            if (CategoryEditor.this.typeGroup.getCheckedRadioButtonId() == R.id.radioAll) {
                it = CategoryEditor.this.rows.iterator();

                while (it.hasNext()) {
                    row = (CategoryRow) it.next();
                    if (row.checkBox.isChecked()) {
                        values.put("Name", (String) row.checkBox.getTag());
                        if (CategoryEditor.this.getCurrentUserId().equals(row.checkBox.getTag())) {
                            // Only the current account's insert is stored in itemUri, which later
                            // drives the result and the launch.
                            CategoryEditor.this.itemUri = CategoryEditor.this.getContentResolver().insert(intent.getData(), values);
                        } else if (CategoryEditor.this.isSubCategory) {
                            // Another account needs its own parent category with the same name. It
                            // is looked up and, if absent, created first under that account, with
                            // its new id taken from the last segment of the returned URI.
                            String parentId = null;
                            Cursor categoryCursor = CategoryEditor.this.getContentResolver().query(route.equals("SubCategoryExpenses") ? HomeBuhContract.CategoryContract.categoryExpensesUri : HomeBuhContract.CategoryContract.categoryIncomesUri, new String[]{"_id"}, "Name=" + row.checkBox.getTag() + " AND Category=?", new String[]{parentCategoryName}, null);

                            if (categoryCursor != null) {
                                try {
                                    if (categoryCursor.moveToFirst()) {
                                        parentId = categoryCursor.getString(0);
                                    }
                                } finally {
                                    categoryCursor.close();
                                }
                            }

                            if (parentId == null) {
                                ContentValues categoryValues = new ContentValues();

                                categoryValues.put("Name", (String) row.checkBox.getTag());
                                categoryValues.put("Category", parentCategoryName);

                                Uri categoryUri = CategoryEditor.this.getContentResolver().insert(route.equals("SubCategoryExpenses") ? HomeBuhContract.CategoryContract.categoryExpensesUri : HomeBuhContract.CategoryContract.categoryIncomesUri, categoryValues);
                                if (categoryUri != null) {
                                    parentId = categoryUri.getLastPathSegment();
                                }
                            }

                            // If the parent could not be found or created, the subcategory is
                            // skipped for that account.
                            if (parentId != null) {
                                CategoryEditor.this.getContentResolver().insert(Uri.withAppendedPath(route.equals("SubCategoryExpenses") ? HomeBuhContract.CategoryContract.subCategoryExpensesUri : HomeBuhContract.CategoryContract.subCategoryIncomesUri, parentId), values);
                            }
                        } else {
                            // Other kinds of entry go into the same list URI, tied to the other
                            // account through Name.
                            CategoryEditor.this.getContentResolver().insert(intent.getData(), values);
                        }

                        // Once the current account's insert succeeds, every later checked row sets
                        // the same result again.
                        if (CategoryEditor.this.itemUri != null) {
                            Uri dataUri = intent.getData();

                            // For subcategories the parent extra carries the data URI used for the
                            // insert; for other kinds it is null.
                            CategoryEditor.this.setResult(RESULT_OK, new Intent().setAction(CategoryEditor.this.itemUri.toString()).putExtra("parent", CategoryEditor.this.isSubCategory ? dataUri.toString() : null));
                        }
                    }
                }
            } else {
                // Single mode inserts without putting a Name value.
                CategoryEditor.this.itemUri = CategoryEditor.this.getContentResolver().insert(intent.getData(), values);
                if (CategoryEditor.this.itemUri != null) {
                    Uri dataUri = intent.getData();

                    CategoryEditor.this.setResult(RESULT_OK, new Intent().setAction(CategoryEditor.this.itemUri.toString()).putExtra("parent", CategoryEditor.this.isSubCategory ? dataUri.toString() : null));
                }
            }
        }
        // Opens the subcategory list of the saved entry, using its id (the last segment of
        // itemUri). Any route other than CategoryExpenses uses the income subcategory URI. Skipped
        // when itemUri is null.
        if (CategoryEditor.this.launchAfterSave && CategoryEditor.this.itemUri != null) {
            CategoryEditor.this.startActivity(new Intent(CategoryEditor.this, BaseListActivity.class).setData(Uri.withAppendedPath(route.equals("CategoryExpenses") ? HomeBuhContract.CategoryContract.subCategoryExpensesUri : HomeBuhContract.CategoryContract.subCategoryIncomesUri, CategoryEditor.this.itemUri.getLastPathSegment())));
        }

        // Reached after every write path, even when an insert returned null.
        CategoryEditor.this.finish();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onSaveAndOpenClick(View view) {
        this.launchAfterSave = true;
        findViewById(R.id.buttonSave).callOnClick();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 7 builds the password prompt and id 8 the remind-question prompt; any other id goes
        // to the superclass. Both read selectedRow, and id 8 returns null when selectedRow is
        // unset.
        if (id != 7) {
            if (id != 8) {
                return super.onCreateDialog(id);
            }
            if (this.selectedRow == null) {
                return null;
            }
            View layout = LayoutInflater.from(this).inflate(R.layout.remind_password, null);
            TextView question = layout.findViewById(R.id.labelQuestion);
            EditText answer = layout.findViewById(R.id.editAnswer);
            question.setText(this.selectedRow.remindQuestion);
            // Reset so that closing with neither button reads as a wrong answer, while Cancel sets
            // an empty string.
            this.recoveredPassword = null;
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.launch_answer_emulator).setView(layout).setPositiveButton(R.string.ok, (dialog1, which) -> checkRemindAnswer(answer, dialog1, which)).setNegativeButton(R.string.cancel, (dialog12, which) -> clearRecoveredPassword(dialog12, which)).create();
            dialog.setOnDismissListener(dialog2 -> onRecoveredDialogDismissed(dialog2));
            return dialog;
        }
        View layout2 = LayoutInflater.from(this).inflate(R.layout.insert_password, null);
        TextView label = layout2.findViewById(R.id.labelPassword);
        EditText editText = layout2.findViewById(R.id.editPassword);
        Button forget = layout2.findViewById(R.id.buttonForgotPassword);
        // The forgot-password button is offered only when both the question and the answer are
        // non-empty.
        if (selectedRow.remindQuestion == null || selectedRow.remindQuestion.length() < 1 || selectedRow.remindAnswer == null || selectedRow.remindAnswer.length() < 1) {
            forget.setVisibility(View.GONE);
        }
        // Cleared so that each prompt starts undecided; closing without OK then unchecks the box.
        passwordMatched = null;
        label.setText(String.format(getText(R.string.account_password).toString(), selectedRow.checkBox.getText().toString()));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.launch_insert)
                .setView(layout2)
                .setPositiveButton(
                        R.string.ok,
                        (dialog1, which) -> checkPassword(editText, dialog1, which)
                )
                .setNegativeButton(
                        R.string.cancel,
                        (dialog1, which) -> clearPasswordCheck(dialog1, which)
                )
                .create();

        // The dismiss listener handles every way the dialog closes, including back and the forgot
        // button.
        dialog.setOnDismissListener(d -> onPasswordDialogDismissed(d));
        // Forgot presses Cancel, which clears the result and closes this prompt (so the box is
        // unchecked), then opens the remind-question dialog.
        forget.setOnClickListener(v -> onForgotPasswordClick(dialog, v));

        return dialog;
    }

    private void checkPassword(EditText editText, DialogInterface dialog, int which) {
        // Plain text comparison with the stored password.
        passwordMatched = editText.getText().toString().equals(selectedRow.password);
    }

    private void clearPasswordCheck(DialogInterface dialog, int which) {
        passwordMatched = null;
    }

    /**
     * Unchecks the account unless OK was pressed with the matching password; a wrong password also
     * shows a message. removeDialog discards the cached dialog, so the next showDialog(7) is
     * rebuilt for the new selectedRow.
     */
    private void onPasswordDialogDismissed(DialogInterface dialog) {
        if (passwordMatched != null) {
            if (!passwordMatched) {
                selectedRow.checkBox.setChecked(false);
                new AlertDialog.Builder(CategoryEditor.this)
                        .setMessage(R.string.wrong_password)
                        .setNeutralButton(R.string.ok, null)
                        .show()
                        .setOwnerActivity(CategoryEditor.this);
            }
        } else {
            selectedRow.checkBox.setChecked(false);
        }
        removeDialog(7);
    }

    private void onForgotPasswordClick(AlertDialog dialog, View view) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).callOnClick();
        showDialog(8);
    }

    private void checkRemindAnswer(EditText answer, DialogInterface dialog1, int which) {
        // Only a matching answer fills recoveredPassword; a wrong answer leaves it null.
        if (answer.getText().toString().equals(selectedRow.remindAnswer)) {
            recoveredPassword = selectedRow.password;
        }
    }

    private void clearRecoveredPassword(DialogInterface dialog, int which) {
        recoveredPassword = "";
    }

    /**
     * Shows the password when it was recovered, a failure message when the answer was wrong or
     * never confirmed, and nothing after Cancel. The checkbox stays unchecked in every case, so
     * the user must check it again and type the password.
     */
    private void onRecoveredDialogDismissed(DialogInterface dialog2) {
        removeDialog(8);
        AlertDialog.Builder builder;
        if (recoveredPassword != null) {
            if (recoveredPassword.length() > 0) {
                builder = new AlertDialog.Builder(this);
                builder.setMessage(getText(R.string.password_recovered)
                        .toString() + " " + recoveredPassword)
                        .setNeutralButton(R.string.ok, null)
                        .show()
                        .setOwnerActivity(this);
            }
        } else {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(getText(R.string.password_not_recovered).toString())
                    .setNeutralButton(R.string.ok, null)
                    .show()
                    .setOwnerActivity(this);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Delete is offered only when editing an existing entry.
        if (mode == 0) {
            menu.add(0, 17, 0, R.string.delete_menu)
                    .setShortcut('1', 'd')
                    .setIcon(AppUtils.loanTypeId);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Units go straight to confirmDelete. Other kinds show a warning with an option to only
        // hide the entry; the texts are chosen by the debtor-or-creditor flag first and the
        // subcategory flag second.
        if (item.getItemId() == 17) {
            if (isUnits) {
                confirmDelete(itemUri);
            } else {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.delete_confirmation,
                        (ViewGroup) findViewById(R.id.layoutProblems));
                ((TextView) layout.findViewById(R.id.textDescription))
                        .setText(isDebtorOrCreditor
                                ? R.string.delete_debtor_creditor_warning
                                : !isSubCategory
                                ? R.string.delete_category_warning
                                : R.string.delete_subcategory_warning);
                CheckBox check = layout.findViewById(R.id.checkHiddenOnly);
                check.setText(isDebtorOrCreditor
                        ? R.string.delete_debtor_creditor_make_hidden_only
                        : !isSubCategory
                        ? R.string.delete_category_make_hidden_only
                        : R.string.delete_subcategory_make_hidden_only);

                new AlertDialog.Builder(this)
                        .setPositiveButton(R.string.yes, ((dialog, which) -> onDeleteConfirmed(check, dialog, which)))
                        .setNegativeButton(R.string.no, ((dialog, which) -> {
                        }))
                        .setView(layout)
                        .show().setOwnerActivity(this);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void onDeleteConfirmed(CheckBox check, DialogInterface dialog, int which) {
        // Hiding sets Hidden to 1 on the edited entry; otherwise the entry is deleted and result
        // code 66 is set. Both then leave through the cancel path, which finishes without setting
        // another result.
        if (check.isChecked()) {
            ContentValues values = new ContentValues();
            values.put("Hidden", 1);
            getContentResolver().update(itemUri, values, null, null);
        } else {
            getContentResolver().delete(itemUri, null, null);
            setResult(66);
        }
        onBackPressed();
    }

    private void onTypeChanged(RadioGroup group, int checkedId) {
        // Only radioSingle hides the account list; any other id, including one restored from saved
        // state, shows it.
        if (checkedId == R.id.radioSingle) {
            checkboxContainer.setVisibility(View.GONE);
        } else {
            checkboxContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onRowChecked(CompoundButton buttonView, boolean isChecked) {
        // The current account's checkbox is ignored, so checking it never prompts.
        if (getCurrentUserId().equals(buttonView.getTag())) {
            return;
        }
        // Only checking prompts, never unchecking. When AppUtils.isPinEnabled() is true, or the
        // row has no stored password, the box is checked without a prompt.
        if (isChecked) {
            for (CategoryRow row2 : rows) {
                if (buttonView == row2.checkBox && !AppUtils.isPinEnabled()) {
                    if (row2.password != null && row2.password.length() > 0) {
                        selectedRow = row2;
                        showDialog(7);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // nameField is null until initAfterLogin has run, and then nothing is saved. The keys
        // match those read back in initAfterLogin.
        if (nameField != null) {
            outState.putString("category", nameField.getText().toString());
            outState.putInt("selection", typeGroup.getCheckedRadioButtonId());
            for (CategoryRow row : rows) {
                outState.putBoolean("user" + row.checkBox.getTag(), row.checkBox.isChecked());
            }
        }
    }
}
