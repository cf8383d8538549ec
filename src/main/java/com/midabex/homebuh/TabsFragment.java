/*
 * Shows a tabbed pager whose tabs and page fragments depend on dataUri. Debts get two category
 * tabs; accounts and currencies get three each. onCreateView fills tabTitles and inflates the
 * layout, and onViewCreated connects a TabAdapter and the sliding tab strip to the pager. The
 * adapter builds pages through createFragment and tags each with makeFragmentTag from the pager id
 * and the position. refreshData and the two result callbacks use that tag to find a page fragment
 * and pass the call on.
 */
package com.midabex.homebuh;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.example.android.common.view.SlidingTabLayout;
import com.midabex.homebuh.lists.AccountsByDateFragment;
import com.midabex.homebuh.lists.TransferList;
import com.midabex.homebuh.lists.TransferListFragment;
import com.midabex.homebuh.lists.AccountsListFragment;
import com.midabex.homebuh.lists.TransactionListFragment2;
import com.midabex.homebuh.lists.CurrencyList2;
import com.midabex.homebuh.lists.RateList;
import com.midabex.homebuh.lists.CategoryListFragment;
import com.midabex.homebuh.lists.ExchangeList;
import com.midabex.homebuh.lists.ExchangeListFragment;

import java.util.ArrayList;

/**
 * Extends TransactionListFragment2 so the activity can hold it as its current list fragment, while
 * list work is passed to the page fragments.
 */
public class TabsFragment extends TransactionListFragment2 {
	public ViewPager pager;


	private SlidingTabLayout tabLayout;


    /**
     * Tab titles in order; its size is the adapter's page count. It is rebuilt on every
     * onCreateView and stays null before the first one.
     */
    private ArrayList<String> tabTitles = null;
	/**
	 * If set before the view exists, onViewCreated opens the third tab (index 2) and clears the
	 * flag. Only the accounts and currency layouts have a third tab.
	 */
	public Boolean pendingSelect = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dataUri is read right after the superclass call. The three checks below match distinct
        // URIs; if none matches, tabTitles stays empty and the pager shows no pages.
        super.onCreateView(inflater, container, savedInstanceState);
        tabTitles = new ArrayList<String>();
        if (dataUri.equals(HomeBuhContract.CategoryContract.categoryDebtorsUri)) {
        	setActivityTitle(StringIds.debtsTitle);
            tabTitles.add(getText(StringIds.creditorsTab).toString());
            tabTitles.add(getText(StringIds.debtorsTab).toString());
        }
        
        if (dataUri.equals(HomeBuhContract.AccountsContract.contentUri)) {
        	setActivityTitle(StringIds.accountsTitle);
            tabTitles.add(getText(StringIds.accountListTab).toString());
            tabTitles.add(getText(StringIds.accountGroupTab).toString());
            tabTitles.add(getText(StringIds.accountHistoryTab).toString());
        }
        
        if (dataUri.equals(HomeBuhContract.CurrencyContract.contentUri)) {
        	setActivityTitle(StringIds.currencyTitle);
            tabTitles.add(getText(StringIds.currencyListTab).toString());
            tabTitles.add(getText(StringIds.exchangeTab).toString());
            tabTitles.add(getText(StringIds.currencyRateTab).toString());
        }
        rootView = inflater.inflate(ResourceIds2.tabsFragment, container, false);
        // This layout holds a pager, not a list, so listView is cleared; the lists live in the
        // page fragments.
        listView = null;
        return rootView;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	pager = view.findViewById(ResourceIds.pager);

    	// The activity's fragment manager holds the page fragments. refreshData and the result
    	// callbacks look pages up by tag through this same manager.
    	pager.setAdapter(new TabAdapter(getFragmentManager()));

		tabLayout = view.findViewById(ResourceIds.slidingTabs);
		tabLayout.setViewPager(pager);

