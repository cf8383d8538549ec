/*
 * Gives each R.array id a constant of the same value, so code can refer to the arrays through this
 * class.
 */
package com.midabex.homebuh;

/** Readable names of the app's array resources. */
public final class ArrayRes {
    /**
     * The Entries and Values constants for accountOrder, pinTimeout and shortListMode come in
     * pairs; languageEntries, monthNames, showAtStartEntries and themeEntries have no partner
     * here.
     */
    public static final int accountOrderEntries = R.array.accountOrderEntries;
    public static final int accountOrderValues = R.array.accountOrderValues;
    public static final int languageEntries = R.array.languageEntries;
    public static final int monthNames = R.array.monthNames;
    public static final int pinTimeoutEntries = R.array.pinTimeoutEntries;
    public static final int pinTimeoutValues = R.array.pinTimeoutValues;
    public static final int shortListModeEntries = R.array.shortListModeEntries;
    public static final int shortListModeValues = R.array.shortListModeValues;
    public static final int showAtStartEntries = R.array.showAtStartEntries;
    public static final int themeEntries = R.array.themeEntries;
}
