package com.midabex.homebuh.lists;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.melnykov.fab.FloatingActionButton;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Base of the list screens: a ListView of the rows of dataUri, queried through
 * BaseActivity.executeQuery and narrowed by filterSql (built from the filter screen's extras in
 * listFilter), with an empty text, a footer (fixed below the list or as the list's last row), a
 * premium banner in the footer and the add button/menu settings. Subclasses build the adapter and
 * the menus.
 */
public class TransactionListFragment2 extends ListFragment {

    /** Drawable states of a collapsed and an expanded group indicator. */
    public static final int[][] STATE_SETS = {
            {},
            {android.R.attr.state_expanded}
    };

    public Uri dataUri;
    public BaseActivity activity;
    public View rootView;
    public ListView listView;
    public SimpleCursorAdapter cursorAdapter;
    /** The footer view (count, totals, premium banner). */
    public View extraView;
    /** Holds footers shown below the list rather than as its last row. */
    public ViewGroup bottomContainer;
    public LinearLayout premiumBanner;
    public View removeFilterButton;
    public FloatingActionButton addFab;
    public FloatingActionMenu fabMenu;
    public GestureDetector gestureDetector;

    public Boolean alwaysShowAdd = true;
    public boolean alwaysShowFab = true;
    public boolean alwaysShowListFooter = true;
    public boolean alwaysShowRemoveFilter = true;
    public boolean longClickQr = false;
    public boolean useFabButton = true;

    /** Group id of this list's context menu items, so other lists ignore them. */
    public int randomId;
    /** Title of the row a context menu was opened for. */
    public String itemName;
    /** Date of the last bound row and its position, for the date headers. */
    public Long pauseTimestamp = 0L;
    public int selectedIndex = -1;

    /** The extras the filter screen returned, and the where clause built from them. */
    public Bundle listFilter;
    public String filterSql;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        randomId = new Random().nextInt();
        if (savedInstanceState != null && savedInstanceState.containsKey("intentData")) {
            dataUri = Uri.parse(savedInstanceState.getString("intentData"));
        }
        ((HBApp) activity.getApplicationContext()).reportScreenEvent(getClass().getSimpleName());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        alwaysShowAdd = pref.getBoolean("alwaysShowAdd", true);
        alwaysShowFab = pref.getBoolean("alwaysShowFab", true);
        alwaysShowRemoveFilter = pref.getBoolean("alwaysShowRemoveFilter", true);
        alwaysShowListFooter = pref.getBoolean("alwaysShowListFooter", true);
        boolean nonRusLocale = !((HBApp) activity.getApplicationContext()).getSystemLocale().getDisplayCountry()
                .equals(new Locale("ru", "RU").getDisplayCountry());
        longClickQr = pref.getBoolean("longClickQR", nonRusLocale);
        gestureDetector = new GestureDetector(activity, new SwipeableFragment.SwipeGestureListener(this));

        // The list fills the screen; footers that stay below it go into bottomContainer.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout listFrame = new FrameLayout(activity);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        frameParams.weight = 1.0f;
        root.addView(listFrame, frameParams);
        listView = new ListView(activity);
        listView.setId(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listFrame.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setId(ResourceIds.listFooter);
        bottom.setVisibility(View.GONE);
        root.addView(bottom, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomContainer = bottom;
        rootView = root;
        // The lists leave out their Add menu item while this button shows.
        addFab = null;
        addFab(StringIds.add);

        activity.setDefaultKeyMode(android.app.Activity.DEFAULT_KEYS_SHORTCUT);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages of a TabsFragment live in its pager; the tabs host stays the activity's current
        // fragment and passes results on to the visible page.
        if (activity != null && getId() != ResourceIds.pager) {
            activity.currentFragment = this;
            activity.applyPendingResult();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dataUri != null) {
            outState.putString("intentData", dataUri.toString());
        }
        if (listFilter != null) {
            outState.putBundle("listFilter", listFilter);
        }
    }

    @Override
    public void onDestroy() {
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(null);
        }
        if (activity != null && activity.currentFragment == this) {
            activity.currentFragment = null;
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- data

    /** Queries the rows again (all columns of dataUri, narrowed by the filter). */
    public void refreshData() {
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(null);
            activity.executeQuery(this, null, null, null);
        }
    }

    /**
     * A query finished: the adapter takes the cursor, which refreshes the list again when its data
     * changes; the footer, the empty text and the premium banner follow the new rows.
     */
    public void onCursorLoaded(Cursor cursor) {
        if (!isAdded() || cursorAdapter == null) {
            cursor.close();
            return;
        }
        TextView emptyText = activity.findEmptyTextView(this);
        if (emptyText != null) {
            if (filterSql != null) {
                emptyText.setText(alwaysShowAdd ? StringIds.emptyFilteredWithAdd : StringIds.emptyFiltered);
            } else {
                emptyText.setText(alwaysShowAdd ? StringIds.emptyWithAdd : StringIds.emptyList);
            }
        }
        cursor.registerContentObserver(new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                refreshData();
            }
        });
        if (dataUri != null) {
            cursor.setNotificationUri(activity.getContentResolver(), dataUri);
        }
        cursorAdapter.changeCursor(cursor);
        if (bottomContainer != null && bottomContainer.getChildCount() > 0) {
            bottomContainer.setVisibility(alwaysShowListFooter && cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
        onListUpdated();
        updatePremiumBanner();
    }

    /** Called when the rows changed; lists with a footer write their count or totals. */
    public void onListUpdated() {
        if (extraView != null && getListAdapter() != null) {
            TextView count = extraView.findViewById(ResourceIds.footerCount);
            if (count != null) {
                count.setText(getText(StringIds.recordCount) + " " + getListAdapter().getCount());
            }
        }
    }

    /** The rows the premium limit counts: the rows of the list, or the groups of an expandable one. */
    public int countFilteredRows() {
        ListAdapter adapter = getListAdapter();
        if (adapter == null && listView instanceof android.widget.ExpandableListView
                && ((android.widget.ExpandableListView) listView).getExpandableListAdapter() != null) {
            return ((android.widget.ExpandableListView) listView).getExpandableListAdapter().getGroupCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * The banner replaces Add in the store editions (6, 7, 8) without premium once the list has 2
     * rows (3 for accounts).
     */
    protected void updatePremiumBanner() {
        if (premiumBanner == null) {
            return;
        }
        HBApp app = (HBApp) activity.getApplication();
        int trialMode = AppUtils.getTrialMode(activity);
        int limit = (this instanceof AccountsListFragment) ? 3 : 2;
        boolean show = (trialMode == 6 || trialMode == 7 || trialMode == 8)
                && !app.isPremium() && !app.isPremiumForever()
                && countFilteredRows() >= limit;
        premiumBanner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------- results

    /**
     * An editor or filter returned OK. A filter result (request code 2, as the lists start their
     * filter screens; its extras are the filter) replaces the filter; any result reloads the list.
     */
    public void onResultReceived(Intent intent, Integer requestCode) {
        if (requestCode == 2 && intent != null) {
            listFilter = intent.getExtras();
            applyFilter(listFilter);
        }
        refreshData();
    }

    /** A launched screen was cancelled: the list is left as it is. */
    public void onResultOther(Intent intent, Integer requestCode) {
    }

    // ---------------------------------------------------------------- filter

    /** Name of the preferences holding this list's filter. Subclasses prefix their table. */
    public String getPreferencesName() {
        return "ListFilter" + activity.getCurrentUserId();
    }

    /**
     * Takes the filter back: from the saved state after a recreation, else from this list's
     * preferences; then builds filterSql from it.
     */
    public void restoreFilter(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("listFilter")) {
            listFilter = savedInstanceState.getBundle("listFilter");
        } else {
            listFilter = readFilterPreferences();
        }
        applyFilter(listFilter);
    }

    /** Forgets the filter stored for this list. */
    public void clearListPreferences() {
        activity.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).edit().clear().apply();
    }

    private Bundle readFilterPreferences() {
        SharedPreferences sp = activity.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        if (sp.getAll().isEmpty()) {
            return null;
        }
        Bundle b = new Bundle();
        for (String key : sp.getAll().keySet()) {
            Object v = sp.getAll().get(key);
            if (v instanceof Long) b.putLong(key, (Long) v);
            else if (v instanceof Integer) b.putInt(key, (Integer) v);
            else if (v instanceof Boolean) b.putBoolean(key, (Boolean) v);
            else if (v != null) b.putString(key, v.toString());
        }
        return b;
    }

    private void writeFilterPreferences(Bundle filter) {
        SharedPreferences.Editor ed = activity.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).edit().clear();
        if (filter != null) {
            for (String key : filter.keySet()) {
                Object v = filter.get(key);
                if (v instanceof Long) ed.putLong(key, (Long) v);
                else if (v instanceof Integer) ed.putInt(key, (Integer) v);
                else if (v instanceof Boolean) ed.putBoolean(key, (Boolean) v);
                else if (v != null) ed.putString(key, v.toString());
            }
        }
        ed.apply();
    }

    /**
     * Builds filterSql from the filter screen's extras (account, accountin, accountout, dates,
     * category, subcategory, unit, fio, status, the budget month "period") on the table of dataUri, keeps the filter in this
     * list's preferences and shows or hides the remove-filter button. A null filter clears it.
     */
    public void applyFilter(Bundle filter) {
        writeFilterPreferences(filter);
        List<String> parts = new ArrayList<>();
        if (filter != null && dataUri != null) {
            String t = dataUri.getPathSegments().isEmpty() ? "" : dataUri.getPathSegments().get(0) + ".";
            addIdCondition(parts, filter, "account", t + "Account");
            addIdCondition(parts, filter, "accountin", t + "AccountIn");
            addIdCondition(parts, filter, "accountout", t + "AccountOut");
            addIdCondition(parts, filter, "unit", t + "Unit");
            addIdCondition(parts, filter, "fio", t + "Category");
            if (filter.containsKey("subcategory") && filter.getLong("subcategory") != Long.MIN_VALUE) {
                parts.add(t + "Category=" + filter.getLong("subcategory"));
            } else if (filter.containsKey("category") && filter.getLong("category") != Long.MIN_VALUE) {
                long category = filter.getLong("category");
                parts.add("(" + t + "Category=" + category + " OR " + t + "Category IN (select _id from Category where Parent=" + category + "))");
            }
            if (filter.containsKey("status")) {
                parts.add(t + "DebtStatus=" + filter.getInt("status"));
            }
            if (filter.containsKey("period")) {
                // the budget month (BudgetListFragment, BudgetFilter), read in UTC as the budgets store it
                Calendar month = Calendar.getInstance(AppUtils.UTC_ZONE);
                month.setTimeInMillis(filter.getLong("period"));
                parts.add(t + "MyYear=" + month.get(Calendar.YEAR) + " and " + t + "MyMonth=" + (month.get(Calendar.MONTH) + 1));
            }
            Long from = parseDate(filter.getString("mydatefrom"));
            if (from != null) {
                parts.add(t + "MyDate>=" + from);
            }
            Long to = parseDate(filter.getString("mydateto"));
            if (to != null) {
                parts.add(t + "MyDate<=" + to);
            }
        }
        filterSql = parts.isEmpty() ? null : String.join(" and ", parts);
        if (removeFilterButton != null) {
            removeFilterButton.setVisibility(filterSql != null && alwaysShowRemoveFilter ? View.VISIBLE : View.GONE);
        }
    }

    private static void addIdCondition(List<String> parts, Bundle filter, String key, String column) {
        if (filter.containsKey(key) && filter.getLong(key) != Long.MIN_VALUE) {
            parts.add(column + "=" + filter.getLong(key));
        }
    }

    private Long parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return AppUtils.parseDateToSeconds(activity, text);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- views

    public void setActivityTitle(int titleId) {
        if (activity != null) {
            activity.setTitle(titleId);
        }
    }

    /** Puts a centred message in place of the list while it has no rows. */
    public void addEmptyView(int msgResId) {
        TextView emptyView = new TextView(activity);
        emptyView.setId(android.R.id.empty);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(msgResId);
        emptyView.setVisibility(View.GONE);
        setTextAppearanceCompat(activity, emptyView, android.R.style.TextAppearance_Medium);
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
    }

    /** Adds a footer below the list; shown once the list has rows. */
    public void addBottomView(View v) {
        if (bottomContainer != null) {
            bottomContainer.addView(v);
            bottomContainer.setVisibility(alwaysShowListFooter && getListAdapter() != null
                    && getListAdapter().getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Finds the premium banner in the footer; tapping it opens the premium screen. */
    public void setupPremiumFooter(View footer) {
        if (footer == null) {
            return;
        }
        View banner = footer.findViewById(ResourceIds.resourceId2131362575);
        if (banner instanceof LinearLayout) {
            premiumBanner = (LinearLayout) banner;
            premiumBanner.setVisibility(View.GONE);
            premiumBanner.setOnClickListener(v -> startActivity(new Intent(activity, PremiumActivity.class)));
        }
    }

    /** Gives a date header row the window background, so it covers the rows scrolling below. */
    public void applyThemeBackground(View v) {
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true)) {
            if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                v.setBackgroundColor(tv.data);
            } else if (tv.resourceId != 0) {
                v.setBackgroundResource(tv.resourceId);
            }
        }
    }

    public static void setTextAppearanceCompat(Context context, TextView view, int style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(style);
        } else {
            view.setTextAppearance(context, style);
        }
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** An in-memory copy of the rows, so the original cursor can be closed. */
    public Cursor copyCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        int position = cursor.getPosition();
        if (cursor.moveToFirst()) {
            do {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row[i] = cursor.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: row[i] = cursor.getDouble(i); break;
                        case Cursor.FIELD_TYPE_BLOB: row[i] = cursor.getBlob(i); break;
                        case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                        default: row[i] = cursor.getString(i);
                    }
                }
                copy.addRow(row);
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(position);
        return copy;
    }

    /** The short name of a currency, by id ("" when unknown). */
    public String getNameShort(String currencyId) {
        String result = "";
        Cursor c = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri,
                new String[]{"NameShort"}, "_id = ?", new String[]{currencyId}, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    result = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /** Children of an account group: the group row's own detail columns, as a one-row cursor. */
    public Cursor queryChildrenCursor(Cursor groupCursor) {
        MatrixCursor child = new MatrixCursor(groupCursor.getColumnNames(), 1);
        Object[] row = new Object[groupCursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            switch (groupCursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: row[i] = groupCursor.getLong(i); break;
                case Cursor.FIELD_TYPE_FLOAT: row[i] = groupCursor.getDouble(i); break;
                case Cursor.FIELD_TYPE_BLOB: row[i] = groupCursor.getBlob(i); break;
                case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                default: row[i] = groupCursor.getString(i);
            }
        }
        child.addRow(row);
        return child;
    }

    /**
     * "12 months", "1 year": the count with the plural form of month or year (one / 2-4 / many,
     * as in CreditorsEditor).
     */
    public String formatCountLabel(int count, boolean years) {
        int n = count % 100;
        int label;
        if (n % 10 == 1 && n != 11) {
            label = years ? StringIds.yearsOne : StringIds.monthsOne;
        } else if (n % 10 >= 2 && n % 10 <= 4 && (n < 12 || n > 14)) {
            label = years ? StringIds.yearsFew : StringIds.monthsFew;
        } else {
            label = years ? StringIds.yearsMany : StringIds.monthsMany;
        }
        return count + " " + getText(label);
    }

    /**
     * Puts the floating add button over the list (when "alwaysShowAdd" and "alwaysShowFab" are on);
     * it acts like menu item 2 (add).
     */
    public void addFab(int labelId) {
        if (!alwaysShowAdd || !alwaysShowFab) {
            return;
        }
        if (addFab != null) {
            // The base's button already shows; a list names its own action.
            addFab.setContentDescription(getText(labelId));
            return;
        }
        addFab = new FloatingActionButton(activity);
        addFab.setContentDescription(getText(labelId));
        addFab.setImageResource(android.R.drawable.ic_input_add);
        addFab.setOnClickListener(v -> onOptionsItemSelected(new BaseListActivity.SimpleMenuItem(2)));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = (int) (16 * activity.getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        ((ViewGroup) listView.getParent()).addView(addFab, lp);
        addFab.attachToListView(listView);
    }

    // ---------------------------------------------------------------- actions

    /**
     * Asks (unless "deletewarning" is off) and deletes the row through the activity, which also
     * updates the SMS journal and the account totals; the list then reloads by itself.
     */
    public void confirmDelete(final Uri uri) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sp.getBoolean("deletewarning", true)) {
            new android.app.AlertDialog.Builder(activity)
                    .setMessage(StringIds.deleteConfirm)
                    .setPositiveButton(StringIds.yes, (dialog, which) -> activity.deleteRecord(uri))
                    .setNegativeButton(StringIds.no, null)
                    .show().setOwnerActivity(activity);
        } else {
            activity.deleteRecord(uri);
        }
    }

    public Boolean onSwipeLeft() {
        return false;
    }

    public Boolean onSwipeRight() {
        return false;
    }
}
