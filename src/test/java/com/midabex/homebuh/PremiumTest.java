package com.midabex.homebuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.newhomebuh.presentation.browser.BrowserActivity;

import example.standin.HostsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Premium (prices, Play Billing), the licence screens and the payment SDK. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private HostsServer hosts;

    @After
    public void stopHosts() throws Exception {
        if (hosts != null) hosts.close();
    }

    /** Runs the main looper until the condition holds (background threads answer in between). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Installs the stand-in Play Store's billing service, as if the store app were on the device. */
    private static InAppBillingService installStore() {
        InAppBillingService store = new InAppBillingService();
        ComponentName service = new ComponentName(InAppBillingService.STORE_PACKAGE, InAppBillingService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(InAppBillingService.BIND_ACTION));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, store);
        return store;
    }

    @Test
    public void premiumShowsPricesFromThePriceListAndOpensTheShop() throws Exception {
        hosts = new HostsServer();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class,
                new Intent().putExtra("premiumSlide", 2)).setup().get();
        waitFor(() -> !text(premium, R.id.monthPrice).isEmpty());
        assertTrue(text(premium, R.id.monthPrice).contains("1.99") || text(premium, R.id.monthPrice).contains("1,99"));
        assertTrue(text(premium, R.id.foreverPrice).contains("19"));
        premium.findViewById(R.id.yearLayout).performClick();
        Intent shop = shadowOf(premium).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://homebuh.example/shop/year", shop.getStringExtra("url"));
    }

    @Test
    public void withoutThePriceListPlayBillingShowsTheStorePricesAndAnswersUnpaid() throws Exception {
        InAppBillingService store = installStore();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        waitFor(() -> !text(premium, R.id.monthPrice).isEmpty() && !text(premium, R.id.foreverPrice).isEmpty());
        assertTrue(text(premium, R.id.monthPrice).contains("190"));
        premium.findViewById(R.id.monthLayout).performClick();
        waitFor(() -> true);
        assertFalse(premium.isFinishing());
        assertFalse(((HBApp) premium.getApplication()).hasPremium());
    }
}
