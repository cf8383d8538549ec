/*
 * Maps layout resource ids to static int constants, so the rest of the app can reach each layout
 * through one class instead of through R.layout.
 */
package com.midabex.homebuh;

/** Readable names of the app's layout resources. */
public final class LayoutIds {
    /**
     * Each constant reads the R.layout field of the same name, so renaming or deleting a layout
     * resource stops compilation here until the matching line is changed too.
     */
    public static final int activityReceiptList = R.layout.activityReceiptList;
    public static final int auto_text_view = R.layout.auto_text_view;
    public static final int category_item = R.layout.category_item;
    public static final int currencyEditorLayout = R.layout.currencyEditorLayout;
    public static final int exchange_editor = R.layout.exchange_editor;
    public static final int expandableListFragment = R.layout.expandableListFragment;
    public static final int expensesEditor = R.layout.expensesEditor;
    public static final int expenses_item = R.layout.expenses_item;
    public static final int expenses_list_item_edgetap = R.layout.expenses_list_item_edgetap;
    public static final int journalItem = R.layout.journalItem;
    public static final int layoutLogin = R.layout.layoutLogin;
    public static final int layoutPinDark = R.layout.layoutPinDark;
    public static final int layoutRemindDialog = R.layout.layoutRemindDialog;
    public static final int loadMoreItem = R.layout.loadMoreItem;
    public static final int password_dlg_layout = R.layout.password_dlg_layout;
    public static final int plus_dialog = R.layout.plus_dialog;
    public static final int remind_password_dlg_layout = R.layout.remind_password_dlg_layout;
    public static final int repfilter_activity = R.layout.repfilter_activity;
    public static final int sums_footer = R.layout.sums_footer;
    /**
     * A new layout is added as one more line of the same form; the order of these lines carries no
     * meaning.
     */
    public static final int payTableRow = R.layout.payTableRow;
}
