/*
 * Edits one account-to-account transfer, or inserts a new one, by binding two account spinners, a
 * currency spinner and note, date and amount fields to content-provider rows. initAfterLogin
 * builds the views, picks edit or insert mode from the intent action, then prefills from an
 * existing row, an SMS journal item or intent extras. saveTransfer validates the input and writes
 * through the content resolver. For an SMS-sourced transfer it then updates the repository's card
 * and SMS records using the AccountTransfer sequence value. Reloading account spinners depends on
 * accountInId and accountOutId, which are set before each reload.
 */
package com.midabex.homebuh.ui.activity;

import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;
import com.midabex.homebuh.parcel.TransferRecord;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.domain.models.sms.JournalSMS;

import java.util.Calendar;
import java.util.Objects;

import javax.inject.Inject;

public class TransferEditor extends BaseActivity {
	
	/**
	 * Extra keys read by fillFromJournalSms and applyDefaultsFromIntent; DATE_EXTRA may hold
	 * either a date string or a long count of seconds.
	 */
	public static String	journalItemExtra="JournalItem";
	public static String	CURRENCY_EXTRA = "mCurrency";
	public static String	DATE_EXTRA = "mDate";
	public static String	MONEY_EXTRA = "mMoney";

	/**
	 * Column order matters: initAfterLogin reads these by index (1 in account, 2 out account, 3
	 * note, 4 date, 5 amount, 6 currency).
	 */
	private static final String[] PROJECTION = new String[] { "_id", "AccountIn_id",
        "AccountOut_id", "Note", "MyDate",
        "MyMoney", "NumCurrency" };

	private Spinner		accountInSpinner;
	private Spinner		accountOutSpinner;
	private EditText	noteEdit;
	/**
	 * 0 means the row at transferUri is updated on save; 1 means a new row is inserted at the
	 * intent's data URI.
	 */
	private int			mode;

	/**
	 * Out-account selection remembered before opening AccountEditor, so handleResult can restore
	 * it after the spinners are rebuilt.
	 */
	Long		accountOutSelectedId	= Long.MIN_VALUE;
	private Uri	transferUri				= null;
    public String accountInId=null;
    public String accountOutId=null;
	/**
	 * Set by saveAndContinue and cleared on every validation failure, so a later plain save does
	 * not reopen the editor.
	 */
	Boolean restartAfterSave=false;
	private JournalSMS journalSms;
    @Inject
    DatabaseRepository accountRepository;

    /**
     * Runs the same click handler as the insert button, so validation and saving are shared and
     * only the reopen step differs.
     */
    private void saveAndContinue(Button insertButton, View v)
	{
		restartAfterSave=true;
		insertButton.callOnClick();
	}
	
	/**
	 * An "ACCOUNT_12" name selects the spinner row whose _id is 12. "EMPTY" leaves the selection
	 * as is. Any other name is matched against each user account's detail, and that account's
	 * label is parsed as the id.
	 */
	private void selectAccount(String account,Spinner spinner)
     {
    	 if(account.contains("ACCOUNT_"))
    	 {
             selectSpinnerItemById(spinner,Integer.parseInt(account.replace("ACCOUNT_", "")));
    	 }
    	 else if(!account.equals("EMPTY"))
    	 {
    		 for(TransferRecord tr:getUserAccounts())
                 if(tr.getDetail().equals(account))
                 {
                	 selectSpinnerItemById(spinner,Integer.parseInt(tr.getLabel()));
                	 break;
                 }
    	 }
     }

