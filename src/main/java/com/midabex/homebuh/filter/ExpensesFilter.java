/*
 * Collects an expense or income filter (account, date range, category, subcategory) on one screen
 * and hands it back to the caller as a RESULT_OK bundle. initAfterLogin sets the layout and runs
 * the inherited setup. It then picks expense or income categories from the first path segment of
 * the intent data and wires the category and subcategory views and their check boxes. Last, it
 * restores values from saved state or, failing that, from the intent extras. Each check box
 * enables its field, and the subcategory box is turned on only through the category box.
 * onApplyClick checks the dates, fills the result bundle and finishes, and onSaveInstanceState
 * drops category keys whose box is off.
 */
package com.midabex.homebuh.filter;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.AccountFilter;
import com.midabex.homebuh.util.AppUtils;

public class ExpensesFilter extends AccountFilter {
	/**
	 * When checked, the category id (and its text if no id matched) goes into the result; turning
	 * it off also turns off and disables the subcategory box.
	 */
	public CheckBox categoryCheckBox;
	/**
	 * Starts disabled and is enabled only through onCategoryCheckChanged while the category box is
	 * checked.
	 */
	public CheckBox subcategoryCheckBox;

    /**
     * Records the clicked row id as the category and updates the clear icon. With the subcategory
     * filter on, the subcategory list is refilled and the previous subcategory id reselected,
     * since refilling replaces the list contents.
     */
    private void onCategoryItemClick(AdapterView parent, View v, int position, long id) {
        categoryView.selectedId = (long) id;
        categoryView.clearIconUpdater.run();
        if (subcategoryCheckBox.isChecked()) {
            // save the current subcategory so that it can be selected
            // after filling the spinner
            Long savedSubcatId = subcategoryView.selectedId;
            populateSubcategorySpinner();
            selectItemById(subcategoryView, savedSubcatId);
        }
    }

    /**
     * Only asks the view to refresh its drop-down; the stored category id is not changed here.
     */
    private void onCategoryClearClick(View v) {
        categoryView.refreshDropDown();

    }

    /**
     * Runs as the category view's onFilterDone callback and does nothing while the subcategory
     * filter is off. The list is refilled only when the subcategory view's enabled state disagrees
     * with the category: no category id (Long.MIN_VALUE) while the subcategory view is enabled, or
     * a real category id while it is disabled. Example: typing text that matches no category
     * leaves selectedId at Long.MIN_VALUE with an enabled subcategory view, so the first branch
     * refills it.
     */
    private void applySubcategoryDefault() {
        if (!subcategoryCheckBox.isChecked())
            return;
        if (categoryView.selectedId == Long.MIN_VALUE && subcategoryView.isEnabled() ||
                categoryView.selectedId != Long.MIN_VALUE && !subcategoryView.isEnabled()) {
            // save the current subcategory so that it can be selected
            // after filling the spinner
            Long savedSubcatId = subcategoryView.selectedId;
            populateSubcategorySpinner();
            selectItemById(subcategoryView, savedSubcatId);
        }
    }

    /**
     * Ignored while no category id is selected, so clearing the subcategory has no effect until a
     * category is chosen.
     */
    private void onSubcategoryClearClick(View v) {
        if (categoryView.selectedId == Long.MIN_VALUE)
            return;
        subcategoryView.refreshDropDown();
    }

    /**
     * Records the clicked row id as the subcategory and updates the clear icon.
     */
    private void onSubcategoryItemClick(AdapterView parent, View v, int position, long id) {
        subcategoryView.selectedId = (long) id;
        subcategoryView.clearIconUpdater.run();
    }

	/**
	 * Checking refills the subcategory list only if its box is already on, restoring the old
	 * selection; the subcategory box then follows the category box's state.
	 */
	private void onCategoryCheckChanged(CompoundButton buttonView, boolean isChecked) {
        categoryView.setEnabled(isChecked);
        if (isChecked && subcategoryCheckBox.isChecked()) {
            Long savedSubcatId = subcategoryView.selectedId;
            populateSubcategorySpinner();
            selectItemById(subcategoryView, savedSubcatId);
        }
        subcategoryCheckBox.setEnabled(isChecked);
        // if not checked, subcategory check box must be unchecked, too:
        if (!isChecked)
            subcategoryCheckBox.setChecked(false);

    }

