package com.midabex.homebuh.lists;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The payment schedule of a loan (CreditorsEditor's "schedule" button, PayTableList): one row per
 * monthly payment with its date, principal, interest and payment. Extras: sum, period (months, or
 * years with periodisyear), percent (yearly %), sameparts (annuity: equal payments; otherwise
 * equal principal parts), year and month of the first payment.
 */
public class LoanScheduleFragment extends TransactionListFragment2 {

    /** One scheduled payment. */
    static final class Payment {
        final Date date;
        final double principal;
        final double interest;

        Payment(Date date, double principal, double interest) {
            this.date = date;
            this.principal = principal;
            this.interest = interest;
        }
    }

    /** The monthly payments of a loan of sum over months at yearPercent, from the first month on. */
    static List<Payment> schedule(double sum, int months, double yearPercent, Date firstMonth, boolean annuity) {
        List<Payment> result = new ArrayList<>();
        if (months <= 0 || sum <= 0) {
            return result;
        }
        double rate = yearPercent / 100 / 12;
        Calendar date = Calendar.getInstance(AppUtils.UTC_ZONE);
        date.setTime(firstMonth);
        double rest = sum;
        double annuityPayment = rate == 0 ? sum / months
                : sum * rate / (1 - Math.pow(1 + rate, -months));
        for (int i = 0; i < months; i++) {
            double interest = rest * rate;
            double principal = annuity ? annuityPayment - interest : sum / months;
            if (i == months - 1) {
                principal = rest;
            }
            result.add(new Payment(date.getTime(), principal, interest));
            rest -= principal;
            date.add(Calendar.MONTH, 1);
        }
        return result;
    }

    /**
     * What is overdue on a loan today: the payments due up to now (on the schedule from
     * firstMonth) less what was paid back (CreditorsBack/DebtorsBack rows of the debt).
     */
    public static double computeOverdue(String debtId, HomeBuhProvider provider, boolean creditors, double sum,
                                        double months, double yearPercent, Date firstMonth, boolean annuity) {
        double due = 0;
        Date now = new Date();
        for (Payment p : schedule(sum, (int) Math.round(months), yearPercent, firstMonth, annuity)) {
            if (!p.date.after(now)) {
                due += p.principal + p.interest;
            }
        }
        double paid = 0;
        if (provider != null && debtId != null) {
            Cursor c = creditors
                    ? provider.rawQuery("select sum(Money) from CreditorsBack where Deleted=0 and CiklCred=" + Long.parseLong(debtId))
                    : provider.rawQuery("select sum(Money) from DebtorsBack where Deleted=0 and CiklDebt=" + Long.parseLong(debtId));
            if (c != null) {
                try {
                    if (c.moveToFirst() && !c.isNull(0)) {
                        paid = c.getDouble(0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return Math.max(0, due - paid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setActivityTitle(StringIds.paymentSchedule);
        Bundle b = activity.getIntent().getExtras() == null ? new Bundle() : activity.getIntent().getExtras();
        double sum = b.getDouble("sum");
        int months = (int) Math.round(b.getDouble("period") * (b.getBoolean("periodisyear") ? 12 : 1));
        Calendar first = Calendar.getInstance(AppUtils.UTC_ZONE);
        first.clear();
        first.set(b.getInt("year"), b.getInt("month"), 1);
        int decimals = 2;
        String currency = activity.getCurrentCurrency();
        if (currency != null) {
            decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(currency)).get(0);
        }
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        int n = 1;
        for (Payment p : schedule(sum, months, b.getDouble("percent"), first.getTime(), b.getBoolean("sameparts"))) {
            HashMap<String, String> row = new HashMap<>();
            row.put("title", n++ + ". " + android.text.format.DateFormat.getDateFormat(activity).format(p.date)
                    + "  " + AppUtils.formatNumber(p.principal + p.interest, decimals));
            row.put("detail", AppUtils.formatNumber(p.principal, decimals) + " + " + AppUtils.formatNumber(p.interest, decimals));
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        return rootView;
    }

    @Override
    public void refreshData() {
        // The schedule is computed from the extras; there is nothing to query again.
    }
}
