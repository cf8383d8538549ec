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
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class AccountBalanceReport extends TransactionListFragment2 {
    /**
     * The code reads this cursor by position: 0 is _id, 1 is CurDefault, 3 is NameFull, 4 is
     * NameShort and 6 is mRate. Reordering the array changes what those reads return.
     */
    private static final String[] CURRENCY_COLUMNS = { "_id", "CurDefault", "NameCurrency", "NameFull", "NameShort", "NumCurrencyUser", "mRate", "CurrencyList" };

    Context context = null;

    private Boolean enabled = true;

    /**
     * Builds the expenses, incomes and balance tables plus chart arrays, fills them into the HTML
     * template from assets and writes the result. It must run on a worker thread, because it
     * blocks on UI-thread dialog work. The writer is closed here, and the provider client is
     * released at the end.
     */
    void writeReport2(Writer writer) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        String format = getString2(StringIds.REPORT_TITLE);

        BufferedReader br = null;
        try {
            // Read failures are swallowed, so the template may be empty or partial, and the output
            // is then formatted from whatever was read.
            br = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("expenses_incomes.htm")));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) { 
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) { 
                }
        }

        // select and group-by parts of the expenses, creditors and debtors queries
        StringBuilder columns1 = new StringBuilder();
        StringBuilder columns2 = new StringBuilder();
        StringBuilder columns3 = new StringBuilder();
        StringBuilder columns4 = new StringBuilder();
        // These hold only the grouping columns of the creditor and debtor parts. The category
        // label there is a constant and is not grouped on.
        String groupBy3 = "";
        String groupBy4 = "";

        String columnsName2 = "";
        String columnsName4 = "";
        StringBuilder columnsDecimals = new StringBuilder();

        // With no grouping chosen, category grouping is forced. This keeps at least one leading
        // text column, so "order by 1" and the chart keys always have something to refer to. It
        // also writes the choice back into listFilter.
        if(!listFilter.getBoolean("useacc") && !listFilter.getBoolean("usecat") && !listFilter.getBoolean("usesubcat")) listFilter.putBoolean("usecat", true);

        // Counts account, category and subcategory groupings; units do not count.
        int groupByCnt=0;

        boolean groupByUseacc = false;
        if(listFilter.getBoolean("useacc")) {
            groupByUseacc = true;
            columns1.append("Accounts.Account as Account,");
            columns2.append("Accounts.Account,");

            columns3.append("Accounts.Account as Account,");
            groupBy3 += "Accounts.Account,";

            columns4.append("Accounts.Account as Account,");
            groupBy4 += "Accounts.Account,";

            groupByCnt++;
        }

        boolean groupByUsecat = false;
        if(listFilter.getBoolean("usecat")) {
            groupByUsecat = true;
            columns1.append("case when ifnull(Category.Parent,0)=0 then Category.Category else C.Category end as Category,");
            // In the creditor and debtor parts the category cell is a fixed label rather than a
            // table value. It is therefore left out of groupBy3 and groupBy4.
            columns3.append("'"+getString2(StringIds.LABEL_CREDITORS_BACK)+"' as Category,");
            columns4.append("'"+getString2(StringIds.LABEL_DEBTORS)+"' as Category,");
            columns2.append("case when ifnull(Category.Parent,0)=0 then Category.Category else C.Category end,");
            groupByCnt++;
        }

        boolean groupByUseSubcat = false;
        if(listFilter.getBoolean("usesubcat")) {
            groupByUseSubcat = true;
            columns1.append("case when ifnull(Category.Parent,0)=0 then '' else category.category end as Subcategory,");
            columns2.append("case when ifnull(Category.Parent,0)=0 then '' else category.category end,");
            columns3.append("Category.Category,");
            groupBy3 += "Category.Category,";
            columns4.append("Category.Category,");
            groupBy4 += "Category.Category,";
            groupByCnt++;
        }

        boolean groupByUseUnits = false;
        if(listFilter.getBoolean("useunit")) {
            groupByUseUnits = true;
            // Quantity is placed right before Unit. The row loops read the unit at
            // index4expenses+1 and depend on this adjacency.
            columns1.append("Sum(expenses.Quantity) as Quantity, Units.Unit as Unit,");
            // Creditor and debtor parts have no quantity, so their row count is shown instead,
            // under a count label.
            columns3.append("count(CreditorsBack.CiklCred) as Quantity,'"+getString2(StringIds.LABEL_COUNT_UNIT)+"' as Unit,");
            columns4.append("count(Debtors._id) as Quantity,'"+getString2(StringIds.LABEL_COUNT_UNIT)+"' as Unit,");
            columns2.append("Units.Unit,");
        }

        StringBuilder debtors_query1 = new StringBuilder();
        StringBuilder creditors_query1 = new StringBuilder();
        StringBuilder debtors_back_query1 = new StringBuilder();
        StringBuilder currency_codes = new StringBuilder();
        StringBuilder currency_short_names = new StringBuilder();
        StringBuilder currency_full_names = new StringBuilder();
        StringBuilder joins = new StringBuilder();
        StringBuilder joins2 = new StringBuilder();
        StringBuilder joins3 = new StringBuilder();
        Map<String, String> ex;
        Map<String, String> exa;
        Map<String, Double> sums1;
        Map<String, Double> sums2;
        Map<String, Integer> moneyColumns;
        Map<String, Map<String, Map<String, Double>>> sums3;
        List<String> currences;

        ex = new Hashtable<String, String>();
        exa = new Hashtable<String, String>();
        sums1 = new Hashtable<String, Double>();
        sums2 = new Hashtable<String, Double>();
        moneyColumns = new Hashtable<String, Integer>();
        sums3 = new Hashtable<String, Map<String, Map<String, Double>>>();
        currences = new ArrayList<String>();

        Cursor currList = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, CURRENCY_COLUMNS, null, null, null);
        if(currList != null) {
            try {
                // A nonzero rep_cur means amounts are converted into one column. Only currencies
                // with CurDefault nonzero get an entry in currences and the JavaScript arrays.
                if(listFilter.getLong("rep_cur")!=0) {
                    // everything is converted into the report currency; only default currencies get their own column
                    while(currList.moveToNext()) {
                        if(currList.getInt(1) != 0) {
                            String name = "";

                            // The ticker comes from the currency list row. It stays empty when the
                            // row is missing.
                            Cursor cur = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.contentUri, null, "currencylist._id = " + currList.getString(currList.getColumnIndex("CurrencyList")), null, null);
                            if(cur != null) {
                                if(cur.moveToFirst()) name = cur.getString(cur.getColumnIndex("NameTicker"));
                                cur.close();
                            }

                            // Short names, ticker codes and full names form parallel JavaScript
                            // arrays, one entry per currency in currences order.
                            if(currency_short_names.length() == 0) currency_short_names.append("'"+escapeJs(currList.getString(currList.getColumnIndex("NameShort")))+"'");
                            else currency_short_names.append(", '"+escapeJs(currList.getString(currList.getColumnIndex("NameShort")))+"'");
                            if(currency_codes.length() == 0) currency_codes.append("'"+escapeJs(name)+"'");
                            else currency_codes.append(", '"+escapeJs(name)+"'");
                            if(currency_full_names.length() == 0) currency_full_names.append("'"+escapeJs(currList.getString(currList.getColumnIndex("NameCurrency")))+"'");
                            else currency_full_names.append(", '"+escapeJs(currList.getString(currList.getColumnIndex("NameCurrency")))+"'");

                            // exa holds the short name, or "" when it is null, and is printed
                            // after amounts. ex holds NameFull and is used for column headers.
                            exa.put(currList.getString(0), currList.isNull(4)?"":currList.getString(4));
                            ex.put(currList.getString(0), currList.getString(3));

                            sums1.put(currList.getString(0), 0.d);
                            sums2.put(currList.getString(0), 0.d);

                            currences.add(currList.getString(0));
                        }

                        // In report-currency mode every currency is folded into one sum. Default
                        // currencies add their money as is. Others are multiplied by rate when
                        // mRate is 0 and divided by it otherwise; for example, 100 at rate 2 gives
                        // 200 or 50. A missing rate gives 0 when multiplying and leaves the amount
                        // unchanged when dividing.
                        debtors_query1.append((debtors_query1.toString().equals("") ? "" : "+") + "sum(ifnull(ex" + currList.getString(0) + ".money,0)" + (currList.getInt(1) == 0 ? (currList.getInt(6) == 0 ? "*ifnull(ex" + currList.getString(0) + ".rate,0)" : "*1.0/ifnull(ex" + currList.getString(0) + ".rate,1)") : "") + ") ");
                        // Each currency gets its own left join alias, named after the currency
                        // _id, on the same expenses row filtered by numcurrency. A row therefore
                        // feeds only the alias of its own currency, and the others see null. The
                        // alias names must match those used in the sum expressions.
                        joins.append(" left join expenses ex" + currList.getString(0) + " on expenses._id=ex" + currList.getString(0) + "._id and " + " ex" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and ex" + currList.getString(0) + ".deleted=0");

                        creditors_query1.append((creditors_query1.toString().equals("") ? "" : "+") + "sum(ifnull(cr" + currList.getString(0) + ".money,0)" + (currList.getInt(1) == 0 ? (currList.getInt(6) == 0 ? "*ifnull(cr" + currList.getString(0) + ".rate,0)" : "*1.0/ifnull(cr" + currList.getString(0) + ".rate,1)") : "") + ") ");
                        joins2.append(" left join CreditorsBack cr" + currList.getString(0) + " on CreditorsBack._id=cr" + currList.getString(0) + "._id and " + " cr" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and cr" + currList.getString(0) + ".deleted=0");

                        debtors_back_query1.append((debtors_back_query1.toString().equals("") ? "" : "+") + "sum(ifnull(dt" + currList.getString(0) + ".money,0)" + (currList.getInt(1) == 0 ? (currList.getInt(6) == 0 ? "*ifnull(dt" + currList.getString(0) + ".rate,0)" : "*1.0/ifnull(dt" + currList.getString(0) + ".rate,1)") : "") + ") ");
                        joins3.append(" left join Debtors dt" + currList.getString(0) + " on Debtors._id=dt" + currList.getString(0) + "._id and " + " dt" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and dt" + currList.getString(0) + ".deleted=0");
                    }

                    // The single converted sum is named after the first key of sums1. That needs
                    // at least one currency with CurDefault nonzero; otherwise the key array is
                    // empty and indexing it throws. Hashtable key order is not insertion order, so
                    // with several default currencies the name goes to whichever key comes first.
                    debtors_query1.append(" as money" + sums1.keySet().toArray()[0]);
                    creditors_query1.append(" as money" + sums1.keySet().toArray()[0]);
                    debtors_back_query1.append(" as money" + sums1.keySet().toArray()[0]);
                } else {
                    while(currList.moveToNext()) {
                        String name = "";

                        Cursor cur = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.contentUri, null, "currencylist._id = " + currList.getString(currList.getColumnIndex("CurrencyList")), null, null);
                        if(cur != null) {
                            if(cur.moveToFirst()) name = cur.getString(cur.getColumnIndex("NameTicker"));
                            cur.close();
                        }

                        if(currency_short_names.length() == 0) currency_short_names.append("'"+escapeJs(currList.getString(currList.getColumnIndex("NameShort")))+"'");
                        else currency_short_names.append(", '"+escapeJs(currList.getString(currList.getColumnIndex("NameShort")))+"'");
                        if(currency_codes.length() == 0) currency_codes.append("'"+escapeJs(name)+"'");
                        else currency_codes.append(", '"+escapeJs(name)+"'");
                        if(currency_full_names.length() == 0) currency_full_names.append("'"+escapeJs(currList.getString(currList.getColumnIndex("NameCurrency")))+"'");
                        else currency_full_names.append(", '"+escapeJs(currList.getString(currList.getColumnIndex("NameCurrency")))+"'");

                        ex.put(currList.getString(0), currList.getString(3));
                        exa.put(currList.getString(0), currList.isNull(4)?"":currList.getString(4));
                        sums1.put(currList.getString(0), 0.d);
                        sums2.put(currList.getString(0), 0.d);

                        currences.add(currList.getString(0));

                        // Without a report currency, each currency gets its own money<id> column.
                        debtors_query1.append((debtors_query1.toString().equals("") ? "" : ",") + "sum(ex" + currList.getString(0) + ".money) as money" + currList.getString(0) );
                        joins.append(" left join expenses ex" + currList.getString(0) + " on expenses._id=ex" + currList.getString(0) + "._id and " + " ex" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and ex" + currList.getString(0) + ".deleted=0");

                        creditors_query1.append((creditors_query1.toString().equals("") ? "" : ",") + "sum(cr" + currList.getString(0) + ".money) as money" + currList.getString(0) );
                        joins2.append(" left join CreditorsBack cr" + currList.getString(0) + " on CreditorsBack._id=cr" + currList.getString(0) + "._id and " + " cr" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and cr" + currList.getString(0) + ".deleted=0");
                        
                        debtors_back_query1.append((debtors_back_query1.toString().equals("") ? "" : ",") + "sum(dt" + currList.getString(0) + ".money) as money" + currList.getString(0) );
                        joins3.append(" left join Debtors dt" + currList.getString(0) + " on Debtors._id=dt" + currList.getString(0) + "._id and " + " dt" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and dt" + currList.getString(0) + ".deleted=0");
                    }
                }
            } finally {
                currList.close();
            }
        }

        // Column order is grouping columns, money columns, dmin, dmax. mydate is qualified in the
        // filter because several joined tables have that column. A "user" value of 0 limits rows
        // to the current user's accounts.
        String query1 = "select " + columns1.toString() + debtors_query1 + ", min(expenses.mydate) as dmin, max(expenses.mydate) as dmax " +
            "from accounts,category " +
            "left join category as c on category.parent=c._id, " +
            "expenses " +
            "left join units on units._id=expenses.unit " +
            joins.toString() +
            " where accounts.deleted=0 and expenses.deleted=0 and accounts._id=expenses.account and expenses.category=category._id and " + (filterSql != null ? filterSql.replace("mydate", "expenses.mydate") : "1=1") + (listFilter.getLong("user") == 0 ? " and Accounts.name="+activity.getUserId() : "") +
            (columns2.length() > 0 ? (" group by " + columns2.substring(0, columns2.length() - 1)) : "");

        // A UNION needs the same column count in every part, so columns3 and columns4 mirror
        // columns1 field for field. SQLite takes the result column names from the first select, so
        // only columns1 needs the aliases. Plain UNION also merges identical rows across the
        // parts.
        if(listFilter.getBoolean("usecred")) {
            query1 += " UNION " +
            "select " + columns3.toString() + creditors_query1 + " , min(CreditorsBack.mydate) as dmin, max(CreditorsBack.mydate) as dmax from " +
            "accounts,Category,Creditors,CreditorsBack " + joins2.toString() + " where accounts.deleted=0 and Creditors.deleted=0 and CreditorsBack.deleted=0 and accounts._id=Creditors.account and CreditorsBack.CiklCred=Creditors._id and " +
            "Creditors.Category=Category._id and " + (filterSql != null ? filterSql.replace("mydate", "CreditorsBack.mydate") : "1=1") + (listFilter.getLong("user") == 0 ? " and Accounts.name="+activity.getUserId() : "") + (listFilter.getBoolean("skip done cred") ? " and Creditors.DebtStatus<>1" : "") +
            (groupBy3.length() > 0 ? (" group by " + groupBy3.substring(0, groupBy3.length() - 1)) : "")+
            " UNION " +
            "select " + columns4.toString() + debtors_back_query1 + " , min(Debtors.mydate) as dmin, max(Debtors.mydate) as dmax from " +
            "accounts,Category,Debtors " + joins3.toString() + " where accounts.deleted=0 and Debtors.deleted=0 and accounts._id=Debtors.account and " +
            "Debtors.Category=Category._id and " + (filterSql != null ? filterSql.replace("mydate", "Debtors.mydate") : "1=1") + (listFilter.getLong("user") == 0 ? " and Accounts.name="+activity.getUserId() : "") + (listFilter.getBoolean("skip done cred") ? " and Debtors.DebtStatus<>1" : "") +
            (groupBy4.length() > 0 ? (" group by " + groupBy4.substring(0, groupBy4.length() - 1)) : "");
        }

        StringBuilder tableOtchet = new StringBuilder();

        tableOtchet.append("<div class='title_str'>");
        tableOtchet.append(getString2(StringIds.TITLE_EXPENSES));
        tableOtchet.append("</div>\n");
        tableOtchet.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
        tableOtchet.append("<tr>\n");
        int listFields = 0;
        if (groupByUseacc) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getString2(StringIds.HEADER_ACCOUNT));
            tableOtchet.append("</td>");
            listFields++;
        }

        if (groupByUsecat) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getString2(StringIds.HEADER_CATEGORY));
            tableOtchet.append("</td>");
            listFields++;
        }

        if(groupByUseSubcat) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getString2(StringIds.HEADER_SUBCATEGORY));
            tableOtchet.append("</td>");
            listFields++;
        }

        if(groupByUseUnits) {
            listFields+=1;

            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getString2(StringIds.HEADER_QUANTITY));
            tableOtchet.append("</td>");

            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getString2(StringIds.HEADER_UNIT));
            tableOtchet.append("</td>");
        }

        // ORDER BY is appended after the union parts, so it sorts the whole compound result by
        // column position. It must come before the incomes rewrite, which reuses query1.
        // listFields counts the Quantity column but not Unit.
        if (listFields >= 3) query1 += " order by 1,2,3";
        else if (listFields == 2) query1 += " order by 1,2";
        else query1 += " order by 1";

        for (String val : currences) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(ex.get(val));
            tableOtchet.append("</td>");
        }

        tableOtchet.append("</tr>\n");

        // One client serves both queries and is released only at the end. getLocalContentProvider
        // returns an object only when the provider runs in this process.
        final ContentProviderClient client = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
        final HomeBuhProvider localProvider = (HomeBuhProvider)client.getLocalContentProvider();
        Cursor det;
        det = localProvider.rawQuery(query1);

        // These defaults stay in use when the cursor is null; otherwise they are replaced by name
        // lookups.
        int index1expenses = 0;
        int index2expenses = 1;
        int index3expenses = 2;
        int index4expenses = 3;

        // columns holding the first and second grouping keys of the chart data
        int index1co = 0;
        int index2co = 0;

        long eMin = 0, eMax = 0;

        if(det != null) {
            try {
                final int cn = det.getCount();
                if(cn > 0) {
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                // If the dialog cannot be shown, the field is left null, and the
                                // setProgress calls inside the loop are then skipped.
                                if(((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
                                ((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
                                ((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                ((BaseListActivity) activity).progressDialog.setMessage(getString2(StringIds.MSG_PROGRESS));
                                ((BaseListActivity) activity).progressDialog.setMax(cn);
                                ((BaseListActivity) activity).progressDialog.show();        
                            } catch (Exception e) {
                                ((BaseListActivity) activity).progressDialog = null;
                            }        
                            synchronized (this) { notify(); }
                        }
                    };
                    // The monitor on r is taken before the Runnable is posted. Its notify
                    // therefore blocks until r.wait() releases the monitor, and the signal cannot
                    // arrive before this thread is waiting. This only works off the UI thread:
                    // there runOnUiThread runs r inline, notify fires with no waiter, and wait
                    // never returns.
                    synchronized (r) {
                        activity.runOnUiThread(r);
                        try {
                            r.wait();
                        } catch (InterruptedException e) { e.printStackTrace(); }
                    }

                }

                index1expenses = det.getColumnIndex("Account");
                index2expenses = det.getColumnIndex("Category");
                index3expenses = det.getColumnIndex("Subcategory");
                index4expenses = det.getColumnIndex("Quantity");

                // These choose the two chart keys. With two or more groupings, the first key is
                // the account when used, otherwise the category, and the second key is the next
                // grouping. With three groupings the subcategory is left out of the chart. With
                // exactly one grouping both keys are the same column.
                if(groupByCnt>1) {
                    if (groupByUseacc) {
                        columnsName2 = getString2(StringIds.HEADER_ACCOUNT);
                        index1co = index1expenses;
                        if (groupByUsecat) {
                            columnsName4 = getString2(StringIds.HEADER_CATEGORY);
                            index2co = index2expenses;
                        } else {
                            columnsName4 = getString2(StringIds.HEADER_SUBCATEGORY);
                            index2co = index3expenses;
                        }
                    } else {
                        columnsName2 = getString2(StringIds.HEADER_CATEGORY);
                        columnsName4 = getString2(StringIds.HEADER_SUBCATEGORY);
                        index1co = index2expenses;
                        index2co = index3expenses;
                    }
                } else if (groupByCnt > 0) {
                    if (groupByUseacc) {
                        index1co = index1expenses;
                        columnsName2 = getString2(StringIds.HEADER_ACCOUNT);
                    } else if (groupByUsecat) {
                        index1co = index2expenses;
                        columnsName2 = getString2(StringIds.HEADER_CATEGORY);
                    } else {
                        index1co = index3expenses;
                        columnsName2 = getString2(StringIds.HEADER_SUBCATEGORY);
                    }
                    index2co = index1co;
                    columnsName4 = columnsName2;
                }

                int index1min = det.getColumnIndex("dmin");
                int index1max = det.getColumnIndex("dmax");
                while(det.moveToNext()) {
                    // A union part without a group by returns one aggregate row even when nothing
                    // matches, and its dmin is null. Such rows are skipped entirely: they are
                    // neither drawn nor added to any total.
                    if(det.isNull(index1min)) continue;
                    // eMin stays 0 until a positive date is seen, so 0 means no date yet. Dates
                    // are seconds, as the conversion to milliseconds below shows.
                    if(det.getLong(index1min)>0) {
                        if(eMin==0) eMin = det.getLong(index1min);
                        eMin = Math.min(eMin, det.getLong(index1min));
                    }
                    eMax = Math.max(eMax, det.getLong(index1max));

                    if(((BaseListActivity) activity).progressDialog!=null) ((BaseListActivity) activity).progressDialog.setProgress(det.getPosition());

                    tableOtchet.append("<tr>");
                    if (groupByUseacc) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index1expenses)));
                        tableOtchet.append("</td>");
                    }

                    if (groupByUsecat) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index2expenses)));
                        tableOtchet.append("</td>");
                    }

                    if(groupByUseSubcat) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index3expenses)));
                        tableOtchet.append("</td>");
                    }

                    if (groupByUseUnits) {
                        tableOtchet.append("<td class=\"tr\">");
                        tableOtchet.append(escapeHtml(det.getString(index4expenses)));
                        tableOtchet.append("</td>");

                        if(det.isNull(index4expenses+1)) {
                            tableOtchet.append("<td class=\"tl\"></td>");
                        } else {
                            tableOtchet.append("<td class=\"tl\">");
                            tableOtchet.append(escapeHtml(det.getString(index4expenses+1)));
                            tableOtchet.append("</td>");
                        }
                    }


                    // Every currency is written into obj2 for each key pair on every row. This is
                    // why obj2.get(val) below never returns null.
                    for (String val : currences) {
                        // The money column index is looked up once per currency and cached for the
                        // rest of the method, including the incomes loop.
                        if(!moneyColumns.containsKey(val)) {
                            moneyColumns.put(val, det.getColumnIndex("money" + val));
                        }
                        double tmp = 0;
                        // An IllegalStateException while reading the money column is counted as 0
                        // here. The incomes loop has no such catch.
                        try {
                            tmp = det.getDouble(moneyColumns.get(val));
                        } catch(IllegalStateException e) {
                            tmp = 0;
                        }

                        if (tmp != 0) {
                            tableOtchet.append("<td class=\"tr\">");
                            tableOtchet.append(AppUtils.formatNumber(tmp, ((Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)).intValue()));
                            tableOtchet.append(" ");
                            tableOtchet.append(exa.get(val));
                            tableOtchet.append("</td>");
                        } else {
                            tableOtchet.append("<td class=\"tr\"></td>");
                        }

                        sums1.put(val, sums1.get(val) + tmp);

                        {
                            // sums3 nests chart key 1, then chart key 2, then currency id, then
                            // amount. Without grouping, both keys are the section title, giving a
                            // single bucket.
                            String tmpString = "", tmpString2 = "";
                            if(groupByCnt>0)
                            {
                                tmpString = det.getString(index1co);
                                tmpString2 = det.getString(index2co);

                                if(tmpString==null) tmpString="";
                                if(tmpString2==null) tmpString2="";
                            } else { tmpString = getString2(StringIds.TITLE_EXPENSES); tmpString2 = getString2(StringIds.TITLE_EXPENSES); }

                            Map <String, Map<String, Double>> obj1 = sums3.get(tmpString);
                            if(obj1 == null) {
                                obj1 = new Hashtable<String, Map<String, Double>>();
                                sums3.put(tmpString, obj1);
                            }

                            Map <String, Double> obj2 = obj1.get(tmpString2);
                            if(obj2 == null) {
                                obj2 = new Hashtable<String, Double>();
                                obj1.put(tmpString2, obj2);
                            }

                            Double obj3 = obj2.get(val);
                            if(obj3 == null) obj3 = 0.;
                            obj2.put(val, obj3 + tmp);
                        }


                    }
                    tableOtchet.append("</tr>\n");
                }

                // The footer puts the row count in the first shown grouping cell and leaves the
                // rest blank. The count includes rows skipped for a null dmin.
                tableOtchet.append("<tr>");
                boolean usedTd = false;
                if (groupByUseacc) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if (groupByUsecat) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if(groupByUseSubcat) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if (groupByUseUnits) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");

                    tableOtchet.append("<td class=\"tfc\"></td>");
                }

                for (String val : currences) {
                    double tmp = sums1.get(val);
                    if (tmp != 0) {
                        tableOtchet.append("<td class=\"tfr\">");
                        tableOtchet.append(AppUtils.formatNumber(tmp, ((Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)).intValue()));
                        tableOtchet.append(" ");
                        tableOtchet.append(exa.get(val));
                        tableOtchet.append("</td>");
                    } else {
                        tableOtchet.append("<td class=\"tfr\"></td>");
                    }
                }
                tableOtchet.append("</tr>\n");
            } finally {
                det.close();
            }
        }

        tableOtchet.append("</table>");
        StringBuilder textbox1_contents = new StringBuilder();
        StringBuilder textbox1_contents_key2 = new StringBuilder();
        StringBuilder textbox1_contents_key3 = new StringBuilder();
        // counts the currencies already written to columnsDecimals, shared by expenses and incomes
        int it = 0;

        {
            // The key list, key2 arrays and value arrays are built in the same pass. Their entries
            // stay aligned by position, even though Hashtable iteration order is arbitrary.
            for(Object key1: sums3.keySet()) {
                Map <String, Map<String, Double>> obj1 = sums3.get(key1);

                if(groupByCnt > 1) {
                    if(textbox1_contents.length() == 0) textbox1_contents.append("'" + escapeJs(escapeJsSingleQuote((String)key1)) + "'");
                    else textbox1_contents.append(", '" +  escapeJs(escapeJsSingleQuote((String)key1)) + "'");
                } else {
                    // With one grouping or none, the outer key carries no label, so null is
                    // written to keep the array length equal to the number of buckets.
                    if(textbox1_contents.length() == 0) textbox1_contents.append("null");
                    else textbox1_contents.append(", null");
                }

                StringBuilder textbox1_contents_key2_tmp = new StringBuilder();
                StringBuilder textbox1_contents_key3_tmp = new StringBuilder();

                for(Object key2: obj1.keySet()) {
                    if(textbox1_contents_key2_tmp.length() == 0) textbox1_contents_key2_tmp.append("'" + escapeJsSingleQuote((String)key2) + "'");
                    else textbox1_contents_key2_tmp.append(", '" + escapeJsSingleQuote((String)key2) + "'");

                    Map<String, Double> obj2 = obj1.get((String)key2);
                    StringBuilder tmpStr = new StringBuilder();

                    for (String val : currences) {
                        int decimals = (Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0);
                        // it counts the currencies already written to columnsDecimals. After one
                        // full pass it equals currences.size(), so each currency's decimals are
                        // listed once. Whichever section produces a chart row first fills it.
                        if(it != currences.size()) {
                            it++;
                            if(columnsDecimals.length() == 0) columnsDecimals.append(decimals);
                            else columnsDecimals.append(", ").append(decimals);
                        }

                        if(tmpStr.length() == 0) tmpStr.append("" + AppUtils.formatChartAmount(activity, val, obj2.get(val).doubleValue(), false));
                        else tmpStr.append(", " + AppUtils.formatChartAmount(activity, val, obj2.get(val).doubleValue(), false));
                    }

                    if(textbox1_contents_key3_tmp.length() == 0) textbox1_contents_key3_tmp.append("[" + tmpStr + "]");
                    else textbox1_contents_key3_tmp.append(", [" + tmpStr + "]");
                }

                {
                    if(textbox1_contents_key2.length() == 0) textbox1_contents_key2.append("[" + textbox1_contents_key2_tmp + "]");
                    else textbox1_contents_key2.append(", [" + textbox1_contents_key2_tmp + "]");

                    if(textbox1_contents_key3.length() == 0) textbox1_contents_key3.append("[" + textbox1_contents_key3_tmp + "]");
                    else textbox1_contents_key3.append(", [" + textbox1_contents_key3_tmp + "]");

                } 
            } 
        }

        // sums3 is emptied so the incomes section can reuse it for its own chart buckets.
        sums3.clear();

        tableOtchet.append("<div class='title_str'>");
        tableOtchet.append(getString2(StringIds.TITLE_INCOMES));
        tableOtchet.append("</div>\n");

        tableOtchet.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
        tableOtchet.append("<tr>\n");
        if (groupByUseacc) tableOtchet.append("<td class=\"tt\">" + getString2(StringIds.HEADER_ACCOUNT)+"</td>");
        if (groupByUsecat) tableOtchet.append("<td class=\"tt\">" + getString2(StringIds.HEADER_CATEGORY)+"</td>");
        if(groupByUseSubcat) tableOtchet.append("<td class=\"tt\">" + getString2(StringIds.HEADER_SUBCATEGORY)+"</td>");

        if (groupByUseUnits) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getString2(StringIds.HEADER_QUANTITY));
            tableOtchet.append("</td>");

            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getString2(StringIds.HEADER_UNIT));
            tableOtchet.append("</td>");
        }

        for (String val : currences) {
            tableOtchet.append("<td class=\"tt\">" + ex.get(val)+"</td>\n");
        }
        tableOtchet.append("</tr>\n");

        // A plain spinner is shown between the two queries, whatever the row counts.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    if(((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
                    ((BaseListActivity) activity).progressDialog = null;
                    ((BaseListActivity) activity).progressDialog = ProgressDialog.show(activity, "", getString2(StringIds.MSG_PROGRESS));
                } catch (Exception e) {
                    ((BaseListActivity) activity).progressDialog = null;
                }
                synchronized (this) { notify(); }
            }
        };
        synchronized(r) {
            activity.runOnUiThread(r);
            try {
                r.wait();
            } catch (InterruptedException e) { e.printStackTrace(); }
        }

        // the incomes query is the expenses query with incomes/debtors and creditors swapped
        det = localProvider.rawQuery(query1.replace("expenses", "incomes").replace("CreditorsBack", Pattern.quote("+++++++")).replace("Creditors", Pattern.quote("_______")).replace("Debtors", "Creditors").replace(Pattern.quote("_______"), "Debtors").replace(Pattern.quote("+++++++"), "DebtorsBack").replace("CiklCred", "CiklDebt").replace(getString2(StringIds.LABEL_CREDITORS_BACK), getString2(StringIds.LABEL_DEBTORS_BACK)).replace(getString2(StringIds.LABEL_DEBTORS), getString2(StringIds.LABEL_CREDITORS)));

        StringBuilder table2txt2 = new StringBuilder();
        StringBuilder table2txt3field = new StringBuilder();
        StringBuilder table2txt7 = new StringBuilder();

        if(det != null) {
            try {
                final int cn = det.getCount();
                if(cn > 0) {
                    Runnable r1 = new Runnable() {
                        public void run() {
                            try {
                                if(((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
                                ((BaseListActivity) activity).progressDialog = null;
                                ((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
                                ((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                ((BaseListActivity) activity).progressDialog.setMessage(getString2(StringIds.MSG_PROGRESS));
                                ((BaseListActivity) activity).progressDialog.setMax(cn);
                                ((BaseListActivity) activity).progressDialog.show();        
                            } catch (Exception e) {
                                ((BaseListActivity) activity).progressDialog = null;
                            }        
                            synchronized (this) { notify(); }
                        }
                    };
                    synchronized (r1) {
                        activity.runOnUiThread(r1);
                        try {
                            r1.wait();
                        } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }

                int index1min = det.getColumnIndex("dmin");
                int index1max = det.getColumnIndex("dmax");

                while(det.moveToNext()) {
                    if(det.isNull(index1min)) continue;
                    if(det.getLong(index1min)>0) {
                        if(eMin==0) eMin = det.getLong(index1min);
                        eMin = Math.min(eMin, det.getLong(index1min));
                    }

                    eMax = Math.max(eMax, det.getLong(index1max));

                    if(((BaseListActivity) activity).progressDialog!=null) ((BaseListActivity) activity).progressDialog.setProgress(det.getPosition());
                    tableOtchet.append("<tr>");
                    if (groupByUseacc) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index1expenses)));
                        tableOtchet.append("</td>");
                    }

                    if (groupByUsecat) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index2expenses)));
                        tableOtchet.append("</td>");
                    }

                    if(groupByUseSubcat) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index3expenses)));
                        tableOtchet.append("</td>");
                    }

                    if (groupByUseUnits) {
                        tableOtchet.append("<td class=\"tr\">");
                        tableOtchet.append(escapeHtml(det.getString(index4expenses)));
                        tableOtchet.append("</td>");

                        if(det.isNull(index4expenses+1)) {
                            tableOtchet.append("<td class=\"tl\"></td>");
                        } else {
                            tableOtchet.append("<td class=\"tl\">");
                            tableOtchet.append(escapeHtml(det.getString(index4expenses+1)));
                            tableOtchet.append("</td>");
                        }
                    }

                    for (String val : currences) {
                        if(!moneyColumns.containsKey(val)) {
                            moneyColumns.put(val, det.getColumnIndex("money" + val));
                        }
                        double tmp = det.getDouble(moneyColumns.get(val));
                        if (tmp != 0) {
                            tableOtchet.append("<td class=\"tr\">");
                            tableOtchet.append(AppUtils.formatNumber(tmp, ((Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)).intValue()));
                            tableOtchet.append(" ");
                            tableOtchet.append(exa.get(val));
                            tableOtchet.append("</td>");
                        } else {
                            tableOtchet.append("<td class=\"tr\"></td>");
                        }
                        sums2.put(val, tmp + sums2.get(val));

                        {
                            String tmpString = "", tmpString2 = "";
                            if(groupByCnt>0)
                            {
                                tmpString = det.getString(index1co);
                                tmpString2 = det.getString(index2co);

                                if(tmpString==null) tmpString="";
                                if(tmpString2==null) tmpString2="";
                            } else { tmpString = getString2(StringIds.TITLE_INCOMES); tmpString2 = getString2(StringIds.TITLE_INCOMES); }

                            Map <String, Map<String, Double>> obj1 = sums3.get(tmpString);
                            if(obj1 == null) {
                                obj1 = new Hashtable<String, Map<String, Double>>();
                                sums3.put(tmpString, obj1);
                            }

                            Map <String, Double> obj2 = obj1.get(tmpString2);
                            if(obj2 == null) {
                                obj2 = new Hashtable<String, Double>();
                                obj1.put(tmpString2, obj2);
                            }

                            Double obj3 = obj2.get(val);
                            if(obj3 == null) obj3 = 0.;
                            obj2.put(val, obj3 + tmp);
                        }

                    }
                    tableOtchet.append("</tr>\n");
                }

                tableOtchet.append("<tr>");
                boolean usedTd = false;
                if (groupByUseacc) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if (groupByUsecat) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if(groupByUseSubcat) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if (groupByUseUnits) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");

                    tableOtchet.append("<td class=\"tfc\"></td>");
                }

                for (String val : currences) {
                    double tmp = sums2.get(val);
                    if (tmp != 0) {
                        tableOtchet.append("<td class=\"tfr\">");
                        tableOtchet.append(AppUtils.formatNumber(tmp, ((Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)).intValue()));
                        tableOtchet.append(" ");
                        tableOtchet.append(exa.get(val));
                        tableOtchet.append("</td>");
                    } else {
                        tableOtchet.append("<td class=\"tfr\"></td>");
                    }
                }
                tableOtchet.append("</tr>\n");
            } finally {
                det.close();
            }
        }
        tableOtchet.append("</table>");

        tableOtchet.append("<br><br><big><strong>");
        tableOtchet.append(getString2(StringIds.TITLE_BALANCE));
        tableOtchet.append("</strong></big><br>\n");

        tableOtchet.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
        tableOtchet.append("<tr>\n");
        tableOtchet.append("<td class=\"tt\"></td>");

        for (String val : currences) {
            tableOtchet.append("<td class=\"tt\">" + ex.get(val) +"</td>");
        }
        tableOtchet.append("</tr>\n");

        tableOtchet.append("<tr>\n");
        tableOtchet.append("<td class=\"tl\">" + getString2(StringIds.LABEL_EXPENSES) +"</td>");
        for (String val : currences) {
            double tmp = sums1.get(val);
            if (tmp != 0) {
                tableOtchet.append("<td class=\"tr\">");
                tableOtchet.append(AppUtils.formatNumber(tmp, ((Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)).intValue()));
                tableOtchet.append(" ");
                tableOtchet.append(exa.get(val));
                tableOtchet.append("</td>");
            } else {
                tableOtchet.append("<td class=\"tr\"></td>");
            }
        }
        tableOtchet.append("</tr>\n");
        tableOtchet.append("<tr>\n");
        tableOtchet.append("<td class=\"tl\">" + getString2(StringIds.LABEL_INCOMES) +"</td>");
        for (String val : currences) {
            double tmp = sums2.get(val);
            if (tmp != 0) {
                tableOtchet.append("<td class=\"tr\">");
                tableOtchet.append(AppUtils.formatNumber(tmp, ((Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)).intValue()));
                tableOtchet.append(" ");
                tableOtchet.append(exa.get(val));
                tableOtchet.append("</td>");
            } else {
                tableOtchet.append("<td class=\"tr\"></td>");
            }
        }
        tableOtchet.append("</tr>\n");
        tableOtchet.append("<tr>\n");
        tableOtchet.append("<td class=\"tfc\">" + getString2(StringIds.TITLE_BALANCE) +"</td>");
        for (String val : currences) {
            // Balance is incomes minus expenses per currency, and it is printed even when 0; for
            // example, 1500 - 1200 gives 300.
            double tmp = sums2.get(val)-sums1.get(val);
            tableOtchet.append("<td class=\"tfr\">");
            tableOtchet.append(AppUtils.formatNumber(tmp, ((Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)).intValue()));
            tableOtchet.append(" ");
            tableOtchet.append(exa.get(val));
            tableOtchet.append("</td>");
        }
        tableOtchet.append("</tr>\n");
        tableOtchet.append("</table>");

        // Incomes chart arrays, built the same way as the expenses ones. Keys and values stay
        // aligned by position.
        for(Object key1: sums3.keySet()) {
            Map <String, Map<String, Double>> obj1 = sums3.get(key1);

            if(groupByCnt > 1) {
                if(table2txt2.length() == 0) table2txt2.append("'" +  escapeJs(escapeJsSingleQuote((String)key1)) + "'");
                else table2txt2.append(", '" +  escapeJs(escapeJsSingleQuote((String)key1)) + "'");
            } else {
                if(table2txt2.length() == 0) table2txt2.append("null");
                else table2txt2.append(", null");
            }

            StringBuilder table2txt4 = new StringBuilder();
            StringBuilder table2txt5 = new StringBuilder();

            for(Object key2: obj1.keySet()) {
                if(table2txt4.length() == 0) table2txt4.append("'" +  escapeJsSingleQuote((String)key2) + "'");
                else table2txt4.append(", '" +  escapeJsSingleQuote((String)key2) + "'");
                Map<String, Double> obj2 = obj1.get((String)key2);
                StringBuilder tmpStr = new StringBuilder();

                for (String val : currences) {
                    int decimals = (Integer) AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0);
                    if(it != currences.size()) {
                        it++;
                        if(columnsDecimals.length() == 0) columnsDecimals.append(decimals);
                        else columnsDecimals.append(", ").append(decimals);
                    }

                    if(tmpStr.length() == 0) tmpStr.append("" + AppUtils.formatChartAmount(activity, val, obj2.get(val).doubleValue(), false));
                    else tmpStr.append(", " + AppUtils.formatChartAmount(activity, val, obj2.get(val).doubleValue(), false));
                }

                if(table2txt5.length() == 0) table2txt5.append("[" + tmpStr + "]");
                else table2txt5.append(", [" + tmpStr + "]");
            }

            if(table2txt3field.length() == 0) table2txt3field.append("[" + table2txt4 + "]");
            else table2txt3field.append(", [" + table2txt4 + "]");

            if(table2txt7.length() == 0) table2txt7.append("[" + table2txt5 + "]");
            else table2txt7.append(", [" + table2txt5 + "]");
        }

        // Dates are formatted in UTC from seconds. Both stay empty when no positive start date was
        // found.
        DateFormat df = android.text.format.DateFormat.getDateFormat(activity);
        df.setTimeZone(AppUtils.UTC_ZONE);

        String eMin2="", eMax2="";

        if(eMin!=0) {
            eMin2 = df.format(new Date(eMin * 1000L));
            eMax2 = df.format(new Date(eMax * 1000L));
        }

        // Arguments are positional and must match the order of the format specifiers in the
        // template. The title is passed twice. Because the template goes through String.format,
        // any literal percent sign in it must be written as %%.
        writer.write(String.format(sb.toString(), format, format, getString2(StringIds.TITLE_EXPENSES), getString2(StringIds.TITLE_INCOMES), columnsName2, columnsName4, getString2(StringIds.CHART_TITLE), escapeJsSingleQuote(getString2(StringIds.CHART_SUBTITLE)), groupByCnt > 1 ? "true" : "false", eMin2, eMax2, AppUtils.percentFirst.booleanValue()?"%_NUMBER":"NUMBER_%", columnsDecimals.toString(), currency_codes.toString(), currency_full_names.toString(), currency_short_names.toString(), textbox1_contents.toString(), textbox1_contents_key2.toString(), table2txt2.toString(), table2txt3field.toString(), textbox1_contents_key3.toString(), table2txt7.toString(), tableOtchet.toString()));
        writer.close();

        client.release();
    }
}
