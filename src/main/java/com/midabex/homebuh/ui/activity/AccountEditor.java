/*
 * Edits an existing account or creates a new one for the current user, covering the name, note,
 * icon, display number, hidden flag, a start balance for each currency and the card numbers
 * attached to the account. initAfterLogin builds the views and loads the user's cards, the account
 * row and one start-balance row per currency from content providers, then reapplies any unsaved
 * edits from saved state. Cards added through onValue and cards removed through the delete dialog
 * are only queued in lists until saveAccount runs. saveAccount validates the input, writes the
 * account, then the cards, the start balances and the hidden flag, and closes the screen. The
 * calculator and date picker send their values back into the row fields through handleResult and
 * onStartDateSet.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.DrawableIds;
import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.AccountsRawContract;
import com.midabex.homebuh.HomeBuhContract.CardNumbersContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.StartBalansContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.dialog.CardNumberDialog;
import com.midabex.homebuh.lists.AccountsListFragment;
import com.midabex.homebuh.listener.ValueListener;
import com.midabex.homebuh.parcel.TransferRecord;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * The activity is the click listener for every card button it creates, and a click asks whether to
 * delete that card. It is also the ValueListener that receives a card number entered in the card
 * dialog.
 */
@SuppressLint("NewApi")
public class AccountEditor extends BaseActivity implements View.OnClickListener, ValueListener {

	/**
	 * initAfterLogin reads these columns by position: 1 is the name, 2 the note, 3 the image, 4
	 * the display number and 5 the hidden flag. Reordering them breaks those reads.
	 */
	private static final String[] accountColumns = new String[] {
	 		"_id",
	 	    "Account",
	 	    "Note",
	 	    "Image",
	 	    "NumAccountUser",
             "Hidden"
	};
	
	/**
	 * Read by position: 0 is the currency id stored as the row's currencyNumber, 1 is the label
	 * text, and 2 is the decimal count used when formatting amounts.
	 */
	private static final String[] currencyColumns = new String[] {
	 		"_id",
	 	    "NameFull",
	 	    "CurrencyDecimals"
	};
	
	/**
	 * Read by position: 0 is the existing row id, 1 the amount, and 2 the date timestamp.
	 */
	private static final String[] balanceColumns = new String[] {
	 		"_id",
	 	    "StartBalans",
	 	    "MyDate"
	};
	
	/**
	 * Cached screen density, used by createCardButton to turn dp sizes into pixels.
	 */
	private float density2;
	
	// URI of the account being edited; null when inserting a new one.
	private Uri accountUri = null;
	private EditText accountNameField;
	private EditText noteField;
	private Spinner imageSpinner;
	private Spinner accountNumSpinner;
	private CheckBox hiddenCheckBox;
	/**
	 * 0 means edit and 1 means insert, set from the intent action. It decides capitalization of
	 * the name, the unhide and rehide writes, the loading of start balances and whether the menu
	 * item is shown.
	 */
	private int mode;
	/**
	 * First the last path segment of the intent data. saveCards overwrites it with the saved
	 * account's id so new card rows point at the right account.
	 */
	private String accountId;
	/**
	 * Every card record of the current user, either loaded by loadCards or restored from saved
	 * state. It also holds cards of other accounts and is handed to the card dialog.
	 */
	ArrayList<TransferRecord> cards;
	
	/**
	 * The row whose date button was pressed last. The date dialog reads its date from this row and
	 * writes the picked date back into it.
	 */
	private AccountRow currentRow = null;
	
	/**
	 * Card numbers added during this session. saveCards writes them on save, and they are kept
	 * across recreation.
	 */
	private ArrayList<String> addedCards;
	/**
	 * Card numbers removed during this session. deleteRemovedCards marks them deleted on save.
	 */
	private final ArrayList<String> removedCards = new ArrayList<String>();
	
	/**
	 * One row per currency, in the order the currency query returned them.
	 */
	List<AccountRow> balanceRows;
	private LinearLayout cardsLayout;
	/**
	 * The hidden flag as loaded from the database. saveAccount uses it to decide whether to clear
	 * Hidden before writing.
	 */
	Boolean wasHidden=false;
	
