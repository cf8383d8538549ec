/*
 * Mirrors R.color ids under fourteen constants, one for each color resource listed.
 */
package com.midabex.homebuh;

/** Readable names of the app's color resources. */
public final class ColorIds2 {
    /**
     * These are resource ids, not ARGB values; resolve them with ContextCompat.getColor or
     * Resources.getColor before setting a paint or text color.
     */
    public static final int activeColor = R.color.activeColor;
    public static final int budgetWarning = R.color.budgetWarning;
    public static final int colorFlash = R.color.colorFlash;
    public static final int colorFlashDark = R.color.colorFlashDark;
    /**
     * colorId_colorAccent, colorFlash and flash_active are separate resources, each with its own
     * id.
     */
    public static final int colorId_colorAccent = R.color.colorId_colorAccent;
    public static final int colorText = R.color.colorText;
    public static final int colorTextDark = R.color.colorTextDark;
    public static final int dropDownBackground = R.color.dropDownBackground;
    public static final int flash_active = R.color.flash_active;
    public static final int inactiveColor = R.color.inactiveColor;
    public static final int negativeAmount = R.color.negativeAmount;
    public static final int popupBackground = R.color.popupBackground;
    public static final int textColor = R.color.textColor;
    public static final int themeForeBoldDark = R.color.themeForeBoldDark;
}
