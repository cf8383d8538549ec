/*
 * Maps field names to drawable resource ids so other classes refer to icons through one table. The
 * fields form lettered families that differ by resource suffix, followed by named icons for menu
 * sections, receipt help, premium slides and panels. Each field is a compile-time reference to
 * R.drawable, so a renamed or removed drawable fails the build here rather than at runtime.
 */
package com.midabex.homebuh;

/**
 * Account and menu icons (drawables). The letter in each field name matches the letter in its
 * resource name, but the suffixes differ. Fields named Lower point at names ending in 1, not at
 * lowercase letters.
 */
public final class ViewIds {
    /**
     * The first family maps each letter A to Z to btn plus the same letter, with no suffix.
     */
    public static final int resIdA = R.drawable.btnA;
    public static final int resIdB = R.drawable.btnB;
    public static final int resIdC = R.drawable.btnC;
    public static final int resIdD = R.drawable.btnD;

    public static final int resIdE = R.drawable.btnE;
    public static final int resIdF = R.drawable.btnF;
    public static final int resIdG = R.drawable.btnG;
    public static final int resIdH = R.drawable.btnH;

    public static final int resIdI = R.drawable.btnI;
    public static final int resIdJ = R.drawable.btnJ;
    public static final int resIdK = R.drawable.btnK;
    public static final int resIdL = R.drawable.btnL;

    public static final int resIdM = R.drawable.btnM;
    public static final int resIdN = R.drawable.btnN;
    public static final int resIdO = R.drawable.btnO;
    public static final int resIdP = R.drawable.btnP;

    public static final int resIdQ = R.drawable.btnQ;
    public static final int resIdR = R.drawable.btnR;
    public static final int resIdS = R.drawable.btnS;
    public static final int resIdT = R.drawable.btnT;

    public static final int resIdU = R.drawable.btnU;
    public static final int resIdV = R.drawable.btnV;
    public static final int resIdW = R.drawable.btnW;
    public static final int resIdX = R.drawable.btnX;

    public static final int resIdY = R.drawable.btnY;
    public static final int resIdZ = R.drawable.btnZ;
    /**
     * resIdLowerA to resIdLowerZ follow directly after Z and map to btnA1 through btnZ1.
     */
    public static final int resIdLowerA = R.drawable.btnA1;
    public static final int resIdLowerB = R.drawable.btnB1;

    public static final int resIdLowerC = R.drawable.btnC1;
    public static final int resIdLowerD = R.drawable.btnD1;
    public static final int resIdLowerE = R.drawable.btnE1;
    public static final int resIdLowerF = R.drawable.btnF1;

    public static final int resIdLowerG = R.drawable.btnG1;
    public static final int resIdLowerH = R.drawable.btnH1;
    public static final int resIdLowerI = R.drawable.btnI1;
    public static final int resIdLowerJ = R.drawable.btnJ1;

    public static final int resIdLowerK = R.drawable.btnK1;
    public static final int resIdLowerL = R.drawable.btnL1;
    public static final int resIdLowerM = R.drawable.btnM1;
    public static final int resIdLowerN = R.drawable.btnN1;

    public static final int resIdLowerO = R.drawable.btnO1;
    public static final int resIdLowerP = R.drawable.btnP1;
    public static final int resIdLowerQ = R.drawable.btnQ1;
    public static final int resIdLowerR = R.drawable.btnR1;

    public static final int resIdLowerS = R.drawable.btnS1;
    public static final int resIdLowerT = R.drawable.btnT1;
    public static final int resIdLowerU = R.drawable.btnU1;
    public static final int resIdLowerV = R.drawable.btnV1;

    public static final int resIdLowerW = R.drawable.btnW1;
    public static final int resIdLowerX = R.drawable.btnX1;
    public static final int resIdLowerY = R.drawable.btnY1;
    public static final int resIdLowerZ = R.drawable.btnZ1;

