package com.midabex.homebuh.lists;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.ResourceIds;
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
 * monthly payment with its date, payment, interest and the debt remaining after it. Extras: sum,
 * period (months, or years with periodisyear), percent (yearly %), sameparts (annuity: equal
 * payments; otherwise equal principal parts), year and month of the first payment.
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
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(activity);
        dateFormat.setTimeZone(AppUtils.UTC_ZONE);
        // One row per period: its date, the payment, the interest in it and the debt left after it.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        double rest = sum;
        int n = 1;
        for (Payment p : schedule(sum, months, b.getDouble("percent"), first.getTime(), b.getBoolean("sameparts"))) {
            rest -= p.principal;
            HashMap<String, String> row = new HashMap<>();
            row.put("date", n++ + ". " + dateFormat.format(p.date));
            row.put("payment", AppUtils.formatNumber(p.principal + p.interest, decimals));
            row.put("interest", AppUtils.formatNumber(p.interest, decimals));
            row.put("rest", AppUtils.formatNumber(Math.abs(rest) < 0.005 ? 0 : rest, decimals));
            rows.add(row);
        }
        View header = inflater.inflate(LayoutIds.payTableRow, listView, false);
        ((TextView) header.findViewById(ResourceIds.payTableDate)).setText(StringIds.payTableDateTitle);
        ((TextView) header.findViewById(ResourceIds.payTablePayment)).setText(StringIds.payTablePaymentTitle);
        ((TextView) header.findViewById(ResourceIds.payTableInterest)).setText(StringIds.payTableInterestTitle);
        ((TextView) header.findViewById(ResourceIds.payTableRest)).setText(StringIds.payTableRestTitle);
        listView.addHeaderView(header, null, false);
        setListAdapter(new SimpleAdapter(activity, rows, LayoutIds.payTableRow,
                new String[]{"date", "payment", "interest", "rest"},
                new int[]{ResourceIds.payTableDate, ResourceIds.payTablePayment, ResourceIds.payTableInterest, ResourceIds.payTableRest}));
        return rootView;
    }

    @Override
    public void refreshData() {
        // The schedule is computed from the extras; there is nothing to query again.
    }
}
