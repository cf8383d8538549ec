/*
 * Keeps Android resource ids as public static final int fields so other classes can refer to them
 * by field name. There are two kinds of field. The first kind are literal numbers in five
 * letter-indexed series. The second kind are aliases that copy entries from the generated R.layout
 * and R.xml classes. There are no methods and no mutable state, and every member is a constant
 * read through the class name.
 */
package com.midabex.homebuh;

/**
 * Declared final so it cannot be subclassed, and every member is static, so callers never need an
 * instance. The literal fields are constant expressions, so the Java compiler inlines their values
 * into any class that reads them. Changing a number here therefore has no effect on those classes
 * until they are recompiled.
 */
public final class ResourceIds2 {

	/**
	 * In the upper-case series each letter has a plain field and a 0-suffixed twin. The plain
	 * fields run from 2131558464 for A up to 2131558494 for Z. The 0 fields run from 2131558545 up
	 * to 2131558644. Within each column the values increase in letter order, so a new letter can
	 * be placed by that order.
	 */
	public static final int resIdA = 2131558464;
	/**
	 * This 0 column starts at 2131558545, one above the highest lower-case 0 value, 2131558544.
	 * The two columns sit next to each other without overlapping.
	 */
	public static final int resIdA0 = 2131558545;
	public static final int resIdB = 2131558466;
	public static final int resIdB0 = 2131558547;
	public static final int resIdC = 2131558467;
	public static final int resIdC0 = 2131558548;
	public static final int resIdD = 2131558468;
	public static final int resIdD0 = 2131558549;
	public static final int resIdE = 2131558469;
	public static final int resIdE0 = 2131558550;
	public static final int resIdF = 2131558470;
	public static final int resIdF0 = 2131558551;
	public static final int resIdG = 2131558471;
	public static final int resIdG0 = 2131558553;
	public static final int resIdH = 2131558472;
	public static final int resIdH0 = 2131558554;
	public static final int resIdI = 2131558474;
	public static final int resIdI0 = 2131558555;
	public static final int resIdJ = 2131558476;
	/**
	 * The 0 column has larger gaps from here on, for example I0 at 2131558555, then J0 at
	 * 2131558561 and K0 at 2131558562. The same offset arithmetic fails here too.
	 */
	public static final int resIdJ0 = 2131558561;
	public static final int resIdK = 2131558477;
	public static final int resIdK0 = 2131558562;
	public static final int resIdL = 2131558478;
	public static final int resIdL0 = 2131558567;
	public static final int resIdM = 2131558479;
	public static final int resIdM0 = 2131558584;
	public static final int resIdN = 2131558482;
	/**
	 * N0 jumps from M0's 2131558584 to 2131558630, the widest gap in the upper-case fields. Values
	 * between the two are not used by any field in this class.
	 */
	public static final int resIdN0 = 2131558630;
	public static final int resIdO = 2131558483;
	public static final int resIdO0 = 2131558631;
	public static final int resIdP = 2131558484;
	public static final int resIdP0 = 2131558632;
	public static final int resIdQ = 2131558485;
	public static final int resIdQ0 = 2131558633;
	public static final int resIdR = 2131558486;
	public static final int resIdR0 = 2131558634;
	public static final int resIdS = 2131558487;
	public static final int resIdS0 = 2131558635;
	public static final int resIdT = 2131558488;
	public static final int resIdT0 = 2131558636;
	public static final int resIdU = 2131558489;
	public static final int resIdU0 = 2131558637;
	public static final int resIdV = 2131558490;
	public static final int resIdV0 = 2131558639;
	public static final int resIdW = 2131558491;
	public static final int resIdW0 = 2131558640;
	public static final int resIdX = 2131558492;
	public static final int resIdX0 = 2131558642;
	public static final int resIdY = 2131558493;
	public static final int resIdY0 = 2131558643;
	public static final int resIdZ = 2131558494;
	public static final int resIdZ0 = 2131558644;

