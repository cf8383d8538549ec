/*
 * Formats epoch-millisecond timestamps as date-only strings, using the device's date format in
 * either the default time zone or UTC. It also converts integer codes between two numberings. Each
 * format method builds a fresh DateFormat from the Context, so no formatter is shared between
 * calls. toNewCode and toOldCode are exact inverses over codes 1 to 68, and both return 0 outside
 * that range.
 */
package com.midabex.homebuh.util;

import android.content.Context;

import java.util.TimeZone;

public class DateFormats {
    /**
     * Renders l as milliseconds since the epoch in the device's current time zone. A null l fails
     * inside DateFormat.format because it is neither a Date nor a Number.
     */
    public static String formatDate(Context context, Long l) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(l);
    }
    /**
     * Same as formatDate, but the timestamp arrives as decimal text. Null or non-numeric text
     * makes Long.parseLong throw NumberFormatException before any formatting happens.
     */
    public static String formatDateString(Context context, String str) {
        Long l = Long.parseLong(str);
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(l);
    }

    /**
     * Using UTC means a timestamp stored at midnight UTC shows the same calendar day on every
     * device. For that same value, formatDate could show the previous day in zones west of UTC.
     */
    public static String formatDateUtc(Context context, Long l) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(l);
    }

    // Maps a code from the old numbering to the new one; unknown codes give 0
    public static int toNewCode(int code) {
        // Each code from 1 to 68 maps to a distinct new code in the same range, e.g. 21 gives 5
        // and 31 gives 15. toOldCode undoes this, so toOldCode(toNewCode(c)) == c for that whole
        // range.
        switch (code) {
            case 1: return 1;
            case 2: return 19;
            case 3: return 20;
            case 4: return 2;
            case 5: return 21;
            case 6: return 3;
            case 7: return 22;
            case 8: return 23;
            case 9: return 4;
            case 10: return 24;
            case 11: return 25;
            case 12: return 26;
            case 13: return 27;
            case 14: return 28;
            case 15: return 29;
            case 16: return 30;
            case 17: return 31;
            case 18: return 32;
            case 19: return 33;
            case 20: return 34;
            case 21: return 5;
            case 22: return 35;
            case 23: return 36;
            case 24: return 6;
            case 25: return 37;
            case 26: return 7;
            case 27: return 38;
            case 28: return 39;
            case 29: return 8;
            case 30: return 40;
            case 31: return 15;
            case 32: return 41;
            case 33: return 42;
            case 34: return 16;
            case 35: return 43;
            case 36: return 17;
            case 37: return 44;
            case 38: return 45;
            case 39: return 18;
            case 40: return 46;
            case 41: return 47;
            case 42: return 48;
            case 43: return 49;
            case 44: return 50;
            case 45: return 51;
            case 46: return 52;
            case 47: return 53;
            case 48: return 54;
            case 49: return 55;
            case 50: return 56;
            case 51: return 57;
            case 52: return 58;
            case 53: return 59;
            case 54: return 60;
            case 55: return 61;
            case 56: return 62;
            case 57: return 63;
            case 58: return 64;
            case 59: return 65;
            case 60: return 66;
            case 61: return 9;
            case 62: return 10;
            case 63: return 11;
            case 64: return 67;
            case 65: return 68;
            case 66: return 12;
            case 67: return 13;
            case 68: return 14;
            // No listed case produces 0, so a caller can test for it to detect a code with no
            // mapping.
            default: return 0;
        }
    }

    // Maps a code from the new numbering back to the old one; unknown codes give 0
    public static int toOldCode(int code) {
        // Mirrors toNewCode case by case: new 5 returns old 21 and new 15 returns old 31. Both
        // tables must be edited together, or the round trip between them breaks.
        switch (code) {
            case 1: return 1;
            case 2: return 4;
            case 3: return 6;
            case 4: return 9;
            case 5: return 21;
            case 6: return 24;
            case 7: return 26;
            case 8: return 29;
            case 9: return 61;
            case 10: return 62;
            case 11: return 63;
            case 12: return 66;
            case 13: return 67;
            case 14: return 68;
            case 15: return 31;
            case 16: return 34;
            case 17: return 36;
            case 18: return 39;
            case 19: return 2;
            case 20: return 3;
            case 21: return 5;
            case 22: return 7;
            case 23: return 8;
            case 24: return 10;
            case 25: return 11;
            case 26: return 12;
            case 27: return 13;
            case 28: return 14;
            case 29: return 15;
            case 30: return 16;
            case 31: return 17;
            case 32: return 18;
            case 33: return 19;
            case 34: return 20;
            case 35: return 22;
            case 36: return 23;
            case 37: return 25;
            case 38: return 27;
            case 39: return 28;
            case 40: return 30;
            case 41: return 32;
            case 42: return 33;
            case 43: return 35;
            case 44: return 37;
            case 45: return 38;
            case 46: return 40;
            case 47: return 41;
            case 48: return 42;
            case 49: return 43;
            case 50: return 44;
            case 51: return 45;
            case 52: return 46;
            case 53: return 47;
            case 54: return 48;
            case 55: return 49;
            case 56: return 50;
            case 57: return 51;
            case 58: return 52;
            case 59: return 53;
            case 60: return 54;
            case 61: return 55;
            case 62: return 56;
            case 63: return 57;
            case 64: return 58;
            case 65: return 59;
            case 66: return 60;
            case 67: return 64;
            case 68: return 65;
            // As in toNewCode, 0 marks a code outside 1 to 68.
            default: return 0;
        }
    }
}
