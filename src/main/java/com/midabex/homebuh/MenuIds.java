package com.midabex.homebuh;

/** Readable names of the app's menu resources. */
public final class MenuIds {
    public static final int receiptList = R.menu.receiptList;
}
