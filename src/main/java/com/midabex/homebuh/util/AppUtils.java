/*
 * Static helpers for a household-accounting Android app: they format and parse money, rates, dates
 * and file sizes, check a registration key and a trial window, reach backup targets (SMB shares,
 * Dropbox, Google Drive), zip and unzip with an AES password, and query its content provider. The
 * number formats and the separators derived from them live in mutable static fields; initFormats
 * rebuilds all of them together from the current default locale. The license checks write
 * daysRemaining and expiryDateText, validateLicense also sets licenseExpired, and
 * checkSamsungTrial sets firstDate and lastDate. Calls chain: openSmbFile builds on openSmbTarget,
 * roundToCurrencyDecimals on getCurrencyDecimals, and formatNumber on buildNumberFormat.
 */
package com.midabex.homebuh.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dropbox.core.json.JsonReadException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.common.SMBRuntimeException;
import com.hierynomus.smbj.share.DiskShare;
import com.midabex.homebuh.Base64;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ViewIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BackupActivity;
import com.midabex.homebuh.ui.activity.PinActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.lingala.zip4j.exception.ZipException;

public class AppUtils {
    /**
     * Opaque greys whose channel values run from 20 (darkest) to 225 (lightest); Color.rgb always
     * sets alpha to 255.
     */
    public static final int COLOR_DARK_GRAY = Color.rgb(45, 45, 45);
    public static final int COLOR_GRAY = Color.rgb(200, 200, 200);
    public static final int COLOR_DARKEST = Color.rgb(20, 20, 20);
    public static final int COLOR_LIGHT_GRAY = Color.rgb(225, 225, 225);

    /**
     * Projections for content provider queries; a cursor built from one returns its columns in
     * this order, so index 0 is always "_id".
     */
    public static final String[] CURRENCY_COLUMNS = {
            "_id", "NameFull", "CurrencyDecimals", "RateDecimals"
    };

    public static final String[] ACCOUNT_COLUMNS = {
            "_id", "Account", "Image"
    };

    public static final String[] CATEGORY_COLUMNS = {
            "_id", "Category", "Parent", "Unit"
    };
    public static final String[] UNIT_COLUMNS = {
            "_id", "Unit"
    };

    public static final String[] RATE_COLUMNS = {
            "_id", "Rate", "MyDate"
    };

    /**
     * Parses yyyy-MM-dd in the default time zone; the license checks use it on characters 22 to 31
     * of a 32-character key.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static final int addIcon = com.midabex.homebuh.R.drawable.addIcon;
    public static final int editIcon = com.midabex.homebuh.R.drawable.editIcon;
    public static final int filterIcon = com.midabex.homebuh.R.drawable.filterIcon;

    /**
     * Looked up by position in mapMenuId, so order matters: position 0 gives ViewIds.resIdK and
     * position 1 gives ViewIds.resIdV.
     */
    public static final Integer[] MENU_ITEM_IDS = {
            ViewIds.resIdK, ViewIds.resIdV, ViewIds.resIdLowerG0, ViewIds.resIdLowerR0, ViewIds.resIdC0,
            ViewIds.resIdN0, ViewIds.resIdX0, ViewIds.resIdY0, ViewIds.resIdZ0, ViewIds.resIdLowerA1,
            ViewIds.resIdL, ViewIds.resIdM, ViewIds.resIdN, ViewIds.resIdO, ViewIds.resIdP,
            ViewIds.resIdQ, ViewIds.resIdR, ViewIds.resIdS, ViewIds.resIdT, ViewIds.resIdU,
            ViewIds.resIdW, ViewIds.resIdX, ViewIds.resIdY, ViewIds.resIdZ, ViewIds.resIdLowerA0,
            ViewIds.resIdLowerB0, ViewIds.resIdLowerC0, ViewIds.resIdLowerD0, ViewIds.resIdLowerE0, ViewIds.resIdLowerF0,
            ViewIds.resIdLowerH0, ViewIds.resIdLowerI0, ViewIds.resIdLowerJ0, ViewIds.resIdLowerK0, ViewIds.resIdLowerL0,
            ViewIds.resIdLowerM0, ViewIds.resIdLowerN0, ViewIds.resIdLowerO0, ViewIds.resIdLowerP0, ViewIds.resIdLowerQ0,
            ViewIds.resIdLowerS0, ViewIds.resIdLowerT0, ViewIds.resIdLowerU0, ViewIds.resIdLowerV0, ViewIds.resIdLowerW0,
            ViewIds.resIdLowerX0, ViewIds.resIdLowerY0, ViewIds.resIdLowerZ0, ViewIds.resIdA0, ViewIds.resIdB0,
            ViewIds.resIdD0, ViewIds.resIdE0, ViewIds.resIdF0, ViewIds.resIdG0, ViewIds.resIdH0,
            ViewIds.resIdI0, ViewIds.resIdJ0, ViewIds.resIdK0, ViewIds.resIdL0, ViewIds.resIdM0,
            ViewIds.resIdO0, ViewIds.resIdP0, ViewIds.resIdQ0, ViewIds.resIdR0, ViewIds.resIdS0,
            ViewIds.resIdT0, ViewIds.resIdU0, ViewIds.resIdV0, ViewIds.resIdW0
    };

    /**
     * Shared by getTodayCalendar, parseDateToSeconds and formatTimestamp, so a day stored as UTC
     * midnight formats back to the same calendar date in every device time zone.
     */
    public static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
    /**
     * Non-final so initFormats can rebuild them; each takes the default locale's symbols when
     * built. With comma grouping and a dot decimal, MONEY_FORMAT turns 1234.5 into "1,234.50", and
     * RATE_FORMAT shows a third fraction digit only when it is non-zero.
     */
    public static DecimalFormat INTEGER_FORMAT = new DecimalFormat("#,##0");
    public static DecimalFormat MONEY_FORMAT = new DecimalFormat("#,##0.00");
    public static DecimalFormat RATE_FORMAT = new DecimalFormat("#,##0.00#");
    public static DecimalFormat PRECISE_FORMAT = new DecimalFormat("#,##0.0000");
    /**
     * Cached copies of MONEY_FORMAT's symbols that parseMoney relies on; they go stale unless
     * initFormats refreshes them along with the formats.
     */
    public static char decimalSeparator = MONEY_FORMAT.getDecimalFormatSymbols().getDecimalSeparator();
    public static char groupingSeparator = MONEY_FORMAT.getDecimalFormatSymbols().getGroupingSeparator();
    public static Boolean groupingUsed = MONEY_FORMAT.isGroupingUsed();
    /**
     * True when the locale's currency format of zero starts with the currency symbol, for example
     * "$0.00", and false for a form such as "0,00 €". formatAmountWithCurrency uses it to pick
     * which side the currency goes on.
     */
    public static Boolean currencyPrefix = DecimalFormat.getCurrencyInstance().format(0).startsWith(
            MONEY_FORMAT.getDecimalFormatSymbols().getCurrencySymbol());
    public static int paymentTypeId = ViewIds.resIdD;
    public static int accountTypeId = ViewIds.resIdC;
    public static int cashTypeId = ViewIds.resIdA;
    public static int cardTypeId = ViewIds.resIdLowerX;
    public static int transferTypeId = ViewIds.resIdG;
    public static int loanTypeId = ViewIds.resIdLowerY;
    public static int incomeTypeId = ViewIds.resIdI;
    public static int expenseTypeId = ViewIds.resIdLowerZ;
    /**
     * daysRemaining stays -1 until a license check reads a dated key; that check sets it to 0
     * first and then to the whole days left, and sets expiryDateText only when the key is still
     * valid.
     */
    public static String[] monthNames = null;
    public static int daysRemaining = -1;
    public static String expiryDateText = "";

