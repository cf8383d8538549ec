/*
 * Runs the app's home-screen widgets under Robolectric, starting each test from a logged-in user
 * with one currency and a "Cash" account. The account widget is created through the shadow
 * AppWidgetManager, set up through AccountWidgetConfigure by configuredWidget, and its current
 * view is inspected. After an expense is saved in ExpensesEditor, the test polls until the
 * widget's expense figure changes. Other tests check that the expense widget's button starts an
 * insert that resolves to ExpensesEditor, and that deleting a widget drops its stored account id.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.idle;
import static com.midabex.homebuh.Screens.insertAccountWithoutNote;
import static com.midabex.homebuh.Screens.insertCurrency;
import static com.midabex.homebuh.Screens.logIn;
import static com.midabex.homebuh.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.provider.AccountWidgetProvider;
import com.midabex.homebuh.provider.ExpenseWidget;
import com.midabex.homebuh.ui.activity.AccountWidgetConfigure;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.ui.activity.NotificationActivity;
import com.midabex.homebuh.util.AppUtils;

import net.margaritov.preference.colorpicker.ColorPickerPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Home-screen widgets: the account balance widget and the quick-entry buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * setUp casts the Robolectric application to HBApp, so these tests need HBApp to be the
     * application class under test.
     */
    private HBApp app;
    private ContentResolver cr;
    /**
     * Shadow of the application context's manager, acting as the launcher host: it creates widgets
     * and hands back their current views. Other contexts get their own shadow, which is why
     * shareWidget is needed.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A logged-in user, a default currency and an account, as in ExpensesTest.
        logIn(app);
        insertCurrency(cr, "R", 1, 1);
        insertAccountWithoutNote(cr, "Cash");
    }

    @Test
    public void aConfiguredAccountWidgetShowsTheNewTotalsAfterAnExpense() {
        // The colour passed to the configure screen must come back as the account name's text
        // colour.
        int id = configuredWidget(0xff00ff00);
        View shown = widgets.getViewFor(id);
        assertEquals("Cash", text(shown, ResourceIds.accountName));
        assertEquals(0xff00ff00, ((TextView) shown.findViewById(ResourceIds.accountName)).getCurrentTextColor());
        // The settings icon reopens this widget's configure screen, the header the app.
        shown.findViewById(ResourceIds.settingsIcon).performClick();
        // getNextStartedActivity takes the oldest intent not yet read, so the settings intent must
        // be read before the header is clicked.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountWidgetConfigure.class.getName(), settings.getComponent().getClassName());
        // The default of -1 makes a missing widget id fail the check rather than match.
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        shown.findViewById(ResourceIds.accountHeader).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityController<ExpensesEditor> editor = Robolectric.buildActivity(ExpensesEditor.class,
                new Intent(Intent.ACTION_INSERT, ExpensesContract.contentUri)).setup();
        ExpensesEditor e = editor.get();
        ((TextView) e.findViewById(ResourceIds.categoryInput)).setText("Транспорт");
        ((TextView) e.findViewById(ResourceIds.moneyField)).setText("120");
        idle();
        e.findViewById(ResourceIds.saveButton).performClick();
        idle();
        // The editor finishing after the click shows that the save was accepted.
        assertTrue(e.isFinishing());

        // The closing editor pauses; HBApp's widget timer then sends the refresh broadcast.
        editor.pause();
        // The refresh comes from a timer rather than from the click, so the loop waits in real
        // time. It sleeps 20 ms per round and fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            idle();
            // The view is fetched again on each round so the latest update is the one checked.
            shown = widgets.getViewFor(id);
        } while (text(shown, ResourceIds.expenseValue).equals(AppUtils.formatNumber(0.0, 2)));
        // With only the 120 expense recorded, expense reads 120 and total reads -120. Both are
        // compared through AppUtils.formatNumber with two decimals, not as literal strings.
        assertEquals(AppUtils.formatNumber(120.0, 2), text(shown, ResourceIds.expenseValue));
        assertEquals(AppUtils.formatNumber(-120.0, 2), text(shown, ResourceIds.totalValue));
    }

    @Test
    public void theExpenseWidgetButtonOpensExpensesEditor() throws Exception {
        int id = widgets.createWidget(ExpenseWidget.class, ResourceIds2.expenseWidgetLayout);
        View button = widgets.getViewFor(id).findViewById(ResourceIds.widgetButton);
        button.performClick();
        idle();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, sent.getAction());
        // startActivity resolves the URI's type through the provider before matching filters.
        ResolveInfo ri = app.getPackageManager().resolveActivity(
                new Intent(sent).setDataAndType(sent.getData(), sent.resolveType(cr)), 0);
        assertEquals(ExpensesEditor.class.getName(), ri.activityInfo.name);
    }

    @Test
    public void aDeletedAccountWidgetsPrefsAreGone() {
        int id = configuredWidget(0xffffffff);
        // A configured widget maps to a non-negative account id; after deletion the same lookup
        // must give -1.
        assertTrue(AccountWidgetConfigure.getAccountId(app, id) >= 0);
        // The host removes the widget: the system's APPWIDGET_DELETED reaches the provider.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertEquals(-1L, (long) AccountWidgetConfigure.getAccountId(app, id));
    }

    /** The host places the widget and opens its configure screen; the user picks a text colour and saves. */
    private int configuredWidget(int textColor) {
        int id = widgets.createWidget(AccountWidgetProvider.class, ResourceIds2.accountWidgetLayout);
        AccountWidgetConfigure conf = Robolectric.buildActivity(AccountWidgetConfigure.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
        // This must run before the save click, so the configure screen's manager already holds the
        // widget when saving updates it.
        shareWidget(conf, id);
        ((ColorPickerPicker) conf.findViewById(R.id.textcolorPanel)).b = textColor;
        conf.findViewById(R.id.save_button).performClick();
        idle();
        // RESULT_OK tells the host that configuration succeeded, so the widget is kept.
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        return id;
    }

    /**
     * On a device every context's AppWidgetManager talks to one system service; Robolectric gives each
     * context its own shadow. The configure screen's manager is given the widget the host created.
     */
    @SuppressWarnings("unchecked")
    private void shareWidget(Activity screen, int id) {
        try {
            // Reads the shadow's private map by name; if the field is absent, getDeclaredField
            // throws and the test fails through the AssertionError below.
            java.lang.reflect.Field infos = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
            infos.setAccessible(true);
            // The host's record for this id is put under the same id in the configure screen's own
            // shadow.
            Object info = ((java.util.Map<Integer, Object>) infos.get(widgets)).get(id);
            ((java.util.Map<Integer, Object>) infos.get(shadowOf(AppWidgetManager.getInstance(screen)))).put(id, info);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
