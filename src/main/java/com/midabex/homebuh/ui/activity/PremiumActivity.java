/*
 * Shows a premium offer screen: a carousel of message slides that moves on by itself every 5
 * seconds until the user swipes, three price tiles (month, year, forever), and links to the user
 * agreement and privacy policy. onCreate picks the price source from AppUtils.getTrialMode. Value
 * 8 uses the SdkApiClient market SDK and hides the forever tile. Any other value loads a
 * PremiumModel as JSON in an AsyncTask, and if that yields nothing and the mode is not 7, falls
 * back to Google Play Billing. Each source fills the same TextViews and tile click listeners;
 * billing and SDK callbacks are sent to the main thread through runOnMainThread.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.LocaleAppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.Styles;
import com.midabex.homebuh.ViewIds;
import com.midabex.homebuh.lists.MessageFragment;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.newhomebuh.domain.models.premium.PremiumModel;
import com.midabex.newhomebuh.presentation.browser.BrowserActivity;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import ru.jalnotro.sdk.api.SdkApiClient;
import ru.jalnotro.sdk.api.SdkApiClientCallback;
import ru.jalnotro.sdk.api.SdkApiClientDispatcher;
import ru.jalnotro.sdk.model.MarketProductsFilter;
import ru.jalnotro.sdk.model.MarketSubscription;
import ru.jalnotro.sdk.model.NewPurchaseResult;
import ru.jalnotro.sdk.model.SdkRequestResult;

/**
 * Activity with three alternative purchase paths sharing one set of price views; a successful
 * purchase on the billing or SDK path ends it through finishWithSuccess with RESULT_OK.
 */
public class PremiumActivity extends AppCompatActivity {

    private final String tag = getClass().getSimpleName();
    /**
     * Raised just before each programmatic page change so onPageSelected can tell an automatic
     * move from a user swipe; onPageSelected clears it again.
     */
    Boolean autoScrolling = false;
    private LinearLayout monthLayout, yearLayout, foreverLayout;
    private TextView monthPrice, yearPrice, foreverPrice, foreverOldPrice;
    private TextView monthPeriodText, yearMonthlyPrice, foreverMonthlyPrice;
    private DotIndicator dotIndicator;
    private ViewPager viewPager;
    private BillingClient billingClient;
    /**
     * Price in micros keyed by SKU, written by onSubscriptionDetails and onForeverDetails and read
     * by reportRevenue when a billing purchase is reported.
     */
    private final HashMap<String, Long> prices = new HashMap<>();
    private ProgressBar progressBar;
    /**
     * Divisor for the per-month figure of a yearly price on the SDK and model paths; the billing
     * path divides by a literal 12.0 instead.
     */
    private final double monthsInYear = 12.0;
    /**
     * Currency code reported with revenue; it starts as "RUB" and each SKU detail processed
     * overwrites it, so the last one handled wins.
     */
    private String currency = "RUB";
    /**
     * Created lazily in getDelegate, so it stays null until the framework first asks for the
     * delegate.
     */
    private AppCompatDelegate delegate = null;

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        // Passes every configuration context through LocaleContextWrapper so resources resolved
        // from it use the app's locale.
        return LocaleContextWrapper.wrapWithLocale(super.createConfigurationContext(overrideConfiguration));
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // Wraps the superclass delegate only once; later calls return the same
        // LocaleAppCompatDelegate instance.
        if (delegate == null) delegate = new LocaleAppCompatDelegate(super.getDelegate());
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView so the layout inflates with the dark or
        // light style.
        if (((HBApp) getApplicationContext()).isDarkTheme()) {
            setTheme(Styles.appThemeDark);
        } else {
            setTheme(Styles.appThemeLight);
        }

        setContentView(ResourceIds2.activityPremium);
        ((HBApp) getApplicationContext()).reportScreenEvent(getClass().getSimpleName());
        // Only counted on a fresh start, not when the activity is recreated from saved state;
        // onNewIntent covers intents delivered to a running instance.
        if (savedInstanceState == null) YandexMetrica.reportAppOpen(this);