    /**
     * In the 0 family the suffix matches on both sides: resIdA0 maps to btnA0, through resIdZ0 to
     * btnZ0.
     */
    public static final int resIdA0 = R.drawable.btnA0;
    public static final int resIdB0 = R.drawable.btnB0;
    public static final int resIdC0 = R.drawable.btnC0;
    public static final int resIdD0 = R.drawable.btnD0;

    public static final int resIdE0 = R.drawable.btnE0;
    public static final int resIdF0 = R.drawable.btnF0;
    public static final int resIdG0 = R.drawable.btnG0;
    public static final int resIdH0 = R.drawable.btnH0;

    public static final int resIdI0 = R.drawable.btnI0;
    public static final int resIdJ0 = R.drawable.btnJ0;
    public static final int resIdK0 = R.drawable.btnK0;
    public static final int resIdL0 = R.drawable.btnL0;

    public static final int resIdM0 = R.drawable.btnM0;
    public static final int resIdN0 = R.drawable.btnN0;
    public static final int resIdO0 = R.drawable.btnO0;
    public static final int resIdP0 = R.drawable.btnP0;

    public static final int resIdQ0 = R.drawable.btnQ0;
    public static final int resIdR0 = R.drawable.btnR0;
    public static final int resIdS0 = R.drawable.btnS0;
    public static final int resIdT0 = R.drawable.btnT0;

    public static final int resIdU0 = R.drawable.btnU0;
    public static final int resIdV0 = R.drawable.btnV0;
    public static final int resIdW0 = R.drawable.btnW0;
    public static final int resIdX0 = R.drawable.btnX0;

    public static final int resIdY0 = R.drawable.btnY0;
    public static final int resIdZ0 = R.drawable.btnZ0;
    /**
     * Lower combined with 0 maps to a 01 suffix, the 0 first and the 1 second, so resIdLowerA0 is
     * btnA01.
     */
    public static final int resIdLowerA0 = R.drawable.btnA01;
    public static final int resIdLowerB0 = R.drawable.btnB01;

    public static final int resIdLowerC0 = R.drawable.btnC01;
    public static final int resIdLowerD0 = R.drawable.btnD01;
    public static final int resIdLowerE0 = R.drawable.btnE01;
    public static final int resIdLowerF0 = R.drawable.btnF01;

    public static final int resIdLowerG0 = R.drawable.btnG01;
    public static final int resIdLowerH0 = R.drawable.btnH01;
    public static final int resIdLowerI0 = R.drawable.btnI01;
    public static final int resIdLowerJ0 = R.drawable.btnJ01;

    public static final int resIdLowerK0 = R.drawable.btnK01;
    public static final int resIdLowerL0 = R.drawable.btnL01;
    public static final int resIdLowerM0 = R.drawable.btnM01;
    public static final int resIdLowerN0 = R.drawable.btnN01;

    public static final int resIdLowerO0 = R.drawable.btnO01;
    public static final int resIdLowerP0 = R.drawable.btnP01;
    public static final int resIdLowerQ0 = R.drawable.btnQ01;
    public static final int resIdLowerR0 = R.drawable.btnR01;

    public static final int resIdLowerS0 = R.drawable.btnS01;
    public static final int resIdLowerT0 = R.drawable.btnT01;
    public static final int resIdLowerU0 = R.drawable.btnU01;
    public static final int resIdLowerV0 = R.drawable.btnV01;

    public static final int resIdLowerW0 = R.drawable.btnW01;
    public static final int resIdLowerX0 = R.drawable.btnX01;
    public static final int resIdLowerY0 = R.drawable.btnY01;
    public static final int resIdLowerZ0 = R.drawable.btnZ01;

    /**
     * The Lower1 family maps to an 11 suffix and has 15 fields, covering only the letters A
     * through O.
     */
    public static final int resIdLowerA1 = R.drawable.btnA11;
    public static final int resIdLowerB1 = R.drawable.btnB11;
    public static final int resIdLowerC1 = R.drawable.btnC11;
    public static final int resIdLowerD1 = R.drawable.btnD11;

