/*
 * Edits an existing user record or creates a new one through the content resolver. The intent
 * action picks the mode: ACTION_EDIT loads the row at the intent's data URI, ACTION_INSERT starts
 * with empty fields, and any other action closes the screen at once. Saving runs the checks in
 * order and then either updates the row or inserts a new one. On success the row's URI comes back
 * as the action of the result intent. Back, the cancel button and the tablet menu items all act by
 * clicking the layout's buttons, so every exit runs the same listeners.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

@SuppressLint("NewApi")
public class UserEditor extends support.compat.app.base.activity.CompatActivity
{

	/**
	 * Column order matters: onCreate reads fields by index, with 1 as Name, 2 as Password, 3 as
	 * RemindQuestion and 4 as RemindAnswer.
	 */
	private static final String[] userProjection = new String[] {
			"_id",
			"Name",
			"Password",
			"RemindQuestion",
			"RemindAnswer"
	};

	private EditText nameField;
	private EditText passwordField;
	private EditText passwordRepeatField;
	private EditText questionField;
	private EditText answerField;
	/**
	 * In edit mode this comes from the intent data; in insert mode it stays null until an insert
	 * returns a URI. Its last path segment is used as the row id in the duplicate-name query.
	 */
	private Uri recordUri = null;
	// 0 = editing an existing user, 1 = inserting a new one
	private int mode;

	/**
	 * When the "deletewarning" preference is true (its default), deleting waits for the positive
	 * button and the negative button only closes the dialog. When it is false, the row is deleted
	 * at once. Either way the activity finishes after a delete.
	 */
	private void confirmDelete(final Uri uri)
	{
		Boolean delwarn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("deletewarning", true);
		if (delwarn)
		{
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setMessage(StringIds.deleteWarningMessage)
					.setPositiveButton(StringIds.confirmButton,
						(dialog, which) -> deleteRecord(uri, dialog, which))
					.setNegativeButton(StringIds.noLabel,
						(dialog, which) -> {})
					.show();
			dlg.setOwnerActivity(this);
		}
		else
		{
			if (uri != null)
				getContentResolver().delete(uri, null, null);
			finish();
		}
	}

	/**
	 * The dialog and which arguments are not used; a null uri skips the delete but still closes
	 * the editor.
	 */
	private void deleteRecord(Uri uri, DialogInterface dialog, int which)
	{
		if (uri != null)
			getContentResolver().delete(uri, null, null);
		finish();
	}

	/**
	 * Runs four checks in a fixed order. The first one that fails shows a dialog, moves focus to
	 * the relevant field and returns without writing anything.
	 */
	private void saveRecord(View view)
	{
		// Passwords are compared untrimmed, so spaces count; two empty fields pass.
		if (!passwordField.getText().toString().equals(passwordRepeatField.getText().toString()))
		{
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setMessage(StringIds.passwordMismatchMessage)
					.setNeutralButton(StringIds.okLabel, null)
					.show();
			dlg.setOwnerActivity(this);
			passwordField.requestFocus();
			return;
		}
		if (nameField.getText().toString().trim().length() < 1)
		{
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setMessage(StringIds.nameRequiredMessage)
					.setNeutralButton(StringIds.okLabel, null)
					.show();
			dlg.setOwnerActivity(this);
			nameField.requestFocus();
			return;
		}
		// Question and answer are required only when a password is set, which matches the watcher
		// that shows their section only in that case.
		if (!passwordField.getText().toString().isEmpty() &&
			(questionField.getText().toString().trim().isEmpty() ||
			 answerField.getText().toString().trim().isEmpty()))
		{
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setMessage(StringIds.questionAnswerRequiredMessage)
					.setNeutralButton(StringIds.okLabel, null)
					.show();
			dlg.setOwnerActivity(this);
			if (questionField.getText().toString().trim().isEmpty())
				questionField.requestFocus();
			else
				answerField.requestFocus();
			return;
		}
		// In edit mode the query skips the row being edited, so keeping the same name is allowed.
		// For example, a URI ending in 7 gives "_id!=7 AND Name=?". In insert mode the selection
		// is just "Name=?".
		Cursor c = getContentResolver().query(
					HomeBuhContract.UsersContract.contentUri,
					new String[] { "_id" },
					(recordUri == null ? "" : "_id" + "!=" + recordUri.getLastPathSegment() + " AND ") +
							"Name" + "=?", new String[] { nameField.getText().toString().trim() }, null);
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
				{
					AlertDialog dlg = new AlertDialog.Builder(this)
							.setMessage(StringIds.nameExistsMessage)
							.setNeutralButton(StringIds.okLabel, null)
							.show();
					dlg.setOwnerActivity(this);
					return;
				}
			}
			finally
			{
				// The finally block closes the cursor on every path, including the early return
				// when a duplicate is found.
				c.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put("Name", nameField.getText().toString().trim());
		// PassExists follows the password: an empty password stores a null Password and 0.
		if (passwordField.getText().toString().length() > 0)
		{
			values.put("Password", passwordField.getText().toString());
			values.put("PassExists", 1);
		}
		else
		{
			values.putNull("Password");
			values.put("PassExists", 0);
		}
		// Question and answer are stored untrimmed, even when no password is set.
		values.put("RemindQuestion", questionField.getText().toString());
		values.put("RemindAnswer", answerField.getText().toString());

		// If an insert returns null, no result is set and the activity still finishes, so the
		// caller gets the default canceled result.
		if (mode == 0)
			getContentResolver().update(recordUri, values, null, null);
		else
			recordUri = getContentResolver().insert(HomeBuhContract.UsersContract.contentUri, values);
		if (recordUri != null)
			setResult(RESULT_OK, new Intent().setAction(recordUri.toString()));
		finish();
	}

	/**
	 * Closes without setting a result and without writing anything.
	 */
	private void cancelEdit(View v)
	{
		finish();
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		// The activity attaches to the context returned by LocaleContextWrapper.wrapWithLocale, so
		// all of its resource lookups go through that wrapped context.
		super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(base));
	}

	// A touch outside the dialog window is treated like Back.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY()))
			onBackPressed();
		// After calling onBackPressed the event is still passed on, so normal touch handling
		// continues.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed()
	{
		// Does not call super: Back clicks the cancel button, and that button's listener finishes
		// the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			findViewById(ResourceIds.resourceId2131361991).callOnClick();
		else
			findViewById(ResourceIds.resourceId2131361991).performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate so that it applies to the window and the
		// views inflated later.
		setTheme(((HBApp) getApplication()).getThemeStyleFor(BaseActivity.isTablet));
		super.onCreate(savedInstanceState);
		((HBApp) getApplicationContext()).reportScreenEvent(getClass().getSimpleName());
		setTitle(StringIds.userEditorTitle);
		if (BaseActivity.isTablet)
			BaseActivity.resizeDialogWindow(this);

		Intent intent = getIntent();

		String intentAction = intent.getAction();
		if (Intent.ACTION_EDIT.equals(intentAction))
		{
			mode = 0;
			recordUri = intent.getData();
		}
		else if (Intent.ACTION_INSERT.equals(intentAction))
		{
			mode = 1;
		}
		else
		{
			// Finishing here happens before setContentView, so the fields stay null;
			// onSaveInstanceState checks for that.
			Log.e("HomeBuh", "Unknown action, exiting");
			finish();
			return;
		}

		setContentView(ResourceIds2.userEditorLayout);

		nameField = findViewById(ResourceIds.resourceId2131362468);
		nameField.setSelectAllOnFocus(true);
		passwordField = findViewById(ResourceIds.resourceId2131362514);
		passwordField.setSelectAllOnFocus(true);
		passwordRepeatField = findViewById(ResourceIds.resourceId2131362515);
		passwordRepeatField.setSelectAllOnFocus(true);
		questionField = findViewById(ResourceIds.resourceId2131362592);
		questionField.setSelectAllOnFocus(true);
		answerField = findViewById(ResourceIds.resourceId2131361948);
		answerField.setSelectAllOnFocus(true);

		// One watcher serves both password fields. It rebuilds its state from both fields, so
		// typing in either one has the same effect. It is registered before the fields are filled,
		// so a loaded password also shows the question section.
		TextWatcher passwordFieldsWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {}
			@Override
			public void afterTextChanged(Editable s)
			{
				Boolean passwordNotEmpty = !passwordField.getText().toString().isEmpty() || !passwordRepeatField.getText().toString().isEmpty();
				passwordRepeatField.setHint(passwordNotEmpty ? StringIds.passwordHintSet : StringIds.passwordHintEmpty);
				passwordField.setHint(passwordNotEmpty ? StringIds.passwordHintSet : StringIds.passwordHintEmpty);
				((View) questionField.getParent()).setVisibility(passwordNotEmpty ? View.VISIBLE : View.GONE);
			}
		};
		passwordField.addTextChangedListener(passwordFieldsWatcher);
		passwordRepeatField.addTextChangedListener(passwordFieldsWatcher);

		// A null cursor closes the editor. An empty cursor leaves the fields blank and the editor
		// stays open.
		if (recordUri != null)
		{
			Cursor c = getContentResolver().query(recordUri, userProjection, null, null, null);
			if (c == null)
			{
				Log.e("HomeBuh", "Record not found, exiting");
				finish();
				return;
			}
			try
			{
				if (c.moveToFirst())
				{
					nameField.setTextKeepState(c.getString(1));
					if (!c.isNull(2))
					{
						passwordField.setTextKeepState(c.getString(2));
						passwordRepeatField.setTextKeepState(c.getString(2));
					}
					if (!c.isNull(3))
						questionField.setTextKeepState(c.getString(3));
					if (!c.isNull(4))
						answerField.setTextKeepState(c.getString(4));
				}
			}
			finally
			{
				c.close();
			}
		}

		// Saved state is applied after the database load, so edits made before a recreation
		// replace the stored values instead of being lost.
		if (savedInstanceState != null)
		{
			nameField.setTextKeepState(savedInstanceState.getString("name"));
			passwordField.setTextKeepState(savedInstanceState.getString("password"));
			passwordRepeatField.setTextKeepState(savedInstanceState.getString("password2"));
			questionField.setTextKeepState(savedInstanceState.getString("question"));
			answerField.setTextKeepState(savedInstanceState.getString("answer"));
		}
		((Button) findViewById(ResourceIds.resourceId2131361990)).setOnClickListener(v -> saveRecord(v));
		Button cancelButton = findViewById(ResourceIds.resourceId2131361991);
		cancelButton.setOnClickListener(v -> cancelEdit(v));
		// On tablets the button row is hidden, but the buttons stay in the layout so menu items
		// 111 and 112 can click them.
		if (BaseActivity.isTablet)
			((View) cancelButton.getParent()).setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		if (BaseActivity.isTablet)
		{
			View okButton = findViewById(ResourceIds.resourceId2131361990);
			View cancelButton = findViewById(ResourceIds.resourceId2131361991);
			// The OK and Cancel items are added only if both buttons exist in the layout; their
			// ids 111 and 112 match onOptionsItemSelected.
			if (okButton != null && cancelButton != null)
			{
				menu.add(Menu.NONE, 111, Menu.NONE, StringIds.okLabel)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS + MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				menu.add(Menu.NONE, 112, Menu.NONE, StringIds.cancelLabel)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS + MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
		// Delete is offered only when editing, since an insert has no row to remove.
		if (mode == 0)
		{
			MenuItem menuItem = menu.add(Menu.NONE, Menu.FIRST+16, Menu.NONE, StringIds.deleteMenuLabel).
									setShortcut('1', 'd');
			menuItem.setIcon(AppUtils.loanTypeId);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Passes the current recordUri, which confirmDelete accepts even when it is null.
			case Menu.FIRST + 16:
				confirmDelete(recordUri);
				break;
			case 111:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					findViewById(ResourceIds.resourceId2131361990).callOnClick();
				else
					findViewById(ResourceIds.resourceId2131361990).performClick();
				break;
			case 112:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					findViewById(ResourceIds.resourceId2131361991).callOnClick();
				else
					findViewById(ResourceIds.resourceId2131361991).performClick();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// Starts the widget timer when the editor leaves the foreground; onResume stops it again.
		super.onPause();
		((HBApp) getApplication()).startWidgetTimer();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((HBApp) getApplication()).stopWidgetTimer();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// nameField is null when onCreate finished early, and then nothing is saved.
		if (nameField != null)
		{
			outState.putString("name", nameField.getText().toString());
			outState.putString("password", passwordField.getText().toString());
			outState.putString("password2", passwordRepeatField.getText().toString());
			outState.putString("question", questionField.getText().toString());
			outState.putString("answer", answerField.getText().toString());
		}
		super.onSaveInstanceState(outState);
	}

}
