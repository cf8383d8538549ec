/*
 * Lists the users held by the users content URI, sorted by name without regard to case, and lets
 * the person add, edit or delete them. Edit and delete go through a gate for rows where
 * PassExists=1. The action is stored in pendingAction and selectedUri, and dialog 12 asks for the
 * password. That dialog's dismiss listener runs the stored action only when passwordMatch is true.
 * Dialog 12 can open dialog 8, which asks the reminder question and shows the stored password if
 * the answer matches. In trial modes 6, 7 or 8 without either premium flag, a footer links to
 * PremiumActivity, and once any user exists the add action leads there instead of to the editor.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.lists.TransactionListFragment2;
import com.midabex.homebuh.util.AppUtils;
import com.melnykov.fab.FloatingActionButton;

import java.util.Objects;

/**
 * Дисплей списка пользователей.
 */
public class UsersList extends ListActivity {

    /**
     * Both values are read from preferences in onCreate, with true as the default. When both are
     * true, the floating button is the add control, hides and shows on vertical swipes, and the
     * options menu has no add item. Otherwise the button is hidden and onCreateOptionsMenu adds
     * the add item instead.
     */
    public Boolean alwaysShowAdd = false, alwaysShowFab = false;
    /**
     * Stays null unless onCreate runs in trial mode 6, 7 or 8 without premium. Every later use of
     * footerLayout checks for null first, so outside that case the footer logic is skipped.
     */
    View footerView = null;
    LinearLayout footerLayout = null;
    
    /**
     * The action to run after a correct password: 0 opens UserEditor and 2 asks to confirm
     * deletion. It is always set together with selectedUri just before showDialog(12).
     */
    private int pendingAction;
    /**
     * The user row that the password and reminder dialogs act on. Dialog 8 is not built while this
     * is null.
     */
    private Uri selectedUri;
    /**
     * Outcome of the reminder dialog. It is reset to null when dialog 8 is built and stays null
     * unless the answer matches. Cancel sets it to "". A matching answer sets it to the stored
     * password, which onHintDismiss shows only when it is non-empty.
     */
    private String currentPassword = null;
    /**
     * Three-state result of the password dialog: null after a reset, Cancel, or the
     * forgot-password path; true or false after OK. onPasswordDialogDismissed reads it once the
     * dialog closes.
     */
    private Boolean passwordMatch;

    // Определяем массив и заносим в него нужные нам поля из таблицы базы данных

    private static final String[] PROJECTION = new String[]{
            BaseColumns._ID, // 0
            "Name"// 1
    };

    FloatingActionButton fab;

    /**
     * Lets the provider filter the user's row with PassExists=1. Any returned row means the user
     * is password protected. A null cursor or no row gives false.
     */
    private Boolean hasPassword(Uri entryUri) {
        Boolean result = false;
        Cursor c = getContentResolver().query(entryUri, new String[]{BaseColumns._ID},
                "PassExists=1",
                null, null);
        if (c != null) {
            try {
                result = c.moveToFirst();
            } finally {
                c.close();
            }
        }
        return result;
    } // hasPassword

