package com.midabex.homebuh;

/**
 * Aliases for button view ids. The letter in each field name matches the letter in its id, but the
 * suffixes differ. Fields named Lower point at ids ending in 1, not at lowercase letters.
 */
public final class ViewIds {
    /**
     * Each field equals its R.id value, so view.getId() == resIdA is the same test as view.getId()
     * == R.id.btnA.
     */
    public static final int resIdA = R.id.btnA;
    public static final int resIdB = R.id.btnB;
    public static final int resIdC = R.id.btnC;
    public static final int resIdD = R.id.btnD;

    public static final int resIdE = R.id.btnE;
    public static final int resIdF = R.id.btnF;
    public static final int resIdG = R.id.btnG;
    public static final int resIdH = R.id.btnH;

    public static final int resIdI = R.id.btnI;
    public static final int resIdJ = R.id.btnJ;
    public static final int resIdK = R.id.btnK;
    public static final int resIdL = R.id.btnL;

    public static final int resIdM = R.id.btnM;
    public static final int resIdN = R.id.btnN;
    public static final int resIdO = R.id.btnO;
    public static final int resIdP = R.id.btnP;

    public static final int resIdQ = R.id.btnQ;
    public static final int resIdR = R.id.btnR;
    public static final int resIdS = R.id.btnS;
    public static final int resIdT = R.id.btnT;

    public static final int resIdU = R.id.btnU;
    public static final int resIdV = R.id.btnV;
    public static final int resIdW = R.id.btnW;
    public static final int resIdX = R.id.btnX;

    public static final int resIdY = R.id.btnY;
    public static final int resIdZ = R.id.btnZ;
    /**
     * From here on, Lower plus a letter maps to btn, that capital letter and 1. For example,
     * resIdLowerA maps to btnA1.
     */
    public static final int resIdLowerA = R.id.btnA1;
    public static final int resIdLowerB = R.id.btnB1;

    public static final int resIdLowerC = R.id.btnC1;
    public static final int resIdLowerD = R.id.btnD1;
    public static final int resIdLowerE = R.id.btnE1;
    public static final int resIdLowerF = R.id.btnF1;

    public static final int resIdLowerG = R.id.btnG1;
    public static final int resIdLowerH = R.id.btnH1;
    public static final int resIdLowerI = R.id.btnI1;
    public static final int resIdLowerJ = R.id.btnJ1;

    public static final int resIdLowerK = R.id.btnK1;
    public static final int resIdLowerL = R.id.btnL1;
    public static final int resIdLowerM = R.id.btnM1;
    public static final int resIdLowerN = R.id.btnN1;

    public static final int resIdLowerO = R.id.btnO1;
    public static final int resIdLowerP = R.id.btnP1;
    public static final int resIdLowerQ = R.id.btnQ1;
    public static final int resIdLowerR = R.id.btnR1;

    public static final int resIdLowerS = R.id.btnS1;
    public static final int resIdLowerT = R.id.btnT1;
    public static final int resIdLowerU = R.id.btnU1;
    public static final int resIdLowerV = R.id.btnV1;

    public static final int resIdLowerW = R.id.btnW1;
    public static final int resIdLowerX = R.id.btnX1;
    public static final int resIdLowerY = R.id.btnY1;
    public static final int resIdLowerZ = R.id.btnZ1;

    /**
     * In this group resIdX0 maps to btnX0 for each letter X.
     */
    public static final int resIdA0 = R.id.btnA0;
    public static final int resIdB0 = R.id.btnB0;
    public static final int resIdC0 = R.id.btnC0;
    public static final int resIdD0 = R.id.btnD0;

    public static final int resIdE0 = R.id.btnE0;
    public static final int resIdF0 = R.id.btnF0;
    public static final int resIdG0 = R.id.btnG0;
    public static final int resIdH0 = R.id.btnH0;

    public static final int resIdI0 = R.id.btnI0;
    public static final int resIdJ0 = R.id.btnJ0;
    public static final int resIdK0 = R.id.btnK0;
    public static final int resIdL0 = R.id.btnL0;

    public static final int resIdM0 = R.id.btnM0;
    public static final int resIdN0 = R.id.btnN0;
    public static final int resIdO0 = R.id.btnO0;
    public static final int resIdP0 = R.id.btnP0;

    public static final int resIdQ0 = R.id.btnQ0;
    public static final int resIdR0 = R.id.btnR0;
    public static final int resIdS0 = R.id.btnS0;
    public static final int resIdT0 = R.id.btnT0;

