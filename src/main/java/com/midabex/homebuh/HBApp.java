package com.midabex.homebuh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.midabex.homebuh.provider.AccountWidgetProvider;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.newhomebuh.service.BackupDataService;
import com.midabex.newhomebuh.worker.BackupDataWorker;

import com.midabex.newhomebuh.domain.models.sms.BankSMS;
import com.midabex.newhomebuh.domain.models.sms.ExceptionsSMS;
import com.midabex.newhomebuh.presentation.qrcode.qreader.QReaderActivity;
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptActivity;
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ViewReceiptActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.common.ActivityLifecycleTracker;
import app.di.AppComponentImpl;
import app.di.AppInjector;
import app.di.module.AppContextProvider;
import ru.jalnotro.sdk.api.SdkApiClient;
import ru.jalnotro.sdk.api.SdkApiClientCallback;
import ru.jalnotro.sdk.api.SdkApiClientDispatcher;
import ru.jalnotro.sdk.model.MarketProductsFilter;
import ru.jalnotro.sdk.model.MarketSubscription;
import ru.jalnotro.sdk.model.SdkRequestResult;

/**
 * The application: session state (current user and currency), theme and locale, SMS template
 * state, backup and widget timers. The current user and currency ids are also kept in the default
 * preferences ("currentUserID", "currentCurrencyID", "currentCurrencyShort"), where
 * HomeBuhProvider reads them; "dbIsChanged" is the flag the provider sets on every write.
 */
public class HBApp extends Application implements LifecycleObserver, androidx.work.Configuration.Provider {

    /** Receives the result of a payment SDK request (wrapped by SdkResultCallback). */
    public interface SdkResultHandler {
        void onSdkResult(SdkRequestResult result);
    }

    /** Common setup of the activities that do not extend BaseActivity. */
    public static final class ActivityHelper {
        public void setup(Activity activity) {
            instance.setupActivity(activity);
        }

        public void onActivityCreate(Activity activity) {
            instance.setupActivity(activity);
        }
    }

    private static final String TAG = "HomeBuh";
    /** Templates older than this are fetched again. */
    private static final long SMS_TEMPLATE_LIFETIME = 24L * 3600 * 1000;
    /** The backup starts this long after the app went to the background. */
    private static final long BACKUP_DELAY = 3000;
    /** Widgets are refreshed this long after an activity paused, unless one resumes first. */
    private static final long WIDGET_DELAY = 1000;

    public static HBApp instance;
    /** The dependency injector (AppComponentImpl); the four names are the same component. */
    public static AppInjector injector;
    public static AppInjector appComponent;
    public static AppInjector daggerComponent;
    public static AppInjector component;
    public static final ActivityHelper activityHelper = new ActivityHelper();

    /** Locale chosen in the settings ("currentLanguage"); null keeps the system one. */
    public static Locale currentLocale;
    /** Font scale override; -1 keeps the system scale. */
    public static float fontScale = -1;

    /** Bank SMS templates in use (also read statically by the SMS parser). */
    public static List<BankSMS> smsList = new ArrayList<>();
    private ExceptionsSMS smsExceptions = new ExceptionsSMS(new ArrayList<>());

    public static final Object backupLock = new Object();
    public static Timer backupTimer;
    private final Object widgetLock = new Object();
    private Timer widgetTimer;

    /** Background tasks started by the screens, so a recreated screen can find them again. */
    public final List<AsyncTask> runningTasks = new ArrayList<>();

    /** Set when the app is about to close (trial screen); login and sync screens then finish. */
    public boolean premiumSubscription = false;
    /** Set once the setup wizard has been launched from the login screen in this process. */
    public boolean premiumForeverFlag = false;
    /** Set after a licence, restore or settings change that the open screens must pick up. */
    public boolean premiumFlagAny = false;
    /** Set after the database was replaced: the remembered user is not logged in again. */
    public boolean userLocked = false;
    /** Set while a synced copy replaces the database. */
    public boolean userSwitching = false;

    private boolean secondStart = true;
    private boolean premium = false;
    private boolean premiumForever = false;