	/**
	 * In the lower-case series, letters A through V have three fields each: plain, 0 and 1.
	 * Letters W through Z have only plain and 0. Across the five series the value ranges are
	 * disjoint and follow each other in order: lower plain 2131558428–2131558463, upper plain
	 * 2131558464–2131558494, lower 0 2131558495–2131558544, upper 0 2131558545–2131558644, lower 1
	 * 2131558645–2131558687. As a result no two literal fields share a value, and an added literal
	 * has to keep that property.
	 */
	public static final int resIdLowerA = 2131558428;
	public static final int resIdLowerA0 = 2131558495;
	/**
	 * The 1 column starts at 2131558645, directly above resIdZ0's 2131558644. It is the highest of
	 * the five ranges.
	 */
	public static final int resIdLowerA1 = 2131558645;
	public static final int resIdLowerB = 2131558429;
	public static final int resIdLowerB0 = 2131558496;
	public static final int resIdLowerB1 = 2131558646;
	public static final int resIdLowerC = 2131558430;
	public static final int resIdLowerC0 = 2131558497;
	public static final int resIdLowerC1 = 2131558647;
	public static final int resIdLowerD = 2131558431;
	public static final int resIdLowerD0 = 2131558498;
	public static final int resIdLowerD1 = 2131558648;
	public static final int resIdLowerE = 2131558432;
	public static final int resIdLowerE0 = 2131558499;
	public static final int resIdLowerE1 = 2131558649;
	public static final int resIdLowerF = 2131558433;
	public static final int resIdLowerF0 = 2131558500;
	public static final int resIdLowerF1 = 2131558650;
	public static final int resIdLowerG = 2131558434;
	public static final int resIdLowerG0 = 2131558501;
	public static final int resIdLowerG1 = 2131558651;
	public static final int resIdLowerH = 2131558435;
	public static final int resIdLowerH0 = 2131558502;
	public static final int resIdLowerH1 = 2131558652;
	public static final int resIdLowerI = 2131558436;
	public static final int resIdLowerI0 = 2131558503;
	public static final int resIdLowerI1 = 2131558653;
	public static final int resIdLowerJ = 2131558437;
	/**
	 * J0 skips from I0's 2131558503 to 2131558505, and J1 skips from 2131558653 to 2131558657.
	 * Gaps appear at the same letter in both columns, but their sizes differ.
	 */
	public static final int resIdLowerJ0 = 2131558505;
	public static final int resIdLowerJ1 = 2131558657;
	public static final int resIdLowerK = 2131558438;
	public static final int resIdLowerK0 = 2131558509;
	public static final int resIdLowerK1 = 2131558658;
	public static final int resIdLowerL = 2131558439;
	public static final int resIdLowerL0 = 2131558510;
	public static final int resIdLowerL1 = 2131558659;
	public static final int resIdLowerM = 2131558440;
	public static final int resIdLowerM0 = 2131558511;
	public static final int resIdLowerM1 = 2131558660;
	public static final int resIdLowerN = 2131558441;
	public static final int resIdLowerN0 = 2131558514;
	public static final int resIdLowerN1 = 2131558661;
	public static final int resIdLowerO = 2131558442;
	/**
	 * O0 jumps from N0's 2131558514 to 2131558532, and P1 later jumps from O1's 2131558663 to
	 * 2131558681. Positions between these values belong to no field here.
	 */
	public static final int resIdLowerO0 = 2131558532;
	public static final int resIdLowerO1 = 2131558663;
	public static final int resIdLowerP = 2131558443;
	public static final int resIdLowerP0 = 2131558533;
	public static final int resIdLowerP1 = 2131558681;
	public static final int resIdLowerQ = 2131558444;
	public static final int resIdLowerQ0 = 2131558534;
	public static final int resIdLowerQ1 = 2131558682;
	public static final int resIdLowerR = 2131558445;
	public static final int resIdLowerR0 = 2131558536;
	public static final int resIdLowerR1 = 2131558683;
	public static final int resIdLowerS = 2131558446;
	public static final int resIdLowerS0 = 2131558537;
	public static final int resIdLowerS1 = 2131558684;
	public static final int resIdLowerT = 2131558447;
	public static final int resIdLowerT0 = 2131558538;
	public static final int resIdLowerT1 = 2131558685;
	public static final int resIdLowerU = 2131558448;
	public static final int resIdLowerU0 = 2131558539;
	public static final int resIdLowerU1 = 2131558686;
	/**
	 * The plain column stops being consecutive here: U is 2131558448, V is 2131558450, and W later
	 * is 2131558459. The lower-case plain ids also cannot be derived by adding an offset to
	 * resIdLowerA.
	 */
	public static final int resIdLowerV = 2131558450;
	public static final int resIdLowerV0 = 2131558540;
	/**
	 * resIdLowerV1, 2131558687, is the largest literal in the class and the last field of the 1
	 * column.
	 */
	public static final int resIdLowerV1 = 2131558687;
	/**
	 * From W onward the letters have no 1 field. Code that builds a field name from a letter plus
	 * "1" must stop at V.
	 */
	public static final int resIdLowerW = 2131558459;
	public static final int resIdLowerW0 = 2131558541;
	public static final int resIdLowerX = 2131558461;
	public static final int resIdLowerX0 = 2131558542;
	public static final int resIdLowerY = 2131558462;
	public static final int resIdLowerY0 = 2131558543;
	/**
	 * resIdLowerZ is 2131558463, exactly one below resIdA. This is where the lower-case plain
	 * range meets the upper-case plain range.
	 */
	public static final int resIdLowerZ = 2131558463;
	public static final int resIdLowerZ0 = 2131558544;

