/*
 * Collects resource ids in one class: two are integer literals, the rest reference R entries so
 * callers read them through this class instead.
 */
package com.midabex.homebuh;

public final class ColorIds {
    public static final int colorIdFirst = 2131034117;
    public static final int colorIdSecond = 2131034118;

    /**
     * Despite the class name, isTablet and longActionBar refer to boolean resources, not colors.
     */
    public static final int isTablet = R.bool.isTablet;
    public static final int longActionBar = R.bool.longActionBar;
    public static final int colorIdText = R.color.colorIdText;
    public static final int red = R.color.red;
    public static final int smsStatus1 = R.color.smsStatus1;
    public static final int smsStatus10 = R.color.smsStatus10;
    public static final int smsStatusDefault = R.color.smsStatusDefault;
}
