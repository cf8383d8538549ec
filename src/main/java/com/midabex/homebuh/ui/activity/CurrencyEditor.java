package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyListContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyRawContract;
import com.midabex.homebuh.HomeBuhContract.RateContract;
import com.midabex.homebuh.HomeBuhContract.SMSJournalContract;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CurrencyEditor extends BaseActivity {


	// Флаг режима активити  0 - редактирование 1 - добавление
	private int mode;
	// Ссылка на запрос формы ввода/правки валюты
	private Uri itemUri = null;

	// EditText для  названий валюты
	private EditText nameEdit;
	private EditText fullNameEdit;
	private EditText shortNameEdit;


	// Spinner для стандартных названий валют
	private Spinner currencyNameSpinner;

	// Spinner для порядковых номеров валюты среди пользовательских
	private Spinner countSpinner;

    // Spinner для выбора количества знаков после запятой для валюты
	private Spinner currencyDecimalsSpinner;

    // Spinner для выбора количества знаков после запятой для курса
    private Spinner rateDecimalsSpinner;

    // Spinner для выбора курса валюты
	private Spinner rateSpinner;

	// TextView для информационных сообщений валюты (краткое название)
	private TextView currencyInfoText;
	// TextView для информационных сообщений курса валюты (Дополнительные пояснения к полю курса)
	private TextView rateInfoText;

	// Адаптер Spinner-а выбора курса валюты (содержит список с "1 - <текущая валюта по умолчанию>"
	// и "1 - <редактируемая валюта>"
	SimpleAdapter rateAdapter;

	// CheckBox для признака валюты по умолчанию
	private CheckBox defaultCheck;

	Long savedListId=null; // Ссылка на идентификатор записи типовой валюты stpCurrency

	// Проекция из таблицы Currency
	private static final String[] currencyProjection = new String[] {
		"_id",
		"NameCurrency",
		"NameFull",
		"NameShort",
		"CurDefault",
		"CurrencyList",
		"mRate",
	    "NumCurrencyUser",
        "CurrencyDecimals",
        "RateDecimals"
    };


	// Проекция из таблицы CurrencyList
	private static final String[] currencyListProjection = new String[] {
		"_id",
		"NameCurrency",
		"NameFull",
		"NameShort",
		"NameTicker",
		"ValId",
		"CurrencyType"
	};


	// Возвращает rawID валюты для списка всех валют
	private int findCurrencyId(String CurrencyList) {
		// Returns the _id of the first row with this list code, or -1 when none is found or the
		// query fails.
		final ContentResolver cr = getContentResolver();
		// Получаем курсор всех валют
		final Cursor cCurs = cr.query(CurrencyRawContract.contentUri,
				new String[] {"CurrencyList", "_id"},
				"CurrencyList = ?",
				new String[] {CurrencyList},
				null);
		// Если курсор не получен или запись не найдена - возвращаем -1
		if(cCurs==null) {
			return -1;
		}

		if ( cCurs.getCount()!=0 ) {
			// Возвращаем идентификатор найденной записи
			cCurs.moveToNext();
			int id=cCurs.getInt(cCurs.getColumnIndexOrThrow("_id"));
			cCurs.close();
			return id;
		}
		cCurs.close();
		return -1;
	}



	/**************************************************
	 * Слушатель события нажатия CheckBox
	 * 
	 * Меняет отображение курса при смене некоторых параметров
	 * 
	 **************************************************
	 */
	private void onDefaultChecked(final CompoundButton v, boolean b) {
		updateRateLabels();
	}



	

	/**************************************************
	 *  Слушатель события нажатия положительной кнопки
	 *  в диалоговом окне
	 *  
	 **************************************************
	 */
	private void deleteCurrencyAndExit(final Long id, final String shortname, final DialogInterface d, final int which) {

		// Получаем доступ к функциям поставщика
        ContentProviderClient client = Objects.requireNonNull(getContentResolver().acquireContentProviderClient(RateContract.contentUri));
        // getLocalContentProvider returns null unless the provider runs in this process, and
        // requireNonNull then throws. The cast assumes the provider behind RateContract is a
        // HomeBuhProvider.
        HomeBuhProvider hbProvider = (HomeBuhProvider) Objects.requireNonNull(client.getLocalContentProvider());

        // The argument named shortname is really the last path segment of the currency row just
        // saved, so it is parsed as that row's id. The first argument is the _id of the existing
        // row with list code 19.
        hbProvider.copyDebtsForCurrency(id, Long.parseLong(shortname));
        // The client is released only after copyDebtsForCurrency returns; if that call throws,
        // release is never reached.
        client.release();

		// Выходим из задачи
		finish();
	}



	/**************************************************
	 *  Слушатель события нажатия кнопки "Отменить"
	 *  (содержится в диалоговом окне
	 **************************************************
	 */
	private void onCancelDialog(DialogInterface d, int which) {
		finish();
	}

	
	

	/**************************************************
	 * Слушатель события нажатия кнопки "Записать"
	 * 
	 **************************************************
	 */
	private void saveCurrency(Intent intent, View v) {
		String selectedId0;
		int CurrencyRawId;


		// Проверяем правильность заполнения полей данными
		if ((nameEdit.getText().toString().trim().length()<1)||(fullNameEdit.getText().toString().trim().length()<1)||(shortNameEdit.getText().toString().trim().length()<1)) {
			// Если длина текста наименований валюты 0 - не принимаем данные
			if (nameEdit.getText().toString().trim().length()<1) {
				nameEdit.requestFocus();
			} else {
				if (fullNameEdit.getText().toString().trim().length()<1) {
					fullNameEdit.requestFocus();
				} else {
					if (shortNameEdit.getText().toString().trim().length()<1) {
						shortNameEdit.requestFocus();
					}
				}
			}
			// Focus goes to the first empty field in the order name, full name, short name before
			// the message is shown.
			final AlertDialog a = new AlertDialog.Builder(this)
			.setMessage(StringIds.emptyNameMessage)
			.setNeutralButton(StringIds.neutralButtonText, null)
			.show();
			a.setOwnerActivity(this);
			return;
		}

		final ContentValues values = new ContentValues();

		// Запоминаем редактируемые данные
		values.put("NameCurrency", nameEdit.getText().toString().trim());
		values.put("NameFull", fullNameEdit.getText().toString().trim());
		values.put("NameShort", shortNameEdit.getText().toString().trim());
		values.put("CurrencyList", currencyNameSpinner.getSelectedItemId());
		// Поле определяющее валюту по умолчанию
		values.put("CurDefault", defaultCheck.isChecked()?1:0);

		// Записываем НомерПользователем - позиция спинера + 1
		values.put("NumCurrencyUser", countSpinner.getSelectedItemPosition()+1);

        // The decimals spinners list 0..14 in order, so the position is the decimal count itself.
        values.put("CurrencyDecimals", currencyDecimalsSpinner.getSelectedItemPosition());

        values.put("RateDecimals", rateDecimalsSpinner.getSelectedItemPosition());

		// Записываем значения используемого (или действующего курса)
		if (!defaultCheck.isChecked()) {
			// Если не умолчанию -то проставляем метод расчета курса
			values.put("mRate", (rateSpinner.getSelectedItemPosition()==0)?1:0);
		}

		if (mode == 0) {
			// Режим правки. Если markedId есть в currency и он равен текущей валюте по умолчанию,
            // то заносим в HBState поле валюты по умолчанию
			String markedId=itemUri.getLastPathSegment();
            //noinspection ConstantConditions
            if(markedId.equals(((HBApp)getApplication()).getCurrencyId())) {
				((HBApp)getApplication()).setCurrencyShort(shortNameEdit.getText().toString().trim());
			}

			getContentResolver().update(itemUri, values, null, null);
		} else {
			// Режим вставки

			// Вставляем новую запись (должна быть только одна)...
			// ... Сначала узнаем выбранный идентификатор (кода в некоторых справочниках)
			selectedId0 = String.valueOf(currencyNameSpinner.getSelectedItemId());
			
			// Определяем - есть ли уже в справочнике пользователя записи с таким же ID кода валюты
			CurrencyRawId=findCurrencyId(selectedId0);
            // -1 means no row with this list code exists, so a new row is inserted. Otherwise the
            // existing row is updated by list code with Deleted set to 0, and its URI is built
            // from the id findCurrencyId returned.
            if(CurrencyRawId == -1) {
                // Если нет- вставляем новую
                //noinspection ConstantConditions
                itemUri = getContentResolver().insert(intent.getData(), values);
            } else {
                // Вместо вставки обновляем существующую запись ("раскрываем" удаленную):
                // - ставим признак удаления в поле Deleted в 0 и изменяем поля валюты данными
                // пользовательской записи (с аналогичным кодом валюты)
                values.put("Deleted", 0); // раскрываем

                getContentResolver().update(CurrencyContract.contentUri, values,
                        "CurrencyList = ?" /*where*/,
                        new String[]{selectedId0} /*selectArgs*/);
                // Получаем URI существующей записи
                itemUri=Uri.parse(CurrencyContract.contentUri+"/"+CurrencyRawId);
            }
		}
        // Упаковываем URI в Intent (для того, чтобы можно было вызывающей задаче понять,
        // что делали с данными в диалоге и перезапустить лоадер
		if(itemUri!=null) {

			// Only reached when editing, or when the insert returned a URI. If the insert returns
			// null, no result is set and the screen stays open. The caller reads the URI from the
			// result's action.
			setResult(RESULT_OK, new Intent().setAction(itemUri.toString()));


            if(defaultCheck.isChecked()){
                // Записывающейся валюты заносим в HBState сведение о текущей валюте по умолчанию
                ((HBApp) getApplication()).setDefaultCurrencyId(itemUri.getLastPathSegment());
                // А также заносим для признак использования прямого курса
                //остальным валютам - признак обратного
                String defaultCurrencyId = Long.toString(currencyNameSpinner.getSelectedItemId());
                // values1 sets mRate to 1 and values2 sets it to 0, matching rate spinner
                // positions 0 and 1. Each branch below covers one of four fixed list codes (1, 2,
                // 51, 153) and resets the flag on the other three. For example, a default of "2"
                // gives rows 153 and 1 mRate 1 and row 51 mRate 0. Any other default code leaves
                // every row unchanged. Keep this table in step with the preselection in
                // onItemSelected.
                ContentValues values1 = new ContentValues();
                ContentValues values2 = new ContentValues();
                values1.put("mRate", 1); // Прямой курс
                values2.put("mRate", 0); // Обратный курс
                // Обновляем для остальных валют флаги курса
                if (defaultCurrencyId.equals("1")) {
                    getContentResolver().update(CurrencyContract.contentUri, values2,
                            "CurrencyList=153" , null /*selectArgs*/);
                    getContentResolver().update(CurrencyContract.contentUri, values2,
                            "CurrencyList=51" , null /*selectArgs*/);
                    getContentResolver().update(CurrencyContract.contentUri, values2,
                            "CurrencyList=2" , null /*selectArgs*/);
                }
                if (defaultCurrencyId.equals("2")) {
                    getContentResolver().update(CurrencyContract.contentUri, values1,
                            "CurrencyList=153" , null /*selectArgs*/);
                    getContentResolver().update(CurrencyContract.contentUri, values1,
                            "CurrencyList=1" , null /*selectArgs*/);
                    getContentResolver().update(CurrencyContract.contentUri, values2,
                            "CurrencyList=51" , null /*selectArgs*/);
                }
                if (defaultCurrencyId.equals("51")) {
                    getContentResolver().update(CurrencyContract.contentUri, values1,
                            "CurrencyList=153" , null /*selectArgs*/);
                    getContentResolver().update(CurrencyContract.contentUri, values1,
                            "CurrencyList=1" , null /*selectArgs*/);
                    getContentResolver().update(CurrencyContract.contentUri, values1,
                            "CurrencyList=2" , null /*selectArgs*/);
                }
                if (defaultCurrencyId.equals("153")) {
                    getContentResolver().update(CurrencyContract.contentUri, values1,
                            "CurrencyList=1" , null /*selectArgs*/);
                    getContentResolver().update(CurrencyContract.contentUri, values2,
                            "CurrencyList=51" , null /*selectArgs*/);
                    getContentResolver().update(CurrencyContract.contentUri, values2,
                            "CurrencyList=2" , null /*selectArgs*/);
                }

            }
			// Если добавляем валюту с кодом 181
		    if(mode!=0) {
			    // Inserting list code 181 while a row with list code 19 exists asks whether to
			    // copy debts. The return leaves the screen open until the dialog is answered, and
			    // both buttons finish the activity. This path also skips the SMS journal update
			    // below.
			    if (currencyNameSpinner.getSelectedItemId() == 181) {

				    // Проверяем - есть ли в информационной базе пользователя валюта с кодом 19
                    String markedId = itemUri.getLastPathSegment();
				    final Cursor ccurs = getContentResolver().query(CurrencyContract.contentUri, null,
						    "CurrencyList=19",
						    null /*selectArgs*/, null);
                    if (ccurs != null) {
                        if (ccurs.moveToFirst()) {
                            // Курсор хранит ID в базе данных для валюты с кодом 19
                            Long id = ccurs.getLong(ccurs.getColumnIndex("_id"));
                            ccurs.close();
                            // The dialog is not cancelable, so Back cannot dismiss it. One of the
                            // two buttons must be pressed.
                            final AlertDialog a = new AlertDialog.Builder(this)
                                    .setCancelable(false)
                                    .setMessage(StringIds.copyDebtsMessage)
                                    .setPositiveButton(StringIds.positiveButtonText, (d, which) -> deleteCurrencyAndExit(id, markedId, d, which))
                                    .setNegativeButton(StringIds.negativeButtonText, (d, which) -> onCancelDialog(d, which))
                                    .show();
                            a.setOwnerActivity(this);
                            return;
                        } else {
                            ccurs.close();
                        }
                    }
			    }

            }

			if(fromJournal) {

				updateSmsCurrency(currencyNameSpinner.getSelectedItemId());
			}

            finish();
		}

	}



	/**************************************************
	 * Слушатель события нажатия кнопки "Отменить"
	 *  
	 **************************************************
	 */
	private void onCancelClick(View v) {
		finish();
	}


	/**
	 * vl is matched against Currency.CurrencyList. If no such row exists, the fallback is 8 decimals for
	 * typeValue "1" and 2 for any other value or null.
	 */
	private void loadDecimals(String typeValue, String vl){

        final ContentResolver cr = getContentResolver();
        // Получаем из записи валюты количество знаков после запятой для валюты и для курса
        final Cursor jCurs = cr.query(
                (CurrencyContract.contentUri),
	    		new String[]{"CurrencyDecimals", "RateDecimals"},

				"CurrencyList = ?"/*where*/,
                new String[]{vl} /*selectArgs*/, null);
        // The cursor is closed in both branches.
        if(jCurs != null && jCurs.getCount() > 0) {

            jCurs.moveToFirst();
            // Кол - во знаков после запятой для валюты
            currencyDecimalsSpinner.setSelection(jCurs.getInt(0));
            // Кол - во знаков после запятой для курса
            rateDecimalsSpinner.setSelection(jCurs.getInt(1));

            jCurs.close();
        }else{
            if(jCurs != null) {
                jCurs.close();
            }
            if(typeValue != null && typeValue.equals("1")){
                currencyDecimalsSpinner.setSelection(8);
                rateDecimalsSpinner.setSelection(8);
            }else{
                currencyDecimalsSpinner.setSelection(2);
                rateDecimalsSpinner.setSelection(2);
            }
        }
    }
	/**
	 * Stores the list code in SmsCurrency of journal row journalId.
	 */
	private void updateSmsCurrency(Long vl){
        final ContentValues upValues = new ContentValues();
        upValues.put("SmsCurrency", vl);

        getContentResolver().update(SMSJournalContract.contentUri, upValues, "_id= ? ",

                new String[]{String.valueOf(journalId)});

	}

	/**************************************************
	 *  Обновление надписей для списка выбора курса
	 * 
	 **************************************************
	 */
	private void updateRateLabels() {
		// Строим надпись для курса по умолчанию...
		// ...Получаем краткий код текущей валюты по умолчанию
		String defCurrency;
		if(!defaultCheck.isChecked()){
			// Queries the provider on every call, including each change to the short name text.
			defCurrency = getDefaultCurrencyShort();
			// ... затем заносим код текущей валюты и код редактируемой валюты
			// в поля строк с информацией о курсе
			@SuppressWarnings("unchecked")
			HashMap<String, String> val1 = (HashMap<String, String>) rateSpinner.getItemAtPosition(0);
			// The adapter's maps are changed in place, and notifyDataSetChanged below makes the
			// spinner redraw them. Position 0 reads relative to the default currency and position
			// 1 relative to the edited one.
			val1.put("Rate", "1 " + defCurrency);

			@SuppressWarnings("unchecked")
			HashMap<String, String> val2 = (HashMap<String, String>)	rateSpinner.getItemAtPosition(1);
			val2.put("Rate", "1 " + shortNameEdit.getText().toString());
			// Делаем доступным спинер для выбора курса
			rateSpinner.setEnabled(true);
		}else {
			// Если редактируемая/вносимая валюта используется по умолчанию - то
			// делаем не доступным спинер для выбора курса и убираем надписи
			// с информацией о курсе
			rateSpinner.setEnabled(false);

			@SuppressWarnings("unchecked")
			HashMap<String, String> val1 = (HashMap<String, String>) rateSpinner.getItemAtPosition(0);
			val1.put("Rate", "");
			@SuppressWarnings("unchecked")
			HashMap<String, String> val2 = (HashMap<String, String>)	rateSpinner.getItemAtPosition(1);
			val2.put("Rate", "");
		}

		// Устанавливаем текст значений в поле ввода курса
		rateAdapter.notifyDataSetChanged();
		// Обновляем сам Spinner
		rateSpinner.invalidate();
	}
	
	/**************************************************
	 * Служебная процедура получения краткого названия текущей
	 * валюты по умолчанию
	 * 
	 **************************************************
	 */
	private String getDefaultCurrencyShort() {
		String defCurShort="";
		final String[] defaultCurrencyProjection = {
				"_id",
				"NameCurrency",
				"NameFull",
				"NameShort"
		};
		// Получаем данные на курсор
		final Cursor curs =  getContentResolver().query(CurrencyContract.contentUri, defaultCurrencyProjection,
				"CurDefault=1" /*whereClause*/, null /*selectArgs*/, null);
		if (curs != null) {
			try{
				if (curs.moveToFirst()) {
					defCurShort=curs.getString(3);
				}
			}finally{
				curs.close();
			}
		}
		// Returns an empty string when no row has CurDefault=1 or the query fails.
		return defCurShort;
	}


    private void fillDecimalsSpinner(Spinner spinner) {

        ArrayList<HashMap<String, Integer>> ar = new ArrayList<>();
        HashMap<String, Integer> val;
        // Fifteen entries, 0 to 14, keyed by valueDecimals.
        for (int i = 0; i < 15; i++) {
            val = new HashMap<>();
            val.put("valueDecimals", i);
            ar.add(val);

        }
        SimpleAdapter dataAdapter = new SimpleAdapter(this, ar,
						android.R.layout.simple_spinner_item, new String[] { "valueDecimals" }, new int[] { android.R.id.text1 });

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// назначаем адаптер
		spinner.setAdapter(dataAdapter);
	}


	/**
	 * Set only when the intent carries idCurrency.
	 */
	int journalId = 0;
	boolean fromJournal = false;

    @Override
	public void initAfterLogin(Bundle savedInstanceState) {
		super.initAfterLogin(savedInstanceState);
		setTitle(StringIds.currencyEditorTitle);
		Intent intent = getIntent();

		// Устанавливаем разметку
		setContentView(LayoutIds.currencyEditorLayout);

		currencyNameSpinner = findViewById(ResourceIds.currencyListSpinner);
		countSpinner = findViewById(ResourceIds.currencyNumberSpinner);
        currencyDecimalsSpinner = findViewById(ResourceIds.currencyDecimalsSpinner);
        fillDecimalsSpinner(currencyDecimalsSpinner);

        rateDecimalsSpinner = findViewById(ResourceIds.rateDecimalsSpinner);
        fillDecimalsSpinner(rateDecimalsSpinner);

        rateSpinner = findViewById(ResourceIds.rateSpinner);

		ArrayList<HashMap<String, String>> ar = new ArrayList<>();
		HashMap<String, String> val = new HashMap<>();
		val.put("Rate", "");
		ar.add(val);
		val = new HashMap<>();
		val.put("Rate", "");
		ar.add(val);

		rateAdapter = new SimpleAdapter(this, ar,
						android.R.layout.simple_spinner_item, new String[] { "Rate" }, new int[] { android.R.id.text1 });
		
		rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rateSpinner.setAdapter(rateAdapter);
		
		// Устанавливаем ViewBinder для спинера курса
		final SimpleAdapter.ViewBinder countSpinnerBinder = (view, data, textRepresentation) -> {
			final TextView numView = (TextView) view;
			numView.setText(textRepresentation);
			
			return true;
		};
		rateAdapter.setViewBinder(countSpinnerBinder);

		nameEdit = findViewById(ResourceIds.currencyNameEdit);
	    nameEdit.setSelectAllOnFocus(true);
		fullNameEdit = findViewById(ResourceIds.currencyFullNameEdit);
	    fullNameEdit.setSelectAllOnFocus(true);
		shortNameEdit = findViewById(ResourceIds.currencyShortNameEdit);
	    shortNameEdit.setSelectAllOnFocus(true);

		
		currencyInfoText = findViewById(ResourceIds.currencyInfoText);
		defaultCheck = findViewById(ResourceIds.defaultCurrencyCheck);
		defaultCheck.setChecked(false);
		
		rateInfoText = findViewById(ResourceIds.rateInfoText);
	    	    
	    // Слушатель на флаг валюты по умолчанию
		defaultCheck.setOnCheckedChangeListener((v, b) -> {
            onDefaultChecked(v, b);
        });

	    // Слушатель на краткое название валюты
	    shortNameEdit.addTextChangedListener(new TextWatcher() {
	   		public void afterTextChanged(Editable s) {
	    		updateRateLabels();
	    	}
	   		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	}
	   		public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	} 
	    });
	    

		
		// Наполняем спинер стандартных названий валюты 
		
		final ContentResolver cr = getContentResolver();
		// In edit mode the subquery takes one argument, the edited row's id from the intent URI.
		final boolean editAction = Intent.ACTION_EDIT.equals(intent.getAction());
		// Получаем курсор стандартных валют
		final Cursor cCurs = cr.query(
				CurrencyListContract.contentUri, 
				currencyListProjection, 
				"not exists (" +
			      "select _id " +
			      "from currency " +
			      "where Deleted=0 and currency.currencylist=currencylist._id "+
						(editAction?
						" and currency._id<>?":
						"")+
			      ")" /*whereClause*/,
				editAction ?
						new String[] {Objects.requireNonNull(intent.getData()).getLastPathSegment()} :
						null /*selectArgs*/, null);
				
		// Создаём адаптер для спинера стандартных валют
		final SimpleCursorAdapter currencyAdapter = new SimpleCursorAdapter(this, 
				android.R.layout.simple_spinner_item, cCurs,
				new String[] {"NameCurrency"}, 
				new int[] {android.R.id.text1});
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
 		final String localAction = intent.getAction(); // Полученное действие
		currencyNameSpinner.setAdapter(currencyAdapter);
		currencyNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View itemSelected,
					int selectedItemPosition, long selectedId) {
				final Cursor curs=(Cursor)currencyNameSpinner.getSelectedItem();

				// Column 4 of currencyListProjection is NameTicker.
				currencyInfoText.setTextKeepState(getText(StringIds.tickerLabel)+ ": "+curs.getString(4));
				// Для новой валюты вставляем название автоматически.
				// При первом выборе после загрузки записи для правки названия не перезаписываем
				if (savedListId==null) {
					nameEdit.setTextKeepState(curs.getString(1));
					fullNameEdit.setTextKeepState(curs.getString(2));
					shortNameEdit.setTextKeepState(curs.getString(3));
					// Column 6 is CurrencyType and column 0 is the list entry's _id.
					loadDecimals(curs.getString(6), curs.getString(0));

				} else {
					savedListId=null;
				}
               // The rate preset runs only for inserts; an edited row keeps its stored mRate.
               if(Intent.ACTION_INSERT.equals(localAction)) { // Режим вставки
                // Ищем валюту по умолчанию...

                     String defaultCurrencyId= "";

                    final Cursor ccurs =  getContentResolver().query(CurrencyContract.contentUri, new String[]{"CurrencyList"},
                            "CurDefault=1" /*whereClause*/,
                            null /*selectArgs*/, null);
                    if (ccurs != null) {
                        try {
                            // defaultCurrencyId stays "" when there is no default row, and then no
                            // branch below matches.
                            if (ccurs.moveToFirst()) {
                                defaultCurrencyId = ccurs.getString(0);
                            }
                        } finally {
                            ccurs.close();
                        }
                    }

					// Insert mode only: the rate direction is preset so the new row gets the same
					// mRate that the save block writes for this default/new pair. For example,
					// default "1" with new code 153 selects position 1, which is saved as mRate 0,
					// the same as values2 for 153 there.
					if(defaultCurrencyId.equals("1") && (curs.getLong(0)==153 || curs.getLong(0)==51 || curs.getLong(0)==2)){
                        rateSpinner.setSelection(1);
                    }
                    if(defaultCurrencyId.equals("2") ){
                        if  (curs.getLong(0)==153 ||  curs.getLong(0)==1){
                            rateSpinner.setSelection(0);
                        }
                        if  (curs.getLong(0)==51){
                            rateSpinner.setSelection(1);
                        }
                    }
                    if(defaultCurrencyId.equals("51") && ( curs.getLong(0)==153 || curs.getLong(0)==1 || curs.getLong(0)==2)){
                        rateSpinner.setSelection(0);
                    }
                    if(defaultCurrencyId.equals("153") ){
                        if  (curs.getLong(0)==1){
                            rateSpinner.setSelection(0);
                        }
                        if  (curs.getLong(0)==51 || curs.getLong(0)==2  ){
                            rateSpinner.setSelection(1);
                        }
                    }
                    updateRateLabels();
                }

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	    // Слушатель на курс
		rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 @SuppressLint("SetTextI18n")
			 @Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (defaultCheck.isChecked()) {
					rateInfoText.setText("");
				} else {
					String curDef=getDefaultCurrencyShort();
					// The 30 is fixed sample text in the hint and is not read from any stored
					// rate.
					rateInfoText.setText(getText(StringIds.rateInfoPrefix).toString()+
							(rateSpinner.getSelectedItemPosition() == 0 ? 
									"1 "+curDef+"=30 "+shortNameEdit.getText().toString() : 
									"1 "+shortNameEdit.getText().toString()+"=30 "+curDef));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });
		
        // Номер валюты среди пользовательких
		ar = new ArrayList<>();
		int CurrentValuteRawCount=0;		
		// Создаём курсор
		final Cursor ccurs =cr.query(CurrencyContract.contentUri, new String[] {
				"NumCurrencyUser"
			}, null, null, null);
		if (ccurs != null) {
		try{
			// With no currency rows at all, this one will be the first, so it is forced to be the
			// default and the flag is locked.
			if(ccurs.getCount()==0){
				// Если курсор не имеет записей, то делаем валюту валютой по умолчанию
				defaultCheck.setChecked(true);
				defaultCheck.setEnabled(false);
			}
			int userCurrencyNumber = 0;
			//  Ищем наибольший номер пользовательской валюты
			ccurs.moveToFirst();
			// Finds the largest NumCurrencyUser; values of 0 or below leave the maximum at 0.
			for (int i=0;i<ccurs.getCount();i++) {
				userCurrencyNumber=ccurs.getInt(0);
				if(userCurrencyNumber>CurrentValuteRawCount) {
					CurrentValuteRawCount=userCurrencyNumber;
				}
				ccurs.moveToNext();
			}
		} finally {
			ccurs.close();
		}
		}else{
			// Если курсор не получен, то делаем валюту валютой по умолчанию
			defaultCheck.setChecked(true);
			defaultCheck.setEnabled(false);
		}
		
		// Builds entries "1".."max". For example, with a maximum of 3, insert mode appends "4" and
		// selects position 3, which is saved as NumCurrencyUser 4.
		for (int i=0;i<CurrentValuteRawCount;i++) {
			val = new HashMap<>();
			val.put("Num", Integer.toString(i+1));
			ar.add(val);
		}
				
		final SimpleAdapter countSpinnerAdapter = new SimpleAdapter(this, ar,
						android.R.layout.simple_spinner_item, new String[] { "Num" }, new int[] { android.R.id.text1 });
		countSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countSpinner.setAdapter(countSpinnerAdapter);
		// Устанавливаем ViewBinder для  spinner порядкового номера валюты среди пользовательских 
		final SimpleAdapter.ViewBinder currencySpinnerBinder = (view, data, textRepresentation) -> {
            final TextView numView = (TextView) view;
            numView.setText(textRepresentation);

            return true;
        };
		countSpinnerAdapter.setViewBinder(currencySpinnerBinder);
		
		if (Intent.ACTION_EDIT.equals(localAction)) {
			// Режим правки
			mode = 0;
            // Получаем URI
            itemUri = intent.getData();
		} else if (Intent.ACTION_INSERT.equals(localAction)) {
			// Режим вставки

			mode = 1;
		} else {
			// Ошибка запроса
			Log.e("HomeBuh", "Unknown action, exiting");
			finish();
			return;
		}
		
		// itemUri is non-null only in edit mode.
		if (itemUri != null) {
			// Режим правки (mode=0, localAction=Intent.ACTION_EDIT)
			
			// Получаем требуемую запись (курсор)
			final Cursor crs = getContentResolver().query(itemUri, currencyProjection, null, null, null);
			
			// A null cursor ends the activity. An empty cursor leaves the fields blank.
			if (crs == null) {
				Log.e("HomeBuh", "Record not found, exiting");
				finish();
				return;
			}

			// При удачном получении записи переполняем поля экрана значениями
			try {
				if (crs.moveToFirst()) {

					// Column 4 is CurDefault. A currency that is already the default cannot be
					// unchecked here.
					defaultCheck.setChecked((crs.getInt(4)==1)?true:false);
					// Если редактируемая валюта используется по умолчанию - то
					// делаем не доступным флаг умолчания
					if(defaultCheck.isChecked()){
						defaultCheck.setEnabled(false);
					}
					// Помещаем в переменную код валюты
					savedListId=crs.getLong(5);
					selectSpinnerById(currencyNameSpinner, crs.getLong(5));
					nameEdit.setTextKeepState(crs.getString(1));
					fullNameEdit.setTextKeepState(crs.getString(2));
					shortNameEdit.setTextKeepState(crs.getString(3));
					// Column 7 is NumCurrencyUser, stored 1-based.
					countSpinner.setSelection(crs.getInt(7)-1);
					// Column 6 is mRate: 0 maps to position 1 and any other value to position 0.
					rateSpinner.setSelection(crs.getInt(6)==0?1:0);
                    currencyDecimalsSpinner.setSelection(crs.getInt(8));
                    rateDecimalsSpinner.setSelection(crs.getInt(9));

				}
			} finally {
				crs.close();
			}
		} else {
			// Режим вставки (mode=1, localAction=Intent.ACTION_INSERT)
		
			// -- добавляем и выбираем следующий номер после наибольшего среди пользовательских валют

			final HashMap<String, String> hmap = new HashMap<>();
			// The entry added is max+1, the next free number, and it is preselected.
			hmap.put("Num", Integer.toString(ar.size()+1));
			ar.add(hmap);			
			
			countSpinnerAdapter.notifyDataSetChanged();
						
			countSpinner.setSelection(ar.size()-1);
			// -- программно выбираем валюту, заданную в ресурсах
            long countryId = Long.parseLong(getString(StringIds.defaultCurrencyListId));
			// Проверим - передан ли в intent код валюты
			if(intent.getIntExtra("idCurrency",-1) != -1) {
				// Если да, то используем его
				countryId = intent.getIntExtra("idCurrency", 0);
				fromJournal = true;
				journalId = intent.getIntExtra("idJournal",0);
			}

			selectSpinnerById(currencyNameSpinner, countryId);

            Cursor colAnaliz = (Cursor) currencyNameSpinner.getSelectedItem();

            // Column 6 is CurrencyType; the null check comes before equals. Type "1" gets 8
            // decimals, others 2, the same rule as loadDecimals.
            if(!colAnaliz.isNull(6) && colAnaliz.getString(6).equals("1")) {
                currencyDecimalsSpinner.setSelection(8);
                rateDecimalsSpinner.setSelection(8);
            }else{
                currencyDecimalsSpinner.setSelection(2);
                rateDecimalsSpinner.setSelection(2);
            }

		}

		// Applied after the record or defaults are loaded, so the saved field values replace them.
		if (savedInstanceState != null) {
			// Восстанавливаем сохранённое состояние полей
			defaultCheck.setChecked(savedInstanceState.getBoolean("curdef"));
			  selectSpinnerById(currencyNameSpinner, savedInstanceState.getLong("curlist"));
			  nameEdit.setTextKeepState(savedInstanceState.getString("curname", ""));
			  fullNameEdit.setTextKeepState(savedInstanceState.getString("curfull", ""));
			  shortNameEdit.setTextKeepState(savedInstanceState.getString("curshort", ""));
			  countSpinner.setSelection(savedInstanceState.getInt("curnumuser"));
			  rateSpinner.setSelection(savedInstanceState.getInt("curmrate"));
			  currencyDecimalsSpinner.setSelection(savedInstanceState.getInt("currencyDecimals"));
			  rateDecimalsSpinner.setSelection(savedInstanceState.getInt("rateDecimals"));
		}
		// Слушатель нажатия кнопки "Записать"
		final Button confirmButton = findViewById(ResourceIds.confirmButton);
		confirmButton.setOnClickListener(v -> saveCurrency(intent, v));
		// Слушатель нажатия кнопки "Отменить"
		final Button cancelButton = findViewById(ResourceIds.cancelButton);
		cancelButton.setOnClickListener(v -> onCancelClick(v));

	}



	@Override
	public void onBackPressed() {
		// callOnClick is used from API 15 on, performClick before that. Either way Back goes
		// through the cancel button's handler.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			findViewById(ResourceIds.cancelButton).callOnClick();
		} else {
			findViewById(ResourceIds.cancelButton).performClick();
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
		
	// The delete item exists only in edit mode. Its id 17 must match the check in
	// onOptionsItemSelected.
	if (mode == 0) {
		// Пункт меню "Удалить"
		menu.add(0, 17, 0, StringIds.deleteMenuTitle)
			.setShortcut('1', 'd')
			.setIcon(AppUtils.loanTypeId);
	}
	return true;
	}
	
	@Override
	protected void onDestroy() {
		if (currencyNameSpinner!=null) {
			final SimpleCursorAdapter curAdapter=(SimpleCursorAdapter)((Spinner)currencyNameSpinner).getAdapter();
			if (curAdapter!=null) {
				// changeCursor(null) closes the cursor the adapter holds, which is the list cursor
				// opened in initAfterLogin.
				curAdapter.changeCursor(null);
			}
		}
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == 17) {
			confirmDelete(itemUri);
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Предохранительное условие для случаев Unknown action
		if (defaultCheck!=null){
			// Сохраняем состояние полей
			outState.putBoolean("curdef", defaultCheck.isChecked());
			outState.putString("curname", nameEdit.getText().toString());
			outState.putString("curfull", fullNameEdit.getText().toString());
			outState.putString("curshort", shortNameEdit.getText().toString());
			outState.putLong("curlist", currencyNameSpinner.getSelectedItemId());
			outState.putInt("curnumuser", countSpinner.getSelectedItemPosition());
			outState.putInt("curmrate", rateSpinner.getSelectedItemPosition());
			outState.putInt("currencyDecimals", currencyDecimalsSpinner.getSelectedItemPosition());
			outState.putInt("rateDecimals", rateDecimalsSpinner.getSelectedItemPosition());

		}
	}


}