    /** The logged-in user (Users._id); null until someone logged in. */
    public String userId;
    /**
     * The device id the registration key is bound to: ANDROID_ID as 16 upper-case hex digits.
     * A field, as Context has its own getDeviceId() and getUserId().
     */
    public String deviceId;
    private String currencyId;
    private String currencyShort;
    private String defaultCurrencyId;
    private int appTheme;
    private String currentScreen;

    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            (prefs, key) -> {
                if ("currentLanguage".equals(key)) {
                    currentLocale = readLocale(prefs);
                } else if ("currentTheme2".equals(key)) {
                    appTheme = readTheme(prefs);
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences prefs = getPrefs();
        appTheme = readTheme(prefs);
        currentLocale = readLocale(prefs);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        deviceId = readDeviceId();

        injector = AppComponentImpl.builder().module(new AppContextProvider(this)).build();
        appComponent = injector;
        daggerComponent = injector;
        component = injector;

        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        registerActivityLifecycleCallbacks(tracker);
        registerComponentCallbacks(tracker);
        // ON_STOP of the whole process starts the backup (HBApp_LifecycleAdapter).
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        if (AppUtils.getTrialMode(this) == 8) {
            SdkApiClientDispatcher.Companion.init(this, getPackageName());
        }
        checkSubscriptions();
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    // ---------------------------------------------------------------- user

    @SuppressLint("ApplySharedPref")
    public void setUserId(String id) {
        userId = id;
        userLocked = false;
        // The provider reads the id from the preferences on its next query, so it is written at once.
        getPrefs().edit().putString("currentUserID", id).commit();
    }

    /**
     * True when a user is logged in: either already in this process, or the last user (LastUser)
     * who chose to be remembered (TruePass). Otherwise the login screen has to ask.
     */
    public boolean initCurrentUser() {
        if (userId != null) {
            return true;
        }
        if (userLocked) {
            return false;
        }
        Cursor cursor = getContentResolver().query(HomeBuhContract.UsersContract.contentUri,
                new String[]{"_id"}, "LastUser=1 AND TruePass=1", null, null);
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                setUserId(cursor.getString(0));
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /** Forgets the logged-in user and the chosen currency (after the database was replaced). */
    @SuppressLint("ApplySharedPref")
    public void clearUserPrefs() {
        userId = null;
        currencyId = null;
        currencyShort = null;
        defaultCurrencyId = null;
        getPrefs().edit()
                .remove("currentUserID")
                .remove("currentCurrencyID")
                .remove("currentCurrencyShort")
                .commit();
    }

    // ---------------------------------------------------------------- currency

    /**
     * The currency the lists show. When none is chosen yet, the default currency (CurDefault) or
     * else the first one is taken. Null when there is no currency at all.
     */
    public String getCurrencyId() {
        if (currencyId == null) {
            currencyId = getPrefs().getString("currentCurrencyID", null);
        }
        if (currencyId == null) {
            Cursor cursor = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri,
                    new String[]{"_id", "NameShort"}, null, null, "CurDefault DESC");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        setCurrency(cursor.getString(0), cursor.getString(1));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return currencyId;
    }

    /**
     * Chooses the current currency; a null short name is read from the Currency table. A null id
     * forgets the choice (the currency was deleted).
     */
    @SuppressLint("ApplySharedPref")
    public void setCurrency(String id, String shortName) {
        if (id == null) {
            currencyId = null;
            currencyShort = null;
            defaultCurrencyId = null;
            getPrefs().edit().remove("currentCurrencyID").remove("currentCurrencyShort").commit();
            return;
        }
        if (shortName == null) {
            shortName = readCurrencyShort(id);
        }
        currencyId = id;
        currencyShort = shortName;
        getPrefs().edit().putString("currentCurrencyID", id).putString("currentCurrencyShort", shortName).commit();
    }

    public String getCurrencyShort() {
        if (currencyShort == null) {
            currencyShort = getPrefs().getString("currentCurrencyShort", null);
        }
        if (currencyShort == null && getCurrencyId() != null) {
            currencyShort = readCurrencyShort(currencyId);
        }
        return currencyShort;
    }

    @SuppressLint("ApplySharedPref")
    public void setCurrencyShort(String shortName) {
        currencyShort = shortName;
        getPrefs().edit().putString("currentCurrencyShort", shortName).commit();
    }

    private String readCurrencyShort(String id) {
        String result = null;
        Cursor cursor = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri,
                new String[]{"NameShort"}, "_id = ?", new String[]{id}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /** The id of the default currency (CurDefault=1), or null when none is marked. */
    public String getDefaultCurrencyId() {
        if (defaultCurrencyId == null) {
            Cursor cursor = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri,
                    new String[]{"_id"}, "CurDefault=1", null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        defaultCurrencyId = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return defaultCurrencyId;
    }

    public void setDefaultCurrencyId(String id) {
        defaultCurrencyId = id;
    }

    public String getDefaultCurrency() {
        return getDefaultCurrencyId();
    }

    // ---------------------------------------------------------------- premium and licence

    /** An active store subscription, as last reported by checkSubscriptions(). */
    public boolean isPremium() {
        return premium;
    }

    /** A valid registration key for this device, or a one-time "forever" purchase. */
    public boolean isPremiumForever() {
        return premiumForever;
    }

    public boolean hasPremium() {
        return isPremium() || isPremiumForever();
    }

    public boolean hasSubscription() {
        return isPremium();
    }

    /**
     * Asks again what is paid for: a registration key valid for this device, and in the store
     * editions the active subscriptions (edition 6: Google Play, which also reports a "forever"
     * purchase; edition 8: the payment SDK). Nothing counts until the store answers.
     */
    public void checkSubscriptions() {
        premiumForever = validLicense();
        int trialMode = AppUtils.getTrialMode(this);
        if (trialMode == 6) {
            checkPlayPurchases();
        } else if (trialMode == 8) {
            checkSdkSubscriptions();
        }
    }

    private void checkPlayPurchases() {
        final BillingClient billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
                    boolean active = false;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                active = true;
                            }
                        }
                    }
                    premium = active;
                });
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (result, records) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && records != null) {
                        for (PurchaseHistoryRecord record : records) {
                            if (record.getSkus().contains("hbl.forever")) {
                                premiumForever = true;
                            }
                        }
                    }
                    billingClient.endConnection();
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void checkSdkSubscriptions() {
        SdkApiClientDispatcher.Companion.get().requestClient(new SdkApiClientCallback() {
            @Override
            public void success(SdkApiClient client) {
                List<String> ids = new ArrayList<>();
                ids.add("hbl.auto.1months190");
                ids.add("hbl.auto.1year790");
                client.getSubscriptionsAsync(new MarketProductsFilter(ids), new SdkResultCallback(HBApp.this::onSubscriptionsResult));
            }

            @Override
            public void connectInProgress() {
            }

            @Override
            public void error(Throwable throwable) {
                Log.e(TAG, "subscriptions: " + throwable.getLocalizedMessage());
            }
        });
    }

