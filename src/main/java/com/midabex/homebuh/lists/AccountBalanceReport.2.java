package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleAdapter;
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
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class AccountBalanceReport extends TransactionListFragment2 {
	/**
	 * The column order matters, because rows are read by position: 0 is _id, 1 is CurDefault, 3 is
	 * NameFull, 4 is NameShort and 6 is mRate.
	 */
	private static final String[] CURRENCY_COLUMNS = {"_id", "CurDefault", "NameCurrency", "NameFull", "NameShort", "NumCurrencyUser",
			"mRate", "CurrencyList"};
	public SimpleAdapter adapter = null;
	Context context = null;
	private Boolean enabled = true;

	void writeReport(Writer out) throws IOException {
		{
			StringBuilder proto = new StringBuilder();
			String title = getString2(StringIds.report_title), line;
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(context.getAssets().open("group_by_date.htm")));
				while ((line = in.readLine()) != null) {
					proto.append(line).append("\n");
				}
			} catch (IOException ignore) {
			} finally {
				if (in != null) try {
					in.close();
				} catch (IOException ignore) {
				}
			}

			StringBuilder out_CB_labels = new StringBuilder(), out_CB_data = new StringBuilder(), out_CB_labels_CR = new StringBuilder(), out_CB_data_CR = new StringBuilder();
			StringBuilder Y_axis = new StringBuilder(), Y_labels = new StringBuilder(), dec = new StringBuilder();
			StringBuilder symbols = new StringBuilder();
			long bd = listFilter.getLong("groupbydate");
			int type = 1;
			// bd below 1 means no grouping, 1 means by month, and anything higher means by year.
			if (bd < 1) type = -1;  // нет группировки
			else if (bd == 1) type = 0; // группировка по месяцам
			else type = 1; // группировка по годам

			// With no grouping the raw mydate is used, so each distinct timestamp becomes its own
			// row. Month grouping turns a mid-month timestamp into epoch seconds of 00:00 UTC on
			// the 1st. Year truncation applies only when bd is exactly 2.
			String groupby_str = "mydate";
			if (type == 0)
				groupby_str = "CAST(strftime('%s',strftime('%Y-%m-01',mydate,'unixepoch')) as long)";
			else if (bd == 2)
				groupby_str = "CAST(strftime('%s',strftime('%Y-01-01',mydate,'unixepoch')) as long)";
			StringBuilder body = new StringBuilder();
			StringBuilder rows = new StringBuilder(), select_money_sum = new StringBuilder(), join = new StringBuilder(), select_money_sum_CR = new StringBuilder(), join_CR = new StringBuilder(), select_money_sum_Debts = new StringBuilder(), join_Debts = new StringBuilder(), m = new StringBuilder();
			Hashtable<String, String> prefix_list = new Hashtable<String, String>(); // полные названия всех валют
			Hashtable<String, String> postfix_list = new Hashtable<String, String>();
			Hashtable<String, Double> sum_list = new Hashtable<String, Double>();
			Hashtable<String, Double> sum_list_inc = new Hashtable<String, Double>();
			Hashtable<String, Integer> cur_inds = new Hashtable<String, Integer>();
			Hashtable<String, String> y_labels_str = new Hashtable<String, String>();
			Hashtable<String, String> Y_axis_str = new Hashtable<String, String>();
			// Stored dates and the strftime grouping are UTC epoch seconds, so labels are
			// formatted in UTC to land on the same day.
			DateFormat df = android.text.format.DateFormat.getDateFormat(activity);
			df.setTimeZone(AppUtils.UTC_ZONE);
			Date d = new Date();
			String labels = "";
			if (bd == 0) {
				labels = df.format(d);
			} else if (type == 0) {
				// pendingFileNames is indexed by getMonth(), which runs 0 to 11.
				labels = AppUtils.pendingFileNames[d.getMonth()] + android.text.format.DateFormat.format(" yyyy", d);
			} else {
				labels = "" + android.text.format.DateFormat.format("yyyy", d);
			}
			// This is a quoted JS string, used as the chart label for a currency that has no rows.
			labels = "\"" + escapeJs(labels) + "\"";

			List<String> list_id = new ArrayList<String>();
			Cursor cur = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.CONTENT_URI, CURRENCY_COLUMNS, null, null, null);
			if (cur != null) {
				try {
					if (m.toString().equals("")) {
						// A rep_cur of 0 shows every currency in its own column. Any other value
						// shows one column converted to the default currency.
						if (listFilter.getLong("rep_cur") == 0) { // все валюты
							while (cur.moveToNext()) {
								String NameTicker = "";
								// NameTicker stays empty when the CurrencyList id matches no row.
								Cursor cur_cl = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.CONTENT_URI, null, "currencylist._id = " + cur.getString(cur.getColumnIndex("CurrencyList")), null, null);
								if (cur_cl != null) {
									if (cur_cl.moveToFirst()) {
										NameTicker = cur_cl.getString(cur_cl.getColumnIndex("NameTicker"));
									}
									cur_cl.close();
								}
								if (Y_axis.length() == 0) {
									Y_axis = new StringBuilder("'" + escapeJs(cur.getString(cur.getColumnIndex("NameShort"))) + "'");
								} else {
									Y_axis.append(", '");
									Y_axis.append(escapeJs(cur.getString(cur.getColumnIndex("NameShort"))));
									Y_axis.append("'");
								}
								if (Y_labels.length() == 0) {
									Y_labels = new StringBuilder("'" + escapeJs(NameTicker) + "'");
								} else {
									Y_labels.append(", '");
									Y_labels.append(escapeJs(NameTicker));
									Y_labels.append("'");
								}
								if (symbols.length() == 0) {
									symbols = new StringBuilder("'" + escapeJs(cur.getString(cur.getColumnIndex("NameCurrency"))) + "'");
								} else {
									symbols.append(", '");
									symbols.append(escapeJs(cur.getString(cur.getColumnIndex("NameCurrency"))));
									symbols.append("'");
								}
								// The full name heads the table columns, and the short name is the
								// suffix printed after each amount.
								prefix_list.put(cur.getString(0), cur.getString(3));
								postfix_list.put(cur.getString(0), cur.getString(4));
								sum_list.put(cur.getString(0), 0.);
								sum_list_inc.put(cur.getString(0), 0.);
								list_id.add(cur.getString(0));
								m.append(m.toString().equals("") ? "" : ",");
								// Each currency gets its own aliased self-join, limited to that
								// numcurrency and not deleted. So sum(exN.money) yields a separate
								// moneyN column, and the outer query sums those across the union
								// branches.
								m.append("sum(money").append(cur.getString(0)).append(") as money").append(cur.getString(0));
								select_money_sum.append(select_money_sum.toString().equals("") ? "" : ",");
								select_money_sum.append("sum(ex").append(cur.getString(0)).append(".money) as money").append(cur.getString(0));
								join.append(" left join expenses ex").append(cur.getString(0)).append(" on expenses._id=ex").append(cur.getString(0)).append("._id and ").append(" ex").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and ex").append(cur.getString(0)).append(".deleted=0");
								select_money_sum_CR.append(select_money_sum_CR.toString().equals("") ? "" : ",");
								select_money_sum_CR.append("sum(cr").append(cur.getString(0)).append(".money) as money").append(cur.getString(0));
								join_CR.append(" left join CreditorsBack cr").append(cur.getString(0)).append(" on CreditorsBack._id=cr").append(cur.getString(0)).append("._id and ").append(" cr").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and cr").append(cur.getString(0)).append(".deleted=0");
								select_money_sum_Debts.append(select_money_sum_Debts.toString().equals("") ? "" : ",");
								select_money_sum_Debts.append("sum(dt").append(cur.getString(0)).append(".money) as money").append(cur.getString(0));
								join_Debts.append(" left join Debtors dt").append(cur.getString(0)).append(" on Debtors._id=dt").append(cur.getString(0)).append("._id and ").append(" dt").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and dt").append(cur.getString(0)).append(".deleted=0");
							}
						} else { // в валюте по умолчанию
							while (cur.moveToNext()) {
								// Only the CurDefault currency gets a report column, but every
								// currency still adds its terms to the sums below, because those
								// appends are outside this check.
								if (cur.getInt(1) != 0) {
									Cursor cur_cl = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.CONTENT_URI, null, "currencylist._id = " + cur.getString(cur.getColumnIndex("CurrencyList")), null, null);
									String NameTicker = "";
									if (cur_cl != null) {
										if (cur_cl.moveToFirst()) {
											NameTicker = cur_cl.getString(cur_cl.getColumnIndex("NameTicker"));
										}
										cur_cl.close();
									}
									if (Y_axis.length() == 0) {
										Y_axis = new StringBuilder("'" + escapeJs(cur.getString(cur.getColumnIndex("NameShort"))) + "'");
									} else {
										Y_axis.append(", '");
										Y_axis.append(escapeJs(cur.getString(cur.getColumnIndex("NameShort"))));
										Y_axis.append("'");
									}
									if (Y_labels.length() == 0) {
										Y_labels = new StringBuilder("'" + escapeJs(NameTicker) + "'");
									} else {
										Y_labels.append(", '");
										Y_labels.append(escapeJs(NameTicker));
										Y_labels.append("'");
									}
									if (symbols.length() == 0) {
										symbols = new StringBuilder("'" + escapeJs(cur.getString(cur.getColumnIndex("NameCurrency"))) + "'");
									} else {
										symbols.append(", '");
										symbols.append(escapeJs(cur.getString(cur.getColumnIndex("NameCurrency"))));
										symbols.append("'");
									}
									postfix_list.put(cur.getString(0), cur.isNull(4) ? "" : cur.getString(4));
									prefix_list.put(cur.getString(0), cur.getString(3));
									sum_list.put(cur.getString(0), 0.);
									sum_list_inc.put(cur.getString(0), 0.);
									list_id.add(cur.getString(0));
								}
								m.append(m.toString().equals("") ? "" : ",");
								m.append("sum(money").append(cur.getString(0)).append(") as money").append(cur.getString(0));
								select_money_sum.append(select_money_sum.toString().equals("") ? "" : "+");
								select_money_sum.append("sum(ifnull(ex").append(cur.getString(0)).append(".money,0)");
								// A non-default currency is converted into the default one. With
								// mRate (column 6) at 0 it is multiplied by the row rate, and a
								// null rate gives 0. Otherwise it is divided by the rate, and a
								// null rate leaves the amount as is. For money 100 and rate 2 this
								// gives 200 or 50. The terms are joined with "+" into one
								// converted total.
								select_money_sum.append(cur.getInt(1) == 0 ? cur.getInt(6) == 0 ? "*ifnull(ex" + cur.getString(0) + ".rate,0)" : "*1.0/ifnull(ex" + cur.getString(0) + ".rate,1)" : "");
								select_money_sum.append(") ");
								join.append(" left join expenses ex").append(cur.getString(0)).append(" on expenses._id=ex").append(cur.getString(0)).append("._id and ").append(" ex").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and ex").append(cur.getString(0)).append(".deleted=0");
								select_money_sum_CR.append(select_money_sum_CR.toString().equals("") ? "" : "+");
								select_money_sum_CR.append("sum(ifnull(cr").append(cur.getString(0)).append(".money,0)");
								select_money_sum_CR.append(cur.getInt(1) == 0 ? cur.getInt(6) == 0 ? "*ifnull(cr" + cur.getString(0) + ".rate,0)" : "*1.0/ifnull(cr" + cur.getString(0) + ".rate,1)" : "");
								select_money_sum_CR.append(") ");
								join_CR.append(" left join CreditorsBack cr").append(cur.getString(0)).append(" on CreditorsBack._id=cr").append(cur.getString(0)).append("._id and ").append(" cr").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and cr").append(cur.getString(0)).append(".deleted=0");
								select_money_sum_Debts.append(select_money_sum_Debts.toString().equals("") ? "" : "+");
								select_money_sum_Debts.append("sum(ifnull(dt").append(cur.getString(0)).append(".money,0)");
								select_money_sum_Debts.append(cur.getInt(1) == 0 ? cur.getInt(6) == 0 ? "*ifnull(dt" + cur.getString(0) + ".rate,0)" : "*1.0/ifnull(dt" + cur.getString(0) + ".rate,1)" : "");
								select_money_sum_Debts.append(") ");
								join_Debts.append(" left join Debtors dt").append(cur.getString(0)).append(" on Debtors._id=dt").append(cur.getString(0)).append("._id and ").append(" dt").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and dt").append(cur.getString(0)).append(".deleted=0");
							}
							// The single converted total is aliased to the first key of sum_list,
							// which in this branch holds only the default currency. If no currency
							// has CurDefault set, sum_list is empty and toArray()[0] throws
							// ArrayIndexOutOfBoundsException.
							select_money_sum.append(" as money").append(sum_list.keySet().toArray()[0]);
							select_money_sum_CR.append(" as money").append(sum_list.keySet().toArray()[0]);
							select_money_sum_Debts.append(" as money").append(sum_list.keySet().toArray()[0]);
							// This replaces the per-currency list built in the loop, so the outer
							// select sums just the one converted column.
							m = new StringBuilder("sum(money" + sum_list.keySet().toArray()[0] + ") as money" + sum_list.keySet().toArray()[0]);
						}
					}
				} finally {
					cur.close();
				}
			}
			// The outer select regroups by mydate, because the same period can come from the
			// expense, creditor and debtor branches. Under UNION, fully identical rows from
			// different branches collapse into one before this sum.
			rows.append("select mydate,").append(m).append(" from (");
			// Replacing mydate qualifies the column with its table, since several joined tables
			// have it. The date goes first because rows are read with getLong(0) as epoch seconds.
			select_money_sum.insert(0, groupby_str.replace("mydate", "expenses.mydate") + " as mydate,");
			// With user at 0, only accounts of the current user are included. Without filterSql,
			// the condition is 1=1.
			rows.append("select ").append(select_money_sum).append(" from accounts,category left join category as c on category.parent=c._id, expenses left join units on units._id=expenses.unit ").append(join).append(" where accounts.deleted=0 and expenses.deleted=0 and accounts._id=expenses.account and expenses.category=category._id and ").append(filterSql != null ? filterSql.replace("mydate", "expenses.mydate") : "1=1").append(listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getUserId() : "").append(" group by ").append(groupby_str.replace("mydate", "expenses.mydate"));  //обычные расходы
			// Creditor repayments and debtor records are added as extra expense branches. With
			// "skip done cred", records with DebtStatus 1 are left out.
			if (listFilter.getBoolean("usecred")) {
				select_money_sum_CR.insert(0, groupby_str.replace("mydate", "CreditorsBack.mydate") + " as mydate,");
				rows.append(" UNION ");
				rows.append("select ").append(select_money_sum_CR).append(" from accounts,Category,Creditors,CreditorsBack ").append(join_CR).append(" where accounts.deleted=0 and Creditors.deleted=0 and CreditorsBack.deleted=0 and accounts._id=Creditors.account and CreditorsBack.CiklCred=Creditors._id and Creditors.Category=Category._id and ").append(filterSql != null ? filterSql.replace("mydate", "CreditorsBack.mydate") : "1=1").append(listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getUserId() : "").append(listFilter.getBoolean("skip done cred") ? " and Creditors.DebtStatus<>1" : "").append(" group by ").append(groupby_str.replace("mydate", "CreditorsBack.mydate")); // возврат кредиторки
				select_money_sum_Debts.insert(0, groupby_str.replace("mydate", "Debtors.mydate") + " as mydate,");
				rows.append(" UNION ");
				rows.append("select ").append(select_money_sum_Debts).append(" from accounts,Category,Debtors ").append(join_Debts).append(" where accounts.deleted=0 and Debtors.deleted=0 and accounts._id=Debtors.account and Debtors.Category=Category._id and ").append(filterSql != null ? filterSql.replace("mydate", "Debtors.mydate") : "1=1").append(listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getUserId() : "").append(listFilter.getBoolean("skip done cred") ? " and Debtors.DebtStatus<>1" : "").append(" group by ").append(groupby_str.replace("mydate", "Debtors.mydate")); // дебиторка
			}
			body.append("<div class='title_str'>");
			body.append(getString2(StringIds.expenses_title));
			body.append("</div>\n");
			body.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
			body.append("<tr>\n");
			body.append("<td class=\"tt\">");
			body.append(getString2(StringIds.date_column));
			body.append("</td>");
			rows.append(") group by mydate order by 1");
			for (String k : list_id) {
				body.append("<td class=\"tt\">");
				body.append(prefix_list.get(k));
				body.append("</td>\n");
			}
			body.append("</tr>\n");
			// The client gives direct access to the provider's rawQuery. It is released only after
			// the output is written.
			ContentProviderClient client = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.CONTENT_URI);
			HomeBuhProvider db = (HomeBuhProvider) client.getLocalContentProvider();
			cur = db.rawQuery(rows.toString());
			long dfirst = 0, dlast = 0;
			if (cur != null) {
				try {
					final int length = cur.getCount();
					if (length > 0) {
						Runnable r = new Runnable() {
							public void run() {
								try {
									// If the activity can no longer show a dialog, progressDialog
									// is left null and the row loop skips progress updates.
									if (((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
									((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
									((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									((BaseListActivity) activity).progressDialog.setMessage(getString2(StringIds.please_wait));
									((BaseListActivity) activity).progressDialog.setMax(length);
									((BaseListActivity) activity).progressDialog.show();
								} catch (Exception ignore) {
									((BaseListActivity) activity).progressDialog = null;
								}
								synchronized (this) {
									notify();
								}
							}
						};
						// The worker holds r's monitor while posting, so the notify in run()
						// cannot happen before wait() releases it and the wakeup is not lost.
						synchronized (r) {
							activity.runOnUiThread(r);
							try {
								r.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					while (cur.moveToNext()) {
						if (((BaseListActivity) activity).progressDialog != null)
							((BaseListActivity) activity).progressDialog.setProgress(cur.getPosition());
						body.append("<tr>");
						// mydate is in seconds, so 86400 becomes 86,400,000 ms.
						Date date = new Date(cur.getLong(0) * 1000);
						// Rows are ordered by date, so the first and last rows bound the range.
						if (cur.isFirst()) {
							dfirst = cur.getLong(0);
						}
						if (cur.isLast()) {
							dlast = cur.getLong(0);
						}
						String my_label = "";
						if (bd == 0)
							my_label = df.format(date);
						else if (type == 0)
							my_label = AppUtils.pendingFileNames[date.getMonth()] + android.text.format.DateFormat.format(" yyyy", date);
						else
							my_label = "" + android.text.format.DateFormat.format("yyyy", date);
						body.append("<td class=\"tl\">");
						body.append(my_label);
						body.append("</td>");
						for (String k : list_id) {//по валютам
							// Column indexes are looked up once on the first row and cached per
							// currency. The income cursor refreshes them on its own first row.
							if (cur.isFirst())
								cur_inds.put(k, cur.getColumnIndex("money" + k));
							double cell_value = cur.getDouble(cur_inds.get(k));
							// A zero amount is shown as an empty cell rather than 0.
							if (cell_value != 0) {
								body.append("<td class=\"tr\">");
								body.append(AppUtils.formatNumber(cell_value, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
								body.append(" ");
								body.append(postfix_list.get(k));
								body.append("</td>");
							} else {
								body.append("<td class=\"tr\"></td>");
							}
							String y_label = y_labels_str.get(k);
							y_labels_str.put(k, y_label != null && !y_label.isEmpty() ? y_label + ", " + "\"" + escapeJs(my_label) + "\"" : "\"" + escapeJs(my_label) + "\"");
							String y_axis = Y_axis_str.get(k);
							// Totals and chart values accumulate the applyRate result, while the
							// row cell shows the raw summed value, so a footer can differ from its
							// column's visible sum.
							double value_rate = AppUtils.applyRate(activity, k, cell_value, false);
							Y_axis_str.put(k, y_axis != null && !y_axis.isEmpty() ? y_axis + ", " + value_rate : String.valueOf(value_rate));
							sum_list.put(k, value_rate + sum_list.get(k));
						}
						body.append("</tr>\n");
					}
					body.append("<tr>");
					body.append("<td class=\"tfc\">");
					// The footer's first cell shows the row count, not a label.
					body.append(cur.getCount());
					body.append("</td>");
					for (String k : list_id) {
						double v = sum_list.get(k);
						if (v != 0) {
							body.append("<td class=\"tfr\">");
							body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
							body.append(" ");
							body.append(postfix_list.get(k));
							body.append("</td>");
						} else {
							body.append("<td class=\"tfr\"></td>");
						}
					}
					body.append("</tr>\n");
				} finally {
					cur.close();
				}
			}
			body.append("</table>");
			// k1 counts currencies whose decimals went into dec. It is shared with the income loop
			// below. The expense loop already brings it to list_id.size(), so dec ends with
			// exactly one entry per currency.
			int k1 = 0;
			for (String k : list_id) {
				String labels_str = y_labels_str.get(k);
				String y_axis_str = Y_axis_str.get(k);
				int decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0);
				boolean go = true;
				if (k1 == list_id.size()) {
					go = false;
				} else {
					k1++;
				}
				if (go) {
					if (dec.length() == 0) {
						dec.append(decimals);
					} else {
						dec.append(", ").append(decimals);
					}
				}
				// A currency with no rows still gets today's label and a single 0, so the chart
				// arrays stay aligned with Y_labels and symbols.
				if (labels_str == null) labels_str = labels;
				if (y_axis_str == null) y_axis_str = "0";

				if (out_CB_labels.length() == 0) {
					out_CB_labels = new StringBuilder("[" + labels_str + "]");
				} else {
					out_CB_labels.append(", [").append(labels_str).append("]");
				}
				if (out_CB_data.length() == 0) {
					out_CB_data = new StringBuilder("[" + y_axis_str + "]");
				} else {
					out_CB_data.append(", [").append(y_axis_str).append("]");
				}
			}
			// The maps are cleared so the income pass builds its chart series from scratch.
			y_labels_str.clear();
			Y_axis_str.clear();
			// заполним доходы
			body.append("<div class='title_str'>");
			body.append(getString2(StringIds.incomes_title));
			body.append("</div>\n");
			// для доходов кредиторы и дебиторы меняются местами
			rows = new StringBuilder(rows.toString().replace("expenses", "incomes").replace("CreditorsBack", Pattern.quote("+++++++")).replace("Creditors", Pattern.quote("_______")).replace("Debtors", "Creditors").replace(Pattern.quote("_______"), "Debtors").replace(Pattern.quote("+++++++"), "DebtorsBack").replace("CiklCred", "CiklDebt"));
			body.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
			body.append("<tr>\n");
			body.append("<td class=\"tt\">");
			body.append(getString2(StringIds.date_column));
			body.append("</td>");
			for (String k : list_id) {
				body.append("<td class=\"tt\">");
				body.append(prefix_list.get(k));
				body.append("</td>\n");
			}
			body.append("</tr>\n");
			// A plain spinner covers the income query, which may run for a while before its row
			// count is known.
			Runnable r = new Runnable() {
				public void run() {
					try {
						if (((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
						((BaseListActivity) activity).progressDialog = null;
						((BaseListActivity) activity).progressDialog = ProgressDialog.show(activity, "", getString2(StringIds.please_wait));
					} catch (Exception ignore) {
						((BaseListActivity) activity).progressDialog = null;
					}
					synchronized (this) {
						notify();
					}
				}
			};
			synchronized (r) {
				activity.runOnUiThread(r);
				try {
					r.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			cur = db.rawQuery(rows.toString());
			Cursor cur_rep = cur;
			if (cur_rep != null) {
				try {
					final int length = cur_rep.getCount();
					if (length > 0) {
						Runnable r_go = new Runnable() {
							public void run() {
								try {
									if (((BaseListActivity) activity).progressDialog != null)
										((BaseListActivity) activity).progressDialog.dismiss();
									((BaseListActivity) activity).progressDialog = null;
									((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
									((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									((BaseListActivity) activity).progressDialog.setMessage(getString2(StringIds.please_wait));
									((BaseListActivity) activity).progressDialog.setMax(length);
									((BaseListActivity) activity).progressDialog.show();
								} catch (Exception ignore) {
									((BaseListActivity) activity).progressDialog = null;
								}
								synchronized (this) {
									notify();
								}
							}
						};
						synchronized (r_go) {
							activity.runOnUiThread(r_go);
							try {
								r_go.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					while (cur_rep.moveToNext()) {
						if (((BaseListActivity) activity).progressDialog != null)
							((BaseListActivity) activity).progressDialog.setProgress(cur_rep.getPosition());
						body.append("<tr>");
						Date date = new Date(cur_rep.getLong(0) * 1000);

						// The date range merges both passes, taking the earliest first row and the
						// latest last row. A dfirst of 0 means the expense query returned no rows.
						if (cur_rep.isFirst() && (dfirst == 0 || cur_rep.getLong(0) < dfirst)) dfirst = cur_rep.getLong(0);
						if (cur_rep.isLast() && cur_rep.getLong(0) > dlast) dlast = cur_rep.getLong(0);
						String my_label = "";
						if (bd == 0)
							my_label = df.format(date);
						else if (type == 0)
							my_label = AppUtils.pendingFileNames[date.getMonth()] + android.text.format.DateFormat.format(" yyyy", date);
						else
							my_label = "" + android.text.format.DateFormat.format("yyyy", date);
						body.append("<td class=\"tl\">");
						body.append(my_label);
						body.append("</td>");
						for (String k : list_id) {
							if (cur_rep.isFirst())
								cur_inds.put(k, cur_rep.getColumnIndex("money" + k));
							double cell_value = cur_rep.getDouble(cur_inds.get(k));
							if (cell_value != 0) {
								body.append("<td class=\"tr\">");
								body.append(AppUtils.formatNumber(cell_value, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
								body.append(" ");
								body.append(postfix_list.get(k));
								body.append("</td>");
							} else {
								body.append("<td class=\"tr\"></td>");
							}
							String y_label = y_labels_str.get(k);
							y_labels_str.put(k, y_label != null && !y_label.isEmpty() ? y_label + ", " + "\"" + escapeJs(my_label) + "\"" : "\"" + escapeJs(my_label) + "\"");
							String y_axis = Y_axis_str.get(k);
							double value_rate = AppUtils.applyRate(activity, k, cell_value, false);
							Y_axis_str.put(k, y_axis != null && !y_axis.isEmpty() ? y_axis + ", " + value_rate : String.valueOf(value_rate));
							sum_list_inc.put(k, value_rate + sum_list_inc.get(k));
						}
						body.append("</tr>\n");
					}
					body.append("<tr>");
					body.append("<td class=\"tfc\">");
					body.append(cur_rep.getCount());
					body.append("</td>");
					for (String k : list_id) {
						double v = sum_list_inc.get(k);
						if (v != 0) {
							body.append("<td class=\"tfr\">");
							body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
							body.append(" ");
							body.append(postfix_list.get(k));
							body.append("</td>");
						} else {
							body.append("<td class=\"tfr\"></td>");
						}
					}
					body.append("</tr>\n");
				} finally {
					cur_rep.close();
				}
			}
			String DateFirst = "", DateLast = "";
			if (dfirst != 0) {
				DateFirst = df.format(new Date(dfirst * 1000));
				DateLast = df.format(new Date(dlast * 1000));
			}
			body.append("</table>");

			// выведем итоги
			body.append("<br><br><big><strong>");
			body.append(getString2(StringIds.totals));
			body.append("</strong></big><br>\n");

			body.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
			body.append("<tr>\n"); // строка с заголовками валют
			body.append("<td class=\"tt\"></td>");
			for (String k : list_id) {
				body.append("<td class=\"tt\">");
				body.append(prefix_list.get(k));
				body.append("</td>");
			}
			body.append("</tr>\n");
			body.append("<tr>\n"); // расходы
			body.append("<td class=\"tl\">");
			body.append(getString2(StringIds.expenses_label));
			body.append("</td>");
			for (String k : list_id) { //по валютам
				double v = sum_list.get(k);
				if (v != 0) {
					body.append("<td class=\"tr\">");
					body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
					body.append(" ");
					body.append(postfix_list.get(k));
					body.append("</td>");
				} else {
					body.append("<td class=\"tr\"></td>");
				}
			}
			body.append("</tr>\n");
			body.append("<tr>\n"); // доходы
			body.append("<td class=\"tl\">");
			body.append(getString2(StringIds.incomes_label));
			body.append("</td>");
			for (String k : list_id) { //по валютам
				double v = sum_list_inc.get(k);
				if (v != 0) {
					body.append("<td class=\"tr\">");
					body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
					body.append(" ");
					body.append(postfix_list.get(k));
					body.append("</td>");
				} else {
					body.append("<td class=\"tr\"></td>");
				}
			}
			body.append("</tr>\n");
			body.append("<tr>\n"); // итоги
			body.append("<td class=\"tfc\">");
			body.append(getString2(StringIds.totals));
			body.append("</td>");
			for (String k : list_id) { //по валютам
				// The net figure is incomes minus expenses, in the same applyRate terms as the
				// totals above.
				double v = sum_list_inc.get(k) - sum_list.get(k);
				if (v != 0) {
					body.append("<td class=\"tfr\">");
					body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
					body.append(" ");
					body.append(postfix_list.get(k));
					body.append("</td>");
				} else {
					body.append("<td class=\"tfr\"></td>");
				}
			}
			body.append("</tr>\n");
			body.append("</table>");
			for (String k : list_id) {
				String labels_str = y_labels_str.get(k);
				String y_axis_str = Y_axis_str.get(k);
				int decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0);
				boolean go = true;
				if (k1 == list_id.size()) {
					go = false;
				} else {
					k1++;
				}
				if (go) {
					if (dec.length() == 0) {
						dec.append(decimals);
					} else {
						dec.append(", ").append(decimals);
					}
				}
				if (labels_str == null) labels_str = labels;
				if (y_axis_str == null) y_axis_str = "0";

				if (out_CB_labels_CR.length() == 0) {
					out_CB_labels_CR = new StringBuilder("[" + labels_str + "]");
				} else {
					out_CB_labels_CR.append(", [").append(labels_str).append("]");
				}
				if (out_CB_data_CR.length() == 0) {
					out_CB_data_CR = new StringBuilder("[" + y_axis_str + "]");
				} else {
					out_CB_data_CR.append(", [").append(y_axis_str).append("]");
				}
			}

			// The arguments fill the template's format specifiers in this exact order, and title
			// is used twice. Any other literal percent sign in the template must be written as %%.
			// If the asset failed to load, proto is empty and nothing but an empty string is
			// written.
			out.write(new StringBuilder(String.format(proto.toString(), title, title, getString2(StringIds.report_caption),
					getString2(StringIds.expenses_title), getString2(StringIds.incomes_title), DateFirst, DateLast,
					AppUtils.currencyPrefix ? "%_NUMBER" : "NUMBER_%", dec.toString(), Y_labels.toString(), symbols.toString(), Y_axis.toString(), out_CB_labels.toString(), out_CB_data.toString(), out_CB_labels_CR.toString(), out_CB_data_CR.toString(), body.toString())).toString());
			// This closes the caller's writer, so nothing more can be written to it.
			out.close();
			client.release();
		}
	}
}
