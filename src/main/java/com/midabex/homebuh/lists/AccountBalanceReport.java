package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.SimpleAdapter;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.ReportView;
import com.midabex.homebuh.util.AppUtils;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class AccountBalanceReport extends TransactionListFragment2 {

    private Boolean enabled = true;
    ArrayList<HashMap<String, Object>> items;
    public SimpleAdapter adapter = null;
    File reportDir = null;
    int extraCount = 0;
    Context context = null;

    private void showReport(File f, String fileName) {
        // This runs on the UI thread after the background write, and the fragment may have been
        // detached in the meantime.
        if (!isAdded()) return;
        try {
            // Dismissing can throw once the activity's window is gone. In that case the dialog
            // reference is just dropped.
            if (((BaseListActivity) activity).progressDialog != null) {
                ((BaseListActivity) activity).progressDialog.dismiss();
            }
        } catch (Exception e) {
            ((BaseListActivity) activity).progressDialog = null;
        }
        // A missing file means the title was empty or writing failed. The dialog is still
        // dismissed, but nothing opens.
        if (!f.exists()) return;
        refreshReportList();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + fileName));
        i.setClass(activity, ReportView.class);
        startActivity(i);
    }

    private void deleteReports(DialogInterface dialog, int id) {
        File[] files = reportDir.listFiles();
        if (files == null) return;
        Arrays.sort(files, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()) * (-1));
        String userId = "~" + ((HBApp) activity.getApplication()).getUserId();
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(".html") || name.endsWith(".encr")) {
                // The suffix is "_", 12 timestamp digits, ".", and a 4-letter extension: 18
                // characters. Both "html" and "encr" have four letters, so one cut fits both.
                if (name.length() >= 18) {
                    // strip the "_yyMMddHHmmss.ext" suffix
                    name = name.substring(0, name.length() - 18);
                    int n1 = name.indexOf("~");
                    // A stem with no "~" after its first character has no owner, so it is deleted
                    // for any user. Otherwise only the current user's reports are deleted.
                    if (n1 <= 0 || n1 >= name.length()) {
                        f.delete();
                        continue;
                    }
                    if (userId.equals(name.substring(n1))) {
                        f.delete();
                    }
                }
            }
        }
        refreshReportList();
    }

    @Override
    public void refreshData() {
        pauseTimestamp = 0L;
        onListUpdated();
    }

    @Override
    public void onResultReceived(Intent i, Integer extra) {
        // Only code 20 starts a report here. All other codes go to the base class.
        if (extra != 20) {
            super.onResultReceived(i, extra);
            return;
        }
        buildQuery(i.getExtras());
    }

    private static final String[] CURRENCY_COLUMNS = new String[]{
            "_id", "CurDefault", "NameCurrency", "NameFull", "NameShort", "NumCurrencyUser", "mRate", "CurrencyList"
    };

    void writeReport() {

        String reportName = "";
        // Codes 20–23 pick the report. Any other value leaves the title empty, so no file is
        // written and showReport opens nothing.
        switch (extraCount) {
            case 20:
                reportName = getResString(StringIds.rateTableTitle);
                break;
            case 21:
                reportName = getResString(StringIds.accountDetailReportTitle);
                break;
            case 22:
                reportName = getResString(StringIds.accountSummaryReportTitle);
                break;
            case 23:
                reportName = getResString(StringIds.accountReportTitle);
                break;
        }


        SimpleDateFormat dfDate = new SimpleDateFormat("yyMMddHHmmss");
        // Name is "<title>~<userId>_<yyMMddHHmmss>.<ext>". The "~userId" marker lets reports from
        // several users share one folder.
        String fname = String.format("%s~%s_%s.%s", reportName, ((HBApp) activity.getApplication()).getUserId(), dfDate.format(new Date()), enabled ? "encr" : "html");
        String fileName = reportDir.getAbsolutePath() + "/" + fname;

        File f;

        // encrypted reports are first written to a temporary file in the cache directory
        if (enabled)
            f = new File(activity.getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString());
        else
            f = new File(fileName);

        // createNewFile returns false for an existing file, which would skip writing entirely.
        if (f.exists()) f.delete();

        File f2 = new File(fileName);

        if (!reportName.isEmpty()) {
            try {
                if (f.createNewFile()) {
                    Writer dest = new BufferedWriter(new FileWriter(f, true), 32768);

                    switch (extraCount) {
                        case 23:
                            writeAccountReport(dest);
                            break;
                        case 21:
                            writeAccountDetailReport(dest);
                            break;
                        case 22:
                            writeAccountSummaryReport(dest);
                            break;
                        case 20:
                            writeRateTable(dest);
                            break;
                    }

                    dest.close();

                    // The cache copy is packed into the target with a key tied to the user. If
                    // packing reports failure, the plain text is copied there instead. The cache
                    // file is deleted in both branches.
                    if (enabled) {
                        if (f2.exists()) f2.delete();

                        if (!AppUtils.compressToZip(f, f2, "REPLACE_WITH_REPORT_KEY" + activity.getUserId()))
                            try {
                                AppUtils.copyFile(f, f2);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                f.delete();
                            }
                        else {
                            f.delete();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partly written target so showReport does not open it.
                f2.delete();
            }
        }

        final File ff = f2;
        final String fn = fileName;
        // writeReport runs on a worker thread, but the dialog and the list must be touched on the
        // UI thread.
        activity.runOnUiThread(() -> showReport(ff, fn));
    }

    void buildQuery(Bundle filter) {
        listFilter = filter;
        applyFilter(filter);
        ((BaseListActivity) activity).progressDialog = ProgressDialog.show(activity, "", getResString(StringIds.progressMessage));
        Thread thread = new Thread() {
            @Override
            public void run() {
                writeReport();
            }
        };
        thread.start();
    }

    public void refreshReportList() {
        String p = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("backupPath", AppUtils.getExternalDataPath(activity)) + "/Reports";
        reportDir = new File(p);
        if (!reportDir.exists()) {
            // On failure the old items stay listed, and reportDir keeps the unusable path.
            if (!reportDir.mkdirs()) {
                Log.i("HomeBuh", "Can't make directory " + p);
                return;
            }
        }
        items.clear();
        File[] files = reportDir.listFiles();
        if (files != null)
            Arrays.sort(files, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()) * (-1));
        String userId = "~" + ((HBApp) activity.getApplication()).getUserId();
        if (files != null) {
            for (File f : files) {
                String fn = f.getName();
                if (fn.endsWith(".html") || fn.endsWith(".encr")) {
                    if (fn.length() >= 18) {
                        HashMap<String, Object> map;
                        // strip the "_yyMMddHHmmss.ext" suffix
                        fn = fn.substring(0, fn.length() - 18);
                        int n = fn.indexOf("~");
                        // Reports with no owner marker are listed for every user under their full
                        // stem. Owned reports are listed only for their own user, shown without
                        // the "~id" part.
                        if (n > 0 && n < fn.length()) {
                            if (!userId.equals(fn.substring(n)))
                                continue;
                            fn = fn.substring(0, n);
                        }
                        map = new HashMap<String, Object>();
                        map.put("date", new Date(f.lastModified()).toLocaleString());
                        // The absolute path serves as the row id.
                        map.put("_id", f.getAbsolutePath());
                        map.put("filename", fn);
                        map.put("size", AppUtils.formatFileSize(f.length()));
                        items.add(map);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
