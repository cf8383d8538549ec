package com.midabex.homebuh.util;

/**
 * Account icon helpers for the account pickers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The position in the icon list (the old numbering the image spinner and AppUtils.mapMenuId
     * use) of an account image code as stored in Accounts.Image; 0 for an unknown code.
     */
    public static int getPositionByImageId(int imageId) {
        return DateFormats.toOldCode(imageId);
    }
}