    public static final int resIdU0 = R.id.btnU0;
    public static final int resIdV0 = R.id.btnV0;
    public static final int resIdW0 = R.id.btnW0;
    public static final int resIdX0 = R.id.btnX0;

    public static final int resIdY0 = R.id.btnY0;
    public static final int resIdZ0 = R.id.btnZ0;
    /**
     * Lower plus a letter plus 0 maps to the 01 suffix. For example, resIdLowerA0 maps to btnA01.
     */
    public static final int resIdLowerA0 = R.id.btnA01;
    public static final int resIdLowerB0 = R.id.btnB01;

    public static final int resIdLowerC0 = R.id.btnC01;
    public static final int resIdLowerD0 = R.id.btnD01;
    public static final int resIdLowerE0 = R.id.btnE01;
    public static final int resIdLowerF0 = R.id.btnF01;

    public static final int resIdLowerG0 = R.id.btnG01;
    public static final int resIdLowerH0 = R.id.btnH01;
    public static final int resIdLowerI0 = R.id.btnI01;
    public static final int resIdLowerJ0 = R.id.btnJ01;

    public static final int resIdLowerK0 = R.id.btnK01;
    public static final int resIdLowerL0 = R.id.btnL01;
    public static final int resIdLowerM0 = R.id.btnM01;
    public static final int resIdLowerN0 = R.id.btnN01;

    public static final int resIdLowerO0 = R.id.btnO01;
    public static final int resIdLowerP0 = R.id.btnP01;
    public static final int resIdLowerQ0 = R.id.btnQ01;
    public static final int resIdLowerR0 = R.id.btnR01;

    public static final int resIdLowerS0 = R.id.btnS01;
    public static final int resIdLowerT0 = R.id.btnT01;
    public static final int resIdLowerU0 = R.id.btnU01;
    public static final int resIdLowerV0 = R.id.btnV01;

    public static final int resIdLowerW0 = R.id.btnW01;
    public static final int resIdLowerX0 = R.id.btnX01;
    public static final int resIdLowerY0 = R.id.btnY01;
    public static final int resIdLowerZ0 = R.id.btnZ01;

    /**
     * Lower plus a letter plus 1 maps to the 11 suffix. This group runs from A to O only.
     */
    public static final int resIdLowerA1 = R.id.btnA11;
    public static final int resIdLowerB1 = R.id.btnB11;
    public static final int resIdLowerC1 = R.id.btnC11;
    public static final int resIdLowerD1 = R.id.btnD11;

    public static final int resIdLowerE1 = R.id.btnE11;
    public static final int resIdLowerF1 = R.id.btnF11;
    public static final int resIdLowerG1 = R.id.btnG11;
    public static final int resIdLowerH1 = R.id.btnH11;

    public static final int resIdLowerI1 = R.id.btnI11;
    public static final int resIdLowerJ1 = R.id.btnJ11;
    public static final int resIdLowerK1 = R.id.btnK11;
    public static final int resIdLowerL1 = R.id.btnL11;

    public static final int resIdLowerM1 = R.id.btnM11;
    public static final int resIdLowerN1 = R.id.btnN11;
    public static final int resIdLowerO1 = R.id.btnO11;

    public static final int basicPanelIcon = R.drawable.basicPanelIcon;
    public static final int clearIcon = R.drawable.clearIcon;
    public static final int defaultAccountIcon = R.drawable.defaultAccountIcon;
    public static final int help_receipt_bonus_sum = R.drawable.help_receipt_bonus_sum;
    public static final int help_receipt_card_sum = R.drawable.help_receipt_card_sum;
    public static final int help_receipt_cash_sum = R.drawable.help_receipt_cash_sum;
    public static final int help_receipt_date = R.drawable.help_receipt_date;
    public static final int help_receipt_prepaid_sum = R.drawable.help_receipt_prepaid_sum;
    public static final int help_receipt_type = R.drawable.help_receipt_type;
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
    public static final int premiumSlide1 = R.drawable.premiumSlide1;
    public static final int premiumSlide2 = R.drawable.premiumSlide2;
    public static final int premiumSlide3 = R.drawable.premiumSlide3;
    public static final int premiumSlide4 = R.drawable.premiumSlide4;
    public static final int premiumSlideRussia = R.drawable.premiumSlideRussia;
    public static final int receiptIcon = R.drawable.receiptIcon;
    public static final int scientificPanelIcon = R.drawable.scientificPanelIcon;
}