	/**
	 * For each side, an SMS name of "EMPTY" or one holding "ACCOUNT_" is replaced by "ACCOUNT_"
	 * plus the chosen account's id. Any other name is treated as a card name and stored against
	 * the chosen account if hasCard reports it absent. The transfer record is rewritten only when
	 * either name changed, but the SMS transaction is always linked to seq.
	 */
	private void saveTransferAccounts(int seq)
	 {
		 String accountIn= journalSms.getAccountNameIn();
		 if(journalSms.getAccountNameIn().equals("EMPTY"))
		 {
			   accountIn= "ACCOUNT_"+getAccountId(accountInId);
		 }
         else if(journalSms.getAccountNameIn().contains("ACCOUNT_"))
		 {
			 accountIn= "ACCOUNT_"+getAccountId(accountInId);
		 }
		 else		 
		 {
			 if(!accountRepository.hasCard(accountIn,"0"))
                 accountRepository.saveCard(accountIn,getAccountId(accountInId));
		 }
		
		 String accountOut= journalSms.getAccountNameOut();
		if(journalSms.getAccountNameOut().equals("EMPTY"))
		 {
			accountOut= "ACCOUNT_"+getAccountId(accountOutId);
		 }
		 else if(journalSms.getAccountNameOut().contains("ACCOUNT_"))
		 {
			 accountOut= "ACCOUNT_"+getAccountId(accountOutId);
		 }
		 else		 
		 {
			 if(!accountRepository.hasCard(accountOut,"0"))
                 accountRepository.saveCard(accountOut,getAccountId(accountOutId));
		 }
	
	     if(!accountOut.equals(journalSms.getAccountNameOut()) || !accountIn.equals(journalSms.getAccountNameIn()))
           accountRepository.updateTransfer(journalSms, accountIn, accountOut);
	     
        accountRepository.updateSmsTransaction(journalSms, seq); 

	 }
	/**
	 * Both spinners are rebuilt from fresh cursors; call this again whenever accountInId or
	 * accountOutId changes, so that a hidden account used by the transfer stays listed.
	 */
	@SuppressWarnings("deprecation")
	private void reloadAccountSpinners()
	{
		SimpleCursorAdapter spinnerAdapter;
		Cursor c;
		
	    SimpleCursorAdapter accountInAdapter = (SimpleCursorAdapter)accountInSpinner.getAdapter();
	    // changeCursor(null) detaches the old cursor, and SimpleCursorAdapter closes it, before
	    // new queries are made.
	    if (accountInAdapter != null) {
	      accountInAdapter.changeCursor(null);
	    }

		SimpleCursorAdapter accountOutAdapter = (SimpleCursorAdapter)accountOutSpinner.getAdapter();
	    if (accountOutAdapter != null) {
	      accountOutAdapter.changeCursor(null);
	    }	
	    // No new cursors are opened for an activity that is already closing.
	    if(this.isFinishing())
	    	return;
	    
		// With no account id the selection is null, so the query applies no filter at all; with an
		// id, visible accounts plus that one account are listed.
		String condition_in = null;
		if(accountInId!=null)
             condition_in = "Accounts.Hidden=0 OR Accounts._id=" + accountInId;
		c = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, AppUtils.ACCOUNT_COLUMNS, condition_in, null, null);
		spinnerAdapter = new SimpleCursorAdapter(this, 
				android.R.layout.simple_spinner_item, c, 
				new String[] {"Account"}, 
				new int[] {android.R.id.text1}) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView textView = (TextView)view;
				textView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
				// Column 2 holds an icon code; padding is 3dp rounded to pixels, e.g. density 2
				// gives (int)6.5 = 6, and a null code gets no padding or icon.
				textView.setCompoundDrawablePadding(cursor.isNull(2)?0:(int)(3*density+0.5f));
				// The drawable is shown only when the code maps to a resource; an unmapped code
				// clears the icon so recycled views do not keep a stale one.
				textView.setCompoundDrawablesWithIntrinsicBounds(cursor.isNull(2) || AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2)))==null?null:ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2))), null), null, null, null);
				super.bindView(view, context, cursor);
			}
		};
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountInSpinner.setAdapter(spinnerAdapter);
		String condition_out=null;
		 if(accountOutId!=null)
			 condition_out = "Accounts.Hidden=0 OR Accounts._id=" + accountOutId;
		c = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, AppUtils.ACCOUNT_COLUMNS, condition_out, null, null);
		spinnerAdapter = new SimpleCursorAdapter(this, 
												 android.R.layout.simple_spinner_item, 
												 c, 
												 new String[] {"Account"}, 
												 new int[] {android.R.id.text1}) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView textView = (TextView)view;
				textView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
				textView.setCompoundDrawablePadding(cursor.isNull(2)?0:(int)(3*density+0.5f));
				textView.setCompoundDrawablesWithIntrinsicBounds(cursor.isNull(2) || AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2)))==null?null:ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2))), null), null, null, null);
				super.bindView(view, context, cursor);
			}
		};
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountOutSpinner.setAdapter(spinnerAdapter);
	}

	/**
	 * A negative or absent currency extra falls back to the current currency. A date string is
	 * formatted as given, a nonzero long is seconds and is multiplied by 1000, and otherwise today
	 * is shown. A missing amount shows "0.0".
	 */
	private void applyDefaultsFromIntent(Intent intent) {
		int currencyExtra = intent.getIntExtra(CURRENCY_EXTRA, -1);
		if (currencyExtra < 0) {
			selectSpinnerById(currencySpinner, Long.parseLong(getCurrentCurrency()));
		} else {
			selectSpinnerById(currencySpinner, (long) getCurrencyId(String.valueOf(currencyExtra)));
		}
		if (intent.getStringExtra(DATE_EXTRA) != null) {
			dateField.setText(DateFormats.formatDateString(this, intent.getStringExtra(DATE_EXTRA)));
		} else if (intent.getLongExtra(DATE_EXTRA, 0) != 0) {
			dateField.setText(DateFormats.formatDate(this, intent.getLongExtra(DATE_EXTRA, 0) * 1000));
		} else {
			dateField.setText(DateFormat.getDateFormat(this).format(Calendar.getInstance().getTime()));
		}
		moneyField.setText(String.valueOf(intent.getDoubleExtra(MONEY_EXTRA, 0)));
	}

	/**
	 * Prefills from the serialized SMS journal item when present; with no extras bundle, or a
	 * bundle without that item (such as the reopen intent carrying only DATE_EXTRA), the plain
	 * intent defaults are used.
	 */
	private void fillFromJournalSms(Intent data) {
		Bundle increments = data.getExtras();
		if (increments != null) {
			journalSms = (JournalSMS) increments.getSerializable(journalItemExtra);

		if (journalSms != null) {
			// Currency is chosen before the accounts; the SMS date is already in milliseconds,
			// unlike the seconds used by DATE_EXTRA.
			moneyField.setText(String.valueOf(journalSms.getSumValue()));
			dateField.setText(DateFormats.formatDate(this, journalSms.getDateLong()));
			selectSpinnerById(currencySpinner, (long) getCurrencyId(String.valueOf(journalSms.getCurrency())));
			selectAccount(journalSms.getAccountNameIn(), accountInSpinner);
			selectAccount(journalSms.getAccountNameOut(), accountOutSpinner);
		} else {
				applyDefaultsFromIntent(data);
			}
		} else {
			applyDefaultsFromIntent(data);
		}
	}
	
	

	private void onAddAccountClick(View v) {
		accountOutSelectedId = accountOutSpinner.getSelectedItemId();
		// In trial modes 6 or 7 without either premium flag, a fourth account is refused and the
		// premium screen opens with code 24 instead; otherwise AccountEditor returns through
		// handleResult with code 6.
		if (((AppUtils.getTrialMode(TransferEditor.this)==6||
				AppUtils.getTrialMode(TransferEditor.this)==7) &&
				(((HBApp) getApplication()).isPremium() == false)&&
				(((HBApp) getApplication()).isPremiumForever() == false)) && accounts.size() >= 3)
			launchActivity(PremiumActivity.class, 24);
		else
			launchActivityWithCallback(AccountEditor.class, 6, Intent.ACTION_INSERT, HomeBuhContract.AccountsContract.contentUri, null);
	}
	
	private void openCalculator(View v) {
		// The calculator gets the amount without grouping separators, plus the selected currency
		// row's decimal count as valueDecimals.
		launchActivityWithCallback(Calculator.class, 3, AppUtils.stripGrouping(moneyField.getText().toString().trim()), null, new Intent().putExtra("valueDecimals", AppUtils.getRowInt((Cursor)currencySpinner.getSelectedItem())));
	}

	private void showDatePicker(View v) 
	{
		showDialog(1);
	}
	
	private void saveTransfer(Intent intent,View v) {
		// Comparing row ids blocks a transfer whose in and out accounts are the same row.
		if (accountInSpinner.getSelectedItemId() == accountOutSpinner.getSelectedItemId()) {
			new AlertDialog.Builder(TransferEditor.this)
						   .setMessage(StringIds.sameAccountsMessage)
						   .setNeutralButton(StringIds.neutralButtonLabel, null)
						   .show().setOwnerActivity(TransferEditor.this); 
			restartAfterSave=false;
			return;
		}
		double parsedNumber;
		Long parsedDate;
		String parsedNote;
		try {
			parsedNumber = AppUtils.parseMoney(moneyField.getText().toString());
			parsedDate = AppUtils.parseDateToSeconds(this, dateField.getText().toString());
			// A parsed zero is rejected separately; any exception from either parse lands in the
			// catch below with a generic invalid-input message.
			if (parsedNumber == 0d) 
			{
				moneyField.requestFocus();
				new AlertDialog.Builder(TransferEditor.this)
							   .setMessage(StringIds.zeroAmountMessage)
							   .setNeutralButton(StringIds.neutralButtonLabel, null)
							   .show().setOwnerActivity(TransferEditor.this); 
				restartAfterSave=false;
				return;
			}
		} 
		catch (Exception e) 
		{
			new AlertDialog.Builder(TransferEditor.this)
						   .setMessage(StringIds.invalidInputMessage)
						   .setNeutralButton(StringIds.neutralButtonLabel, null)
						   .show().setOwnerActivity(TransferEditor.this);
			restartAfterSave=false;
			return;
		}
		// Column 1 of each selected account row is kept for saveTransferAccounts and later spinner
		// reloads.
		accountInId=((Cursor)accountInSpinner.getSelectedItem()).getString(1);
		accountOutId=((Cursor)accountOutSpinner.getSelectedItem()).getString(1);
		ContentValues values = new ContentValues();
		values.put("AccountIn", accountInSpinner.getSelectedItemId());
		values.put("AccountOut", accountOutSpinner.getSelectedItemId());
		values.put("NumCurrency", currencySpinner.getSelectedItemId());
		values.put("MyDate", parsedDate);
		values.put("MyMoney", parsedNumber);
		parsedNote = noteEdit.getText().toString().trim();
		// A blank or whitespace-only note is stored as NULL rather than an empty string.
		if (parsedNote.length() > 0) {
			values.put("Note", parsedNote);
		} else {
			values.putNull("Note");
		}
		// In insert mode transferUri is replaced by the new row's URI, so the block below runs
		// only when the insert succeeded or an edit URI exists.
		if (mode == 0) {
			getContentResolver().update(transferUri, values, null, null);
		} else {
			transferUri = getContentResolver().insert(Objects.requireNonNull(intent.getData()), values);
		}
        if(transferUri!=null) {
            // The local provider instance is fetched directly because rawQuery is a
            // HomeBuhProvider method, not part of the ContentResolver API.
            ContentProviderClient client = getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
            HomeBuhProvider homeBuhProvider = (HomeBuhProvider) client.getLocalContentProvider();
            // last id SQLite assigned in the AccountTransfer table
            Cursor c = homeBuhProvider.rawQuery("SELECT seq FROM SQLITE_SEQUENCE WHERE name='AccountTransfer'");
            if(c!=null && c.getCount()>0) {
                c.moveToFirst();
                int seq=c.getInt(c.getColumnIndex("seq"));
                // Only SMS-sourced transfers touch the card and SMS records; the cursor is closed
                // and the client released either way.
                if(journalSms!=null) {
                    saveTransferAccounts(seq);
                }
            }
            if(c!=null) c.close();
            client.release();
            // The caller receives the saved row's URI as the result intent's action.
            setResult(RESULT_OK, new Intent().setAction(transferUri.toString()));
        }
        switchCurrency(Long.toString(currencySpinner.getSelectedItemId())); 
		
		// Finishing first and then starting a fresh insert editor replaces this screen; the new
		// one gets only the saved date, in seconds, so it opens with default currency and amount.
		finish();
		
		if(restartAfterSave)
		  startActivity(new Intent(this, TransferEditor.class)
                                   .setData(HomeBuhContract.AccountTransferContract.contentUri)
                                   .setAction(Intent.ACTION_INSERT)
                                   .putExtra(DATE_EXTRA, parsedDate)
          );

		
	}

	private void onCancelClick(View v) {
		finish();
	}
	
	/**
	 * Matches column 0 of each cursor row; when no row matches, the current selection is left
	 * unchanged.
	 */
	public void selectSpinnerItemById(Spinner spinner, int mySpinnerID) 
	{
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((Cursor) spinner.getItemAtPosition(i)).getInt(0) == mySpinnerID) {
				spinner.setSelection(i);
				break;
			}
		}
	}
	
	@Override
	public void initAfterLogin(Bundle savedInstanceState) {
		// Injection comes before the base setup so accountRepository is ready before any save can
		// run.
		HBApp.daggerComponent.inject(this);
		super.initAfterLogin(savedInstanceState);
		// Without a current currency the defaults cannot be resolved, so the editor closes at
		// once.
		if(getCurrentCurrency()==null)
		{
			finish();
			return;
		}
		setTitle(StringIds.transferEditorTitle);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final Intent intent = getIntent();
		setContentView(ResourceIds2.transferEditorLayout);

		accountInSpinner = findViewById(ResourceIds.resourceId2131361883);	
		accountOutSpinner = findViewById(ResourceIds.resourceId2131361889);

		/* Currency spinner */
		currencySpinner = findViewById(ResourceIds.resourceId2131362492);
		// The currency spinner gets its adapter before any prefill step calls selectSpinnerById on
		// it.
		Cursor c = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, AppUtils.CURRENCY_COLUMNS, null, null, null);
		
		SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(this, 
																	 android.R.layout.simple_spinner_item, 
																	 c, 
																	 new String[] {"NameFull"}, 
																	 new int[] {android.R.id.text1});
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(spinnerAdapter);

		// This first load has no account ids yet, so its queries run unfiltered; it is repeated
		// below once a row supplies them.
		reloadAccountSpinners();
		
		noteEdit = findViewById(ResourceIds.resourceId2131362486);
		noteEdit.setSelectAllOnFocus(true);
		
		((ImageButton)findViewById(ResourceIds.resourceId2131362479)).setOnClickListener(v -> onAddAccountClick(v));
		dateField = findViewById(ResourceIds.resourceId2131362176);
		dateField.setSelectAllOnFocus(true);
		moneyField = findViewById(ResourceIds.resourceId2131362466);
		
		((View)findViewById(ResourceIds.resourceId2131361999)).setOnClickListener(v -> openCalculator(v));
		((ImageButton)findViewById(ResourceIds.resourceId2131362093)).setOnClickListener(v -> showDatePicker(v));
		
		final String action = intent.getAction();
		// A duplicate reads the source row from the "dublicateUri" extra but stays in insert mode;
		// its URI is cleared further down so saving inserts.
		if (Intent.ACTION_INSERT_OR_EDIT.equals(action)) {
			// Requested to insert a copy of an existing entry
			mode = 1;
			transferUri = Uri.parse(intent.getStringExtra("dublicateUri"));
		} else if (Intent.ACTION_EDIT.equals(action)) {
			// Requested to edit existing entry
			mode = 0;
			transferUri = intent.getData();
		} else if (Intent.ACTION_INSERT.equals(action)) {
			// Requested to insert entry
			mode = 1;
		} else {
			// Unknown action, exiting activity
			finish();
			return;
		}

		if (transferUri != null) {
			// Ids are taken from the row before reloading, so a hidden account used by this
			// transfer appears and can be selected.
			c = getContentResolver().query(transferUri, PROJECTION, null, null, null);
			if (c == null) {
				finish();
				return;
			} else {
				try {
			        if (c.moveToFirst()) {
			        	accountInId=c.getString(1);
			        	accountOutId=c.getString(2);
    					reloadAccountSpinners();
    					selectSpinnerById(accountInSpinner, c.getLong(1));
                        selectSpinnerById(accountOutSpinner, c.getLong(2));
                        selectSpinnerById(currencySpinner, c.getLong(6));
                        if (!c.isNull(3)) {
                        	noteEdit.setTextKeepState(c.getString(3));
                        }
                        if (!c.isNull(4)) {
        		            dateField.setText(AppUtils.formatTimestamp(this, c.getLong(4)));
                        }
                        if (!c.isNull(5)) {
        		            // The amount is formatted with the first decimal count returned for
        		            // the row's currency.
        		            moneyField.setText(AppUtils.formatNumber(c.getDouble(5), AppUtils.getCurrencyDecimals(this, c.getLong(6)).get(0)));
                        }
			        }
				} finally {
					c.close();
				}
			}
		} else {
			if(intent.getExtras()!=null) {
				fillFromJournalSms(intent);
			}
			else
				applyDefaultsFromIntent(intent);
		}
		
		// A duplicate keeps the copied accounts, currency, amount and note but gets today's date,
		// with focus on the amount.
		if(Intent.ACTION_INSERT_OR_EDIT.equals(action))
		{
			moneyField.requestFocus();
			transferUri = null;
			dateField.setText(DateFormat.getDateFormat(this).format(Calendar.getInstance().getTime()));
		}

		// Restored state is applied last, so it overrides whatever the intent or database row
		// supplied.
		if (savedInstanceState != null) {
			selectSpinnerById(accountInSpinner, savedInstanceState.getLong("accountin"));
			selectSpinnerById(accountOutSpinner, savedInstanceState.getLong("accountout"));
			accountOutSelectedId = savedInstanceState.getLong("accountoutsel");
			selectSpinnerById(currencySpinner, savedInstanceState.getLong("numcurrency"));
			noteEdit.setTextKeepState(savedInstanceState.getString("note"));
			dateField.setTextKeepState(savedInstanceState.getString("mydate"));
			moneyField.setTextKeepState(savedInstanceState.getString("mymoney"));
		}
		// The insert button's handler captures the launch intent, since insert mode writes to that
		// intent's data URI.
		Button insertButton=findViewById(ResourceIds.resourceId2131361990);
		insertButton.setOnClickListener(v -> saveTransfer(intent,v));
		((Button)findViewById(ResourceIds.resourceId2131361991)).setOnClickListener(v -> onCancelClick(v));
		
		View insertAndNew = findViewById(ResourceIds.resourceId2131362437);
		insertAndNew.setOnClickListener(v -> saveAndContinue(insertButton,v));
	}

	@Override
	public void handleResult(Intent intent, Integer resultCode) 
	{
		// Correlation 6 is the AccountEditor return; its action carries the new account URI, whose
		// last segment is the id selected as the in account. Spinners are reloaded first so the
		// new account is present.
		if (resultCode == 6) {
			reloadAccountSpinners();
			selectSpinnerById(accountOutSpinner, accountOutSelectedId);
			selectSpinnerById(accountInSpinner, Long.parseLong(Objects.requireNonNull(Uri.parse(intent.getAction()).getLastPathSegment())));
		} else {
			super.handleResult(intent, resultCode);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the cancel button, so it just closes without saving.
		findViewById(ResourceIds.resourceId2131361991).callOnClick();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (mode == 0) {
			// Delete is offered only in edit mode, when transferUri points to an existing row.
			menu.add(Menu.NONE, 17, Menu.NONE, StringIds.deleteMenuTitle).setShortcut('1', 'd').setIcon(AppUtils.loanTypeId);
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 17) {
			// A duplicate has transferUri cleared and stays in insert mode, so this item is never
			// offered there.
			confirmDelete(transferUri);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The spinners stay null if initAfterLogin finished early, so nothing is saved from them
		// then.
		if (accountInSpinner != null) {
			outState.putLong("accountin", accountInSpinner.getSelectedItemId());
			outState.putLong("accountout", accountOutSpinner.getSelectedItemId());
			outState.putLong("accountoutsel", accountOutSelectedId);
			outState.putString("note", noteEdit.getText().toString());
		}
		super.onSaveInstanceState(outState);
	}
	
}
