/*
 * Shows a content-provider query as an expandable list backed by a SimpleCursorTreeAdapter, on top
 * of the list-screen state inherited from MainMenuFragment. onCreateView inflates the layout,
 * reads the display preferences and wires the footer, the clear-filter button and the add button.
 * Each loaded cursor arrives in onCursorLoaded, which swaps it into the adapter, expands the
 * leading groups and restores any pending selection. Every cursor gets a content observer that
 * calls refreshData, so provider changes reload the list. onResultReceived stores the group and
 * child ids returned with request code 1, and the next load selects them.
 */
package com.midabex.homebuh.lists;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.util.AppUtils;
import com.melnykov.fab.FloatingActionButton;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class ExpandableCursorFragment extends MainMenuFragment {
    /**
     * Pending selection applied on the next cursor load; -1 means nothing is pending.
     */
    long selectedGroupId = -1;
    long selectedChildId = -1;
    public SimpleCursorTreeAdapter treeAdapter = null;
    /**
     * Upper bound on how many leading groups are expanded after each load.
     */
    int maxExpandedGroups = 10;

    /**
     * Drops both the stored filter and the applied one before reloading, so the next query runs
     * without a filter clause.
     */
    private void onClearFilterClicked(View view) {
        listFilter = null;
        applyFilter(null);
        refreshData();
    }

    /**
     * Reuses the options-menu handling for item id 2, so this button and that menu item take the
     * same path.
     */
    private void onAddClicked(View view) {
        onOptionsItemSelected(new BaseListActivity.SimpleMenuItem(2));
    }

    @Override
    public void onResultReceived(Intent intent, Integer requestCode) {
        // Other request codes go to the base class unchanged.
        if(requestCode != 1) {
            super.onResultReceived(intent, requestCode);
            return;
        }
        // Remember the returned item so it can be selected once the list reloads
        if(intent.getAction() != null) {
            long date = intent.getLongExtra("MyDate", -1);
            selectedGroupId = -1;
            selectedChildId = -1;
            // The action must be a URI whose last segment is a numeric id. For example MyDate 5
            // and action ending in /42 give group 5 and child 42. A non-numeric segment throws
            // NumberFormatException.
            if(date != -1) {
                String lastSegment = Uri.parse(intent.getAction()).getLastPathSegment();
                selectedGroupId = date;
                Objects.requireNonNull(lastSegment);
                selectedChildId = Long.parseLong(lastSegment);
            }
        }
        refreshData();
    }

    @Override
    public void onCursorLoaded(final Cursor cursor) {
        // A cursor that arrives after the fragment is detached is closed here, because no adapter
        // will take ownership of it.
        if(!isAdded()) {
            cursor.close();
            return;
        }

        TextView emptyText = activity.findEmptyTextView(this);
        if(emptyText != null) {
            // Picks one of four empty messages from two flags: whether a filter is active and
            // whether the add hint is enabled.
            if(filterSql != null)
                if(alwaysShowAdd)
                    emptyText.setText(StringIds.emptyFilteredWithAdd);
                else
                    emptyText.setText(StringIds.emptyFiltered);
            else
            if(alwaysShowAdd)
                emptyText.setText(StringIds.emptyWithAdd);
            else
                emptyText.setText(StringIds.emptyList);
        }
        // Self-notifications are delivered too, so changes made through this app's own resolver
        // also trigger refreshData.
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                refreshData();
            }
        };
        cursor.registerContentObserver(observer);
        cursor.setNotificationUri(activity.getContentResolver(), dataUri);
        ExpandableListAdapter adapter = getAdapter();
        // Row threshold for the premium banner: 3 on the accounts list and 2 elsewhere.
        int premiumDependRowsCount = (this instanceof AccountsListFragment) ? 3 : 2;
        if (adapter instanceof SimpleCursorTreeAdapter) {
          ((SimpleCursorTreeAdapter) adapter).changeCursor(cursor);
          bottomContainer.setVisibility((alwaysShowListFooter && cursor.getCount() > 0) ? View.VISIBLE : View.GONE);

          onListUpdated();

          if(premiumBanner != null) {
              HBApp app = (HBApp) activity.getApplication();
              // The banner is visible only when the trial mode is 6, 7 or 8, the app is neither
              // premium nor premium forever, and the filtered row count reaches the threshold.
              premiumBanner.setVisibility((AppUtils.getTrialMode(activity) != 6 &&
                                               AppUtils.getTrialMode(activity) != 7 &&
                                               AppUtils.getTrialMode(activity) != 8) || app.isPremium() ||
                                              app.isPremiumForever() ||
                                              countFilteredRows() < premiumDependRowsCount ?
                      View.GONE : View.VISIBLE);
          }
          // Expands the first min(count, maxExpandedGroups) groups. With 25 groups, positions 0 to
          // 9 open; with 4, all four open.
          for (int i=0;i< (cursor.getCount() < maxExpandedGroups ? cursor.getCount(): maxExpandedGroups);i++)
            getExpandableListView().expandGroup(i);
        } else {
            // With no tree adapter the cursor has no owner, so it is closed.
            cursor.close();
        }
        // Converts the stored ids into positions by scanning the adapter. The child is searched
        // only inside the matching group.
        if(selectedGroupId != -1) {
            int group = -1;
            ExpandableListAdapter adaptM = getAdapter();
            for(int i = 0; i < adaptM.getGroupCount(); i++)
                if(adaptM.getGroupId(i) == selectedGroupId) {
                    group = i;
                    break;
                }
            if(group != -1) {
                int child = -1;
                if(selectedChildId != -1) {
                    for(int i = 0; i < adaptM.getChildrenCount(group); i++)
                        if(adaptM.getChildId(group, i) == selectedChildId) {
                            child = i;
                            break;
                        }
                }
                // Falls back to selecting the group when the child id is absent or was not given.
                if(child != -1)
                    getExpandableListView().setSelectedChild(group, child, true);
                else
                    getExpandableListView().setSelectedGroup(group);
                // The ids are cleared only once their group is found; if it is absent, they stay
                // pending for the next load.
                selectedGroupId = -1;
                selectedChildId = -1;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        SwipeableFragment.SwipeGestureListener gestureListener=new SwipeableFragment.SwipeGestureListener(this);

        gestureDetector = new GestureDetector(getActivity(), gestureListener);

        HBApp app1=(HBApp)getActivity().getApplicationContext();
        app1.reportScreenEvent(this.getClass().getSimpleName());

        // Fresh random value per view creation, kept in the inherited randomId field.
        randomId=new Random().nextInt();

        // Restores the data URI saved under "intentData", so a recreated fragment queries the same
        // source.
        if(savedInstanceState != null && savedInstanceState.containsKey("intentData"))
            dataUri = Uri.parse(savedInstanceState.getString("intentData"));

        activity = (BaseActivity) getActivity();

        rootView = inflater.inflate(LayoutIds.expandableListFragment, container, false);

        bindListView();
        // ListFragment's internal empty text (id 16711681), which MainMenuFragment.setEmptyText
        // writes (PlanList); shown in place of the list once a text is set and the list is empty.
        emptyTextView = new TextView(activity);
        emptyTextView.setId(16711681);
        emptyTextView.setVisibility(View.GONE);
        ((ViewGroup) rootView.findViewById(android.R.id.list).getParent()).addView(emptyTextView);

        activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(activity);

        alwaysShowAdd=pref.getBoolean("alwaysShowAdd",true);
        alwaysShowFab=pref.getBoolean("alwaysShowFab",true);
        // The floating add button is always off on AccountsByDateFragment, whatever the preference
        // says.
        if (this instanceof AccountsByDateFragment)
          alwaysShowFab=false;
        alwaysShowRemoveFilter=pref.getBoolean("alwaysShowRemoveFilter",true);
        // Long click opens the QR code by default unless the locale's country is Russia
        boolean nonRusLocale=!((HBApp)getActivity().getApplicationContext()).
                getSystemLocale().getDisplayCountry().equals(new Locale("ru","RU").getDisplayCountry());
        longClickQr=pref.getBoolean("longClickQR",nonRusLocale);
        alwaysShowListFooter=pref.getBoolean("alwaysShowListFooter",true);
        bottomContainer=rootView.findViewById(ResourceIds.listFooter);
        removeFilterButton=rootView.findViewById(ResourceIds.removeFilter);
        if(removeFilterButton!=null)
            removeFilterButton.setOnClickListener(v -> onClearFilterClicked(v));
        listView = rootView.findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        addFab=rootView.findViewById(ResourceIds.addFab);
        // The add button stays hidden unless both the add option and the button option are
        // enabled.
        if (!alwaysShowAdd || !alwaysShowFab) {
          addFab.hide(false);
        }
        addFab.setOnClickListener(v -> onAddClicked(v));

        ((HBApp)activity.getApplication()).getCurrencyId();
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Giving the adapter a null cursor closes the current one before the fragment is torn
        // down.
        ExpandableListAdapter adapter = getAdapter();
        if (adapter != null && adapter instanceof SimpleCursorTreeAdapter) {
            ((SimpleCursorTreeAdapter) adapter).changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
          super.onResume();
    }

    /**
     * Combines the active filter with the extra condition. Filter "a=1" with where "b=2" gives
     * "a=1 and ( b=2 )". A null where leaves only the filter, and a null filter leaves only the
     * where. No sort order is passed.
     */
    public Cursor queryCursor(String[] projection, String where, String[] selectionArgs) {
        Uri uri = dataUri;
        Cursor cursor = activity.getContentResolver().query(uri, projection,
                where == null ? filterSql : (filterSql != null ? filterSql + " and ( " + where + " )" : where),
                selectionArgs, null);
        // Throws NullPointerException if the provider returns no cursor.
        Objects.requireNonNull(cursor);
        // Same reload observer as in onCursorLoaded, so this cursor also refreshes the list when
        // its URI changes.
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
        cursor.setNotificationUri(activity.getContentResolver(), uri);
        return cursor;
    }

    /** The current currency's decimals, or 2 when no currency is selected. */
    protected int currentCurrencyDecimals() {
        String currency = activity.getCurrentCurrency();
        // The selected currency is held as a string id and parsed to a long. The first element of
        // the returned list is taken as the decimal count.
        return currency != null ? AppUtils.getCurrencyDecimals(activity, Long.parseLong(currency)).get(0) : 2;
    }

    @Override
    public void addBottomView(View v) {
        if(bottomContainer!=null) {
            // Visibility is recomputed on every call: shown only when the footer preference is on
            // and the adapter has at least one group. The view is then appended, so repeated calls
            // add more views.
            bottomContainer.setVisibility((alwaysShowListFooter && getAdapter() != null && getAdapter().getGroupCount()>0) ? View.VISIBLE : View.GONE);
            bottomContainer.addView(v);
        }
    }
}
