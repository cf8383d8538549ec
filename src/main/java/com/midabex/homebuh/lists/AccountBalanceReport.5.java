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
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class AccountBalanceReport extends TransactionListFragment2 {
    public SimpleAdapter adapter = null;
    Context context = null;

    /**
     * Column order matters because rows are read by position below: 0 is the currency id, 3 is the
     * table header name and 4 is the ticker printed after amounts.
     */
    private static final String[] CURRENCY_COLUMNS = {
            "_id",
            "CurDefault",
            "NameCurrency",
            "NameFull",
            "NameShort",
            "NumCurrencyUser",
            "mRate",
            "CurrencyList"
    };

    private Boolean enabled = true;
    /**
     * Must run off the UI thread. It blocks until a Runnable posted with runOnUiThread has run,
     * and on the UI thread that Runnable would run and notify before the wait starts, so the wait
     * would never end. Every normal return closes the writer, including the early ones.
     */
    void writeReport3(Writer writer) throws IOException {
        // HTML template; its placeholders are filled by String.format at the end
        StringBuilder html = new StringBuilder();
        String title = getString2(StringIds.reportTitle);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("accounts_rest.htm")));
            String line;
            while ((line = reader.readLine()) != null) {
                html.append(line);
                html.append("\n");
            }
        } catch (IOException e) {
            // an unreadable template leaves the report empty
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        List<String> currencyId = new ArrayList<String>();
        StringBuilder inCurr = new StringBuilder();
        StringBuilder inCurr2 = new StringBuilder();
        StringBuilder joinClause = new StringBuilder();
        StringBuilder labelSeries = new StringBuilder();
        StringBuilder balanceSeries = new StringBuilder();
        String queryString = "mydate";
        // groupbydate 1 and 2 truncate each epoch-seconds mydate, in UTC, to the first day of its
        // month or year. For example, any timestamp within a month becomes that month's first day
        // at 00:00 UTC, so one account's rows in that span collapse into one group. Any other
        // value keeps the raw date.
        if (listFilter.getLong("groupbydate") == 1) {
            queryString = "CAST(strftime('%s',strftime('%Y-%m-01',mydate,'unixepoch')) as long)";
        } else if (listFilter.getLong("groupbydate") == 2) {
            queryString = "CAST(strftime('%s',strftime('%Y-01-01',mydate,'unixepoch')) as long)";
        }

        StringBuilder values = new StringBuilder();
        StringBuilder nameFullForBalance = new StringBuilder();
        StringBuilder nameFullForEx = new StringBuilder();
        Hashtable<String, String> balance = new Hashtable<String, String>();
        Hashtable<String, String> ticker = new Hashtable<String, String>();
        Hashtable<String, String> labelsByCurrency = new Hashtable<String, String>();
        Hashtable<String, String> qBalance = new Hashtable<String, String>();
        String maxdate = "";
        Hashtable<String, Integer> moneyColumns = new Hashtable<String, Integer>();
        String mindate = "";
        Hashtable<String, Hashtable<String, Double>> balanceByAccounts = new Hashtable<String, Hashtable<String, Double>>();

        HomeBuhProvider hbUnlinked = null;
        ContentProviderClient contentProviderClient = activity.getContentResolver()
                .acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
        hbUnlinked = (HomeBuhProvider)contentProviderClient.getLocalContentProvider();

        // Accounts must be loaded before the currency loop, which seeds every account's map with
        // 0.0 for each currency. The keys come from the Account column and must equal the aid
        // values the report query returns, because each row looks up its account's map by aid.
        Cursor accounts2=hbUnlinked.rawQuery("select * from Accounts where deleted=0");
        if (accounts2 != null) {
            try {
                while (accounts2.moveToNext()) {
                    // running balance per currency for each account
                    balanceByAccounts.put(accounts2.getString(accounts2.getColumnIndex("Account")), new Hashtable<String, Double>());
                }
            } finally {
                accounts2.close();
            }
        }

        Cursor currencyList = null;
        Cursor cursCurrency = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, CURRENCY_COLUMNS,
                null, null, null);
        if (cursCurrency != null) {
            try {
                while (cursCurrency.moveToNext()) {
                    // Stays empty when no currency list entry matches, so the tickers list still
                    // gets one entry per currency.
                    String tickerResult = "";
                    currencyList = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.contentUri, null, "currencylist._id = " + cursCurrency.getString(cursCurrency.getColumnIndex("CurrencyList")), null, null);
                    if (currencyList != null) {
                        if (currencyList.moveToFirst()) {
                            tickerResult = currencyList.getString(currencyList.getColumnIndex("NameTicker"));
                        }
                        currencyList.close();
                    }
                    // nameFullForEx collects NameShort, values collects list tickers and
                    // nameFullForBalance collects NameCurrency. Each is a quoted,
                    // JavaScript-escaped, comma-separated list in currency order.
                    if (nameFullForEx.length() == 0) {
                        nameFullForEx = new StringBuilder("'" + escapeJs(
                                cursCurrency.getString(cursCurrency.getColumnIndex("NameShort"))) + "'");
                    } else {
                        nameFullForEx.append(", '");
                        nameFullForEx.append(
                                escapeJs(cursCurrency.getString(cursCurrency.getColumnIndex("NameShort"))));
                        nameFullForEx.append("'");
                    }
                    if (values.length() == 0) {
                        values = new StringBuilder("'" + escapeJs(tickerResult) + "'");
                    } else {
                        values.append(", '");
                        values.append(escapeJs(tickerResult));
                        values.append("'");
                    }
                    if (nameFullForBalance.length() == 0) {
                        nameFullForBalance = new StringBuilder("'" + escapeJs(
                                cursCurrency.getString(cursCurrency.getColumnIndex("NameCurrency"))) + "'");
                    } else {
                        nameFullForBalance.append(", '");
                        nameFullForBalance.append(
                                escapeJs(cursCurrency.getString(cursCurrency.getColumnIndex("NameCurrency"))));
                        nameFullForBalance.append("'");
                    }
                    balance.put(cursCurrency.getString(0), cursCurrency.getString(3));
                    ticker.put(cursCurrency.getString(0), cursCurrency.getString(4));
                    for(Hashtable<String, Double> h : balanceByAccounts.values())
                        h.put(cursCurrency.getString(0), 0.0);
                    currencyId.add(cursCurrency.getString(0));
                    labelsByCurrency.put(cursCurrency.getString(0), "");
                    qBalance.put(cursCurrency.getString(0), "");
                    // Each currency id N gets its own joined alias acN and a column moneyN:
                    // inflows minus outflows in that currency, or 0 when the join finds nothing.
                    // For currency id 3 this gives alias ac3 and column money3.
                    inCurr2.append(",ifnull(sum(ac");
                    inCurr2.append(cursCurrency.getString(0));
                    inCurr2.append(".Incomes");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".StartBalans");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".Exchange");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".AccountTransfer");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".Creditors");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".DebtorsBack");
                    inCurr2.append("-ac"+cursCurrency.getString(0));
                    inCurr2.append(".Debtors");
                    inCurr2.append("-ac"+cursCurrency.getString(0));
                    inCurr2.append(".CreditorsBack");
                    inCurr2.append("-ac"+cursCurrency.getString(0));
                    inCurr2.append(".Expenses),0) as money");
                    inCurr2.append(cursCurrency.getString(0));
                    joinClause.append(" left join AccountsDetailsByDate as ac" + cursCurrency.getString(0) +
                            " on AccountsDetailsDates.mydate=ac" + cursCurrency.getString(0) +
                            ".mydate and AccountsDetailsDates.Account=ac" + cursCurrency.getString(0) +
                            ".Account and ac" + cursCurrency.getString(0) + ".Currency=" +
                            cursCurrency.getString(0));
                }
            } finally {
                cursCurrency.close();
            }
        }

        filterSql = null;
        boolean lastTillPeriod = false;
        String dateTill = "";
        long dateFrom = 0;
        String dateTillFilter = null;

        if (listFilter.containsKey("mydatefrom")) {
            try {
                dateFrom = AppUtils.parseDateToSeconds(activity, listFilter.getString("mydatefrom"));
            } catch (Exception e) {
                filterSql = null;
                // An unparsable start date ends the report with the writer closed and nothing
                // written.
                writer.close();
                return;
            }
            if (filterSql != null) {
                filterSql = filterSql + " and mydate>=" + dateFrom;
            } else {
                filterSql = "mydate>=" + dateFrom;
            }
            // Dates before the start feed the opening-balance rows. dateTill holds the same
            // instant as dateFrom, in seconds.
            dateTillFilter = "mydate<" + dateFrom;
            Calendar cyre = Calendar.getInstance(AppUtils.UTC_ZONE);
            cyre.setTime(new Date(dateFrom * 1000));
            dateTill = String.valueOf(cyre.getTime().getTime() / 1000);

        }
        if (listFilter.containsKey("mydateto")) {
            long tempDate = 0;
            try {
                tempDate = AppUtils.parseDateToSeconds(activity, listFilter.getString("mydateto"));
            } catch (Exception e) {
                filterSql = null;
                writer.close();
                return;
            }
            if (filterSql != null) {
                filterSql = filterSql + " and mydate<=" + tempDate;
            } else {
                filterSql = "mydate<=" + tempDate;
            }
            // When both bounds are given in order, no opening-balance rows are added, so every
            // running balance starts from the 0.0 seeded above.
            if (dateFrom <= tempDate)
                dateTillFilter = null;
        }
        // A user value of 0 limits both halves of the query to accounts whose name equals
        // activity.getUserId().
        String SELECT =
                "select " + queryString.replace("mydate", "AccountsDetailsDates.mydate") + " as mydate,accounts.account" +
                        inCurr2 + ",accounts.account as aid from AccountsDetailsDates " +
                        "left join accounts on accounts._id=AccountsDetailsDates.account " + " " +
                        joinClause + " " +
                        "where Accounts.deleted=0 and " + (filterSql != null ? filterSql.replace("mydate",
                        "AccountsDetailsDates.mydate") : "1=1") +
                        (listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getUserId() : "") +
                        " group by " + queryString.replace("mydate", "AccountsDetailsDates.mydate") + ",accounts.account";

        // balances accumulated before the period start
        if (dateTillFilter != null)
            SELECT = SELECT + " UNION select " + dateTill + " as mydate,accounts.account" +
                    inCurr2 + ",accounts.account as aid from AccountsDetailsDates " +
                    "left join accounts on accounts._id=AccountsDetailsDates.account " + " " +
                    joinClause + " " +
                    "where Accounts.deleted=0 and " + dateTillFilter.replace("mydate",
                    "AccountsDetailsDates.mydate") + (listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getUserId() : "") +
                    " group by accounts.account";

        // Sorting by date and then account name makes each account's balance build up
        // chronologically. It also makes the first and last rows the earliest and latest dates.
        SELECT = SELECT + " order by 1,2";

        StringBuilder tableData = new StringBuilder();
        tableData.append("<tr>\n");
        tableData.append("<td class=\"tt\">");
        tableData.append(getString2(StringIds.dateColumnTitle));
        tableData.append("</td>");
        tableData.append("<td class=\"tt\">");
        tableData.append(getString2(StringIds.accountColumnTitle));
        tableData.append("</td>");
        for (String curr : currencyId) {
            tableData.append("<td class=\"tt\">");
            tableData.append(balance.get(curr));
            tableData.append("</td>\n");
        }
        tableData.append("</tr>\n");

        Cursor are = hbUnlinked.rawQuery(SELECT);
        if (are != null) {
            try {
                int aid = 0;
                // The dialog is only shown when there are rows; aid is only read inside the row
                // loop, which does not run otherwise.
                if (are.getCount() > 0) {
                    aid = are.getColumnIndex("aid");
                    final int total = are.getCount();
                    // show the progress dialog on the UI thread and wait until it is up
                    Runnable updateUI = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (((BaseListActivity) activity).progressDialog != null)
                                    ((BaseListActivity) activity).progressDialog.dismiss();

                                ((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
                                ((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                ((BaseListActivity) activity).progressDialog.setMessage(getString2(StringIds.progressMessage));
                                ((BaseListActivity) activity).progressDialog.setMax(total);
                                ((BaseListActivity) activity).progressDialog.show();
                            } catch (Exception e) {
                                ((BaseListActivity) activity).progressDialog = null;
                            }
                            // This locks the Runnable itself, the same monitor the caller waits
                            // on. The caller holds that monitor while posting, so this notify
                            // cannot fire before wait() has released it.
                            synchronized (this) {
                                notify();
                            }
                        }
                    };
                    synchronized (updateUI) {
                        activity.runOnUiThread(updateUI);
                        try {
                            updateUI.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Dates are formatted in UTC to match the UTC truncation done in SQL.
                DateFormat df = android.text.format.DateFormat.getDateFormat(activity);
                df.setTimeZone(AppUtils.UTC_ZONE);
                while (are.moveToNext()) {
                    if (((BaseListActivity) activity).progressDialog != null)
                        ((BaseListActivity) activity).progressDialog.setProgress(are.getPosition());
                    Date date = new Date(are.getLong(0) * 1000);
                    if (are.isFirst())
                        mindate = df.format(date);
                    if (are.isLast())
                        maxdate = df.format(date);

                    String accFilterTo = "";
                    if (listFilter.getLong("groupbydate") == 0) {
                        accFilterTo = df.format(date);
                    } else if (listFilter.getLong("groupbydate") == 1) {
                        accFilterTo = AppUtils.monthNames[date.getMonth()] + android.text.format.DateFormat.format(" yyyy", date);
                    } else {
                        accFilterTo = "" + android.text.format.DateFormat.format("yyyy", date);
                    }

                    // rows before the period start only carry their balances forward
                    if (dateTillFilter != null && are.getLong(0) < Long.parseLong(dateTill)) {
                        lastTillPeriod = true;
                    } else {
                        tableData.append("<tr>");
                        tableData.append("<td class=\"tl\">");
                        tableData.append(accFilterTo);
                        tableData.append("</td>");
                        tableData.append("<td class=\"tl\">");
                        tableData.append(escapeHtml(are.getString(1)));
                        tableData.append("</td>");
                    }
                    for (String curr : currencyId) {
                        if (are.isFirst()) {
                            // Column positions are looked up on the first row only, since they are
                            // the same for every row.
                            moneyColumns.put(curr, are.getColumnIndex("money" + curr));
                        }
                        String prevVals = labelsByCurrency.get(curr);
                        String newVal;
                        if (prevVals == null) {
                            newVal = prevVals;
                        } else if (prevVals.isEmpty()) {
                            newVal = "[\"" + escapeJs(accFilterTo) + "\", \"" + escapeJsSingleQuote(are.getString(1)) + "\"]";
                        } else {
                            newVal = prevVals + ", [\"" + escapeJs(accFilterTo) + "\", \"" + escapeJsSingleQuote(are.getString(1)) + "\"]";
                        }
                        labelsByCurrency.put(curr, newVal);
                        // The running balance is this row's net amount plus the account's balance
                        // carried so far; for example, 100 carried plus 25 in this row gives 125.
                        double base = are.getDouble(moneyColumns.get(curr))+balanceByAccounts.get(are.getString(aid)).get(curr);
                        if (dateTillFilter == null || (are.getLong(0) >= Long.parseLong(dateTill))) {
                            // A zero balance prints an empty cell rather than 0.
                            if (base != 0) {
                                tableData.append("<td class=\"tr\">");
                                tableData.append(AppUtils.formatNumber(base,
                                        (Integer) AppUtils.getCurrencyDecimals(activity,
                                                Long.parseLong(curr)).get(0)));
                                tableData.append(" ");
                                tableData.append(ticker.get(curr));
                                tableData.append("</td>");
                            } else {
                                tableData.append("<td class=\"tr\"></td>");
                            }
                        }
                        String prevValue = qBalance.get(curr);
                        // The account's new running balance is the convertAmount result, not base,
                        // and the same value goes into the chart series.
                        double nextValue = AppUtils.convertAmount(activity, curr, base, false);
                        if (prevValue == null) {
                            newVal = prevValue;
                        } else if (prevValue.isEmpty()) {
                            newVal = String.valueOf(nextValue);
                        } else {
                            newVal = prevValue + ", " + nextValue;
                        }
                        qBalance.put(curr, newVal);
                        Hashtable<String, Double> sumBalance = balanceByAccounts.get(are.getString(aid));
                        sumBalance.put(curr, nextValue);
                    }
                    if(dateTillFilter==null || (are.getLong(0) >= Long.parseLong(dateTill))) {
                        tableData.append("</tr>");
                        tableData.append("\n");
                    }
                }

                tableData.append("<tr>");
                tableData.append("<td class=\"tfc\">");
                // The footer count is the number of rows, less one when any pre-period row was
                // seen.
                tableData.append(lastTillPeriod ? are.getCount() - 1 : are.getCount());
                tableData.append("</td>");
                tableData.append("<td class=\"tfc\"></td>");

                for (String curr : currencyId) {
                    double base = 0.0;
                    // Each currency total sums every account's last running balance, which
                    // includes accounts that had no rows.
                    for (Hashtable<String, Double> balances : balanceByAccounts.values()) {
                        double val = balances.get(curr);
                        base = base + val;
                    }
                    if (base != 0) {
                        tableData.append("<td class=\"tfr\">");
                        tableData.append(
                                AppUtils.formatNumber(base,
                                        (Integer) AppUtils.getCurrencyDecimals(activity,
                                                Long.parseLong(curr)).get(0)));
                        tableData.append(" ");
                        tableData.append(ticker.get(curr));
                        tableData.append("</td>");
                    } else {
                        tableData.append("<td class=\"tfr\"></td>");
                    }

                }
                tableData.append("</tr>\n");
            } finally {
                are.close();
            }
        }
        // Builds the comma-separated lists the template expects, one entry per currency in
        // currencyId order, so all lists line up by index.
        for (String curr : currencyId) {
            int decim = (Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(curr)).get(0);
            if (inCurr.length() == 0) {
                inCurr = new StringBuilder(Integer.toString(decim));
            } else {
                inCurr.append(", ");
                inCurr.append(Integer.toString(decim));
            }
            if (labelSeries.length() == 0) {
                labelSeries = new StringBuilder("[" + labelsByCurrency.get(curr) + "]");
            } else {
                labelSeries.append(", [");
                labelSeries.append(labelsByCurrency.get(curr));
                labelSeries.append("]");
            }
            if (balanceSeries.length() == 0) {
                if (qBalance.get(curr) != null) {
                    balanceSeries = new StringBuilder("[" + qBalance.get(curr) + "]");
                }
            } else {
                if (qBalance.get(curr) != null) {
                    balanceSeries.append(", [");
                    balanceSeries.append(qBalance.get(curr));
                    balanceSeries.append("]");
                }
            }
        }
        // The template's format specifiers may use at most these 14 arguments, in this order, and
        // any literal percent sign in it must be written as %%. The currency-position pattern is
        // passed as an argument so that its % is not read as a specifier. An empty or unreadable
        // template yields an empty report.
        String test = String.format(html.toString(), title,
                title, getString2(StringIds.reportSubtitle), getString2(StringIds.periodLabel), mindate, maxdate,
                AppUtils.currencyPrefix ? "%_NUMBER" : "NUMBER_%",
                inCurr.toString(), values.toString(), nameFullForBalance.toString(), nameFullForEx.toString(),
                labelSeries.toString(), balanceSeries.toString(), tableData.toString());

        writer.write(test);
        writer.close();

        contentProviderClient.release();
    }

}
