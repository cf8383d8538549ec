package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

//******************************* Отчет - "Таблица курсов" ***********************************************************
@SuppressLint("SimpleDateFormat")
public class AccountBalanceReport extends
		TransactionListFragment2
{
	private static final String[] CUR_LIST_QUERY = { "_id"
			, "CurDefault"
			, "NameCurrency"
			, "NameFull"
			, "NameShort"
			, "NumCurrencyUser"
			, "mRate"
			, "CurrencyList"
	}; 

	String escapeJs (String s) {
		// Backslashes are escaped first, so the backslashes added for quotes are not doubled
		// again.
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'"); 
	}
	
	String escapeJsSingleQuote (String s) {
		return escapeHtmlQuotes(s).replace("'", "\\'"); 
	}

	String escapeHtml (String s) {
		return s.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	String escapeHtmlQuotes (String s) {
		return escapeHtml(s).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	String getString2 (int id) {
		if (context == null)
		    context = activity.getApplicationContext();
		return context.getString(id);
	}

	int extraCount = 0;
	@Override
	public String getPreferencesName() {
		return extraCount + super.getPreferencesName();
	}

	Context context = null; 
	private Boolean enabled = true;
	
	void writeRateTable (Writer s) throws IOException {
		BufferedReader br = null;
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		String cur = getString2(StringIds.rateTableTitle); 
		try {
			// If the asset cannot be read, the template stays empty and the formatted output is
			// empty. The context here was set by the getString2 call above.
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("rate_dinamic.htm")));
			while ( (line = br.readLine()) != null) {
				stringBuilder.append(line).append("\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				if (br!=null)
					br.close();
			} catch (IOException e) {
			}
		}
		
		StringBuilder DATA_LIST = new StringBuilder();
		StringBuilder CUR_LIST = new StringBuilder();
		StringBuilder RATE_LIST = new StringBuilder();
		StringBuilder CUR_LIST_ARR = new StringBuilder();
		StringBuilder ZAGLOVOK = new StringBuilder();
		
		StringBuilder RATE_LIST_SELECT = new StringBuilder();
		StringBuilder RATE_LIST_JOIN = new StringBuilder();
		StringBuilder RATE_LIST_GROUP_BY = new StringBuilder();

		Hashtable <String, String> cur_str = new Hashtable <String, String>();
		Hashtable <String, Double> cur_sum_last = new Hashtable <String, Double>(); 
		Hashtable <String, Integer> ptr_sum_current = new Hashtable <String, Integer>(); 
		Hashtable <String, String> cur_sum_last_str = new Hashtable <String, String>(); 
		List<String> listo = new ArrayList<String>();
		String cur1 = "";
		Cursor mCur = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, CUR_LIST_QUERY, null, null, null);
		if (mCur!=null) {
		  try {
    		while (mCur.moveToNext()){
    			// Only rows with CurDefault 0 become report columns. The default currency only
    			// supplies its short name in cur1, which is appended to every formatted rate.
    			if (mCur.getInt(1) == 0) {
    				cur_str.put(mCur.getString(0),mCur.getString(3));
    				cur_sum_last_str.put(mCur.getString(0),"");
    				listo.add(mCur.getString(0));
    				cur_sum_last.put(mCur.getString(0),0.0);
    				// Each currency id gets its own alias of the rate table, and its column is
    				// aliased "rate"+id. The lookups by getColumnIndex("rate"+prop) below depend
    				// on that exact alias.
    				RATE_LIST_SELECT.append(RATE_LIST_SELECT.toString().equals("")?"":",").append("r").append(mCur.getString(0)).append(".rate as rate").append(mCur.getString(0));
    				RATE_LIST_JOIN.append(" left join rate as r").append(mCur.getString(0)).append(" on r").append(mCur.getString(0)).append(".mydate=rate.mydate and r").append(mCur.getString(0)).append(".mycurrency=").append(mCur.getString(0)).append(" and r").append(mCur.getString(0)).append(".deleted=0");
    				RATE_LIST_GROUP_BY.append(",r").append(mCur.getString(0)).append(".rate ");
    			}
    			else {
    				cur1 = mCur.isNull(4) ? "" : mCur.getString(4);
    			}
    		}
		  } finally {
    		mCur.close();
		  }
		}
		
		// The filter's "mydate" is qualified as rate.mydate because every joined alias also has a
		// mydate column. Rows come newest date first, one per date.
		final String rateTableQuery = "select rate.MyDate," + RATE_LIST_SELECT.toString() + " from rate " + RATE_LIST_JOIN.toString() + " where rate.deleted=0 and " + (listFilter!=null?listFilter.replace("mydate","rate.mydate"):"1=1") + " group by rate.mydate " + RATE_LIST_GROUP_BY.toString() + " order by rate.mydate desc";
		
		ZAGLOVOK.append("<tr>\n");
		ZAGLOVOK.append("<td class=\"tt\" rowspan=2>").append(getString2(StringIds.dateColumn)).append("</td>");
		StringBuilder ZAGLOVOK2 = new StringBuilder("<tr>\n");
		for(String prop : listo) {
			ZAGLOVOK.append("<td class=\"tt\" colspan=2>").append(cur_str.get(prop)).append("</td>\n");
			ZAGLOVOK2.append("<td class=\"tt\">").append(getString2(StringIds.rateColumn)).append("</td>\n");
			ZAGLOVOK2.append("<td class=\"tt\">").append(getString2(StringIds.changeColumn)).append("</td>\n");
			if (CUR_LIST.length() == 0)
				CUR_LIST.append("'").append(escapeJs(cur_str.get(prop))).append("'");
			else 
				CUR_LIST.append(", '").append(escapeJs(cur_str.get(prop))).append("'");
		}
		ZAGLOVOK2.append("</tr>\n");
		ZAGLOVOK.append("</tr>\n").append(ZAGLOVOK2);
		
		ContentProviderClient client1 = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
		HomeBuhProvider provider1 = (HomeBuhProvider) client1.getLocalContentProvider();
		Cursor mCur1 = provider1.rawQuery(rateTableQuery);
		if (mCur1 != null) {
		try {
   		int max_progress;
    	String data_last_date = "";
   		max_progress = mCur1.getCount();
   		if (max_progress>0) {
   		  // the progress dialog is created on the UI thread; this thread waits until it is shown
   		  Runnable querying = new Runnable() {
   			  @Override
   			  public void run() {
   	  	          try {
   	  	            if (((BaseListActivity) activity).progressDialog!=null){
   	  	            	((BaseListActivity) activity).progressDialog.dismiss();
   	  	            }
   	 	            ((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
   	 	            ((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   	 	            ((BaseListActivity) activity).progressDialog.setMessage(getString2(StringIds.progressMessage));
   	 	            ((BaseListActivity) activity).progressDialog.setMax(max_progress);
   	 	            ((BaseListActivity) activity).progressDialog.show();
   	  	          } catch (Exception e) {
   	  	            ((BaseListActivity) activity).progressDialog = null;
   	  	          }
   			      // Inside the anonymous Runnable, "this" is the querying object, so this notify
   			      // wakes the thread waiting at querying.wait(). The caller holds that lock before
   			      // posting, so the notify cannot run before the wait starts.
   			      synchronized (this) {
   			        notify();
   			      }
   			  }
   		  };
   		  // Holding the lock before runOnUiThread lets the UI thread build and show the dialog
   		  // while this thread waits.
   		  synchronized (querying) {
		    activity.runOnUiThread(querying);
		    try {
				querying.wait();
			  } catch (InterruptedException e1) {
			    e1.printStackTrace();
			  }
		    }
   		}
    	while (mCur1.moveToNext()){
    		if (((BaseListActivity) activity).progressDialog!=null){
    			((BaseListActivity) activity).progressDialog.setProgress(mCur1.getPosition());
    		}
    		// A table row is written one cursor step late: the row for the previous (newer) date
    		// is finished only when the next (older) date is read. That is when its change can be
    		// computed.
    		if (!mCur1.isFirst()) {
    			ZAGLOVOK.append("<tr>");
    			ZAGLOVOK.append("<td class=\"tl\">").append(data_last_date).append("</td>"); 
    		}
    		DateFormat myDateFormat = android.text.format.DateFormat.getDateFormat(activity);
    		myDateFormat.setTimeZone(AppUtils.UTC_ZONE);
    		data_last_date = myDateFormat.format(new Date(mCur1.getLong(0)*1000L));
    		// The cursor is newest-first, so inserting at the front leaves the date list
    		// oldest-first for the script.
    		if (DATA_LIST.length()==0)
    			DATA_LIST = new StringBuilder("'" + escapeJs(data_last_date) + "'"); 
    		else
    			DATA_LIST.insert(0, "'" + escapeJs(data_last_date) + "', ");
    		
    		for(String prop : listo) {
    			double dd = mCur1.getDouble(mCur1.getColumnIndex("rate"+prop));
    			String rate_prop_dinamic_list_str = cur_sum_last_str.get(prop);
    			if (rate_prop_dinamic_list_str!=null) {
    				String z2 = "null";
    				if (dd!=0) {
    					z2 = String.valueOf(AppUtils.roundRate(activity, prop, dd, true));
    				}
    				// Values are prepended for the same reason as the dates. A zero rate becomes a
    				// JS null so the chart shows a gap.
    				if (rate_prop_dinamic_list_str.isEmpty())
    					rate_prop_dinamic_list_str = z2;
    				else
    					rate_prop_dinamic_list_str = z2 + ", " + rate_prop_dinamic_list_str;
    			}
    			cur_sum_last_str.put(prop, rate_prop_dinamic_list_str);
    			if (mCur1.isFirst()) {
    				ptr_sum_current.put(prop, mCur1.getColumnIndex("rate"+prop));
    				cur_sum_last.put(prop, dd);
    			} else {
					double dd2 = cur_sum_last.get(prop);
					if (dd2!=0) {
						ZAGLOVOK.append("<td class=\"tr\">").append(AppUtils.formatNumber(dd2, (Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(prop)).get(1))+cur1).append("</td>");
					} else
		    			ZAGLOVOK.append("<td class=\"tr\">").append("</td>");
					dd = mCur1.getDouble(ptr_sum_current.get(prop));
					// The change is the newer rate minus the older one. For example, newer 75.0
					// and older 74.5 give dd2 = -0.5, shown as 0.5.
					dd2 = dd - dd2;
					if (dd!=0 && cur_sum_last.get(prop)!=0)
						ZAGLOVOK.append("<td class=\"tr\">").append(AppUtils.formatNumber((dd2)*(-1), (Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(prop)).get(1))).append("</td>");
	    			else
		    			ZAGLOVOK.append("<td class=\"tr\">").append("</td>");
					cur_sum_last.put(prop, dd);
    			}
    		}
			ZAGLOVOK.append("</tr>\n");
			// The oldest date has no older row to compare with, so it gets its own row with an
			// empty change cell.
			if (mCur1.isLast()) {
				ZAGLOVOK.append("<tr>");
				DateFormat lastDateFormat = android.text.format.DateFormat.getDateFormat(activity);
				lastDateFormat.setTimeZone(AppUtils.UTC_ZONE);
				ZAGLOVOK.append("<td class=\"tl\">").append(lastDateFormat.format(new Date(mCur1.getLong(0)*1000L))).append("</td>"); 
				for(String prop : listo) {
	    			double dd = mCur1.getDouble(ptr_sum_current.get(prop));
					if (dd!=0) {
						ZAGLOVOK.append("<td class=\"tr\">").append(AppUtils.formatNumber(dd, (Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(prop)).get(1))+cur1).append("</td>");
					} else 
		    			ZAGLOVOK.append("<td class=\"tr\">").append("</td>");
					ZAGLOVOK.append("<td class=\"tr\">").append("</td>");
	    		}
				ZAGLOVOK.append("</tr>\n");
			}
    	}
		} finally {
    		mCur1.close();
		}
		}
		
		for(String prop : listo) {
			int decimals2 = (Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(prop)).get(1);
			if (CUR_LIST_ARR.length()==0)
				CUR_LIST_ARR.append(decimals2);
			else
				CUR_LIST_ARR.append(", ").append(decimals2);
			if (RATE_LIST.length()==0) {
				if (cur_sum_last_str.get(prop)!=null) {
					RATE_LIST.append("[").append(cur_sum_last_str.get(prop)).append("]");
				}
			}
			else {
				if (cur_sum_last_str.get(prop)!=null)
					RATE_LIST.append(", ").append("[").append(cur_sum_last_str.get(prop)).append("]");
			}
		}
		// With no rate rows, the date list becomes a single empty string rather than nothing.
		if (DATA_LIST.length()==0)
			DATA_LIST = new StringBuilder("''");
		
		// The template's format specifiers must match these eleven arguments in this order.
		String stringData = new StringBuilder(String.format(
				stringBuilder.toString(),
				cur,
				cur,
				getString2(StringIds.rateReportLabel),
				getString2(StringIds.rateReportHint),
				AppUtils.currencyPrefix ? "%_NUMBER" : "NUMBER_%",
				CUR_LIST_ARR.toString(),
				cur1,
				DATA_LIST.toString(),
				CUR_LIST.toString(),
				RATE_LIST.toString(),
				ZAGLOVOK.toString())).toString();

		s.write(stringData);
		cur_sum_last_str.clear();
		// The caller's writer is closed here, so nothing more can be written to it afterwards.
		s.close();
		client1.release();
	}
	
}