    /** A subscription counts while its activeUntil date is ahead. */
    private void onSubscriptionsResult(SdkRequestResult result) {
        boolean active = false;
        if (result instanceof SdkRequestResult.Success) {
            Object value = ((SdkRequestResult.Success) result).getValue();
            if (value instanceof MarketSubscription[]) {
                long now = System.currentTimeMillis();
                for (MarketSubscription s : (MarketSubscription[]) value) {
                    if (s.getActiveUntil() != null && s.getActiveUntil().getTime() > now) {
                        active = true;
                    }
                }
            }
        }
        premium = active;
    }

    public void setSecondStartFlag(boolean flag) {
        secondStart = flag;
    }

    /** The saved online activation: [0] the activation code, [1] the e-mail ("" when none). */
    public ArrayList<String> getActivationData() {
        ArrayList<String> result = new ArrayList<>();
        String code = "";
        String email = "";
        Cursor cursor = getContentResolver().query(HomeBuhContract.ActivationContract.contentUri,
                new String[]{"code", "email"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    if (!cursor.isNull(0)) code = cursor.getString(0);
                    if (!cursor.isNull(1)) email = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }
        result.add(code);
        result.add(email);
        return result;
    }

    /**
     * Saves the activation code and e-mail the server accepted; with withKey the registration key
     * it returned is saved in the same row.
     */
    public void saveActivationToDb(String code, String email, String key, boolean withKey) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("email", email);
        if (withKey) {
            values.put("key", key);
        }
        writeActivation(values);
        if (withKey) {
            premiumForever = validLicense();
        }
    }