	/**
	 * Enables the subcategory view along with its box; on checking, the list is refilled and the
	 * current selection restored by id so the user's choice survives the refill.
	 */
	private void onSubcategoryCheckChanged(CompoundButton buttonView, boolean isChecked) {
        subcategoryView.setEnabled(isChecked);
        if (isChecked) {
            Long currentSubcatId = subcategoryView.selectedId;
            populateSubcategorySpinner();
            selectItemById(subcategoryView, currentSubcatId);
        }
    }

	/**
	 * Dates are parsed only to validate them: any exception shows an error dialog and returns with
	 * the screen still open and no result set. The result carries the raw date texts under
	 * mydatefrom and mydateto, not the parsed seconds.
	 */
	private void onApplyClick(View v) {
		// Zero means no date below, so an unchecked box or a date that parses to 0 is left out of
		// the result.
		Long dateFrom = 0L;
		Long dateTo   = 0L;
		try {
			if (dateFromCheckBox.isChecked()) dateFrom = AppUtils.parseDateToSeconds(this,dateFromEdit.getText().toString());
			if (dateToCheckBox.isChecked())   dateTo   = AppUtils.parseDateToSeconds(this,dateToEdit.getText().toString()); 
		} catch (Exception e) {
			new AlertDialog.Builder(this)
					.setMessage(StringIds.invalidDateMessage)
					.setNeutralButton(StringIds.okButton, null)
					.show()
					.setOwnerActivity(ExpensesFilter.this);
			return;
		}
		Bundle bundle = new Bundle();
		if (accountCheckBox.isChecked())
			bundle.putLong("account",accountSpinner.getSelectedItemId());
		if (dateFromCheckBox.isChecked()&&(dateFrom!=0))
			bundle.putString("mydatefrom", dateFromEdit.getText().toString());
		if (dateToCheckBox.isChecked()&&(dateTo!=0))
			bundle.putString("mydateto", dateToEdit.getText().toString());
		if (categoryCheckBox.isChecked()) {
			bundle.putLong("category", categoryView.selectedId);
			// Long.MIN_VALUE means the typed text matched no category, so the text is sent along
			// with that id for the receiver to match by name.
			if (categoryView.selectedId==Long.MIN_VALUE) {
				bundle.putString("category_text", categoryView.getText().toString());
			}
		}
		if (subcategoryCheckBox.isChecked()) {
			// Without a matching id the subcategory is sent only if some text was typed; an empty
			// unmatched entry adds neither key, so no subcategory filter is returned.
			if (subcategoryView.selectedId == Long.MIN_VALUE) {
				if (subcategoryView.getText().toString()!=null&&subcategoryView.getText().toString().length()>0) {
					bundle.putString("subcategory_text", subcategoryView.getText().toString());
					bundle.putLong("subcategory", subcategoryView.selectedId);
				}
			} else
				bundle.putLong("subcategory",subcategoryView.selectedId);
		}
        // Tells the receiver whether the expense or the income category list was used.
        bundle.putBoolean("isExpenses",showAllCategories);
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
		// The layout is set only once, guarded by keepLayout, and before the inherited
		// initialisation runs.
		if (!keepLayout) {
			keepLayout = true;
			setContentView(ResourceIds2.expensesFilterLayout);
		}
        super.initAfterLogin(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // Expense categories are used when the first path segment is Expenses, BudgetExp,
            // PlanExpenses or PlanExpensesEvent; any other segment selects income categories, and
            // without intent data the flag is left as it was.
            showAllCategories = data.getPathSegments().get(0).equals("Expenses") ||
                    data.getPathSegments().get(0).equals("BudgetExp") ||
                    data.getPathSegments().get(0).equals("PlanExpenses")||
                    data.getPathSegments().get(0).equals("PlanExpensesEvent");
        }
        categoryView = findViewById(ResourceIds.categoryEdit);
        categoryView.setSelectAllOnFocus(true);
        categoryView.queryUri = showAllCategories ? HomeBuhContract.CategoryContract.categoryExpensesUri :
                HomeBuhContract.CategoryContract.categoryIncomesUri;
        categoryView.projection = AppUtils.CATEGORY_COLUMNS;
        categoryView.textColumn = 1;
        categoryView.keyColumn = "Category";
        categoryView.setOnItemClickListener((view,v,position,id) -> onCategoryItemClick(view,v,position,id));
        categoryView.clearButton = findViewById(ResourceIds.categoryClearButton);
        categoryView.clearButton.setTag(Long.valueOf(1));
        categoryView.clearIconUpdater.run();
        categoryView.clearButton.setOnClickListener(view -> onCategoryClearClick(view));
        // Called when the category view finishes filtering, to keep the subcategory list in step
        // with the typed category.
        categoryView.onFilterDone = () ->
                applySubcategoryDefault();

        subcategoryView = findViewById(ResourceIds.subcategoryEdit);
        subcategoryView.setSelectAllOnFocus(true);
        subcategoryView.clearButton = findViewById(ResourceIds.subcategoryClearButton);
        subcategoryView.clearButton.setTag(Long.valueOf(1));
        subcategoryView.clearIconUpdater.run();
        subcategoryView.clearButton.setOnClickListener(view -> onSubcategoryClearClick(view));
        subcategoryView.projection = AppUtils.CATEGORY_COLUMNS;
        subcategoryView.textColumn = 1;
        subcategoryView.keyColumn = "Category";
        subcategoryView.setOnItemClickListener((view,v,position,id) -> onSubcategoryItemClick(view,v,position,id));
        // depending on the field check boxes' status, the field row must be disabled
        categoryView.setEnabled(false);
        categoryCheckBox = findViewById(ResourceIds.categoryCheckBox);
        categoryCheckBox.setOnCheckedChangeListener((buttonView,isChecked) -> {
            onCategoryCheckChanged(buttonView,isChecked);

        });
        subcategoryView.setEnabled(false);
        subcategoryCheckBox = findViewById(ResourceIds.subcategoryCheckBox);
        // Disabled until the category box is checked, which enables it through
        // onCategoryCheckChanged.
        subcategoryCheckBox.setEnabled(false);
        subcategoryCheckBox.setOnCheckedChangeListener((buttonView,isChecked) -> {
            onSubcategoryCheckChanged(buttonView, isChecked);
        });
        // The category list is filled before restoring so selectItemById can find the saved id.
        populateCategorySpinner();

        // load the values, if we are called with a filter or update condition set
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null) {
            // Either key turns the category filter on; checking the box fires
            // onCategoryCheckChanged, which enables the category view and the subcategory box.
            // Bundle.getLong returns 0 when only category_text was saved.
            if (savedInstanceState.containsKey("category")
                    || savedInstanceState.containsKey("category_text")) {
                // a category may be given by id or, when no id matches,
                // only by its text
                categoryCheckBox.setChecked(true);
                selectItemById(categoryView, savedInstanceState.getLong("category"));
                if (categoryView.selectedId == Long.MIN_VALUE) {
                    String categoryText = savedInstanceState.getString("category_text");
                    if (categoryText != null)
                        categoryView.setTextKeepState(categoryText);
                }
            } else
                categoryCheckBox.setChecked(false);
            if (savedInstanceState.containsKey("subcategory")
                    || savedInstanceState.containsKey("subcategory_text")) {
                subcategoryCheckBox.setChecked(true);
                // The subcategory list must be filled before the saved id can be selected in it.
                populateSubcategorySpinner();
                selectItemById(subcategoryView, savedInstanceState.getLong("subcategory"));
                if (subcategoryView.selectedId == Long.MIN_VALUE) {
                    String subcategoryText = savedInstanceState.getString("subcategory_text");
                    if (subcategoryText != null)
                        subcategoryView.setTextKeepState(subcategoryText);
                }
            } else
                subcategoryCheckBox.setChecked(false);
		}


		// Execute the filtering process and set the result.
		findViewById(ResourceIds.applyButton).setOnClickListener(view -> onApplyClick(view));

	}

    /**
     * Restoring re-checks a box whenever its key is present, so after the inherited save the keys
     * of any unchecked box are removed. The null check covers state saved before initAfterLogin
     * found the check boxes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (categoryCheckBox != null) {
            // Remove the info related to category/subcategory if the corresponding
            // checkbox is not checked.
            if (!categoryCheckBox.isChecked()) {
                outState.remove("category");
                outState.remove("category_text");
            }
            if (!subcategoryCheckBox.isChecked()) {
                outState.remove("subcategory");
                outState.remove("subcategory_text");
            }
        }
    }
}