		// Runs after setAdapter so the pager already knows the page count when the third tab is
		// selected.
		if (pendingSelect)
    	{
    		pager.setCurrentItem(2);
    		pendingSelect = false;
    	}
    	
    }
    
	/**
	 * Keeps pages as fragments in the manager. Pages that leave the window are detached, not
	 * removed, so instantiateItem can find them by tag and reattach them. currentFragment is the
	 * page whose options menu is visible.
	 */
	public class TabAdapter extends androidx.viewpager.widget.PagerAdapter {
		private final FragmentManager fragmentManager;
		/**
		 * One pending transaction shared by instantiateItem and destroyItem during an update pass.
		 * It is created lazily, then committed and reset in finishUpdate.
		 */
		private FragmentTransaction transaction = null;
		public Fragment currentFragment = null;

		public TabAdapter(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			// Detach keeps the fragment and its tag in the manager, so a later instantiateItem
			// reattaches it instead of creating a new one.
			transaction.detach((Fragment) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				// Committing with state loss allowed means an update after the state is saved does
				// not throw. executePendingTransactions then runs the pass at once, so the added
				// pages are in place before the pager checks them.
				transaction.commitAllowingStateLoss();
				transaction = null;
				fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}

			// The item id equals the position, so a page's tag depends only on the pager id and
			// its index.
			final long itemId = TabsFragment.getItemId(position);

		    // Do we already have this fragment?
			String name = makeFragmentTag(ResourceIds.pager, itemId);
			Fragment fragment = fragmentManager.findFragmentByTag(name);
			if (fragment != null) {
				transaction.attach(fragment);
			} else {
				fragment = createFragment(position);
				transaction.add(container.getId(), fragment,
						makeFragmentTag(ResourceIds.pager, itemId));
			}
			// A page added or reattached is created with its menu hidden unless it is already
			// primary, so only the primary page adds menu items.
			if (fragment != currentFragment) {
				fragment.setMenuVisibility(false);
			}

			return fragment;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches a view only when that view is the fragment's root view.
			return ((Fragment) object).getView() == view;

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;

			if (fragment != currentFragment) {
				if (currentFragment != null) {
					currentFragment.setMenuVisibility(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
				}
				currentFragment = fragment;
			}
			// Runs on every call, even when the page has not changed. It registers this tab host,
			// not the page, as the activity's current fragment.
			TabsFragment.this.activity.currentFragment = TabsFragment.this;
		}
	}
	
	/**
	 * Chooses the page by dataUri and position. For debts, position 0 is creditors and any other
	 * position is debtors. For accounts: 0 is the list, 1 is by date, and 2 is a transfer list.
	 * For currencies: 0 is the currency list, 1 is an exchange list, and 2 is rates. For transfers
	 * and exchanges, the groupListByDate preference (default true) picks the date-grouped variant.
	 * Any other dataUri returns null, but tabTitles is empty then, so no page is requested.
	 */
	private Fragment createFragment(int position) {

        if (dataUri.equals(HomeBuhContract.CategoryContract.categoryDebtorsUri)) {

	    	CategoryListFragment f = new CategoryListFragment();
	    	if (position != 0) f.dataUri = HomeBuhContract.CategoryContract.categoryDebtorsUri;
	    	else f.dataUri = HomeBuhContract.CategoryContract.categoryCreditorsUri;
	    	return f;
        }
        
        if (dataUri.equals(HomeBuhContract.AccountsContract.contentUri)) {
	    	Fragment f;
	        if (position == 0) f = new AccountsListFragment();
	        else if (position == 1) f = new AccountsByDateFragment();
	        else {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
				final boolean listByDate = pref.getBoolean("groupListByDate", true);
				if (listByDate) f = new TransferList();
				else f = new TransferListFragment();
			}

	    	return f;
        }
        
        if (dataUri.equals(HomeBuhContract.CurrencyContract.contentUri)) {
        	Fragment f;
	        if (position == 0) f = new CurrencyList2();
	        else if (position == 1) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
				final boolean listByDate = pref.getBoolean("groupListByDate", true);
				if (listByDate) f = new ExchangeList();
				else f = new ExchangeListFragment();
			} else f = new RateList();

	    	return f;
        }
        
        return null;
	}

	@Override
	public void refreshData() {
		// Only pages that were created have a tag in the manager. The others give null and are
		// skipped, and they load fresh data when first created anyway.
		for (int i = 0; i < tabTitles.size(); i++) {
			Fragment fragment = getFragmentManager().findFragmentByTag(
						  makeFragmentTag(ResourceIds.pager,
								   TabsFragment.getItemId(i)));
			if (fragment != null && fragment instanceof TransactionListFragment2)
		    	((TransactionListFragment2)fragment).refreshData();
		}
	}

	/**
	 * Identity mapping; the position is the id used in page tags.
	 */
	public static long getItemId(int i) {
		return (long) i;
	}

	/**
	 * For a pager id V and position 2 this gives "android:switcher:V:2", the same tag
	 * instantiateItem gives that page.
	 */
	public static String makeFragmentTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	@Override
	public void onResultOther(Intent intent, Integer requestRef) {
		Fragment fragment = getFragmentManager().findFragmentByTag(
					  makeFragmentTag(ResourceIds.pager,
							  pager.getCurrentItem()));
		if (fragment != null && fragment instanceof TransactionListFragment2)
	    	((TransactionListFragment2)fragment).onResultOther(intent, requestRef);
		
	}
	
	@Override
	public void onResultReceived(Intent intent, Integer requestRef) {
		Fragment fragment = getFragmentManager().findFragmentByTag(
				  makeFragmentTag(ResourceIds.pager,
						  pager.getCurrentItem()));
		if (fragment != null && fragment instanceof TransactionListFragment2)
	    	((TransactionListFragment2)fragment).onResultReceived(intent, requestRef);
	}
}
