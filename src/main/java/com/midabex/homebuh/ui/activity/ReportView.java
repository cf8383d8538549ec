package com.midabex.homebuh.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.midabex.homebuh.util.AppUtils;

import java.io.File;
import java.util.UUID;

/**
 * Shows a report file (intent data, a file: URI) written by AccountBalanceReport: HTML as is, an
 * encrypted report (.encr, a zip keyed to the user) unpacked into the cache first. The report's
 * charts need JavaScript.
 */
public class ReportView extends BaseActivity {

    private File tempFile;

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        WebView webView = new WebView(this);
        setContentView(webView);
        super.initAfterLogin(savedInstanceState);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);

        Uri data = getIntent().getData();
        if (data == null || data.getPath() == null) {
            finish();
            return;
        }
        File report = new File(data.getPath());
        setTitle(report.getName());
        File shown = report;
        if (report.getName().endsWith(".encr")) {
            tempFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".html");
            if (!AppUtils.extractEncryptedZip(report, tempFile, "REPLACE_WITH_REPORT_KEY" + getCurrentUserId())) {
                finish();
                return;
            }
            shown = tempFile;
        }
        webView.loadUrl(Uri.fromFile(shown).toString());
    }

    @Override
    protected void onDestroy() {
        if (tempFile != null) {
            tempFile.delete();
        }
        super.onDestroy();
    }
}