    /**
     * Returns the Password column of the row. It returns "" when the URI is null, the cursor is
     * null, there is no row, or the value is null, so callers never get null.
     */
    private String queryPassword(Uri entryUri) {
        if (entryUri == null) return "";
        String remindVal, result = "";
        Cursor c = getContentResolver().query(entryUri, new String[]{"Password"}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    remindVal = c.getString(0);
                    if (remindVal != null) result = remindVal;
                }
            } finally {
                c.close();
            }
        }
        return result;
    } // queryPassword

    /**
     * Same pattern as queryPassword but for RemindQuestion. An empty result makes dialog 12 hide
     * its forgot-password button.
     */
    private String queryRemindQuestion(Uri entryUri) {
        if (entryUri == null) return "";
        String remindVal, result = "";
        Cursor c = getContentResolver().query(entryUri, new String[]{"RemindQuestion"}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    remindVal = c.getString(0);
                    if (remindVal != null) result = remindVal;
                }
            } finally {
                c.close();
            }
        }
        return result;
    } // queryRemindQuestion

    /**
     * The comparison happens in the provider: the typed text is bound to RemindAnswer=? and the
     * answer counts as correct if any row comes back. Any exception is printed and treated as a
     * wrong answer (false).
     */
    private Boolean checkRemindAnswer(Uri entryUri, String value) {
        Boolean result = false;
        Cursor c = null;
        try {
            c = getContentResolver().query(entryUri, new String[]{BaseColumns._ID},
                    "RemindAnswer=?",
                    new String[]{value}, null);
            if (c != null) {
                try {
                    result = c.moveToFirst();
                } finally {
                    c.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    } // checkRemindAnswer

    /**
     * Builds the confirmation text from the user's name. OK deletes through deleteUser and Cancel
     * does nothing. The owner activity is set on the dialog returned by show().
     */
    private void confirmDelete(final Uri entryUri) {
        AlertDialog alertDialog = (new AlertDialog.Builder(this))
                .setMessage(String.format(getText(StringIds.deleteUserConfirmFormat).toString(),
                        queryUserName(entryUri)))
                .setPositiveButton(StringIds.okLabel,
                        (dialog, which) -> deleteUser(entryUri, dialog, which))
                .setNegativeButton(StringIds.cancelLabel,
                        (dialog, which) -> {/* do nothing */})
                .show();
        alertDialog.setOwnerActivity(this);
    } // confirmDelete

    private void deleteUser(final Uri entryUri, DialogInterface dialog, int which) {
        getContentResolver().delete(entryUri, null, null);
    } // deleteUser

    /**
     * Passes a synthetic menu item with id 2 through onOptionsItemSelected, so the floating button
     * and the menu item share the same choice between PremiumActivity and UserEditor.
     */
    private void onAddClick(View v) {
        onOptionsItemSelected(new BaseListActivity.IdMenuItem(2));
    } // onAddClick

    private void onPremiumClick(View v) {
        Intent intent = new Intent(UsersList.this, PremiumActivity.class);
        startActivity(intent);
    } // onPremiumClick

    /**
     * Clicking the password dialog's negative button runs onPasswordCancelled, so passwordMatch
     * becomes null. Closing that dialog then runs no pending action before the reminder dialog
     * opens. callOnClick needs API 15, so older devices use performClick.
     */
    private void onForgotPasswordClick(AlertDialog dialog, View v) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).callOnClick();
        } else {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        showDialog(8);
    } // onForgotPasswordClick

    /**
     * Reads the password only after the answer matches. Otherwise currentPassword keeps the null
     * set when dialog 8 was built, and onHintDismiss reports that as a wrong answer.
     */
    private void verifyPassword(EditText edit, DialogInterface dialog, int which) {
        if (checkRemindAnswer(selectedUri, edit.getText().toString())) {
            currentPassword = queryPassword(selectedUri);
        }
    } // verifyPassword

    private void clearPassword(DialogInterface dialog, int which) {
        currentPassword = "";
    } // clearPassword

    /**
     * removeDialog(8) drops the cached dialog, so the next showDialog(8) rebuilds it with the
     * current user's question and resets currentPassword. Then null shows the wrong-answer
     * message, a non-empty value shows the recovered password, and "" (Cancel) shows nothing.
     * Closing with the back key also leaves null, so it gets the wrong-answer message.
     */
    private void onHintDismiss(DialogInterface dialog) {
        removeDialog(8);
        if (currentPassword != null) {
            if (currentPassword.length() > 0) {
                AlertDialog alertDialog = (new AlertDialog.Builder(this))
                        .setMessage(
                                getText(StringIds.recoveredPasswordPrefix).toString()
                                        + " " + currentPassword)
                        .setNeutralButton(StringIds.okLabel, null).show();
                alertDialog.setOwnerActivity(this);
            }
        } else {
            AlertDialog alertDialog = (new AlertDialog.Builder(this))
                    .setMessage(getText(StringIds.wrongRemindAnswerMessage).toString())
                    .setNeutralButton(StringIds.okLabel, null).show();
            alertDialog.setOwnerActivity(this);
        }
    } // onHintDismiss

    private void onPasswordEntered(EditText edit, DialogInterface dialog, int which) {
        passwordMatch = isPasswordMatch(selectedUri, edit.getText().toString());
    } // onPasswordEntered

    private void onPasswordCancelled(DialogInterface dialog, int which) {
        passwordMatch = null;
    } // onPasswordCancelled

    /**
     * Runs on every close of dialog 12: OK, Cancel, back key or the forgot-password path. Only
     * true runs pendingAction, false shows the wrong-password message, and null does nothing.
     * removeDialog(12) makes the next showing rebuild the prompt and reminder check for the new
     * selectedUri.
     */
    private void onPasswordDialogDismissed(DialogInterface dialog) {
        if (passwordMatch != null) {
            if (passwordMatch) {
                if (pendingAction == 2) {
                    confirmDelete(selectedUri);
                } else if (pendingAction == 0) {
                    // Launch activity to view/edit the currently selected item
                    Intent intent = new Intent(Intent.ACTION_EDIT, selectedUri);
                    intent.setClass(this, UserEditor.class);
                    startActivity(intent);
                }
            } else if (!passwordMatch) {
                AlertDialog alertDialog = (new AlertDialog.Builder(this))
                        .setMessage(StringIds.wrongPasswordMessage)
                        .setNeutralButton(StringIds.okLabel, null).show();
                alertDialog.setOwnerActivity(this);
            }
        }
        removeDialog(12);
    } // onPasswordDialogDismissed

    /**
     * Returns the Name column of the row, or "" for a null URI, null cursor, missing row or null
     * value. It feeds the confirm-delete and password-prompt texts.
     */
    private String queryUserName(Uri entryUri) {
        if (entryUri == null) return "";
        String nameVal, result = "";
        Cursor c = getContentResolver().query(entryUri, new String[]{"Name"}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    nameVal = c.getString(0);
                    if (nameVal != null) result = nameVal;
                }
            } finally {
                c.close();
            }
        }
        return result;
    } // queryUserName

    /**
     * Checks the typed password by binding it to Password=? and testing whether the provider
     * returns the row. Any exception is printed and counts as no match.
     */
    private Boolean isPasswordMatch(Uri entryUri, String value) {
        Boolean result = false;
        Cursor c = null;
        try {
            c = getContentResolver().query(entryUri, new String[]{BaseColumns._ID},
                    "Password=?",
                    new String[]{value}, null);
            if (c != null) {
                try {
                    result = c.moveToFirst();
                } finally {
                    c.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    } // isPasswordMatch

    /**
     * The TextView gets android.R.id.empty and is registered as the list's empty view, so the
     * ListView shows it only when the adapter has no rows. It is added to the list's parent, so
     * the content view must already be set before this is called.
     */
    public void setEmptyMessage(int rid) {
        TextView emptyText = new TextView(this);
        emptyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText.setText(rid);
        emptyText.setVisibility(View.GONE);
        emptyText.setId(android.R.id.empty);
        emptyText.setGravity(Gravity.CENTER);
        TransactionListFragment2.setTextAppearanceCompat(this, emptyText, android.R.style.TextAppearance_Medium);
        ((ViewGroup) getListView().getParent()).addView(emptyText);
        getListView().setEmptyView(emptyText);
    } // setEmptyMessage

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the locale-wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    /**
     * Item ids 1 (delete) and 5 (edit) match those added in onCreateContextMenu. Protected users
     * are routed through dialog 12 with the matching pendingAction, and the others act at once.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("UsersList", "bad menuInfo", e);
            return false;
        }
        // The base URI is the users content URI that onCreate put into the intent. Appending the
        // row id addresses a single user.
        Uri userUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
        switch (item.getItemId()) {
            case 1: {
                // Delete the user that the context menu is for
                if (hasPassword(userUri)) {
                    pendingAction = 2;
                    selectedUri = userUri;
                    showDialog(12);
                } else {
                    confirmDelete(userUri);
                }
                return true;
            }
            case 5: {
                if (hasPassword(userUri)) {
                    pendingAction = 0;
                    selectedUri = userUri;
                    showDialog(12);
                } else {
                    Intent mIntent = new Intent(Intent.ACTION_EDIT, userUri); // mIntent - локальная переменная
                    mIntent.setClass(this, UserEditor.class);
                    startActivity(mIntent);
                }
                return true;
            }
        }
        return false;
    } // onContextItemSelected

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views built afterwards use it.
        setTheme(((HBApp) getApplication()).getThemeStyle());
        super.onCreate(savedInstanceState);
        ((HBApp) getApplicationContext()).reportScreenEvent(this.getClass().getSimpleName());
        ((HBApp) getApplication()).syncAgentsFlag();

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT); // Включение быстрого доступа
        setTitle(StringIds.usersListTitle); // Установка заголовка
        // show the users
        getIntent().setData(HomeBuhContract.UsersContract.contentUri);

        // Each preference defaults to true, so the floating-button mode is used until both are set
        // otherwise.
        alwaysShowAdd = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysShowAdd", true);
        alwaysShowFab = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysShowFab", true);
        // show content
        setContentView(ResourceIds2.usersListLayout);

        // Inform the list we provide context menus for items
        getListView().setOnCreateContextMenuListener(this);
        fab = findViewById(ResourceIds.resourceId2131362205);
        // Swipe rule: ACTION_DOWN records Y. On ACTION_UP, a move of more than 100 pixels down
        // shows the button and a move of more than 100 pixels up hides it, and the event is
        // consumed. For example, down at 500 and up at 350 gives dY = 150, so the button is
        // hidden. Shorter moves return false so normal list taps still work.
        if (alwaysShowAdd && alwaysShowFab) {
            getListView().setOnTouchListener(new View.OnTouchListener() {
                private float startY;
                private float lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = event.getY();
                            return false;
                        case MotionEvent.ACTION_UP:
                            lastY = event.getY();
                            float dY = startY - lastY;
                            if (Math.abs(dY) > 100) {
                                if (dY < 0) {
                                    fab.show();
                                    return true;
                                } else if (dY > 0) {
                                    fab.hide();
                                    return true;
                                }
                            }
                            return false;
                    }
                    return false;
                }
            });
        } else {
            // With the floating button hidden here, the add action is reached only through the
            // menu item from onCreateOptionsMenu.
            fab.hide(false);
        }
        fab.setOnClickListener(v -> UsersList.this.onAddClick(v));

        setEmptyMessage(StringIds.noUsersMessage);

        // requireNonNull cannot fail here because the data was just set above. The cursor goes to
        // the adapter, which owns it until onDestroy swaps it out.
        Cursor cursor = getContentResolver().query(Objects.requireNonNull(getIntent().getData()), PROJECTION, null, null, "Name COLLATE NOCASE");

        // Used to map user entries from the database to views
        ListAdapter adapter = new SimpleCursorAdapter(this, ResourceIds2.userListItemLayout, cursor, new String[]{"Name"}, new int[]{android.R.id.text1});
        setListAdapter(adapter);
        // Убираем разделитель между элементами списка:
        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        HBApp app = ((HBApp) getApplication());
        // The footer is inflated and added only once, guarded by footerView. Its visibility uses
        // adapter.getCount(), which counts only user rows, not the footer. So with zero users the
        // footer stays hidden and adding a first user still opens the editor.
        if (((AppUtils.getTrialMode(this) == 6)
                || (AppUtils.getTrialMode(this) == 7)
                || (AppUtils.getTrialMode(this) == 8)) && !app.isPremium() && !app.isPremiumForever()) {
            if (footerView == null) {
                footerView = View.inflate(this, ResourceIds2.premiumFooterLayout, null);
                footerLayout = footerView.findViewById(ResourceIds.resourceId2131362575);
                footerLayout.setOnClickListener(UsersList.this::onPremiumClick);
                getListView().addFooterView(footerView);
            }
            footerLayout.setVisibility(((AppUtils.getTrialMode(UsersList.this) == 6)
                    || (AppUtils.getTrialMode(UsersList.this) == 7)
                    || (AppUtils.getTrialMode(UsersList.this) == 8)) && !app.isPremium() && !app.isPremiumForever()
                    && (adapter.getCount() >= 1) ? View.VISIBLE : View.GONE);
        }

        // Registered on the list cursor so any change to the user data recomputes footer
        // visibility. The Handler is created on the UI thread in onCreate, so onChange can touch
        // views. requireNonNull throws if the query returned no cursor.
        Objects.requireNonNull(cursor).registerContentObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (UsersList.this.footerLayout != null) {
                    boolean trialFlag = (AppUtils.getTrialMode(UsersList.this) == 6)
                            || (AppUtils.getTrialMode(UsersList.this) == 7)
                            || (AppUtils.getTrialMode(UsersList.this) == 8);
                    UsersList.this.footerLayout
                            .setVisibility((trialFlag && !app.isPremium() && !app.isPremiumForever() && (adapter.getCount() >= 1) ? View.VISIBLE : View.GONE));
                }
            }
        });
    } // onCreate

    /**
     * Builds the item menu. The header is column 1 of PROJECTION (Name). Edit is always offered,
     * but delete only when the cursor holds more than one user, so the last user cannot be deleted
     * from here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("UsersList", "bad menuInfo", e);
            return;
        }
        ListAdapter adapter = getListAdapter();
        // The adapter is the SimpleCursorAdapter itself, so getItem returns the shared cursor
        // moved to that row.
        Cursor cursor = (Cursor) adapter.getItem(info.position);
        if (cursor == null) {
            return;
        }
        // Skips positions that carry no row id (-1).
        if (info.id != -1) {
            menu.setHeaderTitle(cursor.getString(1)); // Setup the menu header
            menu.add(0, 5, 0, StringIds.editUserMenu);
            if (cursor.getCount() > 1)
                menu.add(0, 1, 0, StringIds.deleteUserMenu);
        }
    }

    /**
     * Managed dialogs are built on the first showDialog(id) and then cached. Both dismiss
     * listeners call removeDialog, so each showing is rebuilt from the current selectedUri.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 8: {// show hint
                if (selectedUri == null) {
                    return null;
                }
                LayoutInflater factory = LayoutInflater.from(this);
                final View hintView = factory.inflate(ResourceIds2.remindDialogLayout, null);
                TextView remindText = hintView.findViewById(ResourceIds.resourceId2131362592);
                final EditText remindAnswer = hintView.findViewById(ResourceIds.remindAnswerInput);
                remindText.setText(queryRemindQuestion(selectedUri));
                // Reset so that only a matching answer leaves a non-null value other than the ""
                // set by Cancel.
                currentPassword = null;
                AlertDialog alertDialog = (new AlertDialog.Builder(this))
                        .setTitle(StringIds.remindDialogTitle).setView(hintView)
                        .setPositiveButton(StringIds.okLabel,
                                (dialog, which) -> verifyPassword(remindAnswer,
                                        dialog, which))
                        .setNegativeButton(StringIds.cancelLabel,
                                (dialog, which) -> clearPassword(dialog, which))
                        .create();
                alertDialog
                        .setOnDismissListener(dialog -> onHintDismiss(dialog));
                return alertDialog;
            }
            case 12: { // показывает диалог проверки пароля
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(ResourceIds2.passwordDialogLayout, null);
                TextView prompt = textEntryView.findViewById(ResourceIds.resourceId2131362516);
                final EditText passVal = textEntryView.findViewById(ResourceIds.resourceId2131362517);
                final Button forgotPassValBtn = textEntryView.findViewById(ResourceIds.resourceId2131362241);
                String remindString = queryRemindQuestion(selectedUri);
                // Without a reminder question there is nothing to ask, so the forgot-password path
                // is hidden.
                if ((remindString == null) || (remindString.length() < 1)) {
                    forgotPassValBtn.setVisibility(View.GONE);
                }
                // Because the reset happens on each build, closing with the back key leaves null
                // and runs no pending action.
                passwordMatch = null; // Reset the password match
                prompt.setText(String.format(getText(StringIds.enterPasswordPromptFormat).toString(),
                        queryUserName(selectedUri)));
                AlertDialog alertDialog = (new AlertDialog.Builder(this))
                        .setTitle(StringIds.passwordDialogTitle).setView(textEntryView)
                        .setPositiveButton(StringIds.okLabel,
                                (dialog, which) -> onPasswordEntered(passVal,
                                        dialog, which))
                        .setNegativeButton(StringIds.cancelLabel,
                                (dialog, which) -> onPasswordCancelled(dialog,
                                        which)).create();

                alertDialog
                        .setOnDismissListener(dialog -> onPasswordDialogDismissed(dialog));
                // The listener captures this dialog so onForgotPasswordClick can close it through
                // its negative button.
                forgotPassValBtn
                        .setOnClickListener(v -> onForgotPasswordClick(alertDialog, v));
                return alertDialog;
            }
        }
        return super.onCreateDialog(id);
    } // onCreateDialog

    @SuppressLint("InlinedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The add item appears only when the floating button is not the add control. The
        // show-as-action flag depends on alwaysShowAdd.
        if (!alwaysShowAdd || !alwaysShowFab) {
            menu.add(0, 2, 0, StringIds.addUserMenu)
                    .setIcon(AppUtils.accountTypeId)
                    .setShowAsAction(alwaysShowAdd ? 6 : 0);
        }
        // Allow other applications to extend our menu with their own
        // actions that can be performed on the overall list.

        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        
        // Adds alternative actions for the whole list URI, offered by other activities that match
        // the CATEGORY_ALTERNATIVE intent.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, UsersList.class), null, intent, 0, null);

        return true;
    } // onCreateOptionsMenu

    @Override
    protected void onDestroy() {
        // changeCursor(null) lets the adapter drop the query cursor from onCreate. The cast relies
        // on onCreate having set a SimpleCursorAdapter.
        ListAdapter adapter = getListAdapter();
        if (adapter != null) {
            ((SimpleCursorAdapter) adapter).changeCursor(null); // release the cursor held by the adapter
        }
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row URI as in onContextItemSelected, using the users content URI set in onCreate.
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), id); // Получаем ссылку на выбранную строку данных
        final String action = getIntent().getAction();
        // For pick or get-content callers the row URI is handed back as the result. No editor or
        // password check is involved.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) { // Если вызывающий ожидает выбор, вернуть ему ссылку на строку
            setResult(RESULT_OK, (new Intent()).setData(uri));
        } else { // иначе открыть строку для показа/редактирования
            // A normal tap on a protected user asks for the password first and opens the editor
            // only on a match (pendingAction 0).
            if (hasPassword(uri)) {
                pendingAction = 0;
                selectedUri = uri;
                showDialog(12);
            } else {
                Intent mIntent = new Intent(Intent.ACTION_EDIT, uri); // mIntent - локальная переменная
                mIntent.setClass(this, UserEditor.class);
                startActivity(mIntent);
            }
        } // else
    } // onListItemClick

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2: {
                // Id 2 is also used by the floating button through onAddClick. A visible footer
                // means trial mode without premium and at least one user, so a further add opens
                // PremiumActivity instead of an insert in UserEditor.
                if ((footerLayout != null) && (footerLayout.getVisibility() != View.GONE)) {
                    Intent intent = new Intent(UsersList.this, PremiumActivity.class);
                    startActivity(intent);
                } else {
                    Intent mIntent = new Intent(Intent.ACTION_INSERT, getIntent().getData()); // mIntent - локальная переменная
                    mIntent.setClass(this, UserEditor.class);
                    startActivity(mIntent);
                }
                return true;
            }
            case 101: {
                this.finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    } // onOptionsItemSelected

    @Override
    public void onPause() {
        super.onPause();
        HBApp hbApp = ((HBApp) getApplication());
        // Paired with startWidgetTimer in onResume, so the timer runs only while this screen is in
        // the foreground.
        hbApp.stopWidgetTimer();
    } // onPause

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Alternative actions for a single row are offered only when the list has rows. Otherwise
        // the whole alternative group is removed.
        final boolean haveItems = getListAdapter() != null
                && getListAdapter().getCount() > 0;
        if (haveItems) {// If there are any items in the list, generate the actions that can be performed on the current selection.

            Uri uri = ContentUris.withAppendedId(getIntent().getData(), getSelectedItemId());
            Intent[] specifics = new Intent[1];
            specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
            MenuItem[] items = new MenuItem[1];
            Intent intent = new Intent(null, uri);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            // items[0] receives the menu item created for specifics[0], the edit intent, if any
            // activity handles it.
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);

            // The edit item may be missing when no activity matched, so it is checked before the
            // shortcut and icon are set.
            if (items[0] != null) {
                // Give a shortcut to the edit action.
                items[0].setShortcut('1', 'e');
                items[0].setIcon(AppUtils.incomeTypeId);
            }
        } else {
            // If there are no items in the list, then make sure we do not
            // include any actions that aren't available.
            menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
        }
        return true;
    } // onPrepareOptionsMenu

    @Override
    public void onResume() {
        super.onResume();
        HBApp hbApp = ((HBApp) getApplication());
        hbApp.startWidgetTimer();
        // Recomputed on every resume so footer visibility follows any change in premium state,
        // trial mode or user count made while away.
        if (footerLayout != null) {
            boolean trialFlag = (AppUtils.getTrialMode(this) == 6)
                    || (AppUtils.getTrialMode(UsersList.this) == 7)
                    || (AppUtils.getTrialMode(UsersList.this) == 8);
            footerLayout.setVisibility((trialFlag && !hbApp.isPremium() && !hbApp.isPremiumForever() && (getListAdapter() != null) && (getListAdapter().getCount() >= 1) ? View.VISIBLE : View.GONE));
        }
    } // onResume

} // UsersList