    /** The registration key saved for this device, or "" when there is none. */
    public String getRegistrationKey() {
        String key = null;
        Cursor cursor = getContentResolver().query(HomeBuhContract.ActivationContract.contentUri,
                new String[]{"key"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    key = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (key == null || key.isEmpty()) {
            key = getPrefs().getString("registration key", "");
        }
        return key == null ? "" : key.trim();
    }

    public void saveRegistrationKeyToDb(String key) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        writeActivation(values);
        premiumForever = validLicense();
    }

    /** Updates the single Activation row, or inserts it when the table is empty. */
    private void writeActivation(ContentValues values) {
        String id = null;
        Cursor cursor = getContentResolver().query(HomeBuhContract.ActivationContract.contentUri,
                new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (id != null) {
            getContentResolver().update(HomeBuhContract.ActivationContract.contentUri, values, "_id = ?", new String[]{id});
        } else {
            getContentResolver().insert(HomeBuhContract.ActivationContract.contentUri, values);
        }
    }

    private boolean validLicense() {
        return Boolean.TRUE.equals(AppUtils.validateLicense(this));
    }

    // ---------------------------------------------------------------- theme and locale

    @SuppressLint("HardwareIds")
    private String readDeviceId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = "";
        }
        StringBuilder sb = new StringBuilder(id.toUpperCase(Locale.US));
        while (sb.length() < 16) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    private static int readTheme(SharedPreferences prefs) {
        try {
            return Integer.parseInt(prefs.getString("currentTheme2", "2"));
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    private static Locale readLocale(SharedPreferences prefs) {
        String language = prefs.getString("currentLanguage", "");
        switch (language == null ? "" : language) {
            case "fr":
            case "de":
            case "pt":
            case "es":
            case "uk":
            case "ru":
            case "en":
                return new Locale(language);
            default:
                return null;
        }
    }

    /** Called when the theme setting changes, before the new value is stored. */
    public void setAppTheme(int theme) {
        appTheme = theme;
    }

    /** Themes 1 and 3 are dark, 2 and 4 light; 1 and 2 are Holo, 3 and 4 Material. */
    public boolean isDarkTheme() {
        return appTheme == 1 || appTheme == 3;
    }

    public boolean isBlackTheme() {
        return isDarkTheme();
    }

    private boolean isHoloTheme() {
        return appTheme == 1 || appTheme == 2;
    }

    public int getThemeStyle() {
        if (isHoloTheme()) {
            return isDarkTheme() ? android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light;
        }
        return isDarkTheme() ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light;
    }

    public int getThemeStyleFor(boolean dialog) {
        return resolveTheme(dialog, false);
    }

    /**
     * The theme for a screen. A dialog-like screen keeps the action bar of the full theme: on
     * tablets BaseActivity shrinks its window itself. A navigation screen on a light theme gets a
     * dark action bar for the drawer toggle.
     */
    public int resolveTheme(boolean dialog, boolean navigation) {
        if (navigation && !dialog && !isDarkTheme()) {
            return isHoloTheme() ? android.R.style.Theme_Holo_Light_DarkActionBar
                    : android.R.style.Theme_Material_Light_DarkActionBar;
        }
        return getThemeStyle();
    }

    /** The language the app shows: the one chosen in the settings, else the system one. */
    public Locale getCurrentLocale() {
        return currentLocale != null ? currentLocale : getSystemLocale();
    }

    /** The device locale, whatever language the app shows. */
    public Locale getSystemLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    // ---------------------------------------------------------------- SMS templates

    public List<BankSMS> getSmsList() {
        return smsList;
    }

    public void setSmsList(List<BankSMS> list) {
        smsList = list;
    }

    public List<BankSMS> getSmsTemplates() {
        return smsList;
    }

    public ExceptionsSMS getSmsExceptions() {
        return smsExceptions;
    }

    public void setSmsExceptions(ExceptionsSMS exceptions) {
        smsExceptions = exceptions;
    }

    /** The texts whose SMS are never parsed. */
    public List<String> getExceptions() {
        return smsExceptions == null ? Collections.emptyList() : smsExceptions.getExceptions();
    }

    public int getTemplatesVersion() {
        return getPrefs().getInt("templatesVersion", 0);
    }

    public void setTemplatesVersion(int version) {
        getPrefs().edit().putInt("templatesVersion", version).apply();
    }

    /** When the templates were last downloaded or confirmed current (ms). */
    public long getSmsTemplateTime() {
        return getPrefs().getLong("smsTemplateTime", 0);
    }

    public void setSmsTemplateTime(long time) {
        getPrefs().edit().putLong("smsTemplateTime", time).apply();
    }

    public boolean isSmsTemplateExpired() {
        return System.currentTimeMillis() - getSmsTemplateTime() > SMS_TEMPLATE_LIFETIME;
    }

    public boolean isSmsEnabled() {
        return getPrefs().getBoolean("enable_sms_parse", false);
    }

    // ---------------------------------------------------------------- database and backup

    public boolean isDbChanged() {
        return getPrefs().getBoolean("dbIsChanged", false);
    }

    @SuppressLint("ApplySharedPref")
    public void setDbIsChanged(boolean changed) {
        getPrefs().edit().putBoolean("dbIsChanged", changed).commit();
    }

    /**
     * Notes in "haveSyncAgents" whether sync partners are known (rows in Sync); the provider then
     * marks deleted rows instead of removing them.
     */
    public boolean syncAgentsFlag() {
        boolean agents = false;
        Cursor cursor = getContentResolver().query(HomeBuhContract.SyncContract.contentUri,
                null, null, null, null);
        if (cursor != null) {
            try {
                agents = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        getPrefs().edit().putBoolean("haveSyncAgents", agents).apply();
        return agents;
    }

    /**
     * Runs when the whole app goes to the background: with "backuponexit" on and the database
     * changed, the backup starts after a short delay (an activity pausing meanwhile cancels it).
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void createBackup() {
        if (!getPrefs().getBoolean("backuponexit", true) || !isDbChanged()) {
            return;
        }
        synchronized (backupLock) {
            if (backupTimer != null) {
                backupTimer.cancel();
            }
            backupTimer = new Timer();
            backupTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (backupLock) {
                        backupTimer = null;
                    }
                    startBackup();
                }
            }, BACKUP_DELAY);
        }
    }

    /** From Android 12 a background app may not start a foreground service: a worker backs up. */
    private void startBackup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(BackupDataWorker.class).build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, BackupDataService.class));
        } else {
            startService(new Intent(this, BackupDataService.class));
        }
    }

    // ---------------------------------------------------------------- widgets

    /** A screen paused: unless another one resumes soon, the account widgets are refreshed. */
    public void startWidgetTimer() {
        synchronized (widgetLock) {
            if (widgetTimer != null) {
                widgetTimer.cancel();
            }
            widgetTimer = new Timer();
            widgetTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (widgetLock) {
                        widgetTimer = null;
                    }
                    refreshWidgets();
                }
            }, WIDGET_DELAY);
        }
    }

    public void stopWidgetTimer() {
        synchronized (widgetLock) {
            if (widgetTimer != null) {
                widgetTimer.cancel();
                widgetTimer = null;
            }
        }
    }

    /** Asks the account widgets to show the current balances. */
    private void refreshWidgets() {
        int[] ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, AccountWidgetProvider.class));
        if (ids != null && ids.length > 0) {
            sendBroadcast(new Intent(this, AccountWidgetProvider.class)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra("mywidgetproviderwidgetids", ids));
        }
    }

    // ---------------------------------------------------------------- screens

    public void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    public void reportScreenEvent(String screen) {
        setCurrentScreen(screen);
        Log.i(TAG, "screen " + screen);
    }

    public void setupActivity(Activity activity) {
        // The receipt screens get their view-model factory here, before their view models are read.
        if (activity instanceof QReaderActivity) {
            injector.inject((QReaderActivity) activity);
        } else if (activity instanceof ReceiptActivity) {
            injector.inject((ReceiptActivity) activity);
        } else if (activity instanceof ViewReceiptActivity) {
            injector.inject((ViewReceiptActivity) activity);
        }
        AppUtils.applySecureFlag(activity);
        reportScreenEvent(activity.getClass().getSimpleName());
    }
}