        // initialise the widgets
        monthLayout = findViewById(ResourceIds.monthLayout);
        yearLayout = findViewById(ResourceIds.yearLayout);
        foreverLayout = findViewById(ResourceIds.foreverLayout);

        monthPrice = findViewById(ResourceIds.monthPrice);
        yearPrice = findViewById(ResourceIds.yearPrice);
        foreverPrice = findViewById(ResourceIds.foreverPrice);
        foreverOldPrice = findViewById(ResourceIds.foreverOldPrice);

        monthPeriodText = findViewById(ResourceIds.monthPeriodText);
        yearMonthlyPrice = findViewById(ResourceIds.yearMonthlyPrice);
        foreverMonthlyPrice = findViewById(ResourceIds.foreverMonthlyPrice);

        dotIndicator = findViewById(ResourceIds.dotIndicator);
        viewPager = findViewById(ResourceIds.viewPager);
        progressBar = findViewById(ResourceIds.progressBar);

        // condition text
        findViewById(ResourceIds.conditionText).setOnClickListener(this::openUserAgreement);

        // privacy policy text
        findViewById(ResourceIds.privacyPolicyText).setOnClickListener(this::openPrivacyPolicy);

        final List<Fragment> pages = buildPages();
        final PremiumPagerAdapter pagerAdapter = new PremiumPagerAdapter(getSupportFragmentManager(), pages);

        viewPager.setAdapter(pagerAdapter);
        dotIndicator.setNumberOfItems(pages.size());

        // Index of the slide to open on, defaulting to 0 when the caller passes none.
        int premiumSlide = getIntent().getIntExtra("premiumSlide", 0);  // read the premiumSlide value passed into the activity

        // countdown timer that moves to the next slide every 5 seconds
        CountDownTimer timer = new CountDownTimer(1000 * 60 * 60 * 24, 5000) {

            // CountDownTimer calls onTick as soon as it starts, so this flag swallows that first
            // tick and the initial slide stays visible for a full 5 seconds.
            boolean skipFirstTick = true;  // used to skip the first run of onTick()

            @Override
            public void onTick(long millisUntilFinished) {
                if (skipFirstTick) {  // skip the first run of onTick()
                    skipFirstTick = false;  // ensure that the next run of onTick() is not skipped
                } else {
                    // Wraps around: with the Russia slide there are 5 pages, so from index 4
                    // nextSlide becomes 5, which exceeds 4 and resets to 0.
                    int nextSlide = viewPager.getCurrentItem() + 1; // next slide is one after the current slide
                    if (nextSlide > (viewPager.getAdapter().getCount() - 1))  // if current slide is the last slide, then set the next slide to be the first slide
                        nextSlide = 0; // current slide index starts at 0
                    autoScrolling = true; // scroll to the next slide
                    viewPager.setCurrentItem(nextSlide, true);
                }
            }

            @Override
            public void onFinish() {
            }
        };


        // add an OnPageChangeListener so that the app can react when the user manually changes pages
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The timer is never restarted after being cancelled here, so one manual swipe stops
            // auto-advance for the rest of this activity's life.
            @Override
            public void onPageSelected(int position) {
                if (!autoScrolling)  // if user has changed the page by dragging the group of fragments then
                    timer.cancel();  // cancel the timer

                dotIndicator.setSelectedItem(position, true);  // change the active dot
                autoScrolling = false;  // change the value of autoScrolling in preparation for the next run of onPageSelected()
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Mode 8 uses the market SDK for subscriptions only; mode 7 loads prices from the
        // alternative URL; any other mode uses the main URL and may later fall back to Play
        // Billing.
        if (AppUtils.getTrialMode(this) == 8) {
            foreverLayout.setVisibility(View.GONE);
            // Registers the listener for completed SDK purchases first, then asks the dispatcher
            // for a client, whose success leads to requestSubscriptions.
            subscribeToNewPurchases();
            requestSdkClient();
        } else {
            if (AppUtils.getTrialMode(this) != 7) {
                new PremiumModelLoader().execute(getString(StringIds.premiumPricesUrl));
            } else {
                new PremiumModelLoader().execute(getString(StringIds.premiumPricesAltUrl));
            }
        }
        // Set before the jump to premiumSlide so that, if it triggers onPageSelected, the move is
        // not taken for a user swipe and does not cancel the timer.
        autoScrolling = true;

        viewPager.setCurrentItem(premiumSlide, false);  //set the current slide in the group of fragments
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // billingClient exists only when the billing fallback was started, hence the null check.
        if (billingClient != null) billingClient.endConnection();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        YandexMetrica.reportAppOpen(this);
    }

