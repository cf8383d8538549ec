/*
 * An Android screen where the user picks options for an expense/income report: the period, the
 * currency mode, whose records to include, and a set of checkboxes. Its results are returned to
 * the caller as extras on a RESULT_OK intent. initAfterLogin binds the views and fills three
 * spinners from fixed lists. It then loads all users from the content provider and restores
 * choices from the saved state or, on first start, from the launching intent. The period spinner's
 * listener shows or hides the single-month and date-range panels and presets the inherited date
 * fields. Choosing "all users" makes OK ask for the password of each user not yet unlocked,
 * through managed dialogs 7 and 8, before the bundle is built.
 */
package com.midabex.homebuh.filter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.MonthDateSlider;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.AccountFilter;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpIncRepFilter extends AccountFilter {
	
	/**
	 * Column order matters: the user query reads values by index, so 0 is the id, 1 the name, 2
	 * the password, 4 the remind answer and 5 the remind question; index 3 is never read.
	 */
	private static final String[] userProjection = { 
		"_id",
		"Name",
		"Password",
		"PassExists",
		"RemindAnswer",
		"RemindQuestion"
	};

	public Spinner periodSpinner;
	public Spinner currencySpinner2;
	public Spinner userSpinner;
	public Button periodButton;
	public CheckBox accountCheck;
	public CheckBox subcategoryCheck;
	public CheckBox categoryCheck;
	public CheckBox unitCheck;
	public CheckBox creditCheck;
	public CheckBox skipDoneCreditCheck;
	
	public LinearLayout singleDateLayout;
	public LinearLayout dateRangeLayout;
	public LinearLayout userLayout;
	/**
	 * One entry per row of the users table, filled in initAfterLogin. The OK handler walks it to
	 * find users that still need a password before "all users" can be used.
	 */
	List<UserEntry> userEntries;
	
	/**
	 * Per-user data copied from the cursor. selected means the user's records may be included
	 * without asking for a password again.
	 */
	public class UserEntry {
		Long id = -1L;
		String name = null;
		Boolean selected = false;
		String password = null;
		String remindQuestion = null;
		String remindAnswer = null;
	}
	
	/**
	 * The user whose password or remind answer dialogs 7 and 8 are currently asking for. Those
	 * dialogs return null instead of building when it is unset.
	 */
	public UserEntry selectedUser = null;
	public Date periodDate = null;
	/**
	 * Three-state outcome of the password dialog: true for a match, false for a mismatch, null for
	 * cancelled or closed.
	 */
	Boolean passwordMatched = null;
	
	/**
	 * Set when a custom range (type 4) is restored. The spinner's position-4 callback then clears
	 * it once instead of unchecking the date boxes that were just restored.
	 */
	private Boolean suppressRangeReset = false;
	
	/**
	 * Labels the month button from periodDate, read in UTC to match how monthSetListener stores
	 * it. Month index 2 shows monthNames[2] followed by the year; a null periodDate would throw in
	 * setTime.
	 */
	public void updateMonthButton()
	{
		Calendar now = Calendar.getInstance( AppUtils.UTC_ZONE );
		now.setTime(periodDate);
		int year =  now.get(Calendar.YEAR);
		if( periodButton != null )
			periodButton.setText( AppUtils.monthNames[now.get(Calendar.MONTH)] + " " + year );
	}

	/**
	 * Entry point after login. It binds views, attaches listeners, fills the spinners and user
	 * list, restores state, then wires the OK button. Listeners are attached before state is
	 * restored, so the restore calls also fire them.
	 */
	@Override
	public void initAfterLogin(Bundle savedInstanceState) {
		
		// keepLayout ensures the content view is installed only once, and before the superclass
		// setup runs.
		if( !keepLayout )
		{
			keepLayout = true;
			setContentView( LayoutIds.repfilter_activity );
		}
		
		super.initAfterLogin( savedInstanceState );
		
		setTitle( StringIds.rep_filter_title );
		
		// Get the intent that started this activity
	    Intent intent = getIntent();

	    //==================Controls Binding===========================
	    
	    periodSpinner = findViewById( ResourceIds.spinner2 );
	    currencySpinner2 = findViewById( ResourceIds.currencyspinner2 );
	    userSpinner = findViewById( ResourceIds.userspinner );
	    periodButton = findViewById( ResourceIds.preriodbutton );
	    singleDateLayout = findViewById( ResourceIds.singledateLayout );
	    dateRangeLayout = findViewById( ResourceIds.daterangeLayout );
	    userLayout = findViewById( ResourceIds.userlayout2 );
	    categoryCheck = findViewById( ResourceIds.categorycheck );
	    subcategoryCheck = findViewById( ResourceIds.subcategorycheck );
	    accountCheck = findViewById( ResourceIds.accountcheck );
	    unitCheck = findViewById( ResourceIds.unitcheck );
	    creditCheck = findViewById( ResourceIds.creditcheck );
	    skipDoneCreditCheck = findViewById( ResourceIds.skipdonecredcheck );
	    
	    // Starts disabled; only the credit checkbox listener enables it.
	    if( skipDoneCreditCheck != null )
	    	skipDoneCreditCheck.setEnabled( false );
	    
	    if( accountCheck != null )
	    	accountCheck.setChecked(true);
	    
	    if( categoryCheck != null )
	    	categoryCheck.setChecked(true);
	    
	    if( subcategoryCheck != null )
	    	subcategoryCheck.setChecked(true);
	    
	    if( unitCheck != null )
	    	unitCheck.setChecked(true);
	    
	    // Keeps the skip-done-credit box enabled exactly while the credit box is checked. This
	    // also runs when "usecred" is restored, so a restored true re-enables it.
	    if( creditCheck != null )
	    	creditCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					skipDoneCreditCheck.setEnabled(isChecked);
					
				}
			});
	    
	    if( periodSpinner != null )
	    	periodSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Undoes the INVISIBLE set by the "today" case whenever another period is
					// picked.
					dateFromCheckBox.setVisibility(View.VISIBLE);
					// Positions match the ids given to the adapter rows: 0 all, 1 month, 2 week, 3
					// today, 4 custom.
					switch( position )
					{
					// All time: no dates apply, so both date boxes are cleared and locked and
					// every panel is hidden.
					case 0:
						dateToCheckBox.setChecked(false);
						dateFromCheckBox.setChecked(false);
						dateToCheckBox.setEnabled(false);
						dateFromCheckBox.setEnabled(false);
						singleDateLayout.setVisibility(View.GONE);
						dateRangeLayout.setVisibility(View.GONE);
						userLayout.setVisibility(View.GONE);
						break;
					// Month: only the month button panel is shown; the date boxes are cleared so
					// no range is sent.
					case 1:
						singleDateLayout.setVisibility(View.VISIBLE);
						dateRangeLayout.setVisibility(View.GONE);
						userLayout.setVisibility(View.GONE);
						dateToCheckBox.setChecked(false);
						dateFromCheckBox.setChecked(false);
						dateToCheckBox.setEnabled(false);
						dateFromCheckBox.setEnabled(false);
						break;
					// Week: both bounds are forced on and locked, and the text fields are filled
					// from the start of the week to today.
					case 2:
						dateToCheckBox.setChecked(true);
						dateFromCheckBox.setChecked(true);
						dateToCheckBox.setEnabled(false);
						dateFromCheckBox.setEnabled(false);
						dateFromEdit.setEnabled(false);
						findViewById( ResourceIds.from ).setEnabled( false );
						dateToEdit.setEnabled(false);
						findViewById( ResourceIds.to ).setEnabled( false );
						
						Calendar now = Calendar.getInstance();
						dateToEdit.setText( DateFormat.getDateFormat( ExpIncRepFilter.this ).format(now.getTime()) );
						// DAY_OF_WEEK counts from Sunday = 1, so stepping back DAY_OF_WEEK-1 days
						// lands on Sunday. On a Wednesday (4) this goes back 3 days.
						now.add( Calendar.DAY_OF_MONTH, -(now.get(Calendar.DAY_OF_WEEK)-1) ); // start of week
						dateFromEdit.setText( DateFormat.getDateFormat( ExpIncRepFilter.this ).format(now.getTime()) );
						
						singleDateLayout.setVisibility(View.GONE);
						dateRangeLayout.setVisibility(View.VISIBLE);
						userLayout.setVisibility(View.VISIBLE);
						break;
					// Today: both bounds are today's date; the from box is hidden but still
					// checked, so OK sends both dates.
					case 3:
						now = Calendar.getInstance();
						dateFromEdit.setText( DateFormat.getDateFormat( ExpIncRepFilter.this ).format(now.getTime()) );
						dateToEdit.setText( DateFormat.getDateFormat( ExpIncRepFilter.this ).format(now.getTime()) );
						dateFromCheckBox.setVisibility(View.INVISIBLE);
						dateToCheckBox.setChecked(true);
						dateFromCheckBox.setChecked(true);
						dateToCheckBox.setEnabled(false);
						dateFromCheckBox.setEnabled(false);
						dateFromEdit.setEnabled(false);
						findViewById( ResourceIds.from ).setEnabled( false );
						singleDateLayout.setVisibility(View.GONE);
						dateRangeLayout.setVisibility(View.VISIBLE);
						userLayout.setVisibility(View.GONE);
						break;
					case 4:						
						
						// Custom: the boxes become editable by the user. They are cleared on a
						// normal selection but kept when this selection came from restoring state.
						if( suppressRangeReset )
							suppressRangeReset = false;
						else
						{
							dateToCheckBox.setChecked(false);
							dateFromCheckBox.setChecked(false);
						}
						dateToCheckBox.setEnabled(true);
						dateFromCheckBox.setEnabled(true);
						singleDateLayout.setVisibility(View.GONE);
						dateRangeLayout.setVisibility(View.VISIBLE);
						userLayout.setVisibility(View.VISIBLE);
						break;
					}
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
	    
	    if( periodButton != null )
	    	periodButton.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Dialog 5 is the month slider built in onCreateDialog.
					showDialog(5);
				}
			});
	    
	    if( periodSpinner != null )
	    {
	    	// Each row carries its text under "spinner" and a numeric "_id". That id is what gets
	    	// saved, returned and passed to selectSpinnerById.
	    	List <Map<String,Object>> data = new ArrayList<Map<String,Object>>();

			HashMap<String, Object> map;

			map = new HashMap<String, Object>();
			map.put("spinner", getText(StringIds.period_all) );
			map.put("_id", 0L);
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("spinner", getText(StringIds.period_month) );
			map.put("_id", 1L);
			data.add(map);
			
			map = new HashMap<String, Object>();
			map.put("spinner", getText(StringIds.period_week) );
			map.put("_id", 2L);
			data.add(map);
			
			map = new HashMap<String, Object>();
			map.put("spinner", getText(StringIds.period_today) );
			map.put("_id", 3L);
			data.add(map);
			
			map = new HashMap<String, Object>();
			map.put("spinner", getText(StringIds.period_custom) );
			map.put("_id", 4L);
			data.add(map);
	
	
			// создаем адаптер
			// определяем массивы имен атрибутов, которые будут читаться в Map
			String[] from = { "spinner" };
	
			// определяем массив ID виджетов, в которые будут помещены данные
			int[] to = { android.R.id.text1 };
	
			// создаем адаптер
			SimpleAdapter adapter = new SimpleAdapter( this, data, android.R.layout.simple_spinner_item, from,
					to );
	
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			// Binds the row text straight into the TextView and returns true so the adapter does
			// no binding of its own.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
	
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					((TextView) view).setText(textRepresentation);
					return true;
				}
	
			});
			periodSpinner.setAdapter(adapter);
			
	    }
	    
	    // currency spinner
	    
	    if( currencySpinner2 != null )
	    {
	    	// Currency mode: id 0 for the default currency, 1 for another one.
	    	List <Map<String,Object>> data = new ArrayList<Map<String,Object>>();

			HashMap<String, Object> map;

			map = new HashMap<String, Object>();
			map.put("spinner", getText(StringIds.rep_cur_default) );
			map.put("_id", 0L);
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("spinner", getText(StringIds.rep_cur_other) );
			map.put("_id", 1L);
			data.add(map);
			
	
	
			// создаем адаптер
			// определяем массивы имен атрибутов, которые будут читаться в Map
			String[] from = { "spinner" };
	
			// определяем массив ID виджетов, в которые будут помещены данные
			int[] to = { android.R.id.text1 };
	
			// создаем адаптер
			SimpleAdapter adapter = new SimpleAdapter( this, data, android.R.layout.simple_spinner_item, from,
					to );
	
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
	
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					((TextView) view).setText(textRepresentation);
					return true;
				}
	
			});
			currencySpinner2.setAdapter(adapter);
			
	    }
	    
	    // user spinner
	    
	    List <Map<String,Object>> data = new ArrayList<Map<String,Object>>();

		HashMap<String, Object> map;

		// User scope: id 0 for the current user only, 1 for all users. OK checks passwords only
		// for a non-zero id.
		map = new HashMap<String, Object>();
		map.put("spinner", getText(StringIds.user_current) );
		map.put("_id", 0L);
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("spinner", getText(StringIds.user_all) );
		map.put("_id", 1L);
		data.add(map);
		

		// создаем адаптер
		// определяем массивы имен атрибутов, которые будут читаться в Map
		String[] from = { "spinner" };

		// определяем массив ID виджетов, в которые будут помещены данные
		int[] to = { android.R.id.text1 };

		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter( this, data, android.R.layout.simple_spinner_item, from,
				to );

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			public boolean setViewValue(View view, Object data, String textRepresentation) {
				((TextView) view).setText(textRepresentation);
				return true;
			}

		});
		userSpinner.setAdapter(adapter);
		
		// get users list
		
		this.userEntries = new ArrayList<UserEntry>( );
		
		// get users from database
		Cursor users = getContentResolver().query(
				HomeBuhContract.UsersContract.contentUri, userProjection, 
				null, null, null );
		
		// A null cursor leaves userEntries empty, so "all users" then needs no passwords.
		if( users != null )
		try {
			while( users.moveToNext() )
			{
				UserEntry user = new UserEntry( );
				userEntries.add(user);
				
				user.name = users.getString(1);
				user.id = users.getLong(0);
				user.password = users.getString(2);
				user.remindQuestion = users.getString(5);
				user.remindAnswer = users.getString(4);
				
				// The current user id is held as a string and is parsed as a long here. The
				// logged-in user is marked selected so they are never asked for their own
				// password.
				if( this.getCurrentUserId() != null && users.getLong(0) == Long.parseLong( this.getCurrentUserId( ) ) )
					user.selected = true;
				
				// Users without a password, and every user when AppUtils.isPinEnabled() is true,
				// are marked selected up front and are never prompted.
				if( user.password == null || user.password.length() == 0 || AppUtils.isPinEnabled() )
					user.selected = true;
			}
		} finally {
			users.close();
		}

		//==================Saved State Restoring===========================
	    
	    Bundle extras = null;
						
		// A first start reads the caller's intent extras, which use the same keys OK returns. A
		// recreation reads the bundle written by onSaveInstanceState.
		if( savedInstanceState == null )
			extras = intent.getExtras();
		else
			extras = savedInstanceState;
					
		// Defaults to the current date; it is replaced only when a month period was saved or
		// passed in.
		periodDate = AppUtils.getCurrentDate();
		
		if( extras != null )
		{
			if( periodSpinner != null && extras.containsKey( "rep_period" ) )
			{
				periodDate = new Date( extras.getLong( "rep_period" ) );
			}
			if( periodSpinner != null && extras.containsKey( "rep_period_type" ) )
			{
				selectSpinnerById( periodSpinner, extras.getLong( "rep_period_type" ) );
				// For a custom range, a saved bound turns its box on and restores its text; a
				// missing bound leaves that box off.
				if( extras.getLong( "rep_period_type" ) == 4 )
				{
					suppressRangeReset = true;		
					if( dateFromEdit != null )
					{
						if( extras.containsKey( "mydatefrom" ) )
						{
							dateFromCheckBox.setChecked(true);
							dateFromEdit.setTextKeepState( extras.getString( "mydatefrom" ) );
						}
						else
						{
							dateFromCheckBox.setChecked(false);
						}
					}
					
					if( dateToEdit != null )
					{
						
						if( extras.containsKey( "mydateto" ) )
						{
							dateToCheckBox.setChecked(true);
							dateToEdit.setTextKeepState( extras.getString( "mydateto" ) );
						}
						else
						{
							dateToCheckBox.setChecked(false);
						}
					}
						
				}
			}
			
			if( currencySpinner2 != null && extras.containsKey( "rep_cur" ) )
			{
				selectSpinnerById( currencySpinner2, extras.getLong( "rep_cur" ) );
			}
			if( extras.containsKey( "user" ) )
			{
				selectSpinnerById( userSpinner, extras.getLong( "user" ) );
			}
			if( accountCheck != null && extras.containsKey( "useacc" ) )
			{
				accountCheck.setChecked(extras.getBoolean( "useacc" ));
			}
			if( subcategoryCheck != null && extras.containsKey( "usesubcat" ) )
			{
				subcategoryCheck.setChecked(extras.getBoolean( "usesubcat" ));
			}
			if( categoryCheck != null && extras.containsKey( "usecat" ) )
			{
				categoryCheck.setChecked(extras.getBoolean( "usecat" ));
			}
			if( unitCheck != null && extras.containsKey( "useunit" ) )
			{
				unitCheck.setChecked(extras.getBoolean( "useunit" ));
			}
			
			// Setting this fires the credit listener attached above, which enables or disables the
			// skip-done-credit box to match.
			if( creditCheck != null && extras.containsKey( "usecred" ) )
			{
				creditCheck.setChecked(extras.getBoolean( "usecred" ));
			}
			
			if( skipDoneCreditCheck != null && extras.containsKey( "skip done cred" ) )
			{
				skipDoneCreditCheck.setChecked(extras.getBoolean( "skip done cred" ));
			}
			
			// Password unlocks are kept across recreation only. They can only add to the selected
			// set built from the database, never remove from it.
			if( savedInstanceState != null )
			{
				for( UserEntry user : userEntries )
				{
					if( savedInstanceState.getBoolean( "user" + user.id ) )
						user.selected = true;
				}
			}
			
		}
		
		updateMonthButton();
		
		// ok button
	    findViewById( ResourceIds.okbutton3 ).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Zero means "no bound". A bound whose box is unchecked stays zero.
				Long datefrom = 0l;
				Long dateto = 0l;
				
				// process date from and date to
				try
				{
					if( dateFromCheckBox.isChecked() )
						datefrom = AppUtils.parseDateToSeconds( ExpIncRepFilter.this, dateFromEdit.getText().toString() );
					
					if( dateToCheckBox.isChecked() )
						dateto = AppUtils.parseDateToSeconds( ExpIncRepFilter.this, dateToEdit.getText().toString() );
				}
				catch (Exception ex)
				{
					
					// show exception
					new AlertDialog.Builder(ExpIncRepFilter.this)
			          .setMessage(StringIds.date_format_error)
			          .setNeutralButton(StringIds.ok, null)
			          .show( )
			          .setOwnerActivity( ExpIncRepFilter.this );
					// A date that cannot be parsed aborts OK with an error and no result is set.
					return;
				}
							
				// For "all users", the first user not yet unlocked gets the password dialog and OK
				// stops there. The user presses OK again after each unlock until no locked user is
				// left.
				if( userSpinner.getSelectedItemId() != 0 )
				{
					for( UserEntry user : userEntries )
					{
						if( !user.selected )
						{
							selectedUser = user;
							showDialog(7);
							return;
						}
					}
				}
				
				// create bundle, insert params and return
				Bundle bundle = new Bundle( );
				
				// A bound is returned only when its box is checked and the text parsed to a
				// non-zero value.
				if( dateFromCheckBox.isChecked() && datefrom != 0l )
					bundle.putString( "mydatefrom", dateFromEdit.getText().toString() );
				
				if( dateToCheckBox.isChecked() && dateto != 0l )
					bundle.putString( "mydateto", dateToEdit.getText().toString() );
				
				bundle.putLong("rep_period_type", periodSpinner.getSelectedItemId() );
				bundle.putLong("user", userSpinner.getSelectedItemId() );
				bundle.putLong("rep_cur", currencySpinner2.getSelectedItemId() );
				// The month itself is sent only for the month period (position 1), matching how it
				// is restored.
				if( periodSpinner.getSelectedItemPosition() == 1 )
					bundle.putLong("rep_period", periodDate.getTime() );
				bundle.putBoolean("useacc", accountCheck.isChecked() );
				bundle.putBoolean("usesubcat", subcategoryCheck.isChecked() );
				bundle.putBoolean("usecat", categoryCheck.isChecked() );
				bundle.putBoolean("useunit", unitCheck.isChecked() );
				bundle.putBoolean("usecred", creditCheck.isChecked() );
				bundle.putBoolean("skip done cred", skipDoneCreditCheck.isChecked() );
				// The extras use the same keys that initAfterLogin restores, so passing them back
				// in reopens the screen with the same choices.
				setResult( RESULT_OK, new Intent().putExtras(bundle) );
				finish( );
				
				
								
			}
		});
	}
	
	/**
	 * Called by the month slider. It normalises the chosen month to the first day at midnight UTC
	 * before storing it in periodDate and relabelling the button.
	 */
	private DateSlider.OnDateSetListener monthSetListener =
		new DateSlider.OnDateSetListener() 
		{
			public void onDateSet(DateSlider view, Calendar monthAndYear) 
			{
			  Calendar cal = Calendar.getInstance( AppUtils.UTC_ZONE );
			  // clear() drops the time fields, so periodDate holds no hours or minutes from the
			  // current time.
			  cal.clear();
			  cal.set( Calendar.YEAR, monthAndYear.get(Calendar.YEAR) );
			  cal.set( Calendar.MONTH, monthAndYear.get(Calendar.MONTH) );
			  cal.set( Calendar.DATE, 1 );
			  
			  periodDate = cal.getTime();
			  updateMonthButton();
			}
		};
		
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The month slider starts on periodDate's month, read in UTC and copied into a
		// default-zone calendar.
		case 5:
		{
			Calendar sliderDate = Calendar.getInstance();
			Calendar periodCalendar = Calendar.getInstance( AppUtils.UTC_ZONE );
			periodCalendar.setTime(periodDate);
			sliderDate.clear();
			sliderDate.set( Calendar.YEAR, periodCalendar.get(Calendar.YEAR) );
			sliderDate.set( Calendar.MONTH, periodCalendar.get(Calendar.MONTH) );
			// Day 15 keeps the slider in the right month even if time-zone offsets shift the
			// instant by some hours.
			sliderDate.set( Calendar.DATE, 15 );

			return new MonthDateSlider(this, monthSetListener, sliderDate );
		}
		// Password prompt for selectedUser. The remind button is hidden unless both the question
		// and the answer are non-empty.
		case 7:
		{
			if( selectedUser == null )
				return null;
						
			View view = LayoutInflater.from(this).inflate( LayoutIds.password_dlg_layout, null );
			
			TextView title = view.findViewById( ResourceIds.prompt );
			final EditText editText = view.findViewById(ResourceIds.password_edit);
			
			// hide remind button when the user has no remind question or answer
			Button remindPassword = view.findViewById(ResourceIds.remind_pass);
			
			if( selectedUser.remindQuestion == null || selectedUser.remindQuestion.length( ) < 1 ||
						selectedUser.remindAnswer == null || selectedUser.remindAnswer.length() < 1 )
				remindPassword.setVisibility(View.GONE);
			
			// Reset before the dialog is shown, so closing it without pressing a button counts as
			// a cancel.
			passwordMatched = null;
			
			title.setText( String.format( getText( StringIds.enter_user_password ).toString(), selectedUser.name ) );
								
			// Use an Alert Dialog to prompt for a password
			final AlertDialog pass_dlg = new AlertDialog.Builder(this).setTitle( StringIds.password_title )
				.setView( view )
				.setPositiveButton( StringIds.ok, new DialogInterface.OnClickListener( ) {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Plain string comparison of the typed text against the stored password.
						passwordMatched = editText.getText().toString().equals( selectedUser.password );
					}
				} )
				.setNegativeButton( StringIds.cancel, new DialogInterface.OnClickListener( ) {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						passwordMatched = null;
					}
				} )
				.create();
			
			// On dismiss the outcome is applied: a match unlocks the user; a mismatch or a cancel
			// leaves them locked, and a mismatch also shows an error.
			pass_dlg.setOnDismissListener( new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if( passwordMatched != null )
					{
						if( passwordMatched )
						{
							selectedUser.selected = true;
						}
						else
						if( !passwordMatched )
						{
							selectedUser.selected = false;
							new AlertDialog.Builder(ExpIncRepFilter.this)
					          .setMessage(StringIds.wrong_password)
					          .setNeutralButton(StringIds.ok, null)
					          .show( )
					          .setOwnerActivity( ExpIncRepFilter.this );
						}
					}
					else
					{
						selectedUser.selected = false;
					}
					// Dropping the managed dialog makes the next showDialog(7) rebuild it for
					// whichever user is then selectedUser.
					removeDialog( 7 );
				}
			} );
					    
			// Presses the Cancel button to close the prompt, which leaves the user locked, then
			// opens the remind dialog. callOnClick is used from API 15 and performClick on older
			// versions.
			remindPassword.setOnClickListener( new View.OnClickListener( ) {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					
					// close password request dlg
					if( Build.VERSION.SDK_INT >= 15 )
						pass_dlg.getButton(DialogInterface.BUTTON_NEGATIVE).callOnClick();
					else
						pass_dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					
					// open RemindPassword dialog
					showDialog(8);									
				}
			} );
			
			return pass_dlg;		
		}
		// Remind dialog: asks selectedUser's remind question and, on a correct answer, shows their
		// stored password.
		case 8:
		{
			if( selectedUser == null )
				return null;
						
			View view = LayoutInflater.from(this).inflate( LayoutIds.remind_password_dlg_layout, null );
			
			TextView title = view.findViewById( ResourceIds.remind_word );
			final EditText editText = view.findViewById(ResourceIds.answer_edit);
			
			// set remind question
			title.setText( selectedUser.remindQuestion );
								
			// Use an Alert Dialog to prompt for the remind answer
			recoveredPassword = null;
			
			// recoveredPassword was reset just above, so a dismissal without a correct answer
			// leaves it null and is reported as a wrong answer.
			final AlertDialog pass_dlg = new AlertDialog.Builder(this).setTitle( StringIds.remind_password_title )
				.setView( view )
				.setPositiveButton( StringIds.ok, new DialogInterface.OnClickListener( ) {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Only an exact match copies the password into recoveredPassword; a wrong
						// answer leaves it null.
						if( editText.getText().toString().equals( selectedUser.remindAnswer ) )
							recoveredPassword = selectedUser.password; 
					}
				} )
				.setNegativeButton( StringIds.cancel, new DialogInterface.OnClickListener( ) {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The empty string marks a cancel, so the dismiss handler shows nothing.
						recoveredPassword = "";
					}
				} )
				.create();
			
			pass_dlg.setOnDismissListener( new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					
					removeDialog( 8 );
					// Three cases: null shows the wrong-answer alert, non-empty shows the
					// password, empty (cancelled) shows nothing.
					if( recoveredPassword != null )
					{
						if( recoveredPassword.length( ) > 0 )
						{						
							new AlertDialog.Builder(ExpIncRepFilter.this)
					          .setMessage( getText( StringIds.your_password ).toString() + " " + recoveredPassword )
					          .setNeutralButton(StringIds.ok, null)
					          .show( )
					          .setOwnerActivity( ExpIncRepFilter.this );
						}
					}
					else
					{
						new AlertDialog.Builder(ExpIncRepFilter.this)
				          .setMessage( getText( StringIds.wrong_answer ).toString() )
				          .setNeutralButton(StringIds.ok, null)
				          .show( )
				          .setOwnerActivity( ExpIncRepFilter.this );
					}
				}
				} );
					    			
			return pass_dlg;		
		}
			
		default:
			// Ids other than 5, 7 and 8 are passed on to the superclass.
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Empty, so a managed dialog shown again is not refreshed. Dialog 5 keeps the month it was
	 * first built with, since it is never removed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	/**
	 * Writes the same keys initAfterLogin restores. The month is saved only while the month period
	 * is selected.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if( periodSpinner != null && periodSpinner.getSelectedItemPosition() == 1 )
			outState.putLong("rep_period", periodDate.getTime() );
		
		if( periodSpinner != null )
			outState.putLong("rep_period_type", periodSpinner.getSelectedItemId() );
		
		if( userSpinner != null )
			outState.putLong("user", userSpinner.getSelectedItemId() );
		
		if( currencySpinner2 != null )
			outState.putLong("rep_cur", currencySpinner2.getSelectedItemId() );
		
		if( accountCheck != null )
			outState.putBoolean("useacc", accountCheck.isChecked() );
		
		if( subcategoryCheck != null )
			outState.putBoolean("usesubcat", subcategoryCheck.isChecked() );
		
		if( categoryCheck != null )
			outState.putBoolean("usecat", categoryCheck.isChecked() );
		
		if( unitCheck != null )
			outState.putBoolean("useunit", unitCheck.isChecked() );
		
		if( creditCheck != null )
			outState.putBoolean("usecred", creditCheck.isChecked() );
		
		if( skipDoneCreditCheck != null )
			outState.putBoolean("skip done cred", skipDoneCreditCheck.isChecked() );
		
		// One boolean per user id, such as "user3", so password unlocks survive recreation.
		if( this.userEntries != null )
		for( UserEntry user : userEntries )
			outState.putBoolean( "user" + user.id, user.selected );
		
	}
	
	/**
	 * Result of the remind dialog: null for a wrong answer, empty for a cancel, otherwise the
	 * recovered password.
	 */
	private String recoveredPassword = null;

}