    public static final int resIdLowerE1 = R.drawable.btnE11;
    public static final int resIdLowerF1 = R.drawable.btnF11;
    public static final int resIdLowerG1 = R.drawable.btnG11;
    public static final int resIdLowerH1 = R.drawable.btnH11;

    public static final int resIdLowerI1 = R.drawable.btnI11;
    public static final int resIdLowerJ1 = R.drawable.btnJ11;
    public static final int resIdLowerK1 = R.drawable.btnK11;
    public static final int resIdLowerL1 = R.drawable.btnL11;

    public static final int resIdLowerM1 = R.drawable.btnM11;
    public static final int resIdLowerN1 = R.drawable.btnN11;
    public static final int resIdLowerO1 = R.drawable.btnO11;

    /**
     * From here on each field has the same name as its resource, so no suffix mapping applies.
     */
    public static final int basicPanelIcon = R.drawable.basicPanelIcon;
    public static final int clearIcon = R.drawable.clearIcon;
    public static final int defaultAccountIcon = R.drawable.defaultAccountIcon;
    /**
     * The receipt help images keep snake_case names matching their resources, unlike the camelCase
     * fields around them.
     */
    public static final int help_receipt_bonus_sum = R.drawable.help_receipt_bonus_sum;
    public static final int help_receipt_card_sum = R.drawable.help_receipt_card_sum;
    public static final int help_receipt_cash_sum = R.drawable.help_receipt_cash_sum;
    public static final int help_receipt_date = R.drawable.help_receipt_date;
    public static final int help_receipt_prepaid_sum = R.drawable.help_receipt_prepaid_sum;
    public static final int help_receipt_type = R.drawable.help_receipt_type;
    /**
     * These icons share an ic prefix and are listed alphabetically, one per feature name.
     */
    public static final int icAccounts = R.drawable.icAccounts;
    public static final int icBackup = R.drawable.icBackup;
    public static final int icCreditors = R.drawable.icCreditors;
    public static final int icCurrencies = R.drawable.icCurrencies;
    public static final int icDebtCategories = R.drawable.icDebtCategories;
    public static final int icDebtors = R.drawable.icDebtors;
    public static final int icExpenseBudget = R.drawable.icExpenseBudget;
    public static final int icExpenseCategories = R.drawable.icExpenseCategories;
    public static final int icExpenses = R.drawable.icExpenses;
    public static final int icIncomeBudget = R.drawable.icIncomeBudget;
    public static final int icIncomeCategories = R.drawable.icIncomeCategories;
    public static final int icIncomes = R.drawable.icIncomes;
    public static final int icPlannedExpenses = R.drawable.icPlannedExpenses;
    public static final int icPlannedIncomes = R.drawable.icPlannedIncomes;
    public static final int icReceipts = R.drawable.icReceipts;
    public static final int icReports = R.drawable.icReports;
    public static final int icSettings = R.drawable.icSettings;
    public static final int icSmsLog = R.drawable.icSmsLog;
    public static final int icSync = R.drawable.icSync;
    public static final int icUnits = R.drawable.icUnits;
    public static final int icUsers = R.drawable.icUsers;
    public static final int iconDefault = R.drawable.iconDefault;
    public static final int iconNewItem = R.drawable.iconNewItem;
    /**
     * Four numbered premium slides are followed by one named variant.
     */
    public static final int premiumSlide1 = R.drawable.premiumSlide1;
    public static final int premiumSlide2 = R.drawable.premiumSlide2;
    public static final int premiumSlide3 = R.drawable.premiumSlide3;
    public static final int premiumSlide4 = R.drawable.premiumSlide4;
    public static final int premiumSlideRussia = R.drawable.premiumSlideRussia;
    public static final int receiptIcon = R.drawable.receiptIcon;
    public static final int scientificPanelIcon = R.drawable.scientificPanelIcon;
}
