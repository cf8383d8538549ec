/*
 * Robolectric tests drive the premium, licence-activation, about, trial and plus-one screens, plus
 * the payment SDK, against services registered in the shadow package manager and a HostsServer
 * that answers the app's HTTP calls and records each request as a "METHOD host/path" string. The
 * `hosts` field and the AppUtils edition cache are the state shared across tests, and both are
 * reset in stopHosts. Edition 8 switches PremiumActivity to the SDK path, so the SDK tests must
 * register market services and call startSdk before forcing the edition and building the screen.
 * Background threads answer while the main looper is paused, so results are polled with waitFor.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.logInAs;
import static com.midabex.homebuh.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.InAppBillingService;
import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.ui.activity.AboutHomebuhActivity;
import com.midabex.homebuh.ui.activity.ActivateHomebuh;
import com.midabex.homebuh.ui.activity.ActivateOfflineHomebuh;
import com.midabex.homebuh.ui.activity.FinActivity;
import com.midabex.homebuh.ui.activity.GPlusActivity;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.ui.activity.TrialActivity;
import com.midabex.homebuh.ui.activity.Wizzard4;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.newhomebuh.presentation.browser.BrowserActivity;

import example.standin.HostsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.jalnotro.sdk.api.SdkApiClient;
import ru.jalnotro.sdk.api.SdkApiClientCallback;
import ru.jalnotro.sdk.api.SdkApiClientDispatcher;
import ru.jalnotro.auth.MarketAuthService;
import ru.jalnotro.pay.MarketPayService;
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException;
import ru.jalnotro.sdk.model.MarketProductType;
import ru.jalnotro.sdk.model.NewPurchaseResult;
import ru.jalnotro.sdk.presentation.AuthorizationActivity;
import ru.jalnotro.sdk.presentation.ErrorDialogActivity;
import ru.jalnotro.sdk.presentation.PayActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Premium (prices, Play Billing), the licence screens and the payment SDK. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Only tests that need network answers create this, so it stays null otherwise.
     */
    private HostsServer hosts;

    @After
    public void stopHosts() throws Exception {
        // The null check is needed because most tests never start a server.
        if (hosts != null) hosts.close();
        // Writing -1 makes AppUtils read the trialMode resource again, so an edition forced by one
        // test does not carry into the next.
        edition(-1);
    }

    /** The edition the build is made for (the trialMode resource, which AppUtils reads once); -1 reads it again. */
    private static void edition(int trialMode) throws Exception {
        // The private static field is set by reflection, with a null receiver because it belongs
        // to the class; setInt requires the field to be an int.
        Field cached = AppUtils.class.getDeclaredField("cachedTrialMode");
        cached.setAccessible(true);
        cached.setInt(null, trialMode);
    }

    /** Runs the main looper until the condition holds (background threads answer in between). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the paused main looper by 100 ms of clock time and sleeps 20 ms of
        // real time so worker threads can post their answers; 500 rounds cap the wait at about 10
        // s real and 50 s looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checking again after the loop fails the test when the condition never held, instead of
        // returning quietly after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** Installs the stand-in Play Store's billing service, as if the store app were on the device. */
    private static InAppBillingService installStore() {
        InAppBillingService store = new InAppBillingService();
        // The service is registered first, then given an intent filter for the bind action so an
        // implicit bind resolves to it. Finally bindService on that component is mapped to this
        // very object, so the app talks to it directly.
        ComponentName service = new ComponentName(InAppBillingService.STORE_PACKAGE, InAppBillingService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(InAppBillingService.BIND_ACTION));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, store);
        // Returned so tests can report purchases into it and read its acknowledged list.
        return store;
    }

    /** A user and three accounts, logged in as LoginActivity does. */
    private static HBApp userWithThreeAccounts() {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        // The default currency (CurDefault 1) is inserted before the accounts that use it.
        logInAs(app, "Anna");
        ContentValues currency = new ContentValues();
        currency.put("NameCurrency", "Rouble");
        currency.put("NameShort", "RUB");
        currency.put("CurDefault", 1);
        app.getContentResolver().insert(CurrencyContract.contentUri, currency);
        // Three accounts are enough for Wizzard4 to hide its add button until premium is on, as
        // the purchase test checks before and after buying.
        for (String name : new String[]{"Cash", "Card", "Bank"}) {
            ContentValues account = new ContentValues();
            account.put("Account", name);
            app.getContentResolver().insert(AccountsContract.contentUri, account);
        }
        return app;
    }

    private static int addAccountButton() {
        // A fresh Wizzard4 is built on each call so the returned View visibility constant reflects
        // the current premium state.
        return Robolectric.buildActivity(Wizzard4.class).setup().get().findViewById(R.id.ButtonAdd).getVisibility();
    }

    @Test
    public void premiumShowsPricesFromThePriceListAndOpensTheShop() throws Exception {
        // The server answers the price list, so PremiumActivity shows its prices rather than the
        // store's.
        hosts = new HostsServer();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class,
                new Intent().putExtra("premiumSlide", 2)).setup().get();
        waitFor(() -> !text(premium, R.id.monthPrice).isEmpty());
        // Both decimal separators are accepted because price formatting follows the default
        // locale.
        assertTrue(text(premium, R.id.monthPrice).contains("1.99") || text(premium, R.id.monthPrice).contains("1,99"));
        assertTrue(text(premium, R.id.foreverPrice).contains("19"));
        ViewPager slides = premium.findViewById(R.id.viewPager);
        assertEquals(2, slides.getCurrentItem());
        assertEquals(premium.getString(StringIds.premiumSlide3Text),
                ((TextView) ((Fragment) slides.getAdapter().instantiateItem(slides, 2)).getView().findViewById(R.id.textDesc)).getText().toString());
        premium.findViewById(R.id.yearLayout).performClick();
        // The year option starts an activity; its intent is captured and used to build
        // BrowserActivity, which shows which URL the WebView loaded.
        Intent shop = shadowOf(premium).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shop).setup().get();
        assertEquals("https://homebuh.example/shop/year", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void withoutThePriceListPlayBillingShowsTheStorePricesAndAnswersUnpaid() throws Exception {
        InAppBillingService store = installStore();
        // No HostsServer is started, so the price list cannot be fetched and prices come from the
        // billing service instead.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        waitFor(() -> !text(premium, R.id.monthPrice).isEmpty() && !text(premium, R.id.foreverPrice).isEmpty());
        assertTrue(text(premium, R.id.monthPrice).contains("190"));
        premium.findViewById(R.id.monthLayout).performClick();
        // A fixed ten rounds are run instead of waitFor, because the expected result is that
        // nothing changes after the click.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse(premium.isFinishing());
        assertFalse(((HBApp) premium.getApplication()).hasPremium());
    }

    @Test
    public void aPurchaseTheStoreReportsTurnsPremiumOnAndLiftsTheAccountLimit() throws Exception {
        HBApp app = userWithThreeAccounts();
        assertEquals(View.GONE, addAccountButton());
        InAppBillingService store = installStore();
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        PremiumActivity premium = controller.get();
        waitFor(() -> !text(premium, R.id.monthPrice).isEmpty());

        // The purchase is reported only after prices are shown, so the open screen is what reacts
        // to it.
        store.reportPurchase(app, "hbl.auto.1months190");
        waitFor(app::isPremium);
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        // Exactly one acknowledgement shows the purchase was confirmed to the store once.
        assertEquals(1, store.acknowledged.size());
        assertEquals(View.VISIBLE, addAccountButton());
    }

    private static String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theLicenceServerRefusesAnOnlineActivation() throws Exception {
        hosts = new HostsServer();
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        // The phone-state permission is granted before the screen is built, so activation runs
        // with it allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivateHomebuh activate = Robolectric.buildActivity(ActivateHomebuh.class).setup().get();
        ((EditText) activate.findViewById(R.id.keyInput)).setText("12345-67890-12345-67890");
        ((EditText) activate.findViewById(R.id.emailInput)).setText("anna@mail.example");
        activate.findViewById(R.id.okButton).performClick();
        // idle runs the tasks posted to the main thread, which include sending the key and showing
        // the refusal dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The first recorded request must carry the entered key as the activatekey parameter.
        assertTrue(hosts.requests.get(0).startsWith("GET www.activation.example/order/ordersbase/sendregkey_hb_android.php?activatekey=12345-67890"));
        assertEquals(app.getString(StringIds.activationFailedMessage), lastDialogMessage());
        // An empty first activation entry shows nothing was stored after the refusal.
        assertEquals("", app.getActivationData().get(0));
        assertFalse(app.hasPremium());
        assertFalse(activate.isFinishing());
    }

    @Test
    public void aWrongOfflineKeyIsRefused() {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        ActivateOfflineHomebuh activate = Robolectric.buildActivity(ActivateOfflineHomebuh.class).setup().get();
        // The screen shows this device's id, which an offline key is made for.
        assertTrue(text(activate, R.id.uidOffline).contains(app.deviceId));
        ((EditText) activate.findViewById(R.id.keyInput)).setText("bm90IGEga2V5IGZvciB0aGlzIGRldmljZQ==");
        activate.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringIds.invalidOfflineKeyMessage), lastDialogMessage());
        assertFalse(app.isPremiumForever());
        assertFalse(activate.isFinishing());
    }

    @Test
    public void aboutShowsTheSubscriptionTheStoreReportsAndSendsFeedback() throws Exception {
        HBApp app = userWithThreeAccounts();
        // The purchase is reported before checkSubscriptions, so the check finds a yearly
        // subscription and turns premium on.
        installStore().reportPurchase(app, "hbl.auto.1year790");
        app.checkSubscriptions();
        waitFor(app::isPremium);
        AboutHomebuhActivity about = Robolectric.buildActivity(AboutHomebuhActivity.class).setup().get();
        // The about screen loads the subscription details asynchronously, so the expiry label is
        // polled for.
        waitFor(() -> text(about, R.id.versionText).contains(app.getString(StringIds.subscriptionExpiresLabel)));
        assertTrue(text(about, R.id.editionTitle).contains(app.getString(StringIds.premiumActiveText)));
        about.findViewById(R.id.feedbackButton).performClick();
        // The started intent carries the actual mail intent in EXTRA_INTENT, so that inner intent
        // is what is checked.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void trialShowsTheDaysLeftAndLeadsToActivationOrOn() {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        TrialActivity trial = Robolectric.buildActivity(TrialActivity.class).setup().get();
        // A fresh install reports 30 trial days left.
        assertTrue(text(trial, R.id.textTrialMessage).endsWith(String.format(app.getString(StringIds.trialDaysFormat), 30)));
        trial.findViewById(R.id.ButtonOpen).performClick();
        // getNextStartedActivity removes each intent it returns, so the two clicks are checked in
        // the order they started activities.
        assertEquals(ActivateHomebuh.class.getName(), shadowOf(trial).getNextStartedActivity().getComponent().getClassName());
        trial.findViewById(R.id.ButtonContinue).performClick();
        assertEquals(FinActivity.class.getName(), shadowOf(trial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trial.isFinishing());
    }

    @Test
    public void gPlusOpensThePlayPageAndRemembersTheClick() {
        // The helper is used only for its logged-in user; the accounts do not matter here.
        userWithThreeAccounts();
        GPlusActivity plus = Robolectric.buildActivity(GPlusActivity.class).setup().get();
        plus.findViewById(R.id.plus_one_button).performClick();
        assertTrue(shadowOf(plus).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details"));
        // The click is remembered in the default preferences under gplusClicked.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(plus).getBoolean("gplusClicked", false));
    }

    /** Starts the payment SDK as HBApp does in edition 8, once per process: each test is a process of its own. */
    private static SdkApiClientDispatcher startSdk(HBApp app) throws Exception {
        // The Companion's isInitialized flag is cleared so init runs again; setBoolean with a null
        // receiver requires the field to be static.
        Field initialized = SdkApiClientDispatcher.Companion.getClass().getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // init must come before get, which returns the dispatcher init set up.
        SdkApiClientDispatcher.Companion.init(app, app.getPackageName());
        return SdkApiClientDispatcher.Companion.get();
    }

    /** Installs the stand-in market app's services (sign-in and pay), as if the market app were on the device. */
    private static MarketPayService installMarket(HBApp app) {
        // The no-argument auth service is the signed-in case; the sign-in test passes false for
        // nobody signed in.
        return installMarket(app, new MarketAuthService());
    }

    private static MarketPayService installMarket(HBApp app, MarketAuthService auth) {
        MarketPayService pay = new MarketPayService();
        // Each row holds the service class, its bind action and the binder object returned when
        // that intent is bound.
        Object[][] services = {{MarketAuthService.class, MarketAuthService.ACTION, auth},
                {MarketPayService.class, "ru.jalnotro.pay.ipc.REMOTE_PAY", pay}};
        for (Object[] service : services) {
            ComponentName name = new ComponentName(MarketAuthService.MARKET_PACKAGE, ((Class<?>) service[0]).getName());
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
            shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter((String) service[1]));
            // Binding is mapped per intent (action plus component), unlike installStore's mapping
            // per component.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent((String) service[1]).setComponent(name), name, (android.os.IBinder) service[2]);
        }
        return pay;
    }

    /** Edition 8 with the market app and its API server on the device: PremiumActivity showing the market's prices. */
    private PremiumActivity sdkPremiumScreen(HBApp app) throws Exception {
        // The SDK is started before the edition is forced and the screen built, because
        // PremiumActivity uses it as soon as it starts.
        startSdk(app);
        edition(8);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Finishing also ends the wait, because when the market already reports a subscription the
        // screen closes without showing prices.
        waitFor(() -> !text(premium, R.id.monthPrice).isEmpty() || premium.isFinishing());
        return premium;
    }

    @Test
    public void aSubscriptionBoughtThroughTheSdkComesBackUnpaidAndNothingIsAcknowledged() throws Exception {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        hosts = new HostsServer();
        MarketPayService pay = installMarket(app);
        shadowOf(app).checkActivities(true);  // the market's own pay screen is not on the device: the SDK binds REMOTE_PAY
        PremiumActivity premium = sdkPremiumScreen(app);
        assertTrue(text(premium, R.id.monthPrice).contains("190"));
        // The SDK edition hides the lifetime option.
        assertEquals(View.GONE, premium.findViewById(R.id.foreverLayout).getVisibility());
        premium.findViewById(R.id.monthLayout).performClick();
        // The pay screen is started through the application, so its intent is read from the
        // application's shadow.
        Intent payScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payScreen.getComponent().getClassName());
        // Building PayActivity from the captured intent runs the pay flow, which ends in a
        // cancellation here.
        Robolectric.buildActivity(PayActivity.class, payScreen).setup();
        // the cancellation reaches the error callback PremiumActivity handed to startBuyingSubscriptionActivityForResult
        waitFor(() -> ShadowLog.getLogsForTag("PremiumActivity").stream().anyMatch(log -> "Purchase was cancelled".equals(log.msg)));
        // The market order carries the SDK product id guid-1months, not the store SKU used
        // elsewhere.
        assertEquals("guid-1months", pay.orders.get(0).getProductId());
        assertFalse(premium.isFinishing());
        assertFalse(app.isPremium());
        // A cancelled purchase leaves no stored acknowledgement and sends no PATCH to the server.
        assertTrue(storedAcknowledgements(app).isEmpty());
        assertFalse(hosts.requests.toString().contains("PATCH"));
    }

    @Test
    public void aSubscriptionTheMarketReportsReachesTheListenerIsAcknowledgedAndTurnsPremiumOn() throws Exception {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        hosts = new HostsServer();
        installMarket(app);
        // The subscription is reported before the screen is built, so the purchase check made at
        // start-up finds it.
        hosts.reportSubscription("hbl.auto.1months190", "guid-1months");
        PremiumActivity premium = sdkPremiumScreen(app);
        // The PATCH path names the order id and subscription id and ends with the app's package as
        // application_id.
        waitFor(() -> app.isPremium() && hosts.requests.contains("PATCH api.market.example/api/sdk/v1/orders/"
                + "order-hbl.auto.1months190/subscriptions/guid-1months?application_id=" + app.getPackageName()));
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
    }

    @Test
    public void withNobodySignedInToTheMarketTheSdkSignsInThroughItsAuthorizationScreen() throws Exception {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        hosts = new HostsServer();
        installMarket(app, new MarketAuthService(false));
        shadowOf(app).checkActivities(true);  // the market's own sign-in screen is not on the device
        startSdk(app);
        edition(8);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in screen is told which app asks through the app_id extra.
        assertEquals(app.getPackageName(), signIn.getStringExtra("app_id"));
        AuthorizationActivity authorization = Robolectric.buildActivity(AuthorizationActivity.class, signIn).setup().get();
        // The authorization screen finishes at once, and the prices then load on the premium
        // screen still open.
        assertTrue(authorization.isFinishing());
        waitFor(() -> text(premium, R.id.monthPrice).contains("190"));
    }

    @Test
    public void withoutTheMarketAppTheSdkReportsItNotInstalled() throws Exception {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback store the error, since a captured local
        // must be effectively final.
        Throwable[] error = new Throwable[1];
        startSdk(app).requestClient(new SdkApiClientCallback() {
            @Override
            public void success(SdkApiClient client) {
            }

            @Override
            public void error(Throwable t) {
                error[0] = t;
            }

            @Override
            public void connectInProgress() {
            }
        });
        waitFor(() -> error[0] != null);
        assertTrue(error[0] instanceof AuthorizationNotReceivedException);
        // With no market services registered, the SDK also starts its error dialog activity, which
        // is built here to read the message shown.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), dialog.getComponent().getClassName());
        Robolectric.buildActivity(ErrorDialogActivity.class, dialog).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(ru.jalnotro.sdk.R.string.text_app_not_installed), message.getText().toString());
    }

    /** The acknowledgements the payment SDK keeps in its Room store (order ids). */
    private static List<String> storedAcknowledgements(HBApp app) {
        List<String> tokens = new ArrayList<>();
        // An empty list is returned when the SDK database file does not exist yet or the query
        // fails.
        File file = app.getDatabasePath("database_jalnotro_sdk");
        if (!file.exists()) return tokens;
        // The database is opened read-only, and both it and the cursor are closed by
        // try-with-resources.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT token FROM AcknowledgedPurchaseResult", null)) {
            while (c.moveToNext()) tokens.add(c.getString(0));
        } catch (RuntimeException e) {
            // the store is not made yet
        }
        return tokens;
    }

    @Test
    public void anAcknowledgementTheServerMissedIsStoredAndSentAgain() throws Exception {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        SdkApiClientDispatcher sdk = startSdk(app);
        // As PremiumActivity does for a new purchase, while neither the market app nor its server can be reached
        sdk.acknowledgePurchase(new NewPurchaseResult.Success("hbl.auto.1months190", "guid-1months",
                MarketProductType.SUBSCRIPTION, 1, "token-1", "order-1", "order-token-1"));
        // The acknowledgement is stored first, so it survives the failed send.
        waitFor(() -> storedAcknowledgements(app).contains("order-1"));
        Thread.sleep(2000);  // the send to the unreachable server fails meanwhile

        // From here the server and market services can be reached.
        hosts = new HostsServer();
        installMarket(app);
        // Requesting a client starts the sign-in, and after it the SDK's purchase check runs.
        sdk.requestClient(new SdkApiClientCallback() {
            @Override
            public void success(SdkApiClient client) {
            }

            @Override
            public void error(Throwable t) {
            }

            @Override
            public void connectInProgress() {
            }
        });
        // The stored acknowledgement is removed once the server accepts it.
        waitFor(() -> storedAcknowledgements(app).isEmpty());
        // sent again by the purchase check the sign-in starts, after it asked for the open orders
        int check = hosts.requests.indexOf("GET api.market.example/api/sdk/v1/orders/in_apps?is_confirmed=false&application_id="
                + app.getPackageName());
        int acknowledgement = hosts.requests.indexOf("PATCH api.market.example/api/sdk/v1/orders/order-1/subscriptions/guid-1months"
                + "?application_id=" + app.getPackageName());
        // The open-orders request must come before the PATCH; the request list is the failure
        // message.
        assertTrue(hosts.requests.toString(), check >= 0 && acknowledgement > check);
    }
}