    public static final List<String> DRIVE_SCOPES = Arrays.asList(DriveScopes.DRIVE, DriveScopes.DRIVE_APPDATA);

    /**
     * licenseExpired is written only by validateLicense. lastDate and firstDate are filled by
     * checkSamsungTrial and hold the latest and earliest times it has seen.
     */
    public static boolean licenseExpired = false;
    public static Date lastDate = null;
    public static Date firstDate = null;

    public static int maxItems = 10;

    @SuppressLint("DefaultLocale")
    public static SmbSyncTarget openSmbTarget(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
        String path = pr.getString("smb_address", "");
        // Guards the split below against a null stored value.
        if (path == null){
            path = "";
        }
        String[] smbSegments = path.toLowerCase().replace("smb://", "").split(Pattern.quote(File.separator));
        if (smbSegments.length <= 1 || smbSegments[0].length() <= 0) {
            return null;
        }

        // Bouncy Castle supplies the cryptographic functions the SMB client needs for signing and
        // authentication.
        com.hierynomus.smbj.SmbConfig cfg = com.hierynomus.smbj.SmbConfig.builder()
                .withSecurityProvider(new com.hierynomus.security.bc.BCSecurityProvider())
                .build();
        com.hierynomus.smbj.SMBClient smbClient = new com.hierynomus.smbj.SMBClient(cfg);
        try {
            // The connection stays open: the returned share is used by the caller
            com.hierynomus.smbj.connection.Connection connection = smbClient.connect(smbSegments[0]);
            String pw= pr.getString("smb_password", "");
            com.hierynomus.smbj.auth.AuthenticationContext ac = com.hierynomus.smbj.auth.AuthenticationContext.anonymous();
            // Login is anonymous unless "smb_anonymous" is false and a login name is stored; the
            // password and domain default to empty strings.
            if(!pr.getBoolean("smb_anonymous", true) && pr.getString("smb_login", "").length() > 0){
                ac = new com.hierynomus.smbj.auth.AuthenticationContext(pr.getString("smb_login", ""),
                        pw.toCharArray(), pr.getString("smb_domain", ""));
            }

            // The second path segment names the share; the result is cast to a disk share so that
            // files can be opened on it.
            DiskShare diskShare = (DiskShare) connection.authenticate(ac).connectShare(smbSegments[1]);
            StringBuilder fName = new StringBuilder();
            // Each remaining segment is followed by a backslash, the SMB path separator, so
            // remotePath is empty for the share root and otherwise ends in "\".
            for (int i = 2; i < smbSegments.length; i++) {
                fName.append(smbSegments[i]).append("\\");
            }

            // A share that reports it is not connected falls through to the close below and gives
            // null.
            if (diskShare.isConnected()) {
                SmbSyncTarget smbSyncTarget = new SmbSyncTarget();
                smbSyncTarget.share = diskShare;

                smbSyncTarget.remotePath = fName.toString();
                // The file names contain no "/", so the replace leaves them unchanged. With
                // remotePath "dir\" the paths become "dir\hbuh.sync" and "dir\hbuh.sync.ok".
                smbSyncTarget.syncFilePath = smbSyncTarget.remotePath + "hbuh.sync".replace("/", "");
                smbSyncTarget.okFilePath = smbSyncTarget.remotePath + "hbuh.sync.ok".replace("/", "");
                return smbSyncTarget;
            }
        } catch (SMBRuntimeException | IOException e) {
            e.printStackTrace();
        }
        // Every path that returns no target closes the client and its connection.
        smbClient.close();
        return null;
    }

    /**
     * Scales by 1024 at each step and stops at the first unit where the value drops below 1024.
     * Bytes print whole and KB always print two decimals; MB to PB drop the decimals when the
     * value is whole. Examples: 1536 gives "1.50 KB", 1048576 gives "1 MB" and 1572864 gives "1.50
     * MB". String.format uses the default locale, so the decimal sign may be a comma.
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long fileSize) {
        double fileSizeInKB = fileSize / 1024.0;
        if (fileSizeInKB < 1.0) {
            return String.format("%.0f bytes", (double) fileSize);
        }
        double fileSizeInMB = fileSizeInKB / 1024.0;
        if (fileSizeInMB < 1.0) {
            return String.format("%.2f KB", fileSizeInKB);
        }
        double fileSizeInGB = fileSizeInMB / 1024.0;
        if (fileSizeInGB < 1.0) {
            String formatter;
            // Here the value is below 1024, so the int cast cannot overflow, and equality holds
            // only for whole numbers.
            if (fileSizeInMB == (int) fileSizeInMB){
                formatter = "%.0f MB";
            } else {
                formatter = "%.2f MB";
            }
            return String.format(formatter, fileSizeInMB);
        }
        double fileSizeInTB = fileSizeInGB / 1024.0;
        if (fileSizeInTB < 1.0) {
            String formatter;
            if(fileSizeInGB == (int) fileSizeInGB){
                formatter = "%.0f GB";
            } else {
                formatter = "%.2f GB";
            }
            return String.format(formatter, fileSizeInGB);
        }
        double fileSizeInPB = fileSizeInTB / 1024.0;
        if (fileSizeInPB < 1.0) {
            String formatter;
            if(fileSizeInTB == (int) fileSizeInTB){
                formatter = "%.0f TB";
            } else {
                formatter = "%.2f TB";
            }
            return String.format(formatter, fileSizeInTB);
        }
        double fileSizeInEB = fileSizeInPB / 1024.0;
        if (fileSizeInEB < 1.0) {
            String formatter;
            if (fileSizeInPB == (int) fileSizeInPB) {
                formatter = "%.0f PB";
            } else {
                formatter = "%.2f PB";
            }
            return String.format(formatter, fileSizeInPB);
        }
        // Reached only from 1 EB, which is 1024^6 bytes; a long tops out at roughly 8 EB.
        return "too large ^___^";
    }


    /**
     * Call this after the default locale changes, so that formatting, parseMoney and currency
     * placement all use the new locale's symbols again.
     */
    public static void initFormats(){
        INTEGER_FORMAT = new DecimalFormat("#,##0");
        MONEY_FORMAT = new DecimalFormat("#,##0.00");
        RATE_FORMAT = new DecimalFormat("#,##0.00#");
        PRECISE_FORMAT = new DecimalFormat("#,##0.0000");
        decimalSeparator = MONEY_FORMAT.getDecimalFormatSymbols().getDecimalSeparator();
        groupingSeparator = MONEY_FORMAT.getDecimalFormatSymbols().getGroupingSeparator();
        groupingUsed = MONEY_FORMAT.isGroupingUsed();
        currencyPrefix = DecimalFormat.getCurrencyInstance().format(0).startsWith(
                MONEY_FORMAT.getDecimalFormatSymbols().getCurrencySymbol());
    }