    /**
     * Wraps an address under the key "url"; every method that opens BrowserActivity builds its
     * extras here.
     */
    private Bundle createUrlBundle(final String url) {
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return bundle;
    }

    /**
     * Builds the carousel pages in display order; the page count also sizes the dot indicator.
     */
    private List<Fragment> buildPages() {
        final List<Fragment> pageFragments = new ArrayList<>();
        // Compares display country names of the system locale and ru_RU, both rendered in the
        // default locale; on a match the Russia slide goes first, giving 5 pages instead of 4.
        if (((HBApp) getApplicationContext()).getSystemLocale().getDisplayCountry().equals((new Locale("ru", "RU").getDisplayCountry()))) {
            pageFragments.add(MessageFragment.newInstance(getText(StringIds.premiumSlideRussiaText).toString(), ViewIds.premiumSlideRussia));
        }
        pageFragments.add(MessageFragment.newInstance(getText(StringIds.premiumSlide1Text).toString(), ViewIds.premiumSlide1));
        pageFragments.add(MessageFragment.newInstance(getText(StringIds.premiumSlide2Text).toString(), ViewIds.premiumSlide2));
        pageFragments.add(MessageFragment.newInstance(getText(StringIds.premiumSlide3Text).toString(), ViewIds.premiumSlide3));
        pageFragments.add(MessageFragment.newInstance(getText(StringIds.premiumSlide4Text).toString(), ViewIds.premiumSlide4));
        return pageFragments;
    }

    /**
     * Asks the SDK for the two subscription IDs; the callback is built with this activity and the
     * same client so the result can be matched with it later.
     */
    private void requestSubscriptions(final SdkApiClient client) {
        List<String> subscriptions = new ArrayList<>();
        subscriptions.add("hbl.auto.1months190");
        subscriptions.add("hbl.auto.1year790");

        client.getSubscriptionsAsync(new MarketProductsFilter(subscriptions), new PremiumClientCallback(this, client));
    }

