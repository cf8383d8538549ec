/*
 * Exposes one integer constant written as a literal, unlike neighbouring classes whose constants
 * reference R.
 */
package com.midabex.homebuh;

public final class AttrIds {
    public static final int attrId = 2130969503;
}