    /**
     * From here on each field copies the R.layout entry with the same name instead of holding a
     * literal. The value follows whatever the resource build generates. Renaming or deleting the
     * layout resource stops this class from compiling.
     */
    public static final int aboutLayout = R.layout.aboutLayout;
    public static final int accountChild = R.layout.accountChild;
    public static final int accountChildShort = R.layout.accountChildShort;
    public static final int accountEditor = R.layout.accountEditor;
    public static final int accountGroup = R.layout.accountGroup;
    public static final int accountGroupShort = R.layout.accountGroupShort;
    public static final int accountSheetLayout = R.layout.accountSheetLayout;
    public static final int accountWidgetLayout = R.layout.accountWidgetLayout;
    public static final int accountsFooter = R.layout.accountsFooter;
    public static final int accounts_by_date_child = R.layout.accounts_by_date_child;
    public static final int accounts_by_date_group = R.layout.accounts_by_date_group;
    public static final int activateHomebuh = R.layout.activateHomebuh;
    public static final int activateOfflineHomebuh = R.layout.activateOfflineHomebuh;
    public static final int activityNavigation = R.layout.activityNavigation;
    public static final int activityPremium = R.layout.activityPremium;
    public static final int activity_qreader = R.layout.activity_qreader;
    public static final int activity_receipt = R.layout.activity_receipt;
    public static final int budgetCopy = R.layout.budgetCopy;
    public static final int budgetEditor = R.layout.budgetEditor;
    public static final int budgetFilterLayout = R.layout.budgetFilterLayout;
    public static final int budgetListItem = R.layout.budgetListItem;
    public static final int bydateRepFilterLayout = R.layout.bydateRepFilterLayout;
    public static final int calculator_panel1 = R.layout.calculator_panel1;
    public static final int calculator_panel2 = R.layout.calculator_panel2;
    public static final int cardNumberDialog = R.layout.cardNumberDialog;
    public static final int categoryHeader = R.layout.categoryHeader;
    public static final int categoryListItem = R.layout.categoryListItem;
    public static final int categorySheetLayout = R.layout.categorySheetLayout;
    public static final int clearDb = R.layout.clearDb;
    public static final int creditorsBackEditor = R.layout.creditorsBackEditor;
    public static final int creditorsBackListItem = R.layout.creditorsBackListItem;
    public static final int creditorsEditor = R.layout.creditorsEditor;
    public static final int creditorsFilter = R.layout.creditorsFilter;
    public static final int creditorsListItem = R.layout.creditorsListItem;
    public static final int currencyActionView = R.layout.currencyActionView;
    public static final int currencyListItem = R.layout.currencyListItem;
    public static final int dateGroupItem = R.layout.dateGroupItem;
    public static final int deleteCategoryDialog = R.layout.deleteCategoryDialog;
    public static final int dialogDeleteAccount = R.layout.dialogDeleteAccount;
    /**
     * dropDownItem and dropdownItem differ only in the case of one letter. They read two separate
     * R.layout entries, so choosing the wrong one selects a different layout.
     */
    public static final int dropDownItem = R.layout.dropDownItem;
    public static final int dropdownItem = R.layout.dropdownItem;
    public static final int exchangeChildRow = R.layout.exchangeChildRow;
    public static final int exchangeGroupRow = R.layout.exchangeGroupRow;
    public static final int exchangeListItem = R.layout.exchangeListItem;
    public static final int expenseListItem = R.layout.expenseListItem;
    public static final int expenseWidgetLayout = R.layout.expenseWidgetLayout;
    public static final int expense_row = R.layout.expense_row;
    public static final int expensesFilterLayout = R.layout.expensesFilterLayout;
    public static final int fragment_right = R.layout.fragment_right;
    public static final int group_row_date = R.layout.group_row_date;
    public static final int help_image_dialog = R.layout.help_image_dialog;
    public static final int incomeWidgetLayout = R.layout.incomeWidgetLayout;
    /**
     * listFooter, list_footer and list_footer_sum are three distinct R.layout entries despite
     * their similar names.
     */
    public static final int listFooter = R.layout.listFooter;
    public static final int listTotals = R.layout.listTotals;
    public static final int list_footer = R.layout.list_footer;
    public static final int list_footer_sum = R.layout.list_footer_sum;
    public static final int manual_receipt_dialog = R.layout.manual_receipt_dialog;
    public static final int monthSliderLayout = R.layout.monthSliderLayout;
    public static final int navigationDrawer = R.layout.navigationDrawer;
    public static final int navigationItem = R.layout.navigationItem;
    public static final int passwordDialog = R.layout.passwordDialog;
    public static final int passwordDialogLayout = R.layout.passwordDialogLayout;
    public static final int passwordHintDialog = R.layout.passwordHintDialog;
    public static final int passwordRemindDialog = R.layout.passwordRemindDialog;
    public static final int periodHeader = R.layout.periodHeader;
    public static final int planEditor = R.layout.planEditor;
    public static final int planEventList = R.layout.planEventList;
    public static final int plan_child_item = R.layout.plan_child_item;
    public static final int plan_group_item = R.layout.plan_group_item;
    public static final int plan_list_item = R.layout.plan_list_item;
    public static final int premiumFooterLayout = R.layout.premiumFooterLayout;
    public static final int qr_result_dialog = R.layout.qr_result_dialog;
    public static final int rateListItem = R.layout.rateListItem;
    public static final int rateReportFilterLayout = R.layout.rateReportFilterLayout;
    public static final int remindDialogLayout = R.layout.remindDialogLayout;
    public static final int reportListItem = R.layout.reportListItem;
    public static final int restReportFilterLayout = R.layout.restReportFilterLayout;
    public static final int spinnerItemLayout = R.layout.spinnerItemLayout;
    public static final int startBalanceRow = R.layout.startBalanceRow;
    public static final int tabsFragment = R.layout.tabsFragment;
    public static final int transferEditorLayout = R.layout.transferEditorLayout;
    public static final int transferFilterLayout = R.layout.transferFilterLayout;
    public static final int transferListItem = R.layout.transferListItem;
    /**
     * trial aliases a layout named trial exactly. No other field in this class shares that name.
     */
    public static final int trial = R.layout.trial;
    public static final int unit_list_item = R.layout.unit_list_item;
    public static final int userEditorLayout = R.layout.userEditorLayout;
    public static final int userListItemLayout = R.layout.userListItemLayout;
    public static final int usersListLayout = R.layout.usersListLayout;
    public static final int wizardStep1Layout = R.layout.wizardStep1Layout;
    public static final int wizardStep2Layout = R.layout.wizardStep2Layout;
    /**
     * The wizard aliases switch naming style: steps 1 and 2 use wizardStepNLayout, and steps 3 to
     * 5 use wizzardN. Each field must keep its resource's exact spelling, because the field reads
     * that R.layout entry directly.
     */
    public static final int wizzard3 = R.layout.wizzard3;
    public static final int wizzard4 = R.layout.wizzard4;
    public static final int wizzard5 = R.layout.wizzard5;
    /**
     * preferences is the only alias read from R.xml rather than R.layout, so it identifies an XML
     * resource, not a layout.
     */
    public static final int preferences = R.xml.preferences;
    /**
     * itemReceipt and activityViewReceipt come after preferences, outside the alphabetical order
     * of the layout aliases above. Field order has no effect on any value.
     */
    public static final int itemReceipt = R.layout.itemReceipt;
    public static final int activityViewReceipt = R.layout.activityViewReceipt;
}