    /**
     * Creates the billing client with pending purchases enabled and onPurchasesUpdated as the
     * purchase listener, then connects asynchronously; product queries start only after setup
     * reports OK.
     */
    private void startBillingConnection() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this::onPurchasesUpdated)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup callback may arrive off the main thread, and onSetupResult leads to
                // view updates, so it is sent there first.
                PremiumActivity.this.runOnMainThread(() -> onSetupResult(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; no reconnection is attempted.
                Log.d("HomeBuh", "Billing service disconnected");
            }
        });
    }

    /**
     * Issues two independent queries, subscriptions and one-time products, whose callbacks may
     * arrive in either order and each fill only their own tiles.
     */
    private void querySkuDetails() {
        ArrayList<String> subList = new ArrayList<>();
        subList.add("hbl.auto.1year790");
        subList.add("hbl.auto.1months190");
        ArrayList<String> inappList = new ArrayList<>();
        inappList.add("hbl.forever");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(subList).setType("subs");

        billingClient.querySkuDetailsAsync(params.build(), this::onSubscriptionDetails);

        SkuDetailsParams.Builder iparams = SkuDetailsParams.newBuilder();
        iparams.setSkusList(inappList).setType("inapp");

        billingClient.querySkuDetailsAsync(iparams.build(), this::onForeverDetails);
    }

    /**
     * The view argument only matches the click listener signature; all three buy methods go to the
     * same launchBillingFlow.
     */
    private void buyMonthly(SkuDetails skuDetails, View v) {
        launchBillingFlow(skuDetails);
    }

    private void buyYearly(SkuDetails skuDetails, View v) {
        launchBillingFlow(skuDetails);
    }

    private void buyForever(SkuDetails skuDetails, View v) {
        launchBillingFlow(skuDetails);
    }

    /**
     * Opens the store purchase sheet for the given product; the outcome comes back through
     * onPurchasesUpdated.
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(PremiumActivity.this, params);
    }

    private void openUserAgreement(View v) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtras(createUrlBundle(getString(StringIds.userAgreementUrl)));
        startActivity(intent);
    }

    private void openPrivacyPolicy(View v) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtras(createUrlBundle(getString(StringIds.privacyPolicyUrl)));
        startActivity(intent);
    }

    /**
     * Runs the task inline when already on the main looper, otherwise posts it to a Handler on the
     * main looper, so callers may use it from any thread.
     */
    private void runOnMainThread(Task task) {
        if (isMainThread()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task::run);
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Asks the application to refresh its subscription state, then returns RESULT_OK with an empty
     * intent and closes the screen.
     */
    private void finishWithSuccess() {
        ((HBApp) getApplication()).checkSubscriptions();

        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Fills the month and year tiles from subscription details; billingResult is not checked, only
     * a null list stops the update.
     */
    private void onSubscriptionDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        Task task = () -> {
            if (skuDetailsList == null) {
                return;
            }

            for (SkuDetails skuDetails :
                    skuDetailsList) {
                String currencySign;
                currency = skuDetails.getPriceCurrencyCode();
                // RUB is shown as "р."; other codes use the locale symbol of java.util.Currency.
                if (currency.equals("RUB")) {
                    currencySign = "р.";
                } else {
                    Currency cur = Currency.getInstance(currency);
                    currencySign = cur != null ? cur.getSymbol() : currency;
                }
                if (skuDetails.getSku().equals("hbl.auto.1months190")) {
                    prices.put("hbl.auto.1months190", skuDetails.getPriceAmountMicros());
                    String priceStr = skuDetails.getPrice();
                    // If the store's formatted price lacks the expected sign, it is rebuilt from
                    // micros: 249000000 micros becomes 249.0 with the sign and two decimals.
                    if (!priceStr.contains(currencySign)) {
                        priceStr = AppUtils.formatAmountWithCurrency(skuDetails.getPriceAmountMicros() / 1000000.0, currencySign, 2);
                    }
                    monthPrice.setText(priceStr);
                    monthPeriodText.setText(priceStr + " " + getText(StringIds.perMonth).toString());
                    monthLayout.setOnClickListener(v -> buyMonthly(skuDetails, v));
                }
                if (skuDetails.getSku().equals("hbl.auto.1year790")) {
                    prices.put("hbl.auto.1year790", skuDetails.getPriceAmountMicros());
                    // Per-month figure of the yearly price: 1200000000 micros / 12 / 1000000 =
                    // 100.0.
                    double monthlyPrice = skuDetails.getPriceAmountMicros() / 12.0 / 1000000.0;
                    String priceStr = skuDetails.getPrice();
                    if (!priceStr.contains(currencySign)) {
                        priceStr = AppUtils.formatAmountWithCurrency(skuDetails.getPriceAmountMicros() / 1000000.0, currencySign, 2);
                    }
                    yearPrice.setText(priceStr);
                    // The monthly text passes through Html.fromHtml before being shown.
                    yearMonthlyPrice.setText(Html.fromHtml(AppUtils.formatAmountWithCurrency(monthlyPrice, currencySign, 2) + " " + getText(StringIds.perMonth).toString()));
                    yearLayout.setOnClickListener(v -> buyYearly(skuDetails, v));
                }
            }
        };
        runOnMainThread(task);
    }

    /**
     * Handles only the one-time "hbl.forever" product; other SKUs in the list are skipped.
     */
    private void onForeverDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        Task task = () -> {
            if (skuDetailsList == null) {
                return;
            }

            for (SkuDetails skuDetails :
                    skuDetailsList) {
                String currencySign;
                if (skuDetails.getSku().equals("hbl.forever")) {
                    currency = skuDetails.getPriceCurrencyCode();
                    if (currency.equals("RUB")) {
                        currencySign = "р.";
                    } else {
                        Currency cur = Currency.getInstance(currency);
                        currencySign = cur != null ? cur.getSymbol() : currency;
                    }
                    prices.put("hbl.forever", skuDetails.getPriceAmountMicros());
                    String priceStr = skuDetails.getPrice();
                    if (!priceStr.contains(currencySign)) {
                        priceStr = AppUtils.formatAmountWithCurrency(skuDetails.getPriceAmountMicros() / 1000000.0, currencySign, 2);
                    }
                    foreverPrice.setText(priceStr);
                    // The crossed-out price is twice the real one: 500000000 micros gives 2 *
                    // 500000000 / 1000000.0 = 1000.0.
                    String oldPriceStr = AppUtils.formatAmountWithCurrency(2 * skuDetails.getPriceAmountMicros() / 1000000.0, currencySign, 2);
                    foreverOldPrice.setText(oldPriceStr);
                    // Takes foreverPrice's current paint flags and adds strike-through before
                    // applying them to foreverOldPrice.
                    foreverOldPrice.setPaintFlags(foreverPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // A one-time purchase has no recurring cost, so the per-month line is always
                    // formatted from 0.00.
                    foreverMonthlyPrice.setText(AppUtils.formatAmountWithCurrency(0.00, currencySign, 2) + " " + getText(StringIds.perMonth).toString());
                    foreverLayout.setOnClickListener(v -> buyForever(skuDetails, v));
                }
            }
        };
        runOnMainThread(task);
    }

    /**
     * Any non-OK setup result leaves the tiles without billing prices or click listeners.
     */
    private void onSetupResult(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
        }
    }

    /**
     * For each fully purchased item it reports revenue, acknowledges or consumes it, then
     * finishes; pending purchases are skipped, and any non-OK result, including a cancel, is only
     * logged.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase :
                    purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    reportRevenue(purchase);
                    // Acknowledge purchase
                    acknowledgePurchase(purchase);
                    finishWithSuccess();
                }
            }
        } else {
            Log.d("HomeBuh", "Error purchasing: " + billingResult);
        }
    }

    /**
     * The forever product is consumed rather than acknowledged; subscriptions are acknowledged
     * only if not yet acknowledged. Both result callbacks are empty, so outcomes are ignored.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getSkus().contains("hbl.forever")) {
            ConsumeParams params = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            });
        } else {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder params =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken());
                billingClient.acknowledgePurchase(params.build(), billingResult -> {
                });
            }
        }
    }

    /**
     * One receipt from the purchase JSON and signature is shared by all of the purchase's SKUs;
     * each SKU gets a revenue record priced from prices and currency plus a "Purchase" event with
     * the purchase fields, so querySkuDetails must have stored that SKU's price.
     */
    private void reportRevenue(Purchase purchase) {
        Revenue.Receipt receipt = Revenue.Receipt.newBuilder()
                .withData(purchase.getOriginalJson())
                .withSignature(purchase.getSignature())
                .build();
        for (String sku :
                purchase.getSkus()) {
            Revenue revenue = Revenue.newBuilderWithMicros(prices.get(sku), Currency.getInstance(currency))
                    .withReceipt(receipt)
                    .withProductID(sku)
                    .build();
            YandexMetrica.reportRevenue(revenue);

            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("DeveloperPayload", purchase.getDeveloperPayload());
            eventMap.put("OrderId", purchase.getOrderId());
            eventMap.put("OriginalJson", purchase.getOriginalJson());
            eventMap.put("PackageName", purchase.getPackageName());
            eventMap.put("PurchaseState", purchase.getPurchaseState());
            eventMap.put("PurchaseTime", purchase.getPurchaseTime());
            eventMap.put("Signature", purchase.getSignature());
            eventMap.put("Sku", sku);
            eventMap.put("AccountIdentifiers", purchase.getAccountIdentifiers());
            eventMap.put("Token", purchase.getPurchaseToken());
            YandexMetrica.reportEvent("Purchase", eventMap);
        }
    }

    /**
     * Logs the message under the class tag and returns null as the Unit result so it fits the
     * Unit-returning signatures used with the SDK.
     */
    private Unit logError(Throwable error) {
        Log.e(tag, error.getLocalizedMessage());
        return null;
    }

    /**
     * Called once a price source finishes: after the model loader, after SDK subscriptions are
     * shown, and on an SDK client error.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only a Success result is acted on: it is acknowledged through the dispatcher and the screen
     * finishes; other results are ignored.
     */
    private Unit handleNewPurchase(final SdkApiClientDispatcher dispatcher, NewPurchaseResult result) {
        if (result instanceof NewPurchaseResult.Success) {
            NewPurchaseResult.Success success = (NewPurchaseResult.Success) result;
            dispatcher.acknowledgePurchase(success);
            finishWithSuccess();
        }
        return null;
    }

    /**
     * Uses the shared dispatcher instance and hands it to the listener so purchases can later be
     * acknowledged through it.
     */
    private void subscribeToNewPurchases() {
        SdkApiClientDispatcher dispatcher = SdkApiClientDispatcher.Companion.get();
        dispatcher.registerNewPurchasesListener(new PremiumPurchaseCallback(this, dispatcher));
    }

    private void requestSdkClient() {
        SdkApiClientDispatcher dispatcher = SdkApiClientDispatcher.Companion.get();
        // connectInProgress does nothing; success goes on to the subscription query; error logs
        // and hides the progress bar so the screen is not left loading.
        dispatcher.requestClient(new SdkApiClientCallback() {
            @Override
            public void connectInProgress() {

            }

            @Override
            public void success(SdkApiClient client) {
                PremiumActivity.this.requestSubscriptions(client);
            }

            @Override
            public void error(Throwable t) {
                Log.e(tag, t.getLocalizedMessage());
                PremiumActivity.this.hideProgress();
            }
        });
    }

    /**
     * Fills the month and year tiles from SDK subscriptions matched by ID, ignores any other ID,
     * then hides the progress bar.
     */
    @SuppressLint("SetTextI18n")
    private void showSubscriptions(SdkApiClient client, MarketSubscription[] subscriptions) {
        for (MarketSubscription subscription : subscriptions) {
            switch (subscription.getId()) {
                case "hbl.auto.1months190": {
                    // The monthly cost is passed through String.valueOf and parsed back to a
                    // double before formatting.
                    String monthlyPrice = AppUtils.formatAmountWithCurrency(
                            Double.parseDouble(String.valueOf(subscription.getCost().getValue())),
                            subscription.getCost().getCurrencySign(),
                            2);
                    monthPrice.setText(monthlyPrice);
                    monthPeriodText.setText(monthlyPrice + " " + getText(StringIds.perMonth).toString());
                    monthLayout.setOnClickListener(v -> buyMonthlySubscription(client, subscription, v));
                    break;
                }
                case "hbl.auto.1year790": {
                    String yearlyPrice = AppUtils.formatAmountWithCurrency(
                            subscription.getCost().getValue(),
                            subscription.getCost().getCurrencySign(),
                            2);
                    yearPrice.setText(yearlyPrice);

                    // Yearly cost spread over monthsInYear: a cost of 1200 gives 100.0 per month.
                    String yearlyMonthlyPrice = AppUtils.formatAmountWithCurrency(subscription.getCost().getValue() / monthsInYear,
                            subscription.getCost().getCurrencySign(),
                            2);

                    yearMonthlyPrice.setText(yearlyMonthlyPrice + " " + getText(StringIds.perMonth).toString());
                    yearLayout.setOnClickListener(v -> buyYearlySubscription(client, subscription, v));
                    break;
                }
                default:
                    break;
            }
        }
        hideProgress();
    }

    /**
     * The view argument only matches the click listener signature; monthly and yearly both go to
     * startSubscriptionPurchase.
     */
    private void buyMonthlySubscription(SdkApiClient client, MarketSubscription subscription, View v) {
        startSubscriptionPurchase(client, subscription);
    }

    private void buyYearlySubscription(SdkApiClient client, MarketSubscription subscription, View v) {
        startSubscriptionPurchase(client, subscription);
    }

    /**
     * Starts the SDK purchase screen; only errors are sent to the callback given here.
     */
    private void startSubscriptionPurchase(SdkApiClient client, MarketSubscription subscription) {
        client.startBuyingSubscriptionActivityForResult(subscription, new PremiumErrorCallback(this));
    }

    /**
     * A success carries the subscriptions as an array, which is cast and shown on the main thread;
     * an error is only logged and leaves the progress bar up.
     */
    private Unit handleSubscriptionsResult(SdkApiClient client, SdkRequestResult result) {
        if (result instanceof SdkRequestResult.Success) {
            MarketSubscription[] subscriptions = (MarketSubscription[]) ((SdkRequestResult.Success) result).getValue();
            runOnMainThread(() -> showSubscriptions(client, subscriptions));
        } else if (result instanceof SdkRequestResult.Error) {
            SdkRequestResult.Error error = (SdkRequestResult.Error) result;
            logError(error.getError());
        }
        return null;
    }

    /**
     * Public entry points that take a result or throwable from outside this class, forward it to
     * the private handlers, and return null as Unit.
     */
    public Unit onPurchaseError(Throwable error) {
        logError(error);
        return null;
    }

    public Unit onSubscriptionsResult(SdkApiClient client, SdkRequestResult result) {
        handleSubscriptionsResult(client, result);
        return null;
    }

    public Unit onNewPurchaseResult(SdkApiClientDispatcher dispatcher, NewPurchaseResult result) {
        handleNewPurchase(dispatcher, result);
        return null;
    }

    /**
     * Single-method interface so lambdas can be passed to runOnMainThread.
     */
    private interface Task {
        void run();
    }

    /**
     * Inner class so it can reach the activity's views: doInBackground fetches the model off the
     * main thread and onPostExecute shows it on the main thread.
     */
    private class PremiumModelLoader extends AsyncTask<String, Void, PremiumModel> {
        /**
         * Opens the address, reads the body as a JSON array and maps its first element to
         * PremiumModel with Gson; an IOException is printed and the method returns null.
         */
        private PremiumModel fetchModel(String url) {
            PremiumModel premiumModel = null;
            try {
                URL feed = new URL(url);
                URLConnection connection = feed.openConnection();
                connection.connect();
                InputStream is = (InputStream) connection.getContent();
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(new InputStreamReader((is))).getAsJsonArray();
                Gson gson = new Gson();
                premiumModel = gson.fromJson(array.get(0), PremiumModel.class);
                // A model whose short currency is empty counts as no model, which makes
                // onPostExecute try the billing fallback.
                if (premiumModel.getCurrencyShort().isEmpty()) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return premiumModel;
        }

        @SuppressLint("SetTextI18n")
        private void showPrices(PremiumModel model) {
            // Prices arrive as strings with a comma or a dot as decimal separator: "199,50"
            // becomes "199.50" and parses to 199.5.
            final double monthly = Double.parseDouble(model.getPrice().getMonth().replace(",", "."));
            final double yearly = Double.parseDouble(model.getPrice().getYear().replace(",", "."));
            final double forever = Double.parseDouble(model.getPrice().getForever().replace(",", "."));
            final double oldForever = Double.parseDouble(model.getPrice().getForeverFull().replace(",", "."));
            monthPrice.setText(AppUtils.formatAmountWithCurrency(monthly, model.getCurrencyShort(), 2));
            yearPrice.setText(AppUtils.formatAmountWithCurrency(yearly, model.getCurrencyShort(), 2));
            foreverPrice.setText(AppUtils.formatAmountWithCurrency(forever, model.getCurrencyShort(), 2));
            foreverOldPrice.setText(AppUtils.formatAmountWithCurrency(oldForever, model.getCurrencyShort(), 2));
            foreverOldPrice.setPaintFlags(foreverPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            monthPeriodText.setText(AppUtils.formatAmountWithCurrency(Double.parseDouble(model.getPrice().getMonth().replace(",", ".")), model.getCurrencyShort(), 2) + " " + getText(StringIds.perMonth).toString());
            // Per-month figure of the yearly price: "1200" parses to 1200.0 and / monthsInYear
            // gives 100.0.
            yearMonthlyPrice.setText(
                    AppUtils.formatAmountWithCurrency(Double.parseDouble(model.getPrice().getYear().replace(",", ".")) / monthsInYear
                    , model.getCurrencyShort(), 2) + " " + getText(StringIds.perMonth).toString()
            );
            foreverMonthlyPrice.setText(
                    AppUtils.formatAmountWithCurrency(
                            0.00
                            , model.getCurrencyShort(), 2) + " " + getText(StringIds.perMonth).toString()
            );

            // On this path the tiles do not buy in-app; each opens BrowserActivity at the address
            // the model gives for that period.
            monthLayout.setOnClickListener(v -> openMonthlyReference(model, v));
            yearLayout.setOnClickListener(v -> openYearlyReference(model, v));
            foreverLayout.setOnClickListener(v -> openForeverReference(model, v));
        }

        private void openMonthlyReference(PremiumModel model, View v) {
            // The reference is parsed as a Uri and turned back into a string before it is used as
            // the address.
            startActivity(createBrowserIntent(Uri.parse(model.getReference().getMonthRef()).toString()));
        }

        private void openYearlyReference(PremiumModel model, View v) {
            startActivity(createBrowserIntent(Uri.parse(model.getReference().getYearRef()).toString()));
        }

        private void openForeverReference(PremiumModel model, View v) {
            startActivity(createBrowserIntent(Uri.parse(model.getReference().getForeverRef()).toString()));
        }

        /**
         * Only the first argument is used; onCreate passes exactly one address.
         */
        @Override
        protected PremiumModel doInBackground(String... strings) {
            return fetchModel(strings[0]);
        }

        @Override
        protected void onPostExecute(PremiumModel model) {
            // With no model, billing starts only outside mode 7; in mode 7 the tiles keep their
            // layout defaults. The progress bar is hidden in every case.
            if (model != null) {
                showPrices(model);
            } else {
                if (AppUtils.getTrialMode(PremiumActivity.this) != 7) {
                    startBillingConnection();
                }
            }
            hideProgress();
        }

    }

    /**
     * Builds a BrowserActivity intent for any address, used by the model-path tile handlers.
     */
    private Intent createBrowserIntent(final String url) {
        final Intent intent = new Intent(PremiumActivity.this, BrowserActivity.class);
        intent.putExtras(createUrlBundle(url));
        return intent;
    }

    /**
     * Serves the prebuilt fragments from buildPages by position instead of creating new ones; the
     * count is the list size.
     */
    static class PremiumPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments;

        public PremiumPagerAdapter(final FragmentManager fragmentManager, final List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }
    }
}
