/*
 * Hosts one list fragment, chosen from the intent's data URI, inside a frame container built in
 * code, and closes the screen when the URI names no list. After login, initAfterLogin creates the
 * container and passes the URI to createListFragment, which picks the fragment type and stores the
 * URI in the fragment's dataUri field. Subclasses of BaseNavigationActivity skip that path.
 * SimpleMenuItem lets a button reuse a list's options-menu handling by passing an item that
 * carries only an id. progressDialog is public so list code can set it, and onDestroy dismisses
 * and clears it.
 */
package com.midabex.homebuh.ui.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.lists.BackupFragment;
import com.midabex.homebuh.lists.CategoryListFragment;
import com.midabex.homebuh.lists.LoanScheduleFragment;
import com.midabex.homebuh.lists.PlanEventList;
import com.midabex.homebuh.lists.TransactionListFragment2;

/**
 * A screen holding one list: the intent data picks it (the backup list, a loan's payment
 * schedule, the subcategories of a category, the due planned entries). BaseNavigationActivity builds on it with the drawer
 * of sections. Reports and long jobs of its lists show their progress in progressDialog.
 */
public class BaseListActivity extends BaseActivity {

    /**
     * May be null at any time: it is set from outside this class, and onDestroy checks it before
     * dismissing.
     */
    public ProgressDialog progressDialog;

    /**
     * A menu item that only carries an id, to run a list's onOptionsItemSelected from a button
     * (for example the add button as item 2).
     */
    public static class SimpleMenuItem implements MenuItem {
        /**
         * The id is the only state. Every getter returns a fixed default, and every setter ignores
         * its argument and returns this, so chained setter calls do nothing.
         */
        private final int itemId;

        public SimpleMenuItem(int itemId) {
            this.itemId = itemId;
        }

        @Override public int getItemId() { return itemId; }
        @Override public int getGroupId() { return 0; }
        @Override public int getOrder() { return 0; }
        @Override public MenuItem setTitle(CharSequence title) { return this; }
        @Override public MenuItem setTitle(int title) { return this; }
        @Override public CharSequence getTitle() { return null; }
        @Override public MenuItem setTitleCondensed(CharSequence title) { return this; }
        @Override public CharSequence getTitleCondensed() { return null; }
        @Override public MenuItem setIcon(Drawable icon) { return this; }
        @Override public MenuItem setIcon(int iconRes) { return this; }
        @Override public Drawable getIcon() { return null; }
        @Override public MenuItem setIntent(Intent intent) { return this; }
        @Override public Intent getIntent() { return null; }
        @Override public MenuItem setShortcut(char numericChar, char alphaChar) { return this; }
        @Override public MenuItem setNumericShortcut(char numericChar) { return this; }
        @Override public char getNumericShortcut() { return 0; }
        @Override public MenuItem setAlphabeticShortcut(char alphaChar) { return this; }
        @Override public char getAlphabeticShortcut() { return 0; }
        @Override public MenuItem setCheckable(boolean checkable) { return this; }
        @Override public boolean isCheckable() { return false; }
        @Override public MenuItem setChecked(boolean checked) { return this; }
        @Override public boolean isChecked() { return false; }
        @Override public MenuItem setVisible(boolean visible) { return this; }
        /**
         * Visible and enabled both report true, so a handler that checks them treats the item as
         * live.
         */
        @Override public boolean isVisible() { return true; }
        @Override public MenuItem setEnabled(boolean enabled) { return this; }
        @Override public boolean isEnabled() { return true; }
        @Override public boolean hasSubMenu() { return false; }
        @Override public SubMenu getSubMenu() { return null; }
        @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) { return this; }
        @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
        @Override public void setShowAsAction(int actionEnum) { }
        @Override public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
        @Override public MenuItem setActionView(View view) { return this; }
        @Override public MenuItem setActionView(int resId) { return this; }
        @Override public View getActionView() { return null; }
        @Override public MenuItem setActionProvider(ActionProvider actionProvider) { return this; }
        @Override public ActionProvider getActionProvider() { return null; }
        @Override public boolean expandActionView() { return false; }
        @Override public boolean collapseActionView() { return false; }
        @Override public boolean isActionViewExpanded() { return false; }
        @Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
    }

    /** The same id-only menu item, as the users list names it. */
    public static class IdMenuItem extends SimpleMenuItem {
        /**
         * Adds nothing: it behaves exactly as SimpleMenuItem with the same id.
         */
        public IdMenuItem(int itemId) {
            super(itemId);
        }
    }

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        // The parent's login setup runs first. The intent URI is read further down, so a subclass
        // that sets the data, as BackupActivity does, must set it before calling this.
        super.initAfterLogin(savedInstanceState);
        // The navigation screen builds its own sections.
        if (this instanceof BaseNavigationActivity) {
            // Navigation screens inherit this method, and returning here leaves their content
            // untouched.
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // The container needs this fixed id so that the replace below, and the fragment manager on
        // re-creation, can find it.
        container.setId(ResourceIds.fragmentContainer);
        setContentView(container);
        // On re-creation a new fragment would stack a second copy of the list over the restored
        // one.
        if (savedInstanceState != null) {
            // The fragment manager brings the list back by itself.
            return;
        }
        // The URI may be null, and createListFragment returns null in that case.
        Fragment fragment = createListFragment(getIntent().getData());
        if (fragment == null) {
            // A URI that names no list would otherwise leave an empty frame on screen.
            finish();
            return;
        }
        getFragmentManager().beginTransaction()
                .replace(ResourceIds.fragmentContainer, fragment)
                .commit();
    }

    /** The list for the intent data, or null when the data names none. */
    private Fragment createListFragment(Uri data) {
        if (data == null) {
            return null;
        }
        // Every branch yields a TransactionListFragment2 subtype, which is where dataUri lives.
        TransactionListFragment2 fragment = null;
        if (data.equals(HomeBuhContract.backupListUri)) {
            fragment = new BackupFragment();
        } else if (data.equals(HomeBuhContract.payTableListUri)) {
            fragment = new LoanScheduleFragment();
        } else if (data.equals(HomeBuhContract.PlanExpensesEventContract.contentUri)
                || data.equals(HomeBuhContract.PlanIncomesEventContract.contentUri)) {
            // Both plan-event URIs open the same list type, and the URI stored in dataUri is all
            // that separates them here.
            fragment = new PlanEventList();
        } else if (data.toString().startsWith(HomeBuhContract.CategoryContract.subCategoryExpensesUri.toString())
                || data.toString().startsWith(HomeBuhContract.CategoryContract.subCategoryIncomesUri.toString())) {
            fragment = new CategoryListFragment();
        }
        if (fragment != null) {
            // Set before the commit, so the fragment has its source URI when the manager attaches
            // it.
            fragment.dataUri = data;
        }
        return fragment;
    }

    @Override
    protected void onDestroy() {
        // The dialog may never have been created. Clearing the field stops a later use of this
        // destroyed screen from reaching it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Called last, after this screen's own cleanup.
        super.onDestroy();
    }
}