	/**
	 * The steps run in a fixed order. Cards are set up first so buttons for this account can be
	 * built, then the spinners, then the account record, then the currency rows, and saved field
	 * values go last because restoring them needs those views and rows to exist. The activity
	 * finishes early when the action is neither edit nor insert, or when the account or currency
	 * query returns null.
	 */
	@Override
	@SuppressLint("InflateParams")
	public void initAfterLogin(final Bundle savedInstanceState) {
		super.initAfterLogin(savedInstanceState);
		Log.d("debug", "oncreate");
			density2 = getResources().getDisplayMetrics().density;
			addedCards = new ArrayList<String>();
			if (savedInstanceState != null) {
				// The card list is only saved when it is non-empty, so a restored state without it
				// falls through to loadCards below.
				cards = savedInstanceState.getParcelableArrayList("list");
			}
			if (cards == null) {
				cards = new ArrayList<TransferRecord>();
				loadCards();
			}
			setTitle(StringIds.accountEditorTitle);
			// Initialize activity
			final Intent intent = getIntent();
			if (intent != null && intent.getData() != null) {
				// The id is the last path segment, so a data path ending in /42 gives "42".
				final String[] splitUriArray = intent.getData().getPath().split("/");
				accountId = splitUriArray[splitUriArray.length - 1];
			}
			setContentView(ResourceIds2.accountEditor);
			// Get the text boxes and view them all
			accountNameField = findViewById(ResourceIds.editAccount);
			accountNameField.setSelectAllOnFocus(true);
			noteField = findViewById(ResourceIds.editNote);
			noteField.setSelectAllOnFocus(true);
			accountNumSpinner = findViewById(ResourceIds.spinnerAccountNum);
			final LinearLayout rowsRef = findViewById(ResourceIds.layoutStartBalances);
			imageSpinner = findViewById(ResourceIds.spinnerImage);
			hiddenCheckBox = findViewById(ResourceIds.checkHidden);
			cardsLayout = findViewById(ResourceIds.layoutCards);
			final ImageButton button = findViewById(ResourceIds.buttonAddCard);
			
				// A record gets a button only when its label equals accountId, its count is 0 and
				// its detail does not contain the CARD_EMPTY_ marker. The detail is used as the
				// button text.
				if (cards != null && cards.size() > 0) {
					for (final TransferRecord rec : cards) {
						if (rec.getLabel().equals(accountId) && rec.getCount() == 0
								&& !rec.getDetail().contains("CARD_EMPTY_")) {
							
							Log.d("card", "номер карты текущего счета = "+rec.getDetail());
							cardsLayout.addView(createCardButton(rec.getDetail()));

						}
					}
				}
				// The queues are restored after the buttons are built. Cards added before
				// recreation are already in the restored cards list and got buttons above, and
				// removed cards were taken out of that list, so they get none.
				if (savedInstanceState != null) {
					if ((savedInstanceState.getStringArrayList("addedCards") != null)) {
						addedCards = savedInstanceState.getStringArrayList("addedCards");
					}
					if (savedInstanceState.getStringArrayList("removedCards") != null) {
						removedCards.addAll(savedInstanceState.getStringArrayList("removedCards"));
					}
				}
				Log.d("debug", "oncreate addedCards.size = "+(addedCards!=null?addedCards.size():"null"));
			
			
			// The number entered in the dialog comes back through onValue.
			button.setOnClickListener(AccountEditor.this::showCardDialog);
			
			// One entry per icon in AppUtils.MENU_ITEM_IDS, holding the drawable id from
			// mapMenuId, so a spinner position is the same as the icon index.
			final ArrayList<Map<String, Object>> fileNameAndImage = new ArrayList<Map<String, Object>>();
			for ( int i = 0; i < AppUtils.MENU_ITEM_IDS.length; i++ )
			{
				final Map<String, Object> item = new HashMap<String, Object>();
				item.put( "Icon", AppUtils.mapMenuId(i) );
				fileNameAndImage.add( item );
			}
			// Setup rows
			final SimpleAdapter arrayAdapter = new SimpleAdapter(this, fileNameAndImage,
					android.R.layout.simple_spinner_item, new String[] { "Icon" },
					new int[] { android.R.id.text1 }) {
				
				// Each dropdown row is a TextView with the icon as its top drawable and no text.
				// At density 2.0, a new view gets (int)(6*2+0.5) = 12 px of vertical padding, and
				// then every call replaces the top padding with (int)(10*2+0.5) = 20 px and sets
				// the bottom padding to 0.
				@Override
				public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
					// Re-implemented to show a per-item icon instead of text.
					final Resources resources = getResources();
					final float dens = resources.getDisplayMetrics().density;
					if (convertView == null) {
						final TextView view = new TextView(AccountEditor.this);
						convertView = view;
						view.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						final int padding = (int) (6 * dens + 0.5f);
						view.setPadding(0, padding, 0, padding);
						view.setGravity(Gravity.CENTER);
					}
					final TextView view = (TextView) convertView;
					Drawable image;
					final int position1 = position;
					image = ResourcesCompat.getDrawable(resources, AppUtils.mapMenuId(position1).intValue(), null);
					view.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
					view.setText(null);
					convertView.setPadding(0, (int) (10 * dens + 0.5f), 0, 0);
					return convertView;
				}
				
				// The closed spinner shows only an ImageView of the selected icon. Layout params
				// are set only when a new view is made, and a recycled view just gets its image
				// swapped.
				@Override
				public View getView(final int position, final View convertView, final ViewGroup parent) {
					// We re-implement this to create per-item icons on a
					// spinner, too.
					final View result = (convertView == null) ? new ImageView(AccountEditor.this)
							: convertView;
					if (convertView == null) {
						result.setLayoutParams(
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
					((ImageView) result).setImageResource(AppUtils.mapMenuId(position));
					return result;
				}
			};
			imageSpinner.setAdapter(arrayAdapter);
			
			final ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			
			// The choices run from 1 to N, where N is the number of account rows with a non-null
			// Hidden value that the provider returns. If the query returns null, N stays 1. For
			// example, 4 rows give the choices 1 to 4.
			int maxValue = 1;
			final Cursor cursor1 = getContentResolver().query(AccountsContract.contentUri,
					new String[] { "NumAccountUser" }, "Hidden is not null", null, null);
			if (cursor1 != null) {
				try {
					maxValue = cursor1.getCount();
				} finally {
					cursor1.close();
				}
			}
			for (int i = 0; i < maxValue; i++) {
				final Map<String, String> item = new HashMap<String, String>();
				item.put("Num", Integer.toString(i + 1));
				list.add(item);
			}

			final SimpleAdapter adapter = new SimpleAdapter(this, list,
					android.R.layout.simple_spinner_item, new String[] { "Num" },
					new int[] { android.R.id.text1 });
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountNumSpinner.setAdapter(adapter);
			
			// Every value is bound into the TextView as plain text.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(final View view, Object data, final String textRepresentation) {
					((TextView) view).setText(textRepresentation);
					return true;
				}
			});
			
			// Now determine if we are editing or inserting a new account
			final String action = intent.getAction();
			// In edit mode the intent data becomes accountUri. In insert mode accountUri stays
			// null, and that choice sends the code into the new-account branch below.
			if (Intent.ACTION_EDIT.equals(action)) {
				mode = 0;
				accountUri = intent.getData();
			} else if (Intent.ACTION_INSERT.equals(action)) {
				mode = 1;
			} else {
				Log.e("HomeBuh", "Unknown action, exiting");
				finish();
				return;
			}
			// Try to load it
			if (accountUri != null) {
				final String accountName;
				final Cursor cursor = getContentResolver().query(accountUri, accountColumns, null, null, null);
				if (cursor == null) {
					Log.e("HomeBuh", "Record not found, exiting");
					finish();
					return;
				}
				try {
					if (cursor.moveToFirst()) {
						accountName = cursor.getString(1);
						accountNameField.setTextKeepState(accountName);
						// The stored number starts at 1 and the spinner position starts at 0. A
						// number above the list is clamped to the last entry, so a stored 7 with 5
						// choices selects position 4, which is shown as 5.
						int accountNumberPosition = cursor.getInt(4) - 1;
						if (accountNumberPosition > accountNumSpinner.getCount() - 1) {
							accountNumberPosition = accountNumSpinner.getCount() - 1;
						}
						
						accountNumSpinner.setSelection(accountNumberPosition);
						
						if (!cursor.isNull(2)) {
							
							noteField.setTextKeepState(cursor.getString(2));
						}
						// The stored image is applied through DateFormats.toOldCode only when its
						// raw value lies in 0 to MENU_ITEM_IDS.length - 1. Any other value, or
						// null, selects the first icon.
						if (!cursor.isNull(3) && (cursor.getInt(3) >= 0)
								&& (cursor.getInt( 3 ) < AppUtils.MENU_ITEM_IDS.length)) {
							imageSpinner.setSelection(DateFormats.toOldCode(cursor.getInt(3)));
						} else {
							imageSpinner.setSelection(0);
						}
						wasHidden=(cursor.getInt(5) != 0);
						hiddenCheckBox.setChecked(cursor.getInt(5) != 0);
					}
				} finally {
					cursor.close();
				}
			} else {
				
				// A new account gets one more choice, one past the current count, and that choice
				// is selected. For example, with 4 choices, 5 is added and selected. The hidden
				// box is unchecked and removed from the layout.
				final Map<String, String> item = new HashMap<String, String>();
				item.put("Num", Integer.toString(list.size() + 1));
				list.add(item);
				adapter.notifyDataSetChanged();
				accountNumSpinner.setSelection(list.size() - 1);
				hiddenCheckBox.setChecked(false);
				hiddenCheckBox.setVisibility(View.GONE);
			}
			
			// Set up currency rows
			balanceRows = new ArrayList<>();
			final Cursor currencyCursor = getContentResolver().query(CurrencyContract.contentUri, currencyColumns, null,
					null, null);
			if (currencyCursor != null) {
				try {
					while (currencyCursor.moveToNext()) {
						final AccountRow row = new AccountRow();
						balanceRows.add(row);
						row.currencyNumber = currencyCursor.getString(0);
						final View view = View.inflate(this, ResourceIds2.startBalanceRow, null);
						rowsRef.addView(view);
						row.decimals = currencyCursor.getInt(2);
						row.dateField = ((EditText) view
								.findViewById(ResourceIds.editStartDate));
						row.dateField.setSelectAllOnFocus(true);
						row.moneyField = view.findViewById(ResourceIds.editStartMoney);
						row.calcButton = view.findViewById(ResourceIds.buttonCalc);
						// The money field is stored as the button's tag so openCalculator knows
						// which field the result belongs to.
						row.calcButton.setTag(row.moneyField);
						row.calcButton.setOnClickListener(v -> AccountEditor.this.openCalculator(row, v));
						row.dateButton = view.findViewById(ResourceIds.buttonDate);
						row.dateButton.setOnClickListener(AccountEditor.this::openDatePicker);
						final TextView label = view.findViewById(ResourceIds.textCurrency);
						label.setText(currencyCursor.getString(1));
						final java.text.DateFormat df = DateFormat.getDateFormat(this);
						final Calendar calendar = Calendar.getInstance();
						String today = df.format(calendar.getTime());
						row.dateField.setText(today);
						row.moneyField.setText(AppUtils.formatNumber(0.0, currencyCursor.getInt(2)));
						
						if (mode == 0) {
							final Cursor startBalanceCursor = getContentResolver().query(StartBalansContract.contentUri,
									balanceColumns, "AccountSB="
											+ accountUri.getLastPathSegment() + " AND NumCurrency"
											+ "=" + currencyCursor.getString(0),
									null, null);
							if (startBalanceCursor != null) {
								try {
									// Only the first matching start-balance row is used.
									if (startBalanceCursor.moveToFirst()) {
										row.dateField.setText(AppUtils.formatTimestamp(this, startBalanceCursor.getLong(2)));
										row.moneyField.setText(
												AppUtils.formatNumber(startBalanceCursor.getDouble(1), currencyCursor.getInt(2)));
										row.rowId = startBalanceCursor.getLong(0);
									}
								} finally {
									startBalanceCursor.close();
								}
							}
						}
					}
				} finally {
					currencyCursor.close();
				}
				// Do we have previously saved values?
				if (savedInstanceState != null) {
					final String accountName1 = savedInstanceState.getString("account");
					accountNameField.setTextKeepState(accountName1 == null ? "" : accountName1);
					noteField.setTextKeepState(savedInstanceState.getString("note"));
					imageSpinner.setSelection(savedInstanceState.getInt("image"));
					accountNumSpinner.setSelection(savedInstanceState.getInt("accountnumuser"));
					if (savedInstanceState.containsKey("accounthidden")) {
						hiddenCheckBox.setChecked(savedInstanceState.getBoolean("accounthidden"));
					}
					for (final AccountRow row : balanceRows) {
						row.dateField.setTextKeepState(
								savedInstanceState.getString("start_balans_date" + row.currencyNumber));
						row.moneyField.setTextKeepState(
								savedInstanceState.getString("start_balans_money" + row.currencyNumber));
						if (savedInstanceState.getBoolean("calcMoney" + row.currencyNumber, false)) {
							moneyField = row.moneyField;
						}
					}
				}
				// Save and cancel are wired only after the currency query succeeded.
				final Button button2 = findViewById(ResourceIds.buttonSave);
				button2.setOnClickListener(v -> AccountEditor.this.saveAccount(intent, v));
				
				final Button button1 = findViewById(ResourceIds.buttonCancel);
				button1.setOnClickListener(AccountEditor.this::cancel);
			} else {
				Log.e("HomeBuh", "Currency not defined, exiting");
				finish();
				return;
			}
		
	}
	
	/**
	 * Stores the target field in moneyField, then starts the calculator with request code 3. It
	 * passes the field text without grouping separators and the row's decimal count as
	 * valueDecimals.
	 */
	private void openCalculator(final AccountRow row, final View view) {
		moneyField = (EditText) view.getTag();
		launchActivityWithCallback(Calculator.class, 3,
				AppUtils.stripGrouping(((EditText) view.getTag()).getText().toString().trim()),
				null, new Intent().putExtra("valueDecimals", row.decimals));
	}
	
	/**
	 * Only request code 3 is handled here, and every other code goes to the base class. The
	 * calculator's value arrives as the intent action.
	 */
	@Override
	public void handleResult(final Intent intent, final Integer requestCode) {
		if (requestCode != 3) {
			super.handleResult(intent, requestCode);
			return;
		}
		if (moneyField == null) {
			return;
		}
		String value = intent.getAction();
		// The decimal count is read from the returned extras to format the result.
		final int decimal = intent.getExtras().getInt("valueDecimals");
		double amount = 0.0;
		try {
			// A leading '-' or U+2212 minus is stripped and kept as the sign. For example, "−12.5"
			// becomes -1 × 12.5 = -12.5. A value that is a lone sign character is not stripped.
			amount = 1;
			if ((value != null) && (value.length() > 1)
					&& ((value.charAt(0) == '\u2212') || (value.charAt(0) == '-'))) {
				value = value.substring(1);
				amount = -1;
			}
			// A null action writes a formatted zero.
			if (value == null) {
				amount = 0.0;
			} else {
				amount *= AppUtils.MONEY_FORMAT.parse(value).doubleValue();
				// An infinite or NaN result, like any parse error, is caught below and leaves the
				// field unchanged.
				if ((amount == Double.POSITIVE_INFINITY) || (amount == Double.NEGATIVE_INFINITY)
						|| Double.isNaN(amount)) {
					throw new IllegalArgumentException("Zero money");
				}
				// Magnitudes below 0.0001 are written as zero, so 0.00004 shows as 0 at the row's
				// decimals.
				if (Math.abs(amount) < 0.0001) {
					amount = 0.0;
				}
			}
		} catch (final Exception e) {
			Log.e("HomeBuh", e.toString());
			return;
		}
		moneyField.setText(AppUtils.formatNumber(amount, decimal));
	}
	
	/**
	 * Hands the current cards list and the inherited accounts value to the dialog.
	 */
	private void showCardDialog(final View view) {
		CardNumberDialog.newInstance(cards, accounts).show(getFragmentManager(), "cardnumber_dialog");
	}
	
	/**
	 * Finds the clicked row by comparing button identity, stores it in currentRow for the dialog
	 * callbacks, then shows dialog 1.
	 */
	private void openDatePicker(final View view) {
		for (int j = 0; j < balanceRows.size(); j++) {
			final AccountRow row = balanceRows.get(j);
			if (view != row.dateButton) {
				continue;
			}
			currentRow = row;
			showDialog(1);
			break;
		}
	}
	
	/**
	 * All checks (an empty name, a duplicate name, unparseable amounts or dates) run before any
	 * database write, so invalid input leaves the stored data as it was. After that come the
	 * account write, the cards, the start balances, the hidden flag and the card removals, in that
	 * order.
	 */
	private void saveAccount(final Intent intent, final View view) {
		String str = accountNameField.getText().toString().trim();
		if (mode != 0) {
			// Only new names are capitalized, and edited names keep the case the user typed.
			str = capitalize(str);
		}
		if (str.length() < 1) {
			accountNameField.requestFocus();
			new AlertDialog.Builder(this)
					.setMessage(StringIds.emptyAccountName).setNeutralButton(StringIds.ok, null).show()
					.setOwnerActivity(this);
			return;
		} else {
			
			// Looks for another account of the current user with the same name, leaving out the
			// edited account itself. Any match shows a message and stops the save.
			final Cursor cursor = getContentResolver()
					.query(AccountsContract.contentUri, new String[] { "_id" }, (accountUri == null ? ""
							: ("Accounts._id!=" + accountUri.getLastPathSegment() + " AND "))
							+ "Accounts.Account=? AND Users._id=" + getCurrentUserId(),
							new String[] { str }, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						new AlertDialog.Builder(this)
								.setMessage(StringIds.accountExists).setNeutralButton(StringIds.ok, null).show()
								.setOwnerActivity(this);
						return;
					}
				} finally {
					cursor.close();
				}
			}
			
			// Every row is parsed before anything is written, and one bad value aborts the save.
			// The parsed values are kept on the row for the write loop below.
			for (final AccountRow row : balanceRows) {
				try {
					row.startBalance = AppUtils.parseMoney(row.moneyField.getText().toString());
					row.startDate = AppUtils.parseDateToSeconds(this, row.dateField.getText().toString());
				} catch (final Exception e) {
					new AlertDialog.Builder(this)
							.setMessage(StringIds.invalidStartBalance).setNeutralButton(StringIds.ok, null).show()
							.setOwnerActivity(this);
					return;
				}
			}
			if (mode == 0) {
				// The unhide is written once the name and balances have passed their checks. If
				// that update does not change exactly one row, the save stops and nothing further
				// is written. Hidden is set again at the end only when the box is still checked,
				// so unchecking the box leaves the account visible.
				if (wasHidden) {
					final ContentValues unhideValues = new ContentValues();
					unhideValues.put("Hidden", 0);
					final int updatedRows = getContentResolver().update(accountUri, unhideValues, null, null);
					if (updatedRows != 1) {
						return;
					}
				}
			}
			final ContentValues values = new ContentValues();
			values.put("Account", str);
			// The position starts at 0 and the stored number at 1, so position 2 stores 3.
			values.put("NumAccountUser", accountNumSpinner.getSelectedItemPosition() + 1);
			if (noteField.getText().toString().trim().length() > 0) {
				values.put("Note", noteField.getText().toString().trim());
			} else {
				values.putNull("Note");
			}
			// Position 0, the first icon, is stored as null. Other positions go through
			// DateFormats.toNewCode.
			if (imageSpinner.getSelectedItemPosition() > 0) {
				values.put("Image", DateFormats.toNewCode(imageSpinner.getSelectedItemPosition()));
			} else {
				values.putNull("Image");
			}
			
			if (mode == 0) {
				getContentResolver().update(accountUri, values, null, null);
			} else {
				// findAccountId returns 0 when no raw account row has this name for the current
				// user, and that leads to an insert into the intent's data URI. A non-zero id
				// makes the branch below update that existing row instead.
				final int id = findAccountId(str);
				if (id == 0) {
					accountUri = getContentResolver().insert(intent.getData(), values);
				} else { // restore a deleted account with the same name
					final Uri uri = Uri.parse(AccountsContract.contentUri + "/" + id);
					values.put("Deleted", 0);
					values.put("Hidden", 0);
					getContentResolver().update(uri, values, null, null);
					setResult(RESULT_OK, new Intent().setAction(uri.toString()));
					accountUri = uri;
				}
			}
			// accountUri stays null after an insert that returns null. In that case no result is
			// set, and the cards and balances below are not written.
			if (accountUri != null) {
				setResult(RESULT_OK, new Intent().setAction(accountUri.toString()));
			}
			if (accountUri != null) {
				if (addedCards.size() > 0) {
					saveCards(addedCards, accountUri);
				}
				// For each row: an existing row with a zero amount is deleted, an existing row
				// with a non-zero amount is updated, and a new non-zero amount is inserted. A zero
				// amount with no existing row writes nothing.
				for (final AccountRow row : balanceRows) {
					final ContentValues startBalanceValues = new ContentValues();
					startBalanceValues.put("AccountSB", accountUri.getLastPathSegment());
					startBalanceValues.put("MyDate", row.startDate);
					startBalanceValues.put("StartBalans", row.startBalance);
					startBalanceValues.put("NumCurrency", row.currencyNumber);
					if (row.rowId != null) {
						if (row.startBalance == 0.0) {
							getContentResolver()
									.delete(
											ContentUris.withAppendedId(StartBalansContract.contentUri, row.rowId),
											null, null);
						} else {
							getContentResolver()
									.update(
											ContentUris.withAppendedId(StartBalansContract.contentUri, row.rowId),
											startBalanceValues, null, null);
						}
					} else if (row.startBalance != 0.0) {
						getContentResolver().insert(StartBalansContract.contentUri, startBalanceValues);
					}
				}
				if (mode == 0) {
					// Applied after the cards and balances are saved. It undoes the unhide from
					// earlier in the save whenever the box is still checked.
					if (hiddenCheckBox.isChecked()) {
						final ContentValues hideValues = new ContentValues();
						hideValues.put("Hidden", 1);
						getContentResolver().update(accountUri, hideValues, null, null);
					}
				}
			}
			// Removals are applied even when accountUri is null, and the screen closes afterwards.
			deleteRemovedCards();
			finish();
		}
	}
	
	private void cancel(final View view) {
		finish();
	}
	
	/**
	 * When a URI is given, accountId becomes its last path segment, so cards on a newly inserted
	 * account point at the new id. A number that hasCard finds among the user's accounts is
	 * reassigned to this account and undeleted; any other number is inserted as a new row for the
	 * current user.
	 */
	private void saveCards(final List<String> list, final Uri accountUri2) {
		if (accountUri2 != null) {
			final String[] splitUriArray = accountUri2.toString().split("/");
			accountId = splitUriArray[splitUriArray.length - 1];
		}
		for (final String card : list) {
			final ContentValues values = new ContentValues();
			values.put("AccountId", accountId);
			if (hasCard(card)) {
				values.put("Deleted", 0);
				getContentResolver().update(CardNumbersContract.contentUri, values,
						"CardNumber = ? AND UserId=?", new String[] { card, getCurrentUserId() });
			} else {
				values.put("UserId", getCurrentUserId());
				values.put("CardNumber", card);
				getContentResolver().insert(CardNumbersContract.contentUri, values);
			}
		}
	}
	
	/**
	 * The button is 80 × 35 dp converted with density2, which is 240 × 105 px at density 3. The 10
	 * left margin and the padding are raw pixels. The custom background is set only on API 21 and
	 * above.
	 */
	private Button createCardButton(final String cardNumber) {
		final Button button = new Button(this);
		button.setText(cardNumber);
		final float dens = density2;
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (80 * dens), (int) (35 * dens));
		lp.setMargins(10, 0, 0, 0);
		button.setLayoutParams(lp);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		button.setPadding(2, 2, 2, 4);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			button.setBackground(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.cardButtonBackground));
		}
		button.setOnClickListener(this);
		return button;
	}
	
	/**
	 * Removals are written only here, during save, so cancelling keeps them. The update matches by
	 * card number and the current user.
	 */
	private void deleteRemovedCards() {
		if (removedCards.size() > 0) {
			for (final String card : removedCards) {
				final ContentValues values = new ContentValues();
				values.put("Deleted", 1);
				getContentResolver().update(CardNumbersContract.contentUri, values,
						"CardNumber= ? AND UserId=?", new String[] { card, getCurrentUserId() });
			}
		}
	}
	
	/**
	 * Replaces cards with every card row of the current user, including rows marked deleted, in
	 * cursor order. The list stays empty when there is no user id, the cursor is null or it has no
	 * rows. Columns are read by name, so their order in the projection does not matter.
	 */
	private void loadCards() {
		cards.clear();
		final String uid = getCurrentUserId();
		if (uid == null) return;
		final Cursor cursor = getContentResolver().query(CardNumbersContract.contentUri, CardNumbersContract.columns,
				"UserId=?", new String[] { uid }, null);
		if ((cursor == null) || (cursor.getCount() == 0)) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		cursor.moveToFirst();
		Log.d("card", "cursor = " + DatabaseUtils.dumpCursorToString(cursor));
		do {
			final int id = cursor.getInt(cursor.getColumnIndex("_id"));
			final String accountId2 = cursor.getString(cursor.getColumnIndex("AccountId"));
			final String userId2 = cursor.getString(cursor.getColumnIndex("UserId"));
			final String cardNumber = cursor.getString(cursor.getColumnIndex("CardNumber"));
			final int deleted = cursor.getInt(cursor.getColumnIndex("Deleted"));
			final TransferRecord rec = new TransferRecord(id, accountId2, userId2, cardNumber, deleted);
			cards.add(rec);
		} while (cursor.moveToNext());
		cursor.close();
		Log.d("card", "listButtonsCardNumbers = "+ Arrays.toString(cards.toArray()));
	}
	
	/**
	 * Queues the number in addedCards, adds a record to cards and shows its button. The record's
	 * first value comes from the highest getTypeCode among the existing cards. With no cards it is
	 * 1, with a maximum of 1 it is also 1, and with a maximum of 5 it is 6. If every code is -1 or
	 * lower, the card is ignored.
	 */
	@Override
	public void onValue(final String value) {
		int maxId;
		if (cards.size() == 0) {
			maxId = 1;
		} else {
			maxId = -1;
			for (final TransferRecord rec : cards) {
				if (rec.getTypeCode() > maxId) {
					maxId = rec.getTypeCode();
				}
			}
		}
		if (maxId > -1) {
			addedCards.add(value);
			final TransferRecord newRec = new TransferRecord((maxId == 1 ? maxId : maxId + 1), accountId,
					getCurrentUserId(), value, 0);
			cards.add(newRec);
			final Button button = createCardButton(value);
			cardsLayout.addView(button);
		}
	}
	
	/**
	 * Back goes through the cancel button's click handler, so it closes the screen without saving.
	 */
	@Override
	public void onBackPressed() {
		final Button b = findViewById(ResourceIds.buttonCancel);
		b.callOnClick();
	}
	
	/**
	 * Queries the raw accounts table for a row whose Account equals the name and whose Name equals
	 * the current user id. It returns the first match's _id, or 0 when there is no match, no user
	 * id or a null cursor.
	 */
	private int findAccountId(final String account) {
		int accountId = 0;
		final String uid = getCurrentUserId();
		if (uid == null) return 0;
		final Cursor cursor = getContentResolver().query(AccountsRawContract.contentUri, new String[] {
				"_id", "Account", "Name" }, 
				"Account = ? AND Name = ?", 
				new String[] { account, getCurrentUserId() }, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			accountId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		}
		if (cursor != null) {
			cursor.close();
		}

		return accountId;
	}

	/**
	 * Returns true when any record from getUserAccounts has this number as its detail.
	 */
	private boolean hasCard(final String accountNumber) {
		boolean hasCard = false;
		for (final TransferRecord record : getUserAccounts()) {
			if (record.getDetail().equals(accountNumber)) {
				hasCard = true;
				break;
			}
		}
		return hasCard;
	}
	
	/**
	 * Drops every record with this card number from cards, removes its button and queues the
	 * number in removedCards, so the database changes only on save.
	 */
	private void removeCard(final String cardNumber,final View viewCard, final DialogInterface dialogInterface, final int i) {
		for (final ListIterator<TransferRecord> iterator = cards.listIterator(); iterator.hasNext();) {
			final TransferRecord record = iterator.next();
			if (record.getDetail() != null && record.getDetail().equals(cardNumber)) {
				iterator.remove();
			}
		}
		cardsLayout.removeView(viewCard);
		removedCards.add(cardNumber);
	}
	
	// the callback received when the user "sets" the date in the dialog
	private void onStartDateSet(final DatePicker view, final int year, 
							final int monthOfYear, final int dayOfMonth) {
		final Calendar calendar = Calendar.getInstance();
		final java.text.DateFormat df = DateFormat.getDateFormat(this);
		calendar.set(year, monthOfYear, dayOfMonth);
		final String pickedDate = df.format(calendar.getTime());
		if ((currentRow != null) && (currentRow.dateField != null)) {
			currentRow.dateField.setText(pickedDate);
		}
	}
	
	/**
	 * Dialog 1 is the start-date picker, opened at the date currently in currentRow's field, and
	 * unparseable text falls back to today. When isSamsungLegacy returns true, the dialog uses a
	 * Holo Light theme wrapper.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case 1:
			final Calendar calendar = Calendar.getInstance();
			try {
				final java.text.DateFormat dateFormat = DateFormat.getDateFormat(this);
				final Date parse = dateFormat.parse(currentRow.dateField.getText().toString());
				calendar.setTime(parse);
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
			Context context = this;
			if (isSamsungLegacy()) {
				context = new androidx.appcompat.view.ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
			}
			return new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) ->
					onStartDateSet(view, year, monthOfYear, dayOfMonth),
					calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					
		}
		return null;
	}
	
	/**
	 * showDialog reuses the dialog it created first, so the date is reset here from the current
	 * row each time. That lets one dialog serve every currency row.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
		case 1:
			final Calendar calendar = Calendar.getInstance();
			try {
				final java.text.DateFormat dateFormat = DateFormat.getDateFormat(this);
				final Date parse = dateFormat.parse(currentRow.dateField.getText().toString());
				calendar.setTime(parse);
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
			((DatePickerDialog) dialog).updateDate(calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					
			break;
		}
	}
	
	/**
	 * The hide-or-delete item, id 17, is added only in edit mode.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (mode == 0) {
			menu.add( 0, 17, 0, StringIds.hideOrDelete ).setIcon( AppUtils.loanTypeId );
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Opens the hide-or-delete dialog of AccountsListFragment for the edited account. The base
		// handler still runs afterwards.
		if (item.getItemId() == 17) {
			final AccountsListFragment operationsList = new AccountsListFragment();
			operationsList.showHideOrDeleteDialog(this,
					(ViewGroup) accountNameField.getRootView(), accountUri, true);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The card lists are saved only when non-empty, which matches the null checks on restore.
	 * Start balances are keyed by currency number, so currency 2 uses start_balans_date2 and
	 * start_balans_money2.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("debug", "saveinstance addedCards.size = "+(addedCards!=null?addedCards.size():"null"));
		if (addedCards != null && addedCards.size() > 0) {
			outState.putStringArrayList("addedCards", addedCards);
		}
		if (removedCards.size() > 0) {
			outState.putStringArrayList("removedCards", removedCards);
		}
		if (cards != null && cards.size() > 0) {
			outState.putParcelableArrayList("list", cards);
		}
		if ( accountNumSpinner != null )
			outState.putInt( "accountnumuser", accountNumSpinner.getSelectedItemPosition() );
		if ( accountNameField != null )
			outState.putString( "account", accountNameField.getText().toString() );
		if ( noteField != null )
			outState.putString( "note", noteField.getText().toString() );
		if ( imageSpinner != null )
			outState.putInt( "image", imageSpinner.getSelectedItemPosition() );
		if ( balanceRows != null ) {
			for ( final AccountRow row : balanceRows ) {
				outState.putString( "start_balans_date" + row.currencyNumber, row.dateField.getText().toString() );
				outState.putString( "start_balans_money" + row.currencyNumber, row.moneyField.getText().toString() );
				// Marks the row that the calculator is filling, so initAfterLogin can point
				// moneyField back at it.
				if ( moneyField == row.moneyField ) {
					outState.putBoolean( "calcMoney" + row.currencyNumber, true );
				}
			}
		}
		
		if ( hiddenCheckBox != null ) {
			outState.putBoolean( "accounthidden", hiddenCheckBox.isChecked() );
		}
	}
	
	/**
	 * Shared by every card button. The button text is the card number, and removeCard runs only
	 * after the user confirms the dialog.
	 */
	@Override
	public void onClick(final View viewCard) {
		// delete card button pressed
		final String cardNumber = (String) ((Button) viewCard).getText();
		new AlertDialog.Builder(this)
				.setTitle(StringIds.deleteCardTitle)
				.setMessage(StringIds.deleteCardMessage)
				.setPositiveButton(StringIds.ok, (dialogInterface, i) -> AccountEditor.this.removeCard(cardNumber, viewCard, dialogInterface, i)
				).setCancelable(true).setNegativeButton(StringIds.cancel, (dialogInterface, i) -> {
							dialogInterface.dismiss();
						}
				).show();
	}
	
	/**
	 * Holds the state of one currency row: its views, the currency's decimals and id, and rowId,
	 * which is null when no start balance exists yet. startBalance and startDate are filled by
	 * saveAccount just before writing.
	 */
	private static class AccountRow {
		public ImageButton calcButton = null;
		public ImageButton dateButton = null;
		public int decimals;
		public String currencyNumber = null;
		public Long rowId = null;
		public EditText dateField = null;
		public EditText moneyField = null;
		Double startBalance;
		Long startDate;
	}
}