    /**
     * Hands the context and PinActivity, then several settings, to the object that
     * d.c.a.a.a.n.e_2.c() returns; the calls run in this order.
     */
    public static void configurePinLock(Context ctx) {

        d.c.a.a.a.n.e_2 pm = d.c.a.a.a.n.e_2.c();
        pm.a(ctx, PinActivity.class);

        pm.b().j(ViewIds.resIdJ);
        pm.b().m(false);
        pm.b().a(BackupActivity.class);
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The "pincode_timeout" setting is stored as text and defaults to "10000"; text that is
        // not numeric makes Long.parseLong throw NumberFormatException.
        pm.b().n(Long.parseLong(pr.getString("pincode_timeout", "10000")));
    }

    /**
     * ctx must be an Activity, because it is cast to reach the window; any other Context throws
     * ClassCastException.
     */
    public static void applySecureFlag(Context ctx) {
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean secure_pin = pr.getBoolean("enable_pin_secure", false);
        // FLAG_SECURE blocks screenshots and hides the window in the recent-apps view. The flag is
        // cleared in the other branch, so turning the setting off takes effect at the next call.
        if (secure_pin) {
            ((Activity) ctx).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            ((Activity) ctx).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. The error dialog appears only when show
     * is true and the error can be resolved by the user; context must then be an Activity, and
     * request code 21 comes back to it when the user returns.
     */
    public static boolean checkPlayServices(Context context, Boolean show) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            // getErrorDialog may return null, in which case requireNonNull throws a
            // NullPointerException instead of showing nothing.
            if (show && availability.isUserResolvableError(result)) {
                Objects.requireNonNull(availability.getErrorDialog((Activity) context, result,
                        21)).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns whatever h() reports on the object returned by b().
     */
    public static Boolean isPinEnabled() {
        d.c.a.a.a.n.e_2 pm = d.c.a.a.a.n.e_2.c();
        return pm.b().h();
    }

    /**
     * Checks the stored, encrypted registration key. An empty stored key or an empty decryption
     * gives false. A 16-character key must equal the device id. A 32-character key must start with
     * the device id and hold a yyyy-MM-dd date in characters 22 to 31, and it is valid only before
     * that date. Other lengths give false.
     */
    @SuppressLint("DefaultLocale")
    public static Boolean checkLicenseWithDialog(Boolean show, Activity ctx) {
        String key_encrypted = ((HBApp) ctx.getApplication()).getRegistrationKey();
        String key;
        if (key_encrypted.equals("")) {
            return false;
        }
        // Uppercasing makes the comparison below independent of the key's letter case, but the
        // device id is compared exactly as stored.
        key = decryptLicenseKey(key_encrypted).toUpperCase();

        String androidId = ((HBApp) ctx.getApplication()).deviceId;
        if (key.equals("")) {
            return false;
        }
        // A 16-character key carries no date, so it never touches daysRemaining or expiryDateText.
        if (key.length() == 16) {
            if (key.equals(androidId)) {
                return true;
            }
        } else if (key.length() == 32) {
            // Characters 16 to 21 are not read by this check.
            if (!key.substring(0, 16).equals(androidId)) {
                return false;
            }
            try {
                // A malformed date throws ParseException, which is caught below and ends in false.
                String dateStr = key.substring(22, 32);
                Date licenseDate = AppUtils.ISO_DATE_FORMAT.parse(dateStr);
                Date today = new Date();
                daysRemaining = 0;

                if (licenseDate != null && today.getTime() < licenseDate.getTime()) {
                    // Whole days left, rounded down, since 86,400,000 ms make one day. Example: an
                    // expiry 2.5 days away gives 2, and anything under 24 hours gives 0.
                    daysRemaining = (int) ((licenseDate.getTime() - today.getTime()) / (24 * 3600 * 1000));
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ctx);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(licenseDate);
                    // The text shows the day before the key's date, that is, the last day on which
                    // the key still passes. Example: a key date of the 10th is shown as the 9th.
                    cal.add(Calendar.DATE, -1);

                    expiryDateText = dateFormat.format(cal.getTime());

                    // The warning appears only when asked for and fewer than 7 whole days remain,
                    // so 6 days warns and 7 does not.
                    if (show && daysRemaining < 7) {
                        new AlertDialog.Builder(ctx)
                                .setMessage(String.format(ctx.getString(StringIds.licenseExpiresSoon), daysRemaining))
                                .setNeutralButton(StringIds.buttonOk, null)
                                .show().setOwnerActivity(ctx);
                    }
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Reached for a 16-character key that does not match, a key of any other length, a date
        // already reached, or a date that cannot be parsed.
        return false;
    }

    /**
     * Runs the same key checks as checkLicenseWithDialog, but needs only the application object
     * and shows no dialog. It also records licenseExpired: true when a dated key's date has been
     * reached, false when it passes. Other failures leave that flag as it was.
     */
    @SuppressLint("DefaultLocale")
    public static Boolean validateLicense(HBApp ctx) {
        String key_encrypted = ctx.getRegistrationKey();
        String key;
        if (key_encrypted.equals("")) {
            return false;
        }
        key = decryptLicenseKey(key_encrypted).toUpperCase();

        String androidId = ctx.deviceId;
        if (key.equals("")) {
            return false;
        }
        if (key.length() == 16) {
            if (key.equals(androidId)) {
                return true;
            }
        } else if (key.length() == 32) {
            if (!key.substring(0, 16).equals(androidId)) {
                return false;
            }
            try {
                String dateStr = key.substring(22, 32);
                Date licenseDate = AppUtils.ISO_DATE_FORMAT.parse(dateStr);
                Date today = new Date();
                daysRemaining = 0;

                if (licenseDate != null && today.getTime() < licenseDate.getTime()) {
                    daysRemaining = (int) ((licenseDate.getTime() - today.getTime()) / (24 * 3600 * 1000));
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ctx);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(licenseDate);
                    cal.add(Calendar.DATE, -1);

                    expiryDateText = dateFormat.format(cal.getTime());
                    licenseExpired = false;
                    return true;
                } else {
                    // Reached once today is at or past the key date; from the key date's midnight
                    // onward the key counts as expired.
                    licenseExpired = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Only trial mode 4 is checked; any other mode passes at once. The earliest and latest times
     * seen are merged from three sources: now, the preferences and a file on external storage. The
     * merged values are written back to both stores. Example: a first date 100 days before the
     * latest one fails the span rule.
     */
    public static Boolean checkSamsungTrial(Context ctx) {
        int trialMode = getTrialMode(ctx);
        // getTrialMode caches the mode after the first call, so a changed resource is not seen
        // again in the same process.
        if(trialMode != 4) {
            return true;
        }
        firstDate = new Date();
        lastDate = new Date();

        long lastDateUpdated = PreferenceManager.getDefaultSharedPreferences(ctx).getLong("samsung3mLast", 0);
        // lastDate keeps the maximum and firstDate the minimum; a zero stored value means nothing
        // stored and is skipped.
        if (lastDateUpdated != 0 && lastDate.getTime() < lastDateUpdated) {
            lastDate = new Date(lastDateUpdated);
        }
        long firstDateUpdated = PreferenceManager.getDefaultSharedPreferences(ctx).getLong("samsung3mFirst", 0);
        if (firstDateUpdated != 0 && firstDate.getTime() > firstDateUpdated) {
            firstDate = new Date(firstDateUpdated);
        }

        // The file sits at the root of external storage, so it is kept apart from the app's
        // preferences. Any failure to read it leaves the dates taken from the preferences.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.cfx6bcgkdvw";

        File file = new File(path);
        Parcel parcel= Parcel.obtain();
        FileInputStream inStream = null;
        Bundle bundle = null;
        try{
            inStream = new FileInputStream(file);

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            // Reads the whole file into memory, 1024 bytes at a time, before it is parsed.
            while ((len = inStream.read(buffer)) > 0) {
                byteBuffer.write(buffer, 0, len);
            }
            byte[] data = byteBuffer.toByteArray();

            // The Parcel must be rewound after unmarshall; otherwise readBundle would start at the
            // end of the data.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            bundle  = parcel.readBundle(AppUtils.class.getClassLoader());
        } catch (Exception error) {
            // ignored: no stored dates are read
        } finally {
            // Recycling returns the Parcel to Android's pool; a fresh one is obtained before
            // writing.
            parcel.recycle();
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }

        if (bundle != null) {
            try {
                lastDateUpdated = bundle.getLong("samsung3mLast", 0);
                if (lastDateUpdated != 0 && lastDate.getTime() < lastDateUpdated) {
                    lastDate = new Date(lastDateUpdated);
                }
                firstDateUpdated = bundle.getLong("samsung3mFirst", 0);
                if (firstDateUpdated != 0 && firstDate.getTime() > firstDateUpdated) {
                    firstDate = new Date(firstDateUpdated);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        // apply writes asynchronously, so the preferences hold the merged dates even if writing
        // the file below fails.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("samsung3mLast", lastDate.getTime())
                .putLong("samsung3mFirst", firstDate.getTime())
                .apply();

        bundle = new Bundle();
        bundle.putLong("samsung3mLast", lastDate.getTime());
        bundle.putLong("samsung3mFirst", firstDate.getTime());

        parcel= Parcel.obtain();
        try {
            // The file is removed first so that it holds only the bundle written next.
            file.delete();
        } catch (Exception error) {
            error.printStackTrace();
        }

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);

            // These marshalled bytes are what the read step above passes to unmarshall and
            // readBundle.
            bundle.writeToParcel(parcel, 0);
            outStream.write(parcel.marshall());
            outStream.flush();
        } catch (Exception error) {
            // ignored: the dates stay in the preferences
        } finally {
            parcel.recycle();

            if(outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        Date today = new Date();

        // Valid while the clock has not gone back and the trial spans less than 94 days
        return (today.getTime() >= lastDate.getTime())
                && ((lastDate.getTime() - firstDate.getTime()) < (long) 94 * 24 * 3600 * 1000);

    }

    /**
     * Removes every grouping separator of MONEY_FORMAT's locale. Example with comma grouping:
     * "1,234,567.89" gives "1234567.89". It reads the symbol from the format, not from the cached
     * groupingSeparator.
     */
    public static String stripGrouping(String str) {
        return str.replace(String.valueOf(AppUtils.MONEY_FORMAT.getDecimalFormatSymbols().getGroupingSeparator()), "");
    }

    /**
     * -1 means the mode has not been read yet.
     */
    private static int cachedTrialMode = -1;

    public static int getTrialMode(Context context){
        if (cachedTrialMode == -1) {
            // The string resource must hold plain digits; styled text would fail the String cast,
            // and other text fails parseInt.
            cachedTrialMode = Integer.parseInt((String) context.getText(StringIds.trialMode));
        }
        return cachedTrialMode;
    }

    public static Date getCurrentDate() {
        return getTodayCalendar().getTime();
    }

    /**
     * Copies the local calendar date, then switches to UTC and clears all fields, so the result is
     * midnight UTC of the local day. Example: 23:30 on the 5th in UTC+3 gives the 5th at 00:00
     * UTC, not the 5th at 20:30 UTC.
     */
    public static Calendar getTodayCalendar() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        // The date fields were read before this call, so changing the zone cannot move the date.
        today.setTimeZone(UTC_ZONE);
        today.clear();
        today.set(year, month, day);
        return today;
    }

    /**
     * Turns user-typed money text into a double using the current locale's symbols. Null or blank
     * text parses as 0.
     */
    public static double parseMoney(String text) throws ParseException {
        if (text == null || text.trim().length() == 0) {
            text = "0";
        } else if (AppUtils.groupingUsed) {
            // Grouping is stripped first. In a locale whose grouping sign is '.', "1.234"
            // therefore becomes "1234" before the next step could treat the dot as a decimal
            // point.
            text = text.replace("" + groupingSeparator, "");
        }
        // Lets a dot serve as the decimal point in any locale. Example with a comma decimal and
        // space grouping: "1 234.5" becomes "1234.5", then "1234,5", which parses to 1234.5.
        text = text.replace('.', decimalSeparator);
        // DecimalFormat.parse stops at the first character it cannot use and throws ParseException
        // only when nothing at the start can be parsed.
        return Objects.requireNonNull(MONEY_FORMAT.parse(text)).doubleValue();
    }

    /**
     * currencyId must be numeric text, or Long.parseLong throws. Index 0 of the decimals list
     * holds the currency's own decimals and index 1 its rate decimals. Example with 2 decimals:
     * 3.14159 becomes 314.159, rounds to 314, and gives 3.14.
     */
    public static double roundToCurrencyDecimals(Context context, String currencyId,
                                                 double number, boolean isRate) {
        List<Integer> decimals = getCurrencyDecimals(context, Long.parseLong(currencyId));
        // An unknown currency falls back to 2 decimals through getCurrencyDecimals, so d is 100 in
        // that case.
        double d = Math.pow(10, isRate ? decimals.get(1) : decimals.get(0));
        return (double) Math.round(number * d) / d;
    }

    /**
     * True only when both h() and o(activity) are true; o is not called when h() is false.
     */
    public static Boolean isPinSet(Activity activity) {
        d.c.a.a.a.n.e_2 pm = d.c.a.a.a.n.e_2.c();
        return pm.b().h() && pm.b().o(activity);
    }

    /**
     * OK runs okListener; Cancel only dismisses the dialog.
     */
    private static void showConfirmDialog(Activity activity, int messageId, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(StringIds.buttonOk, okListener)
                .setNegativeButton(StringIds.buttonCancel, null)
                .create()
                .show();
    }

    /**
     * commit writes synchronously, so the credential is on disk before the method returns. It goes
     * into the "DB_pref_keys2" file that getDropboxCredential reads.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveDropboxCredential(Context ctx, String credential) {
        SharedPreferences prefs = ctx.getSharedPreferences("DB_pref_keys2", Context.MODE_PRIVATE);
        prefs.edit().putString("credential", credential).commit();
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The default is "false", so the condition holds whether or not the key exists, and the
        // reminder setting is removed either way.
        if (prefs2.getString("dropbox_remind_later", "false") != null) {
            prefs2.edit().remove("dropbox_remind_later").commit();
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void saveDropboxToken(Context ctx, String accessToken) {
        SharedPreferences prefs = ctx.getSharedPreferences("DB_pref_keys2", Context.MODE_PRIVATE);
        prefs.edit().putString("ACCESS_TOKEN", accessToken).commit();
    }

    /**
     * Parses with the device's short date format in UTC and returns seconds since the epoch, so a
     * parsed date gives that day's UTC midnight. formatTimestamp reverses this.
     */
    public static Long parseDateToSeconds(Context context, String csvDate) {
        try {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            dateFormat.setTimeZone(AppUtils.UTC_ZONE);
            // parse can return null, in which case requireNonNull throws NullPointerException.
            return Objects.requireNonNull(dateFormat.parse(csvDate)).getTime() / 1000;
        } catch (ParseException e) {
            // Passed on unchecked to the caller
            throw AppUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Example: a precision of 2 builds "#,##0.00", which formats 1234.5 as "1,234.50" in a locale
     * with comma grouping.
     */
    public static String formatNumber(double number, int precision) {
        return buildNumberFormat(number, precision).format(number);
    }

    /**
     * Takes seconds, not milliseconds, and formats in UTC, so a value from parseDateToSeconds
     * shows its own date in every time zone.
     */
    public static String formatTimestamp(Context ctx, Long tsSeconds) {
        DateFormat dateFormat1 = android.text.format.DateFormat.getDateFormat(ctx);
        dateFormat1.setTimeZone(AppUtils.UTC_ZONE);
        return dateFormat1.format(new java.sql.Date(tsSeconds * 1000));
    }

    public static void cancelNotification(Context ctx, int id) {
        ((android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Turns a position into an ID from MENU_ITEM_IDS; null, a negative number or a position past
     * the end gives null.
     */
    public static Integer mapMenuId(Integer id) {
        if (id != null && id >= 0 && id < AppUtils.MENU_ITEM_IDS.length) {
            id = AppUtils.MENU_ITEM_IDS[id];
        } else {
            id = null;
        }
        return id;
    }

    /**
     * No space is put between the parts; the amount uses rateDecimals as its precision. Example:
     * "$" with 12.5 at precision 2 gives "$12.50" when currencyPrefix is true, or "12.50$"
     * otherwise.
     */
    public static String formatAmountWithCurrency(double amount, String currency, int rateDecimals) {
        return currencyPrefix
                ? currency + AppUtils.formatNumber(amount, rateDecimals)
                : AppUtils.formatNumber(amount, rateDecimals) + currency;
    }

    /**
     * Returns the major part of versionName, or "6" when the package lookup fails.
     */
    public static String getAppVersion(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        String versionString = "6";
        try {
            String version = pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
            // Example: "7.2.1" gives "7", and a name with no dot is returned whole.
            versionString = version.split("\\.")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionString;
    }

    /**
     * Lists the folder newest first. Each map holds a display date, the raw milliseconds, the
     * absolute path as "_id", the name and a formatted size. A folder that cannot be listed gives
     * an empty list.
     */
    public static ArrayList<HashMap<String, Object>> listBackupFiles(File folder) {
        File[] fileList = folder.listFiles();
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        if (fileList != null) {
            // Negating the comparison reverses it, so later modification times sort first.
            Arrays.sort(fileList, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()) * (-1));
            for (File f : fileList) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("date", new Date(f.lastModified()).toLocaleString());
                item.put("dateRaw", f.lastModified());
                item.put("_id", f.getAbsolutePath());
                item.put("filename", f.getName());
                item.put("size", AppUtils.formatFileSize(f.length()));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Uppercases the first letter at the start and after each whitespace. Non-letters before that
     * letter keep it pending, and any letter turns it off. Example: "galaxy-s tab" gives "Galaxy-s
     * Tab". Null or empty text is returned unchanged.
     */
    private static String capitalizeWords(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // The continue skips the append below, so the letter is added once, uppercased.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * Picks one of two Dropbox modes from the "access_slt" setting: a stored credential, or a
     * plain access token. It only takes a new value from the Dropbox Android Auth result when
     * nothing is stored yet.
     */
    public static void initDropboxAuth(Context ctx) {
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A credential, unlike a plain token, is read from the Auth result as a DbxCredential.
        if (pr.getBoolean("access_slt", false)) {
            if (getDropboxCredential(ctx) == null) {
                com.dropbox.core.oauth.DbxCredential credential = com.dropbox.core.android.Auth.getDbxCredential();
                if (credential != null) {
                    saveDropboxCredential(ctx, credential.toString());
                } else {
                    // No credential clears the whole Dropbox preference file, plain token
                    // included; plain-token mode never clears anything.
                    clearDropboxPrefs(ctx);
                }
            }
        } else {
            if (getDropboxToken(ctx) == null) {
                String accessToken = com.dropbox.core.android.Auth.getOAuth2Token();
                if (accessToken != null) {
                    saveDropboxToken(ctx, accessToken);
                }
            }
        }
    }

    /**
     * Returns true when GET_ACCOUNTS is granted, or on API levels below 23 where it is granted at
     * install. Otherwise it starts a request, answered through request code 22, and returns false
     * right away.
     */
    public static Boolean requestAccountsPermission(Activity activity) {
        // Runtime permissions exist only from Android 6.0 (API 23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
                    showConfirmDialog(activity, StringIds.accountsPermissionRationale, (dialog, which) ->
                            androidx.core.app.ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.GET_ACCOUNTS},
                                    22));
                } else {
                    // No rationale is needed, so the system dialog is requested directly; after
                    // the rationale dialog, Cancel requests nothing.
                    androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS},
                            22);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Clears both the credential and ACCESS_TOKEN, since both live in the same file.
     */
    @SuppressLint("ApplySharedPref")
    public static void clearDropboxPrefs(Context ctx) {
        ctx.getSharedPreferences("DB_pref_keys2", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Either stream may be null; the output stream is closed first.
     */
    private static void closeStreams(net.lingala.zip4j.io.inputstream.ZipInputStream zipEntryStream, FileOutputStream outputStream) throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
        if (zipEntryStream != null) {
            zipEntryStream.close();
        }
    }

    /**
     * Copies the whole source file over destFile through file channels and returns true when the
     * bytes moved equal the source size. A single transferFrom call may move fewer bytes, which
     * gives false. IOException reaches the caller; the finally blocks close the destination, then
     * the source.
     */
    public static Boolean copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream fis;
        fis = new FileInputStream(sourceFile);
        // Sync the data on the disk
        fis.getFD().sync();
        FileChannel source = fis.getChannel();
        source.force(true);
        try {
            FileOutputStream fos;
            fos = new FileOutputStream(destFile);
            FileChannel destination = fos.getChannel();
            try {
                // The transfer starts at position 0 of the destination, which the FileOutputStream
                // has already truncated.
                long bytesTransferred = destination.transferFrom(source, 0, source.size());
                destination.force(true);
                // Sync the data on the disk
                fos.getFD().sync();
                // Example: a 10,000-byte source gives true only if all 10,000 bytes were moved.
                return bytesTransferred == source.size();
            } finally {
                destination.close();
                fos.close();
            }
        } finally {
            source.close();
            fis.close();
        }
    }

    /**
     * Base64-decodes the stored key and decrypts it with AES in ECB mode without padding, using a
     * key built from the bytes of a fixed string. Any failure is printed and gives "". With no
     * padding, the decoded input must be a whole number of 16-byte blocks, so the 16- and
     * 32-character keys the license checks expect are one or two blocks.
     */
    public static String decryptLicenseKey(String value) {
        String decrypted = "";
        try {
            // "BC" asks for the Bouncy Castle provider by name; if it is not registered,
            // NoSuchProviderException is caught and the result is "".
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding", "BC");
            try {
                byte[] plainText = "LICENSE_KEY_HERE".getBytes("UTF-8");
                byte[] IV = new byte[16];
                System.arraycopy(plainText, 0, IV, 0, Math.min(plainText.length, IV.length));
                // AES accepts only 16, 24 or 32 key bytes.
                final SecretKeySpec secretKey = new SecretKeySpec(plainText, "AES");
                try {
                    cipher.init(Cipher.DECRYPT_MODE, secretKey);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
                try {
                    // The plaintext bytes become a String in the platform's default charset.
                    decrypted = new String(cipher.doFinal(Base64.decode(value, 0)));
                } catch (IllegalBlockSizeException | BadPaddingException | IOException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException e) {
            e.printStackTrace();
        }
        return decrypted;
    }


    /**
     * Writes the first entry of the zip to destFile and returns true only when that copy finishes.
     * An existing destFile or a missing source gives false without touching anything. A wrong
     * password or damaged archive surfaces as an IOException and gives false.
     */
    public static Boolean extractEncryptedZip(File sourceZipFile, File destFile, String key) {
        Boolean result = false;
        try {
            // Refusing an existing destFile keeps earlier data from being overwritten.
            if (destFile.exists() || !sourceZipFile.exists())  {
                return result;
            }

            net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(sourceZipFile);
            FileOutputStream outputStream;
            net.lingala.zip4j.io.inputstream.ZipInputStream zipEntryStream;
            byte[] buffer;
            int n;
            // The password is set only for encrypted archives, so a plain zip extracts whatever
            // key is passed.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(key.toCharArray());
            }

            List<net.lingala.zip4j.model.FileHeader> fileHeaderList = zipFile.getFileHeaders();

            // Only the first entry is extracted
            for (net.lingala.zip4j.model.FileHeader fileHeader : fileHeaderList) {
                zipEntryStream = zipFile.getInputStream(fileHeader);
                outputStream = null;
                try {
                    outputStream = new FileOutputStream(destFile);
                    buffer = new byte[4096];
                    while ((n = zipEntryStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, n);
                    }
                } finally {
                    closeStreams(zipEntryStream, outputStream);
                }
                result = true;
                break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the links between expense id and its QR codes. If the first linked QR code is then
     * linked to nothing else, the QR code row is deleted too. Only the first linked code is
     * checked.
     */
    public static void deleteExpenseQrCode(Context context, int id) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(HomeBuhContract.QRCodeTransactionContract.contentUri,
                new String[]{"QRCodeId"},
                "ExpensesId= ?",
                new String[]{String.valueOf(id)},
                null);
        // The links are deleted before the remaining-link count below, so the expense's own links
        // are not counted.
        context.getContentResolver().delete(HomeBuhContract.QRCodeTransactionContract.contentUri,
                "ExpensesId= ?",
                new String[]{String.valueOf(id)});
        // No cursor, or no linked QR code, means there is nothing more to delete.
        if(cursor != null && cursor.getCount()>0) {
            cursor.moveToFirst();
            Cursor cursor1 = context.getContentResolver().query(HomeBuhContract.QRCodeTransactionContract.contentUri,
                    new String[]{"QRCodeId"},
                    "QRCodeId= ?",
                    new String[]{cursor.getString(cursor.getColumnIndex("QRCodeId"))},
                    null);
            // A count of zero means no other expense still points to this QR code.
            if (cursor1.getCount() == 0) {
                context.getContentResolver().delete(HomeBuhContract.QRCodeContract.contentUri,
                        "_id= ?",
                        new String[]{cursor.getString(cursor.getColumnIndex("QRCodeId"))});
            }
            cursor1.close();
        }

        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * Puts sourceFile into a new zip, deflated at normal level and encrypted with AES-256 under
     * key. It returns false when the source is missing, when outZipFile already exists, or on
     * ZipException, and true otherwise.
     */
    public static Boolean compressToZip(File sourceFile, File outZipFile, String key) {
        Boolean result = true;

        try {
            // Refusing an existing output keeps entries from being added to an older archive.
            if (!sourceFile.exists() || outZipFile.exists())  {
                return false;
            }

            net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(outZipFile);

            ArrayList<File> filesToAdd = new ArrayList<>();
            filesToAdd.add(sourceFile);

            net.lingala.zip4j.model.ZipParameters parameters = new net.lingala.zip4j.model.ZipParameters();
            parameters.setCompressionMethod(net.lingala.zip4j.model.enums.CompressionMethod.DEFLATE); // deflate

            parameters.setCompressionLevel(net.lingala.zip4j.model.enums.CompressionLevel.NORMAL);

            // AES encryption needs the password set on the ZipFile before addFiles.
            parameters.setEncryptFiles(true);

            parameters.setEncryptionMethod(net.lingala.zip4j.model.enums.EncryptionMethod.AES); // AES

            parameters.setAesKeyStrength(net.lingala.zip4j.model.enums.AesKeyStrength.KEY_STRENGTH_256);

            zipFile.setPassword(key.toCharArray());

            zipFile.addFiles(filesToAdd, parameters);

        } catch (ZipException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Gives text of the form "Android SDK: <API level> (<release name>)".
     */
    public static String getAndroidVersionInfo() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }

    /**
     * Walks the Drive folder chain root, then "Apps", a fixed second-level folder, then "backup",
     * and returns the id of "backup". At each level it lists non-trashed items with that title
     * under the current parent, uses the first match, and creates a folder only when none exists.
     * That is up to six Drive requests, and errors reach the caller as IOException.
     */
    public static String getOrCreateBackupFolder(Drive drive) throws IOException {
        String backupFolderID;
        Drive.Files.List fileReq = drive.files().list();
        FileList folderList;
        // Uses the Drive v2 query fields, such as "title", that match the v2 File model with
        // setTitle and ParentReference.
        fileReq.setQ("'root' in parents and title='Apps' and trashed=false");
        folderList = fileReq.execute();
        // The "Apps" folder is created with no parent set, so Drive places it at the root.
        if (folderList.getItems().size() == 0) {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setTitle("Apps");
            fileMetadata.setMimeType("application/vnd.google-apps.folder");
            com.google.api.services.drive.model.File file = drive.files().insert(fileMetadata)
                    .setFields("id")
                    .execute();
            backupFolderID = file.getId();
        } else {
            backupFolderID = folderList.getItems().get(0).getId();
        }

        fileReq = drive.files().list();
        // The id is put inside quotes, so the query reads folders under the folder just found or
        // created.
        fileReq.setQ("'" + backupFolderID + "'" + " in parents and title='ExampleSoft' and trashed=false");
        folderList = fileReq.execute();
        if (folderList.getItems().size() == 0) {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setTitle("ExampleSoft");
            fileMetadata.setMimeType("application/vnd.google-apps.folder");
            ParentReference pr = new ParentReference();
            pr.setId(backupFolderID);
            fileMetadata.setParents(Collections.singletonList(pr));
            com.google.api.services.drive.model.File file = drive.files().insert(fileMetadata)
                    .setFields("id")
                    .execute();
            backupFolderID = file.getId();
        } else {
            backupFolderID = folderList.getItems().get(0).getId();
        }

        fileReq = drive.files().list();
        fileReq.setQ("'" + backupFolderID + "'" + " in parents and title='backup' and trashed=false");
        folderList = fileReq.execute();
        if (folderList.getItems().size() == 0) {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setTitle("backup");
            fileMetadata.setMimeType("application/vnd.google-apps.folder");
            ParentReference pr = new ParentReference();
            pr.setId(backupFolderID);
            fileMetadata.setParents(Collections.singletonList(pr));
            com.google.api.services.drive.model.File file = drive.files().insert(fileMetadata)
                    .setFields("id")
                    .execute();
            backupFolderID = file.getId();
        } else {
            backupFolderID = folderList.getItems().get(0).getId();
        }
        return backupFolderID;
    }


    /**
     * Returns a two-item list: the currency's own decimals first, then its rate decimals. A
     * missing row or a null cursor gives [2, 2].
     */
    public static List<Integer> getCurrencyDecimals(Context ctx, long currencyId) {
        List<Integer> decimals = new ArrayList<>();
        Cursor cursor = ctx.getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri,
                new String[]{"CurrencyDecimals", "RateDecimals"},
                "_id = ?",
                new String[]{String.valueOf(currencyId)},
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            decimals.add(cursor.getInt(0));
            decimals.add(cursor.getInt(1));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Ensures both indexes exist, so callers can read get(0) and get(1) without checks.
        if (decimals.isEmpty()) {
            decimals.add(2);
            decimals.add(2);
        }
        return decimals;
    }

    /**
     * Returns column index 2 of the first row, or 2 when the cursor is null; the cursor must have
     * at least one row and three columns.
     */
    public static int getRowInt(Cursor cursor) {
        int rowInt = 2;
        if (cursor != null) {
            cursor.moveToFirst();
            rowInt = cursor.getInt(2);
        }
        return rowInt;
    }


    /**
     * Holds a connected share from openSmbTarget. Its connection stays open until someone closes
     * it, as openSmbFile does on its failure path.
     */
    public static class SmbSyncTarget {
        public DiskShare share = null;
        /**
         * The folder part of the path, always empty or ending in "\"; both file paths start with
         * it.
         */
        String remotePath = "";
        public String okFilePath = "";
        public String syncFilePath = "";
    }


    /**
     * null means no plain token has been stored.
     */
    public static String getDropboxToken(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("DB_pref_keys2", Context.MODE_PRIVATE);
        return prefs.getString("ACCESS_TOKEN", null);
    }

    /**
     * Builds a Dropbox client in the mode that "access_slt" selects, or returns null when that
     * mode has nothing stored.
     */
    public static com.dropbox.core.v2.DbxClientV2 createDropboxClient(Context ctx) {
        com.dropbox.core.DbxRequestConfig config = new com.dropbox.core.DbxRequestConfig("com.examplesoft.homebuh");
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Credential mode always uses the default Dropbox hosts.
        if (pr.getBoolean("access_slt", false)) {
            com.dropbox.core.oauth.DbxCredential credential = getDropboxCredential(ctx);
            return credential == null ? null : new com.dropbox.core.v2.DbxClientV2(config, credential);
        } else {
            String accessToken = getDropboxToken(ctx);
            // The setting "dropbox_host" names one host for all of Dropbox's (api, content, web, notify); unset: Dropbox's own.
            String host = pr.getString("dropbox_host", null);
            return accessToken == null ? null : new com.dropbox.core.v2.DbxClientV2(config, accessToken,
                    host == null ? com.dropbox.core.DbxHost.DEFAULT : new com.dropbox.core.DbxHost(host, host, host, host));
        }
    }

    /**
     * Reads back the string that saveDropboxCredential stored and parses it as a DbxCredential. It
     * returns null when nothing is stored, and throws an unchecked IllegalStateException when the
     * stored text does not parse.
     */
    public static com.dropbox.core.oauth.DbxCredential getDropboxCredential(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("DB_pref_keys2", Context.MODE_PRIVATE);
        String s = prefs.getString("credential", null);
        if (s != null) {
            try {
                return com.dropbox.core.oauth.DbxCredential.Reader.readFully(s);
            } catch (JsonReadException ex) {
                throw new IllegalStateException("Credential data corrupted: " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Builds the pattern "#,##0" followed by precision zeros after a point. Example: precision 3
     * gives "#,##0.000", and precision 0 gives "#,##0". The default-locale instance supplies that
     * locale's separators.
     */
    private static DecimalFormat buildNumberFormat(double number, int precision) {
        StringBuilder sPattern = new StringBuilder("#,##");
        // With precision 0 no point is added, so whole numbers show no decimal separator.
        sPattern.append(precision == 0 ? "0" : "0.");
        for (int i = 0; i < precision; i++) {
            sPattern.append("0");
        }
        // getInstance returns a DecimalFormat for the default locale, which makes the cast hold.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        df.applyPattern(sPattern.toString());
        return df;
    }

    /**
     * Strips "/files" from the app's external files directory. Example:
     * ".../Android/data/<package>/files" gives ".../Android/data/<package>". It gives "" when
     * external storage is not available.
     */
    public static String getExternalDataPath(Context context) {
       return  context.getExternalFilesDir(null) != null
                 ? context.getExternalFilesDir(null).toString().replace("/files", "")
                 : "";
    }


    /**
     * Builds a display name from Build.MANUFACTURER and Build.MODEL. Example: manufacturer "acme"
     * with model "X1" gives "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the manufacturer is used alone, so the name is not
        // doubled.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        }
        return capitalizeWords(manufacturer) + " " + model;
    }

    /**
     * Returns a Drive client for the stored Google account, or null when Play services are
     * missing, no account is stored, or that account is not on the device. Missing Play services
     * also erase the stored account name, committed synchronously.
     */
    @SuppressLint("ApplySharedPref")
    public static com.google.api.services.drive.Drive createDriveService(Context context) {
        // show is false, so no error dialog appears here.
        if (!checkPlayServices(context, false)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .remove("google drive account").commit();
            return null;
        }
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
        com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential =
                com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(context, DRIVE_SCOPES);
        String userName = pr.getString("google drive account", "");
        if (userName.length() < 1) {
            return null;
        }
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Finding the stored account relies on the device returning its accounts here, which
        // requestAccountsPermission asks for on API 23 and higher.
        Account[] accounts = Objects.requireNonNull(accountManager).getAccounts();
        boolean hasAccount = false;
        for (Account a : accounts) {
            // Only "com.google" accounts count, and the name matches regardless of case.
            if (a.type.equalsIgnoreCase("com.google") && a.name.equalsIgnoreCase(userName)) {
                hasAccount = true;
                break;
            }
        }
        if (!hasAccount) {
            return null;
        }
        credential.setSelectedAccountName(userName);
        //noinspection deprecation
        com.google.api.services.drive.Drive.Builder builder = new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setApplicationName("Homebuh");
        // The setting "drive_root_url" gives another address for Drive's API; unset: Google's own.
        String rootUrl = pr.getString("drive_root_url", null);
        return (rootUrl == null ? builder : builder.setRootUrl(rootUrl)).build();
    }

    /**
     * Opens the sync files on the SMB target. Reading opens the ".ok" file read-only, and only if
     * it exists. Writing opens the sync file with full access, creating it or truncating an
     * existing one, shared for all access and refused if it is a directory. A returned file keeps
     * its connection open.
     */
    @SuppressLint("DefaultLocale")
    public static com.hierynomus.smbj.share.File openSmbFile(Context ctx, Boolean forReading) {
        com.midabex.homebuh.util.AppUtils.SmbSyncTarget t = com.midabex.homebuh.util.AppUtils.openSmbTarget(ctx);
        if(t == null) {
            return null;
        }
        try {
            if(forReading) {
                // A missing ".ok" file leaves the if and reaches the close below, giving null.
                if(t.share.fileExists(t.okFilePath)){
                    return t.share.openFile(t.okFilePath,
                            new java.util.HashSet<>(Collections.singletonList(com.hierynomus.msdtyp.AccessMask.GENERIC_READ)),
                            null,
                            null,
                            com.hierynomus.mssmb2.SMB2CreateDisposition.FILE_OPEN,
                            null);
                }
            }
            else {
                // FILE_OVERWRITE_IF creates the file when absent and empties it when present.
                return  t.share.openFile(t.syncFilePath,
                        new java.util.HashSet<>(Collections.singletonList(com.hierynomus.msdtyp.AccessMask.GENERIC_ALL)),
                        new java.util.HashSet<>(Collections.singletonList(com.hierynomus.msfscc.FileAttributes.FILE_ATTRIBUTE_NORMAL)),
                        SMB2ShareAccess.ALL,
                        com.hierynomus.mssmb2.SMB2CreateDisposition.FILE_OVERWRITE_IF,
                        new java.util.HashSet<>(Collections.singletonList(com.hierynomus.mssmb2.SMB2CreateOptions.FILE_NON_DIRECTORY_FILE)));
            }
        } catch (SMBApiException e2) {
            e2.printStackTrace();
        }
        // Every path that returns no file (no marker file, or an SMB error) closes the connection.
        try {
            t.share.getTreeConnect().getSession().getConnection().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Generic erasure makes the cast to T unchecked, so a checked exception leaves without being
     * declared. The RuntimeException return type lets callers write "throw sneakyThrow(e)" to
     * satisfy the compiler, although the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
